/*
 * Lookup value for a house type whose string form is its name, for display in lists.
 */
package kz.norvelor.entities.vo;

public class HouseType extends BaseVo {
    public HouseType(String code, String name) {
        super(code, name);
    }

    @Override
    public String toString() {
        return getName();
    }
}
