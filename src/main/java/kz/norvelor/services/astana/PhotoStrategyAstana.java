/*
 * Decides whether a check still needs a photo from its check info and typical case; a null check
 * info always gives false.
 */
package kz.norvelor.services.astana;

import kz.norvelor.core.MyApplication;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.vo.TypicalCase;
import kz.norvelor.services.IPhotoStrategy;

public class PhotoStrategyAstana implements IPhotoStrategy {
	@Override
	public boolean needPhoto(CheckInfo checkInfo, TypicalCase typicalCase) {
		boolean result = false;

		if (checkInfo != null) {
			if (typicalCase.needPhoto()) {
				result = !checkInfo.hasPhoto;
			} else if (typicalCase.needCheckValue()) {
					// A case that needs only a value asks for a photo just when the app flags a
					// bad check or the check info requests one.
					if (MyApplication.isBadCheck() || checkInfo.needPhoto > 0) {
						result = !checkInfo.hasPhoto;
					}
			}
		}

		return result;
	}

}
