/*
 * Builds its collaborators and settings from a runtime configuration read through
 * MyApplication.object instead of from constants. Almost every override looks up the key equal to
 * its own method name. It then either casts the value straight to the return type, or switches on
 * it as a class name to decide which object to construct. Nothing is cached, so each call repeats
 * the lookup, and MyApplication.object must hold its values before the first call. When a lookup
 * throws JSONException, the trace is printed and the method falls back to a per-method default:
 * null, 0, false or true for most, and a fixed object or path for a few.
 */
package kz.norvelor.factories;

import android.os.Environment;

import kz.norvelor.R;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.KREK.MeterRepositoryKREK;
import kz.norvelor.db.KREK.TaskInsertHelperKREK;
import kz.norvelor.db.KREK.TaskRepositoryKREK;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.db.TypicalCaseRepository;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.entities.Task;
import kz.norvelor.reporting.Energoservis.ReportingRepositoryEnergoservis;
import kz.norvelor.reporting.IReportingRepository;
import kz.norvelor.reporting.KREK.ReportingRepositoryAktobe;
import kz.norvelor.reporting.KREK.ReportingRepositoryKrek;
import kz.norvelor.reporting.ReportingRepository;
import kz.norvelor.services.AERC.PhotoStrategyAERC;
import kz.norvelor.services.ChecksVerificationService;
import kz.norvelor.services.IRemoteService;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.ITaskHelper;
import kz.norvelor.services.KREK.PhotoStrategyKREK;
import kz.norvelor.services.KREK.SendServiceHelperKREK;
import kz.norvelor.services.KREK.TaskHelperKREK;
import kz.norvelor.services.RemoteWebApiService;

import org.json.JSONException;

public class TestMainFactory extends XFactory {

    public TestMainFactory() {
        super();
    }

    @Override
    public TaskRepository createTaskRepository() {
        try {

            // The stored value is cast to String and matched as a class name. Only
            // TaskRepositoryKREK is recognised, so any other name falls out of the switch and,
            // like a failed lookup, returns null.
            switch ((String) MyApplication.object.get("createTaskRepository")) {
                case "TaskRepositoryKREK": return new TaskRepositoryKREK();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public ITaskHelper createTaskHelper() {
        try {

            // Follows the same name-to-class pattern, with TaskHelperKREK as the only accepted
            // value; anything else returns null.
            switch ((String) MyApplication.object.get("createTaskHelper")) {
                case "TaskHelperKREK": return new TaskHelperKREK();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public MeterRepository createMeterRepository() {
        try {

            // Only MeterRepositoryKREK maps to an object. Other names and failed lookups both
            // return null.
            switch ((String) MyApplication.object.get("createMeterRepository")) {
                case "MeterRepositoryKREK": return new MeterRepositoryKREK();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public ISendServiceHelper createSendServiceHelper() {
        try {

            // SendServiceHelperKREK is the one accepted value; any other name returns null.
            switch ((String) MyApplication.object.get("createSendServiceHelper")) {
                case "SendServiceHelperKREK": return new SendServiceHelperKREK();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public ChecksVerificationService getChecksVerificationService() {
        try {

            // Here the configured value names the photo strategy rather than the service. For
            // example, "PhotoStrategyAERC" yields a new ChecksVerificationService wrapping a
            // PhotoStrategyAERC. A name other than the two listed returns null instead of a
            // service.
            switch ((String) MyApplication.object.get("getChecksVerificationService")) {

                case "PhotoStrategyKREK": return new ChecksVerificationService(new PhotoStrategyKREK());
                case "PhotoStrategyAERC": return new ChecksVerificationService(new PhotoStrategyAERC());

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public TypicalCaseRepository getTypicalCaseRepository() {
        try {

            // A string switch compares with equals, which is case-sensitive. The key must
            // therefore hold exactly TypicalCaseRepository; a differently cased name returns null.
            switch ((String) MyApplication.object.get("getTypicalCaseRepository")) {
                case "TypicalCaseRepository": return new TypicalCaseRepository();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public IInsertHelper<Task> createTaskInsertHelper() {
        try {

            // TaskInsertHelperKREK is the one accepted value; any other name returns null.
            switch ((String) MyApplication.object.get("createTaskInsertHelper")) {
                case "TaskInsertHelperKREK": return new TaskInsertHelperKREK();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String getServerName() {
        // The string settings below share one shape. res starts as null and is replaced only when
        // the lookup succeeds, so a missing entry reaches the caller as null.
        String res = null;

        try {
            res = (String) MyApplication.object.get("getServerName");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public int getServerPort() {

        int res = 0;

        try {
            // The cast to int unboxes the stored object. If the lookup throws, the port stays at
            // 0.
            res = (int) MyApplication.object.get("getServerPort");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public String getServiceApi() {
        String res = null;

        try {
            res = (String) MyApplication.object.get("getServiceApi");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public String getFtpServerName() {
        String res = null;

        try {
            res = (String) MyApplication.object.get("getFtpServerName");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public int getFtpServerPort() {
        int res = 0;

        try {
            // Falls back to 0 when the lookup fails, whereas the fixed factories in this package
            // return 21.
            res = (int) MyApplication.object.get("getFtpServerPort");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public String getFtpServerUserName() {
        String res = null;

        try {
            res = (String) MyApplication.object.get("getFtpServerUserName");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public String getFtpServerPassword() {
        String res = null;

        try {
            // The password is read like any other string setting, so it is null when the entry is
            // absent.
            res = (String) MyApplication.object.get("getFtpServerPassword");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public String getApplicationFileName() {
        String res = null;

        try {
            res = (String) MyApplication.object.get("getApplicationFileName");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public int getLogoResourceId() {
        try {

            // Maps the configured name to a drawable resource, with "logo_egm" as the only
            // recognised value. Any other value, or a failed lookup, returns 0, which Android
            // never assigns as a resource id.
            switch ((String)MyApplication.object.get("getLogoResourceId")) {

                case ("logo_egm"):      return R.drawable.logo_egm;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public String getSql4Send() {
        // Unlike the other methods, this one reads no key of its own. The query text matches
        // QSJXFactory's, and its optional columns follow MyApplication's flags rather than this
        // class's overrides.
        return "select Task_ID, HouseType_ID, Check_Date, Check_Value, TypicalCase_ID, Controller_ID, Photo_Exists "
                + (MyApplication.isEnabledGPS() ? ", Lat, Lng " : "")
                + (MyApplication.isEnabledBLE() ? ", DataSource_ID  " : "")
                + (MyApplication.inputTCErrorTP() ? ", TCErrorTP " : "")
                + " from Tasks where Status_Flag = 1 and Check_Date is not null and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID is not null";
    }

    @Override
    public IRemoteService getRemoteService() {
        try {

            // The matched case and the fallback below both construct a RemoteWebApiService. Unlike
            // the other object methods, this one therefore never returns null.
            switch ((String) MyApplication.object.get("getRemoteService")) {
                case "RemoteWebApiService": return new RemoteWebApiService();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new RemoteWebApiService();
    }

    @Override
    public String getDatabasePath() {
        String res;

        try {
            // The configured value is appended as is to the app's private databases directory. It
            // should therefore be a bare file name: for example, "tasks.sqlite" yields that file
            // inside that directory.
            res = "/data/data/kz.norvelor/databases/" + (String) MyApplication.object.get("getDatabasePath");
        } catch (JSONException e) {
            e.printStackTrace();
            // On a failed lookup the path points to a fixed file on external storage instead. The
            // two outcomes therefore open different databases.
            res = Environment.getExternalStorageDirectory().getPath() + "/database/KpkDes.sqlite";
        }

        return res;

    }

    @Override
    public int getMiddleMonthValueMult() {
        // Defaults to 0 when the lookup fails, whereas the fixed factories return 3.
        int res = 0;

        try {
            res = (int) MyApplication.object.get("getMiddleMonthValueMult");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public IReportingRepository getReportingRepository() {
        try {

            // Three names select ReportingRepositoryAktobe, ReportingRepositoryKrek or
            // ReportingRepositoryEnergoservis. Anything else, including a failed lookup, falls
            // through to a base ReportingRepository, so this method never returns null.
            switch ((String) MyApplication.object.get("getReportingRepository")) {
                case "ReportingRepositoryAktobe": return new ReportingRepositoryAktobe();
                case "ReportingRepositoryKrek": return new ReportingRepositoryKrek();
                case "ReportingRepositoryEnergoservis": return new ReportingRepositoryEnergoservis();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ReportingRepository();
    }

    @Override
    public boolean isEnabledGPS() {
        // The boolean settings from here on share one shape. res holds the default, and the stored
        // value (unboxed by the cast) replaces it only when get succeeds, so a missing key leaves
        // the default. Most of them default to false.
        boolean res = false;

        try {
            res = (boolean) MyApplication.object.get("isEnabledGPS");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public boolean isEnabledBLE() {
        boolean res = false;

        try {
            res = (boolean) MyApplication.object.get("isEnabledBLE");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public boolean useZoneInfo() {
        boolean res = false;

        try {
            res = (boolean) MyApplication.object.get("useZoneInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public boolean inputTCErrorTP() {
        boolean res = false;

        try {
            res = (boolean) MyApplication.object.get("inputTCErrorTP");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public boolean checkMobileMD5() {
        boolean res = false;

        try {
            res = (boolean) MyApplication.object.get("checkMobileMD5");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public boolean showMeterPrecision() {
        boolean res = false;

        try {
            res = (boolean) MyApplication.object.get("showMeterPrecision");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public boolean isTPZone() {
        boolean res = false;

        try {
            res = (boolean) MyApplication.object.get("isTPZone");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public boolean isStreetZone() {
        boolean res = false;

        try {
            res = (boolean) MyApplication.object.get("isStreetZone");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public boolean isZoneByDate() {
        boolean res = false;

        try {
            res = (boolean) MyApplication.object.get("isZoneByDate");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public boolean isSelfSorting() {
        boolean res = false;

        try {
            res = (boolean) MyApplication.object.get("isSelfSorting");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public boolean isThemeDark(){
        // One of the settings that defaults to true: a configuration without this key behaves as
        // if the flag were set.
        boolean res = true;

        try {
            res =  (boolean) MyApplication.object.get("isThemeDark");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public boolean isReCheckable() {
        boolean res = false;

        try {
            res = (boolean) MyApplication.object.get("isReCheckable");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public boolean usePhotoAPI() {
        boolean res = false;

        try {
            res = (boolean) MyApplication.object.get("usePhotoAPI");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public boolean isSendChecksBeforePhoto() {
        boolean res = false;

        try {
            res = (boolean) MyApplication.object.get("isSendChecksBeforePhoto");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public boolean isDecimalChecks() {
        // Also defaults to true when the key is missing.
        boolean res = true;

        try {
            res = (boolean) MyApplication.object.get("isDecimalChecks");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }


    @Override
    public boolean isSearchAgreementNumOnlyDigits() {
        // Defaults to true, unlike isSearchFactoryNumOnlyDigits below, which defaults to false.
        boolean res = true;

        try {
            res =  (boolean) MyApplication.object.get("isSearchAgreementNumOnlyDigits");
        } catch (JSONException e) {
            e.printStackTrace();
       }

       return res;
    }


    @Override
    public boolean isRePhotoOnTypicalCaseChange() {
        boolean res = false;

        try {
            res = (boolean) MyApplication.object.get("isRePhotoOnTypicalCaseChange");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }


    @Override
    public boolean isSearchFactoryNumOnlyDigits() {
        boolean res = false;

        try {
            res = (boolean) MyApplication.object.get("isSearchFactoryNumOnlyDigits");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }


    @Override
    public boolean isSearchServerAgreementNum() {
        boolean res = false;

        try {
            res = (boolean) MyApplication.object.get("isSearchServerAgreementNum");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }


    @Override
    public boolean isNotifyEditable() {
        boolean res = false;

        try {
            res = (boolean) MyApplication.object.get("isNotifyEditable");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public boolean isNotifyEditMobileNumber() {
        // Defaults to true. With neither notify key present, isNotifyEditable gives false and this
        // method gives true.
        boolean res = true;

        try {
            res =  (boolean) MyApplication.object.get("isNotifyEditMobileNumber");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;

    }

    @Override
    public boolean isCheckImageLoadEnabled() {
        // Defaults to true. It is one of five flags with a true default, along with isThemeDark,
        // isDecimalChecks, isSearchAgreementNumOnlyDigits and isNotifyEditMobileNumber.
        boolean res = true;

        try {
            res = (boolean) MyApplication.object.get("isCheckImageLoadEnabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

}
