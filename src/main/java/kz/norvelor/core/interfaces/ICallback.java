/*
 * Single-method callback that hands one string message to its implementer.
 */
package kz.norvelor.core.interfaces;

public interface ICallback {
    void callback(String message);
}
