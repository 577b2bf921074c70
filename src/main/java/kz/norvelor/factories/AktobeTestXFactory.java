/*
 * Configures the Aktobe test deployment on top of EgmFactory by choosing the KREK-family
 * repository, helper, insert-helper, photo-strategy and reporting implementations and by supplying
 * fixed connection settings, a local database path, feature flags and the query that picks tasks
 * for sending. Each factory method builds a new object on every call, so the class keeps no state
 * of its own. It matches AktobeXFactory except for the database file, the package file name and
 * the web API base.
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
import kz.norvelor.reporting.IReportingRepository;
import kz.norvelor.reporting.KREK.ReportingRepositoryAktobe;
import kz.norvelor.services.ChecksVerificationService;
import kz.norvelor.services.IRemoteService;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.ITaskHelper;
import kz.norvelor.services.KREK.PhotoStrategyKREK;
import kz.norvelor.services.KREK.SendServiceHelperKREK;
import kz.norvelor.services.KREK.TaskHelperKREK;
import kz.norvelor.services.RemoteWebApiService;

public class AktobeTestXFactory extends EgmFactory {
    /**
     * Every create/get override in this class constructs a new instance per call, so a caller that
     * needs one shared repository or helper must keep the returned object itself.
     */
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

    /**
     * The verification service is built around a new KREK photo strategy each time, so two calls
     * never share a strategy object.
     */
    @Override
    public ChecksVerificationService getChecksVerificationService() {
        return new ChecksVerificationService(new PhotoStrategyKREK());
    }

    @Override
    public TypicalCaseRepository getTypicalCaseRepository() {
        return new TypicalCaseRepository();
    }

    @Override
    public IInsertHelper<Task> createTaskInsertHelper() {
        return new TaskInsertHelperKREK();
    }

    /**
     * The path is rebuilt at each call from the device's external storage root, and the file name
     * keeps this test database apart from the Aktobe.sqlite file used by AktobeXFactory.
     */
    @Override
    public String getDatabasePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/database/AktobeTest.sqlite";
    }

    @Override
    public String getServerName() {
        return "host1.example";
    }

    @Override
    public int getServerPort() {
        return 11022;
    }

    @Override
    public String getFtpServerName() {
        return "host1.example";
    }

    @Override
    public String getFtpServerUserName() {
        return "ftpuser1";
    }

    @Override
    public String getFtpServerPassword() {
        return "YOUR_FTP_PASSWORD";
    }

    @Override
    public String getApplicationFileName() {
        return "AktobeTest.Apk";
    }

    @Override
    public int getMiddleMonthValueMult() {
        return 3;
    }

    @Override
    public boolean isZoneByDate() {
        return false;
    }

    /**
     * The optional columns follow the MyApplication flags at the moment of the call, not this
     * class's overrides directly; each fragment starts with a comma and ends with a space so the
     * joined text stays valid SQL. For example, with GPS and TCErrorTP on and BLE off, the select
     * list ends "Photo_Exists , Lat, Lng , TCErrorTP  from Tasks". A row qualifies only if it is
     * flagged 1, dated, has a controller, and has a value or a TypicalCase_ID above 0, with
     * coalesce counting a null id as 0.
     */
    @Override
    public String getSql4Send() {
        return "select Task_ID, HouseType_ID, Check_Date, Check_Value, TypicalCase_ID, Controller_ID, Photo_Exists " +
                (MyApplication.isEnabledGPS() ? ", Lat, Lng " : "") +
                (MyApplication.inputTCErrorTP() ? ", TCErrorTP " : "") +
                (MyApplication.isEnabledBLE() ? ", DataSource_ID " : "") +
                " from Tasks where Status_Flag = 1 and Check_Date is not null and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID is not null";
    }

    /**
     * No web API base is given for this deployment, so the method returns null, unlike
     * AktobeXFactory.
     */
    @Override
    public String getServiceApi() {
        return null;
    }

    @Override
    public IRemoteService getRemoteService() {
        return new RemoteWebApiService();
    }

    /**
     * GPS and TCErrorTP are enabled and BLE is not, which decides the extra columns in getSql4Send
     * only if MyApplication reports the same flags.
     */
    @Override
    public boolean isEnabledGPS() {
        return true;
    }

    @Override
    public boolean isEnabledBLE() {
        return false;
    }

    @Override
    public boolean isTPZone() {
        return true;
    }

    @Override
    public boolean useZoneInfo() {
        return true;
    }

    @Override
    public boolean inputTCErrorTP() {
        return true;
    }

    @Override
    public boolean showMeterPrecision() {
        return true;
    }

    @Override
    public int getFtpServerPort() {
        return 21;
    }

    @Override
    public IReportingRepository getReportingRepository() {
        return new ReportingRepositoryAktobe();
    }

    @Override
    public boolean checkMobileMD5() {
        return false;
    }
}
