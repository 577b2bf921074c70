/*
 * Supplies a configuration whose task, meter, insert and send helpers and photo strategy all come
 * from the KREK package, backed by Water.sqlite and a web API base address. Settings are fixed
 * values except getSql4Send, which adds optional columns according to MyApplication at call time.
 * Several switches are off here that both Uralsk builds turn on: isReCheckable, isTPZone,
 * inputTCErrorTP and showMeterPrecision.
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

public class WaterXFactory extends  EgmFactory{
    public WaterXFactory() {
    }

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
     * For instance, the path is /sdcard/database/Water.sqlite when external storage is at /sdcard.
     */
    public String getDatabasePath() { return Environment.getExternalStorageDirectory().getPath() + "/database/Water.sqlite"; }
    public String getServerName() { return "server-a.example"; }
    public String getFtpServerName() { return "server-a.example"; }
    public String getFtpServerUserName() { return "YOUR_FTP_USER"; }
    public String getFtpServerPassword() { return "YOUR_FTP_PASSWORD"; }
    public String getApplicationFileName() { return "Water.apk"; }
    public String getServiceApi() { return "http://server-a.example:91/api/"; }
    public IRemoteService getRemoteService() { return new RemoteWebApiService(); }
    /**
     * The switches are read through MyApplication rather than this object's getters. TCErrorTP is
     * therefore added whenever MyApplication reports it on, even though inputTCErrorTP here
     * returns false. With only GPS on, the list ends Photo_Exists, Lat, Lng before the from
     * clause.
     */
    public String getSql4Send() {

            StringBuilder sql = new StringBuilder();
            sql.append("select Task_ID, HouseType_ID, Check_Date, Check_Value, TypicalCase_ID, Controller_ID, Photo_Exists ");
            sql.append(MyApplication.isEnabledGPS() ? ", Lat, Lng " : "");
            sql.append(MyApplication.inputTCErrorTP() ? ", TCErrorTP " : "");
            sql.append(MyApplication.isEnabledBLE() ? ", DataSource_ID " : "");
            // The leading space separates "from" from the last column. A row without Check_Value
            // is kept only when TypicalCase_ID is above zero.
            sql.append(" from Tasks where Status_Flag = 1"
                    +" and Check_Date is not null and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0)"
                    +" and Controller_ID is not null");

            return sql.toString();
        }
    public boolean isSelfSorting() { return false; }
    public int getFtpServerPort() { return 21; }
    public int getServerPort() { return 11001; }
    /**
     * These are constant flags. This is the only build shown that declares isThemeDark as true.
     */
    public boolean isReCheckable() { return false; }
    public boolean isThemeDark() { return true; }
    public boolean isZoneByDate() { return false; }
    public boolean isEnabledGPS() { return true; }
    public boolean isEnabledBLE() { return false; }
    public boolean checkMobileMD5() { return false; }
    public boolean isTPZone() { return false; }
    public boolean inputTCErrorTP() { return false; }
    public boolean useZoneInfo() { return false; }
    public int getMiddleMonthValueMult() { return 3; }
    public boolean showMeterPrecision() { return false; }
}
