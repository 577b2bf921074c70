/*
 * Opens the checks-by-zone report screen. It sets the light or dark layout and, when isTPZone is
 * on, relabels the screen for TP. It then starts ChecksByZoneReportTask with a progress dialog,
 * this activity and the "serviceIds" extra. As in the other report screens, any throwable from
 * building or running the task is logged and reported in a toast rather than ending the activity.
 */
package kz.norvelor.reporting.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import kz.norvelor.R;
import kz.norvelor.activities.BaseActivity;
import kz.norvelor.async.reporting.ChecksByZoneReportTask;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.ToastUtil;

public class CheckByZoneReportActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.isThemeDark())
            setContentView(R.layout.checks_by_zone_report_dark);
        else
            setContentView(R.layout.checks_by_zone_report);

        // Both relabels must follow setContentView, because findViewById only searches the layout
        // that has just been set. The title and the zone column header both switch to their TP
        // strings.
        if (MyApplication.isTPZone()) {
            ((TextView)findViewById(R.id.chechs_by_zone_report_title)).setText(getString(R.string.checks_by_tp_report));
            ((TextView)findViewById(R.id.zone_label)).setText(getString(R.string.tp));
        }

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        try {
            ChecksByZoneReportTask task = new ChecksByZoneReportTask(progressDialog,
                    this, getIntent().getExtras().getString("serviceIds"));
            task.execute();
        } catch (Throwable e) {
            // The dialog is dismissed only when it is already showing, so it cannot stay on screen
            // after the failure.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            Log.e("NORVELOR", "Ошибка при выборе отчета " + e.getMessage(), e);
            ToastUtil.showText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage());
        }
    }
}
