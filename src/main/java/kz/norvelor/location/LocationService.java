/*
 * Bound and sticky Android service that tracks the device position from the GPS and network
 * providers and exposes the latest usable fix through latitude and longitude getters. onCreate
 * runs initLocation, which registers this object for updates with no time or distance limit when
 * permissions and the MyApplication GPS switch allow. The first acceptable callback in
 * onLocationChanged then re-registers with the 10-minute, 100-metre limits. Fixes at (0,0) or
 * older than 10 minutes are dropped, and the newer of the two last-known fixes seeds the state.
 * Binding stops tracking when GPS is off and restarts it when no manager or provider is active.
 */
package kz.norvelor.location;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import kz.norvelor.core.MyApplication;

public class LocationService extends Service implements LocationListener {

    /**
     * True while waiting for the first accepted fix. It selects unthrottled registration in
     * initLocation and is reset by every stop or provider change.
     */
    private boolean isFirstLocation = true;
    private boolean canGetLocation;

    private final IBinder mBinder = new MyBinder();

    private Context mContext;

    /**
     * Last accepted fix, or null. The latitude and longitude fields cache its values, so the
     * getters keep returning the last coordinates after it is cleared.
     */
    private Location location; // location
    private double latitude; // latitude
    private double longitude; // longitude

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100; // 100 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 10; // 10 minutes

    // Declaring a Location Manager
    private LocationManager locationManager;

    /**
     * Any exception thrown while querying or registering with the LocationManager is caught and
     * printed, so a failure leaves the service without updates rather than propagating.
     */
    private void initLocation() throws SecurityException {

        // Registers nothing unless coarse location is granted and, on API 23 and later, fine
        // location too. The same check guards stopUsingGPS, onLocationChanged and
        // onProviderEnabled.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
            return;
        }

        if(!MyApplication.isEnabledGPS()) return;

        try {
            locationManager = (LocationManager) mContext
                    .getSystemService(LOCATION_SERVICE);

            Location resultLocationGPS = null;
            Location resultLocationNetwork = null;

            // getting GPS status
            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            boolean isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isGPSEnabled) {
                this.canGetLocation = true;

                // Before the first accepted fix, updates are requested with zero interval and
                // distance so a position arrives as soon as possible. After it, the throttled
                // limits apply.
                if(isFirstLocation){
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            0,
                            0, this);
                }else {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                }

                if (locationManager != null) {

                    resultLocationGPS = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }

            if (isNetworkEnabled) {
                this.canGetLocation = true;

                if (isFirstLocation) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            0,
                            0, this);
                }else {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                }

                if (locationManager != null) {
                    resultLocationNetwork = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }

            // With both providers reporting, the fix with the later timestamp wins, and equal
            // times pick the network fix. If neither returned a fix, location keeps its previous
            // value.
            if (resultLocationGPS != null && resultLocationNetwork != null) {
                if (resultLocationGPS.getTime() > resultLocationNetwork.getTime()) {
                    this.location = resultLocationGPS;
                } else {
                    this.location = resultLocationNetwork;
                }
            } else if (resultLocationGPS != null && resultLocationNetwork == null) {
                this.location = resultLocationGPS;
            } else if (resultLocationGPS == null && resultLocationNetwork != null) {
                this.location = resultLocationNetwork;
            }

            // A fix at exactly (0,0) is treated as no position.
            if (this.location != null && this.location.getLatitude() == 0 && this.location.getLongitude() == 0) {
                this.location = null;
            }

            // A last-known fix more than 10 whole-minute boundaries old is discarded, for example
            // one stamped 11 minutes before now.
            if (this.location != null && minutesDiff(this.location.getTime(), System.currentTimeMillis()) > 10) {
                this.location = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop using GPS listener
     * Calling this function will stop using GPS in your app
     */
    private void stopUsingGPS(){
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
            return;
        }

        // Resets the state so the next initLocation starts with unthrottled updates. The listener
        // is unregistered only if a manager exists.
        isFirstLocation = true;
        if(locationManager != null){
            locationManager.removeUpdates(LocationService.this);
            locationManager = null;
        }

        this.canGetLocation = false;
    }

    /**
     * Function to get latitude
     * */
    public double getLatitude(){
        // When no fix is held, returns the value cached from the last fix, or 0.0 if there never
        // was one.
        if(this.location != null){
            latitude = this.location.getLatitude();
        }

        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude
     * */
    public double getLongitude(){
        if(this.location != null){
            longitude = this.location.getLongitude();
        }

        // return longitude
        return longitude;
    }

    public boolean hasGPSValues(){
        // Reads through the getters, so it also refreshes the cached coordinates. A position on
        // the equator or the prime meridian counts as having no values.
        return getLongitude() != 0 && getLatitude() != 0;
    }
    /**
     * Function to check GPS/wifi enabled
     * @return boolean
     * */
    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
            return;
        }

        // Rejects a fix if either coordinate is zero, which is stricter than initLocation's
        // both-zero check, or if it is more than 10 minutes old by minutesDiff.
        if (location != null) {
            int minutes = minutesDiff(location.getTime(), System.currentTimeMillis());

            if (location.getLatitude() == 0 || location.getLongitude() == 0|| minutes > 10) {
                return;
            }

            this.location = location;

            // The first accepted fix switches to throttled updates. The unthrottled registration
            // is removed, and because isFirstLocation is cleared first, initLocation registers
            // with the 10-minute, 100-metre limits.
            if(isFirstLocation){
                locationManager.removeUpdates(this);
                locationManager = null;
                isFirstLocation = false;
                initLocation();
            }
        }
    }

    private static final long SECOND_MILLIS = 1000;
    private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    /**
     * Counts whole-minute boundaries crossed, not elapsed time. Earlier 119999 ms and later 120000
     * ms give 2 - 1 = 1 although they are only 1 ms apart, while 60000 and 119999 give 0.
     */
    private static int minutesDiff(long earlierTime, long laterTime) {
        final long diff = laterTime / MINUTE_MILLIS - earlierTime / MINUTE_MILLIS;
        return (int) diff;
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only the flags are reset; the registration stays in place and location keeps its last
        // value.
        canGetLocation = false;
        isFirstLocation = true;
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Drops any existing registration so initLocation re-registers from scratch in unthrottled
        // mode. If permission is missing, the method returns before re-initializing.
        if (locationManager != null) {
            this.isFirstLocation = true;
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
                return;
            }

            locationManager.removeUpdates(this);
            locationManager=null;
        }

        this.initLocation();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null manager counts as enabled, so the next branch restarts tracking.
        boolean isGPSEnabled = locationManager == null || locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!isGPSEnabled) {
            this.stopUsingGPS();
        }
        // no manager or no provider available: restart location tracking
        else if (locationManager == null || !this.canGetLocation()) {
            this.stopUsingGPS();
            // Calling onCreate directly re-runs the setup: it resets isFirstLocation, refreshes
            // mContext and calls initLocation and super.onCreate again.
            this.onCreate();
        }
        return mBinder;
    }

    @Override
    public void onCreate() {
        this.isFirstLocation = true;
        // The context must be set before initLocation, which obtains the LocationManager from it.
        this.mContext = this.getBaseContext();
        this.initLocation();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        this.stopUsingGPS();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and restarts tracking.
        return START_STICKY;
    }

    public class MyBinder extends Binder {
        public LocationService getService() {
            // Applies the same stop-or-restart rule as onBind each time a client fetches the
            // service, then returns this instance.
            boolean isGPSEnabled = LocationService.this.locationManager == null || LocationService.this.locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!isGPSEnabled) {
                LocationService.this.stopUsingGPS();
            }
            // no manager or no provider available: restart location tracking
            else if (LocationService.this.locationManager == null || !LocationService.this.canGetLocation()) {
                LocationService.this.stopUsingGPS();
                LocationService.this.onCreate();
            }
            return LocationService.this;
        }

    }


}
