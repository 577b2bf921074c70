/*
 * Decides at startup, behind a progress dialog, whether the app must be updated. Cancelled or
 * offline runs skip the check. Online, it first launches an error-log upload, then compares the
 * installed versionCode with VERSION_CODE in JSON fetched from a URL held in MyApplication.object.
 * A false result clears the cached JSON and hands an UpdateAppTask to the caller's IStartTask. A
 * true result, like cancellation, continues through nextActivity to the MD5 check or the auth
 * screen.
 */
package kz.norvelor.async;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import kz.norvelor.R;
import kz.norvelor.activities.AuthActivity;
import kz.norvelor.activities.BaseActivity;
import kz.norvelor.activities.StartActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.interfaces.IStartTask;
import kz.norvelor.services.DataExchangeService;
import kz.norvelor.services.request.RequestHelper;

import org.json.JSONObject;

public class CheckAppVersionTask extends AsyncTask<Void, Void, Boolean>
{
    private final BaseActivity mContext;
    private final IStartTask<UpdateAppTask> mUpdateTask;
    private ProgressDialog mProgress;

    public CheckAppVersionTask( ProgressDialog progress, BaseActivity context, IStartTask<UpdateAppTask> updateTask)
    {
        mProgress = progress;
        mContext = context;
        mUpdateTask = updateTask;
    }

    @Override
    protected void onPreExecute()
    {
        if (mProgress == null)
        {
            mProgress = new ProgressDialog(mContext);
        }

        mProgress.setMessage(mContext.getString(R.string.checking_app_version));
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
        nextActivity();
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        if (isCancelled())
        {
            return true;
        }

        if (!RequestHelper.isOnline(mContext))
        {
            return true;
        }

        // AsyncTask.execute must be called on the UI thread, so the error-log upload is started
        // through runOnUiThread rather than from this worker thread.
        mContext.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                new ErrorLogSendTask(mContext).execute();
            }
        });

        String appVersion = StartActivity.getAppVersion();
        try
        {
            // Its return value and any exception are discarded, so the result of this method rests
            // only on the versionCode comparison below.
            DataExchangeService.isCorrectAppVersion(appVersion);
        }
        catch (Exception e)
        {
        }


        try {
            // Example: installed versionCode 41 against a server VERSION_CODE of 42 takes this
            // branch; 42 against 42 does not. If JsonFromServer returns null, getInt throws, the
            // catch logs it and the method returns true, so startup continues.
            if (mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0 ).versionCode < JsonFromServer().getInt("VERSION_CODE")){
                SharedPreferences.Editor editor = MyApplication.settings.edit();
                editor.putString("JSON",null);
                editor.apply();
                MyApplication.object = null;
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }


    /**
     * Performs a blocking GET on the URL stored under "url" in MyApplication.object, so it must
     * run off the UI thread. Only an HTTP 200 body is parsed: its lines are joined without line
     * breaks and read as one JSON object. Any other status or any exception is logged and yields
     * null, and the connection is disconnected in every case.
     */
    protected JSONObject JsonFromServer(){
        HttpURLConnection con = null;
        try {
            URL url = new URL((String) MyApplication.object.get("url"));
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            int status = con.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                BufferedReader  in = new BufferedReader(new InputStreamReader((con.getInputStream())));
                String inputLine;
                StringBuilder content = new StringBuilder();
                try {
                    while ((inputLine = in.readLine()) != null) {
                        content.append(inputLine);
                    }
                } finally {
                    in.close();
                }

                JSONObject jsonObject = new JSONObject(content.toString());
                return jsonObject;
            } else {
                Log.e("NORVELOR", "HTTP error code: " + status);
            }
        } catch (Exception e) {
            Log.e("NORVELOR", "Error fetching data from URL: " + e.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        if (mProgress != null)
        {
            mProgress.dismiss();
        }

        // false means the server reported a higher version code than the installed one.
        if (!result)
        {
            mUpdateTask.startTask(new UpdateAppTask(mContext.getResources()));
        }
        else
        {
            nextActivity();
        }
    }

    /**
     * Reached both after a normal finish and from onCancelled. With MD5 checking enabled it starts
     * CheckMD5Task with a fresh dialog, and that task opens AuthActivity; otherwise AuthActivity
     * is opened directly.
     */
    private void nextActivity()
    {
        if (MyApplication.checkMobileMD5())
        {
            mProgress = new ProgressDialog(mContext);
            mProgress.setMessage(mContext.getString(R.string.please_wait));
            new CheckMD5Task(mContext, mProgress).execute();
        }
        else
        {
            mContext.startActivity(new Intent(mContext, AuthActivity.class));
        }
    }
}
