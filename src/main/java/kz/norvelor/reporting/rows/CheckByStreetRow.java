/*
 * Holds one per-street report row of planned and actual counts, and derives a completion
 * percentage from checks made against checks planned.
 */
package kz.norvelor.reporting.rows;

public class CheckByStreetRow {
    public String mStreetName;
    public int mPlanAccountCount;
    public int mPlanCheckCount;
    public int mCheckCount;
    public int mTypicalCaseCount;

    public CheckByStreetRow() {
    }

    public CheckByStreetRow(String streetName, int planAccountCount, int planCheckCount, int checkCount, int typicalCaseCount) {
        mStreetName = streetName;
        mPlanAccountCount = planAccountCount;
        mPlanCheckCount = planCheckCount;
        mCheckCount = checkCount;
        mTypicalCaseCount = typicalCaseCount;
    }

    /**
     * Returns checks as a percent of planned checks, e.g. 15 of 60 gives 25.0; a plan of zero or
     * less yields 0 instead of dividing by zero.
     */
    public double getPercent(){
        if (mPlanCheckCount > 0){
            return mCheckCount * 100.0 / mPlanCheckCount;
        } else {
            return 0;
        }
    }
}
