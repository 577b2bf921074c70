/*
 * Public-field record of one collected reading: task, controller, value, date, coordinates, photo
 * flag and source; boxed fields may be null.
 */
package kz.norvelor.entities;

import java.util.Date;

@SuppressWarnings("unused")
public class CollectedData {
	
	public int
			Task_ID,
			Controller_ID,
			TypicalCase_ID,
			Photo_Exists;
	
	public Double
			Check_Value,
			Lat,
			Lng;
	
	public Integer HouseType_ID;
	
	public Date Check_Date;
	public String
	TCErrorTP,
	Device_ID;
	public Byte DataSource_ID;
}
