/*
 * Configures the AlmatyGas deployment on top of AkTechFactory. It selects the AlmatyGas variants
 * of the task and meter repositories, the helpers, the insert helper and the photo strategy, and
 * it returns fixed server, FTP and file settings. Every method returns either a new object or a
 * constant, so there is no shared state and no required call order.
 */
package kz.norvelor.factories;

import android.os.Environment;

import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.db.TypicalCaseRepository;
import kz.norvelor.db.almatygas.MeterRepositoryAlmatyGas;
import kz.norvelor.db.almatygas.TaskInsertHelperAlmatyGas;
import kz.norvelor.db.almatygas.TaskRepositoryAlmatyGas;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.entities.Task;
import kz.norvelor.services.ChecksVerificationService;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.ITaskHelper;
import kz.norvelor.services.almatygas.PhotoStrategyAlmatyGas;
import kz.norvelor.services.almatygas.SendServiceHelperAlmatyGas;
import kz.norvelor.services.almatygas.TaskHelperAlmatyGas;

public class AlmatyGasXFactory extends AkTechFactory {
    /**
     * A new TaskRepositoryAlmatyGas is made per call; the other create/get overrides follow the
     * same one-call, one-instance pattern.
     */
    @Override
    public TaskRepository createTaskRepository() {
        return new TaskRepositoryAlmatyGas();
    }

    @Override
    public ITaskHelper createTaskHelper() {
        return new TaskHelperAlmatyGas();
    }

    @Override
    public MeterRepository createMeterRepository() {
        return new MeterRepositoryAlmatyGas();
    }

    @Override
    public ISendServiceHelper createSendServiceHelper() {
        return new SendServiceHelperAlmatyGas();
    }

    /**
     * Each call wraps a new AlmatyGas photo strategy in its own ChecksVerificationService.
     */
    @Override
    public ChecksVerificationService getChecksVerificationService() {
        return new ChecksVerificationService(new PhotoStrategyAlmatyGas());
    }

    @Override
    public TypicalCaseRepository getTypicalCaseRepository() {
        return new TypicalCaseRepository();
    }

    @Override
    public IInsertHelper<Task> createTaskInsertHelper() {
        return new TaskInsertHelperAlmatyGas();
    }

    /**
     * The full path depends on the device's external storage root, which is read at each call.
     */
    @Override
    public String getDatabasePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/database/AlmatyGas.sqlite";
    }

    @Override
    public String getServerName() {
        return "host3.example";
    }

    @Override
    public int getServerPort() {
        return 10010;
    }

    @Override
    public String getFtpServerName() {
        return "host3.example";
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
        return "AlmatyGas.apk";
    }

    @Override
    public int getMiddleMonthValueMult() {
        return 3;
    }

    /**
     * The select list is fixed. The filter keeps rows with Status_Flag 1, a Check_Date, a
     * Controller_ID, and either a Check_Value or a positive TypicalCase_ID, so a row with a null
     * or zero TypicalCase_ID and no value is left out. For example, TypicalCase_ID null with
     * Check_Value null gives coalesce 0, the row fails and is not sent.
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
