package kz.norvelor.async.core;

import android.content.res.Resources;

import kz.norvelor.R;
import kz.norvelor.core.interfaces.ICallback;

/**
 * This class forwards progress updates from a worker thread to an attached <code>IProgressTracker</code>.
 * The tracker is notified every time an update is received and once more with the result on completion.
 * <p/>
 * Subclasses return a <code>ProgressResult</code> from <code>doInBackground</code>; a result with an error,
 * e.g. <code>new ProgressResult(true, "This didn't work")</code>, signals a failed state.
 * <p/>
 * The <code>callback</code> method can be triggered with simple strings from the worker thread. These are passed
 * to the tracker as progress messages.
 */

public class ProgressTrackableAsyncTask extends AbstractProgressTrackableAsyncTask implements ICallback {
    private IProgressTracker _progressTracker = null;

    /**
     * Returns null by default; onPostExecute then stores null and passes null to the tracker.
     */
    protected ProgressResult doInBackground(Void... params) {return null;}

    private String _progressMessage;

    public void setProgressMessage(String message) {
        this._progressMessage = message;
    }

    public String getProgressMessage() {
        return _progressMessage;
    }

    private ProgressResult _result;

    public void setProgressResult(ProgressResult result) {
        this._result = result;
    }

    public ProgressResult getProgressResult(){
        return _result;
    }

    private final Resources mResources;

    public ProgressTrackableAsyncTask(final Resources resources) {
        mResources = resources;
        // Shown until the first progress update arrives; resources must not be null.
        _progressMessage = resources.getString(R.string.please_wait);
    }

    /**
     * Releases the tracker reference.
     */
    protected void onCancelled() {
        super.onCancelled();
        this._progressTracker = null;
    }

    protected void onProgressUpdate(String... progress) {
        // Only the first published string is kept; it is replayed when a tracker attaches later.
        _progressMessage = progress[0];
        
        //The tracker may have been detached.
        if (_progressTracker != null) {
            _progressTracker.onProgress(_progressMessage);
        }
    }

    protected void onPostExecute(ProgressResult result) {
        // Stored so a tracker attached after completion still receives onComplete.
        this._result = result;
        if (_progressTracker != null) {
            this._progressTracker.onComplete(result);
        }
        //Release tracker ref.
        this._progressTracker = null;
    }

    /**
     * Publishes the given message as a progress update; may be called from the worker thread.
     */
    public void callback(final String message) {
        // publishProgress delivers the message to onProgressUpdate on the UI thread.
        this.publishProgress(message);
    }

    public void setProgressTracker(IProgressTracker progressTracker) {
        this._progressTracker = progressTracker;
        // Replays the current state: the last message, then the result if the task has already
        // finished.
        if (_progressTracker != null) {
            _progressTracker.onProgress(_progressMessage);
            if(this._result != null) {
                _progressTracker.onComplete(this._result);
            }
        }
    }

    public Resources getResources() {
        return mResources;
    }
}
