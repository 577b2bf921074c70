package kz.norvelor.async.core;

/**
 * Recipient of the progress notifications of a <code>ProgressTrackableAsyncTask</code>. <code>onProgress</code> is
 * called with each progress message, <code>onComplete</code> with the result once the task has finished.
 */
public interface IProgressTracker {

	/**
	 * Also receives the latest message again each time a tracker is attached.
	 */
	public void onProgress(String message);

	/**
	 * Called at attach time too if the task has already finished.
	 */
	public void onComplete(ProgressResult result);
	
}
