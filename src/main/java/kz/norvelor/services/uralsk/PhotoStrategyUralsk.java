/*
 * Decides whether a photo must be taken for a check.
 */
package kz.norvelor.services.uralsk;

import kz.norvelor.core.MyApplication;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.vo.TypicalCase;
import kz.norvelor.services.IPhotoStrategy;

public class PhotoStrategyUralsk implements IPhotoStrategy {
    
    @Override
    public boolean needPhoto(CheckInfo info, TypicalCase typicalCase) {
        // True only when info exists and has no photo, either the bad-check flag is set or
        // needPhoto is positive, and the typical case needs a check value.
        return info != null
                && (MyApplication.isBadCheck() || info.needPhoto > 0)
                && !info.hasPhoto
                && typicalCase.needCheckValue();

    }
}
