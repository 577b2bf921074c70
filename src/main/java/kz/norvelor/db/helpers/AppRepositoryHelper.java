/*
 * Keeps a separate application SQLite database, opened once in a static initializer, with an
 * Options name/value table and an ErrorLog table. Each getter reads one Options row by its name,
 * closes its cursor on every path, and returns null (or -1) when the row is missing or the read
 * fails. Each setter first calls its getter to choose between insert and update, so an option
 * keeps a single row. Error entries store LocalTime as text in DateUtil.FORMAT_DATE_LONG and are
 * parsed back with the same pattern. Failures in non-query statements are logged, not thrown.
 */
package kz.norvelor.db.helpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kz.norvelor.Settings;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.entities.ErrorLog;

public class AppRepositoryHelper {

	/**
	 * Every method goes through this one handle, which is opened when the class is first used and
	 * is never replaced.
	 */
	private static final SQLiteDatabase appDatabase;

	static {
		// The folder is the path cut at its last "/", so "/a/b/app.db" gives "/a/b"; the path must
		// contain a slash, and the folder must exist before the database file can be created.
		File dbFolder = new File(Settings.APP_DATABASE_PATH.substring(0,
				Settings.APP_DATABASE_PATH.lastIndexOf("/")));
		if (!dbFolder.exists()) {
			dbFolder.mkdirs();
		}
		appDatabase = SQLiteDatabase.openOrCreateDatabase(
				Settings.APP_DATABASE_PATH, null);

		// "if not exists" lets this run on every start without touching tables that already exist.
		String strQuery = "create table if not exists Options (Option_Name nvarchar(20) primary key, Option_Value nvarchar(50) null)";
		executeNonQuery(strQuery);

		// An integer primary key is SQLite's row id, so inserts that leave ErrorLogId out get a
		// new id.
		strQuery = "create table if not exists ErrorLog (ErrorLogId integer primary key, LocalTime datetime null, Information nvarchar(5000), StackTrace nvarchar(5000), Cause nvarchar(200))";
		executeNonQuery(strQuery);

	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	private static Cursor executeCursor(String strQuery, String[] args) {
		return appDatabase.rawQuery(strQuery, args);
	}

	/**
	 * String.valueOf turns a null exception message into the text "null"; callers get no signal
	 * that the statement failed.
	 */
	private static void executeNonQuery(String strQuery) {
		try {
			appDatabase.execSQL(strQuery);
		} catch (Throwable t) {
			Log.e("NORVELOR", String.valueOf(t.getMessage()));
		}
	}

	/**
	 * The args are bound to the "?" placeholders in the statement.
	 */
	private static void executeNonQuery(String strQuery, Object[] args) {
		try {
			appDatabase.execSQL(strQuery, args);
		} catch (Throwable t) {
			Log.e("NORVELOR", String.valueOf(t.getMessage()));
		}
	}

	/**
	 * Returns the value stored under "Provider", or null when there is no such row or the query
	 * throws.
	 */
	public static String getCurrentProvider() {
		final String PROVIDER_CODE = "Provider";
		Cursor cursor = null;
		String result = null;
		try {
			final String query = "select "
					+ OptionsColumnNames.OPTION_VALUE + " from "
					+ TableNames.Options + " where "
					+ OptionsColumnNames.OPTION_NAME + " = '" + PROVIDER_CODE
					+ "'";
			cursor = executeCursor(query, null);
			if (cursor.moveToFirst()) {
				result = cursor.getString(cursor
						.getColumnIndex(OptionsColumnNames.OPTION_VALUE));
				cursor.close();
			}
		} catch (Throwable t) {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			result = null;
		}
		// Closes the cursor when the query found no row, because the branch above closes it only
		// when a row was read.
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return result;
	}

	/**
	 * String.valueOf stores a null input as the text "null", and a later getCurrentProvider
	 * returns that text.
	 */
	public static void setCurrentProvider(String input) {
		if (getCurrentProvider() == null) {
			executeNonQuery("insert into " + TableNames.Options + "("
					+ OptionsColumnNames.OPTION_NAME + ", "
					+ OptionsColumnNames.OPTION_VALUE + ") values('Provider', ?)",
					new Object[] { String.valueOf(input) });
		} else {
			executeNonQuery("update " + TableNames.Options + " set "
					+ OptionsColumnNames.OPTION_VALUE + " = ?"
					+ " where " + OptionsColumnNames.OPTION_NAME
					+ " = 'Provider'", new Object[] { String.valueOf(input) });
		}
	}

	/**
	 * True only when the stored value is exactly 1; a missing row (-1), 0 or any other number
	 * gives false.
	 */
	public static Boolean getIsNeed2Update() {
		return (_getIsNeed2Update() == 1) ? true : false;
	}

	// Returns -1 when the option is not stored yet or cannot be read
	private static int _getIsNeed2Update() {
		Cursor cursor = null;
		int result = -1;
		try {

			final String query = "select "
					+ OptionsColumnNames.OPTION_VALUE + " from "
					+ TableNames.Options + " where "
					+ OptionsColumnNames.OPTION_NAME + " = 'need_update'";

			cursor = executeCursor(query, null);

			if (cursor.moveToFirst()) {
				// The value is written as quoted text (for example '1') and read back here as an
				// int.
				result = cursor.getInt(cursor
						.getColumnIndex(OptionsColumnNames.OPTION_VALUE));
				cursor.close();
			}
		} catch (Throwable t) {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			result = -1;
		}

		if (cursor != null && !cursor.isClosed())
			cursor.close();

		return result;
	}

	/**
	 * The -1 from _getIsNeed2Update means there is no row yet, so an insert is done; any other
	 * result means the row exists and is updated.
	 */
	public static void setIsNeed2Update(int input) {
		if (_getIsNeed2Update() == -1) {
			executeNonQuery("insert into " + TableNames.Options + "("
					+ OptionsColumnNames.OPTION_NAME + ", "
					+ OptionsColumnNames.OPTION_VALUE
					+ ") values('need_update','" + input + "')");
		} else {
			executeNonQuery("update " + TableNames.Options + " set "
					+ OptionsColumnNames.OPTION_VALUE + " = '" + input
					+ "' where " + OptionsColumnNames.OPTION_NAME
					+ " = 'need_update'");
		}
	}

	/**
	 * Follows the same read pattern as getCurrentProvider, for the "MD5" option.
	 */
	public static String getMD5() {
		Cursor cursor = null;
		String result = null;
		try {
			final String query = "select "
					+ OptionsColumnNames.OPTION_VALUE + " from "
					+ TableNames.Options + " where "
					+ OptionsColumnNames.OPTION_NAME + " = 'MD5'";
			cursor = executeCursor(query, null);
			if (cursor.moveToFirst()) {
				result = cursor.getString(cursor
						.getColumnIndex(OptionsColumnNames.OPTION_VALUE));
				cursor.close();
			}
		} catch (Throwable t) {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			result = null;
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return result;
	}

	/**
	 * Chooses insert or update by whether getMD5 finds a value; a null input is stored as "null".
	 */
	public static void setMD5(String input) {
		if (getMD5() == null) {
			executeNonQuery("insert into " + TableNames.Options + "("
					+ OptionsColumnNames.OPTION_NAME + ", "
					+ OptionsColumnNames.OPTION_VALUE + ") values('MD5', ?)",
					new Object[] { String.valueOf(input) });
		} else {
			executeNonQuery("update " + TableNames.Options + " set "
					+ OptionsColumnNames.OPTION_VALUE + " = ?"
					+ " where " + OptionsColumnNames.OPTION_NAME + " = 'MD5'",
					new Object[] { String.valueOf(input) });
		}
	}

	/**
	 * A null LocalTime is replaced with the current time; ErrorLogId is left out so SQLite assigns
	 * it, and any failure is dropped without a result.
	 */
	public static void insertErrorLog(ErrorLog item) {
		ContentValues cv = new ContentValues();
		cv.put("LocalTime", item.LocalTime == null ? getDateTime()
				: getDateTime(item.LocalTime));
		cv.put("Information", item.Information);
		cv.put("StackTrace", item.StackTrace);
		cv.put("Cause", item.Cause);

		try {
			appDatabase.insert("ErrorLog", null, cv);
		} catch (Exception e) {
		}
	}

	private static String getDateTime() {
		return getDateTime(new Date());
	}

	private static String getDateTime(Date dt) {
		// A new formatter is built on each call, with the default locale, and uses the same
		// pattern as the parser below, so stored times read back in getErrorLogs.
		SimpleDateFormat df = new SimpleDateFormat(DateUtil.FORMAT_DATE_LONG, Locale.getDefault());
		return df.format(dt);
	}

	private static Date getDateTime(String str) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat(DateUtil.FORMAT_DATE_LONG, Locale.getDefault());
		return df.parse(str);
	}

	/**
	 * Returns every ErrorLog row in the order SQLite yields them; an empty table gives an empty
	 * list, and a failed query or date parse gives null.
	 */
	public static List<ErrorLog> getErrorLogs() {
		List<ErrorLog> result = new ArrayList<ErrorLog>();
		Cursor cursor = null;

		try {

			cursor = executeCursor(
					"select ErrorLogId, LocalTime, Information, StackTrace, Cause from ErrorLog",
					null);

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					ErrorLog item = new ErrorLog();
					// A null LocalTime leaves the entity field null; text that does not match the
					// date pattern throws ParseException, which makes the whole result null.
					if (!cursor.isNull(cursor.getColumnIndex("LocalTime")))
						item.LocalTime = getDateTime(cursor.getString(cursor
								.getColumnIndex("LocalTime")));
					item.ErrorLogId = cursor.getInt(cursor
							.getColumnIndex("ErrorLogId"));
					item.Information = cursor.getString(cursor
							.getColumnIndex("Information"));
					item.StackTrace = cursor.getString(cursor
							.getColumnIndex("StackTrace"));
					item.Cause = cursor.getString(cursor
							.getColumnIndex("Cause"));
					result.add(item);
					cursor.moveToNext();
				}
				cursor.close();
			}

		} catch (Throwable t) {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			// Null tells the caller the read failed, which is distinct from an empty list.
			result = null;
		}

		if (cursor != null && !cursor.isClosed())
			cursor.close();

		return result;
	}

	public static void deleteErrorLog(Integer errorLogId) {
		try {
			// A null errorLogId throws on toString and the exception is caught here, so nothing is
			// deleted but VACUUM still runs.
			executeNonQuery("delete from ErrorLog where ErrorLogId="
					+ errorLogId.toString());
		} catch (Exception e) {
		}

		try {
			// VACUUM rebuilds the file to give back the space the delete freed; it runs after
			// every call, even when no row matched.
			executeNonQuery("VACUUM");
		} catch (Exception e) {
		}
	}
}
