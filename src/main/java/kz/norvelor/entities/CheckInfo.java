/*
 * Public-field record of one check task with current and previous readings and flags. The
 * BaseEntity id maps onto taskId: getId boxes it, and setId parses the argument's toString, so
 * setId("12") and setId(12) both store 12.
 */
package kz.norvelor.entities;

import java.util.Date;

public class CheckInfo extends BaseEntity {
	public boolean hasPhoto;
	
	public int Is_BillingChecked;
	public Double checkValue;

	public Double prevValue;
	public Date prevDate;
	
	public Date planCheckDate;
	public Double middleMonthValue;
	public Byte DataSource_ID;
	public int statusFlag;

	public int taskId;
	public int houseTypeId;
	public Integer typicalCaseId;
	public int needPhoto;
	public int needGPS;
	public String meterTypeDesc;
	
	@Override
	public Object getId(){
		return taskId;
	}
	
	public Double getcheckValue(){
		return checkValue;
	}

	@Override
	public void setId(Object id) {
		this.taskId = Integer.parseInt(id.toString());
	}
}
