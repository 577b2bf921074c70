/*
 * Receives a task once it completes or is cancelled.
 */
package kz.norvelor.async.core;

import android.os.AsyncTask;

public interface OnTaskCompleteListener {
    void onTaskComplete(AsyncTask<Void, String, ProgressResult> task);
}
