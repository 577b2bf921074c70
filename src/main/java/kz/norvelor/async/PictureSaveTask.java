/*
 * Saves a photo taken for a check onto every task in MyApplication's task id map on a background
 * thread, either replacing each task's stored photo or merging the new image into it, and then
 * deletes the temporary file. Each upsert is guarded on its own: a failure is logged as an
 * ErrorLog, sets the result to 1, and the remaining tasks are still written. After a successful
 * write the static ChecksEditActivity.is_PreviousCheck_TypicalCase flag is cleared. onPostExecute
 * reports any failure, dismisses the dialog, and then starts ChecksEditInitTask with the same
 * dialog to reload the editor.
 */
package kz.norvelor.async;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import kz.norvelor.R;
import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.PhotoConfirmActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.MyUncaughtExceptionHandler;
import kz.norvelor.core.utils.BitmapUtil;
import kz.norvelor.core.utils.FileUtil;
import kz.norvelor.db.helpers.AppRepositoryHelper;
import kz.norvelor.entities.ErrorLog;
import kz.norvelor.services.photocheck.PhotoCheckService;

public class PictureSaveTask extends AsyncTask<Void, Void, Integer> {
    ChecksEditActivity _activity;
    ProgressDialog _dialog;
    int _resultCode;
    String _photoPath;
    /**
     * Task ids keyed by string; each value is the id passed to PhotoCheckService. It is read at
     * the start of doInBackground.
     */
    HashMap<String, Integer> _taskIdMap;

    public PictureSaveTask(ChecksEditActivity activity, ProgressDialog dialog, int resultCode, String photoPath) {
        _activity = activity;
        _dialog = dialog;
        _resultCode = resultCode;
        _photoPath = photoPath;
    }

    @Override
    protected void onPreExecute() {
        if(_dialog == null)
            _dialog = new ProgressDialog(_activity);

        _dialog.setCancelable(false);
        _dialog.setMessage(_activity.getString(R.string.photo_processing));
        _dialog.show();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if(_dialog != null) {
            _dialog.dismiss();
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        Integer result = 0;
        _taskIdMap = MyApplication.getTaskIdMap();
        // 777 - overwrite the task photo; 666 - merge into the existing task photo
        if(_resultCode == PhotoConfirmActivity.Params.OVERWRITE) {
            // The photo is shrunk, encoded and annotated once, so the same byte array is written
            // to every task.
            byte[] photo = BitmapUtil.bitmapToByteArray(BitmapUtil.shrinkBitmap(_photoPath));

            // The added comment depends on whether the photo came from a folder rather than the
            // camera.
            photo = PhotoCheckService.addPhotoComment(photo, ChecksEditActivity.is_Photo_Loaded_From_Folder);

            for (Map.Entry<String, Integer> pair : _taskIdMap.entrySet()) {
                try {
                    ((PhotoCheckService)MyApplication.Registry.get("PhotoCheckService")).upsertPhotoImage(pair.getValue(), photo);
                    ChecksEditActivity.is_PreviousCheck_TypicalCase = false;
                } catch (Exception exception) {
                    Log.e("NORVELOR", exception.toString());
                    ErrorLog errorLog = new ErrorLog();
                    errorLog.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance());
                    errorLog.StackTrace = exception.getMessage();
                    errorLog.Cause = "PictureSaveTask: doInbackground - OVERWRITE";

                    AppRepositoryHelper.insertErrorLog(errorLog);
                    result = 1;
                }
            }
        }

        // The new image is shrunk once, but merging happens per task because each task may already
        // hold a different photo. A task with no photo gets only the new image.
        if(_resultCode == PhotoConfirmActivity.Params.ADD) {
            Bitmap chosenImage = BitmapUtil.shrinkBitmap(_photoPath);
            byte[] buffer;

            for (Map.Entry<String, Integer> pair : _taskIdMap.entrySet()) {
                Bitmap photo = ((PhotoCheckService) MyApplication.Registry.get("PhotoCheckService")).getPhoto(pair.getValue());
                if (photo != null) {
                    buffer = BitmapUtil.bitmapToByteArray(BitmapUtil.mergeBitmaps(photo, chosenImage));
                } else {
                    buffer = BitmapUtil.bitmapToByteArray(chosenImage);
                }
                // Asks the VM to reclaim the intermediate bitmaps before the next task's photo is
                // loaded.
                System.gc();

                buffer = PhotoCheckService.addPhotoComment(buffer, ChecksEditActivity.is_Photo_Loaded_From_Folder);

                // Only the upsert is guarded, so an exception from getPhoto or the merge ends
                // doInBackground.
                try {
                    ((PhotoCheckService) MyApplication.Registry.get("PhotoCheckService")).upsertPhotoImage(pair.getValue(), buffer);
                    ChecksEditActivity.is_PreviousCheck_TypicalCase = false;
                } catch (Exception exception) {
                    Log.e("NORVELOR", exception.toString());
                    ErrorLog errorLog = new ErrorLog();
                    errorLog.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance());
                    errorLog.StackTrace = exception.getMessage();
                    errorLog.Cause = "PictureSaveTask: doInbackground - ADD";

                    AppRepositoryHelper.insertErrorLog(errorLog);
                    result = 1;
                }
            }
        }

        // The temporary file is deleted whatever the result. A result code matching neither branch
        // only deletes the file and returns 0.
        FileUtil.delete(_photoPath);

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        try {
            try {
                if (result != 0) {
                    _activity.showMessage(_activity.getString(R.string.error_save_photo));
                }
            } catch (Exception exception) {
                ErrorLog errorLog = new ErrorLog();
                errorLog.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance());
                errorLog.StackTrace = exception.getMessage();
                errorLog.Cause = "onPictureTaken()";

                AppRepositoryHelper.insertErrorLog(errorLog);
            }
        }
        finally {
            if(_dialog != null) {
                _dialog.dismiss();
            }
        }

        // Runs after the dialog is dismissed and on both success and failure, so the editor always
        // reloads its state.
        new ChecksEditInitTask(_activity, _dialog, _activity.getOnClickHelper()).execute();
    }
}
