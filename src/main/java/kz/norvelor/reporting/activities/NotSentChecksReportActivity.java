/*
 * Shows three counts for the chosen services: unsent checks, unsent photos and unsent typical
 * cases. Each count is fetched from ReportingService with the comma-separated "serviceIds" extra.
 * The text views are looked up once in onCreate. The counts are read in onStart, so they are
 * fetched again every time the screen becomes visible, for example after returning from another
 * screen.
 */
package kz.norvelor.reporting.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import kz.norvelor.R;
import kz.norvelor.activities.BaseActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.reporting.ReportingService;

public class NotSentChecksReportActivity extends BaseActivity {
    private TextView mNotSentCheckCount;
    private TextView mNotSentPhotoCount;
    private TextView mNotSentTypicalCaseCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.isThemeDark())
            setContentView(R.layout.not_sent_checks_report_dark);
        else
            setContentView(R.layout.not_sent_checks_report);

        mNotSentCheckCount = (TextView) findViewById(R.id.not_sent_check_count);
        mNotSentPhotoCount = (TextView) findViewById(R.id.not_sent_photo_count);
        mNotSentTypicalCaseCount = (TextView) findViewById(R.id.not_sent_typical_case_count);
    }

    @Override
    public void onStart() {
        super.onStart();
        String serviceIds = getIntent().getExtras().getString("serviceIds");
        // The three queries run in order inside one try. If one throws, the views before it keep
        // their new values and the rest keep their old text. Only the exception text is logged;
        // nothing is shown to the user.
        try {
            mNotSentCheckCount.setText(String.valueOf(ReportingService.getNotSentCheckCount(serviceIds)));
            mNotSentPhotoCount.setText(String.valueOf(ReportingService.getNotSentPhotoCount(serviceIds)));
            mNotSentTypicalCaseCount.setText(String.valueOf(ReportingService.getNotSentTypicalCaseCount(serviceIds)));
        } catch (Exception e) {
            Log.e("NORVELOR", e.toString());
        }
    }
}
