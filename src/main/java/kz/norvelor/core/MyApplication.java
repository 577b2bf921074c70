/*
 * Holds process-wide state in static fields: the user's current period, zone, house, flat,
 * controller and meter, the provider's feature flags, and a name-keyed registry of services.
 * refreshCurrentFactory takes the factory for Settings.PROVIDER and registers its repositories and
 * services in Registry. It then copies the factory's flags, lets stored preference integers
 * override some of them, and fills the server and database values in Settings. onCreate restores
 * the selection from the default SharedPreferences as Gson JSON, and BackupData writes it back
 * under the same keys. The class also starts, binds and unbinds the location service, asks for
 * runtime permissions with a rationale dialog, and derives a device identifier.
 */
package kz.norvelor.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.core.ble.CycledLeScanner;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.db.PeriodRepository;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.CheckInfoUI;
import kz.norvelor.entities.Controller;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.House;
import kz.norvelor.entities.Meter;
import kz.norvelor.entities.Period;
import kz.norvelor.entities.Zone;
import kz.norvelor.entities.vo.HouseType;
import kz.norvelor.factories.XFactories;
import kz.norvelor.factories.XFactory;
import kz.norvelor.location.LocationService;
import kz.norvelor.services.SendService;
import kz.norvelor.services.TaskService;
import kz.norvelor.services.photocheck.PhotoCheckDbService;

import org.json.JSONObject;

public class MyApplication extends Application {

    public static String ServerSearchAccountMessage = "";

    public static String ServerSearchFactoryNumber = "";
    public static String ServerSearchAccount = "";
    public static String IsRouteCheck = "";

    /**
     * Scroll positions of the four lists; BackupData saves them and RestoreData reloads them, with
     * 0 when nothing is stored.
     */
    public static int FlatListPosition;
    public static int ZoneListPosition;
    public static int HouseListPosition;
    public static int MeterListPosition;
    /**
     * Cache filled lazily by getServerTime from the ServerTime preference string; it stays null
     * until a parse succeeds.
     */
    public static Date ServerTime;

    /**
     * Filled lazily by getServerTimeGot; 0 means not loaded yet, so a stored value of 0 is reread
     * on every call.
     */
    public static long ServerTimeGot;
    /**
     * Read by getEditor, getServerTime and getServerTimeGot without a null check, so it must be
     * assigned before any of them runs.
     */
    public static SharedPreferences settings;
    public static JSONObject object;
    public static boolean isUserAuthenticated = false;

    //#region Current(Business Objects)

    private static String appInstanceID;
    private static MyApplication instance;
    private static HashMap<String, Integer> taskIdMap;
    /**
     * Current selection, restored from preferences in onCreate. When a field is null, its getter
     * stores an empty placeholder in it. BackupData serializes the fields as they stand, nulls
     * included.
     */
    private static Period sCurrentPeriod;
    private static Zone sCurrentZone;
    private static House sCurrentHouse;
    private static Flat sCurrentFlat;
    private static Controller sCurrentController;
    private static Meter sCurrentMeter;
    private static CheckInfoUI checkInfoUI;
    /**
     * One editor shared by every getEditor caller, so edits made from different places pile up
     * until one caller applies or commits them.
     */
    private static SharedPreferences.Editor editor;
    private static boolean sIsBadChecks = false;
    private static boolean sIsNeed2ReCheckSorting = false;
    private static boolean _isEnabledBLE;
    private static boolean _isEnabledGPS;
    private static boolean _useZoneInfo;
    private static boolean _inputTCErrorTP;
    private static boolean _checkMobileMD5;
    private static boolean _showMeterPrecision;
    private static boolean _isTPZone;
    private static boolean _isStreetZone;
    private static boolean _isZoneByDate;
    private static boolean _isSelfSorting;
    private static boolean _IsThemeDark;
    private static boolean _usePhotoAPI;
    private static boolean _IsReCheckable;
    private static boolean _IsSendChecksBeforePhoto;
    private static boolean _IsDecimalChecks;
    /**
     * These two start true and keep that value until refreshCurrentFactory overwrites them from
     * the factory; the other flags start false.
     */
    private static boolean _isSearchFactoryNumOnlyDigits = true;
    private static boolean _IsSearchAgreementNumOnlyDigits = true;
    private static boolean _IsRePhotoOnTypicalCaseChange;
    private static boolean _IsNotifyEditMobileNumber;
    private static boolean _IsNotifyEditable;
    private static boolean _IsSearchServerAgreementNum;
    private static boolean _isCheckImageLoadEnabled;
    private static boolean _currentZoneNoChecks;
    private static boolean _currentFlatNoChecks;
    private static boolean _currentHouseNoChecks;

    //#endregion

    private static CycledLeScanner mBlueToothCycledLeScaner;
    /**
     * Set when the bound location service connects and cleared on disconnect, so readers must
     * expect null before binding and after the service goes away.
     */
    public static LocationService locationService;

    public static final String PREFERENCES_JSON = "JSON";
    /**
     * Guards bindGpsService and unbindGpsService so that each runs once per pairing; Android
     * throws when unbinding a connection that is not bound.
     */
    private boolean _gpsServiceIsBound = false;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // locationService is assigned before the broadcast goes out, so a receiver of
            // GPS_SERVICE_CONNECTED can read it at once.
            locationService = ((LocationService.MyBinder) service).getService();
            Intent intent = new Intent();
            intent.setAction("GPS_SERVICE_CONNECTED");
            MyApplication.this.sendBroadcast(intent);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            locationService = null;
        }
    };

    @Override
    public void onCreate() {
        // Installed before super.onCreate so that failures during the rest of startup already
        // reach this handler.
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
        super.onCreate();
        // instance must be set before RestoreData, which reaches the preferences through
        // getInstance.
        instance = this;

        RestoreData();

        // A fresh id for each process start. RestoreData does not read the saved one, so the copy
        // BackupData stores only records the id of that run. refreshCurrentFactory logs the
        // current id.
        appInstanceID = UUID.randomUUID().toString();
    }

    public static void MyAppStart() {

        // Настройку подставляем (PROVIDER)
        XFactory factory = XFactories.GetFactory(Settings.PROVIDER);
        // Uses the factory named by Settings.PROVIDER and publishes its supplier list in Settings.
        Settings.SUPPLIERS = factory.getSuppliers();

        // Reset the VM policy to an empty one
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // An empty builder sets a VM policy with no checks and no penalties, replacing any policy
        // set earlier in the process.
        StrictMode.setVmPolicy(builder.build());
    }

    /**
     * The editor is created from settings on the first call and reused afterwards, so reassigning
     * settings later does not replace an editor already cached.
     */
    public static SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = settings.edit();
        }
        return editor;
    }

    /**
     * Android builds the application object through this constructor, so instance is available
     * even before onCreate runs.
     */
    public MyApplication() {
        super();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static boolean isBadCheck() {
        return sIsBadChecks;
    }

    public static void setIsBadChecks(boolean sIsBadChecks) {
        MyApplication.sIsBadChecks = sIsBadChecks;
    }

    public static boolean isNeed2ReCheckSorting() {
        return sIsNeed2ReCheckSorting;
    }

    public static void setIsNeed2ReCheckSorting(boolean sIsNeed2ReCheckSorting) {
        MyApplication.sIsNeed2ReCheckSorting = sIsNeed2ReCheckSorting;
    }

    /**
     * Never returns null. With no selection it creates a Zone, marks it empty and keeps it, so
     * later calls get the same placeholder until setCurrentZone replaces it.
     */
    public static Zone getCurrentZone() {
        if (sCurrentZone == null) {
            sCurrentZone = new Zone();
            sCurrentZone.setEmpty();
        }
        return sCurrentZone;
    }

    public static void setCurrentZone(Zone currentZone) {
        MyApplication.sCurrentZone = currentZone;
    }

    public static House getCurrentHouse() {
        if (sCurrentHouse == null) {
            // The placeholder house is built on the current zone, which is itself created on
            // demand. getCurrentFlat chains the same way, so an empty flat hangs off an empty
            // house and zone.
            sCurrentHouse = new House(getCurrentZone());
            sCurrentHouse.setEmpty();
        }
        return sCurrentHouse;
    }

    public static void setCurrentHouse(House currentHouse) {
        MyApplication.sCurrentHouse = currentHouse;
    }

    public static Flat getCurrentFlat() {
        if (sCurrentFlat == null) {
            sCurrentFlat = new Flat(getCurrentHouse());
            sCurrentFlat.setEmpty();
        }
        return sCurrentFlat;
    }

    /**
     * Goes through getCurrentHouse, so with no house selected it reads the type of the empty
     * placeholder.
     */
    public static HouseType getCurrentHouseType() {
        return getCurrentHouse().getHouseType();
    }

    public static void setCurrentFlat(Flat currentFlat) {
        MyApplication.sCurrentFlat = currentFlat;
    }

    public static Meter getCurrentMeter() {
        if (sCurrentMeter == null) {
            sCurrentMeter = new Meter();
            sCurrentMeter.setEmpty();
        }
        return sCurrentMeter;
    }

    public static void setCurrentMeter(Meter currentMeter) {
        MyApplication.sCurrentMeter = currentMeter;
    }

    public static Period getCurrentPeriod() {
        if (sCurrentPeriod == null) {
            try {
                // Only a thrown exception yields the empty Period. If the repository returns null,
                // nothing is cached and the lookup runs again on the next call.
                sCurrentPeriod = PeriodRepository.getLastPeriod();
            } catch (Exception e) {
                sCurrentPeriod = new Period();
                sCurrentPeriod.setEmpty();
            }
        }

        return sCurrentPeriod;
    }

    public static Controller getCurrentController() {
        if (sCurrentController == null) {
            sCurrentController = new Controller();
            sCurrentController.setEmpty();
        }
        return sCurrentController;
    }

    public static boolean is_currentZoneNoChecks() {
        return _currentZoneNoChecks;
    }

    public static void set_currentZoneNoChecks(boolean value) {
        _currentZoneNoChecks = value;
    }

    public static boolean is_currentHouseNoChecks() {
        return _currentHouseNoChecks;
    }

    public static void set_currentHouseNoChecks(boolean value) {
        _currentHouseNoChecks = value;
    }

    public static boolean is_currentFlatNoChecks() {
        return _currentFlatNoChecks;
    }

    public static void set_currentFlatNoChecks(boolean value) {
        _currentFlatNoChecks = value;
    }

    public static void setCurrentController(Controller currentController) {
        MyApplication.sCurrentController = currentController;
    }

    /**
     * Unlike the selection getters there is no placeholder here, so this returns null until a
     * value is set or restored.
     */
    public static CheckInfoUI getCheckInfoUI() {
        return MyApplication.checkInfoUI;
    }

    public static void setCheckInfoUI(CheckInfoUI checkInfoUI) {
        MyApplication.checkInfoUI = checkInfoUI;
    }

    /**
     * Returns the shared map itself, which may be null, so changes a caller makes show up in what
     * BackupData saves.
     */
    public static HashMap<String, Integer> getTaskIdMap() {
        return taskIdMap;
    }

    public static void setTaskIdMap(HashMap<String, Integer> taskIdMap) {
        MyApplication.taskIdMap = taskIdMap;
    }

    // BEGIN All X_Factory getters and setter actions

    public static boolean isEnabledGPS() {
        return _isEnabledGPS;
    }

    /**
     * Reports whether the device has GPS hardware. As a side effect it turns the factory GPS flag
     * off when the hardware is missing, but it never turns the flag on. A null context returns
     * false and leaves the flag untouched.
     */
    public static boolean HasGPSFeature(Context applicationContext) {
        boolean isGpsSuppprt = false;
        if (applicationContext == null)
            return false;

        isGpsSuppprt = applicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        if (_isEnabledGPS)
            _isEnabledGPS = isGpsSuppprt;

        return isGpsSuppprt;
    }

    /**
     * Returns true at once when the permission is already granted. Otherwise it asks directly, or
     * first shows a non-cancelable rationale dialog whose OK button sends the request with code
     * 99. It then waits three seconds on the calling thread and returns the grant state at that
     * moment, so an answer given later is not reflected.
     */
    public static boolean requestPermission(final Activity activity, final String permission, final String permissionDescription) {
        if (activity == null) return false;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

                // Show an explanation to the user before requesting the permission.
                AlertDialog alertDialog = newAlertDialog_Builder2Theme(activity).create();
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setTitle("Сообшение о запросе");
                alertDialog.setMessage("Необходимо разрешение доступа к " + permissionDescription + "!");

                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{permission},
                                99);
                    }
                });

                alertDialog.setCancelable(false);
                alertDialog.show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        99);
            }

            try {
                Thread.sleep(3000);
            } catch (Exception ignored) {

            }
        }
        if (activity == null) return false;
        return (ContextCompat.checkSelfPermission(activity,
                permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * On the first call it parses the ServerTime preference with DateUtil.FORMAT_DATE_LONG. A
     * parse failure is only printed and leaves the cache null, so the next call tries again.
     */
    public static Date getServerTime() {
        if (ServerTime == null) {
            try {
                ServerTime = DateUtil.parse(settings.getString("ServerTime", null), DateUtil.FORMAT_DATE_LONG);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return ServerTime;
    }

    public static long getServerTimeGot() {
        if (ServerTimeGot == 0)
            ServerTimeGot = settings.getLong("ServerTimeGot", 0);
        return ServerTimeGot;
    }

    /**
     * Created on first request and shared by all later callers.
     */
    public static CycledLeScanner getBlueToothCycledLeScaner() {
        if (mBlueToothCycledLeScaner == null)
            mBlueToothCycledLeScaner = new CycledLeScanner();
        return mBlueToothCycledLeScaner;
    }

    public static boolean isEnabledBLE() {
        return _isEnabledBLE;
    }

    public static boolean inputTCErrorTP() {
        return _inputTCErrorTP;
    }

    public static boolean useZoneInfo() {
        return _useZoneInfo;
    }

    public static boolean checkMobileMD5() {
        return _checkMobileMD5;
    }

    public static boolean showMeterPrecision() {
        return _showMeterPrecision;
    }

    public static boolean isTPZone() {
        return _isTPZone;
    }

    public static boolean isStreetZone() {
        return _isStreetZone;
    }

    public static boolean isZoneByDate() {
        return _isZoneByDate;
    }

    public static boolean isSelfSorting() {
        return _isSelfSorting;
    }

    public static boolean isThemeDark() {
        return _IsThemeDark;
    }

    public static boolean usePhotoAPI() {
        return _usePhotoAPI;
    }

    public static boolean isReCheckable() {
        return _IsReCheckable;
    }

    public static boolean isSendChecksBeforePhoto() {
        return _IsSendChecksBeforePhoto;
    }

    public static boolean isDecimalChecks() {
        return _IsDecimalChecks;
    }

    public static boolean isSearchFactoryNumOnlyDigits() {
        return _isSearchFactoryNumOnlyDigits;
    }

    public static boolean isSearchAgreementNumOnlyDigits() {
        return _IsSearchAgreementNumOnlyDigits;
    }

    public static boolean isRePhotoOnTypicalCaseChange() {
        return _IsRePhotoOnTypicalCaseChange;
    }

    public static boolean isNotifyEditMobileNumber() {
        return _IsNotifyEditMobileNumber;
    }

    public static boolean isNotifyEditable() {
        return _IsNotifyEditable;
    }

    public static boolean isSearchServerAgreementNum() {
        return _IsSearchServerAgreementNum;
    }

    public static boolean isCheckImageLoadEnabled() {
        return _isCheckImageLoadEnabled;
    }

    // END All X_Factory getters and setter actions

    public static AlertDialog.Builder newAlertDialog_Builder2Theme(Context context) {
        // Chooses the dark dialog style from the current theme flag, which refreshCurrentFactory
        // sets from the factory and the IsThemeDark override.
        return isThemeDark() ? new AlertDialog.Builder(context, R.style.AlertDialogDarkTheme) : new AlertDialog.Builder(context);
    }

    /**
     * Name-keyed store of the provider's services and repositories, filled by
     * refreshCurrentFactory and shared by the whole process.
     */
    public static class Registry {
        private static final Object sSyncObject = new Object();
        private static Hashtable<String, Object> objects = new Hashtable<>();

        public Registry() {
        }

        /**
         * Writes under the lock and replaces any earlier entry of the same name. Hashtable rejects
         * a null name or a null object with NullPointerException, so a factory that returns null
         * for a service fails here.
         */
        public static void add(String name, Object obj) {
            synchronized (sSyncObject) {
                if (objects.get(name) != null) {
                    objects.remove(name);
                    objects.put(name, obj);
                } else {
                    objects.put(name, obj);
                }
            }
        }

        /**
         * The result is cast to whatever type the caller infers. A mismatch surfaces as a
         * ClassCastException where the caller assigns it, and an unknown name gives null.
         */
        public static <T> T get(String name) {
            return (T) objects.get(name);
        }
    }

    /**
     * Call only once the application instance exists, since the override step reads preferences
     * through getInstance. The order is Registry entries, then factory flags, then stored
     * overrides, then Settings, with RepositoryHelper.changeInstance last.
     */
    public static void refreshCurrentFactory() {

        XFactory factory = XFactories.GetFactory(Settings.PROVIDER);
        Registry.add("TypicalCaseRepository", factory.getTypicalCaseRepository());

        Registry.add("TaskService", new TaskService(factory.createTaskHelper()));
        Registry.add("TaskRepository", factory.createTaskRepository());
        Registry.add("MeterRepository", factory.createMeterRepository());

        Registry.add("SendService", new SendService(factory.createSendServiceHelper()));
        Registry.add("ChecksVerificationService", factory.getChecksVerificationService());
        Registry.add("PhotoCheckService", new PhotoCheckDbService());
        Registry.add("IRemoteService", factory.getRemoteService());

        Registry.add("IReportingRepository", factory.getReportingRepository());

        _isEnabledGPS = factory.isEnabledGPS();
        _isEnabledBLE = factory.isEnabledBLE();
        _useZoneInfo = factory.useZoneInfo();
        _inputTCErrorTP = factory.inputTCErrorTP();
        _checkMobileMD5 = factory.checkMobileMD5();
        _showMeterPrecision = factory.showMeterPrecision();
        _isTPZone = factory.isTPZone();
        _isStreetZone = factory.isStreetZone();
        _IsReCheckable = factory.isReCheckable();
        _IsSearchServerAgreementNum = factory.isSearchServerAgreementNum();
        _IsNotifyEditable = factory.isNotifyEditable();
        _isZoneByDate = factory.isZoneByDate();
        _isSelfSorting = factory.isSelfSorting();
        _IsThemeDark = factory.isThemeDark();
        _usePhotoAPI = factory.usePhotoAPI();
        _IsSendChecksBeforePhoto = factory.isSendChecksBeforePhoto();
        _IsDecimalChecks = factory.isDecimalChecks();
        _IsRePhotoOnTypicalCaseChange = factory.isRePhotoOnTypicalCaseChange();
        _IsNotifyEditMobileNumber = factory.isNotifyEditMobileNumber();
        _isSearchFactoryNumOnlyDigits = factory.isSearchFactoryNumOnlyDigits();
        _IsSearchAgreementNumOnlyDigits = factory.isSearchAgreementNumOnlyDigits();
        _isCheckImageLoadEnabled = factory.isCheckImageLoadEnabled();

        // Stored user overrides: 0 - factory default, 2 - on, other - off
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());

        // For example, a stored IsThemeDark of 2 forces the dark theme and 1 forces the light one.
        // A missing key reads as 0 and keeps the factory value. Only the seven keys below are
        // overridden this way; the other flags keep the factory value here.
        int IsThemeDark = settings.getInt("IsThemeDark", 0);
        if (IsThemeDark != 0)
            _IsThemeDark = IsThemeDark == 2;

        int IsZoneByDate = settings.getInt("IsZoneByDate", 0);
        if (IsZoneByDate != 0)
            _isZoneByDate = IsZoneByDate == 2;

        int IsStreetZone = settings.getInt("IsStreetZone", 0);
        if (IsStreetZone != 0)
            _isStreetZone = IsStreetZone == 2;

        int IsSelfSorting = settings.getInt("IsSelfSorting", 0);
        if (IsSelfSorting != 0)
            _isSelfSorting = IsSelfSorting == 2;

        int UsePhotoAPI = settings.getInt("UsePhotoAPI", 0);
        if (UsePhotoAPI != 0)
            _usePhotoAPI = UsePhotoAPI == 2;

        int IsSendChecksBeforePhoto = settings.getInt("IsSendChecksBeforePhoto", 0);
        if (IsSendChecksBeforePhoto != 0)
            _IsSendChecksBeforePhoto = IsSendChecksBeforePhoto == 2;

        int IsNotifyEditMobileNumber = settings.getInt("IsNotifyEditMobileNumber", 0);
        if (IsNotifyEditMobileNumber != 0)
            _IsNotifyEditMobileNumber = IsNotifyEditMobileNumber == 2;

        // BEGIN INIT Settings

        Settings.SERVER_NAME = factory.getServerName();
        Settings.SERVICE_API = factory.getServiceApi();
        Settings.SERVER_PORT = factory.getServerPort();
        Settings.MIDDLE_MONTH_VALUE_MULTIPLIER = factory.getMiddleMonthValueMult();

        Settings.APP_FILENAME = factory.getApplicationFileName();
        Settings.UPDATE_FTP_SERVER_NAME = factory.getFtpServerName();
        Settings.UPDATE_FTP_SERVER_PORT = factory.getFtpServerPort();
        Settings.UPDATE_FTP_SERVER_USERNAME = factory.getFtpServerUserName();
        Settings.UPDATE_FTP_SERVER_PASSWORD = factory.getFtpServerPassword();

        Settings.DATABASE_PATH = factory.getDatabasePath();

        // Runs after DATABASE_PATH and the server settings are assigned, so the new provider's
        // values are already in Settings when it is called.
        RepositoryHelper.changeInstance();

        // END INIT Settings

        Log.e("NORVELOR", "refreshXFactory: " + appInstanceID);
    }

    public static boolean isGpsOn() {
        // Checks only whether the GPS provider is switched on in system settings, not whether the
        // app holds location permission or whether the service runs.
        LocationManager lManager = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        return lManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void startGpsService() {
        Intent gpsIntent = new Intent(MyApplication.getInstance(), LocationService.class);
        // Starts LocationService only when isMyServiceRunning does not already find it among the
        // running services.
        if (!isMyServiceRunning(LocationService.class)) {
            startService(gpsIntent);
        }
    }

    public void bindGpsService() {
        if (!_gpsServiceIsBound) {
            Intent gpsIntent = new Intent(MyApplication.getInstance(), LocationService.class);
            // Flag 0 leaves out BIND_AUTO_CREATE, so this binding never creates the service.
            // onServiceConnected fires only once the service is running, for example after
            // startGpsService. The bound flag is set as soon as the request is made, before any
            // connection arrives.
            bindService(gpsIntent, mConnection, 0);
            _gpsServiceIsBound = true;
        }
    }

    public void stopGpsService() {
        Intent gpsIntent = new Intent(MyApplication.getInstance(), LocationService.class);
        // Stopping does not unbind; the connection stays registered until unbindGpsService runs.
        stopService(gpsIntent);
    }

    public void unbindGpsService() {
        if (_gpsServiceIsBound) {
            unbindService(mConnection);
            _gpsServiceIsBound = false;
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name of each running service.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a 15-character string: the prefix 35 followed by thirteen digits, each being the
     * length of one Build field modulo 10. For example, a BRAND of length 6 adds the digit 6, and
     * a field of length 12 adds 2. Devices whose fields have matching lengths get the same value.
     */
    public static String getShortDeviceID() {

        return
                "35" +
                        Build.BOARD.length() % 10 +
                        Build.BRAND.length() % 10 +
                        Build.CPU_ABI.length() % 10 +
                        Build.DEVICE.length() % 10 +
                        Build.DISPLAY.length() % 10 +
                        Build.HOST.length() % 10 +
                        Build.ID.length() % 10 +
                        Build.MANUFACTURER.length() % 10 +
                        Build.MODEL.length() % 10 +
                        Build.PRODUCT.length() % 10 +
                        Build.TAGS.length() % 10 +
                        Build.TYPE.length() % 10 +
                        Build.USER.length() % 10;

    }

    /**
     * Tries sources in order. On Android 10 and later it uses ANDROID_ID; on earlier versions it
     * uses the telephony device id, then ANDROID_ID. If the result is still null it falls back to
     * Build.SERIAL and finally to getShortDeviceID. The telephony call needs the phone-state
     * permission.
     */
    public static String getDeviceId(Context context) {
        String deviceId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getDeviceId() != null) {
                deviceId = telephonyManager.getDeviceId();
            } else {
                deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            }
        }

        if (deviceId == null) {
            if (Build.SERIAL != null) {
                deviceId = Build.SERIAL;
            } else {
                deviceId = getShortDeviceID();
            }
        }

        return deviceId == null
                ? "Не определен уникальный код КПК, обратитесь разработчику!"
                : deviceId;
    }

    public static void setDeviceId(Context context) {
        // Stores the resolved id in Settings.DEVICE_ID.
        Settings.DEVICE_ID = getDeviceId(context);
    }

    public static void BackupData() {
        // Writes to the default preferences file that RestoreData reads, and its key names must
        // match RestoreData's exactly.
        SharedPreferences.Editor preferencesE = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).edit();

        Gson gson = new Gson();

        preferencesE.putString("appInstanceID", appInstanceID);

        // A null field serializes as the JSON literal null, which RestoreData reads back as null,
        // so an unset selection stays unset after a round trip.
        preferencesE.putString("sCurrentController", gson.toJson(sCurrentController));
        preferencesE.putString("sCurrentZone", gson.toJson(sCurrentZone));
        preferencesE.putString("sCurrentHouse", gson.toJson(sCurrentHouse));
        preferencesE.putString("sCurrentFlat", gson.toJson(sCurrentFlat));
        preferencesE.putString("sCurrentMeter", gson.toJson(sCurrentMeter));

        preferencesE.putInt("FlatListPosition", FlatListPosition);
        preferencesE.putInt("ZoneListPosition", ZoneListPosition);
        preferencesE.putInt("HouseListPosition", HouseListPosition);
        preferencesE.putInt("MeterListPosition", MeterListPosition);

        preferencesE.putString("checkInfoUI", gson.toJson(checkInfoUI));
        preferencesE.putString("taskIdMap", gson.toJson(taskIdMap));

        // commit writes synchronously, so the data is stored by the time this returns.
        preferencesE.commit();
    }

    public static void RestoreData() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());

        Gson gson = new Gson();

        // On first run the keys are missing and Gson returns null for the empty default string,
        // leaving each field null for its lazy getter to fill.
        sCurrentController = gson.fromJson(preferences.getString("sCurrentController", ""), Controller.class);
        sCurrentZone = gson.fromJson(preferences.getString("sCurrentZone", ""), Zone.class);
        sCurrentHouse = gson.fromJson(preferences.getString("sCurrentHouse", ""), House.class);
        sCurrentFlat = gson.fromJson(preferences.getString("sCurrentFlat", ""), Flat.class);
        sCurrentMeter = gson.fromJson(preferences.getString("sCurrentMeter", ""), Meter.class);
        // Gson reads the Object id back as a Double; the repositories give a meter a Long id,
        // which Meter.equals and the id's Integer.parseInt callers expect.
        if (sCurrentMeter != null && sCurrentMeter.getId() instanceof Double)
            sCurrentMeter.setId(((Double) sCurrentMeter.getId()).longValue());

        // A zone name containing an asterisk marks bad checks: Zone 3* sets the flag and Zone 3
        // clears it. A blank or missing zone leaves the flag unchanged.
        if (sCurrentZone != null && !StringUtil.isNullOrWhiteSpace(sCurrentZone.getName()))
            setIsBadChecks(sCurrentZone.getName().contains("*"));

        FlatListPosition = preferences.getInt("FlatListPosition", 0);
        ZoneListPosition = preferences.getInt("ZoneListPosition", 0);
        HouseListPosition = preferences.getInt("HouseListPosition", 0);
        MeterListPosition = preferences.getInt("MeterListPosition", 0);

        checkInfoUI = gson.fromJson(preferences.getString("checkInfoUI", ""), CheckInfoUI.class);

        // The anonymous TypeToken subclass keeps the generic type, so map values come back as
        // Integer rather than Gson's default Double.
        Type listType = new TypeToken<HashMap<String, Integer>>() {
        }.getType();

        taskIdMap = gson.fromJson(preferences.getString("taskIdMap", ""), listType);
    }
}
