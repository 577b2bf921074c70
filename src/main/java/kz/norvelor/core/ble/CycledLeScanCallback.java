/*
 * Receives each Bluetooth LE scan result and a separate signal when a scan cycle ends.
 */
package kz.norvelor.core.ble;

import android.bluetooth.BluetoothDevice;

public interface CycledLeScanCallback {
    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
    void onCycleEnd();
}
