/*
 * Shows a progress dialog while DataExchangeService.updateZoneInfo fetches information for one
 * named zone, then dismisses it when the task completes or is cancelled. A dialog passed to the
 * constructor is reused; if none is passed, onPreExecute creates one.
 */
package kz.norvelor.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import kz.norvelor.R;
import kz.norvelor.db.helpers.AppRepositoryHelper;
import kz.norvelor.services.DataExchangeService;
import kz.norvelor.services.request.RequestHelper;

public class UpdateZoneTask extends AsyncTask<Void, Void, Boolean> {
    private final Context mContext;
    private String          mZoneName;
    private ProgressDialog  mProgress;

    public UpdateZoneTask(Context context, ProgressDialog progress, String zoneName) {
        mContext = context;
        mProgress = progress;
        mZoneName = zoneName;
    }

    @Override
    protected void onPreExecute() {
        if (mProgress == null)
            mProgress = new ProgressDialog(mContext);
        mProgress.setMessage(mContext.getString(R.string.updating_zone_info));
        mProgress.show();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mProgress != null)
            mProgress.dismiss();
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        if (isCancelled()) {
            return false;
        }

        // When offline, the task returns false if the stored MD5 from AppRepositoryHelper is null
        // or empty, and true otherwise. When online, it attempts the update and returns false
        // whether or not the call succeeded, since any exception is only logged.
        final boolean isOnline = RequestHelper.isOnline(mContext);
        if (!isOnline) {
            if (AppRepositoryHelper.getMD5() == null || AppRepositoryHelper.getMD5().length() == 0)
                return false;
        }

        if (isOnline) {
            try {
                DataExchangeService.updateZoneInfo(mZoneName);
            } catch (Exception e) {
                Log.e("NORVELOR", String.valueOf(e.getMessage()));
            }
            return false;
        }
        return true;

    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The result is not read here; the only action is closing the dialog.
        if (mProgress != null)
            mProgress.dismiss();
    }
}
