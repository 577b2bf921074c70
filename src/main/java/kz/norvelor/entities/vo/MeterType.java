/*
 * Lookup value for a meter type that adds a fixed description to the inherited code and name.
 */
package kz.norvelor.entities.vo;

public class MeterType extends BaseVo {
    private final String mDescription;

    public MeterType(String code, String name, String description) {
        super(code, name);
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
