/*
 * Collects unsent task, BLE and notify data from the registry's TaskRepository. It formats task
 * items into newline-separated text through the injected helper, and afterwards marks items as
 * sent by setting their status to 2. The shared formatters define the date and number text used in
 * outgoing data.
 */
package kz.norvelor.services;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.entities.AccountNotifyData;
import kz.norvelor.entities.BLEData;
import kz.norvelor.entities.BLEDataResult;
import kz.norvelor.entities.SendItem;
import kz.norvelor.services.photocheck.PhotoCheckService;

public class SendService {

    private final ISendServiceHelper mSendServiceHelper;

    /**
     * Uses the US locale so that the date text does not depend on the device language.
     */
    public final static DateFormat sDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss",
            Locale.US);

    public final static DecimalFormat sDecimalFormat;
    static {
        Locale ruLocale = new Locale("ru");
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(ruLocale);
        // The Russian locale's default decimal separator is a comma, so it is forced to '.'; for
        // example 1234.5 formats as "1234.5" and 3.0 as "3".
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormatSymbols.setMinusSign('-');
        // Up to two fraction digits with trailing zeros dropped, and no grouping separator,
        // because the pattern has no comma.
        sDecimalFormat = new DecimalFormat("##########.##", decimalFormatSymbols);
    }

    public SendService(ISendServiceHelper sendServiceHelper) {
        mSendServiceHelper = sendServiceHelper;
    }

    /**
     * True when either task data or photos are pending.
     */
    public boolean hasDataOrPhoto2Send() {
        TaskRepository taskRepository = (TaskRepository)MyApplication.Registry.get("TaskRepository");
        PhotoCheckService photoCheckService = (PhotoCheckService)MyApplication.Registry.get("PhotoCheckService");
        return taskRepository.hasData2Send() || photoCheckService.hasPhoto2Send();
    }

    public List<SendItem> getData4Send() {
        TaskRepository taskRepository = (TaskRepository)MyApplication.Registry.get("TaskRepository");
        return taskRepository.getData4Send();
    }

    public List<BLEData> getBLEData4Send() {
        TaskRepository taskRepository = (TaskRepository)MyApplication.Registry.get("TaskRepository");
        return taskRepository.getBLEData4Send();
    }

    public List<AccountNotifyData> getNotifyData4Send() {
        TaskRepository taskRepository = (TaskRepository)MyApplication.Registry.get("TaskRepository");
        return taskRepository.getNotifyData4Send();
    }

    /**
     * Items are joined with '\n' and no trailing newline; an empty list gives "".
     */
    public String getString(List<SendItem> data){

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < data.size(); i++) {

            if(i > 0)
                sb.append('\n');

            SendItem item = data.get(i);
            sb.append(mSendServiceHelper.getString(item));
        }

        return sb.toString();
    }

    /**
     * Status 2 is written per meter id for each result returned.
     */
    public static void markBLESended(List<BLEDataResult> data){

        for (BLEDataResult item : data) {
            TaskRepository taskRepository = (TaskRepository) MyApplication.Registry.get("TaskRepository");
            taskRepository.updateBLEStatus(item.Meter_ID, 2);
        }

    }

    public static void markSended(List<SendItem> data){

        for (SendItem item : data) {
            TaskRepository taskRepository = (TaskRepository) MyApplication.Registry.get("TaskRepository");
            taskRepository.updateStatus(item.getTaskId(), 2);
        }

    }

    /**
     * When saveStatus is true, each item keeps its own status; otherwise it is set to 2 as in the
     * overload above.
     */
    public static void markSended(List<SendItem> data, Boolean saveStatus){

        for (SendItem item : data) {
            TaskRepository taskRepository = (TaskRepository) MyApplication.Registry.get("TaskRepository");
            taskRepository.updateStatus(item.getTaskId(), saveStatus ? item.getStatus() : 2);
        }

    }
}
