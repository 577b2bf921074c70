/*
 * Checked exception that carries the message the caller passes, unchanged.
 */
package kz.norvelor.core.exceptions;

public class ObjectNotFoundException extends Exception {
    public ObjectNotFoundException(String message) {
        super(message);
    }
}
