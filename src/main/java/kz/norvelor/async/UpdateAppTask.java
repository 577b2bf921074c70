/*
 * Runs the application update off the UI thread and reports the outcome as a ProgressResult whose
 * first argument marks an error. The background step returns early if the task is cancelled or the
 * device is offline. Otherwise it publishes a downloading message through the inherited progress
 * channel and then calls DataExchangeService.updateApplication.
 */
package kz.norvelor.async;

import android.content.res.Resources;
import android.util.Log;

import kz.norvelor.R;
import kz.norvelor.async.core.IProgressTracker;
import kz.norvelor.async.core.ProgressResult;
import kz.norvelor.async.core.ProgressTrackableAsyncTask;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.MyUncaughtExceptionHandler;
import kz.norvelor.entities.ErrorLog;
import kz.norvelor.services.DataExchangeService;
import kz.norvelor.services.request.RequestHelper;

public class UpdateAppTask extends ProgressTrackableAsyncTask {
    private IProgressTracker mProgressTracker;
    private ProgressResult mResult;

    public UpdateAppTask(Resources res) {
        super(res);
    }

    @Override
    protected ProgressResult doInBackground(Void... iParams) {
        if (isCancelled()) {
            return new ProgressResult(true, "Отменено");
        }

        if (!RequestHelper.isOnline(MyApplication.getInstance())) {
            return new ProgressResult(true, MyApplication.getInstance().getString(R.string.no_connection));
        }

        // Every exception from the download is caught here, so the task itself does not throw, and
        // the error result carries the exception message and class name for display.
        try {
            publishProgress(getResources().getString(R.string.downloading_new_version));
            DataExchangeService.updateApplication();
            return new ProgressResult(false);

        } catch (Exception e) {
            Log.e("NORVELOR", e.toString(), e);
            // The exception details are copied into an ErrorLog entry labelled with the task name.
            ErrorLog log = new ErrorLog();
            MyUncaughtExceptionHandler.setException(log, e);
            log.Information = "Connection problem: UpdateAppTask";
            return new ProgressResult(true, "Ошибка при получении данных. " + e.getMessage() + " " + e.getClass().getName());
        }
    }
}
