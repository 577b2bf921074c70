/*
 * Loads the checks-by-date report on a worker thread and shows its rows and column totals in the
 * activity, or shows an error and closes the screen. doInBackground fetches the rows and hands the
 * whole list to the UI thread in a single publishProgress call, where onProgressUpdate binds the
 * adapter and fills the totals. It returns an empty string on success or an error text.
 * onPostExecute dismisses the dialog opened in onPreExecute and, for a non-blank text, shows it
 * and finishes the activity.
 */
package kz.norvelor.async.reporting;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import kz.norvelor.R;
import kz.norvelor.activities.BaseActivity;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.reporting.ReportingService;
import kz.norvelor.reporting.activities.adapters.CheckByDateAdapter;
import kz.norvelor.reporting.rows.CheckByDateRow;

public class ChecksByDateReportTask extends AsyncTask<Void, List<CheckByDateRow>, String> {
    private final ProgressDialog mProgress;
    private final BaseActivity mCurrentActivity;
    private final String mServiceIds;

    public ChecksByDateReportTask(ProgressDialog progress, BaseActivity currentActivity, String serviceIds) {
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

        // An empty string means success, so only a real error text ends the screen.
        if (!StringUtil.isNullOrWhiteSpace(message)) {
            mCurrentActivity.showMessage(message);
            mCurrentActivity.finish();
        }
    }

    @Override
    protected void onProgressUpdate(List<CheckByDateRow>... values) {
        // values[0] is the one list published by doInBackground.
        CheckByDateAdapter adapter = new CheckByDateAdapter(mCurrentActivity.getApplicationContext(), values[0]);
        final ListView report_view = (ListView) (mCurrentActivity.findViewById(R.id.report_view));
        report_view.setClickable(true);
        report_view.setItemsCanFocus(false);
        report_view.setAdapter(adapter);

        showTotal(values[0]);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            List<CheckByDateRow> report = ReportingService.getCheckByDateReport(mServiceIds);
            publishProgress(report);
            return "";
        } catch (Exception ex) {
            String message = ex.getMessage();
            // Falls back to toString when the message is null or blank, so a failure never returns
            // blank text that would read as success.
            return StringUtil.isNullOrWhiteSpace(message) ? ex.toString() : message;
        }
    }

    /**
     * Sums each count over all rows, so an empty list shows three zeros.
     */
    private void showTotal(List<CheckByDateRow> values) {
        int accountCount = 0;
        int checkCount = 0;
        int typicalCaseCount = 0;


        for (CheckByDateRow row : values) {
            accountCount += row.mAccountCount;
            checkCount += row.mCheckCount;
            typicalCaseCount += row.mTypicalCaseCount;
        }

        ((TextView) (mCurrentActivity.findViewById(R.id.account_count_total))).setText(String.valueOf(accountCount));
        ((TextView) (mCurrentActivity.findViewById(R.id.check_count_total))).setText(String.valueOf(checkCount));
        ((TextView) (mCurrentActivity.findViewById(R.id.typical_case_count_total))).setText(String.valueOf(typicalCaseCount));
    }
}
