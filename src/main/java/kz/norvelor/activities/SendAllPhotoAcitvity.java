/*
 * Sends data to the server from a single button and shows a newest-first, timestamped log of the
 * task's progress lines. A TaskManager kept in a RetainedFragment runs a SendDataTask built with
 * true, and this activity receives its progress and completion. The outcome is reported in toasts.
 */
package kz.norvelor.activities;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import kz.norvelor.core.fragment.RetainedFragment;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.ToastUtil;
import kz.norvelor.db.helpers.AppRepositoryHelper;
import kz.norvelor.services.update.UpdateAppService;

public class SendAllPhotoAcitvity extends BaseActivity implements OnTaskCompleteListener,
        IProgressTracker {
    private TaskManager<SendDataTask> mSendDataTaskManager;
    /** AsyncTask Fragment */
    private RetainedFragment dataFragment;
    private TextView mLogTextView;
    private final Locale mLocal = new Locale("ru","RU");
    private final DateFormat mDateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, mLocal);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.send_all_photo);

        mLogTextView = findViewById(R.id.send_log);
        // Only the almaty_gas_jur provider gets black text on a white background; other providers
        // keep the layout's colours.
        if (Settings.PROVIDER.compareTo("almaty_gas_jur") == 0) {
            mLogTextView.setTextColor(Color.BLACK);
            LinearLayout mainLinearLayout = findViewById(R.id.send_all_photo_rootView);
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

                // When an update is needed the update service is started, but the send task below
                // is still created on the same click.
                if (AppRepositoryHelper.getIsNeed2Update())
                {
                    UpdateAppService updateAppService = new UpdateAppService(SendAllPhotoAcitvity.this);
                    updateAppService.Update();
                }

                // Each click builds a new task with true, where SendDataActivity passes false.
                final SendDataTask task = new SendDataTask(getResources(), true);
                task.setProgressTracker(SendAllPhotoAcitvity.this);
                mSendDataTaskManager.setupTask(task);
            }
        });
    }

    private void addMessage(String message) {
        // A separator is always appended, so the oldest entry ends with a newline; for example, a
        // first message B at 10:00:05 gives "10:00:05: B" followed by an empty line.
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
            ToastUtil.showText(getApplicationContext(), result.getMessage());
        }
    }
}
