/*
 * Turns one SendItem into a single tab-separated upload line. The columns are task id, house type,
 * check date and value, typical case, controller and photo flag, with the date and value formatted
 * by SendService's shared formatters.
 */
package kz.norvelor.services.AERC;

import kz.norvelor.entities.SendItem;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.SendService;

public class SendServiceHelperAtyrau implements ISendServiceHelper {
    @Override
    public String getString(SendItem item) {
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(String.valueOf(item.getTaskId()));

        stringBuilder.append('\t');
        // A null house type, check value or typical case is written as an empty column, so every
        // later value keeps its position in the line.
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

        return stringBuilder.toString();
    }

}
