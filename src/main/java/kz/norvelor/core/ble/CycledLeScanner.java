/*
 * Runs a repeating Bluetooth LE scan and, when a target MAC address is given, finds that device,
 * connects over GATT and reads metered values with a command-and-response exchange. Scanning runs
 * in cycles: each start opens a 10-second scan window that is polled from the main-thread handler,
 * and the next start is snapped to a fixed 10.5-second grid, while the actual start and stop calls
 * run on a private HandlerThread. In meter mode, a scan hit on the target MAC connects and
 * discovers services. The characteristic with UUID_HM_RX_TX is then used both to send commands and
 * to receive notifications. The reply to each command triggers the next: open link, read clock,
 * read two register blocks, broadcast the parsed values, close and disconnect. Any command not
 * followed by another send within a second is sent again. Outcomes reach the app as broadcast
 * Intents on the stored Context, and scan hits also go to the CycledLeScanCallback.
 */
package kz.norvelor.core.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.Date;
import java.util.UUID;

import kz.norvelor.core.utils.StringUtil;

public class CycledLeScanner
{    
	/**
	 * Broadcast actions sent through mContext; the connection ones go out only when no target MAC
	 * is set, while the readings and RSSI ones go out in either mode.
	 */
	public final static String ACTION_GATT_CONNECTED = "kz.norvelor.blemeterexchanger.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "kz.norvelor.blemeterexchanger.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "kz.norvelor.blemeterexchanger.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_READINGS_AVAILABLE = "kz.norvelor.blemeterexchanger.ACTION_READINGS_AVAILABLE";
    /**
     * Extra keys of the readings broadcast: the meter's own clock time in milliseconds, the phone
     * time when the values were sent, and a double array of three values.
     */
    public final static String ACTION_READINGS_EXTRA_DATE = "readingsDate";
    public final static String ACTION_READINGS_EXTRA_AT_DATE = "readingsAtDate";
    public final static String ACTION_READINGS_EXTRA_VALUES = "readings";
    public final static String ACTION_GATT_READ_RSSI = "kz.norvelor.blemeterexchanger.ACTION_GATT_READ_RSSI";
    public final static String ACTION_GATT_READ_RSSI_VALUE = "rssiValue";
    public final static String ACTION_DATA_AVAILABLE = "kz.norvelor.blemeterexchanger.ACTION_DATA_AVAILABLE";
    public final static byte BLE_DATASOURCE_ID = 8;
    public final static byte BLE_DEFAULT_DATASOURCE_ID = 1;
	public final static long ANDROID_N_MIN_SCAN_CYCLE_MILLIS = 6000;
	/**
	 * UUID of the one characteristic used for both writes and notifications; UUID_HM_RX_TX is
	 * built from it once at class load, so assigning this field later does not change the UUID
	 * used.
	 */
	public static String HM_RX_TX = "0000ffe1-0000-1000-8000-00805f9b34fb";
	public final static UUID UUID_HM_RX_TX = UUID.fromString(HM_RX_TX);

    // Bluetooth constants
    public final static int REQUEST_ENABLE_BT = 1;

    // Meter protocol command codes
    public static byte OPEN_COMMUNICATION_LINK = 0x41;
    /**
     * Each reply is dispatched on its second byte, which is compared with these codes; a command
     * whose second byte is CLOSE_COMMUNICATION_LINK is sent without the one-second resend.
     */
    public static byte CLOSE_COMMUNICATION_LINK = 0x42;
    public static byte READ_DATETIME = 0x47;
    public static byte READ_HOLDING_REGISTERS = 0x03;
    public static byte LOOPBACK_DIAGNOSTIC_TEST = 0x08;

    /**
     * The standard Client Characteristic Configuration descriptor UUID; writing
     * ENABLE_NOTIFICATION_VALUE to it turns on notifications for the characteristic.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    private static final String TAG = CycledLeScanner.class.getSimpleName();

    /**
     * Length of each scan window, and the gap added to it to form the 10500 ms period that
     * getNextScanStartTime aligns starts to.
     */
    public static final long DEFAULT_BACKGROUND_SCAN_PERIOD = 10000;
    public static final long DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD = 500;

    private long mLastScanCycleStartTime = 0l;
	private long mLastScanCycleEndTime = 0l;

	/**
	 * Times here are SystemClock.elapsedRealtime milliseconds; deferScanIfNeeded keeps postponing
	 * scan starts until this moment is reached.
	 */
	protected long mNextScanCycleStartTime = 0l;
	private long mScanCycleStopTime = 0l;

	protected CycledLeScanCallback mCycledLeScanCallback;

	/**
	 * mScanning is true while a cycle is active; mScanCyclerStarted guards startScan and stopScan
	 * against repeat calls; mScanningEnabled is the caller's wish that finishScanCycle checks
	 * before restarting; mScanningPaused marks a window whose LE scan was stopped at cycle end.
	 */
	private boolean mScanning;
	private boolean mScanCyclerStarted = false;
	private boolean mScanningEnabled = false;
	protected boolean mScanningPaused;

	/**
	 * mHandler runs on the main looper and carries the scan-cycle timers and the command resend
	 * timers; mScanHandler runs on mScanThread and carries only the adapter start and stop calls.
	 */
	protected Handler mHandler;
    protected Handler mScanHandler;

    //MULTIMETR
	private boolean mDistinctPacketsDetectedPerScan = false;
	private String mSearchMacAddr;
    private byte mSearchDeviceAddr = 0x00;
    /**
     * First byte of every command built here and the address a reply must start with to be
     * accepted.
     */
    private byte mMeterReadDeviceAddr = 0x00;
	private boolean mInitialized = false;
    /**
     * Set while MeterReconnect runs, so a disconnect callback arriving during it does not start a
     * second reconnect.
     */
    private boolean mReconnectionState = false;
    /**
     * Records whether the last reply that passed the CRC check ended in CR LF; MeterReadData adds
     * two to the expected length of a split reply when it is set.
     */
    private boolean mMeterBufferEOFCharactersExists = false;
    /**
     * Sequence number of sends since the last command chain start; a pending resend only fires if
     * no later send has changed it.
     */
    private int mCurrentRXCounter = 0;

    /**
     * Bytes still expected for a split reply; while above zero, incoming chunks are appended to
     * mReadingBuffer.
     */
    private int mMeterPackageBytesLeft = 0;
    /**
     * Command that is sent again after a second without a newer send; set only by the public
     * MeterSendData with flashCounters true.
     */
    private byte[] mLastSendData;
    private byte[] mReadingBuffer;
    /**
     * Holds the first register-block reply until the second block arrives; the two are summed
     * group by group into mMeterReadings.
     */
    private byte[] mMeterReadingsFirstPartBuf = null;
    /**
     * mMeterReadings is null until a full read finishes; its non-null state makes
     * HasMeterValuesRead true and stops reconnects after a disconnect.
     */
    private Date mMeterReadingDateTime;
    private double[] mMeterReadings = null;

	//BLE
	protected static BluetoothAdapter mBluetoothAdapter;
	protected Context mContext;
	private HandlerThread mScanThread;
	/**
	 * Created once by getLeScanCallback so that start and stop pass the same instance, which
	 * stopLeScan needs to match the running scan.
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback;
    private BluetoothGattCharacteristic characteristicTX_RX;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Must run before any scan or send, since both handlers are created here; a second call
     * returns at once and keeps the first context and callback.
     */
    public void Initialize(Context context, CycledLeScanCallback callback){
		if (mInitialized){
			return;
		}
		// The main-looper handler drives the timers, so their runnables run on the UI thread and
		// not on the scan thread.
		mHandler = new Handler(Looper.getMainLooper());

		mScanThread = new HandlerThread("CycledLeScannerThread");
		mScanThread.start();
		mScanHandler = new Handler(mScanThread.getLooper());

		mInitialized = true;

		mContext = context;
		mCycledLeScanCallback = callback;
	}

    /**
     * stopScan runs before the handler is cleared, so its queued stop is not lost. The scan thread
     * is quit safely here, so that queued stop still runs first.
     */
    public void Finalize(){
		if (mInitialized){
			stopScan();
			mHandler.removeCallbacksAndMessages(null);

			mInitialized = false;
			mHandler = null;
			mScanHandler = null;
			mScanThread.quitSafely();
			mScanThread = null;
			mCycledLeScanCallback = null;

            //MULTIMETR
            mSearchDeviceAddr = 0x00;
            // Clearing the MAC ends meter mode, so a later disconnect callback broadcasts
            // ACTION_GATT_DISCONNECTED instead of reconnecting.
            mSearchMacAddr = null;
            if (HasMeterValuesRead()){
                ClearMeterValues();
            }

            //BLE
            disconnectDevice();
		}
	}
	
	/**
	 * Static check that also stores the adapter in the static field shared by every instance, so
	 * getBluetoothAdapter can return it without a Context; any exception, including a missing
	 * service, counts as unsupported.
	 */
	public static boolean getIsBLESupported(Context context) {
        try {
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            	Log.w(TAG, "BLE not Supported!");
                return false;
            }

            mBluetoothAdapter = ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (mBluetoothAdapter == null) {
                return false;
            }
        } catch (Exception e) {
        	return false;
        }
        return true;
	}

    /**
     * Plain scan with no target; if a cycle is already running, only mScanningEnabled changes, and
     * the next finishScanCycle picks it up.
     */
    public void startScan() {
		Log.d(TAG, "start called");
		mScanningEnabled=true;
		// Only the first start launches the cycle; later starts would otherwise stack extra
		// stop-polling chains on mHandler.
		if (mScanCyclerStarted == false) {
			scanLeDevice(true);
		}
		else {
			Log.d(TAG, "scanning already started");
		}
	}

    public void setMeterReadDeviceAddr(byte deviceAddr) {
        mMeterReadDeviceAddr = deviceAddr;
    }

    /**
     * Sets meter mode: the MAC is matched in onLeScan and the address byte is used in every
     * command. If a cycle is already running, the new target is stored and scanning simply carries
     * on.
     */
    public void startScan(byte deviceAddr, String macAddr) {
        Log.d(TAG, "start called");
        mScanningEnabled=true;
        mSearchDeviceAddr = deviceAddr;
        mMeterReadDeviceAddr = deviceAddr;
        mSearchMacAddr = macAddr;
        if (mScanCyclerStarted == false) {
            scanLeDevice(true);
        }
        else {
            Log.d(TAG, "scanning already started");
        }
    }

	/**
	 * Clears mScanningEnabled first, so a cycle that is still finishing will not restart itself
	 * even when no stop is posted here.
	 */
	public void stopScan() {
		Log.d(TAG, "stop called");
		mScanningEnabled=false;
		if (mScanCyclerStarted == false) {
			Log.d(TAG, "scanning already stopped");
		}
		else {
			scanLeDevice(false);
		}
	}

	/**
	 * Replaces the stored context with the one given, which later broadcasts and connections then
	 * use.
	 */
	public boolean IsBlueToothEnabled(Context context){
        mContext = context;
        return getBluetoothAdapter().isEnabled();
	}

	/**
	 * The stored context must be an Activity, since it is cast to one to request the enable
	 * dialog; the result comes back with request code REQUEST_ENABLE_BT.
	 */
	public void enableBlueTooth(){
		if (IsBlueToothEnabled(mContext) == false){
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			((Activity)mContext).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}
	
	/**
	 * When true, finishScanCycle leaves the LE scan running across windows instead of stopping it
	 * each cycle.
	 */
	public boolean getDistinctPacketsDetectedPerScan() {
		return mDistinctPacketsDetectedPerScan;
	}
	
	public void setDistinctPacketsDetectedPerScan(boolean value) {
		mDistinctPacketsDetectedPerScan = value;
	}

	/**
	 * Uses quit rather than quitSafely, so start or stop calls still queued on the scan thread are
	 * dropped.
	 */
	public void destroy() {
		if (mScanThread != null) {
			mScanThread.quit();
		}
	}

	/**
	 * Posts the adapter start to the scan thread; a null adapter makes it a no-op. Exceptions from
	 * the platform call are logged, not thrown, so the cycle timers continue.
	 */
	private void postStartLeScan() {
        final BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        final BluetoothAdapter.LeScanCallback leScanCallback = getLeScanCallback();
        // Dropping anything still queued means only the most recent start or stop request runs, so
        // a quick stop-then-start cannot run out of order.
        mScanHandler.removeCallbacksAndMessages(null);
        mScanHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    bluetoothAdapter.startLeScan(leScanCallback);
                }
                catch (Exception e) {
                    Log.e(TAG, "Internal Android exception in startLeScan()");
                }
            }
        });
	}

	/**
	 * Mirror of postStartLeScan, and it also clears the queue first, so a pending start posted
	 * just before is cancelled rather than run after this stop.
	 */
	@SuppressWarnings("deprecation")
	private void postStopLeScan() {
        final BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        final BluetoothAdapter.LeScanCallback leScanCallback = getLeScanCallback();
        mScanHandler.removeCallbacksAndMessages(null);
        mScanHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
                catch (Exception e) {
                    Log.e(TAG, "Internal Android exception in stopLeScan()");
                }
            }
        });
	}

    /**
     * True once both register blocks have been parsed; stays true until ClearMeterValues or
     * Finalize.
     */
    public boolean HasMeterValuesRead(){
        return (mMeterReadings != null);
    }

    /**
     * Resets the target and readings together, so the next startScan(byte, String) begins a fresh
     * read and disconnects no longer trigger reconnects.
     */
    public void ClearMeterValues(){
        mSearchDeviceAddr = 0x00;
        mMeterReadDeviceAddr = 0x00;
        mSearchMacAddr = null;
        mMeterReadings = null;
    }

    /**
     * Called from GATT callbacks when the link drops or discovery fails before readings exist;
     * mSearchMacAddr must be non-null here, since it is upper-cased without a check.
     */
    private void MeterReconnect(){
        if (mReconnectionState){
            return;
        }

        try{
            mReconnectionState = true;
            //Continuing search meter ...
            mCurrentRXCounter = 0;
            mMeterReadingsFirstPartBuf = null;

            if (mBluetoothGatt != null){
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            }
            mBluetoothGatt = null;

            // If a new GATT client cannot be requested, it falls back to scanning for the MAC
            // again, which leads back to a connect from onLeScan.
            if (!connectDevice(mSearchMacAddr.toUpperCase())){
                startScan();
            }
        }
        finally {
            mReconnectionState = false;
        }
    }

    //Дополнение команды CRC - подсчетом контрольной суммы
    public static byte[] MeterCRCRAdd(byte[] data) {
        // CRC-16 with reflected polynomial 0xA001 and start value 0xFFFF, taken over all bytes but
        // the last two, which the caller leaves as space for the result; the array is changed in
        // place and returned.
        int crc = 0xFFFF;
        int polynom = 0xA001;

        // Example: for the four-byte command {addr, READ_DATETIME, 0, 0} only indices 0 and 1 are
        // fed in, and the CRC fills indices 2 and 3.
        for (int i = 0; i < data.length - 2; i++) {
            crc ^= (int) (data[i] & 0xff);
            for (int j = 8; j != 0; j--) {
                if ((crc & 0x0001) != 0) { // если младший бит равен 1
                    crc >>= 1; // делим число на два
                    crc ^= (int) polynom;
                }
                else
                    crc >>= 1; // делим число на два
            }

        }

        // High byte goes first and low byte second; MeterCRCCheck compares in the same order.
        data[data.length - 2] = (byte) (crc / 256);
        data[data.length - 1] = (byte) crc;

        return data;
    }

    /**
     * Verifies the trailing CRC the way MeterCRCRAdd writes it, ignoring a final CR LF if present;
     * null or fewer than two bytes fail.
     */
    public boolean MeterCRCCheck(byte[] data) {
        int eolCharsCount = 0;
        if (data == null || data.length < 2) {
            return false;
        }
        // Example: a 10-byte reply ending 0x0D 0x0A gives eolCharsCount 2, so the CRC covers
        // indices 0 to 5 and is compared with indices 6 and 7. The four-byte minimum keeps at
        // least a CRC pair in front of the CR LF.
        if
            ((data.length >= 4)
          && (data[data.length - 2] == 0x0D)
          && (data[data.length - 1] == 0x0A)){
            eolCharsCount = 2;
        }

        int crc = 0xFFFF;
        int polynom = 0xA001;

        for (int i = 0; i < data.length - 2 - eolCharsCount; i++) {
            crc ^= (int) (data[i] & 0xff);
            for (int j = 8; j != 0; j--) {
                if ((crc & 0x0001) != 0) { // если младший бит равен 1
                    crc >>= 1; // делим число на два
                    crc ^= (int) polynom;
                }
                else
                    crc >>= 1; // делим число на два
            }

        }

        boolean result =   (data[data.length - 2 - eolCharsCount] == (byte) (crc / 256))
                    && (data[data.length - 1 - eolCharsCount] == (byte) crc);

        // The CR LF flag is updated only on a match, so failed or partial chunks do not change how
        // MeterReadData sizes the next split reply.
        if (result) {
            mMeterBufferEOFCharactersExists = (eolCharsCount > 0);
        }
        return result;
    }

    /**
     * Runs from the delayed resend; a counter that still matches means no other command went out
     * in the meantime, so the last chain command is sent again, which schedules the next check in
     * turn.
     */
    private synchronized void MeterCheckIfAllDataRead(final int counter){
        if (mCurrentRXCounter == counter){
            if (mLastSendData != null){
                MeterSendData(mLastSendData);
            }
        }
    }

    /**
     * With flashCounters true, the command starts a new step: the counter restarts and the command
     * becomes the one resent on timeout. With false, it is sent once more as part of the current
     * step.
     */
    public synchronized void MeterSendData(byte[] data, boolean flashCounters) {
        if (flashCounters){
            mCurrentRXCounter = 0;
            mLastSendData = data;
        }
        MeterSendData(data);
    }

    /**
     * Needs a connected mBluetoothGatt and a discovered characteristicTX_RX. The value is stored
     * on the characteristic first, because the actual characteristic write happens later in
     * onDescriptorWrite.
     */
    private synchronized void MeterSendData(byte[] data) {
        characteristicTX_RX.setValue(data);
        mBluetoothGatt.setCharacteristicNotification(characteristicTX_RX, true);
        if (UUID_HM_RX_TX.equals(this.characteristicTX_RX.getUuid())) {
            BluetoothGattDescriptor descriptor =
                    characteristicTX_RX.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The command itself is written from onDescriptorWrite, once this write has completed.
            mBluetoothGatt.writeDescriptor(descriptor);
        } else {
            mBluetoothGatt.writeCharacteristic(characteristicTX_RX);
        }

        // Outside meter mode, and for the close command, no resend timer is set.
        if (StringUtil.isNullOrWhiteSpace(mSearchMacAddr) || (data[1] == CLOSE_COMMUNICATION_LINK)){
            return;
        }

        // Clearing every pending runnable on mHandler removes the previous resend check, and also
        // any scan-cycle timers posted there, before the new one-second check is queued.
        final int counter = ++mCurrentRXCounter;
        // resend the last command if no answer has arrived within a second
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MeterCheckIfAllDataRead(counter);
            }
        }, 1000);
    }

    /**
     * Returns a new array with A followed by B; neither may be null.
     */
    private byte[] ArraysConcat(byte[] A, byte[] B) {
        int aLen = A.length;
        int bLen = B.length;
        byte[] C= new byte[aLen+bLen];
        System.arraycopy(A, 0, C, 0, aLen);
        System.arraycopy(B, 0, C, aLen, bLen);
        return C;
    }

    /**
     * Byte-by-byte comparison; arrays of different length compare unequal without looking at
     * content.
     */
    private boolean ArraysEqual(byte[] A, byte[] B) {
        boolean result = (A.length == B.length);
        if (result) {
            for (int i = 0; i < A.length; i++) {
                if (A[i] != B[i]) return false;
            }
        }
        return result;
    }

    /**
     * Zeroes the array in place.
     */
    private void ArraysClear(byte[] A) {
        for (int i = 0; i < A.length; i++) {
            A[i] = 0x00;
        }
    }

    /**
     * Big-endian fold: {0x01, 0x02} gives (1 << 8) | 2 = 258; masking with 0xff keeps negative
     * bytes from spreading sign bits, and only the last eight bytes fit in the long.
     */
    public static long bytes2Long(byte[] buf) {
        long sum = 0;
        for (int i = 0; i < buf.length; i++) {
            sum = (sum << 8) | (buf[i] & 0xffl);
        }
        return sum;
    }

    /**
     * Handles every chunk that arrives from notifications or reads. It joins split replies,
     * validates address and CRC, and then moves the command chain forward according to the reply
     * type.
     */
    private synchronized void MeterReadData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        // Continues a split reply. A chunk that fits is appended and the count is reduced. A chunk
        // longer than what is left drops the pending buffer, and the chunk is then checked alone.
        if (mMeterPackageBytesLeft > 0){
            if (data.length <= mMeterPackageBytesLeft){
                mMeterPackageBytesLeft -= data.length;
                data = ArraysConcat(mReadingBuffer, data);
                if (mMeterPackageBytesLeft > 0){ //AddReadingToBuf
                    mReadingBuffer = data;
                }
                else {
                    mReadingBuffer = null;
                }
            }
            else {
                // An oversized chunk drops the partial reply and is then checked as a reply of its
                // own below.
                mMeterPackageBytesLeft = 0;
                mReadingBuffer = null;
            }
        }

        // The count can go negative when a first chunk is longer than its declared size; clamping
        // keeps the next chunk from being taken as a continuation.
        if (mMeterPackageBytesLeft < 0) {
            mMeterPackageBytesLeft = 0;
        }

        // A chunk with the wrong address or a bad CRC may still be the start of a split register
        // reply; while bytes are still expected, it is left buffered.
        if
                (
                        (data[0] != mMeterReadDeviceAddr)
                                || (!MeterCRCCheck(data))
                ) {
            // A register reply is address, code, byte count, data and two CRC bytes, so the full
            // size is count + 5. Example: count 28 with a 20-byte first chunk leaves 28 + 5 - 20 =
            // 13 bytes, or 15 if the last valid reply ended in CR LF.
            if (mMeterPackageBytesLeft == 0){
                if
                (
                        //Обработка тарифицированных данных:
                        (data.length > 3) &&
                                (data[0] == mMeterReadDeviceAddr)
                                && (data[1] == READ_HOLDING_REGISTERS)
                                && (data[2] > 0)
                )
                {
                    mReadingBuffer = data;
                    mMeterPackageBytesLeft = data[2] + 5 - data.length;
                    if (mMeterBufferEOFCharactersExists) mMeterPackageBytesLeft += 2;
                }
                else {
                    mReadingBuffer = null;
                }
            }
        } else {
            if (data[1] == OPEN_COMMUNICATION_LINK){ //Если получили подтверждение на открытие канала связи, запрашиваем текущие время и дату
                MeterSendData(MeterCRCRAdd(new byte[]{mMeterReadDeviceAddr, READ_DATETIME, 0x00, 0x00}), true);
            } else if ((data[1] == READ_DATETIME) && (data.length >= 9)){ //Если получили текущее время и дату, запрашиваем мгновенные тарифицированные значение потребления
                // Each field is a BCD byte read by printing it in hex and parsing that as decimal,
                // so 0x59 gives "59" and then 59. The year gets 100 added for Date's count from
                // 1900, the month loses one because Date months start at 0, and index 5 is
                // skipped.
                int year = Integer.parseInt(Integer.toHexString(data[2])) + 100;
                int month = Integer.parseInt(Integer.toHexString(data[3]))-1;
                int date = Integer.parseInt(Integer.toHexString(data[4]));
                int hour = Integer.parseInt(Integer.toHexString(data[6]));
                int minute = Integer.parseInt(Integer.toHexString(data[7]));
                int second = Integer.parseInt(Integer.toHexString(data[8]));
                // The deprecated Date constructor reads these fields in the device's default time
                // zone.
                mMeterReadingDateTime = new Date(year, month, date, hour, minute, second);
                // Passing true makes this the command resent if no reply moves the chain on within
                // a second.
                MeterSendData(MeterCRCRAdd(new byte[]{mMeterReadDeviceAddr, READ_HOLDING_REGISTERS, 0x01, 0x20, 0x00, 0x0E, 0x00, 0x00}), true); //Запрашиваем даные тарифов 1, 2
            } else if (
                    (data[1] == READ_HOLDING_REGISTERS)
                            && (mMeterReadingsFirstPartBuf == null)
                            && (data.length >= 18)
                    ){
                //Парсим первую часть данных для учета показаний тарифов 1, 2
                mMeterReadingsFirstPartBuf = data;
                // A complete first block ends any split-reply tracking, so the second block's
                // chunks are sized afresh.
                mReadingBuffer = null;
                mMeterPackageBytesLeft = 0;
                // The first block is kept and the second block request follows; the next valid
                // register reply of at least 18 bytes is taken as the second part.
                MeterSendData(MeterCRCRAdd(new byte[]{mMeterReadDeviceAddr, READ_HOLDING_REGISTERS, 0x0D, (byte) 0xA0, 0x00, 0x0E, 0x00, 0x00}), true); //Запрашиваем даные тарифа 3
            } else if
                    (
                        (data[1] == READ_HOLDING_REGISTERS)
                            && (mMeterReadingsFirstPartBuf != null)
                            && (mMeterReadingsFirstPartBuf.length >= 18)
                            && (data.length >= 18)
                    ){
                // Both blocks carry 15 data bytes after the three-byte header, which is why each
                // must be at least 18 bytes long; they are split into three 5-byte groups.
                mMeterReadings = new double[3];
                final byte[] meterReadings1 = new byte[15];
                final byte[] meterReadings2 = new byte[15];
                //Парсим данные показаний тарифов
                for (int i = 0; i < 15; i++){
                    // Copies bytes 3 to 17 of each block, skipping address, code and byte count.
                    meterReadings1[i] = mMeterReadingsFirstPartBuf[i + 3];
                    meterReadings2[i] = data[i + 3];
                }

                // Each group is reversed before bytes2Long, so its bytes are read least
                // significant first. Example: group i of the first block {0x10, 0x27, 0, 0, 0}
                // gives 10000 and the matching group of the second gives 1000, so value i = (10000
                // + 1000) / 100.0 = 110.0.
                int i = 0;
                do {
                    long l1 = bytes2Long(new byte[]{
                            meterReadings1[(i+1)*5 - 1],
                            meterReadings1[(i+1)*5 - 2],
                            meterReadings1[(i+1)*5 - 3],
                            meterReadings1[(i+1)*5 - 4],
                            meterReadings1[(i+1)*5 - 5]
                    });

                    long l2 = bytes2Long(new byte[]{
                            meterReadings2[(i+1)*5 - 1],
                            meterReadings2[(i+1)*5 - 2],
                            meterReadings2[(i+1)*5 - 3],
                            meterReadings2[(i+1)*5 - 4],
                            meterReadings2[(i+1)*5 - 5]
                    });

                    String s1 = Long.toString(l1);
                    String s2 = Long.toString(l2);

                    mMeterReadings[i] = (Integer.parseInt(s1) + Integer.parseInt(s2))/100.0;
                    i++;
                } while (i < 3);
                mMeterReadingsFirstPartBuf = null;

                //Возвращаем данные тарифицированных показаний
                Intent intent = new Intent(ACTION_READINGS_AVAILABLE)
                        .putExtra(ACTION_READINGS_EXTRA_DATE, mMeterReadingDateTime.getTime())
                        .putExtra(ACTION_READINGS_EXTRA_AT_DATE, new Date().getTime())
                        .putExtra(ACTION_READINGS_EXTRA_VALUES, mMeterReadings);
                // The broadcast happens before the close command and the disconnect, and
                // mMeterReadings is already set, so the disconnect that follows does not trigger
                // MeterReconnect.
                mContext.sendBroadcast(intent);
                // This one-argument send returns before setting a resend timer, because the
                // command is the close code.
                MeterSendData(MeterCRCRAdd(new byte[]{mMeterReadDeviceAddr, CLOSE_COMMUNICATION_LINK, 0x00, 0x00}));

                // Ends the exchange: pending resends are dropped, buffers and the resend command
                // are cleared, and the link is released.
                mHandler.removeCallbacksAndMessages(null);
                mReadingBuffer = null;
                mLastSendData = null;
                mMeterPackageBytesLeft = 0;
                disconnectDevice();
            }
        }
    }

    /**
     * Returns true once a GATT connect has been requested, not when the link is up; success is
     * reported later through onConnectionStateChange.
     */
    public boolean connectDevice(final String address) {
        if (getBluetoothAdapter() == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (mBluetoothGatt != null) {
            // An existing client is asked to reconnect first; if that is refused, it is closed and
            // replaced with a new connection, yet false is still returned, so callers treat it as
            // a failed attempt.
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                return true;
            } else {
                mBluetoothGatt.close();
                mBluetoothGatt =
                        getBluetoothAdapter().getRemoteDevice(address).connectGatt(mContext, false, mGattCallback);
                return false;
            }
        }

        // getRemoteDevice upper-case-sensitive MAC parsing is why callers upper-case the address
        // before passing it in.
        final BluetoothDevice device = getBluetoothAdapter().getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        mBluetoothGatt =
                device.connectGatt(mContext, false, mGattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        return true;
    }

    /**
     * Asks the client to disconnect and drops the reference; the client is closed later in
     * onConnectionStateChange, which sees it no longer matches mBluetoothGatt.
     */
    public void disconnectDevice() {
        if (mBluetoothGatt != null) {
            try {
                mBluetoothGatt.disconnect();
            }
            finally {
                mBluetoothGatt = null;
            }
        }
        // Clearing the characteristic and resend command stops MeterSendData and onDescriptorWrite
        // from reaching a dropped link.
        mBluetoothGatt = null;
        characteristicTX_RX = null;
        mLastSendData = null;
    }

    //MULTIMETR END

    public boolean readRemoteRssi() {
        // Returns false without a client; otherwise the result arrives asynchronously in
        // onReadRemoteRssi as an ACTION_GATT_READ_RSSI broadcast.
        if
                (
                        (mBluetoothGatt == null)
                ) {
            return false;
        }
        return mBluetoothGatt.readRemoteRssi();
    }

    /**
     * Platform GATT callbacks, which run on a binder thread and not on mHandler; they feed
     * MeterReadData and advance or restart the meter chain.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Service discovery is always started after connecting, in both modes, because the
            // characteristic is only found in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server.");
                if (StringUtil.isNullOrWhiteSpace(mSearchMacAddr)){
                    mContext.sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
                }
                // Attempts to discover services after successful connection.
                Log.i(TAG, "Attempting to start service discovery:" +
                        mBluetoothGatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED)  {
                Log.i(TAG, "Disconnected from GATT server.");
                // A client already released by disconnectDevice is closed once its link is down.
                if (gatt != mBluetoothGatt) {
                    gatt.close();
                }
                // In meter mode, a drop before readings are complete reconnects; once readings
                // exist nothing more happens, and the broadcast is sent only outside meter mode.
                if (!StringUtil.isNullOrWhiteSpace(mSearchMacAddr)){
                    if (!HasMeterValuesRead()){
                        MeterReconnect();
                    }
                }
                else {
                    mContext.sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
                }
            }
        }

        @Override
        // New services discovered
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                loop:
                for (BluetoothGattService gattService : mBluetoothGatt.getServices()) {
                    // The first service that has the characteristic wins; if none has it,
                    // characteristicTX_RX stays null and no broadcast or command follows.
                    characteristicTX_RX = gattService.getCharacteristic(UUID_HM_RX_TX);
                    if (characteristicTX_RX != null){
                        break loop;
                    }
                }
				if (characteristicTX_RX != null){
                	mContext.sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));

                    // In meter mode this starts the command chain with the open-link request, sent
                    // with flashCounters true so it is resent until a reply arrives.
                    if (!StringUtil.isNullOrWhiteSpace(mSearchMacAddr)){
                        MeterSendData(
                                MeterCRCRAdd(
                                        new byte[]{
                                                mMeterReadDeviceAddr,
                                                OPEN_COMMUNICATION_LINK,
                                                0x01,
                                                0x31,
                                                0x31,
                                                0x31,
                                                0x31,
                                                0x31,
                                                0x31,
                                                0x00,

                                                0x00
                                        })
                                , true
                        );
                    }
                }
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
                // Failed discovery in meter mode drops the client and connects again from scratch.
                if (!StringUtil.isNullOrWhiteSpace(mSearchMacAddr)){
                    MeterReconnect();
                }
            }
        }

        @Override
        // Result of a characteristic read operation
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic != null){
                    byte[] data = characteristic.getValue();
                    MeterReadData(data);
                }
            }
        }

        @Override
        // Notification of a characteristic change
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Each notification chunk goes straight to MeterReadData, which joins split replies
            // itself.
            if (characteristic != null){
                byte[] data = characteristic.getValue();
                MeterReadData(data);
            }
        }

        @Override
        // Result of a descriptor write; the command set by MeterSendData goes out now
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Second half of MeterSendData: the command stored on the characteristic is written
            // only after the descriptor write has called back, so the two GATT operations never
            // overlap.
            if (characteristicTX_RX != null) {
                gatt.writeCharacteristic(characteristicTX_RX);
            }
        }

        @Override
        // Result of a RSSI read operation
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Failed RSSI reads produce no broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mContext.sendBroadcast(new Intent(ACTION_GATT_READ_RSSI).putExtra(ACTION_GATT_READ_RSSI_VALUE, rssi));
            }
        }
    };

	/**
	 * Lazily builds the one scan callback reused by every start and stop.
	 */
	private BluetoothAdapter.LeScanCallback getLeScanCallback() {
		if (leScanCallback == null) {
			leScanCallback = new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
					Log.d(TAG, "got record");

                    // A hit on the target MAC, compared case-insensitively, stops scanning and
                    // connects; if the connect request fails, scanning restarts to wait for
                    // another advert.
                    if (mSearchMacAddr != null){
                        if (mSearchMacAddr.toUpperCase().equals(device.getAddress().toUpperCase())){
                            stopScan();
                            if (!connectDevice(mSearchMacAddr.toUpperCase())){
                                startScan();
                            }
                        }
                    }

					// Every scan record, including the target's, is also passed to the caller's
					// callback.
					if (mCycledLeScanCallback != null) mCycledLeScanCallback.onLeScan(device, rssi, scanRecord);
                }
			};
		}
		return leScanCallback;
	}

	/**
	 * Returns true and reschedules scanLeDevice(true) when the next start time is still ahead,
	 * waiting in steps of at most one second. Example: 2500 ms left posts a 1000 ms retry, which
	 * posts again until the time is reached.
	 */
	protected boolean deferScanIfNeeded() {
		long millisecondsUntilStart = mNextScanCycleStartTime - SystemClock
				.elapsedRealtime();
		if (millisecondsUntilStart > 0) {
			Log.d(TAG,
					String.format(
							"Waiting to start next Bluetooth scan for another %s milliseconds",
							millisecondsUntilStart));
			// Don't actually wait until the next scan time -- only wait up to 1
			// second.
			final long delayInMilliseconds = millisecondsUntilStart > 1000 ? 1000
					: millisecondsUntilStart;
			mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanLeDevice(true);
                }
            }, delayInMilliseconds);
			return true;
		}
		return false;
	}

	/**
	 * Entry for both directions. A true start checks the deferral first, starts the LE scan if
	 * needed, and then opens a new 10-second window; false stops the LE scan and marks the cycler
	 * stopped.
	 */
	protected void scanLeDevice(final Boolean enable) {
		try {
			
			// Set even for a stop, but the stop branch clears it again right away.
			mScanCyclerStarted = true;
			if (getBluetoothAdapter() == null) {
				Log.e(TAG,
						"No Bluetooth adapter.  beaconService cannot scan.");
			}
			if (enable) {

				if (deferScanIfNeeded()) {
					return;
				}
				Log.d(TAG, "starting a new scan cycle");

				// A window left running by finishScanCycle, with distinct packets allowed, is not
				// started a second time; a paused one is started again.
				if (mScanning == true && mScanningPaused == false) {
					Log.d(TAG, "We are already scanning");
				}
				else {
					mScanning = true;
					mScanningPaused = false;
					try {
						if (getBluetoothAdapter() != null) {
							if (getBluetoothAdapter().isEnabled()) {
								// With scanning disabled, the window still runs so the cycle
								// timing continues, but no LE scan is posted.
								if (mScanningEnabled) {
									try {
										postStartLeScan();
									}
									catch (Exception e) {
										Log.e(TAG, "Internal Android exception scanning for beacons");
									}
								}
								else {
									Log.d(TAG, "Scanning unnecessary - no monitoring or ranging active.");
								}

								mLastScanCycleStartTime = SystemClock.elapsedRealtime();
							}
							else {
								Log.d(TAG, "Bluetooth is disabled. Cannot scan for beacons.");
							}
						}
					}
					catch (Exception e) {
						Log.e(TAG, "Exception starting Bluetooth scan. Perhaps Bluetooth is disabled or unavailable?");
					}

				}

				// The stop time is set on every start call, including when a scan was already
				// running, so each call pushes the window end 10 seconds on.
				mScanCycleStopTime = SystemClock.elapsedRealtime()
						+ DEFAULT_BACKGROUND_SCAN_PERIOD;
				scheduleScanCycleStop();
				Log.d(TAG, "Scan started");
			} 
			else {
				Log.d(TAG, "disabling scan");
				mScanning = false;
				mScanCyclerStarted = false;

				// The stop runs on the scan thread after this returns, and it clears any start
				// still queued there.
				postStopLeScan();
				mLastScanCycleEndTime = SystemClock.elapsedRealtime();
			}
		}
		catch (SecurityException e) {
			Log.w(TAG,
					"SecurityException working accessing bluetooth.");
		}
	}

	// Schedule the stop of the scan cycle.  This method will be called repeatedly until we are actually
    // past the period we want to stop the scan.
    protected void scheduleScanCycleStop() {
        // Polls toward mScanCycleStopTime in steps of at most one second, then ends the cycle.
        long millisecondsUntilStop = mScanCycleStopTime - SystemClock
                .elapsedRealtime();
        if (millisecondsUntilStop > 0) {
            Log.d(TAG,
                    String.format(
                            "Waiting to stop scan cycle for another %s milliseconds",
                            millisecondsUntilStop));
            // Don't actually wait until the stop time -- only wait up to 1 second.
            final long delayInMilliseconds = millisecondsUntilStop > 1000 ? 1000
                    : millisecondsUntilStop;
            // Reposts itself instead of one long delay, so it stays at most one second late
            // relative to the elapsed-realtime clock.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleScanCycleStop();
                }
            }, delayInMilliseconds);
        }
        else {
            finishScanCycle();
        }
    }	

    /**
     * Reports the end of the window, pauses the LE scan unless distinct packets are allowed, sets
     * the next aligned start and restarts the cycle if scanning is still enabled.
     */
    private void finishScanCycle() {
		Log.d(TAG, "Done with scan cycle");

		try {
			if (mCycledLeScanCallback != null)
				mCycledLeScanCallback.onCycleEnd();

			if (mScanning) {
				if (getBluetoothAdapter() != null) {
					if (getBluetoothAdapter().isEnabled()) {

						// Stopping here sets mScanningPaused, which makes the next
						// scanLeDevice(true) post a fresh start.
						if (!getDistinctPacketsDetectedPerScan()) {
							@SuppressWarnings("unused")
							long timeNow = SystemClock.elapsedRealtime();
							
							try {
								Log.d(TAG, "stopping bluetooth le scan");
								postStopLeScan();
								mScanningPaused = true;
							}
							catch (Exception e) {
								Log.w(TAG, "Internal Android exception scanning for beacons");
							}
						}
						else {
							Log.d(TAG,
									"Not stopping scanning.  Device capable of multiple indistinct detections per scan.");
						}

						mLastScanCycleEndTime = SystemClock.elapsedRealtime();
					}
					else {
						Log.d(TAG,
								"Bluetooth is disabled.  Cannot scan for beacons.");
					}
				}

				// scanLeDevice(true) right after this defers through deferScanIfNeeded when the
				// new start time is still ahead.
				mNextScanCycleStartTime = getNextScanStartTime();
				// see if we can restart scanning or if we need to defer
				if (mScanningEnabled) {
					scanLeDevice(true);
				}
			}
			// Clearing the flag lets a later startScan relaunch the cycle after a stop request.
			if (!mScanningEnabled) {
				Log.d(TAG,
						"Scanning disabled.  No ranging or monitoring regions are active.");
				mScanCyclerStarted = false;
			}

		}
		catch (SecurityException e) {
			Log.w(TAG,
					"SecurityException working accessing bluetooth.");
		}
	}
    

    // Bluetooth utility methods
	protected BluetoothAdapter getBluetoothAdapter() {
		// Uses the application context so the cached static adapter does not hold the caller's
		// context; it returns null if no adapter can be obtained.
		try {
			if (mBluetoothAdapter == null) {
				mBluetoothAdapter = ((BluetoothManager) mContext.getApplicationContext()
						.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
				if (mBluetoothAdapter == null) {
					Log.w(TAG, "Failed to construct a BluetoothAdapter");
				}
			}
		}
		catch (SecurityException e) {
			Log.e(TAG, "Cannot consruct bluetooth adapter.  Security Exception");
		}
		return mBluetoothAdapter;
	}


    /**
     * Aligns the next start to the 10500 ms grid plus 500 ms. Example: at elapsed 21300, 21300 %
     * 10500 = 300 and 500 - 300 = 200 gives 21500. At 25000 the remainder is 4000, giving 21500
     * again, which is already past, so scanning restarts at once.
     */
    private long getNextScanStartTime() {
    	long anchor = 500;
    	long nextScheduledStart = anchor - SystemClock.elapsedRealtime()%(DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD+DEFAULT_BACKGROUND_SCAN_PERIOD);
        Log.d(TAG, String.format("Normalizing between scan period from %s to %s", anchor, nextScheduledStart));
        return SystemClock.elapsedRealtime()+nextScheduledStart;
    }
}
