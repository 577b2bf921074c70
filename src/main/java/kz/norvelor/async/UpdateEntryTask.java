/*
 * Refreshes the local database schema and then the task route from the server, on the shared
 * database from RepositoryHelper. The schema step runs in its own committed transaction. If the
 * current controller is new, it is saved next. The task insert helper is then bound to the
 * database before DataExchangeService.updateTasks receives both this task and the database. Any
 * exception becomes an error ProgressResult instead of propagating.
 */
package kz.norvelor.async;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import kz.norvelor.R;
import kz.norvelor.async.core.ProgressResult;
import kz.norvelor.async.core.ProgressTrackableAsyncTask;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.ControllerRepository;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.services.DataExchangeService;

public class UpdateEntryTask extends ProgressTrackableAsyncTask {
    public UpdateEntryTask(Resources res) {
        super(res);
    }

    @Override
    protected ProgressResult doInBackground(Void... args) {
        if (isCancelled()) {
            return new ProgressResult(true, "Отменено");
        }
        SQLiteDatabase db = RepositoryHelper.getDatabase();
        ProgressResult result = null;
        try {
            db.beginTransaction();
            publishProgress(getResources().getString(R.string.refresh_database_structure));
            DataExchangeService.updateDatabaseStructure();
            db.setTransactionSuccessful();
            db.endTransaction();

            // Saving the controller and clearing its new flag keeps later runs from adding the
            // same controller again.
            if (MyApplication.getCurrentController().isNew()) {
                ControllerRepository.addController(MyApplication.getCurrentController());
                MyApplication.getCurrentController().setNew(false);
            }

            TaskRepository rep = (TaskRepository) MyApplication.Registry.get("TaskRepository");
            rep.getTaskInsertHelper().init(db);

            publishProgress(getResources().getString(R.string.updating_route));
            DataExchangeService.updateTasks(this, db);

            // Commits only if a transaction is still open after the task update, because
            // endTransaction must not be called when no transaction is active.
            if (db.inTransaction()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            publishProgress(getResources().getString(R.string.sort_percent_message));

        } catch (Exception e) {
            Log.e("NORVELOR", e.toString());
            result = new ProgressResult(true, getResources().getString(R.string.error_get_data) + ". " + e.getMessage());
        } finally {
            if (db.inTransaction())
                db.endTransaction();
        }

        if (result != null) {
            return result;
        } else {
            return new ProgressResult(false);
        }
    }
}
