/*
 * Supplies the WaterTest configuration from the same Water-package helpers, photo strategy and
 * send query as WaterJurXFactory. It differs only in the database file, application file name and
 * server port it returns. Each create or get method for a helper allocates a new object per call,
 * and undeclared members are inherited from EgmFactory.
 */
package kz.norvelor.factories;

import android.os.Environment;

import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.db.TypicalCaseRepository;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.db.water.MeterRepositoryWater;
import kz.norvelor.db.water.TaskInsertHelperWater;
import kz.norvelor.db.water.TaskRepositoryWater;
import kz.norvelor.entities.Task;
import kz.norvelor.services.ChecksVerificationService;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.ITaskHelper;
import kz.norvelor.services.water.PhotoStrategyWater;
import kz.norvelor.services.water.SendServiceHelperWater;
import kz.norvelor.services.water.TaskHelperWater;

public class WaterTestXFactory extends  EgmFactory{
    public WaterTestXFactory() {
    }

    public TaskRepository createTaskRepository() { return new TaskRepositoryWater(); }
    public ITaskHelper createTaskHelper() { return new TaskHelperWater(); }
    public MeterRepository createMeterRepository() { return new MeterRepositoryWater(); }
    public ISendServiceHelper createSendServiceHelper() { return new SendServiceHelperWater(); }
    public ChecksVerificationService getChecksVerificationService() {
        return new ChecksVerificationService(new PhotoStrategyWater());
    }
    public TypicalCaseRepository getTypicalCaseRepository() { return new TypicalCaseRepository(); }
    public IInsertHelper<Task> createTaskInsertHelper() { return new TaskInsertHelperWater(); }

    /**
     * The path is built from the current external storage root on every call, for example
     * /sdcard/database/WaterTest.sqlite.
     */
    public String getDatabasePath() { return Environment.getExternalStorageDirectory().getPath() + "/database/WaterTest.sqlite"; }
    public String getServerName() { return "server-a.example"; }
    public String getFtpServerName() { return "server-a.example"; }
    public String getFtpServerUserName() { return "YOUR_FTP_USER"; }
    public String getFtpServerPassword() { return "YOUR_FTP_PASSWORD"; }
    public String getApplicationFileName() { return "WaterTest.apk"; }
    /**
     * The query selects six fixed columns with no Photo_Exists. A row with a null TypicalCase_ID
     * passes only if Check_Value is set, because coalesce turns null into 0, which fails the > 0
     * test.
     */
    public String getSql4Send() { return "select Task_ID, HouseType_ID, Check_Date, Check_Value, TypicalCase_ID, Controller_ID from Tasks where Status_Flag = 1 and Check_Date is not null and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID is not null"; }
    public int getFtpServerPort() { return 21; }
    public int getServerPort() { return 11020; }
    public int getMiddleMonthValueMult() { return 3; }
}
