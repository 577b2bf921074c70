package kz.norvelor.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kz.norvelor.core.MyApplication;
import kz.norvelor.location.LocationService;

public class BootBroadcastReceiver extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        if (MyApplication.isEnabledGPS())
        {
            Intent startupIntent = new Intent(context, LocationService.class);
            context.startService(startupIntent);
        }
    }
}
