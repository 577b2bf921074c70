/*
 * Opens the checks-by-date report screen. It picks the light or dark layout by theme, builds a
 * progress dialog, and hands the dialog, this activity and the "serviceIds" extra to
 * ChecksByDateReportTask, which starts at once. If building or starting the task throws anything,
 * including a null extras bundle, the error is logged and shown as a toast, and the screen stays
 * open.
 */
package kz.norvelor.reporting.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import kz.norvelor.R;
import kz.norvelor.activities.BaseActivity;
import kz.norvelor.async.reporting.ChecksByDateReportTask;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.ToastUtil;

public class CheckByDateReportActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.isThemeDark())
            setContentView(R.layout.checks_by_date_report_dark);
        else
            setContentView(R.layout.checks_by_date_report);

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        try {
            ChecksByDateReportTask task = new ChecksByDateReportTask(progressDialog,
                    this, getIntent().getExtras().getString("serviceIds"));
            task.execute();
        } catch (Throwable e) {
            // The dialog is dismissed only if it is already showing, so a failure never leaves it
            // over the screen.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            Log.e("NORVELOR", "Ошибка при выборе отчета " + e.getMessage(), e);
            ToastUtil.showText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage());
        }
    }
}
