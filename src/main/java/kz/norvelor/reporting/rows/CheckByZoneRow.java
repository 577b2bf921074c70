/*
 * Per-zone counterpart of the street row: one report row of planned and actual counts with a
 * completion percentage.
 */
package kz.norvelor.reporting.rows;

public class CheckByZoneRow {
    public String mZoneName;
    public int mPlanAccountCount;
    public int mPlanCheckCount;
    public int mCheckCount;
    public int mTypicalCaseCount;

    public CheckByZoneRow() {
    }

    public CheckByZoneRow(String zoneName, int planAccountCount, int planCheckCount, int checkCount, int typicalCaseCount) {
        mZoneName = zoneName;
        mPlanAccountCount = planAccountCount;
        mPlanCheckCount = planCheckCount;
        mCheckCount = checkCount;
        mTypicalCaseCount = typicalCaseCount;
    }

    /**
     * The 100.0 factor makes the division floating-point, so 7 of 8 planned checks gives 87.5
     * rather than 0; a non-positive plan returns 0.
     */
    public double getPercent(){
        if (mPlanCheckCount > 0){
            return mCheckCount * 100.0 / mPlanCheckCount;
        } else {
            return 0;
        }
    }
}
