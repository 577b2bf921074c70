/*
 * Photo rule that never asks for a photo: needPhoto returns false whatever the check, its flags or
 * the typical case.
 */
package kz.norvelor.services.KEC;

import kz.norvelor.core.MyApplication;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.vo.TypicalCase;
import kz.norvelor.services.IPhotoStrategy;

public class PhotoStrategyKEC implements IPhotoStrategy {
    @Override
    public boolean needPhoto(CheckInfo checkInfo, TypicalCase typicalCase) {
        if (checkInfo != null && (MyApplication.isBadCheck() || checkInfo.needPhoto > 0)) {
            boolean hasPhoto = checkInfo.hasPhoto;
        }
        return false;
    }
}
