/*
 * Fetches the checks-by-zone report off the UI thread through getCheckByTpReport and shows its
 * rows in the activity's list, with column totals and a completion percentage. doInBackground
 * passes the whole list to the UI thread in one publishProgress call, so onProgressUpdate runs
 * once to bind the adapter and fill the totals. It returns an empty string on success or an error
 * text. onPostExecute then dismisses the dialog opened in onPreExecute and, for a non-blank text,
 * shows it and finishes the activity. For one provider setting, showTotal also recolours the total
 * fields.
 */
package kz.norvelor.async.reporting;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.activities.BaseActivity;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.reporting.ReportingService;
import kz.norvelor.reporting.activities.adapters.CheckByZoneAdapter;
import kz.norvelor.reporting.rows.CheckByZoneRow;

public class ChecksByZoneReportTask extends AsyncTask<Void, List<CheckByZoneRow>, String> {
    private final ProgressDialog mProgress;
    private final BaseActivity mCurrentActivity;
    private final String mServiceIds;

    public ChecksByZoneReportTask(ProgressDialog progress, BaseActivity currentActivity, String serviceIds) {
        mProgress = progress;
        mCurrentActivity = currentActivity;
        mServiceIds = serviceIds;
    }

    @Override
    protected void onPreExecute() {
        mProgress.show();
    }

    @Override
    protected void onPostExecute(String message) {
        mProgress.dismiss();

        // Success is signalled by the empty string, so only a non-blank error text shows a message
        // and finishes the activity.
        if (!StringUtil.isNullOrWhiteSpace(message)) {
            mCurrentActivity.showMessage(message);
            mCurrentActivity.finish();
        }
    }

    @Override
    protected void onProgressUpdate(List<CheckByZoneRow>... values) {
        // values[0] is the single row list published by doInBackground.
        CheckByZoneAdapter adapter = new CheckByZoneAdapter(mCurrentActivity.getApplicationContext(), values[0]);
        final ListView report_view = (ListView) (mCurrentActivity.findViewById(R.id.report_view));
        report_view.setClickable(true);
        report_view.setItemsCanFocus(false);
        report_view.setAdapter(adapter);
        report_view.setAdapter(adapter);

        showTotal(values[0]);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            List<CheckByZoneRow> report = ReportingService.getCheckByTpReport(mServiceIds);
            publishProgress(report);
            return "";
        } catch (Exception ex) {
            String message = ex.getMessage();
            // Uses toString when the message is null or blank, so a failure always returns
            // non-blank text and is never taken for success.
            return StringUtil.isNullOrWhiteSpace(message) ? ex.toString() : message;
        }

    }

    private void showTotal(List<CheckByZoneRow> values) {
        // Formats the percentage with at most one fractional digit, so 75.0 shows as 75 and 33.333
        // as 33.3.
        DecimalFormat df = new DecimalFormat("##.#");

        // Each running total starts at zero, so an empty report shows zeros and a percentage of 0.
        int planAccountCount = 0;
        int planCheckCount = 0;
        int checkCount = 0;
        int typicalCaseCount = 0;

        for (CheckByZoneRow row : values) {
            planAccountCount += row.mPlanAccountCount;
            planCheckCount += row.mPlanCheckCount;
            checkCount += row.mCheckCount;
            typicalCaseCount += row.mTypicalCaseCount;
        }

        ((TextView) (mCurrentActivity.findViewById(R.id.plan_account_count_total))).setText(String.valueOf(planAccountCount));
        ((TextView) (mCurrentActivity.findViewById(R.id.plan_check_count_total))).setText(String.valueOf(planCheckCount));
        ((TextView) (mCurrentActivity.findViewById(R.id.check_count_total))).setText(String.valueOf(checkCount));
        ((TextView) (mCurrentActivity.findViewById(R.id.typical_case_count_total))).setText(String.valueOf(typicalCaseCount));

        // The percentage compares checks done with planned checks, not with planned accounts.
        double percent = getPercent(planCheckCount, checkCount);
        ((TextView) (mCurrentActivity.findViewById(R.id.percent_total))).setText(df.format(percent));

        //For this provider all totals are shown in black.

        if (Settings.PROVIDER.compareTo("almaty_gas_jur") == 0) {
            // Only the five total fields are recoloured here, and the list rows are left as the
            // adapter draws them.
            int black_color = Color.BLACK;
            ((TextView) (mCurrentActivity.findViewById(R.id.plan_account_count_total))).setTextColor(black_color);
            ((TextView) (mCurrentActivity.findViewById(R.id.plan_check_count_total))).setTextColor(black_color);
            ((TextView) (mCurrentActivity.findViewById(R.id.check_count_total))).setTextColor(black_color);
            ((TextView) (mCurrentActivity.findViewById(R.id.typical_case_count_total))).setTextColor(black_color);
            ((TextView) (mCurrentActivity.findViewById(R.id.percent_total))).setTextColor(black_color);
        }

    }

    /**
     * Example: plan 4 and done 3 give 3 * 100.0 / 4 = 75.0, while a plan of 0 or less returns 0
     * rather than Infinity or NaN.
     */
    private double getPercent(int planCount, int count) {
        double result = 0;
        if (planCount > 0) {
            // The 100.0d literal makes the division double, so 1 of 3 gives 33.33 and not 33.
            result = count * 100.0d / planCount;
        }

        return result;
    }
}
