package kz.norvelor.async.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

import kz.norvelor.core.utils.ToastUtil;

/**
 * This is a little wrapper class that makes it simpler to launch <code>ProgressTrackableAsyncTask</code>s. It sets
 * itself as the <code>ProgressTracker</code> of the task and shows the progress in a dialog.
 * <p/>
 * To use this simply instantiate it with a context and a completion listener, then call <code>setupTask</code>.
 * 
 * @see ProgressTrackableAsyncTask
 */
public class TaskManager<T extends AbstractProgressTrackableAsyncTask> implements IProgressTracker, DialogInterface.OnCancelListener {
    private final OnTaskCompleteListener mTaskCompleteListener;
    private final ProgressDialog mProgressDialog;
    private T mAsyncTask;
    private long mStartTimeInMilliseconds;

    public TaskManager(Context context, OnTaskCompleteListener taskCompleteListener) {
        mTaskCompleteListener = taskCompleteListener;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        // Cancelling the dialog cancels the task through onCancel.
        mProgressDialog.setOnCancelListener(this);
    }

    /**
     * Set things up for the task, will call <code>setProgressTracker</code> and then <code>execute</code> on the async
     * task so you don't need to do it.
     */
    public void setupTask(final T task) {
        mAsyncTask = task;
        // Attaching before execute lets the initial message open the dialog before any update
        // arrives.
        mAsyncTask.setProgressTracker(this);
        mAsyncTask.execute();
        this.mStartTimeInMilliseconds = Calendar.getInstance().getTimeInMillis();
    }

    public void onProgress(String message) {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        mProgressDialog.setMessage(message);
    }

    /**
     * Callback for cancel events from the dialog.
     */
    public void onCancel(DialogInterface dialog) {
        // Detach first so the cancelled task cannot call back into this manager.
        mAsyncTask.setProgressTracker(null);
        mAsyncTask.cancel(true);
        // The listener is notified on cancellation too, with the cancelled task.
        mTaskCompleteListener.onTaskComplete(mAsyncTask);
        mAsyncTask = null;
    }

    
    public void onComplete(ProgressResult result) {
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
        // Detach before notifying, so the listener gets a task no longer tied to this manager.
        mAsyncTask.setProgressTracker(null);
        mTaskCompleteListener.onTaskComplete(mAsyncTask);
        mAsyncTask = null;
        // Only failed results show their message; a successful result shows nothing.
        if(result != null && result.hasError()){
            ToastUtil.showText(mProgressDialog.getContext(), result.getMessage());
        }
    }

    /**
     * Returns async task and removes progress tracker references, so they can be safely retained across activity restarts.
     */
    public Object retainTask() {
        // Returns null when no task is set; the caller keeps the task while this manager is
        // discarded.
        if(this.mAsyncTask != null){
            this.mAsyncTask.setProgressTracker(null);
        }
        return this.mAsyncTask;
    }
    
    public void handleRetainedTask(Object retainedTask) {
        // Anything else, including null, is ignored and leaves the current task unchanged.
        if (retainedTask instanceof AbstractProgressTrackableAsyncTask) {
            this.mAsyncTask = (T)retainedTask;
            // Reattaching replays the last message and, if the task has finished, the result.
            this.mAsyncTask.setProgressTracker(this);
        }
    }

    public long getStartTimeInMilliseconds() {
        return this.mStartTimeInMilliseconds;
    }
}
