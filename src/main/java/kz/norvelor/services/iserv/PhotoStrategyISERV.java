/*
 * Requires a photo only when the check info exists, the app flags a bad check or the info requests
 * a photo, no photo is attached yet, and the typical case needs a check value.
 */
package kz.norvelor.services.iserv;

import kz.norvelor.core.MyApplication;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.vo.TypicalCase;
import kz.norvelor.services.IPhotoStrategy;

public class PhotoStrategyISERV implements IPhotoStrategy {
	@Override
	public boolean needPhoto(CheckInfo checkInfo, TypicalCase typicalCase) {
		boolean result = false;
		
		if (checkInfo != null && (MyApplication.isBadCheck() || checkInfo.needPhoto > 0)) {
			if (!checkInfo.hasPhoto) {
				result = typicalCase.needCheckValue() ? true : false;
			}
			
		}
		
		return result;
	}

}
