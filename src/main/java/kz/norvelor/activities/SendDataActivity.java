/*
 * Runs the data exchange for a signed-in user and shows a newest-first, timestamped log of its
 * progress. One button either starts the app update, when one is needed, or starts a SendDataTask
 * through a TaskManager kept in a RetainedFragment. The task's outcome is reported in a toast, and
 * Back always leads to the zone list.
 */
package kz.norvelor.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.text.DateFormat;
import java.util.Locale;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.async.SendDataTask;
import kz.norvelor.async.core.IProgressTracker;
import kz.norvelor.async.core.OnTaskCompleteListener;
import kz.norvelor.async.core.ProgressResult;
import kz.norvelor.async.core.TaskManager;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.fragment.RetainedFragment;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.ToastUtil;
import kz.norvelor.db.helpers.AppRepositoryHelper;
import kz.norvelor.services.update.UpdateAppService;

public class SendDataActivity extends BaseActivity implements OnTaskCompleteListener,
                                                              IProgressTracker {
    private TaskManager<SendDataTask> mSendDataTaskManager;
    /** AsyncTask Fragment */
    private RetainedFragment dataFragment;
    private TextView mLogTextView;
    private boolean mSyncPaused;
    private final Locale mLocal = new Locale("ru","RU");
    private final DateFormat mDateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, mLocal);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_data);

        // An unauthenticated user is sent to StartActivity and this screen closes; the early
        // return leaves the log view and task manager unset for this instance.
        if (!MyApplication.isUserAuthenticated) {
            final Intent startActivity =
                    new Intent(SendDataActivity.this, StartActivity.class);
            startActivity(startActivity);
            finish();
            return;
        }
        mLogTextView = findViewById(R.id.send_log);
        // Stores the current elapsedRealtime value in StartActivity's static field each time a
        // signed-in user opens this screen.
        StartActivity.startTimeMillis = SystemClock.elapsedRealtime();
        if (Settings.PROVIDER.compareTo("almaty_gas_jur") == 0) {
            mLogTextView.setTextColor(Color.BLACK);
            LinearLayout mainLinearLayout = findViewById(R.id.send_data);
            // The background is set only when the root layout is found in the inflated view.
            if (mainLinearLayout != null)
                mainLinearLayout.setBackgroundColor(Color.WHITE);
        }
        mSendDataTaskManager = new TaskManager<>(this, this);

        // retain UI fragment across screen orientation changes
        FragmentManager fm = getSupportFragmentManager();
        dataFragment = (RetainedFragment) fm.findFragmentByTag("data");

        // create the fragment and data the first time
        if (dataFragment == null) {
            // add the fragment
            dataFragment = new RetainedFragment();
            fm.beginTransaction().add(dataFragment, "data").commit();

            // Only on first creation does the new fragment get the manager's task; on a recreate
            // the existing fragment's stored task is handed over below.
            dataFragment.setEntryTask(mSendDataTaskManager.retainTask());
        }

        mSendDataTaskManager.handleRetainedTask(dataFragment.getEntryTask());

        final Button syncButton = findViewById(R.id.send_data_button);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mLogTextView.setText("");
                // Update and send exclude each other here: when an update is needed, no send task
                // starts on that click.
                if (AppRepositoryHelper.getIsNeed2Update())
                {
                    UpdateAppService updateAppService = new UpdateAppService(SendDataActivity.this);
                    updateAppService.Update();
                }
                else {
                    // Built with false, where SendAllPhotoAcitvity passes true.
                    final SendDataTask task = new SendDataTask(getResources(), false);
                    task.setProgressTracker(SendDataActivity.this);
                    mSendDataTaskManager.setupTask(task);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the zone list is opened and this activity finished, so
        // Back lands on ZoneListActivity.
        super.onBackPressed();
        final Intent startActivity = new Intent(SendDataActivity.this, ZoneListActivity.class);
        startActivity(startActivity);
        finish();
    }

    private void addMessage(String message) {
        // A separator is always appended, so the oldest entry ends with a newline; for example,
        // log "10:00:01: A\n" plus message B at 10:00:05 becomes "10:00:05: B\n10:00:01: A\n".
        final String currentLog = (String) mLogTextView.getText();
        final String text = mDateFormat.format(DateUtil.now())
                + ": " + message + "\n" + currentLog;

        mLogTextView.setText(text);
    }

    @Override
    public void onTaskComplete(AsyncTask<Void, String, ProgressResult> task) {
        // A cancelled task gets only the cancellation toast; otherwise the error flag chooses
        // between the exchange-error text followed by the result message and the success text, and
        // a null result counts as success.
        if (task.isCancelled()) {
            ToastUtil.showText(this, getString(R.string.task_canceled));
        } else {
            try {
                ProgressResult result = task.get();
                ToastUtil.showText(this, result != null && result.hasError()
                        ? getString(R.string.error_data_exchange) + " " + result.getMessage()
                        : getString(R.string.data_exchange_success));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProgress(String progress) {
        addMessage(progress);
    }

    @Override
    public void onComplete(final ProgressResult result) {
        // If both callbacks fire for a failed result, the message is shown twice: here on its own,
        // and in onTaskComplete after the error prefix.
        if (result != null && result.hasError()) {
            ToastUtil.showText(this, result.getMessage());
        }
    }
}
