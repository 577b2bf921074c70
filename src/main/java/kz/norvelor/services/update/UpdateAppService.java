/*
 * Downloads an application update in the background and, when it succeeds, opens the downloaded
 * package in the system installer and closes the activity. Update binds a TaskManager to the
 * activity with this object as the completion listener, keeps the task in a RetainedFragment
 * tagged "data", and starts an UpdateAppTask only when the device is online. onTaskComplete then
 * shows a toast on cancel, or calls startSetupActivity on an error-free result.
 */
package kz.norvelor.services.update;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import java.io.File;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.activities.BaseActivity;
import kz.norvelor.async.UpdateAppTask;
import kz.norvelor.async.core.OnTaskCompleteListener;
import kz.norvelor.async.core.ProgressResult;
import kz.norvelor.async.core.TaskManager;
import kz.norvelor.core.fragment.RetainedFragment;
import kz.norvelor.core.utils.ToastUtil;
import kz.norvelor.db.helpers.AppRepositoryHelper;
import kz.norvelor.services.request.RequestHelper;

public class UpdateAppService implements OnTaskCompleteListener {

    private final BaseActivity _context;

    public UpdateAppService(BaseActivity context) {
        this._context = context;
    }

    public void Update() {
        TaskManager<UpdateAppTask> task = new TaskManager<>(this._context, this);
        final FragmentManager fm = this._context.getSupportFragmentManager();
        RetainedFragment dataFragment = (RetainedFragment) fm.findFragmentByTag("data");

        // Если фрагмент не существует, тогда создаем его
        if (dataFragment == null) {
            dataFragment = new RetainedFragment();
            // Добавляем фрагмент.
            fm.beginTransaction().add(dataFragment, "data").commit();
            // Only a newly added fragment receives the manager's retained task; a fragment that
            // was found keeps the task it already holds.
            dataFragment.setEntryTask(task.retainTask());
        }
        // Runs on both paths, so any stored task is handed back to the manager before a new one is
        // set up.
        task.handleRetainedTask(dataFragment.getEntryTask());
        // When offline, no task starts and nothing is shown.
        if (RequestHelper.isOnline(_context)) {
            task.setupTask(new UpdateAppTask(this._context.getResources()));
        }
    }

    @Override
    public void onTaskComplete(AsyncTask<Void, String, ProgressResult> task) {
        if (task.isCancelled()) {
            ToastUtil.showText(this._context, this._context.getString(R.string.task_canceled));
        } else {
            ProgressResult result = null;
            try {
                result = task.get();
            } catch (Exception e) {
                // Failures of get() are only logged; result stays null, so no install starts.
                Log.e("NORVELOR", e.toString(), e);
            }
            if (result != null && !result.hasError())
                startSetupActivity();
        }
    }

    private void startSetupActivity() {
        // Сбрасываем признак необходимости обновления
        AppRepositoryHelper.setIsNeed2Update(0);
        // Запускаем установку загруженного приложения
        Intent setupIntent = new Intent(Intent.ACTION_VIEW);
        File toFile = new File("/data/data/kz.norvelor/databases//" + Settings.APP_FILENAME);
        // Below Android N a plain file Uri is passed; from N on, a FileProvider content Uri with
        // the given authority is used.
        setupIntent.setDataAndType(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(toFile)
                : FileProvider.getUriForFile(_context, "kz.norvelor.activities.fileprovider", toFile), "application/vnd.android.package-archive");
        setupIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        _context.startActivity(setupIntent);
        _context.finish();
    }
}
