package kz.norvelor.async.core;

import android.os.AsyncTask;

/**
 * This intermediate class provides support for the <code>setProgressTracker</code> interface. Defining
 * <code>AsyncTask</code> subclasses as <code>ProgressTrackable</code> forces the async task implementor to provide
 * its own notification mechanism so the launching client can be updated with progress information.
 */
public abstract class AbstractProgressTrackableAsyncTask  extends AsyncTask<Void, String, ProgressResult> implements IProgressTrackable {

    /**
     * The constructor is package-private, so only classes in this package can subclass this
     * directly.
     */
    AbstractProgressTrackableAsyncTask() {
    }
}
