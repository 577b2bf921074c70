/*
 * Plain holder for one per-date report row: a date with account, check and typical-case counts,
 * set by either constructor or directly through the public fields.
 */
package kz.norvelor.reporting.rows;

import java.util.Date;

public class CheckByDateRow {
    public Date mDate;
    public int mAccountCount;
    public int mCheckCount;
    public int mTypicalCaseCount;

    public CheckByDateRow(){
    }

    public CheckByDateRow(Date date, int accountCount, int checkCount, int typicalCaseCount)
    {
        mDate = date;
        mAccountCount = accountCount;
        mCheckCount = checkCount;
        mTypicalCaseCount = typicalCaseCount;
    }
}
