/*
 * Sends stored error logs through the IRemoteService registered in MyApplication.Registry,
 * skipping the call when cancelled or offline; it has no UI, and onPostExecute ignores the Boolean
 * result.
 */
package kz.norvelor.async;

import android.content.Context;
import android.os.AsyncTask;

import kz.norvelor.core.MyApplication;
import kz.norvelor.services.IRemoteService;
import kz.norvelor.services.request.RequestHelper;

public class ErrorLogSendTask extends AsyncTask<Void, Void, Boolean>
{
    private final Context mContext;

    public ErrorLogSendTask(Context context)
    {
        mContext = context;
    }


    @Override
    protected void onPreExecute()
    {

    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        if (isCancelled())
        {
            return false;
        }

        if (!RequestHelper.isOnline(mContext))
        {
            return false;
        }

        // The service is looked up by key at run time, so it must be registered before this task
        // executes.
        IRemoteService remoteService = (IRemoteService) MyApplication.Registry.get("IRemoteService");
        remoteService.sendErrors();

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {

    }
}
