/*
 * Configures the Astana test deployment on top of EnSoftFactory. It chooses the Astana variants of
 * the repositories, helpers, insert helper, photo strategy and reporting repository, and it
 * supplies connection settings, a test database path, feature flags and a fixed send query. It
 * also overrides getSuppliers to return a one-entry supplier list. Each method builds a new object
 * or returns a constant, so calls share no state.
 */
package kz.norvelor.factories;

import android.os.Environment;

import java.util.LinkedList;
import java.util.List;

import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.db.TypicalCaseRepository;
import kz.norvelor.db.astana.MeterRepositoryAstana;
import kz.norvelor.db.astana.TaskInsertHelperAstana;
import kz.norvelor.db.astana.TaskRepositoryAstana;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.entities.Task;
import kz.norvelor.entities.vo.Supplier;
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

public class AstanaTestXFactory extends EnSoftFactory {
    /**
     * Every repository, helper and service override in this class constructs a fresh instance on
     * each call; callers wanting a single instance must cache it.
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
     * The verification service gets its own new Astana photo strategy each time.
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
     * The path is rebuilt from the device's external storage root at each call, and the file name
     * keeps this test database apart from the Astana.sqlite file used by AstanaXFactory.
     */
    @Override
    public String getDatabasePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/database/AstanaTest.sqlite";
    }

    @Override
    public String getServerName() {
        return "192.168.0.102";
    }

    @Override
    public int getServerPort() {
        return 11500;
    }

    @Override
    public String getFtpServerName() {
        return "192.168.0.102";
    }

    @Override
    public String getFtpServerUserName() {
        return "ftpuser3";
    }

    @Override
    public String getFtpServerPassword() {
        return "YOUR_FTP_PASSWORD";
    }

    @Override
    public String getApplicationFileName() {
        return "AstanaTest.apk";
    }

    @Override
    public int getMiddleMonthValueMult() {
        return 3;
    }

    /**
     * The column list is fixed. With GPS, BLE and TCErrorTP all switched off in this class, no
     * Lat/Lng, TCErrorTP or DataSource_ID columns are added. A row qualifies when Status_Flag is
     * 1, Check_Date and Controller_ID are set, and there is a Check_Value or a TypicalCase_ID
     * above 0, with null counting as 0.
     */
    @Override
    public String getSql4Send() {
        return "select Task_ID, HouseType_ID, Check_Date, Check_Value, TypicalCase_ID, Controller_ID, Photo_Exists from Tasks where Status_Flag = 1 and Check_Date is not null and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID is not null";
    }

    @Override
    public String getServiceApi() {
        return "http://host5.example/api/";
    }

    @Override
    public IRemoteService getRemoteService() {
        return new RemoteWebApiService();
    }

    /**
     * GPS, BLE and TCErrorTP input are all off for this deployment, while TP zones are on.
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

    /**
     * A new mutable list holding one supplier named "astana_test" is built on every call, so a
     * caller may change its copy without affecting later results.
     */
    @Override
    public List<Supplier> getSuppliers() {
        List<Supplier> result = new LinkedList<>();
        result.add(new Supplier("astana_test"));
        return result;
    }

    /**
     * MD5 checking of the mobile package is turned off for this deployment.
     */
    @Override
    public boolean checkMobileMD5() {
        return false;
    }
    @Override
    public boolean showMeterPrecision() {
        return true;
    }
}
