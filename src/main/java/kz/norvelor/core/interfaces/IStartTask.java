/*
 * Implementers start a task of type T, which must extend AbstractProgressTrackableAsyncTask.
 */
package kz.norvelor.core.interfaces;

import kz.norvelor.async.core.AbstractProgressTrackableAsyncTask;

public interface IStartTask<T extends AbstractProgressTrackableAsyncTask> {
    void startTask(T task);
}
