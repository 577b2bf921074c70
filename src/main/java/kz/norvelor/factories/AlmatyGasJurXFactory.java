/*
 * Configures the AlmatyGasJur deployment on top of AkTechFactory. It picks the AlmatyGasJur
 * variants of the repositories, helpers, insert helper and photo strategy, and it supplies the
 * server and FTP connection settings, the database path and a fixed send query. Each method builds
 * a new object or returns a constant, so the class holds no state and its methods can be called in
 * any order.
 */
package kz.norvelor.factories;

import android.os.Environment;

import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.db.TypicalCaseRepository;
import kz.norvelor.db.almatygasjur.MeterRepositoryAlmatyGasJur;
import kz.norvelor.db.almatygasjur.TaskInsertHelperAlmatyGasJur;
import kz.norvelor.db.almatygasjur.TaskRepositoryAlmatyGasJur;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.entities.Task;
import kz.norvelor.services.ChecksVerificationService;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.ITaskHelper;
import kz.norvelor.services.almatygasjur.PhotoStrategyAlmatyGasJur;
import kz.norvelor.services.almatygasjur.SendServiceHelperAlmatyGasJur;
import kz.norvelor.services.almatygasjur.TaskHelperAlmatyGasJur;

public class AlmatyGasJurXFactory extends AkTechFactory {
    /**
     * Each repository, helper and service override in this class hands out a newly constructed
     * object per call, so a caller that needs one instance must keep the first result.
     */
    @Override
    public TaskRepository createTaskRepository() {
        return new TaskRepositoryAlmatyGasJur();
    }

    @Override
    public ITaskHelper createTaskHelper() {
        return new TaskHelperAlmatyGasJur();
    }

    @Override
    public MeterRepository createMeterRepository() {
        return new MeterRepositoryAlmatyGasJur();
    }

    @Override
    public ISendServiceHelper createSendServiceHelper() {
        return new SendServiceHelperAlmatyGasJur();
    }

    /**
     * The verification service is built around a new AlmatyGasJur photo strategy each time it is
     * requested.
     */
    @Override
    public ChecksVerificationService getChecksVerificationService() {
        return new ChecksVerificationService(new PhotoStrategyAlmatyGasJur());
    }

    @Override
    public TypicalCaseRepository getTypicalCaseRepository() {
        return new TypicalCaseRepository();
    }

    @Override
    public IInsertHelper<Task> createTaskInsertHelper() {
        return new TaskInsertHelperAlmatyGasJur();
    }
    /**
     * The path is built at each call from the device's external storage root plus a database
     * folder and this deployment's file name.
     */
    @Override
    public String getDatabasePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/database/AlmatyGasJur.sqlite";
    }

    @Override
    public String getServerName() {
        return "host2.example";
    }

    @Override
    public int getServerPort() {
        return 11086;
    }

    @Override
    public String getFtpServerName() {
        return "host2.example";
    }

    @Override
    public String getFtpServerUserName() {
        return "ftpuser2";
    }

    @Override
    public String getFtpServerPassword() {
        return "YOUR_FTP_PASSWORD";
    }

    @Override
    public String getApplicationFileName() {
        return "AlmatyGasJur.apk";
    }

    @Override
    public int getMiddleMonthValueMult() {
        return 3;
    }

    /**
     * The column list is fixed, with no GPS, TCErrorTP or BLE columns. Rows are sent only when
     * Status_Flag is 1, Check_Date and Controller_ID are set, and either Check_Value is present or
     * TypicalCase_ID is above 0, since coalesce turns a null id into 0 and fails that test.
     */
    @Override
    public String getSql4Send() {
        return "select Task_ID, HouseType_ID, Check_Date, Check_Value, TypicalCase_ID, Controller_ID, Photo_Exists from Tasks where Status_Flag = 1 and Check_Date is not null and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID is not null";
    }

    @Override
    public int getFtpServerPort() {
        return 21;
    }
}
