/*
 * Configures the Astana production deployment on top of EnSoftFactory. It picks the same Astana
 * repository, helper, photo-strategy and reporting implementations as AstanaTestXFactory, but with
 * its own server and FTP settings, database file, package name and web API base. Every method
 * returns a new object or a constant, so the class holds no state and its methods need no
 * particular call order.
 */
package kz.norvelor.factories;

import android.os.Environment;

import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.db.TypicalCaseRepository;
import kz.norvelor.db.astana.MeterRepositoryAstana;
import kz.norvelor.db.astana.TaskInsertHelperAstana;
import kz.norvelor.db.astana.TaskRepositoryAstana;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.entities.Task;
import kz.norvelor.reporting.Astana.ReportingRepositoryAstana;
import kz.norvelor.reporting.IReportingRepository;
import kz.norvelor.services.ChecksVerificationService;
import kz.norvelor.services.IRemoteService;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.ITaskHelper;
import kz.norvelor.services.RemoteWebApiService;
import kz.norvelor.services.astana.PhotoStrategyAstana;
import kz.norvelor.services.astana.SendServiceHelperAstana;
import kz.norvelor.services.astana.TaskHelperAstana;

public class AstanaXFactory extends EnSoftFactory {
    /**
     * Each create/get override below builds a new instance per call, so repeated calls yield
     * distinct repository, helper and service objects.
     */
    @Override
    public TaskRepository createTaskRepository() {
        return new TaskRepositoryAstana();
    }

    @Override
    public ITaskHelper createTaskHelper() {
        return new TaskHelperAstana();
    }

    @Override
    public MeterRepository createMeterRepository() {
        return new MeterRepositoryAstana();
    }

    @Override
    public ISendServiceHelper createSendServiceHelper() {
        return new SendServiceHelperAstana();
    }

    /**
     * A new Astana photo strategy is wrapped in a new ChecksVerificationService each time.
     */
    @Override
    public ChecksVerificationService getChecksVerificationService() {
        return new ChecksVerificationService(new PhotoStrategyAstana());
    }

    @Override
    public TypicalCaseRepository getTypicalCaseRepository() {
        return new TypicalCaseRepository();
    }

    @Override
    public IInsertHelper<Task> createTaskInsertHelper() {
        return new TaskInsertHelperAstana();
    }
    /**
     * The path is resolved from the device's external storage root at each call, so the full path
     * follows that root on the running device.
     */
    @Override
    public String getDatabasePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/database/Astana.sqlite";
    }

    @Override
    public String getServerName() {
        return "host4.example";
    }

    @Override
    public int getServerPort() {
        return 11500;
    }

    /**
     * The FTP host here differs from the host returned by getServerName, so changing one does not
     * change the other.
     */
    @Override
    public String getFtpServerName() {
        return "host3.example";
    }

    @Override
    public String getFtpServerUserName() {
        return "ftpuser4";
    }

    @Override
    public String getFtpServerPassword() {
        return "YOUR_FTP_PASSWORD";
    }

    @Override
    public String getApplicationFileName() {
        return "Astana.apk";
    }

    @Override
    public int getMiddleMonthValueMult() {
        return 3;
    }

    /**
     * The select list is fixed, since this class turns off GPS, BLE and TCErrorTP. Only rows with
     * Status_Flag 1, a Check_Date, a Controller_ID, and either a Check_Value or a TypicalCase_ID
     * greater than 0 are picked; coalesce makes a null id count as 0.
     */
    @Override
    public String getSql4Send() {
        return "select Task_ID, HouseType_ID, Check_Date, Check_Value, TypicalCase_ID, Controller_ID, Photo_Exists from Tasks where Status_Flag = 1 and Check_Date is not null and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID is not null";
    }

    /**
     * The base URL ends with a slash, so any path joined onto it by a caller needs no leading
     * slash.
     */
    @Override
    public String getServiceApi() {
        return "http://host3.example:183/api/";
    }

    @Override
    public IRemoteService getRemoteService() {
        return new RemoteWebApiService();
    }

    /**
     * GPS, BLE and TCErrorTP input are disabled and TP zones are enabled, the same as the test
     * deployment.
     */
    @Override
    public boolean isEnabledGPS() {
        return false;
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
    public boolean inputTCErrorTP() {
        return false;
    }

    @Override
    public int getFtpServerPort() {
        return 21;
    }

    @Override
    public IReportingRepository getReportingRepository() {
        return new ReportingRepositoryAstana();
    }

    @Override
    public boolean checkMobileMD5() {
        return false;
    }

    @Override
    public boolean showMeterPrecision() {
        return true;
    }
}
