/*
 * Abstract base giving each entity an untyped id, a name and an empty marker that setEmpty turns
 * on and nothing here turns off; subclasses override the id and name accessors to derive them.
 */
package kz.norvelor.entities;

public abstract class BaseEntity {
    Object mId;
    String mName;

    private boolean isEmpty = false;

    public void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setId(Object id) {
        this.mId = id;
    }

    public Object getId() {
        return mId;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty() {
        isEmpty = true;
    }
}
