/*
 * Tells whether a photo is still required for a check; the answer is false when check info is null
 * or a photo already exists.
 */
package kz.norvelor.services.almatygas;

import kz.norvelor.core.MyApplication;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.vo.TypicalCase;
import kz.norvelor.services.IPhotoStrategy;

public class PhotoStrategyAlmatyGas implements IPhotoStrategy{
    @Override
    public boolean needPhoto(CheckInfo cIInfo, TypicalCase selectedCe) {

        if (cIInfo != null)
        {
            // A case that demands a photo needs one, whatever the flags say.
            if(selectedCe.needPhoto()) {
                return !cIInfo.hasPhoto;
            }
            // Otherwise a photo is needed only for cases needing a check value, when the bad-check
            // flag is set or needPhoto is positive.
            if (selectedCe.needCheckValue()
                    && (MyApplication.isBadCheck() || cIInfo.needPhoto > 0))
            {
                return !cIInfo.hasPhoto;
            }
        }
        return false;
    }
}
