/*
 * Serialises one SendItem into a single tab-separated line for sending: task id, house type, check
 * date, check value, typical case, controller id and photo flag, in that fixed order.
 */
package kz.norvelor.services.water;

import kz.norvelor.entities.SendItem;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.SendService;

public class SendServiceHelperWater implements ISendServiceHelper {

    /**
     * Формирование строки для отправки задания
     */
    @Override
    public String getString(SendItem sendItem)
    {
        // --- ID задания, ID дома в Справочнике, дата проверки, показание прибора,
        // --- тип камерального случая, ид контролёра, наличие фото
        String houseTypeText = sendItem.getHouseTypeId() == null ? "" : sendItem.getHouseTypeId().toString();
        // Null optional fields become empty strings so each line keeps its seven fields in place,
        // e.g. a missing check value yields two adjacent tabs.
        String checkValueText = sendItem.getCheckValue() == null ? "" : SendService.sDecimalFormat.format(sendItem.getCheckValue());
        String typicalCaseText = sendItem.getTypicalCaseId() == null ? "" : sendItem.getTypicalCaseId().toString();
        return String.valueOf(sendItem.getTaskId()) + '\t' + houseTypeText + '\t' +
                SendService.sDateFormat.format(sendItem.getCheckDate()) + '\t' + checkValueText + '\t' +
                typicalCaseText + '\t' + String.valueOf(sendItem.getControllerId()) +
                '\t' + String.valueOf(sendItem.getPhotoExists());
    }
}
