/*
 * Turns one SendItem into a single tab-separated line of seven fields, in a fixed column order.
 */
package kz.norvelor.services.uralskjur;

import kz.norvelor.entities.SendItem;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.SendService;

public class SendServiceHelperUralskJur implements ISendServiceHelper {

    public SendServiceHelperUralskJur() {
    }

    @Override
    public String getString(SendItem sendItem) {
        // A null house type, check value or typical case becomes an empty field, so every line
        // keeps seven columns; the date and value use SendService's shared formats.
        return String.valueOf(sendItem.getTaskId()) + '\t'
                + (sendItem.getHouseTypeId() == null ? "" : sendItem.getHouseTypeId().toString()) + '\t'
                + SendService.sDateFormat.format(sendItem.getCheckDate()) + '\t'
                + (sendItem.getCheckValue() == null ? "" : SendService.sDecimalFormat.format(sendItem.getCheckValue())) + '\t'
                + (sendItem.getTypicalCaseId() == null ? "" : sendItem.getTypicalCaseId().toString()) + '\t'
                + String.valueOf(sendItem.getControllerId()) + '\t'
                + String.valueOf(sendItem.getPhotoExists());
    }
}
