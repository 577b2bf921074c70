/*
 * Abstract XFactory base whose only addition is the logo_aktech drawable as the logo resource.
 */
package kz.norvelor.factories;

import kz.norvelor.R;

public abstract class AkTechFactory extends XFactory {

    @Override
    public int getLogoResourceId() {
        return R.drawable.logo_aktech;
    }
}
