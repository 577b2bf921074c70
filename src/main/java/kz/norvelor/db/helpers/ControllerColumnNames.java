/*
 * Column-name constants; CONTROLLER_ID has the same text, "Controller_ID", as
 * TaskColumnNames.CONTROLLER_ID.
 */
package kz.norvelor.db.helpers;

public class ControllerColumnNames {
	public final static String CONTROLLER_ID = "Controller_ID";
	public final static String CONTROLLER_NAME = "Controller_Name";
	public final static String LAST_TRACKING_NUMBER = "Last_Tracking_Number";
	public final static String LAST_NOTIFY_TRACKING_NUMBER = "Last_Notify_Tracking_Number";
}
