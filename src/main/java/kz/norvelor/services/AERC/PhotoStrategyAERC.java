/*
 * Decides whether a meter check needs a photo. It does when the typical case demands one, when a
 * non-null check is flagged bad (app-wide or for this check) and still has no photo, or, for
 * utility codes 1 and 2, when the reading grew by 15 or more.
 */
package kz.norvelor.services.AERC;

import kz.norvelor.core.MyApplication;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.vo.TypicalCase;
import kz.norvelor.services.IPhotoStrategy;

public class PhotoStrategyAERC implements IPhotoStrategy {

    @Override
    public boolean needPhoto(CheckInfo checkInfo, TypicalCase typicalCase) {

        boolean badCheck = (checkInfo != null && (MyApplication.isBadCheck() || checkInfo.needPhoto > 0) && !checkInfo.hasPhoto);
        if (checkInfo != null && !badCheck && checkInfo.checkValue != null) {
            if (MyApplication.getCurrentMeter().getUtilityCode() == 2 || MyApplication.getCurrentMeter().getUtilityCode() == 1) {
                // A missing previous reading counts as 0. For example, 120 after 100 gives a delta
                // of 20, which forces a photo, while 10 with no previous reading gives 10 and does
                // not.
                double delta = checkInfo.checkValue - (checkInfo.prevValue == null ? 0 : checkInfo.prevValue);
                if (delta >= 15) {
                    badCheck = true;
                } else {
                    badCheck = false;
                }
            }
        }

        // typicalCase is used without a null check, so callers must always pass one.
        boolean needPhoto = typicalCase.needPhoto();

        if (needPhoto || badCheck) {
            return true;
        }

        return false;
    }
}
