/*
 * Supplies the WaterJur configuration. Every create method returns a new Water-package task,
 * meter, insert or send helper, and the verifier wraps a new Water photo strategy. The rest are
 * fixed storage, server, FTP and multiplier settings, and any switch not declared here comes from
 * EgmFactory.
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

public class WaterJurXFactory extends EgmFactory {
    public WaterJurXFactory() {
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
     * The path is resolved on each call; with external storage at /sdcard it is
     * /sdcard/database/WaterJur.sqlite.
     */
    public String getDatabasePath() { return Environment.getExternalStorageDirectory().getPath() + "/database/WaterJur.sqlite"; }
    public String getServerName() { return "server-a.example"; }
    public String getFtpServerName() { return "server-a.example"; }
    public String getFtpServerUserName() { return "YOUR_FTP_USER"; }
    public String getFtpServerPassword() { return "YOUR_FTP_PASSWORD"; }
    public String getApplicationFileName() { return "WaterJur.apk"; }
    /**
     * This is a fixed query with neither Photo_Exists nor any optional column, so the selected
     * columns stay the same whatever MyApplication reports. Rows still need Status_Flag 1, a
     * Check_Date, a Controller_ID, and a Check_Value or a positive TypicalCase_ID.
     */
    public String getSql4Send() { return "select Task_ID, HouseType_ID, Check_Date, Check_Value, TypicalCase_ID, Controller_ID from Tasks where Status_Flag = 1 and Check_Date is not null and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID is not null"; }
    public int getFtpServerPort() { return 21; }
    public int getServerPort() { return 11018; }
    public int getMiddleMonthValueMult() { return 3; }
}
