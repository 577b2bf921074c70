/*
 * Shows the current meter's account details and lists nearby BLE devices from a cycled LE scan, so
 * the user can pick one to bind to the meter. onResume builds an empty adapter, fills in the meter
 * details, starts the scan and arms a 6-second check. Each accepted scan result updates the
 * adapter on the UI thread, drops at most one device not seen for over 6 seconds, refreshes the
 * prompt and re-arms the check. Picking a device stops the scan and opens BleMeterAddActivity with
 * the device address, and a RESULT_OK reply closes this screen. onPause cancels pending checks and
 * stops the scan.
 */
package kz.norvelor.activities;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import kz.norvelor.R;
import kz.norvelor.Utilities;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.ble.CycledLeScanCallback;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.entities.Meter;

public class BleMeterSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Recreated in every onResume, so the device list starts empty each time the screen comes
     * back.
     */
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private ListView mMeterListView;
    private static final String TAG = BleMeterSearchActivity.class.getSimpleName();
    /**
     * Main-looper handler for the delayed in-range check; set to null in onPause, and
     * run_checkDevicesInRange schedules nothing while it is null.
     */
    private Handler mHandlerCheckDevices;
    /**
     * Prompt above the list; assigned in onResume, which runs before any scan callback can touch
     * it.
     */
    private TextView bleMeterAskSelection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the layout and list view are set up here; the adapter, handler and prompt view are
        // created in onResume.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ble_meter_search);
        mMeterListView = findViewById(R.id.meter_list);
    }

    /**
     * Runs only after 6 seconds pass with no accepted scan result, because every result re-arms
     * the timer. It removes at most one stale device per run and does not reschedule itself. For
     * example, with A last seen 7000 ms ago and B 8000 ms ago, only A (the first in list order) is
     * removed, and B stays until the next sweep.
     */
    private void checkDevicesInRange() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLeDeviceListAdapter.mLeDevices.size() > 0) {
                    // elapsedRealtime is monotonic, so changes to the wall clock cannot make
                    // devices look stale or fresh.
                    long now = SystemClock.elapsedRealtime();
                    BluetoothDevice checkDevice = null;
                    for (int i = 0; i < mLeDeviceListAdapter.mLeDevices.size(); i++) {
                        BluetoothDevice dev = mLeDeviceListAdapter.mLeDevices.get(i);
                        DeviceExtraInfo dei = mLeDeviceListAdapter.mLeDevicesInfo.get(dev);
                        // The info lookup relies on addDevice and removeDevice keeping the list
                        // and the map in step.
                        if (now - dei.mScanLast > 6000) {
                            checkDevice = dev;
                            break;
                        }
                    }
                    if (checkDevice != null) {
                        mLeDeviceListAdapter.removeDevice(checkDevice);
                        mLeDeviceListAdapter.notifyDataSetChanged();
                    }
                }
                // getCount is never negative, so one of the three prompt states is always applied.
                if (mLeDeviceListAdapter.getCount() > 1) {
                    bleMeterAskSelection.setTextColor(Color.BLUE);
                    bleMeterAskSelection.setText("Выберите один из устройств для привязки");
                } else if (mLeDeviceListAdapter.getCount() == 1) {
                    bleMeterAskSelection.setTextColor(Color.BLUE);
                    bleMeterAskSelection.setText("Выберите устройство для привязки");
                } else if (mLeDeviceListAdapter.getCount() == 0) {
                    bleMeterAskSelection.setTextColor(Color.RED);
                    bleMeterAskSelection.setText("Устройства для привязки не найдены");
                }
            }
        });
    }

    /**
     * Scan callback. The throttle check runs on the callback's thread, while all changes to the
     * adapter are posted to the UI thread.
     */
    protected final CycledLeScanCallback mCycledLeScanCallback = new CycledLeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            boolean fAddDevice = true;
            // A device that is already listed and was seen within ADD_PERIOD is skipped. Last seen
            // at 10000 ms, a result at 10600 (600 ≤ 1000) is ignored, while one at 11200 (1200 >
            // 1000) is accepted.
            if (mLeDeviceListAdapter.contains(device)) {
                DeviceExtraInfo dei = mLeDeviceListAdapter.mLeDevicesInfo.get(device);
                if (dei != null && SystemClock.elapsedRealtime() - dei.mScanLast <= DeviceExtraInfo.ADD_PERIOD) {
                    fAddDevice = false;
                }
            }
            if (fAddDevice) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The timestamp is taken when the posted task runs, not when the
                        // advertisement arrived.
                        long nowMsec = SystemClock.elapsedRealtime();
                        if (!mLeDeviceListAdapter.contains(device)) {
                            DeviceExtraInfo ndei = new DeviceExtraInfo();
                            ndei.mRSSI = rssi;
                            ndei.mScanLast = nowMsec;
                            mLeDeviceListAdapter.addDevice(device, ndei);
                        } else {
                            DeviceExtraInfo dei = mLeDeviceListAdapter.mLeDevicesInfo.get(device);
                            // The interval is measured between accepted sightings, e.g. 10000 then
                            // 11200 gives 1200 ms.
                            dei.mScanPeriod = (nowMsec - dei.mScanLast);
                            dei.mScanLast = nowMsec;
                            dei.mRSSI = rssi;
                        }

                        // Same single-device stale sweep as checkDevicesInRange, done on each
                        // accepted result so the list also shrinks while other devices keep
                        // advertising.
                        BluetoothDevice checkDevice = null;
                        for (int i = 0; i < mLeDeviceListAdapter.mLeDevices.size(); i++) {
                            BluetoothDevice dev = mLeDeviceListAdapter.mLeDevices.get(i);
                            DeviceExtraInfo dei = mLeDeviceListAdapter.mLeDevicesInfo.get(dev);
                            if (nowMsec - dei.mScanLast > 6000) {
                                checkDevice = dev;
                                break;
                            }
                        }
                        if (checkDevice != null) {
                            mLeDeviceListAdapter.removeDevice(checkDevice);
                        }

                        // Called even when nothing was added or removed, because the RSSI shown
                        // for an existing row may have changed.
                        mLeDeviceListAdapter.notifyDataSetChanged();
                        if (mLeDeviceListAdapter.getCount() > 1) {
                            bleMeterAskSelection.setTextColor(Color.BLUE);
                            bleMeterAskSelection.setText("Выберите один из устройств для привязки");
                        } else if (mLeDeviceListAdapter.getCount() == 1) {
                            bleMeterAskSelection.setTextColor(Color.BLUE);
                            bleMeterAskSelection.setText("Выберите устройство для привязки");
                        } else if (mLeDeviceListAdapter.getCount() == 0) {
                            bleMeterAskSelection.setTextColor(Color.RED);
                            bleMeterAskSelection.setText("Устройства для привязки не найдены");
                        }
                        // Pushes the standalone check 6 seconds past this result.
                        run_checkDevicesInRange();
                    }
                });

            }
        }

        @Override
        public void onCycleEnd() {
        }
    };

    /**
     * Passing null to removeCallbacksAndMessages clears every pending task on this handler, so at
     * most one check is ever pending.
     */
    private void run_checkDevicesInRange() {
        if (mHandlerCheckDevices == null) return;
        mHandlerCheckDevices.removeCallbacksAndMessages(null);
        mHandlerCheckDevices.postDelayed(new Runnable() {
            public void run() {
                // Exceptions from the check are logged and swallowed so they do not crash the main
                // looper.
                try {
                    checkDevicesInRange();
                } catch (Exception e) {
                    Log.e(TAG, "Internal Android exception in check devices active");
                }
            }
        }, 6000L);
    }

    /**
     * A null value hides both the label and the value. Otherwise Double.toString is shown, e.g.
     * 40.0 becomes "40.0".
     */
    private void setCurrentTransCoefValText(Double value) {
        if (value == null) {
            findTextViewById(R.id.ble_meter_labelCurrent).setVisibility(View.GONE);
            findTextViewById(R.id.ble_meter_textCurrent).setVisibility(View.GONE);
            return;
        }
        String strVal = value.toString();

        findTextViewById(R.id.ble_meter_labelCurrent).setVisibility(View.VISIBLE);
        findTextViewById(R.id.ble_meter_textCurrent).setVisibility(View.VISIBLE);
        findTextViewById(R.id.ble_meter_textCurrent).setText(strVal);
    }

    private void setVoltageTransCoefValText(Double value) {
        if (value == null) {
            findTextViewById(R.id.ble_meter_labelVoltage).setVisibility(View.GONE);
            findTextViewById(R.id.ble_meter_textVoltage).setVisibility(View.GONE);
            return;
        }
        String strVal = value.toString();

        findTextViewById(R.id.ble_meter_labelVoltage).setVisibility(View.VISIBLE);
        findTextViewById(R.id.ble_meter_textVoltage).setVisibility(View.VISIBLE);
        findTextViewById(R.id.ble_meter_textVoltage).setText(strVal);
    }

    /**
     * utilityId is a drawable resource id, which fillAccountInfo gets from
     * Utilities.getUtilityImageId.
     */
    private void setUtilityImage(int utilityId) {
        ImageView imgView = (ImageView) findViewById(R.id.ble_meter_utility_icon);
        imgView.setImageResource(utilityId);
    }

    private void setFactoryNumberText(String factoryNumber) {
        findTextViewById(R.id.ble_meter_factory_number).setText(factoryNumber);
    }

    private void setMeterTypeNameText(String meterTypeName) {
        findTextViewById(R.id.ble_meter_type_name).setText(meterTypeName);
    }

    private void setAccountNameText(String accountName) {
        findTextViewById(R.id.ble_meter_account_name).setText(accountName);
    }

    private TextView findTextViewById(int id) {
        return (TextView) findViewById(id);
    }

    private void setAddressText(String text) {
        findTextViewById(R.id.ble_meter_address).setText(text);
    }

    /**
     * The seat row is hidden when the text is null or whitespace only.
     */
    private void setSeatText(String text) {
        TextView tv = findTextViewById(R.id.ble_meter_seat_name);
        if (!StringUtil.isNullOrWhiteSpace(text)) {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Built from the meter passed in, though the MAC delete action and the precision block read
     * MyApplication's current meter; onResume passes that same meter.
     */
    private void fillAccountInfo(Meter meter) {
        // The address is the house id plus " кв " and the flat number when the flat number is
        // non-empty, e.g. id 57 and flat "12" give "57 кв 12".
        String address = meter.getHouse().getId().toString();
        String flatNum = meter.getFlatNum();
        if (flatNum != null && flatNum.length() != 0) {
            address += " кв " + meter.getFlatNum();
        }
        address = address.replaceAll("\n", " ");
        // A trailing " кв " with nothing after it is cut off at its last occurrence.
        if (address.endsWith(" кв ")) {
            address = address.substring(0, address.lastIndexOf(" кв "));
        }
        setAddressText(address);

        // A non-blank seat gets the seat_name string as a prefix; a blank one becomes empty so the
        // unmounted note can stand alone.
        String seatName = meter.getSeatName();
        if(!StringUtil.isNullOrWhiteSpace(seatName))
        {
            seatName = getString(R.string.seat_name) + " " + seatName;
        }
        else
        {
            seatName = "";
        }
        // An unmounted meter appends the note, in parentheses after a seat ("<seat_name> A
        // (<unmounted>)") or on its own when there is no seat.
        if(meter.getIsUnmountMeter()==1){
            seatName += StringUtil.isNullOrWhiteSpace(seatName) ? getString(R.string.meter_unmounted) : " (" + getString(R.string.meter_unmounted) + ")";
        }
        setSeatText(seatName);
        setAccountNameText(meter.getAccountName() + ", " + meter.getAgreementNum());
        setMeterTypeNameText(meter.getMeterType().getName());
        setFactoryNumberText(meter.getFactoryNumber());
        setUtilityImage(Utilities.getUtilityImageId(meter.getUtilityCode()));

        setCurrentTransCoefValText(meter.getCurrentTransCoefValue());
        setVoltageTransCoefValText(meter.getVoltageTransCoefValue());

        // The MAC row and its delete button appear only when the meter has a stored BLE MAC.
        if (StringUtil.isNullOrWhiteSpace(meter.getBLEMacAddr())) {
            findViewById(R.id.ble_meter_lbl_mac_addr).setVisibility(View.GONE);
            findViewById(R.id.ble_meter_mac_addr).setVisibility(View.GONE);
            findViewById(R.id.ble_meter_mac_addr_del).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ble_meter_lbl_mac_addr).setVisibility(View.VISIBLE);
            findTextViewById(R.id.ble_meter_mac_addr).setText(meter.getBLEMacAddr());
            findViewById(R.id.ble_meter_mac_addr).setVisibility(View.VISIBLE);
            findViewById(R.id.ble_meter_mac_addr_del).setVisibility(View.VISIBLE);
            findViewById(R.id.ble_meter_mac_addr_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the stored binding through the repository, then reloads the current
                    // meter so MyApplication holds the cleared state. The row is hidden without
                    // refilling the whole screen.
                    MeterRepository meterRepository = (MeterRepository) MyApplication.Registry.get("MeterRepository");
                    meterRepository.updateBLE(MyApplication.getCurrentMeter().getId(), (byte) 0, null);
                    MyApplication.setCurrentMeter(meterRepository.getMeter(MyApplication.getCurrentMeter().getId()));
                    findViewById(R.id.ble_meter_lbl_mac_addr).setVisibility(View.GONE);
                    findViewById(R.id.ble_meter_mac_addr).setVisibility(View.GONE);
                    findViewById(R.id.ble_meter_mac_addr_del).setVisibility(View.GONE);
                    showMessage("Удаление мак адреса выполнено успешно!");
                }
            });
        }

        // The precision row is hidden by default and shown only when the app setting enables it.
        findViewById(R.id.ble_meter_layoutPrec).setVisibility(View.GONE);
        if (MyApplication.showMeterPrecision()) {
            findViewById(R.id.ble_meter_layoutPrec).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ble_meter_tvPrec)).setText("");
            // Shown as "(left, right)", with precision replacing left when the left digit count is
            // 0 or less, and right added only when positive. Left 6 and right 2 give "(6, 2)";
            // left 0, precision 5 and right 0 give "(5)".
            StringBuilder sb = new StringBuilder();
            if (MyApplication.getCurrentMeter().getLeftDigitCount() > 0) {
                sb.append("(");
                sb.append(MyApplication.getCurrentMeter().getLeftDigitCount());
            } else {
                sb.append("(");
                sb.append(MyApplication.getCurrentMeter().getPrecision());
            }
            if (MyApplication.getCurrentMeter().getRightDigitCount() > 0) {
                sb.append(", ");
                sb.append(MyApplication.getCurrentMeter().getRightDigitCount());
            }

            sb.append(")");
            ((TextView) findViewById(R.id.ble_meter_tvPrec)).setText(sb.toString());
        }
    }

    /**
     * Order matters: the adapter, meter details, handler and prompt view must exist before the
     * scan starts, since the callback uses all of them. The handler must also be set before
     * run_checkDevicesInRange, or that call does nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mLeDeviceListAdapter = new LeDeviceListAdapter(this);
        mMeterListView.setAdapter(mLeDeviceListAdapter);
        fillAccountInfo(MyApplication.getCurrentMeter());
        mHandlerCheckDevices = new Handler(Looper.getMainLooper());
        bleMeterAskSelection = findTextViewById(R.id.ble_meter_ask_selection);
        mMeterListView.setOnItemClickListener(this);

        MyApplication.getBlueToothCycledLeScaner().Initialize(this, mCycledLeScanCallback);
        MyApplication.getBlueToothCycledLeScaner().startScan();
        run_checkDevicesInRange();
    }

    /**
     * Cancels pending checks and stops the scan before leaving. startActivityForResult is posted
     * to the handler, so it runs after the click handling finishes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        final BluetoothDevice device = mLeDeviceListAdapter.getDevice(position);
        if (device == null) return;
        mHandlerCheckDevices.removeCallbacksAndMessages(null);

        MyApplication.getBlueToothCycledLeScaner().Finalize();
        final Intent intent = new Intent(this, BleMeterAddActivity.class);
        intent.putExtra(BleMeterAddActivity.EXTRAS_DEVICE_ADDRESS, device.getAddress());
        mHandlerCheckDevices.post(new Runnable() {
            @Override
            public void run() {
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * A successful bind closes this screen. Any other result goes to the base class, and scanning
     * restarts in the next onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Per-device scan data. Times are elapsedRealtime milliseconds, and ADD_PERIOD is the minimum
     * gap in milliseconds before a repeat sighting is processed.
     */
    static class DeviceExtraInfo {
        public static final long ADD_PERIOD = 1000;
        long mScanLast = 0;
        long mScanPeriod = 0;
        int mRSSI = 0;
    }

    /**
     * The list fixes display order and the map holds per-device info. add, remove and clear keep
     * them in step, so every listed device has an info entry.
     */
    private class LeDeviceListAdapter extends BaseAdapter {
        private ArrayList<BluetoothDevice> mLeDevices;
        private LayoutInflater mInflator;
        private Context mContext;
        private HashMap<BluetoothDevice, DeviceExtraInfo> mLeDevicesInfo;

        public LeDeviceListAdapter(Context context) {
            super();
            mContext = context;
            mLeDevices = new ArrayList<>();
            mLeDevicesInfo = new HashMap<>();
            mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A duplicate is ignored and keeps its original info; callers update existing entries
         * through mLeDevicesInfo instead.
         */
        public void addDevice(BluetoothDevice device, DeviceExtraInfo dei) {
            if (!mLeDevices.contains(device)) {
                mLeDevices.add(device);
                mLeDevicesInfo.put(device, dei);
            }
        }

        /**
         * The list lookup and removal rely on BluetoothDevice equality, which compares addresses,
         * so a new object for the same device still matches.
         */
        public void removeDevice(BluetoothDevice device) {
            if (mLeDevices.contains(device)) {
                mLeDevices.remove(device);
                mLeDevicesInfo.remove(device);
            }
        }

        public boolean contains(BluetoothDevice device) {
            return mLeDevices.contains(device);
        }

        /**
         * Uses ArrayList.get, so a position outside the list throws rather than returning null.
         */
        public BluetoothDevice getDevice(int position) {
            return mLeDevices.get(position);
        }

        public void clear() {
            mLeDevices.clear();
            mLeDevicesInfo.clear();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return mLeDevices.get(i);
        }

        /**
         * The position is used as the id, so ids change when earlier devices are removed.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycled rows reuse the ViewHolder stored in the view's tag. Every field is rewritten,
         * so no state from a previous device carries over.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = mInflator.inflate(R.layout.ble_meter_listitem, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.deviceAddress = (TextView) view.findViewById(R.id.device_mac_address);
                viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
                viewHolder.deviceExtraInfo = (TextView) view.findViewById(R.id.device_extra_info);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            BluetoothDevice device = mLeDevices.get(i);
            final String deviceName = device.getName();
            if (deviceName != null && deviceName.length() > 0) viewHolder.deviceName.setText(deviceName);
            else viewHolder.deviceName.setText("Неизвестное устройство");
            viewHolder.deviceAddress.setText(device.getAddress());
            // The row of the device already bound to the current meter is highlighted in light
            // gray; the address match ignores case.
            if (device.getAddress().equalsIgnoreCase(MyApplication.getCurrentMeter().getBLEMacAddr())) {
                view.setBackgroundColor(Color.LTGRAY);
            } else view.setBackgroundColor(Color.WHITE);

            DeviceExtraInfo dei = mLeDevicesInfo.get(device);
            // Shows the RSSI from the most recent accepted sighting.
            viewHolder.deviceExtraInfo.setText(String.format("уровень сигнала:%s db", dei.mRSSI));

            return view;
        }
    }

    /**
     * Caches a row's three text views so getView skips findViewById on reused rows.
     */
    static class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
        TextView deviceExtraInfo;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nulling the handler makes late scan results posted to the UI thread skip re-arming the
        // check until the next onResume creates a new one.
        mHandlerCheckDevices.removeCallbacksAndMessages(null);
        mHandlerCheckDevices = null;
        MyApplication.getBlueToothCycledLeScaner().Finalize();
    }

}
