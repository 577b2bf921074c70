/*
 * Provides another fixed configuration that builds the same KREK repositories, helpers, photo
 * strategy and web API client as QSJXFactory, with a new instance on every call. It differs in its
 * constants: the billing server uses one host while FTP and the service API share another, the
 * server port is 80, and it has its own database and application file names. It also turns on
 * switches that QSJXFactory leaves off or does not override, such as isReCheckable,
 * isDecimalChecks and isRePhotoOnTypicalCaseChange.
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

public class UralskJurTestXFactory extends EgmFactory {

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

    @Override
    public int getFtpServerPort() {
        return 21;
    }

    @Override
    public int getMiddleMonthValueMult() {
        return 3;
    }

    @Override
    public String getDatabasePath() {
        // Resolved against external storage on each call, as in QSJXFactory, but with a different
        // file name. The two configurations therefore keep separate databases.
        return Environment.getExternalStorageDirectory().getPath() + "/database/UralskJurTest.sqlite";
    }

    @Override
    public String getServerName() {
        return "billing-two.example";
    }

    @Override
    public String getFtpServerName() {
        // FTP and the service API use a host different from getServerName, whereas QSJXFactory
        // points all three at one host.
        return "update-host.example";
    }

    @Override
    public String getFtpServerUserName() {
        return "<FTP_USERNAME>";
    }

    @Override
    public String getFtpServerPassword() {
        return "<FTP_PASSWORD>";
    }

    @Override
    public String getApplicationFileName() {
        return "UralskJurTest.apk";
    }

    @Override
    public int getServerPort() {
        return 80;
    }

    @Override
    public String getServiceApi() {
        return "http://update-host.example:120/api/";
    }

    @Override
    public IRemoteService getRemoteService() {
        return new RemoteWebApiService();
    }

    @Override
    public String getSql4Send() {
        // Uses the same filter as the other factories, but appends TCErrorTP before DataSource_ID.
        // With all three MyApplication flags on, the list ends "Lat, Lng , TCErrorTP ,
        // DataSource_ID", and any code that reads columns by position has to expect that order.
        // The where clause is split across two literals: the first ends in "and" and the second
        // starts with a space, which keeps the words apart.
        return "select Task_ID, HouseType_ID, Check_Date, Check_Value, TypicalCase_ID, Controller_ID, Photo_Exists "
                + (MyApplication.isEnabledGPS() ? ", Lat, Lng " : "")
                + (MyApplication.inputTCErrorTP() ? ", TCErrorTP " : "")
                + (MyApplication.isEnabledBLE() ? ", DataSource_ID " : "")
                + " from Tasks where Status_Flag = 1 and Check_Date is not null and"
                + " (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID is not null";
    }


    @Override
    public boolean showMeterPrecision() {
        return true;
    }

    @Override
    public boolean isEnabledGPS() {
        return true;
    }

    @Override
    public boolean isEnabledBLE() {
        return false;
    }

    @Override
    public boolean useZoneInfo() {
        return false;
    }

    @Override
    public boolean inputTCErrorTP() {
        return true;
    }

    @Override
    public boolean isTPZone() {
        return true;
    }

    @Override
    public boolean isZoneByDate() {
        return true;
    }

    @Override
    public boolean isReCheckable() {
        // Returns true here, where QSJXFactory returns false for the same setting.
        return true;
    }

    @Override
    public boolean isSendChecksBeforePhoto() {
        return false;
    }

    @Override
    public boolean isDecimalChecks() {
        return true;
    }

    @Override
    public boolean isRePhotoOnTypicalCaseChange() {
        return true;
    }

    @Override
    public boolean checkMobileMD5() {
        return false;
    }

}
