/*
 * Turns one SendItem into a tab-separated upload line. The columns are task, house type, date,
 * value, typical case, controller, photo flag, latitude and longitude. The TP error is added as a
 * tenth column only when its input is switched on in the application.
 */
package kz.norvelor.services.KREK;

import kz.norvelor.core.MyApplication;
import kz.norvelor.entities.SendItem;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.SendService;

public class SendServiceHelperKREK implements ISendServiceHelper {

    @Override
    public String getString(SendItem item) {
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(String.valueOf(item.getTaskId()));

        stringBuilder.append('\t');
        // A null house type, check value or typical case becomes an empty column, so the later
        // columns keep their positions.
        stringBuilder.append(item.getHouseTypeId() == null ? "" : item.getHouseTypeId().toString());

        stringBuilder.append('\t');
        stringBuilder.append(SendService.sDateFormat.format(item.getCheckDate()));

        stringBuilder.append('\t');
        stringBuilder.append(item.getCheckValue() == null ? "" : SendService.sDecimalFormat.format(item.getCheckValue()));

        stringBuilder.append('\t');
        stringBuilder.append(item.getTypicalCaseId() != null ? item.getTypicalCaseId().toString() : "");

        stringBuilder.append('\t');
        stringBuilder.append(String.valueOf(item.getControllerId()));

        stringBuilder.append('\t');
        stringBuilder.append(String.valueOf(item.getPhotoExists()));

        stringBuilder.append('\t');
        stringBuilder.append(String.valueOf(item.getLatitude()));

        stringBuilder.append('\t');
        stringBuilder.append(String.valueOf(item.getLongitude()));

        // Ошибка ТП передаётся, только если её ввод включён
        if (MyApplication.inputTCErrorTP()){
            // The line has nine columns while the setting is off and ten while it is on.
            // TaskHelperKREK reads the TP error under the same setting.
            stringBuilder.append('\t');
            stringBuilder.append(String.valueOf(item.getTCErrorTP()));
        }

        return stringBuilder.toString();
    }
}
