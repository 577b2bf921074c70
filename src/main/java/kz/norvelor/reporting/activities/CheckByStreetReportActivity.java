/*
 * Opens the checks-by-street report screen. It sets the themed layout, then passes a "please wait"
 * progress dialog, this activity and the comma-separated "serviceIds" extra to
 * ChecksByStreetReportTask and runs it. Any throwable raised while building or launching the task
 * is caught. It is logged with its stack trace and shown to the user as a toast naming the
 * exception class and message.
 */
package kz.norvelor.reporting.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import kz.norvelor.R;
import kz.norvelor.activities.BaseActivity;
import kz.norvelor.async.reporting.ChecksByStreetReportTask;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.ToastUtil;

public class CheckByStreetReportActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.isThemeDark())
            setContentView(R.layout.checks_by_street_report_dark);
        else
            setContentView(R.layout.checks_by_street_report);

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        try {
            ChecksByStreetReportTask task = new ChecksByStreetReportTask(progressDialog,
                    this, getIntent().getExtras().getString("serviceIds"));
            task.execute();
        } catch (Throwable e) {
            // A dialog that is already visible is closed here, so it does not block the screen
            // after the error.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            Log.e("NORVELOR", "Ошибка при выборе отчета " + e.getMessage(), e);
            ToastUtil.showText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage());
        }
    }
}
