/*
 * Named entity with a begin and an end date; the two dates are set independently and the class
 * keeps no order between them.
 */
package kz.norvelor.entities;

import java.util.Date;

public class Period extends BaseEntity {
	private Date mDateBegin;
	private Date mDateEnd;
	
	public void setDateBegin(Date dateBegin) {
		mDateBegin = dateBegin;
	}
	
	public Date getDateBegin() {
		return mDateBegin;
	}
	
	public void setDateEnd(Date dateEnd) {
		mDateEnd = dateEnd;
	}
	
	public Date getDateEnd() {
		return mDateEnd;
	}
		
}
