/*
 * Immutable base for lookup values. It holds a code and a display name, both set once by the
 * package-private constructor.
 */
package kz.norvelor.entities.vo;

public abstract class BaseVo {

    private final String mCode;
    private final String mName;

    BaseVo(String code, String name) {
        mCode = code;
        mName = name;
    }

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }
}
