/*
 * Table-name constants; the table named by Options is queried for stored settings by both
 * AppRepositoryHelper and RepositoryHelper.
 */
package kz.norvelor.db.helpers;

public class TableNames {
	public final static String TP = "TP";
	public final static String TASKS = "Tasks";
	public final static String CONTROLLERS = "Controllers";
	public final static String ACCOUNT_NOTIFY = "AccountNotify";
	public final static String PHOTO_CHECKS = "PhotoChecks";
	public final static String Options = "Options";
}
