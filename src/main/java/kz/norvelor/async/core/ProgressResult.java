/*
 * Holds a finished task's outcome as an error flag and a message, and the message is set only by
 * the two-argument constructor.
 */
package kz.norvelor.async.core;

/**
 * This class provides the state information about a finished <code>ProgressTrackableAsyncTask</code>.
 */
public class ProgressResult {
	/**
	 * Starts empty, so a result built from the flag alone returns "" from getMessage rather than
	 * null.
	 */
	private String _Message = "";
	private boolean _hasError;

	public boolean hasError() {
        return _hasError;
    }

    public void setHasError(boolean _hasError) {
        this._hasError = _hasError;
    }

	public ProgressResult(boolean hasError) {
		_hasError = hasError;
	}

	public String getMessage() {
		return _Message;
	}

	public ProgressResult(boolean hasError, String message) {
		_Message = message;
		_hasError = hasError;
	}
}
