/*
 * Column-name constants; TypicalCase_ID and Need_Photo have the same text as
 * TaskColumnNames.TYPICAL_CASE_ID and NEED_PHOTO.
 */
package kz.norvelor.db.helpers;

public class TypicalCaseColumnNames {
	public final static String TypicalCase_ID = "TypicalCase_ID";
	public final static String TypicalCase_Name = "TypicalCase_Name";
	public final static String Need_Photo = "Need_Photo";
	public final static String Checkable_Flag = "Checkable_Flag";
	public final static String Comments = "Comments";
}
