/*
 * Links a Bluetooth LE meter, identified by the MAC address passed in the launching intent, to the
 * application's current meter record. onCreate only stores the MAC, while onResume fills in the
 * meter details, wires the buttons, connects through the shared CycledLeScanner and registers a
 * receiver for its broadcasts; onPause undoes the handler, the receiver and the scanner setup. The
 * broadcasts drive the screen: connect and disconnect switch panels, RSSI reports feed a
 * one-second polling loop, and a readings broadcast reveals the save panel. Saving stores the
 * device address and MAC unless another meter already owns that MAC, then reloads the current
 * meter and finishes with a result code.
 */
package kz.norvelor.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import kz.norvelor.R;
import kz.norvelor.Utilities;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.ble.CycledLeScanner;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.entities.Meter;

public class BleMeterAddActivity extends BaseActivity {
    private final static String TAG = BleMeterAddActivity.class.getSimpleName();
    public static String EXTRAS_DEVICE_ADDRESS = "kz.norvelor.blemeterexcanger.device_address";
    private TextView mConnectionState;
    /**
     * Set only by the connected and disconnected broadcasts; it chooses which panels
     * updateConnectionState shows and whether the RSSI loop reschedules itself.
     */
    private boolean mConnected = false;
    /**
     * Created in onResume and set to null in onPause. Every post first clears the queue, so at
     * most one RSSI or read-timeout task is pending at a time.
     */
    private Handler mHandler;
    private String mMacAddr;
    /**
     * Meter bus address from 1 to 255 kept in a signed byte, so 200 is stored as -56. It stays 0
     * until a valid read request is sent, and the save button writes whatever value it holds.
     */
    private byte mDeviceAddr = 0;
    /**
     * True while a read request is outstanding; it stops the services-discovered and RSSI
     * broadcasts from restarting the RSSI polling that the read cleared.
     */
    private boolean mIsInReadingValues = false;
    /**
     * Last RSSI reported by broadcast; it is reset to 0 whenever the connection is shown as lost.
     */
    private int mCurrentRSSI = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ble_meter_add);

        // Only the MAC is read here; views are looked up and listeners attached in onResume, so
        // they are rebuilt on every resume.
        final Intent intent = getIntent();
        mMacAddr = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
    }

    /**
     * A null coefficient hides both the label and the value; otherwise the Double.toString form is
     * shown, for example 40.0.
     */
    private void setCurrentTransCoefValText(Double currentTransCoefValue){
        if (currentTransCoefValue == null) {
            this.findTextViewById(R.id.ble_meter_add_labelCurrent).setVisibility(View.GONE);
            this.findTextViewById(R.id.ble_meter_add_textCurrent).setVisibility(View.GONE);
        } else {
            String str = currentTransCoefValue.toString();
            this.findTextViewById(R.id.ble_meter_add_labelCurrent).setVisibility(View.VISIBLE);
            this.findTextViewById(R.id.ble_meter_add_textCurrent).setVisibility(View.VISIBLE);
            this.findTextViewById(R.id.ble_meter_add_textCurrent).setText(str);
        }
    }

    private void setVoltageTransCoefValText(Double voltageTransCoefValue){
        if (voltageTransCoefValue == null) {
            this.findTextViewById(R.id.ble_meter_add_labelVoltage).setVisibility(View.GONE);
            this.findTextViewById(R.id.ble_meter_add_textVoltage).setVisibility(View.GONE);
        } else {
            String str = voltageTransCoefValue.toString();
            this.findTextViewById(R.id.ble_meter_add_labelVoltage).setVisibility(View.VISIBLE);
            this.findTextViewById(R.id.ble_meter_add_textVoltage).setVisibility(View.VISIBLE);
            this.findTextViewById(R.id.ble_meter_add_textVoltage).setText(str);
        }
    }

    private void setUtilityImage(int id) {
        ImageView imageView = (ImageView) this.findViewById(R.id.ble_meter_add_utility_icon);
        imageView.setImageResource(id);
    }

    private void setFactoryNumberText(String factoryNumber){
        this.findTextViewById(R.id.ble_meter_add_factory_number).setText(factoryNumber);
    }

    private void setMeterTypeNameText(String meterTypeName){
        this.findTextViewById(R.id.ble_meter_add_type_name).setText(meterTypeName);
    }

    private void setAccountNameText(String accountName){
        this.findTextViewById(R.id.ble_meter_add_account_name).setText(accountName);
    }

    private TextView findTextViewById(int id){
        return (TextView)this.findViewById(id);
    }

    private void setAddressText(String address){
        this.findTextViewById(R.id.ble_meter_add_address).setText(address);
    }

    /**
     * A null or whitespace-only seat hides the view instead of showing an empty line.
     */
    private void setSeatText(String seat){
        TextView textView = this.findTextViewById(R.id.ble_meter_add_seat_name);
        if (!StringUtil.isNullOrWhiteSpace(seat)){
            textView.setText(seat);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void fillAccountInfo(Meter meter){
        // The address is the house id, followed by " кв " and the flat number when one exists, for
        // example "12 кв 5". Newlines become spaces, and a trailing " кв " marker with nothing
        // after it is cut off.
        String address = meter.getHouse().getId().toString();
        if (meter.getFlatNum() != null && meter.getFlatNum().length() != 0) {
            address = address + " кв " + meter.getFlatNum();
        }

        address = address.replaceAll("\n", " ");

        if (address.endsWith(" кв ")){
            address = address.substring(0, address.lastIndexOf(" кв "));
        }

        setAddressText(address);

        String seatName = "";

        if (!StringUtil.isNullOrWhiteSpace(meter.getSeatName())){
            seatName = getString(R.string.seat_name) + " " + meter.getSeatName();
        }

        // For an unmounted meter, an empty seat text becomes the unmounted label alone; otherwise
        // the label is appended in parentheses.
        if (meter.getIsUnmountMeter() == 1) {
            seatName = seatName + (StringUtil.isNullOrWhiteSpace(seatName) ? getString(R.string.meter_unmounted) : " (" + getString(R.string.meter_unmounted) + ")");
        }

        setSeatText(seatName);

        setAccountNameText(meter.getAccountName() + ", " + meter.getAgreementNum());
        setMeterTypeNameText(meter.getMeterType().getName());
        setFactoryNumberText(meter.getFactoryNumber());

        setUtilityImage(Utilities.getUtilityImageId(meter.getUtilityCode()));

        setCurrentTransCoefValText(meter.getCurrentTransCoefValue());
        setVoltageTransCoefValText(meter.getVoltageTransCoefValue());

        // The precision row is hidden by default and shown only when the setting asks for it.
        findViewById(R.id.ble_meter_add_layoutPrec).setVisibility(View.GONE);

        ////Если в настройках настроено показывать разрядность показаний
        if (MyApplication.showMeterPrecision()) {
            findViewById(R.id.ble_meter_add_layoutPrec).setVisibility(View.VISIBLE);

            ((TextView)findViewById(R.id.ble_meter_add_tvPrec)).setText("");

            //Выведем разрядность показаний
            StringBuilder s = new StringBuilder();
            // The digit counts come from the application's current meter, which is the meter
            // onResume passes in. Left 6 and right 2 give "(6, 2)"; left 0 falls back to
            // getPrecision; right 0 leaves out the second part, giving "(6)".
            if (MyApplication.getCurrentMeter().getLeftDigitCount() > 0) {
                s.append("(").append(MyApplication.getCurrentMeter().getLeftDigitCount());
            } else {
                s.append("(").append(MyApplication.getCurrentMeter().getPrecision());
            }
            if (MyApplication.getCurrentMeter().getRightDigitCount() > 0) {
                s.append( ", ").append(MyApplication.getCurrentMeter().getRightDigitCount());
            }
            s.append(")");
            ((TextView)findViewById(R.id.ble_meter_add_tvPrec)).setText(s.toString());
        }

    }

    /**
     * When disconnected, the RSSI is forced to 0, the connect button is shown and the ask and
     * check panels are hidden. When connected, the last RSSI is shown in blue and the panels are
     * swapped the other way.
     */
    private void updateConnectionState() {
        if (!mConnected) {
            mCurrentRSSI = 0;

            mConnectionState.setText(String.format(" %s db, Нет соединения", 0));
            mConnectionState.setTextColor(Color.RED);

            findViewById(R.id.ble_meter_add_connect).setVisibility(View.VISIBLE);
            findViewById(R.id.ble_meter_add_layout_ask).setVisibility(View.GONE);
            findViewById(R.id.ble_meter_add_layout_check).setVisibility(View.GONE);

        } else {
            mConnectionState.setText(String.format(" %s db, Соединено", mCurrentRSSI));
            mConnectionState.setTextColor(Color.BLUE);

            findViewById(R.id.ble_meter_add_connect).setVisibility(View.GONE);
            findViewById(R.id.ble_meter_add_layout_ask).setVisibility(View.VISIBLE);
            findViewById(R.id.ble_meter_add_layout_check).setVisibility(View.VISIBLE);

        }
    }

    /**
     * При возобновлении работы повторно соединяем соединение с Bluetooth устройством.
     */
    @Override
    protected void onResume() {
        super.onResume();

        fillAccountInfo(MyApplication.getCurrentMeter());

        // Must be assigned before updateConnectionState runs below and before the receiver is
        // registered, because both write to it.
        mConnectionState = findTextViewById(R.id.ble_meter_add_connection_state);

        ((TextView) findViewById(R.id.ble_meter_add_mac_addr)).setText(mMacAddr);

        findViewById(R.id.ble_meter_add_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result only means the connection attempt started; the connected state
                // arrives later as a broadcast.
                if (MyApplication.getBlueToothCycledLeScaner().connectDevice(mMacAddr)) {
                } else {
                    showMessage("Не удалось установить соединение с устройством!" );
                }
            }
        });

        findViewById(R.id.ble_meter_add_check_addr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] data;

                // An eight-byte loopback diagnostic frame with address byte 0; the array returned
                // by MeterCRCRAdd is what gets sent.
                data = new byte[] {0, CycledLeScanner.LOOPBACK_DIAGNOSTIC_TEST, 0, 0, 0, 00, 0, 0};
                data = CycledLeScanner.MeterCRCRAdd(data);

                MyApplication.getBlueToothCycledLeScaner().MeterSendData(data, true);

                ((EditText) findViewById(R.id.ble_meter_add_edit_addr)).clearFocus();
                ((EditText) findViewById(R.id.ble_meter_add_edit_addr)).requestFocus();
            }
        });

        findViewById(R.id.ble_meter_add_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] data ;

                CycledLeScanner blueToothCycledLeScaner = MyApplication.getBlueToothCycledLeScaner();

                // Clearing the handler queue stops the RSSI loop during the read. After two
                // seconds the flag is cleared and polling resumes, whether or not readings
                // arrived.
                mIsInReadingValues = true;

                //Запроситем уровень сигнала через 2 секунд
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsInReadingValues = false;
                        readRemoteRSSI();
                    }
                }, 2000);

                String addr = ((EditText) findViewById(R.id.ble_meter_add_edit_addr)).getText().toString();
                if (!StringUtil.isNullOrWhiteSpace(addr)) {
                    // Parsed as int so that addresses 128..255 fit; stored as an unsigned byte
                    int addrValue;
                    try {
                        // Non-numeric input becomes 0, so the range check below rejects it with
                        // the same message as "0" or "300".
                        addrValue = Integer.parseInt(addr);
                    } catch (NumberFormatException e) {
                        addrValue = 0;
                    }
                    if (addrValue > 0 && addrValue < 256) {
                        mDeviceAddr = (byte) addrValue;
                        blueToothCycledLeScaner.setMeterReadDeviceAddr(mDeviceAddr);

                        // The frame starts with the meter address and the open-link command,
                        // followed by fixed bytes; the same address was handed to the scanner just
                        // before.
                        data = new byte[] {mDeviceAddr, CycledLeScanner.OPEN_COMMUNICATION_LINK, 0x01, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0, 0};
                        data = CycledLeScanner.MeterCRCRAdd(data);

                        blueToothCycledLeScaner.MeterSendData(data, true);
                    } else{
                        showMessage("Номер счетчика должен быть более 0 и не более 255!");
                    }
                } else{
                    showMessage("Необходимо указать номер счетчика!");
                }
            }
        });

        findViewById(R.id.ble_meter_add_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeterRepository meterRepository = (MeterRepository) MyApplication.Registry.get("MeterRepository");
                // A non-blank result names the meters that already use this MAC, so the screen
                // closes with RESULT_CANCELED and saves nothing.
                String macAddrOwner = meterRepository.checkBLEMacUnique(MyApplication.getCurrentMeter().getId(), mMacAddr);
                if (!StringUtil.isNullOrWhiteSpace(macAddrOwner)){
                    showMessage("Данный мак адррес уже привязан к счетчик(у/ам): " + macAddrOwner + "!");

                    setResult(RESULT_CANCELED);
                    finish();

                } else {

                    meterRepository = (MeterRepository) MyApplication.Registry.get("MeterRepository");
                    meterRepository.updateBLE(MyApplication.getCurrentMeter().getId(), mDeviceAddr, mMacAddr);

                    //Обновляем текущий счетчик в CurrentMeter
                    MyApplication.setCurrentMeter(((MeterRepository)MyApplication.Registry.get("MeterRepository")).getMeter(MyApplication.getCurrentMeter().getId()));

                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        ((EditText) findViewById(R.id.ble_meter_add_edit_addr)).setText("");

        // The handler is only used from callbacks that run after onResume returns, so creating it
        // after the listeners are attached is enough.
        mHandler = new Handler(Looper.getMainLooper());

        // Initialize runs before connectDevice; its matching Finalize call is in onPause.
        MyApplication.getBlueToothCycledLeScaner().Initialize(this, null);

        if (MyApplication.getBlueToothCycledLeScaner().connectDevice(mMacAddr)) {
        } else {
            showMessage("Не удалось установить соединение с устройством!" );
        }

        // The save panel stays hidden until a readings broadcast with at least three values
        // arrives.
        findViewById(R.id.ble_meter_add_layout_save).setVisibility(View.GONE);

        updateConnectionState();

        // From API 33 on, the receiver is registered with RECEIVER_NOT_EXPORTED; older versions
        // use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The queue is cleared before the handler reference is dropped, so no delayed RSSI or
        // read-timeout task runs after the pause.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        unregisterReceiver(mGattUpdateReceiver);

        //Finalize the Cycled LE Scaner here
        MyApplication.getBlueToothCycledLeScaner().Finalize();
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("kz.norvelor.blemeterexchanger.ACTION_GATT_CONNECTED".equals(action)) {
                // A connection enables the check and read buttons, which a readings broadcast
                // disables again.
                mConnected = true;
                updateConnectionState();

                findViewById(R.id.ble_meter_add_check_addr).setEnabled(true);
                findViewById(R.id.ble_meter_add_check_addr).setFocusable(true);

                findViewById(R.id.ble_meter_add_read).setEnabled(true);
                findViewById(R.id.ble_meter_add_read).setFocusable(true);
                findViewById(R.id.ble_meter_add_edit_addr).clearFocus();
                findViewById(R.id.ble_meter_add_edit_addr).requestFocus();
            } else if ("kz.norvelor.blemeterexchanger.ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnected = false;
                updateConnectionState();
                //remove all pending callbacks and empty the message queue
                mHandler.removeCallbacksAndMessages(null);
            } else if ("kz.norvelor.blemeterexchanger.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Service discovery starts the RSSI loop unless a read is in progress.
                if (!mIsInReadingValues) {
                    readRemoteRSSI();
                }
            } else if ("kz.norvelor.blemeterexchanger.ACTION_GATT_READ_RSSI".equals(action)) {
                // A missing extra gives 0. Each report updates the label and, outside a read,
                // restarts the one-second poll.
                mCurrentRSSI = intent.getIntExtra("rssiValue", 0);
                updateConnectionState();
                if (!mIsInReadingValues) {
                    readRemoteRSSI();
                }
            } else if ("kz.norvelor.blemeterexchanger.ACTION_READINGS_AVAILABLE".equals(action)) {
                double[] readings = intent.getDoubleArrayExtra("readings");
                // A missing array or one with fewer than three values is ignored, so the save
                // panel stays hidden.
                if (readings == null || readings.length < 3) {
                    return;
                }

                findViewById(R.id.ble_meter_add_layout_save).setVisibility(View.VISIBLE);
                Date readingsDate = new Date();
                // A missing date extra gives -1 milliseconds, just before the epoch. The pattern
                // is formatted in the device's default time zone.
                readingsDate.setTime(intent.getLongExtra("readingsDate", -1));
                DateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

                findTextViewById(R.id.ble_meter_add_read01).setText(String.valueOf(readings[0]));
                findTextViewById(R.id.ble_meter_add_read02).setText(String.valueOf(readings[1]));
                findTextViewById(R.id.ble_meter_add_read03).setText(String.valueOf(readings[2]));
                findTextViewById(R.id.ble_meter_add_read_date).setText(format.format(readingsDate));

                // After readings arrive, the check and read buttons are disabled, so only saving
                // or leaving the screen remains.
                findViewById(R.id.ble_meter_add_check_addr).setEnabled(false);
                findViewById(R.id.ble_meter_add_check_addr).setFocusable(false);
                findViewById(R.id.ble_meter_add_read).setEnabled(false);
                findViewById(R.id.ble_meter_add_read).setFocusable(false);

                mIsInReadingValues = false;

            }
        }
    };

    /**
     * Clears the queue and posts a one-second task. If still connected, the task requests RSSI and
     * calls this method again, forming a loop; otherwise it refreshes the panels and stops.
     * Because the RSSI broadcast also calls this method, clearing the queue keeps the loop to a
     * single pending task.
     */
    private void readRemoteRSSI() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mConnected) {
                    MyApplication.getBlueToothCycledLeScaner().readRemoteRssi();
                    readRemoteRSSI();
                } else
                    updateConnectionState();
            }
        }, 1000);
    }


    /**
     * The action strings must match the ones compared in onReceive exactly; an action missing here
     * never reaches the receiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kz.norvelor.blemeterexchanger.ACTION_GATT_CONNECTED");
        intentFilter.addAction("kz.norvelor.blemeterexchanger.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("kz.norvelor.blemeterexchanger.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("kz.norvelor.blemeterexchanger.ACTION_GATT_READ_RSSI");
        intentFilter.addAction("kz.norvelor.blemeterexchanger.ACTION_READINGS_AVAILABLE");

        return intentFilter;
    }
}
