/*
 * Adds to BaseEntity the period dates and counters shared by the house, flat and meter classes:
 * checks done and planned, accounts actual and planned, and a billing check flag held as an int.
 * Each accessor reads or writes its field as given, with no validation and no derived totals.
 */
package kz.norvelor.entities;

import java.util.Date;

public class CountableObject extends BaseEntity {
	/**
	 * Public text constant offered to callers; no accessor in this class substitutes it for a
	 * missing name.
	 */
	public static final String EMPTY_NAME = "нет";
	private Date mStartDate;
	private Date mFinishDate;
	private int mCheckCount;
	private int mCheckedCount;
	private int mAccountCount;
	/**
	 * Int flag rather than boolean; setIsBillingChecked stores any value unchanged.
	 */
	private int mIsBillingChecked;
	private int mPlanAccountCount;
	private int mPlanCheckCount;


	public int getPlanAccountCount() {
		return mPlanAccountCount;
	}

	public void setPlanAccountCount(int planAccountCount) {

		this.mPlanAccountCount = planAccountCount;
	}

	public int getPlanCheckCount() {
		return mPlanCheckCount;
	}

	public void setPlanCheckCount(int planCheckCount) {
		this.mPlanCheckCount = planCheckCount;
	}

	public void setIsBillingChecked(int isBillingChecked) {
        this.mIsBillingChecked = isBillingChecked;
	}

	public int getIsBillingChecked() {
		return mIsBillingChecked;
	}

	public int getAccountCount() {
		return mAccountCount;
	}

	public void setAccountCount(int accountCount) {
		this.mAccountCount = accountCount;
	}

	public int getCheckCount() {
		return mCheckCount;
	}

	public void setCheckCount(int checkCount) {
		this.mCheckCount = checkCount;
	}

	public int getCheckedCount() {
		return mCheckedCount;
	}

	public void setCheckedCount(int value) {
		this.mCheckedCount = value;
	}

	public Date getStartDate() {
		return mStartDate;
	}
	
	public void setStartDate(Date startDate) {
		this.mStartDate = startDate;
	}
	
	public Date getFinishDate() {
		return mFinishDate;
	}
	
	public void setFinishDate(Date finishDate) {
		this.mFinishDate = finishDate;
	}
}
