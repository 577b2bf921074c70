/*
 * Supplies a configuration that pairs Uralsk task, meter, insert and send helpers with a verifier
 * built on the Uralsk photo strategy. It also sets the server, FTP, port and multiplier values
 * shown. The database path, service API and feature switches are not declared here, so they come
 * from EgmFactory.
 */
package kz.norvelor.factories;

import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.db.TypicalCaseRepository;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.db.uralsk.MeterRepositoryUralsk;
import kz.norvelor.db.uralsk.TaskInsertHelperUralsk;
import kz.norvelor.db.uralsk.TaskRepositoryUralsk;
import kz.norvelor.entities.Task;
import kz.norvelor.services.ChecksVerificationService;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.ITaskHelper;
import kz.norvelor.services.uralsk.PhotoStrategyUralsk;
import kz.norvelor.services.uralsk.SendServiceHelperUralsk;
import kz.norvelor.services.uralsk.TaskHelperUralsk;

public class UralskTestXFactory extends EgmFactory {

    public UralskTestXFactory() {
    }

    /**
     * Each call returns a new object; none is kept for reuse.
     */
    public TaskRepository createTaskRepository() { return new TaskRepositoryUralsk(); }
    public ITaskHelper createTaskHelper() { return new TaskHelperUralsk(); }
    public MeterRepository createMeterRepository() { return new MeterRepositoryUralsk(); }
    public ISendServiceHelper createSendServiceHelper() { return new SendServiceHelperUralsk(); }
    public ChecksVerificationService getChecksVerificationService() {
        return new ChecksVerificationService(new PhotoStrategyUralsk());
    }
    public TypicalCaseRepository getTypicalCaseRepository() { return new TypicalCaseRepository(); }
    public IInsertHelper<Task> createTaskInsertHelper() { return new TaskInsertHelperUralsk(); }

    public String getServerName() { return "server-d.example"; }
    public String getFtpServerName() { return "server-a.example"; }
    public String getFtpServerUserName() { return "YOUR_FTP_USER"; }
    public String getFtpServerPassword() { return "YOUR_FTP_PASSWORD"; }
    public String getApplicationFileName() { return "AndroidKpk.apk"; }
    /**
     * The column list is fixed, so no Lat, Lng, TCErrorTP or DataSource_ID column is ever added,
     * whatever MyApplication reports. The row filter is the same as in the builds that assemble
     * their query: Status_Flag 1, a Check_Date and a Controller_ID, plus a Check_Value or a
     * positive TypicalCase_ID.
     */
    public String getSql4Send() { return "select Task_ID, HouseType_ID, Check_Date, Check_Value, TypicalCase_ID, Controller_ID, Photo_Exists from Tasks where Status_Flag = 1 and Check_Date is not null and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID is not null"; }
    public int getFtpServerPort() { return 21; }
    public int getServerPort() { return 10100; }
    public int getMiddleMonthValueMult() { return 5; }
}
