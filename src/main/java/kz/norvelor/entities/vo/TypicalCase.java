/*
 * Lookup value for a typical case that carries a mutable comment and flags saying whether a check
 * value or a photo is required. Identity rests on the code alone, so these settings can change
 * without affecting equality or hashing.
 */
package kz.norvelor.entities.vo;

public class TypicalCase extends BaseVo {
    private String mComment;
    private boolean mis4Account;
    private boolean mNeedCheckValue;
    private boolean mNeedPhoto;

    public TypicalCase(String code, String name) {
        super(code, name);
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public boolean needCheckValue() {
        return mNeedCheckValue;
    }

    public void setNeedCheckValue(boolean needCheckValue) {
        mNeedCheckValue = needCheckValue;
    }

    public void setNeedPhoto(boolean needPhoto) {
        mNeedPhoto = needPhoto;
    }

    public boolean needPhoto() {
        return mNeedPhoto;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean equals(Object o) {
        // Matches by code only; comment and flags play no part.
        if (o.getClass() == TypicalCase.class) {
            return this.getCode().equals(((TypicalCase) o).getCode());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // A null code hashes to 0, consistent with the code-based equals.
        return getCode() != null ? getCode().hashCode() : 0;
    }
}
