/*
 * Writes a send item as seven tab-separated fields: task, house type, check date, check value,
 * typical case, controller and photo flag. Null optional fields are left empty.
 */
package kz.norvelor.services.iserv;

import kz.norvelor.entities.SendItem;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.SendService;

public class SendServiceHelperISERV implements ISendServiceHelper {
	@Override
	public String getString(SendItem item) {
		return item.getTaskId() + "\t" + 
				(item.getHouseTypeId() == null ? "" : item.getHouseTypeId().toString()) + "\t" +
					SendService.sDateFormat.format(item.getCheckDate()) + "\t" +
					(item.getCheckValue() == null ? "" : SendService.sDecimalFormat.format(item.getCheckValue())) + "\t" +
					(item.getTypicalCaseId() != null ? item.getTypicalCaseId().toString() : "") + "\t" +
					item.getControllerId() + "\t" +
					item.getPhotoExists();
	}
}
