/*
 * Searches for an account on the server by agreement number (first field) or factory number
 * (second field), and shows a newest-first, timestamped log of the exchange. The button passes the
 * first field's text to search. Search publishes the query through static fields on MyApplication
 * and starts a SendDataTask through a TaskManager kept in a RetainedFragment. When the task
 * completes, onTaskComplete pulls agreement and meter pairs out of the server message, offers them
 * in a CheckboxDialogFragment and runs the parent search locally. It then resets the shared static
 * query fields.
 */
package kz.norvelor.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kz.norvelor.R;
import kz.norvelor.async.SendDataTask;
import kz.norvelor.async.core.IProgressTracker;
import kz.norvelor.async.core.OnTaskCompleteListener;
import kz.norvelor.async.core.ProgressResult;
import kz.norvelor.async.core.TaskManager;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.fragment.CheckboxDialogFragment;
import kz.norvelor.core.fragment.RetainedFragment;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.ToastUtil;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.entities.Meter;

public class SearchServerAccountActivity extends SearchActivity  implements OnTaskCompleteListener, IProgressTracker {
    /**
     * Read by search: false means a route-checked search that also publishes the second field as
     * the factory number, while true means IsRouteCheck "0" and a shorter log.
     */
    public static boolean server_search = false;
    /**
     * Raised when search starts and lowered after every task completion, whether or not the task
     * was cancelled.
     */
    public static boolean from_SearchServerAccount = false;
    private TaskManager<SendDataTask> mSendDataTaskManager;
    /** AsyncTask Fragment */
    private RetainedFragment dataFragment;
    private TextView mLogTextView;
    private final Locale mLocal = new Locale("ru","RU");
    private final DateFormat mDateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, mLocal);

    /**
     * Shared statically by every instance; onDestroy clears them only when they still hold the
     * views of the instance being destroyed.
     */
    public static EditText edit1;
    public static EditText edit2;
    public static String[] agreements ;
    public static String[] meters;
    /**
     * Holds one display string per matched agreement/meter pair; it is set back to null at the end
     * of each completion.
     */
    public static String[] combinedArray;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        edit1 = findViewById(R.id.search_text_1);
        // The setting decides whether the agreement field opens a numeric keyboard or a text
        // keyboard that capitalises every character.
        if (MyApplication.isSearchAgreementNumOnlyDigits()) {
            edit1.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            edit1.setInputType(InputType.TYPE_CLASS_TEXT);
            edit1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

        edit2 = findViewById(R.id.search_text_2);
        if (MyApplication.isSearchFactoryNumOnlyDigits()) {
            edit2.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            edit2.setInputType(InputType.TYPE_CLASS_TEXT);
            edit2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

        findViewById(R.id.search_send_logView).setVisibility(View.VISIBLE);
        mLogTextView = findViewById(R.id.search_send_log);
        final ScrollView scrollview = findViewById(R.id.scrollview_id);



        mLogTextView.setMovementMethod(new ScrollingMovementMethod());

        // This activity is passed as both the completion listener and the progress tracker, so the
        // manager reports back to onTaskComplete here.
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
            // the found fragment still holds the earlier one.
            dataFragment.setEntryTask(mSendDataTaskManager.retainTask());
        }

        // Runs on every creation, handing the fragment's stored task to this instance's manager,
        // including recreations where the fragment already existed.
        mSendDataTaskManager.handleRetainedTask(dataFragment.getEntryTask());

        View sorry = findViewById(R.id.search_title);
        sorry.setVisibility(View.INVISIBLE);

        View search1 = findViewById(R.id.search_1);
        ViewGroup.LayoutParams params = search1.getLayoutParams();
        // Height zero as well as INVISIBLE, because an invisible view still takes its layout
        // space; this collapses the first search panel so only the second one shows.
        params.height = 0;
        search1.setLayoutParams(params);
        search1.setVisibility(View.INVISIBLE);

        View search2 = findViewById(R.id.search_2);
        search2.setVisibility(View.VISIBLE);

        Button finish = findViewById(R.id.search_button_2);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the first field's text is passed, but search still starts the task when
                // that field is empty and the second field has text.
                search(edit1.getText().toString());
            }
        });

    }

    private void addMessage(String message) {
        // The newest message goes on top, and the separator is added only when a log already
        // exists, so the text never ends with a blank line; for example, log "10:00:01: A" plus
        // message B at 10:00:05 becomes "10:00:05: B" above "10:00:01: A".
        final String currentLog = mLogTextView.getText().toString();
        final String text = mDateFormat.format(DateUtil.now())
                + ": " + message + (!currentLog.isEmpty() ? "\n" : "") + currentLog;

        mLogTextView.setText(text);
    }

    @Override
    protected void onDestroy() {
        // The fields are static and shared, so clearing them only when they still hold this
        // screen's view keeps the references of a newer instance intact.
        if (edit1 == findViewById(R.id.search_text_1)) {
            edit1 = null;
            edit2 = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTaskComplete(AsyncTask<Void, String, ProgressResult> task) {
        if (task.isCancelled()) {
            ToastUtil.showText(this, getString(R.string.task_canceled));
        } else {
            try {
                ProgressResult result = task.get();
                String input = MyApplication.ServerSearchAccountMessage;
                // Each match in the server message yields one agreement number (group 1) and one
                // meter number (group 2); the lazy groups stop at the first closing quote, so
                // several entries in one message stay separate.
                Pattern pattern = Pattern.compile("Вне маршрута Дог\\.№\"(.+?)\", ПУ \"(.+?)\"!");
                Matcher matcher = pattern.matcher(input);

                List<String> agreementsList = new ArrayList<>();
                List<String> metersList = new ArrayList<>();

                while (matcher.find()) {
                    String agreement = matcher.group(1);
                    String meter = matcher.group(2);
                    agreementsList.add(agreement);
                    metersList.add(meter);
                }

                agreements = agreementsList.toArray(new String[0]);
                meters = metersList.toArray(new String[0]);


                // Both lists grow together, one entry per match, so this bound equals either
                // length; each display string joins the agreement and meter at the same index with
                // a line break between them.
                int minLength = Math.min(agreements.length, meters.length);
                combinedArray = new String[minLength];

                for (int i = 0; i < minLength; i++) {
                    combinedArray[i] = "Дог.№\"" + agreements[i] + "\",\nПУ \"" + meters[i] + "\"";
                }

                // The dialog appears only when at least one pair was found; it receives the array
                // reference before combinedArray is nulled below.
                if (combinedArray.length > 0) {
                    CheckboxDialogFragment dialogFragment = new CheckboxDialogFragment(combinedArray, this);
                    dialogFragment.show(getSupportFragmentManager(), "CheckboxDialog");
                }

                // The agreement text wins whenever it is filled; the factory-number text is
                // searched only when the agreement field is empty, and with both fields empty no
                // local search runs.
                if (!edit1.getText().toString().isEmpty() && !edit2.getText().toString().isEmpty()) {
                    super.search(edit1.getText().toString());
                } else if (!edit1.getText().toString().isEmpty()) {
                    super.search(edit1.getText().toString());
                } else if (!edit2.getText().toString().isEmpty()) {
                    super.search(edit2.getText().toString());
                }

                // The whole server message is logged in one entry, landing on top of the progress
                // lines because addMessage prepends.
                addMessage(MyApplication.ServerSearchAccountMessage);
                hideKeyboard();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reset whether the task finished or was cancelled, so the next search starts from empty
        // shared query fields.
        MyApplication.ServerSearchAccount = "";
        MyApplication.ServerSearchFactoryNumber = "";
        MyApplication.ServerSearchAccountMessage = "";
        from_SearchServerAccount = false;
        combinedArray=null;
        // Entries checked together in the dialog load one task at a time, each once the manager
        // has let go of the one before.
        if (!task.isCancelled()) {
            mLogTextView.post(new Runnable() {
                @Override
                public void run() {
                    CheckboxDialogFragment.loadNext(SearchServerAccountActivity.this);
                }
            });
        }
    }

    @Override
    public void onProgress(String progress) {
        addMessage(progress);
    }

    @Override
    public void onComplete(final ProgressResult result) {
        if (result != null && result.hasError()) {
            ToastUtil.showText(this, result.getMessage());
        }
    }

    @Override
    public void showSorryMessage(String llc) {

    }

    @Override
    public void search(String llc) {
        from_SearchServerAccount = true;

        mLogTextView.setText("");
        // With server_search false, the second field becomes the factory number, IsRouteCheck is
        // "1" and the log shows up to 15 lines; otherwise IsRouteCheck is "0", the log shows 10
        // lines and the factory number is left as it was.
        if (!server_search) {
            MyApplication.ServerSearchFactoryNumber = edit2.getText().toString();
            MyApplication.IsRouteCheck = "1";
            mLogTextView.setMaxLines(15);
        } else {
            MyApplication.IsRouteCheck = "0";
            mLogTextView.setMaxLines(10);
        }
        MyApplication.ServerSearchAccount = llc;
        // With both fields empty no task is created, so onTaskComplete does not run and the shared
        // fields keep the values just set.
        if (!edit1.getText().toString().isEmpty() || !edit2.getText().toString().isEmpty()) {

            final SendDataTask task = new SendDataTask(getResources(), false);
            task.setProgressTracker(this);
            mSendDataTaskManager.setupTask(task);
        }
    }

    @Override
    public void setSearchTitle(TextView textView) {
        textView.setText(getString(R.string.account_id_server_search_lc));
    }

    @Override
    public List<Meter> getMeterList(String llc) {
        // The query is chosen by which fields are filled. Both filled uses the account and factory
        // number stored on MyApplication by search, only one filled uses llc as account id or
        // meter number, and none filled returns null.
        if (!edit1.getText().toString().isEmpty() && !edit2.getText().toString().isEmpty()) {
            return ((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeterListByAccountId_and_FactoryNumber(MyApplication.ServerSearchAccount, MyApplication.ServerSearchFactoryNumber);
        } else if (!edit1.getText().toString().isEmpty()) {
            return ((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeterListByAccountId(llc);
        } else if (!edit2.getText().toString().isEmpty()) {
            return ((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeterListByMeterNum(llc);
        }
        return null;
    }
}
