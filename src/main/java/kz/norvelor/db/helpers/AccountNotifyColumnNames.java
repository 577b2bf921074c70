/*
 * Holds four string constants that give the exact spelling of database column names.
 */
package kz.norvelor.db.helpers;

public class AccountNotifyColumnNames {
	public final static String ACCOUNT_ID = "Account_ID";
	public final static String LAST_MODIFY_DATE = "Last_Modify_Date";
	public final static String STATUS_FLAG = "Status_Flag";
	public final static String NOTIFY = "Notify";
}
