/*
 * Public-field record of one photo for a task, as Base64 text or an int array, with coordinates.
 */
package kz.norvelor.entities;

@SuppressWarnings("unused")
public class CollectedPhoto {
	
	public String
	PhotoBase64,
	Device_ID;
	public int
	Controller_ID,
	Task_ID,
	IsFolderLoad,
	Account_ID;
	public Double
	Lat,
	Lng;
	
	public int[] Photo;
}
