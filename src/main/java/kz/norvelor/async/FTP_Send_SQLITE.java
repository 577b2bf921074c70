/*
 * Uploads the app's SQLite database file to an FTP server in the background and reports the result
 * with a toast. A progress dialog that cannot be cancelled is shown in onPreExecute.
 * doInBackground checks connectivity, connects in passive mode, uploads the file under a name
 * stamped with the controller id, date and time, and sets the send and failed flags. onPostExecute
 * dismisses the dialog and reads those flags to choose the toast.
 */
package kz.norvelor.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FileTransferClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.activities.StartActivity;
import kz.norvelor.core.MyApplication;

public class FTP_Send_SQLITE extends AsyncTask<Void, Void, Void> {
    private Activity _activity;
    private ProgressDialog _dialog;
    /**
     * Set only after both the upload and the disconnect return; onPostExecute reads it to choose
     * the success toast.
     */
    boolean send;
    /**
     * Set when any exception escapes the connect, upload or disconnect; when send is false, it
     * tells an error apart from a missing connection.
     */
    boolean failed;
    public FTP_Send_SQLITE(Activity activity) {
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
    protected Void doInBackground(Void... i) {
        try {
            // Without a connection no FTP work is attempted and send stays false, so the
            // no-internet toast is shown.
            if (StartActivity.hasConnection(_activity)) {
                FileTransferClient ftp = new FileTransferClient();
                ftp.setRemoteHost("ftp.example");
                ftp.setRemotePort(21);
                ftp.setUserName("<FTP_USER>");
                ftp.setPassword("<FTP_PASSWORD>");
                ftp.getAdvancedFTPSettings().setConnectMode(FTPConnectMode.PASV);

                ftp.connect();
                try {
                File file = new File(Settings.DATABASE_PATH);
                Date date = new Date();
                // Both formats read the same Date instance, so the date part and the time part of
                // the name describe one instant.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
                String dataDir = simpleDateFormat.format(date);
                // The leading double underscore in this pattern is what separates date from time
                // in the remote name; for controller 7 the name ends in _7_<date>__<time>.sqlite.
                SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("__HH_mm_ss", Locale.getDefault());
                String dataTimeFile = simpleTimeFormat.format(date);
                // Remote name: <database>_<controllerId>_<date>__<time>.sqlite
                String fullFileName = Settings.DATABASE_PATH.replaceFirst("/data/data/kz.norvelor/databases/", "")
                        .replaceFirst(".sqlite", "") + "_" + String.valueOf(MyApplication.getCurrentController().getControllerId()) + "_" + dataDir + dataTimeFile + ".sqlite";
                ftp.uploadFile(String.valueOf(file), fullFileName);
                } finally {
                    // Disconnect runs even when the upload throws; an exception here also reaches
                    // the catch and sets failed.
                    ftp.disconnect();
                }
                send = true;
            } else send = false;
        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onPostExecute(final Void result) {
        // Toasts appear only while the dialog is still showing, so no result is shown if the
        // dialog was dismissed elsewhere.
        if (_dialog != null && _dialog.isShowing()) {
            _dialog.dismiss();
            if (send) {
                Toast.makeText(_activity.getBaseContext(), "SQlite файл успешно отправлен", Toast.LENGTH_SHORT).show();
            } else if (failed) {
                Toast.makeText(_activity.getBaseContext(), "Ошибка отправки SQlite файла", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(_activity.getBaseContext(), "Нет соединения с интернетом", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
