/*
 * Downloads an APK over FTP into the app's internal files directory behind a non-cancelable
 * progress dialog, then asks the system package installer to open it. The install intent is
 * started from the worker thread. Any exception from connecting, downloading or launching is kept
 * in _error and shown as a long toast after the dialog is dismissed.
 */
package kz.norvelor.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FileTransferClient;

import java.io.File;

import kz.norvelor.R;

public class FTP_APK_AAB extends AsyncTask<Void, Void, Void> {
    private ProgressDialog _dialog;
    private Activity _activity;
    private Exception _error;

    public FTP_APK_AAB(Activity activity) {
        _activity = activity;
    }

    @Override
    protected void onPreExecute() {
        if (_dialog == null) {
            _dialog = new ProgressDialog(_activity);
        }
        _dialog.setCancelable(false);
        _dialog.setMessage(_activity.getString(R.string.please_wait));
        _dialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Context context = _activity.getApplicationContext();
            // The download path passed to downloadFile must name this same file, because the
            // install intent is built from this File object.
            File file = new File(context.getFilesDir(), "Metering.apk");

            FileTransferClient ftp = new FileTransferClient();

            ftp.setRemoteHost("ftp.example");
            ftp.setRemotePort(21);
            ftp.setUserName("FTP_USERNAME");
            ftp.setPassword("FTP_PASSWORD");

            // Устанавливаем режим FTP соединения (пассивный)
            ftp.getAdvancedFTPSettings().setConnectMode(FTPConnectMode.PASV);

            ftp.connect();
            // disconnect sits in finally so the FTP session closes even when the download throws.
            try {
                ftp.downloadFile(context.getFilesDir() + "/Metering.apk", "Metering.apk");
            } finally {
                ftp.disconnect();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file)
                    : FileProvider.getUriForFile(context, "kz.norvelor.activities.fileprovider", file), "application/vnd.android.package-archive");
            // NEW_TASK is required because the activity is started from the application context
            // rather than an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Разрешаем чтение файла
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            _error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (_dialog != null && _dialog.isShowing()){
            _dialog.dismiss();
        }
        if (_error != null) {
            Toast.makeText(_activity, _error.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
