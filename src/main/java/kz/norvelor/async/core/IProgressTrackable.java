package kz.norvelor.async.core;

/**
 * Lets an <code>AsyncTask</code> be managed by <code>TaskManager</code>.
 */
public interface IProgressTrackable {
	
	/**
	 * Sets the client of this service that will be notified of the new progress events.
	 * @param progressTracker the interested object.
	 */
	public void setProgressTracker(IProgressTracker progressTracker);

}
