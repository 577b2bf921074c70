/*
 * Restores the project configuration JSON from default shared preferences when no copy is in
 * memory, then starts the location service if the application reports GPS as enabled.
 */
package kz.norvelor.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import kz.norvelor.core.MyApplication;
import kz.norvelor.location.LocationService;

public class BootBroadcastReceiver extends BroadcastReceiver 
{
    /**
     * Reloading only when MyApplication.object is null keeps a config that is already loaded; a
     * stored string that fails to parse is only printed, and the GPS check then runs on whatever
     * state remains.
     */
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // After a boot the process is new: load the stored project config so the flags are set.
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("JSON", null);
        if (MyApplication.object == null && json != null) {
            try {
                MyApplication.object = new JSONObject(json);
                MyApplication.refreshCurrentFactory();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (MyApplication.isEnabledGPS())
        {
            Intent startupIntent = new Intent(context, LocationService.class);
            context.startService(startupIntent);
        }
    }
}
