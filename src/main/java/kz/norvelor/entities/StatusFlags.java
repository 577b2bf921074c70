package kz.norvelor.entities;

/**
 * Bits combine with |: MODIFIED | SENDED is 3.
 */
public class StatusFlags {
    public static final int MODIFIED = 1; // change values
    public static final int SENDED = 1 << 1; // sended to server
    /**
     * Same bit as MODIFIED.
     */
    public static final int HAS_PHOTO = MODIFIED;
}
