/*
 * Shared base that defaults GPS to off and supplies the logo_egm drawable for its subclasses.
 */
package kz.norvelor.factories;

import kz.norvelor.R;

public abstract class EgmFactory extends XFactory {

    @Override
    public boolean isEnabledGPS() {
        return false;
    }

    @Override
    public int getLogoResourceId() {
        return R.drawable.logo_egm;
    }

}
