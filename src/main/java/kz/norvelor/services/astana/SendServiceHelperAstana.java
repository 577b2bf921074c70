/*
 * Turns one send item into a single line of seven tab-separated fields, using the shared date and
 * decimal formats from SendService.
 */
package kz.norvelor.services.astana;

import kz.norvelor.entities.SendItem;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.SendService;

public class SendServiceHelperAstana implements ISendServiceHelper {
    @Override
    public String getString(SendItem item) {
         // A null house type, check value or typical case becomes an empty field, so the line
         // keeps seven fields; e.g. a null check value leaves two tabs side by side.
         return item.getTaskId() + "\t" +
                (item.getHouseTypeId() == null ? "" : item.getHouseTypeId().toString()) + "\t" +
                SendService.sDateFormat.format(item.getCheckDate()) + "\t" +
                (item.getCheckValue() == null ? "" : SendService.sDecimalFormat.format(item.getCheckValue())) + "\t" +
                (item.getTypicalCaseId() != null ? item.getTypicalCaseId().toString() : "") + "\t" +
                item.getControllerId() + "\t" +
                item.getPhotoExists();
    }
}
