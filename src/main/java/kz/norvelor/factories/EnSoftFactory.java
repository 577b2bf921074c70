/*
 * Abstract base whose only override supplies the logo_en_soft drawable resource.
 */
package kz.norvelor.factories;

import kz.norvelor.R;

public abstract class EnSoftFactory extends XFactory {

    @Override
    public int getLogoResourceId() {
        return R.drawable.logo_en_soft;
    }

}
