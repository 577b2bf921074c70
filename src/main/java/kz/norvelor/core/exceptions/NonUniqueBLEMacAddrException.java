/*
 * Checked exception for a Bluetooth address that is already bound to another serial; the Russian
 * message takes its arguments in the order address, this serial, other serial.
 */
package kz.norvelor.core.exceptions;

public class NonUniqueBLEMacAddrException extends Exception {
    public NonUniqueBLEMacAddrException(String serialThis, String ble, String serialOther) {
        super(String.format("Адрес блютуз \"%s\" на ПУ \"%s\" уже привязан к ПУ \"%s\"!", ble, serialThis, serialOther));
    }
}
