/*
 * Decides whether a water check still needs a photo attached.
 */
package kz.norvelor.services.water;

import kz.norvelor.core.MyApplication;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.vo.TypicalCase;
import kz.norvelor.services.IPhotoStrategy;

public class PhotoStrategyWater implements IPhotoStrategy {

    /**
     * Определяет нужно ли фото
     */
    @Override
    public boolean needPhoto(CheckInfo checkInfo, TypicalCase typicalCase)
    {
        if(checkInfo == null) return false;
        // Photo-requiring cases need one until a photo exists; otherwise only value-checking cases
        // do, when a bad check is flagged or needPhoto is positive.
        return typicalCase.needPhoto() ? !checkInfo.hasPhoto :
                typicalCase.needCheckValue() && (MyApplication.isBadCheck() || (checkInfo.needPhoto > 0)) &&
                        !checkInfo.hasPhoto;
    }
}
