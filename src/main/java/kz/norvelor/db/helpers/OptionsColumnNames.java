/*
 * Column names for the Options name/value table used by both repository helpers.
 */
package kz.norvelor.db.helpers;

public class OptionsColumnNames {
	public final static String OPTION_NAME = "Option_Name";
	public final static String OPTION_VALUE = "Option_Value";
}
