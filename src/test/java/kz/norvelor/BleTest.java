/*
 * Drives the meter-reading app against Robolectric's Bluetooth shadows, with the test acting as
 * the BLE meter. Each test logs in and walks the zone, house and flat lists to one meter's
 * ChecksEditActivity. From there it either binds a scanned device through the search and add
 * screens, or reads a meter that is already bound. The meter side waits for the app's LE scan
 * callback and hands it a device. It then attaches the HM-10 service to the resulting GATT,
 * signals the connection and answers each request the app writes to ffe1 with a notification built
 * by frame and registers. Results are checked on screen, in the Tasks table and in what the fake
 * server received.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static kz.norvelor.RouteSteps.enter;
import static kz.norvelor.RouteSteps.sql;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.norvelor.activities.BleMeterAddActivity;
import kz.norvelor.activities.BleMeterSearchActivity;
import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.FlatListActivity;
import kz.norvelor.activities.HouseListActivity;
import kz.norvelor.activities.SendDataActivity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.helpers.RepositoryHelper;

/** BLE meters over Robolectric's Bluetooth shadows; the test plays the meter's side of the GATT exchange. */
@RunWith(RobolectricTestRunner.class)
public class BleTest {
    /**
     * Every test scans and binds this device address; the bound-meter tests store it through
     * updateBLE before opening the meter, and the upload test expects it back from the server.
     */
    private static final String MAC = "C8:FD:19:4A:10:01";
    private static final UUID HM10_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID HM10_RX_TX = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Looked up and enabled in setUp; the helpers read its shadow for the registered LE scan
     * callbacks and create devices from it with getRemoteDevice.
     */
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // reset comes before the BLE setup below, so each test starts with BLE switched on in the
        // server flag, the package manager and the adapter alike.
        reset();
        server.setFlag("isEnabledBLE", true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = app().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /** Ул. Абая 12, кв 1 (ТП-101): meter 70001, factory number 0112345, tasks 900011 (D) and 900012 (N). */
    private ChecksEditActivity openMeter(ZoneListActivity zones) throws Exception {
        // Entries are picked by their visible labels, so renaming the zone, street or flat in the
        // test data breaks this walk.
        pick(zones, R.id.tp_list_view, "ТП-101");
        pick(await(HouseListActivity.class), R.id.street_house_list, "ул. Абая дом 12");
        pick(await(FlatListActivity.class), R.id.flat_list_view, "1");
        ChecksEditActivity checks = await(ChecksEditActivity.class);
        // The activity is returned only once its main view is shown, which the callers' clicks and
        // scan waits rely on.
        idleUntil(() -> checks.findViewById(R.id.ChecksEdit_MainView).getVisibility() == View.VISIBLE);
        return checks;
    }

    /** A meter protocol frame: the bytes, then the CRC-16 (poly 0xA001, init 0xFFFF), high byte first. */
    private static byte[] frame(int... bytes) {
        // The output is the input plus two CRC bytes; the cast cuts each int to its low 8 bits,
        // and the mask below makes the CRC use those same 8 bits.
        byte[] f = new byte[bytes.length + 2];
        int crc = 0xFFFF;
        for (int i = 0; i < bytes.length; i++) {
            f[i] = (byte) bytes[i];
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                // Reflected CRC-16: for each of the 8 bits, least significant first, the low bit
                // decides whether the shifted register is XORed with 0xA001.
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        // The 16-bit register goes out high byte first; each cast keeps only the low 8 bits of the
        // shifted value.
        f[bytes.length] = (byte) (crc >> 8);
        f[bytes.length + 1] = (byte) crc;
        return f;
    }

    /** Three 5-byte little-endian counters (hundredths) after address, function and byte count. */
    private static byte[] registers(int addr, long... hundredths) {
        // 18 bytes: the address, function 0x03, byte count 15, then 3 counters of 5 bytes each;
        // hundredths must hold at least 3 values, or the loop throws
        // ArrayIndexOutOfBoundsException.
        int[] b = new int[18];
        b[0] = addr;
        b[1] = 0x03;
        b[2] = 15;
        for (int t = 0; t < 3; t++) {
            for (int k = 0; k < 5; k++) {
                // Byte k of counter t holds bits 8k to 8k+7, lowest first; for 60050 (0xEA92) that
                // gives 0x92, 0xEA, 0, 0, 0. Bits above 40 are dropped.
                b[3 + t * 5 + k] = (int) (hundredths[t] >> (8 * k)) & 0xFF;
            }
        }
        return frame(b);
    }

    /** The HM-10 module: service ffe0, characteristic ffe1 with its notification descriptor 2902. */
    private static BluetoothGattCharacteristic hm10(BluetoothGatt gatt) {
        // Each call builds a fresh service; the tests call this once per GATT and before
        // notifyConnection, so the service is already discoverable when the app reacts to the
        // connection.
        BluetoothGattService service = new BluetoothGattService(HM10_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rxTx = new BluetoothGattCharacteristic(HM10_RX_TX,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        rxTx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rxTx);
        shadowOf(gatt).addDiscoverableService(service);
        return rxTx;
    }

    /** The meter answers the app's last request (which must be the expected one) with a notification. */
    private static void answer(BluetoothGatt gatt, BluetoothGattCharacteristic rxTx, byte[] expectedRequest, byte[] reply) {
        // The characteristic's value holds the app's latest write, so comparing it here pins both
        // the content and the order of the requests.
        assertArrayEquals(expectedRequest, rxTx.getValue());
        // The reply replaces that value, so the next answer call compares against the app's next
        // write, not against this reply.
        rxTx.setValue(reply);
        // Delivered straight to the callback the app registered when it connected, as an incoming
        // notification would be.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, rxTx);
    }

    /** The read sequence of the meter at the address: open link, date and time, tariffs part 1 and 2, then the app closes the link. */
    private static void meterReads(BluetoothGatt gatt, BluetoothGattCharacteristic rxTx, int addr) {
        // Each request is checked before its reply, so a request out of order fails at the first
        // mismatch. The tariff replies carry counters in hundredths: part 1 gives 100000, 60050
        // and 0, and part 2 gives 50000, 0 and 0.
        answer(gatt, rxTx, frame(addr, 0x41, 0x01, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31), frame(addr, 0x41));
        answer(gatt, rxTx, frame(addr, 0x47), frame(addr, 0x47, 0x25, 0x03, 0x14, 0x05, 0x10, 0x30, 0x00));
        answer(gatt, rxTx, frame(addr, 0x03, 0x01, 0x20, 0x00, 0x0E), registers(addr, 100000, 60050, 0));
        answer(gatt, rxTx, frame(addr, 0x03, 0x0D, 0xA0, 0x00, 0x0E), registers(addr, 50000, 0, 0));
        // No reply follows this last request; only its presence as the latest write is checked.
        assertArrayEquals(frame(addr, 0x42), rxTx.getValue());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The column name is spliced into the SQL text and the id is bound as a parameter. The row
     * must exist; SQL NULL comes back as Java null and any other value as its string form, such as
     * "1" for BLEAssigned.
     */
    private static String tasks(String column, int taskId) {
        Cursor c = RepositoryHelper.executeCursor("select " + column + " from Tasks where Task_ID = ?", new String[]{String.valueOf(taskId)});
        assertTrue(c.moveToFirst());
        String value = c.isNull(0) ? null : c.getString(0);
        c.close();
        return value;
    }

    /** ChecksEdit of a bound meter scans for it; the meter is found and read, and the BLE button offers its readings. */
    private void scanAndRead(ChecksEditActivity checks) throws Exception {
        // The meter is offered only once the app has registered a scan callback, since
        // getSingleLeScanCallback below expects a single one.
        idleUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        // The scan result has RSSI -55 and an empty scan record; the app is then expected to
        // connect, and the device's first GATT is used.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -55, new byte[0]);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic rxTx = hm10(gatt);
        shadowOf(gatt).notifyConnection(MAC);
        // Address 1 matches the device address the callers store with updateBLE before opening the
        // meter.
        meterReads(gatt, rxTx, 1);
        // The BLE button appears only after the read has completed, so returning here means the
        // readings are ready for ble_check.
        idleUntil(() -> checks.getBLECheckButton().getVisibility() == View.VISIBLE);
    }

    @Test
    public void meterFoundByScanIsReadBoundAndUploaded() throws Exception {
        ZoneListActivity zones = login(1001);
        ChecksEditActivity checks = openMeter(zones);
        click(checks, R.id.ble_add_meter);
        BleMeterSearchActivity search = await(BleMeterSearchActivity.class);

        idleUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("HMSoft");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -61, new byte[0]);
        ListView list = search.findViewById(R.id.meter_list);
        // The list is filled asynchronously from the scan result and must end up with one entry,
        // for this MAC.
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Выберите устройство для привязки", text(search, R.id.ble_meter_ask_selection));
        list.performItemClick(null, 0, 0);

        BleMeterAddActivity add = await(BleMeterAddActivity.class);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic rxTx = hm10(gatt);
        shadowOf(gatt).notifyConnection(MAC);
        // The add screen connects to the chosen device by itself; its check layout shows once the
        // connection is signalled.
        idleUntil(() -> add.findViewById(R.id.ble_meter_add_layout_check).getVisibility() == View.VISIBLE);

        click(add, R.id.ble_meter_add_check_addr);
        // Before an address is typed, the address check sends a frame to address 0.
        assertArrayEquals(frame(0, 0x08, 0, 0, 0, 0), rxTx.getValue());
        // From here on, requests carry address 1, which is the address meterReads expects.
        type(add, R.id.ble_meter_add_edit_addr, "1");
        click(add, R.id.ble_meter_add_read);
        meterReads(gatt, rxTx, 1);
        idleUntil(() -> add.findViewById(R.id.ble_meter_add_layout_save).getVisibility() == View.VISIBLE);
        // Tariff 1 shows 1500.0, the sum of the first counters of part 1 and part 2 (100000 +
        // 50000 hundredths); tariff 2 shows 600.5, from 60050 + 0.
        assertEquals("1500.0", text(add, R.id.ble_meter_add_read01));
        assertEquals("600.5", text(add, R.id.ble_meter_add_read02));
        assertEquals("14.03.2025 10:30:00", text(add, R.id.ble_meter_add_read_date));

        // Saving binds the device to both tasks of the meter, day 900011 and night 900012, with
        // BLEAssigned set to 1.
        click(add, R.id.ble_meter_add_save);
        assertTrue(add.isFinishing());
        for (int task : new int[]{900011, 900012}) {
            assertEquals("1", tasks("BLEDeviceAddr", task));
            assertEquals(MAC, tasks("BLEMacAddr", task));
            assertEquals("1", tasks("BLEAssigned", task));
        }

        // Backs out of the screens opened above to ZoneListActivity, whose menu starts the data
        // exchange.
        back();
        back();
        back();
        back();
        back();
        shadowOf(zones).clickMenuItem(R.id.item_data_exchange);
        click(await(SendDataActivity.class), R.id.send_data_button);
        // The fake server's recorded BLE binding must name meter 70001, this MAC and device
        // address 1.
        idleUntil(() -> !server.bleData().isEmpty());
        assertEquals(70001, server.bleData().get(0).meterId());
        assertEquals(MAC, server.bleData().get(0).bleMacAddr());
        assertEquals(1, server.bleData().get(0).bleDeviceAddr());
        // After the upload, the binding's BLEAssigned goes from 1 to 2.
        idleUntil(() -> "2".equals(tasks("BLEAssigned", 900011)));
    }

    @Test
    public void macBoundToAnotherMeterIsRefusedAndBindingCanBeCleared() throws Exception {
        // Two bindings are stored before the meter opens: this MAC on meter 70004, and another MAC
        // on meter 70001 itself.
        ZoneListActivity zones = login(1001);
        ((MeterRepository) MyApplication.Registry.get("MeterRepository")).updateBLE(70004, (byte) 3, MAC);
        // the meter also carries a binding of its own, shown with a delete button on the search screen
        ((MeterRepository) MyApplication.Registry.get("MeterRepository")).updateBLE(70001, (byte) 2, "C8:FD:19:4A:10:02");
        ChecksEditActivity checks = openMeter(zones);
        click(checks, R.id.ble_add_meter);
        BleMeterSearchActivity search = await(BleMeterSearchActivity.class);

        // Clearing the meter's own binding hides the delete button and empties BLEMacAddr on its
        // day task.
        click(search, R.id.ble_meter_mac_addr_del);
        assertEquals(View.GONE, search.findViewById(R.id.ble_meter_mac_addr_del).getVisibility());
        assertNull(tasks("BLEMacAddr", 900011));

        idleUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(MAC), -70, new byte[0]);
        ListView list = search.findViewById(R.id.meter_list);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // The save follows without any GATT read, so the refusal rests only on the stored binding
        // of meter 70004.
        list.performItemClick(null, 0, 0);
        BleMeterAddActivity add = await(BleMeterAddActivity.class);
        click(add, R.id.ble_meter_add_save);

        // The toast names the meter that already holds the MAC, and neither binding changes:
        // 900011 stays empty and 900041 keeps the MAC.
        assertEquals("Данный мак адррес уже привязан к счетчик(у/ам): 0334567!", ShadowToast.getTextOfLatestToast());
        assertNull(tasks("BLEMacAddr", 900011));
        assertEquals(MAC, tasks("BLEMacAddr", 900041));
    }

    @Test
    public void readingsOfBoundMeterFillTariffsAndNeedNoPhoto() throws Exception {
        ZoneListActivity zones = login(1001);
        ((MeterRepository) MyApplication.Registry.get("MeterRepository")).updateBLE(70001, (byte) 1, MAC);
        ChecksEditActivity checks = openMeter(zones);
        scanAndRead(checks);

        // ble_check copies the read into the tariff fields and sets DataSource_ID to 8; the D
        // field is then locked against hand edits.
        click(checks, R.id.ble_check);
        assertEquals(Byte.valueOf((byte) 8), checks.getDataSource_ID());
        assertEquals(1500.0, checks.getCheckValue("D"), 1e-9);
        assertEquals(600.5, checks.getCheckValue("N"), 1e-9);
        assertFalse(checks.getCheckEdit("D").isEnabled());

        click(checks, R.id.save_button);
        // Saving is asynchronous; once Status_Flag is 1, the stored value is tariff 1's 1500.0 and
        // both tasks carry data source 8.
        idleUntil(() -> "1".equals(tasks("Status_Flag", 900011)));
        assertEquals(1500.0, Double.parseDouble(tasks("Check_Value", 900011)), 1e-9);
        assertEquals("8", tasks("DataSource_ID", 900011));
        assertEquals("8", tasks("DataSource_ID", 900012));
    }

    @Test
    public void readingsTypedByHandAreSavedWithoutADataSource() throws Exception {
        ZoneListActivity zones = login(1001);
        sql("update Tasks set DataSource_ID = null where Meter_ID = 70001"); // a route sent without one
        ChecksEditActivity checks = openMeter(zones);
        // Typed values for the two tariffs; with no data source on the route, the save leaves
        // DataSource_ID null instead of filling one in.
        enter(checks, "1600.5", "650");
        click(checks, R.id.save_button);
        assertEquals("1", tasks("Status_Flag", 900011));
        assertNull(tasks("DataSource_ID", 900011));
    }

    @Test
    public void boundMeterOfARouteWithoutADataSourceIsScannedAndRead() throws Exception {
        ZoneListActivity zones = login(1001);
        // The data source is null as in the previous test, but with a binding stored, the meter is
        // still scanned and read and its reading fills tariff D.
        sql("update Tasks set DataSource_ID = null where Meter_ID = 70001");
        ((MeterRepository) MyApplication.Registry.get("MeterRepository")).updateBLE(70001, (byte) 1, MAC);
        ChecksEditActivity checks = openMeter(zones);
        scanAndRead(checks);
        click(checks, R.id.ble_check);
        assertEquals(1500.0, checks.getCheckValue("D"), 1e-9);
    }
}
