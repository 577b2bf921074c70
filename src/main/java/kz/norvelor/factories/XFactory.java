/*
 * Defines the per-provider configuration contract that XFactories hands out by key. Each concrete
 * factory supplies FTP and server connection details, the SQL used for sending, resource and file
 * names, and creates the repositories and helpers the app works with. Feature switches are plain
 * methods with defaults here, so a subclass overrides only those whose behaviour differs for its
 * provider.
 */
package kz.norvelor.factories;

import java.util.LinkedList;
import java.util.List;

import kz.norvelor.Settings;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.db.TypicalCaseRepository;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.entities.Task;
import kz.norvelor.entities.vo.Supplier;
import kz.norvelor.reporting.IReportingRepository;
import kz.norvelor.reporting.ReportingRepository;
import kz.norvelor.services.ChecksVerificationService;
import kz.norvelor.services.IRemoteService;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.ITaskHelper;
import kz.norvelor.services.RemoteWebApiService;

public abstract class XFactory {
    public abstract String getFtpServerName();
    public abstract int getFtpServerPort();
    public abstract String getFtpServerUserName();
    public abstract String getFtpServerPassword();

    public abstract String getSql4Send();
    public abstract String getApplicationFileName();

    public abstract String getServerName();
    public abstract int getServerPort();

    public abstract int getLogoResourceId();

    /**
     * The optional switches return fixed defaults and hold no state. A subclass changes a
     * behaviour only by overriding the method.
     */
    public boolean usePhotoAPI(){
        return false;
    }

    public abstract TaskRepository createTaskRepository();
    public abstract ITaskHelper createTaskHelper();

    public boolean isSearchAgreementNumOnlyDigits(){
        return true;
    }
    public boolean isSearchFactoryNumOnlyDigits(){
        return true;
    }

    public abstract ChecksVerificationService getChecksVerificationService();
    public boolean isCheckImageLoadEnabled() {
        return true;
    }

    public boolean isRePhotoOnTypicalCaseChange(){
        return false;
    }
    public boolean isReCheckable(){
        return false;
    }
    public boolean isNotifyEditable(){
        return false;
    }
    public boolean isNotifyEditMobileNumber(){
        return true;
    }

    public boolean useZoneInfo(){
        return false;
    }
    public boolean isDecimalChecks(){
        return true;
    }
    public boolean showMeterPrecision(){
        return false;
    }

    public abstract int getMiddleMonthValueMult();

    /**
     * Null by default; only a subclass that overrides this yields a value.
     */
    public String getServiceApi(){
        return null;
    };

    public boolean inputTCErrorTP(){
        return false;
    }

    public boolean isSelfSorting() {
        return false;
    }

    /**
     * The three zone switches default to false and are independent methods, so nothing here stops
     * a subclass from enabling more than one.
     */
    public boolean isStreetZone(){
        return false;
    }
    public boolean isTPZone(){
        return false;
    }
    public boolean isZoneByDate(){
        return false;
    }

    public abstract MeterRepository createMeterRepository();
    public abstract TypicalCaseRepository getTypicalCaseRepository();

    public boolean isThemeDark(){
        return false;
    }

    public boolean isSendChecksBeforePhoto(){
        return false;
    }

    public abstract ISendServiceHelper createSendServiceHelper();

    public boolean isEnabledBLE() {
        return false;
    }

    public boolean isSearchServerAgreementNum(){
        return false;
    }

    public boolean isEnabledGPS() {
        return false;
    }

    /**
     * Creates a new RemoteWebApiService on every call rather than sharing one, so any state it
     * holds is not kept between calls.
     */
    public IRemoteService getRemoteService(){
        return new RemoteWebApiService();
    }

    /**
     * Fixed absolute path inside the private data directory of package kz.norvelor; a provider that
     * keeps its database elsewhere must override this.
     */
    public String getDatabasePath(){
        return  "/data/data/kz.norvelor/databases/KpkDes.sqlite";
    }

    public abstract IInsertHelper<Task> createTaskInsertHelper();
    /**
     * Builds a fresh one-element list on each call, naming only the supplier for
     * Settings.PROVIDER. A provider with several suppliers overrides this. Callers may modify the
     * returned LinkedList without affecting later calls.
     */
    public List<Supplier> getSuppliers(){
        List<Supplier> suppliers = new LinkedList<>();
        suppliers.add(new Supplier(Settings.PROVIDER));
        return suppliers;
    }

    /**
     * Like getRemoteService, this returns a newly constructed ReportingRepository on each call.
     */
    public IReportingRepository getReportingRepository(){
        return new ReportingRepository();
    }

    public boolean checkMobileMD5() { return false; }
}
