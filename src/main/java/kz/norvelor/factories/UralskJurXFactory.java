/*
 * Supplies one build's configuration by extending EgmFactory. The create and get methods hand out
 * KREK task, meter, insert and send helpers and a verifier built on the KREK photo strategy. The
 * other methods return fixed storage, server and FTP settings and feature switches. getSql4Send is
 * the one method that reads runtime state, through MyApplication.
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

public class UralskJurXFactory extends EgmFactory {
    public UralskJurXFactory() {
    }

    /**
     * Each factory method below builds a new object on every call, and nothing is cached here.
     */
    public TaskRepository createTaskRepository() { return new TaskRepositoryKREK(); }
    public ITaskHelper createTaskHelper() { return new TaskHelperKREK(); }
    public MeterRepository createMeterRepository() { return new MeterRepositoryKREK(); }
    public ISendServiceHelper createSendServiceHelper() { return new SendServiceHelperKREK(); }
    public ChecksVerificationService getChecksVerificationService() {
        return new ChecksVerificationService(new PhotoStrategyKREK());
    }
    public TypicalCaseRepository getTypicalCaseRepository() { return new TypicalCaseRepository(); }
    public IInsertHelper<Task> createTaskInsertHelper() { return new TaskInsertHelperKREK(); }

    /**
     * The path is resolved under external storage on every call; with storage at /sdcard it is
     * /sdcard/database/UralskJur.sqlite.
     */
    public String getDatabasePath() { return Environment.getExternalStorageDirectory().getPath() + "/database/UralskJur.sqlite"; }
    public String getServerName() { return "server-b.example"; }
    public String getFtpServerName() { return "server-a.example"; }
    public String getFtpServerUserName() { return "YOUR_FTP_USER"; }
    public String getFtpServerPassword() { return "YOUR_FTP_PASSWORD"; }
    public String getApplicationFileName() { return "UralskJur.apk"; }
    public String getServiceApi() { return "http://server-c.example:8080/api/"; }
    public IRemoteService getRemoteService() { return new RemoteWebApiService(); }
    /**
     * The optional columns depend on MyApplication's switches, not on this object's own getters,
     * and are read each call. They always follow Photo_Exists in the order Lat, Lng, TCErrorTP,
     * DataSource_ID. With GPS and TCErrorTP on and BLE off, the list ends Photo_Exists, Lat, Lng,
     * TCErrorTP.
     */
    public String getSql4Send() {

        StringBuilder sql = new StringBuilder();
        sql.append("select Task_ID, HouseType_ID, Check_Date, Check_Value, TypicalCase_ID, Controller_ID, Photo_Exists ");
        sql.append(MyApplication.isEnabledGPS() ? ", Lat, Lng " : "");
        sql.append(MyApplication.inputTCErrorTP() ? ", TCErrorTP " : "");
        sql.append(MyApplication.isEnabledBLE() ? ", DataSource_ID " : "");
        // The leading space keeps "from" apart from the last column. coalesce maps a null
        // TypicalCase_ID to 0, so a row with neither Check_Value nor a positive TypicalCase_ID is
        // left out. A row with Check_Value null and TypicalCase_ID 4 is selected.
        sql.append(" from Tasks where Status_Flag = 1"
                +" and Check_Date is not null and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0)"
                +" and Controller_ID is not null");

        return sql.toString();
    }
    public int getFtpServerPort() { return 21; }
    public int getServerPort() { return 10011; }
    /**
     * The values from here on are constants for this build and do not look at runtime state.
     */
    public boolean isSendChecksBeforePhoto() { return false; }
    public boolean isReCheckable() { return true; }
    public boolean isDecimalChecks() { return true; }
    public boolean isRePhotoOnTypicalCaseChange() { return true; }
    public boolean isZoneByDate() { return true; }
    public boolean isEnabledGPS() { return true; }
    public boolean isEnabledBLE() { return false; }
    public boolean checkMobileMD5() { return false; }
    public boolean isTPZone() { return true; }
    public boolean inputTCErrorTP() { return true; }
    public boolean useZoneInfo() { return false; }
    public int getMiddleMonthValueMult() { return 3; }
    public boolean showMeterPrecision() { return true; }
}
