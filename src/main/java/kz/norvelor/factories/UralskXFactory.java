/*
 * Supplies a configuration that mixes packages. The task, meter, insert and send helpers come from
 * KREK, while the verifier uses the Uralsk photo strategy and typical cases come from
 * TypicalCaseRepositoryUralsk. The remaining methods return fixed database, server, FTP and web
 * API settings and feature switches. Only getSql4Send varies with runtime state, because it
 * consults MyApplication each time it is called.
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
import kz.norvelor.db.uralsk.TypicalCaseRepositoryUralsk;
import kz.norvelor.entities.Task;
import kz.norvelor.services.ChecksVerificationService;
import kz.norvelor.services.IRemoteService;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.ITaskHelper;
import kz.norvelor.services.KREK.SendServiceHelperKREK;
import kz.norvelor.services.KREK.TaskHelperKREK;
import kz.norvelor.services.RemoteWebApiService;
import kz.norvelor.services.uralsk.PhotoStrategyUralsk;

public class UralskXFactory extends EgmFactory {
    public UralskXFactory() {
    }

    public TaskRepository createTaskRepository() { return new TaskRepositoryKREK(); }
    public ITaskHelper createTaskHelper() { return new TaskHelperKREK(); }
    public MeterRepository createMeterRepository() { return new MeterRepositoryKREK(); }
    public ISendServiceHelper createSendServiceHelper() { return new SendServiceHelperKREK(); }
    /**
     * The photo strategy is chosen separately from the KREK helpers above, so swapping either one
     * leaves the other unchanged.
     */
    public ChecksVerificationService getChecksVerificationService() {
        return new ChecksVerificationService(new PhotoStrategyUralsk());
    }
    public TypicalCaseRepository getTypicalCaseRepository() { return new TypicalCaseRepositoryUralsk(); }
    public IInsertHelper<Task> createTaskInsertHelper() { return new TaskInsertHelperKREK(); }

    /**
     * The path is rebuilt at call time, for example /sdcard/database/Uralsk.sqlite when external
     * storage is mounted at /sdcard.
     */
    public String getDatabasePath() { return Environment.getExternalStorageDirectory().getPath() + "/database/Uralsk.sqlite"; }
    public String getServerName() { return "server-a.example"; }
    public String getFtpServerName() { return "server-a.example"; }
    public String getFtpServerUserName() { return "YOUR_FTP_USER"; }
    public String getFtpServerPassword() { return "YOUR_FTP_PASSWORD"; }
    public String getApplicationFileName() { return "Uralsk.apk"; }
    /**
     * The base address ends in a slash, so endpoint paths can be appended to it directly.
     */
    public String getServiceApi() { return "http://server-a.example:120/api/"; }
    public IRemoteService getRemoteService() { return new RemoteWebApiService(); }
    /**
     * With all three MyApplication switches off, the column list stops at Photo_Exists. With only
     * BLE on, DataSource_ID follows Photo_Exists directly. A row lacking Check_Value qualifies
     * only if TypicalCase_ID is above zero.
     */
    public String getSql4Send() {

        StringBuilder sql = new StringBuilder();
        sql.append("select Task_ID, HouseType_ID, Check_Date, Check_Value, TypicalCase_ID, Controller_ID, Photo_Exists ");
        sql.append(MyApplication.isEnabledGPS() ? ", Lat, Lng " : "");
        sql.append(MyApplication.inputTCErrorTP() ? ", TCErrorTP " : "");
        sql.append(MyApplication.isEnabledBLE() ? ", DataSource_ID " : "");
        sql.append(" from Tasks where Status_Flag = 1"
                +" and Check_Date is not null and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0)"
                +" and Controller_ID is not null");

        return sql.toString();
    }
    /**
     * The flags below are constants for this build; getSql4Send does not read them directly.
     */
    public boolean isSelfSorting() { return false; }
    public int getFtpServerPort() { return 21; }
    public int getServerPort() { return 10101; }
    public boolean isReCheckable() { return true; }
    public boolean isThemeDark() { return false; }
    public boolean isZoneByDate() { return false; }
    public boolean isEnabledGPS() { return true; }
    public boolean isEnabledBLE() { return false; }
    public boolean checkMobileMD5() { return false; }
    public boolean isTPZone() { return true; }
    public boolean inputTCErrorTP() { return true; }
    public boolean useZoneInfo() { return false; }
    public int getMiddleMonthValueMult() { return 5; }
    public boolean showMeterPrecision() { return true; }
}
