/*
 * Column-name constants; LAT and LNG spell "Lat" and "Lng", the same text as
 * TaskColumnNames.LATITUDE and LONGITUDE.
 */
package kz.norvelor.db.helpers;

public class PhotoChecksColumnNames {
	public final static String TASK_ID = "Task_ID";
	public final static String PHOTO = "Photo";
	public final static String LAT = "Lat";
	public final static String LNG = "Lng";
	public final static String IsFolderLoad = "IsFolderLoad";
	public final static String STATUS = "Status";
}
