/*
 * Public-field record of a BLE MAC, factory number and meter id; NonUnique_Meter_ID is boxed, so
 * it may be null.
 */
package kz.norvelor.entities;

@SuppressWarnings("unused")
public class BLEDataResult {

    public String
        BLEMacAddr,
        Factory_Number,
        NonUnique_Factory_Number;

    public int Meter_ID;

    public Integer NonUnique_Meter_ID;

}
