/*
 * Requires a photo when the typical case demands one, or when a non-null check is flagged bad,
 * app-wide or for this check, and has no photo yet.
 */
package kz.norvelor.services.KREK;

import kz.norvelor.core.MyApplication;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.vo.TypicalCase;
import kz.norvelor.services.IPhotoStrategy;

public class PhotoStrategyKREK implements IPhotoStrategy {
    @Override
    public boolean needPhoto(CheckInfo checkInfo, TypicalCase typicalCase) {

        boolean needPhoto = checkInfo != null && (MyApplication.isBadCheck() || checkInfo.needPhoto > 0) && !checkInfo.hasPhoto;

        if (typicalCase.needPhoto() || needPhoto) {
            return true;
        } else {
            return false;
        }
    }
}
