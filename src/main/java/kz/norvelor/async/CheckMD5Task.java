/*
 * Compares an MD5 value fetched from the server with the one stored through AppRepositoryHelper
 * and gates entry to the auth screen on the outcome. True opens AuthActivity and finishes the
 * calling activity; false shows an alert with the device ID, whose OK button finishes the
 * activity. Offline, only the presence of a stored value is checked.
 */
package kz.norvelor.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.activities.AuthActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.helpers.AppRepositoryHelper;
import kz.norvelor.services.DataExchangeService;
import kz.norvelor.services.request.RequestHelper;

public class CheckMD5Task extends AsyncTask<Void, Void, Boolean>
{
    private final Context mContext;
    private ProgressDialog mProgress;

    public CheckMD5Task(Context context, ProgressDialog progress)
    {
        mContext = context;
        mProgress = progress;
    }

    @Override
    protected void onPreExecute()
    {
        if (mProgress == null)
        {
            mProgress = new ProgressDialog(mContext);
        }

        mProgress.setMessage(mContext.getString(R.string.please_wait));
        mProgress.show();

    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        if (mProgress != null)
        {
            mProgress.dismiss();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        // onPostExecute is not called after cancellation, so no alert follows this return.
        if (isCancelled())
        {
            return false;
        }

        // Offline: no stored value gives false, and a stored value gives true through the final
        // return without any comparison.
        boolean online = RequestHelper.isOnline(mContext);

        if (!online && (AppRepositoryHelper.getMD5() == null || AppRepositoryHelper.getMD5().length() == 0))
        {
            return false;
        }

        if (online)
        {
            try
            {
                String md5 = DataExchangeService.getMD5();
                // A missing or empty server value fails the check even when a value is stored
                // locally.
                if (md5 == null || md5.length() == 0)
                {
                    return false;
                }
                else
                {
                    String norvelorMD5 = AppRepositoryHelper.getMD5();
                    // Example: stored "a1" and server "a1" gives true; stored "a1" and server "b2"
                    // clears the stored value and gives false, so offline runs then fail until an
                    // online run stores the server value again.
                    if (norvelorMD5 != null && norvelorMD5.length() != 0)
                    {
                        if (norvelorMD5.equals(md5))
                        {
                            return true;
                        }
                        else
                        {
                            AppRepositoryHelper.setMD5("");
                            return false;
                        }
                    }
                    else
                    {
                        // With nothing stored, the first online run adopts the server value and
                        // passes.
                        AppRepositoryHelper.setMD5(md5);
                        return true;
                    }
                }
            }
            catch (Exception e)
            {
                // Network or parsing failures during an online check count as a failed check, not
                // as being offline.
                Log.e("NORVELOR", String.valueOf(e.getMessage()), e);
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        if (mProgress != null)
        {
            mProgress.dismiss();
        }
        if (result)
        {
            mContext.startActivity(new Intent(mContext, AuthActivity.class));
            // The context may be any Context; only an AppCompatActivity is finished.
            if (mContext instanceof AppCompatActivity) {
                ((AppCompatActivity) mContext).finish();
            }
        }
        else
        {
            // The alert shows Settings.DEVICE_ID in angle brackets on a new line after the warning
            // text.
            MyApplication.newAlertDialog_Builder2Theme(mContext)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("")
                    .setMessage(mContext.getString(R.string.application_will_not_work) + "!" + System.getProperty("line.separator") + "IMEID/AOBS <" + Settings.DEVICE_ID + ">")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (mContext instanceof AppCompatActivity) {
                                ((AppCompatActivity) mContext).finish();
                            }
                        }
                    })
                    .show();
        }
    }
}
