/*
 * Public-field record tying a controller and meter to BLE address, MAC, factory number and device
 * id.
 */
package kz.norvelor.entities;

@SuppressWarnings("unused")
public class BLEData {

    public int
        Controller_ID,
        Meter_ID,
        BLEDeviceAddr;

    public String
        BLEMacAddr,
        Factory_Number,
        Device_ID;

}
