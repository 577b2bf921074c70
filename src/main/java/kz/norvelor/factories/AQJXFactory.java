/*
 * Configures one deployment through the EgmFactory contract. Its factory methods return new KREK
 * repositories and helpers, a verification service holding a new KREK photo strategy, the shared
 * typical-case repository and the Web API remote service, and none of them caches an instance. The
 * parameter methods set the database file, one host for server and FTP, the update account, the
 * APK name and the feature switches. Its feature switches match those of AQJTestXFactory; the
 * hosts, API port and file names differ.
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

public class AQJXFactory extends EgmFactory {
    // region Factory Methods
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
    // endregion

    // region Parameters
    @Override
    public String getDatabasePath() {
        // Evaluated against the external storage root per call: <root>/database/AQJ.sqlite.
        return Environment.getExternalStorageDirectory().getPath() + "/database/AQJ.sqlite";
    }

    @Override
    public String getServerName() {
        return "host-three.example";
    }

    @Override
    public String getFtpServerName() {
        // Same bare host as getServerName, without a scheme.
        return "host-three.example";
    }

    @Override
    public String getFtpServerUserName() {
        return "update_user_two";
    }

    @Override
    public int getFtpServerPort() {
        return 21;
    }

    @Override
    public String getFtpServerPassword() {
        return "FTP_PASSWORD_PLACEHOLDER";
    }

    @Override
    public String getApplicationFileName() {
        return "AQJ.apk";
    }

    @Override
    public String getSql4Send() {
        // Restricts sending to tasks with Status_Flag = 1, a check date, a controller, and a
        // reading or a typical case id above zero, where coalesce treats a null id as 0. Optional
        // columns follow MyApplication checks made at each call. If MyApplication reports GPS and
        // TCErrorTP on and BLE off, the select list becomes "..., Photo_Exists , Lat, Lng ,
        // TCErrorTP " before " from".
        return "select Task_ID, HouseType_ID, Check_Date, Check_Value, TypicalCase_ID, Controller_ID, Photo_Exists "
                + (MyApplication.isEnabledGPS() ? ", Lat, Lng " : "")
                + (MyApplication.isEnabledBLE() ? ", DataSource_ID  " : "")
                + (MyApplication.inputTCErrorTP() ? ", TCErrorTP " : "")
                + " from Tasks where Status_Flag = 1 and Check_Date is not null and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID is not null";
    }

    @Override
    public String getServiceApi() {
        // The Web API is on port 280 of the main host, apart from getServerPort. The trailing
        // slash allows endpoint paths to be appended.
        return "http://host-three.example:280/api/";
    }

    @Override
    public IRemoteService getRemoteService() {
        return new RemoteWebApiService();
    }

    @Override
    public boolean checkMobileMD5() {
        return false;
    }

    @Override
    public int getServerPort() {
        return 11020;
    }

    @Override
    public boolean inputTCErrorTP() {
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
    public boolean isSelfSorting() {
        return false;
    }

    @Override
    public boolean isThemeDark() {
        return true;
    }

    @Override
    public boolean isReCheckable() {
        return false;
    }

    @Override
    public int getMiddleMonthValueMult() {
        return 3;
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
    public boolean showMeterPrecision() {
        return true;
    }

    /**
     * Set to false here, replacing whatever EgmFactory returns.
     */
    @Override
    public boolean usePhotoAPI() {
        return false;
    }
    // endregion
}
