/*
 * Configures the Aktobe production deployment on top of EgmFactory. It wires in the KREK-family
 * task and meter repositories, the task and send helpers, the insert helper, the photo strategy
 * and the Aktobe reporting repository, and it supplies the server and FTP settings, the database
 * path and the feature flags. It also builds the SQL that selects the tasks ready to send. Every
 * factory method returns a newly built object or a constant, so no state is shared between calls
 * and the methods can be called in any order.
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

public class AktobeXFactory extends EgmFactory {
    /**
     * A new TaskRepositoryKREK is made per call; the repository and helper overrides below follow
     * the same one-call, one-instance pattern.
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
     * Wraps a new KREK photo strategy in a new ChecksVerificationService, so callers should hold
     * on to the result instead of calling again for each check.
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
     * The directory is resolved from the device's external storage root each time the method is
     * called, so the full path follows whatever that root is on the running device.
     */
    @Override
    public String getDatabasePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/database/Aktobe.sqlite";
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
        return "Aktobe.Apk";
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
     * Lat/Lng, TCErrorTP and DataSource_ID are appended only when the matching MyApplication flag
     * is true at call time; for example, if all three are true, the select gains four extra
     * columns after Photo_Exists. The where clause keeps only rows with Status_Flag 1, a
     * Check_Date and a Controller_ID, and either a Check_Value or a TypicalCase_ID greater than 0,
     * where a null id is treated as 0 by coalesce.
     */
    @Override
    public String getSql4Send() {
        return "select Task_ID, HouseType_ID, Check_Date, Check_Value, TypicalCase_ID, Controller_ID, Photo_Exists " +
                (MyApplication.isEnabledGPS() ? ", Lat, Lng " : "")+
                (MyApplication.inputTCErrorTP() ? ", TCErrorTP " : "")+
                (MyApplication.isEnabledBLE() ? ", DataSource_ID " : "")+
                " from Tasks where Status_Flag = 1 and Check_Date is not null and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID is not null";
    }

    /**
     * This deployment's web API base ends with a slash, so paths joined onto it by a caller need
     * no leading slash.
     */
    @Override
    public String getServiceApi() {
        return "http://host1.example:86/api/";
    }

    @Override
    public IRemoteService getRemoteService() {
        return new RemoteWebApiService();
    }

    /**
     * These flags enable GPS and TCErrorTP and leave BLE off; getSql4Send consults MyApplication
     * rather than these methods, so both places must agree for the column list to match.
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

    /**
     * MD5 checking is turned off for this deployment.
     */
    @Override
    public boolean checkMobileMD5() {
        return false;
    }
}
