/*
 * Loads the TypicalCases table into TypicalCase objects, ordered by TypicalCase_ID. Both list
 * methods run a fixed query and convert each row with the shared extractTypicalCase. The account
 * list keeps only names whose first character is unchanged by Upper, plus the row with ID 0.
 */
package kz.norvelor.db;

import android.database.Cursor;

import java.util.LinkedList;
import java.util.List;

import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.vo.TypicalCase;

public class TypicalCaseRepository {
	public List<TypicalCase> getTypicalCases() {
		final String sql = new StringBuilder().append("select * from ")
			.append("TypicalCases ").append("order by ")
			.append("TypicalCase_ID ").append("asc")
			.toString();
		
		List<TypicalCase> typicalCases = new LinkedList<TypicalCase>();
		Cursor cursor = RepositoryHelper.executeCursor(sql, null);
		
		try {
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				typicalCases.add(extractTypicalCase(cursor));
				cursor.moveToNext();
			}
		}
		} finally {
			cursor.close();
		}
		
		return typicalCases;
	}
	/**
	 * A name such as "Meter broken" passes because Upper leaves its first character unchanged. A
	 * name starting with a lowercase letter is dropped unless its ID is 0.
	 */
	public List<TypicalCase> getAccountTypicalCases() {
		final String sql = new StringBuilder().append("select * from ")
			.append("TypicalCases ").append("where ")
			.append("Upper(substr(TypicalCase_Name, 1, 1))")
			.append("=")
			.append("substr(TypicalCase_Name, 1, 1) ").append("or ")
			.append("TypicalCase_ID").append(" = 0 ")
			.append("order by ")
			.append("TypicalCase_ID ").append("asc")
			.toString();

		List<TypicalCase> typicalCases = new LinkedList<TypicalCase>();
		Cursor cursor = RepositoryHelper.executeCursor(sql, null);
		
		try {
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				typicalCases.add(extractTypicalCase(cursor));
				cursor.moveToNext();
			}
		}
		} finally {
			cursor.close();
		}

		return typicalCases;
	}
	
	public String getTC_CODE_ERROR_TP(){
		return "6";
	}
	
	/**
	 * The ID is read as a string, whatever its column type. Checkable_Flag is inverted: 1 means no
	 * check value is needed, and any other value, including NULL read as 0, means one is needed.
	 */
	protected static TypicalCase extractTypicalCase(Cursor cursor) {
		TypicalCase typicalCase = new TypicalCase(cursor.getString(cursor.getColumnIndex("TypicalCase_ID")), cursor.getString(cursor.getColumnIndex("TypicalCase_Name")));
		typicalCase.setComment(cursor.getString(cursor.getColumnIndex("Comments")));
		typicalCase.setNeedCheckValue(cursor.getInt(cursor.getColumnIndex("Checkable_Flag")) == 1 ? false : true);
		
		// If reading Need_Photo throws, for example because the query result has no such column,
		// the case is treated as needing no photo.
		try {
			typicalCase.setNeedPhoto(cursor.getInt(cursor.getColumnIndex("Need_Photo")) == 1 ? true : false);
		} catch (Exception e) {
			typicalCase.setNeedPhoto(false);
		}
		
		return typicalCase;
	}
}
