/*
 * Lookup value for a supplier, shown by its name but compared and hashed by its code only, so two
 * suppliers with one code are interchangeable in sets and maps.
 */
package kz.norvelor.entities.vo;

import java.util.Objects;

import kz.norvelor.factories.Providers;

public class Supplier extends BaseVo {
    public Supplier(String code) {
        // The public constructor looks up the display name by code in the Providers label map.
        super(code, Providers.getProviderLabels().get(code).toString());
    }

    private Supplier(String code, String name) {
        super(code, name);
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean equals(Object o) {
        if (o.getClass() == Supplier.class) {
            return this.getCode().equals(((Supplier) o).getCode());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getCode());
    }
}
