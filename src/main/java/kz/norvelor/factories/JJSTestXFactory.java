/*
 * Supplies one build's configuration to code that works through EgmFactory. Each create or get
 * method returns a new KREK-family repository, helper or service. The remaining methods return
 * fixed connection settings and feature flags. Callers take their components from the factory
 * instead of constructing them, so choosing this subclass switches the whole set at once.
 * getSql4Send builds the query that selects tasks ready for upload, and its column list follows
 * the flags MyApplication reports at the moment of the call.
 */
package kz.norvelor.factories;

import android.os.Environment;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.KREK.MeterRepositoryKREK;
import kz.norvelor.db.KREK.TaskInsertHelperKREK;
import kz.norvelor.db.KREK.TaskRepositoryKREK;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.db.TypicalCaseRepository;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.entities.Task;
import kz.norvelor.services.ChecksVerificationService;
import kz.norvelor.services.IRemoteService;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.ITaskHelper;
import kz.norvelor.services.KREK.PhotoStrategyKREK;
import kz.norvelor.services.KREK.SendServiceHelperKREK;
import kz.norvelor.services.KREK.TaskHelperKREK;
import kz.norvelor.services.RemoteWebApiService;

/**
 * Overrides EgmFactory. Every factory method builds a fresh object on each call, so two callers
 * never share state through this class.
 */
public class JJSTestXFactory extends EgmFactory {

    @Override
    public TaskRepository createTaskRepository() {
        return new TaskRepositoryKREK();
    }

    @Override
    public ITaskHelper createTaskHelper() {
        return new TaskHelperKREK();
    }

    @Override
    public MeterRepository createMeterRepository() {
        return new MeterRepositoryKREK();
    }

    @Override
    public ISendServiceHelper createSendServiceHelper() {
        return new SendServiceHelperKREK();
    }

    @Override
    public ChecksVerificationService getChecksVerificationService() {
        // Pairs the verification service with the KREK photo strategy; both the strategy and the
        // service are new on every call.
        return new ChecksVerificationService(new PhotoStrategyKREK());
    }

    @Override
    public TypicalCaseRepository getTypicalCaseRepository() {
        return new TypicalCaseRepository();
    }

    @Override
    public IInsertHelper<Task> createTaskInsertHelper() {
        // The insert helper is typed to Task, so it can only be used for task rows.
        return new TaskInsertHelperKREK();
    }

    @Override
    public String getServerName() {
        return "alpha.example";
    }

    @Override
    public String getServiceApi() {
        // Returns a full base URL with scheme, port and a trailing slash, whereas getServerName
        // returns a bare host name.
        return "http://staging.example:7665/api/";
    }

    @Override
    public String getFtpServerName() {
        return "alpha.example";
    }

    @Override
    public String getFtpServerUserName() {
        return "ftpuser1";
    }

    @Override
    public String getFtpServerPassword() {
        return "<FTP_PASSWORD>";
    }

    @Override
    public String getApplicationFileName() {
        return "JJSTest.apk";
    }

    @Override
    public String getSql4Send() {
        // Each optional fragment starts with a comma and ends with a space, so any mix of flags
        // still yields valid SQL. The flags are read from MyApplication on every call, not from
        // this class. For example, with GPS and TCErrorTP on and BLE off, the select list ends in
        // Photo_Exists , Lat, Lng , TCErrorTP . The coalesce turns a null TypicalCase_ID into 0,
        // which fails the > 0 test. A row with a null Check_Value is therefore sent only when
        // TypicalCase_ID is positive, for example 5.
        return
                "select Task_ID, HouseType_ID, Check_Date, Check_Value, TypicalCase_ID, Controller_ID, Photo_Exists " +
                (MyApplication.isEnabledGPS() ? ", Lat, Lng " : "") +
                (MyApplication.isEnabledBLE() ? ", DataSource_ID  " : "") +
                (MyApplication.inputTCErrorTP() ? ", TCErrorTP " : "") +
                " from Tasks where Status_Flag = 1 and Check_Date is not null and (Check_Value is not null or " +
                        "coalesce(TypicalCase_ID,0) > 0) and Controller_ID is not null";
    }

    @Override
    public IRemoteService getRemoteService() {
        return new RemoteWebApiService();
    }

    @Override
    public String getDatabasePath() {
        // The database file sits under the external storage root in a database folder. Each
        // factory in this package uses a different file name, so the variants keep separate data.
        return Environment.getExternalStorageDirectory().getPath() + "/database/JJSTest.sqlite";
    }

    @Override
    public boolean checkMobileMD5() {
        // MD5 checking of the mobile package is switched off for this build.
        return false;
    }

    @Override
    public int getFtpServerPort() {
        // 21 is the standard FTP control port.
        return 21;
    }

    @Override
    public int getMiddleMonthValueMult() {
        return 3;
    }

    @Override
    public int getServerPort() {
        return 11020;
    }

    @Override
    public boolean inputTCErrorTP() {
        // getSql4Send decides on the TCErrorTP column through MyApplication.inputTCErrorTP(), not
        // through this override.
        return true;
    }

    @Override
    public boolean isCheckImageLoadEnabled() {
        return true;
    }

    @Override
    public boolean isEnabledBLE() {
        // BLE is off here. getSql4Send adds DataSource_ID only when MyApplication.isEnabledBLE()
        // is true.
        return false;
    }

    @Override
    public boolean isEnabledGPS() {
        // GPS is on here. The Lat and Lng columns in getSql4Send depend on
        // MyApplication.isEnabledGPS().
        return true;
    }

    @Override
    public boolean isReCheckable() {
        return false;
    }

    @Override
    public boolean isSelfSorting() {
        return false;
    }

    @Override
    public boolean isTPZone() {
        return true;
    }

    @Override
    public boolean isThemeDark() {
        return true;
    }

    @Override
    public boolean isZoneByDate() {
        return true;
    }

    @Override
    public boolean showMeterPrecision() {
        return true;
    }

    @Override
    public boolean usePhotoAPI() {
        return false;
    }
}
