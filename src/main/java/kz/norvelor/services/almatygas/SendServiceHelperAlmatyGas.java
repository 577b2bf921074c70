/*
 * Turns one send item into a single tab-separated line of seven fields.
 */
package kz.norvelor.services.almatygas;

import kz.norvelor.entities.SendItem;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.SendService;

public class SendServiceHelperAlmatyGas implements ISendServiceHelper {
    @Override
    public String getString(SendItem sendItem) {
        // A null house type becomes an empty field, so the column count stays fixed.
        String htId = sendItem.getHouseTypeId() == null ? "" : sendItem.getHouseTypeId().toString();
       // The fields are task id, house type, check date, value, typical case id, controller id and
       // photo flag. A null value or case id leaves its field empty, so a null value gives two
       // adjacent tabs.
       return sendItem.getTaskId() + "\t"
                + htId + "\t"
                + SendService.sDateFormat.format(sendItem.getCheckDate()) + "\t"
                + (sendItem.getCheckValue() == null ? "" : SendService.sDecimalFormat.format(sendItem.getCheckValue()))  + "\t"
                + (sendItem.getTypicalCaseId() != null ? sendItem.getTypicalCaseId().toString() : "")  + "\t"
                + sendItem.getControllerId()  + "\t"
                +  sendItem.getPhotoExists() ;
    }
}
