/*
 * Tells whether a check still needs a photo before it can be completed.
 */
package kz.norvelor.services.TarazGas;

import kz.norvelor.core.MyApplication;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.vo.TypicalCase;
import kz.norvelor.services.IPhotoStrategy;

public class PhotoStrategyTarazGas implements IPhotoStrategy{
    @Override
    public boolean needPhoto(CheckInfo cIInfo, TypicalCase selectedCe) {

        // True only with check info present, no photo attached, a case that needs a check value,
        // and either the global bad-check flag or a positive needPhoto.
        return cIInfo != null
                && (MyApplication.isBadCheck() || cIInfo.needPhoto > 0)
                && !cIInfo.hasPhoto
                && selectedCe.needCheckValue();
    }
}
