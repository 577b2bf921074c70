/*
 * Applies one photo on a background thread to the pending task of every meter in
 * MeterListActivity.meter_list, either overwriting each photo or merging with an existing one. A
 * pending task is a Tasks row matching the meter's agreement number and factory number with a NULL
 * check_value; its id is the first column of the first matching row. Errors become ErrorLog rows
 * and set the result to 1, and the temporary photo file is always deleted. onPostExecute only
 * reports failure and dismisses the dialog; it starts no follow-up task.
 */
package kz.norvelor.async;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import kz.norvelor.R;
import kz.norvelor.activities.MeterListActivity;
import kz.norvelor.activities.PhotoConfirmActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.MyUncaughtExceptionHandler;
import kz.norvelor.core.utils.BitmapUtil;
import kz.norvelor.core.utils.FileUtil;
import kz.norvelor.db.helpers.AppRepositoryHelper;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.ErrorLog;
import kz.norvelor.services.photocheck.PhotoCheckService;

public class PicturesSaveTask extends AsyncTask<Void, Void, Integer> {
    MeterListActivity _activity;
    ProgressDialog _dialog;
    int _resultCode;
    String _photoPath;

    public PicturesSaveTask(MeterListActivity activity, ProgressDialog dialog, int resultCode, String photoPath) {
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

        // 777 - overwrite the task photos; 666 - merge into the existing task photo
        if(_resultCode == PhotoConfirmActivity.Params.OVERWRITE) {
            byte[] photo = BitmapUtil.bitmapToByteArray(BitmapUtil.shrinkBitmap(_photoPath));

            photo = PhotoCheckService.addPhotoComment(photo, MeterListActivity.is_Photo_Loaded_From_Folder);

            // A single try covers the whole loop, so the first failure stops the remaining meters
            // while those already written keep the new photo.
            try {
                Cursor cursor;
                for (int i = 0; i < MeterListActivity.meter_list.size(); i++) {
                    // The agreement number is bound as a string argument, and cursor.getInt(0)
                    // takes the first column as the task id.
                    cursor = RepositoryHelper.executeCursor("SELECT * FROM Tasks WHERE agreement_num=? AND factory_number=? AND check_value is NULL",new String[] {String.valueOf(MeterListActivity.meter_list.get(i).getAgreementNum()), MeterListActivity.meter_list.get(i).getFactoryNumber()} );
                    // The try/finally closes the cursor even when the upsert throws.
                    try {
                        if (cursor.moveToFirst()) {
                            ((PhotoCheckService)MyApplication.Registry.get("PhotoCheckService")).upsertPhotoImage(cursor.getInt(0), photo);
                        }
                    } finally {
                        cursor.close();
                    }
                }

                // Cleared only if every meter was processed without an exception.
                MeterListActivity.is_PreviousCheck_TypicalCase = false;
            }
            catch (Exception exception){
                Log.e("NORVELOR", exception.toString());
                ErrorLog errorLog = new ErrorLog();
                errorLog.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance());
                errorLog.StackTrace = exception.getMessage();
                errorLog.Cause = "PictureSaveTask: doInbackground - OVERWRITE";

                AppRepositoryHelper.insertErrorLog(errorLog);
                result = 1;
            }
        }

        if(_resultCode == PhotoConfirmActivity.Params.ADD) {
            Bitmap chosenImage = BitmapUtil.shrinkBitmap(_photoPath);
            byte[] buffer;

            Cursor cursor;
            // Finds the first meter with a pending task and uses its stored photo as the merge
            // base. Example: meters A (no pending task), B (pending, photo P) and C (pending). The
            // scan skips A, merges P with the new image at B, then the inner loop writes that
            // result to B and C. When the inner loop ends, i equals the list size, so the outer
            // loop ends too.
            for (int i = 0; i < MeterListActivity.meter_list.size(); i++) {
                cursor = RepositoryHelper.executeCursor("SELECT * FROM Tasks WHERE agreement_num=? AND factory_number=? AND check_value is NULL",new String[] {String.valueOf(MeterListActivity.meter_list.get(i).getAgreementNum()), MeterListActivity.meter_list.get(i).getFactoryNumber()} );
                if (cursor.moveToFirst()) {
                    Bitmap photo = ((PhotoCheckService)MyApplication.Registry.get("PhotoCheckService")).getPhoto(cursor.getInt(0));
                    if (photo != null) {
                        buffer = BitmapUtil.bitmapToByteArray(BitmapUtil.mergeBitmaps(photo, chosenImage));
                    } else {
                        buffer = BitmapUtil.bitmapToByteArray(chosenImage);
                    }
                    // Asks the VM to reclaim the intermediate bitmaps after the merged buffer is
                    // built.
                    System.gc();

                    buffer = PhotoCheckService.addPhotoComment(buffer, MeterListActivity.is_Photo_Loaded_From_Folder);

                    // the outer counter is reused, so the merged photo is written to all tasks once
                    cursor.close();
                    try {
                        // Restarts at the first meter, so meters before the one that supplied the
                        // merge base also receive the merged photo.
                        for (i = 0; i < MeterListActivity.meter_list.size(); i++) {
                            cursor = RepositoryHelper.executeCursor("SELECT * FROM Tasks WHERE agreement_num=? AND factory_number=? AND check_value is NULL",new String[] {String.valueOf(MeterListActivity.meter_list.get(i).getAgreementNum()), MeterListActivity.meter_list.get(i).getFactoryNumber()} );
                            if (cursor.moveToFirst()) {
                                ((PhotoCheckService)MyApplication.Registry.get("PhotoCheckService")).upsertPhotoImage(cursor.getInt(0), buffer);
                            }
                            cursor.close();
                        }

                        MeterListActivity.is_PreviousCheck_TypicalCase = false;
                    }
                    catch (Exception exception){
                        Log.e("NORVELOR", exception.toString());
                        ErrorLog errorLog = new ErrorLog();
                        errorLog.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance());
                        errorLog.StackTrace = exception.getMessage();
                        errorLog.Cause = "PictureSaveTask: doInbackground - ADD";

                        AppRepositoryHelper.insertErrorLog(errorLog);
                        result = 1;
                    }
                }

                // Closes the cursor of a meter with no pending task before the scan moves on.
                cursor.close();
            }
        }

        // Runs for every result code, including one that matches neither branch, which returns 0.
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
    }
}
