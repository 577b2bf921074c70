/*
 * Runs the screen where readings are entered for the current meter: one value per time-of-day
 * zone, a typical case chosen in a spinner, and optional photos. onCreate inflates the layout and
 * records the meter id. onResume starts ChecksEditInitTask with a progress dialog and the shared
 * click helper. onActivityLoaded restores unsaved input that onPause stored in MyApplication's
 * CheckInfoUI, applies restrictions and starts GPS and BLE scanning. Results from other activities
 * are stashed in static fields by onActivityResult and replayed at the end of onActivityLoaded.
 * Per-zone controls come from ZoneControlFactories keyed by the zone names in ZoneOfDay.sZones,
 * and clicks are forwarded to ChecksEditActivityOnClickHelper.
 */
package kz.norvelor.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.Utilities;
import kz.norvelor.activities.factories.ZoneControlFactories;
import kz.norvelor.activities.utils.ChecksEditActivityOnClickHelper;
import kz.norvelor.async.ChecksEditInitTask;
import kz.norvelor.async.PictureSaveTask;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.MyUncaughtExceptionHandler;
import kz.norvelor.core.ZoneOfDay;
import kz.norvelor.core.ble.CycledLeScanner;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.FileUtil;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.core.utils.ToastUtil;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.db.TypicalCaseRepository;
import kz.norvelor.db.helpers.AppRepositoryHelper;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.CheckInfoUI;
import kz.norvelor.entities.ErrorLog;
import kz.norvelor.entities.Meter;
import kz.norvelor.entities.vo.TypicalCase;
import kz.norvelor.services.photocheck.PhotoCheckService;

import org.joda.time.DateTime;
import org.joda.time.Months;

public class ChecksEditActivity extends BaseActivity
{
    /**
     * setOnActivityResult dispatches on VOICE_RECOGNITION_REQUEST_CODE, REQUEST_TAKE_PHOTO,
     * REQUEST_LOAD_PHOTO and REQUEST_PHOTO_CONFIRM, matching only the request code and the result
     * code, so these values must stay distinct from one another.
     */
    public static final int PHOTO_PREVIEW_REQUEST_CODE = 333;
    public static final int VOICE_RECOGNITION_REQUEST_CODE = 111;
    public static final int REQUEST_TAKE_PHOTO = 444;
    public static final int REQUEST_LOAD_PHOTO = 445;
    public static final int REQUEST_PHOTO_CONFIRM = 555;
    public static final int SAVE_BUTTON_ENABLED_FONT_COLOR = Color.RED;
    public static final int SAVE_BUTTON_DISABLED_FONT_COLOR = Color.rgb(39, 184, 39);
    /**
     * Path of the photo file being confirmed. It is set from the PhotoPath extra when the photo
     * API is used, or to the temp copy of a picked image. It is then passed to
     * PhotoConfirmActivity and later deleted or handed to PictureSaveTask. Because it is static,
     * every instance of this activity shares it.
     */
    public static String mCurrentPhotoPath;

    public static class Params
    {
        public static final String TASK_ID = "TaskID";
        public static final String PHOTO_BYTE_ARRAY = "PhotoByteArray";
        public static final String TASK_ID_MAP = "TaskIDMap";
    }

    /**
     * A pending activity result, stored by onActivityResult and replayed by onActivityLoaded once
     * loading is done. The fields are static, so they are shared by all instances, and they are
     * reset after the replay so each result is handled once.
     */
    private static boolean onActivityResultCalls = false;
    private static int activityResultRequestCode = 0;
    private static int activityResultCode = 0;
    private static Intent activityResultIntent = null;

    /**
     * Id of the meter this screen edits, taken in onCreate. It is compared with
     * CheckInfoUI.meterId to decide whether saved input belongs here, and the delete flow sets it
     * to 0.
     */
    private long currentMeterID;
    /**
     * Holds one CheckInfo per zone reading. checkInfoDictionary indexes the same objects by
     * meterTypeDesc, and setCheckInfoList rebuilds the two together.
     */
    private List<CheckInfo> checkInfoList;
    private Hashtable<String, CheckInfo> checkInfoDictionary;
    private Spinner typicalCasesSpinner;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private ImageButton ble_add_meter_Button;
    private ImageButton ble_check_Button;
    private ImageButton eneter_new_tp_Button;
    private ImageButton typicalCaseDescButton;
    private ImageButton photoDialogButton;
    private ImageButton checkImageLoadButton;
    private ZoneControlFactories zoneControlFactories;
    private Handler handler;
    /**
     * The latest BLE readings and their timestamps, filled by the receiver from
     * registerBLEReceiver. mMeterReadingValues is indexed in the zone order of ZoneOfDay.sZones
     * and is set to null before each new scan starts in onActivityLoaded.
     */
    private Date mMeterReadingDate;
    private Date mMeterReadingAtDate;
    private double[] mMeterReadingValues;
    private BroadcastReceiver mBLEReceiver;

    /**
     * Tells where the current values came from, and is null until set. setBLEMeterReadingValues
     * stores 8 after copying BLE readings; setRestrictions and the BLE checks test for 8, and
     * onActivityLoaded restores the value from CheckInfoUI.
     */
    private Byte mDataSource_ID = null;

    public Byte getDataSource_ID()
    {
        return mDataSource_ID;
    }

    public void setDataSource_ID(Byte value)
    {
        if (value != mDataSource_ID)
        {
            mDataSource_ID = value;
        }
    }

    private ChecksEditActivityOnClickHelper onClickHelper;

    /**
     * Created on first use and then reused, so every listener and ChecksEditInitTask share one
     * helper bound to this activity.
     */
    public ChecksEditActivityOnClickHelper getOnClickHelper()
    {
        if (onClickHelper == null)
        {
            onClickHelper = new ChecksEditActivityOnClickHelper(this);
        }
        return onClickHelper;
    }

    /**
     * Flags shared across the process and open to other classes. This class resets
     * is_PrecisionFormat_alert on each resume and is_PreviousCheck_TypicalCase on create, and it
     * sets is_GPS_Loaded when GPS is started.
     */
    public static boolean is_PrecisionFormat_alert = false;
    public static boolean is_PreviousCheck_TypicalCase = false;
    public static boolean is_Photo_Loaded_From_Folder = false;
    public static boolean is_NotifyEdit_In_mobileFormat = false;
    public static String stored_mobile_region_code;
    public static boolean is_GPS_Loaded = false;

    /**
     * Created lazily. The no-argument Handler constructor binds it to the looper of the thread
     * that first calls this getter.
     */
    public Handler getHandler()
    {
        if (handler == null)
        {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * Created once for each activity instance. Every per-zone getter below goes through it,
     * passing the zone name to GetFactory.
     */
    public ZoneControlFactories getZoneControlFactories()
    {
        if (zoneControlFactories == null)
        {
            zoneControlFactories = new ZoneControlFactories(this);
        }
        return zoneControlFactories;
    }

    public List<CheckInfo> getCheckInfoList()
    {
        return checkInfoList;
    }

    public Hashtable<String, CheckInfo> getCheckInfoDictionary()
    {
        return checkInfoDictionary;
    }

    /**
     * Returns null when no check exists for that zone. Before setCheckInfoList has run the
     * dictionary is still null, so a call here throws.
     */
    public CheckInfo getCheckInfo(String meterTypeDesc)
    {
        return checkInfoDictionary.get(meterTypeDesc);
    }

    /**
     * A linear scan that returns the first check with a matching taskId, or null if none matches.
     */
    public CheckInfo getCheckInfoByTaskId(int taskId)
    {
        for (CheckInfo checkInfo : getCheckInfoList())
        {
            if (checkInfo.taskId == taskId)
                return checkInfo;
        }
        return null;
    }

    /**
     * Replaces the list and rebuilds the index from scratch. If two checks share a meterTypeDesc,
     * both stay in the list but the later one wins in the dictionary. A null list throws while
     * building the index.
     */
    public void setCheckInfoList(List<CheckInfo> value)
    {
        checkInfoList = value;
        checkInfoDictionary = new Hashtable<>();
        for (CheckInfo checkInfo : value)
        {
            checkInfoDictionary.put(checkInfo.meterTypeDesc, checkInfo);
        }
    }

    /**
     * These view getters call findViewById each time instead of caching, so they return null until
     * setContentView has run.
     */
    public View getLayoutDelete()
    {
        return findViewById(R.id.layoutDelete);
    }

    public Button getSaveButton()
    {
        return (Button) findViewById(R.id.save_button);
    }

    public ImageButton getNotifyButton()
    {
        return (ImageButton) findViewById(R.id.notify_button);
    }

    public TextView getAccountName()
    {
        return (TextView) findViewById(R.id.account_name);
    }

    public LinearLayout getMainView()
    {
        return (LinearLayout) findViewById(R.id.ChecksEdit_MainView);
    }

    private TextView getMessageTextView()
    {
        return findTextViewById(R.id.message);
    }

    public void setMessageText(String value)
    {
        getMessageTextView().setText(value);
    }

    private void setFactoryNumberText(String value)
    {
        findTextViewById(R.id.factory_number).setText(value);
    }

    private void setMeterTypeNameText(String value)
    {
        findTextViewById(R.id.meter_type_name).setText(value);
    }

    /**
     * A null coefficient hides both the label and the value. Otherwise the value is shown through
     * Double.toString, so 40 appears as "40.0".
     */
    private void setCurrentTransCoefValText(Double value)
    {
        if (value == null)
        {
            findTextViewById(R.id.labelCurrent).setVisibility(View.GONE);
            findTextViewById(R.id.textCurrent).setVisibility(View.GONE);
        } else
        {
            String strVal = value.toString();
            findTextViewById(R.id.labelCurrent).setVisibility(View.VISIBLE);
            findTextViewById(R.id.textCurrent).setVisibility(View.VISIBLE);
            findTextViewById(R.id.textCurrent).setText(strVal);
        }
    }

    private void setVoltageTransCoefValText(Double value)
    {
        if (value == null)
        {
            findTextViewById(R.id.labelVoltage).setVisibility(View.GONE);
            findTextViewById(R.id.textVoltage).setVisibility(View.GONE);
        } else
        {
            String strVal = value.toString();
            findTextViewById(R.id.labelVoltage).setVisibility(View.VISIBLE);
            findTextViewById(R.id.textVoltage).setVisibility(View.VISIBLE);
            findTextViewById(R.id.textVoltage).setText(strVal);
        }
    }

    private void setAddressText(String value)
    {
        findTextViewById(R.id.address).setText(value);
    }

    /**
     * Null, empty or whitespace-only text sets the view to GONE, so it takes no space; otherwise
     * the text is shown.
     */
    public void setAccountComments(String value)
    {
        TextView accountComments = findTextViewById(R.id.account_comments);
        if (!StringUtil.isNullOrWhiteSpace(value))
        {
            accountComments.setText(value);
            accountComments.setVisibility(View.VISIBLE);
        } else
        {
            accountComments.setVisibility(View.GONE);
        }
    }

    private void setSeatText(String value)
    {
        TextView seatNameTextView = (TextView) findViewById(R.id.seat_name);
        if (!StringUtil.isNullOrWhiteSpace(value))
        {
            seatNameTextView.setText(value);
            seatNameTextView.setVisibility(View.VISIBLE);
        } else
        {
            seatNameTextView.setVisibility(View.GONE);
        }
    }

    private void setAccountNameText(String value)
    {
        findTextViewById(R.id.account_name).setText(value);
    }

    private TextView findTextViewById(int viewId)
    {
        return (TextView) findViewById(viewId);
    }

    /**
     * Parses the selected case's code with Integer.valueOf and falls back to 0 when the code is
     * null. The code must be numeric, and with no selection getTypicalCase returns null, so this
     * call throws.
     */
    public Integer getTypicalCaseId()
    {
        return (getTypicalCase().getCode() != null) ? Integer.valueOf(getTypicalCase().getCode()) : 0;
    }

    public TypicalCase getTypicalCase()
    {
        return (TypicalCase) getTypicalCasesSpinner().getSelectedItem();
    }

    /**
     * Whole numbers lose the fraction for display: 1234.0 becomes "1234" while 1234.5 stays
     * "1234.5". A null value empties the field.
     */
    public void setCheckValue(String meterZone, Double checkValue)
    {
        EditText checkEditText = getCheckEdit(meterZone);
        String strValue = (checkValue == null) ? "" : (checkValue % 1 == 0) ? String.valueOf(checkValue.intValue()) : String.valueOf(checkValue);
        checkEditText.setText(strValue);
    }

    /**
     * Returns null when the zone panel is not VISIBLE or the text is blank, so hidden zones report
     * nothing. Otherwise the text is parsed, and input such as "12,5" makes parseDouble throw
     * NumberFormatException.
     */
    public Double getCheckValue(String meterZone)
    {
        EditText checkEditText = getCheckEdit(meterZone);
        LinearLayout checkPanel = getCheckPanel(meterZone);
        return (checkPanel.getVisibility() == View.VISIBLE && !checkEditText.getText().toString().trim().equals(""))
                ? Double.parseDouble(checkEditText.getText().toString()) : null;
    }

    /**
     * Cached after the first lookup. It needs the layout from onCreate, otherwise null is cached.
     */
    public Spinner getTypicalCasesSpinner()
    {
        if (typicalCasesSpinner == null)
        {
            typicalCasesSpinner = (Spinner) findViewById(R.id.typical_cases_spinner);
        }
        return typicalCasesSpinner;
    }

    /**
     * These per-zone getters delegate to the factory for the given zone name and do no caching of
     * their own.
     */
    public LinearLayout getCheckPanel(String meterZone)
    {
        return getZoneControlFactories().GetFactory(meterZone).getCheckPanel();
    }

    public EditText getCheckEdit(String meterZone)
    {
        return getZoneControlFactories().GetFactory(meterZone).getCheckEdit();
    }

    public ImageButton getNextButton()
    {
        if (nextButton == null)
        {
            nextButton = (ImageButton) findViewById(R.id.next_button);
        }
        return nextButton;
    }

    public ImageButton getPreviousButton()
    {
        if (previousButton == null)
        {
            previousButton = (ImageButton) findViewById(R.id.previous_button);
        }
        return previousButton;
    }

    public ImageButton getBLEAddMeterButton()
    {
        if (ble_add_meter_Button == null)
        {
            ble_add_meter_Button = (ImageButton) findViewById(R.id.ble_add_meter);
        }
        return ble_add_meter_Button;
    }

    public ImageButton getBLECheckButton()
    {
        if (ble_check_Button == null)
        {
            ble_check_Button = (ImageButton) findViewById(R.id.ble_check);
        }
        return ble_check_Button;
    }

    public ImageButton getInputTCErrorTPButton()
    {
        if (eneter_new_tp_Button == null)
        {
            eneter_new_tp_Button = (ImageButton) findViewById(R.id.enter_new_tp);
        }
        return eneter_new_tp_Button;
    }


    private ImageButton getTypicalCaseDescButton()
    {
        if (typicalCaseDescButton == null)
        {
            typicalCaseDescButton = (ImageButton) findViewById(R.id.typical_case_desc_button);
        }
        return typicalCaseDescButton;
    }




    private void setUtilityImage(int utilityImageID)
    {
        ImageView utilityImageView = findViewById(R.id.utility_icon);
        utilityImageView.setImageResource(utilityImageID);
    }


    public ImageButton getPhotoDialogButton()
    {
        if (photoDialogButton == null)
        {
            photoDialogButton = (ImageButton) findViewById(R.id.photo_preview);
        }
        return photoDialogButton;
    }

    public ImageButton getCheckImageLoadButton()
    {
        if (checkImageLoadButton == null)
        {
            checkImageLoadButton = (ImageButton) findViewById(R.id.check_img_load_btn);
        }
        return checkImageLoadButton;
    }


    private ImageButton getCheckPictureButton(String meterZone)
    {
        return getZoneControlFactories().GetFactory(meterZone).getCheckPictureButton();
    }


    /**
     * INVISIBLE, rather than GONE, keeps the picture's space in the layout when it is hidden.
     */
    private void showCheckPicture(String meterZone, boolean show)
    {
        ImageView checkPicture = getZoneControlFactories().GetFactory(meterZone).getCheckPicture();
        checkPicture.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showCheckFocus(String meterZone, boolean show, boolean checked)
    {
        RadioButton checkFocus = getZoneControlFactories().GetFactory(meterZone).getCheckFocus();
        checkFocus.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        checkFocus.setChecked(checked);
    }


    /**
     * Decides whether onActivityLoaded focuses the first visible check field. It defaults to true,
     * but if the intent has extras without a showKeyboard key, getBoolean gives false.
     */
    public boolean showKeyBoard;
    private Button TY_button;
    /**
     * Filled by fillAccountInfo and shown by TY_onClick, so it stays null until account info has
     * been filled.
     */
    private String point_name;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // The window feature must be requested before the content view is set, or Android
            // throws, so this call comes before super.onCreate and setContentView.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.checks_edit);
            getMainView().setVisibility(View.INVISIBLE);
            showKeyBoard = true;
            // Reset on create. The new-entry branch of onActivityLoaded may set it again from the
            // loaded checks.
            is_PreviousCheck_TypicalCase = false;

            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                showKeyBoard = extras.getBoolean("showKeyboard");
            }


            // The id is turned into text and parsed as a double before the long cast, so an id of
            // 42 or 42.0 gives 42. A null current meter throws here and ends in the catch below.
            double dCurrentMeterID = Double.parseDouble(MyApplication.getCurrentMeter().getId().toString());
            currentMeterID = (long) dCurrentMeterID;

            TY_button = (Button) findViewById(R.id.TY_button);
            // The TY button is shown only when the Tasks table has a Point_Name column.
            if (RepositoryHelper.checkIfColumnExists("Tasks", "Point_Name"))
                TY_button.setVisibility(View.VISIBLE);
            else
                TY_button.setVisibility(View.GONE);

        } catch (Exception ex)
        {
            Log.e("NORVELOR", String.valueOf(ex.getMessage()));
            showMessage("Ошибка при выборе Л/С " + ex.toString(), ex);
        }
    }

    @Override
    protected void onResume()
    {
        try
        {
            super.onResume();
            is_PrecisionFormat_alert = false;
            // A new progress dialog is created on every resume and kept in _dialog.
            // PictureSaveTask in setOnActivityResult reuses it.
            _dialog = new ProgressDialog(this);
            _dialog.setMessage(getString(R.string.please_wait));
            new ChecksEditInitTask(this, _dialog, getOnClickHelper()).execute();
        } catch (Exception ex)
        {
            showMessage(ex.getMessage());
        }
    }

    @Override
    public void onActivityLoaded()
    {
        try
        {
            super.onActivityLoaded();

            // Takes the restore path only when MyApplication holds UI state saved by onPause for
            // this same meter, so values that were typed but not saved come back after leaving the
            // screen.
            CheckInfoUI checkInfoUI = MyApplication.getCheckInfoUI();
            if (checkInfoUI != null && checkInfoUI.meterId == currentMeterID)
            {
                // A saved data source is reused only when BLE is enabled. If the meter has no BLE
                // MAC address, a saved 8 becomes 1 and any other saved value is ignored.
                if (MyApplication.isEnabledBLE() && checkInfoUI.DataSource_ID != null)
                {
                    if (!StringUtil.isNullOrWhiteSpace(MyApplication.getCurrentMeter().getBLEMacAddr()))
                        setDataSource_ID(checkInfoUI.DataSource_ID);
                    else if (checkInfoUI.DataSource_ID.equals((byte) 8))
                        setDataSource_ID((byte) 1);
                }

                // Finds the saved typical case by comparing each adapter item's numeric code with
                // the saved id. The first match is selected; if no code matches, the spinner keeps
                // its current selection.
                ArrayAdapter<TypicalCase> typicalCaseArrayAdapter = (ArrayAdapter<TypicalCase>)
                        getTypicalCasesSpinner().getAdapter();
                for (int position = 0; position < typicalCaseArrayAdapter.getCount(); position++)
                {
                    TypicalCase typicalCase = typicalCaseArrayAdapter.getItem(position);
                    if (Integer.valueOf(typicalCase.getCode()).equals(checkInfoUI.typicalCaseId))
                    {
                        setTypicalCase(typicalCase);
                        break;
                    }
                }
                for (CheckInfo checkInfo : getCheckInfoList())
                {
                    // A saved value is written back only if its zone appears both in the saved map
                    // and in the current check list. A null saved value leaves the field
                    // unchanged.
                    if (checkInfoUI.checks != null && checkInfoUI.checks.size() > 0)
                    {
                        Double value = checkInfoUI.checks.get(checkInfo.meterTypeDesc);
                        if (value != null)
                        {
                            setCheckValue(checkInfo.meterTypeDesc, value);
                        }
                    }

                    if (checkInfo.meterTypeDesc.equalsIgnoreCase(checkInfoUI.focus))
                    {
                        getCheckEdit(checkInfo.meterTypeDesc).clearFocus();
                        getCheckEdit(checkInfo.meterTypeDesc).requestFocus();
                    }
                }

                // Each zone's focus radio button is checked only when its zone equals the saved
                // focus, ignoring case, so at most one ends up checked.
                for (String meterZone : ZoneOfDay.sZones)
                {
                    getCheckFocus(meterZone).setChecked(meterZone.equalsIgnoreCase(checkInfoUI.focus));
                }
            } else
            {
                // No matching saved state. For each check with a nonzero typical case, the flag
                // becomes true when that check has a photo and a null or zero value, and false
                // otherwise. The last such check in the list decides the result.
                for (CheckInfo checkInfo : getCheckInfoList())
                {
                    if (checkInfo.typicalCaseId != 0)
                    {
                        is_PreviousCheck_TypicalCase = (checkInfo.hasPhoto == true)
                                && (checkInfo.checkValue == null || checkInfo.checkValue == 0);
                    }
                }

                // With showKeyBoard set, the first check whose edit is visible gets focus and the
                // loop stops. Without it, every check edit loses focus.
                for (CheckInfo checkInfo : getCheckInfoList())
                {
                    if (showKeyBoard)
                    {
                        if (getCheckEdit(checkInfo.meterTypeDesc).getVisibility() == View.VISIBLE)
                        {
                            getCheckEdit(checkInfo.meterTypeDesc).requestFocus();
                            break;
                        }
                    } else
                    {
                        getCheckEdit(checkInfo.meterTypeDesc).clearFocus();
                    }
                }
            }
            // Runs after the restore so that locks use the restored data source.
            setRestrictions();
            // GPS starts only when it is enabled in settings, the device has the feature,
            // permission is granted and GPS is switched on. The receiver for GPS_SERVICE_CONNECTED
            // is registered before the service is started and bound.
            if (MyApplication.isEnabledGPS() && MyApplication.HasGPSFeature(this))
                if (MyApplication.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, "GPS"))
                    if (MyApplication.isGpsOn())
                    {
                        registerGPSReceiver();

                        MyApplication.getInstance().startGpsService();
                        MyApplication.getInstance().bindGpsService();
                        is_GPS_Loaded = true;
                    }

            // A scan runs only when BLE is enabled and supported and the current values did not
            // already come from BLE (source 8). Old readings are cleared first, so only readings
            // from this scan can be applied.
            if (MyApplication.isEnabledBLE())
            {
                MyApplication.getBlueToothCycledLeScaner();
                if (CycledLeScanner.getIsBLESupported(this))
                    if (!Byte.valueOf((byte) 8).equals(getDataSource_ID()))
                    {
                        mMeterReadingValues = null;
                        MyApplication.getBlueToothCycledLeScaner().Initialize(this, null);
                        if (!MyApplication.getBlueToothCycledLeScaner().IsBlueToothEnabled(this))
                            MyApplication.getBlueToothCycledLeScaner().enableBlueTooth();

                        // Bluetooth is checked again after enableBlueTooth. If it is still off, or
                        // the meter has no MAC address, no receiver is registered and no scan
                        // starts.
                        if (MyApplication.getBlueToothCycledLeScaner().IsBlueToothEnabled(this))
                            if (!StringUtil.isNullOrWhiteSpace(MyApplication.getCurrentMeter().getBLEMacAddr()))
                            {
                                registerBLEReceiver();
                                MyApplication.getBlueToothCycledLeScaner().startScan((byte) MyApplication.getCurrentMeter().getBLEDeviceAddr(),
                                        (String)MyApplication.getCurrentMeter().getBLEMacAddr());
                            }

                    }
            }

            // The flag is cleared before the replay and the stash after it, so a result is handled
            // at most once. If the replay throws, the catch below reports it and the flag is
            // already off.
            if (onActivityResultCalls)
            {
                onActivityResultCalls = false;
                setOnActivityResult(activityResultRequestCode, activityResultCode, activityResultIntent);

                activityResultRequestCode = 0;
                activityResultCode = 0;
                activityResultIntent = null;
            }
        } catch (Exception ex)
        {
            ToastUtil.showText(this, ex.getMessage());
        }
    }

    /**
     * Handles a stored result by its request code and result code; any other pair skips straight
     * to the trailing reset. Each branch logs its own failures to the error log, so the message
     * and button reset at the end still run.
     */
    public void setOnActivityResult(int requestCode, int resultCode, Intent intent)
    {

        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && (resultCode == RESULT_OK))
        {
            try
            {
                // The first recognition result is taken as the best phrase. A missing or empty
                // list throws and is handled by the outer catch.
                ArrayList<String> thingsYouSaid = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String bestRecognizedPhrase = thingsYouSaid.get(0);

                // The target zone is the zone whose edit has focus (the last such zone in sZones
                // order). If none has focus, it is the first zone with a visible panel; for
                // example, when no edit is focused and only the second zone's panel is visible,
                // that zone gets the value.
                String meterZone = "";
                for (String iterzone : ZoneOfDay.sZones)
                {
                    if (getCheckEdit(iterzone).isFocused())
                    {
                        meterZone = iterzone;
                    }
                }

                if (meterZone.equals(""))
                {
                    for (String zone : ZoneOfDay.sZones)
                    {
                        if (getCheckPanel(zone).getVisibility() == View.VISIBLE)
                        {
                            meterZone = zone;
                            break;
                        }
                    }
                }

                try
                {
                    // Spaces are removed before parsing, so the phrase "12 345" becomes 12345.0. A
                    // phrase that is not a number fails here and is reported as a
                    // speech-recognition error.
                    setCheckValue(meterZone, Double.parseDouble(bestRecognizedPhrase.replaceAll(" ", "")));
                } catch (Exception ex)
                {
                    Log.e("NORVELOR", ex.toString(), ex);
                    showMessage(getString(R.string.error_speech_recognition));
                    ErrorLog errorLog = new ErrorLog();
                    errorLog.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance())
                            + "| setOnActivityResult() Double.parseDouble setCheckValue";
                    MyUncaughtExceptionHandler.setException(errorLog, ex);
                    AppRepositoryHelper.insertErrorLog(errorLog);
                }
            } catch (Exception ex)
            {
                ToastUtil.showText(this, ex.getMessage());
                ErrorLog errorLog = new ErrorLog();
                errorLog.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance()) + " setOnActivityResult() error";
                MyUncaughtExceptionHandler.setException(errorLog, ex);
                AppRepositoryHelper.insertErrorLog(errorLog);
            }

        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK)
        {
            try
            {
                // With the photo API, the path comes from the PhotoPath extra. Otherwise
                // mCurrentPhotoPath keeps the value it had before the camera was opened.
                if (MyApplication.usePhotoAPI())
                    mCurrentPhotoPath = intent.getStringExtra("PhotoPath");

                Intent photoConfirmIntent = new Intent(ChecksEditActivity.this, PhotoConfirmActivity.class);
                photoConfirmIntent.putExtra("photoPath", mCurrentPhotoPath);

                startActivityForResult(photoConfirmIntent, REQUEST_PHOTO_CONFIRM);
            } catch (Exception ex)
            {
                ToastUtil.showText(this, ex.getMessage());
                ErrorLog errorLog = new ErrorLog();
                errorLog.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance()) + " setOnActivityResult() error";
                MyUncaughtExceptionHandler.setException(errorLog, ex);
                AppRepositoryHelper.insertErrorLog(errorLog);
            }
        } else if (requestCode == REQUEST_LOAD_PHOTO && resultCode == RESULT_OK)
        {
            try
            {
                // Create InputStream from the Uri
                InputStream inputStream = getContentResolver().openInputStream(intent.getData());
                // The picked content is copied into a temp .jpg in the app's external cache
                // directory, so PhotoConfirmActivity and later steps work with a plain file path.
                File temp_File = File.createTempFile("temp", ".jpg", MyApplication.getInstance().getExternalCacheDir());

                //Create output stream
                FileOutputStream outputStream = new FileOutputStream(temp_File);

                //Copy file
                byte[] buffer = new byte[1024];
                int len;
                // Copies in blocks of up to 1024 bytes until read returns -1 at end of stream.
                // Only len bytes are written each time, because the last block is usually partial.
                while ((len = inputStream.read(buffer)) != -1)
                {
                    outputStream.write(buffer, 0, len);
                }

                //Close streams
                if (inputStream != null) inputStream.close();
                outputStream.close();

                mCurrentPhotoPath = temp_File.getAbsolutePath();
                Intent photoConfirmIntent = new Intent(ChecksEditActivity.this, PhotoConfirmActivity.class);
                photoConfirmIntent.putExtra("photoPath", mCurrentPhotoPath);
                startActivityForResult(photoConfirmIntent, REQUEST_PHOTO_CONFIRM);
            } catch (Exception e)
            {
                try
                {
                    showMessage("Ошибка загрузки файла <" + e.getMessage() + ">!");
                } catch (Exception ex)
                {
                    ToastUtil.showText(this, ex.getMessage());
                    ErrorLog errorLog = new ErrorLog();
                    errorLog.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance()) + " setOnActivityResult() error";
                    MyUncaughtExceptionHandler.setException(errorLog, ex);
                    AppRepositoryHelper.insertErrorLog(errorLog);
                }
            }
        } else if (requestCode == REQUEST_PHOTO_CONFIRM && resultCode == RESULT_OK)
        {
            try
            {
                // A DELETE decision removes the file. Any other decision value is passed with the
                // path to PictureSaveTask, which reuses the dialog from onResume.
                int desicion;
                Bundle b = intent.getExtras();
                desicion = b.getInt("desicion");

                if (desicion == PhotoConfirmActivity.Params.DELETE)
                {
                    FileUtil.delete(mCurrentPhotoPath);
                } else
                {
                    new PictureSaveTask(this, _dialog, desicion, mCurrentPhotoPath).execute();
                }
            } catch (Exception ex)
            {
                ToastUtil.showText(this, ex.getMessage());
                ErrorLog errorLog = new ErrorLog();
                errorLog.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance()) + " setOnActivityResult() error";
                MyUncaughtExceptionHandler.setException(errorLog, ex);
                AppRepositoryHelper.insertErrorLog(errorLog);
            }
        } else if (requestCode == REQUEST_PHOTO_CONFIRM && resultCode == RESULT_CANCELED)
        {
            try
            {
                FileUtil.delete(mCurrentPhotoPath);
            } catch (Exception ex)
            {
                ToastUtil.showText(this, ex.getMessage());
                ErrorLog errorLog = new ErrorLog();
                errorLog.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance()) + " setOnActivityResult() error";
                MyUncaughtExceptionHandler.setException(errorLog, ex);
                AppRepositoryHelper.insertErrorLog(errorLog);
            }
        }
        // Runs after every result, including pairs that match no branch: the message is cleared
        // and both photo buttons are enabled.
        setMessageText("");


        getPhotoDialogButton().setEnabled(true);
        getCheckImageLoadButton().setEnabled(true);
    }

    @Override
    public void onPause()
    {
        // Saves unsaved input into MyApplication's CheckInfoUI for onActivityLoaded to restore,
        // then stops BLE scanning. The finally block ensures super.onPause and removal of the BLE
        // receiver run even if saving fails.
        try
        {
            if (MyApplication.isEnabledGPS() && MyApplication.HasGPSFeature(this))
            {
                MyApplication.getInstance().unbindGpsService();
            }

            CheckInfoUI checkInfoUI = new CheckInfoUI();
            checkInfoUI.checks = new HashMap<>();
            checkInfoUI.typicalCaseId = getTypicalCaseId();
            checkInfoUI.meterId = currentMeterID;
            // getCheckValue returns null for hidden or blank zones, so those are stored as null.
            // The focus is taken from the last check whose radio button is checked. With an empty
            // check list, DataSource_ID and focus stay unset.
            for (CheckInfo checkInfo : getCheckInfoList())
            {
                checkInfoUI.checks.put(checkInfo.meterTypeDesc, getCheckValue(checkInfo.meterTypeDesc));
                checkInfoUI.DataSource_ID = getDataSource_ID();
                if (getCheckFocus(checkInfo.meterTypeDesc).isChecked())
                {
                    checkInfoUI.focus = checkInfo.meterTypeDesc;
                }
            }
            MyApplication.setCheckInfoUI(checkInfoUI);

            if (MyApplication.isEnabledBLE())
            {
                MyApplication.getBlueToothCycledLeScaner();
                if (CycledLeScanner.getIsBLESupported(this))
                    MyApplication.getBlueToothCycledLeScaner().Finalize();
            }
        } catch (Exception ex)
        {
            ToastUtil.showText(this, ex.getMessage());
        } finally
        {
            super.onPause();

            unregisterBLEReceiver();
        }
    }

    @Override
    public void onDestroy()
    {
        // Calls unregisterGPSReceiver under the same chain of conditions that onActivityLoaded
        // uses to start GPS.
        if (MyApplication.isEnabledGPS() && MyApplication.HasGPSFeature(this))
            if (MyApplication.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, "GPS"))
                if (MyApplication.isGpsOn())
                    unregisterGPSReceiver();

        super.onDestroy();
    }

    /**
     * Listens for the non-exported ACTION_READINGS_AVAILABLE broadcast. The receiver is kept in
     * mBLEReceiver so unregisterBLEReceiver can remove it.
     */
    public void registerBLEReceiver()
    {
        if (MyApplication.isEnabledBLE())
        {
            MyApplication.getBlueToothCycledLeScaner();
            if (CycledLeScanner.getIsBLESupported(this))
            {
                final BroadcastReceiver readingsReceiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        // Stores the readings array and both timestamps; a missing timestamp extra
                        // gives -1, a Date one millisecond before the epoch. It then runs the
                        // helper's typical-case handling and setRestrictions again for the current
                        // selection.
                        mMeterReadingValues = new double[3];
                        mMeterReadingValues = intent.getDoubleArrayExtra("readings");
                        mMeterReadingDate = new Date();
                        mMeterReadingDate.setTime(intent.getLongExtra("readingsDate", -1));
                        mMeterReadingAtDate = new Date();
                        mMeterReadingAtDate.setTime(intent.getLongExtra("readingsAtDate", -1));
                        getOnClickHelper().onTypicalCaseSpinnerItemSelected(getTypicalCase());
                        setRestrictions();
                    }
                };
                {
                    IntentFilter filter = new IntentFilter("kz.norvelor.blemeterexchanger.ACTION_READINGS_AVAILABLE");
                    ContextCompat.registerReceiver(this, mBLEReceiver = readingsReceiver, filter,
                            ContextCompat.RECEIVER_NOT_EXPORTED);
                }
            }
        }
    }

    /**
     * Unregisters only under the same BLE conditions used when registering, and clears
     * mBLEReceiver in every case, so a second call does nothing.
     */
    public void unregisterBLEReceiver()
    {
        if (mBLEReceiver != null)
            if (MyApplication.isEnabledBLE())
            {
                MyApplication.getBlueToothCycledLeScaner();
                if (CycledLeScanner.getIsBLESupported(this))
                    unregisterReceiver(mBLEReceiver);
            }
        mBLEReceiver = null;
    }
    /**
     * Copies BLE readings into zone edits, with reading i going to the i-th zone of
     * ZoneOfDay.sZones. Only zones whose edit carries a CheckInfo tag from fillChecks receive a
     * value; for example, with tags on zones 0 and 2, only readings[0] and readings[2] are used.
     * Returns false when there are no readings, when the values already came from BLE, or when the
     * first check's task has status 2.
     */
    public boolean setBLEMeterReadingValues()
    {

        int iMapPosition = 0;
        if (mMeterReadingValues != null && !Byte.valueOf((byte) 8).equals(getDataSource_ID()))
        {
            // Status of the first task only
            int taskStatus = 0;
            // Only the first check's task status is read. With an empty check list the status
            // stays 0, so the copy goes ahead.
            for (CheckInfo checkInfo : getCheckInfoList())
            {
                taskStatus = ((TaskRepository) MyApplication.Registry.get("TaskRepository")).getStatus(checkInfo.taskId);
                break;
            }

            if (taskStatus != 2)
            {
                for (String meterZone : ZoneOfDay.sZones)
                {
                    if (getCheckEdit(meterZone).getTag() != null)
                    {
                        setCheckValue(meterZone, (mMeterReadingValues[iMapPosition]));
                    }
                    iMapPosition++;
                }
                // The source is set to 8 before the handler and setRestrictions run, so
                // setRestrictions sees BLE values and can lock the zone edits and microphones.
                setDataSource_ID((byte) 8);
                getOnClickHelper().onTypicalCaseSpinnerItemSelected(getTypicalCase());
                setRestrictions();
                return true;
            } else return false;
        } else return false;
    }

    /**
     * Reacts only to GPS_SERVICE_CONNECTED, by running checkGPS once the service reports a
     * connection.
     */
    private BroadcastReceiver broadcastGPSReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if (action.equals("GPS_SERVICE_CONNECTED"))
            {
                checkGPS();
            }
        }
    };

    /**
     * Registers only while is_GPS_Loaded is false, so repeated calls during one load do not
     * register the receiver twice.
     */
    public void registerGPSReceiver()
    {
        if (!is_GPS_Loaded)
        {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("GPS_SERVICE_CONNECTED");
            ContextCompat.registerReceiver(this, broadcastGPSReceiver, intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            is_GPS_Loaded = true;
        }
    }

    /**
     * Only resets is_GPS_Loaded, which lets the next registerGPSReceiver call register again.
     */
    public void unregisterGPSReceiver()
    {
        is_GPS_Loaded = false;
    }

    /**
     * GPS counts as needed when any check has needGPS above 0. If GPS is off, a dialog offers the
     * location settings. If it is on but the location service has no values yet, a dialog that
     * cannot be cancelled appears and its OK runs the helper's back-key handling. Otherwise
     * nothing is shown.
     */
    public void checkGPS()
    {
        boolean isGPSEnable = MyApplication.isGpsOn();
        boolean isNeedGPS = false;
        for (CheckInfo checkInfo : getCheckInfoList())
        {
            if (checkInfo.needGPS > 0)
            {
                isNeedGPS = true;
                break;
            }
        }
        if (!isGPSEnable && isNeedGPS)
        {
            AlertDialog.Builder gpsDialog = MyApplication.newAlertDialog_Builder2Theme(this);
            gpsDialog.setTitle("GPS не включен");
            gpsDialog.setMessage("Включите GPS");
            gpsDialog.setPositiveButton("Меню", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    ChecksEditActivity.this.startActivity(myIntent);
                }
            });
            gpsDialog.setNegativeButton("Отмена", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            gpsDialog.setCancelable(true);
            gpsDialog.show();
        } else
        {
            if (isGPSEnable && isNeedGPS)
            {
                if (!MyApplication.locationService.hasGPSValues())
                {
                    MyApplication.newAlertDialog_Builder2Theme(this).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Внимание")
                            .setMessage("Получение GPS координат, повторите попытку через 30 секунд")
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    getOnClickHelper().onBackKeyDown();
                                }
                            }).setCancelable(false).show();
                }
            }
        }
    }

    /**
     * The delete area is hidden first and shown only if some check has statusFlag 1. The listener
     * is attached once, at the first such check.
     */
    public void initDeleteButton()
    {
        getLayoutDelete().setVisibility(View.GONE);
        for (CheckInfo checkInfo : getCheckInfoList())
        {
            if (checkInfo.statusFlag == 1)
            {
                getLayoutDelete().setVisibility(View.VISIBLE);
                setBtnDeleteListener();
                break;
            }
        }
    }

    public void setBtnDeleteListener()
    {

        final View btnDelete = findViewById(R.id.btnDelete);

        btnDelete.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {


                AlertDialog.Builder ad = MyApplication.newAlertDialog_Builder2Theme(ChecksEditActivity.this);
                ad.setTitle("Подтверждение");
                ad.setMessage("Вы уверены что хотите удалить показание и фото?");
                ad.setPositiveButton("Подтвердить", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // For every check, the task is reset through TaskRepository.update with
                        // the house type code, two nulls, the current time and 0, and its photo is
                        // removed. The current meter is then reloaded from MeterRepository.
                        // Clearing CheckInfoUI and currentMeterID stops the old input from being
                        // restored.
                        for (CheckInfo checkInfo : getCheckInfoList())
                        {
                            ((TaskRepository) MyApplication.Registry.get("TaskRepository")).
                                    update(checkInfo.taskId,
                                            Integer.parseInt(MyApplication.getCurrentHouseType().getCode()),
                                            null, null, DateUtil.now(), 0);
                            ((PhotoCheckService) MyApplication.Registry.get("PhotoCheckService")).delete(checkInfo.taskId);
                            MyApplication.setCurrentMeter(
                                    ((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeter(MyApplication.getCurrentMeter().getId()));
                            currentMeterID = 0;
                            MyApplication.setCheckInfoUI(null);
                        }
                        MyApplication.newAlertDialog_Builder2Theme(ChecksEditActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("")
                                .setMessage(R.string.checksAndPhotoDeleted)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // The screen relaunches itself and finishes, so the next
                                        // instance loads the reset data.
                                        Intent intent = new Intent(ChecksEditActivity.this, ChecksEditActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).show();

                    }
                });
                ad.setNegativeButton("Отмена", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1)
                    {
                        dialog.cancel();
                    }
                });
                ad.show();

            }

        });


    }


    /**
     * Accepts today only from the plan-check month onward and at most one whole month after the
     * plan date. With a plan of 10 March: 28 February fails (earlier month), 5 March passes (same
     * month), 9 May passes (one whole month) and 10 May fails (two whole months).
     */
    private boolean checkPlanDate()
    {
        Calendar cDate = Calendar.getInstance();

        Calendar cPlanCheckDate = Calendar.getInstance();
        cPlanCheckDate.setTime(MyApplication.getCurrentMeter().getPlanCheckDate());

        /** Проверка Года */
        if (cDate.get(Calendar.YEAR) < cPlanCheckDate.get(Calendar.YEAR))
        {
            return false;
        }

        /** Проверка Месяца */
        if (cDate.get(Calendar.YEAR) == cPlanCheckDate.get(Calendar.YEAR))
        {
            if (cDate.get(Calendar.MONTH) < cPlanCheckDate.get(Calendar.MONTH))
            {
                return false;
            }
        }
        if (cDate.getTimeInMillis() > cPlanCheckDate.getTimeInMillis())
        {
            if (Months.monthsBetween(new DateTime(cPlanCheckDate.getTime()), new DateTime(cDate.getTime())).getMonths() > 1)
                return false;
        }
        return true;
    }

    /**
     * Estimates the server's current time as the stored server time plus elapsedRealtime minus
     * getServerTimeGot. The check fails when the device clock differs from this by one whole hour
     * or more in either direction; for example, an estimate of 12:30 fails against 13:40 but
     * passes against 13:20. It is skipped when getServerTimeGot is 0.
     */
    private boolean checkByServerDateTime()
    {
        if (MyApplication.getServerTimeGot() != 0)
        {
            Calendar cDate = Calendar.getInstance();
            Calendar cLocalDate = Calendar.getInstance();
            cLocalDate.setTime(MyApplication.getServerTime());
            long timePassed = SystemClock.elapsedRealtime() - MyApplication.getServerTimeGot();
            cLocalDate.setTimeInMillis(cLocalDate.getTimeInMillis() + timePassed);
            int Hours = org.joda.time.Hours.hoursBetween(new DateTime(cLocalDate.getTime()), new DateTime(cDate.getTime())).getHours();
            if (Hours < 0) Hours = Hours * -1;
            if (Hours >= 1) return false;
        }
        return true;
    }

    /**
     * Each failed check shows its own dialog, so both may appear. The result is true only when
     * both checks pass on a fresh call at the end.
     */
    public boolean isValidDate()
    {
        if (!checkPlanDate())
        {
            MyApplication.newAlertDialog_Builder2Theme(ChecksEditActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Проверка план.даты")
                    .setMessage("Установите системную дату")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent myIntent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                            startActivity(myIntent);
                        }
                    }).show();
        }

        if (!checkByServerDateTime())
        {
            MyApplication.newAlertDialog_Builder2Theme(ChecksEditActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Проверка локального времени")
                    .setMessage("Установите системную дату")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent myIntent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                            startActivity(myIntent);
                        }
                    }).show();
        }

        if (checkPlanDate() && checkByServerDateTime()) return true;

        return false;
    }


    public void AlmatyGasInterface()
    {
        // Only for this provider setting, the main view gets a white background and the listed
        // labels black text. Every lookup is null-checked, so an id that is absent from the layout
        // is skipped.
        if (Settings.PROVIDER.compareTo("almaty_gas_jur") == 0)
        {
            int colorBlack = 0xff000000;
            int colorWhite = 0xffffffff;
            getAccountName().setTextColor(colorBlack);
            getMainView().setBackgroundColor(colorWhite);

            TextView tw = (TextView) findViewById(R.id.address);
            if (tw != null) tw.setTextColor(colorBlack);

            tw = (TextView) findViewById(R.id.seat_name);
            if (tw != null) tw.setTextColor(colorBlack);

            tw = (TextView) findViewById(R.id.ChecksEdit_TypeTitle);
            if (tw != null) tw.setTextColor(colorBlack);

            tw = (TextView) findViewById(R.id.meter_type_name);
            if (tw != null) tw.setTextColor(colorBlack);

            tw = (TextView) findViewById(R.id.ChecksEdit_Num);
            if (tw != null) tw.setTextColor(colorBlack);

            tw = (TextView) findViewById(R.id.day_check_focus);
            if (tw != null) tw.setTextColor(colorBlack);

            tw = (TextView) findViewById(R.id.evening_check_focus);
            if (tw != null) tw.setTextColor(colorBlack);

            tw = (TextView) findViewById(R.id.night_check_focus);
            if (tw != null) tw.setTextColor(colorBlack);

            tw = (TextView) findViewById(R.id.factory_number);
            if (tw != null) tw.setTextColor(colorBlack);

            tw = (TextView) findViewById(R.id.labelCurrent);
            if (tw != null) tw.setTextColor(colorBlack);

            tw = (TextView) findViewById(R.id.textCurrent);
            if (tw != null) tw.setTextColor(colorBlack);

            tw = (TextView) findViewById(R.id.labelVoltage);
            if (tw != null) tw.setTextColor(colorBlack);

            tw = (TextView) findViewById(R.id.textVoltage);
            if (tw != null) tw.setTextColor(colorBlack);
        }
    }

    /**
     * Android delivers this before onResume, which starts loading again. The result is only stored
     * here and is replayed by onActivityLoaded once the screen has loaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultCalls = true;
        activityResultRequestCode = requestCode;
        activityResultCode = resultCode;
        activityResultIntent = data;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is consumed when the helper's onBackKeyDown returns true; otherwise default key
        // handling goes ahead.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(!getOnClickHelper().onBackKeyDown()){
                return super.onKeyDown(keyCode, event);
            }
            else{
                return true;
            }
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sends every spinner selection, including ones set from code through setTypicalCase, to the
     * helper's typical-case handling.
     */
    public void setTypicalCasesSpinnerItemSelected()
    {
        getTypicalCasesSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                getOnClickHelper().onTypicalCaseSpinnerItemSelected((TypicalCase) parent.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }


    /**
     * ArrayAdapter.getPosition depends on TypicalCase equality and returns -1 when no equal item
     * is in the adapter. A null case is ignored.
     */
    public void setTypicalCase(TypicalCase typicalCase)
    {
        if (typicalCase != null)
        {
            ArrayAdapter<TypicalCase> adapter = (ArrayAdapter<TypicalCase>) getTypicalCasesSpinner()
                    .getAdapter();
            int typicalCasePosition = adapter.getPosition(typicalCase);
            getTypicalCasesSpinner().setSelection(typicalCasePosition, true);
        }
    }

    public void setTypicalCaseDescButtonOnClickListener()
    {
        getTypicalCaseDescButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getOnClickHelper().onTypicalCaseDescButtonClick();
            }
        });
    }

    /**
     * The per-zone listener setters bind the zone's control to a helper callback and capture the
     * zone name in the closure. They need the zone controls from ZoneControlFactories to exist.
     */
    public void setCheckFocusOnClickListener(final String meterZone)
    {
        getCheckFocus(meterZone).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getOnClickHelper().onCheckButtonClick(meterZone);
            }
        });
    }

    public RadioButton getCheckFocus(String meterZone)
    {
        RadioButton checkFocus = getZoneControlFactories().GetFactory(meterZone).getCheckFocus();

        return checkFocus;
    }

    public void setCheckMicrophoneButtonOnClickListener(final String meterZone)
    {
        getCheckMicrophoneButton(meterZone).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getOnClickHelper().onMicrophoneButtonClick(getCheckEdit(meterZone));
            }
        });
    }


    public void setSaveButtonClickListener()
    {
        getSaveButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getOnClickHelper().onSaveButtonClick();
            }
        });
    }

    public void setCheckPictureButtonOnClickListener(final String meterZone)
    {
        getCheckPictureButton(meterZone).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getOnClickHelper().onCheckPictureButtonClick(meterZone);
            }
        });
    }


    public void setPhotoDialogOnClickListener()
    {
        getPhotoDialogButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getOnClickHelper().onPhotoDialogClick();
            }
        });
    }

    public void setCheckImageLoadOnClickListener()
    {
        getCheckImageLoadButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the same helper callback as the photo button but passes true.
                getOnClickHelper().onPhotoDialogClick(true);
            }
        });
    }

    public void setPreviousButtonOnClickListener()
    {
        getPreviousButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each click on previous or next creates a new progress dialog in _dialog before
                // the helper navigates.
                _dialog = new ProgressDialog(ChecksEditActivity.this);
                _dialog.setMessage(getString(R.string.please_wait));
                getOnClickHelper().onPrevButtonClick(_dialog);
            }
        });
    }

    public void setNextButtonOnClickListener()
    {
        getNextButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _dialog = new ProgressDialog(ChecksEditActivity.this);
                _dialog.setMessage(getString(R.string.please_wait));
                getOnClickHelper().onNextButtonClick(_dialog);
            }
        });
    }

    public void setBLEAddMeterButtonOnClickListener()
    {
        getBLEAddMeterButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getOnClickHelper().onBLEAddMeterButtonClick();
            }
        });
    }

    public void setBLECheckButtonOnClickListener()
    {
        getBLECheckButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getOnClickHelper().onBLECheckButtonClick();
            }
        });
    }

    public void setInputTCErrorTPButtonOnClickListener()
    {
        getInputTCErrorTPButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getOnClickHelper().onInputTCErrorTPButtonClick();
            }
        });
    }
    /**
     * Public with a View parameter, matching an onClick handler set in a layout. It shows
     * point_name, which is null until fillAccountInfo has run.
     */
    public void TY_onClick (View v){
        AlertDialog mDialog = MyApplication.newAlertDialog_Builder2Theme(ChecksEditActivity.this).create();
        mDialog.setTitle(getString(R.string.name_of_the_TU));
        mDialog.setMessage(point_name);
        mDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mDialog.show();
    }

    public void fillAccountInfo(Meter currentMeter)
    {
        // The address is the house id text plus " кв " and the flat number when a flat number is
        // present, with newlines turned into spaces. A result that ends in " кв " is cut at the
        // last occurrence of that suffix.
        String City = currentMeter.getHouse().getId().toString();
        if (currentMeter.getFlatNum() != null && currentMeter.getFlatNum().length() != 0)
        {
            City += " кв " + currentMeter.getFlatNum();
        }
        City = City.replaceAll("\n", " ");
        if (City.endsWith(" кв "))
        {
            City = City.substring(0, City.lastIndexOf(" кв "));
        }

        setAddressText(City);

        String seatName = "";
        if (!StringUtil.isNullOrWhiteSpace(currentMeter.getSeatName()))
        {
            seatName = getString(R.string.seat_name) + " " + currentMeter.getSeatName();
        }
        // For an unmounted meter the unmounted text is added after the seat text, or used alone
        // when there is no seat name.
        if (currentMeter.getIsUnmountMeter() == 1)
        {
            String unmountedText = getString(R.string.meter_unmounted);
            seatName = seatName + (StringUtil.isNullOrWhiteSpace(seatName) ? unmountedText : " (" + unmountedText);
        }
        setAccountComments(currentMeter.getAccountComments());

        setSeatText(seatName);
        setAccountNameText(currentMeter.getAccountName() + ", " + currentMeter.getAgreementNum());
        setMeterTypeNameText(currentMeter.getMeterType().getName());
        setFactoryNumberText(currentMeter.getFactoryNumber());
        setUtilityImage(Utilities.getUtilityImageId(currentMeter.getUtilityCode()));
        setCurrentTransCoefValText(currentMeter.getCurrentTransCoefValue());
        setVoltageTransCoefValText(currentMeter.getVoltageTransCoefValue());
        int layoutVisible = View.GONE;
        if (MyApplication.showMeterPrecision())
            layoutVisible = View.VISIBLE;
        findViewById(R.id.layoutPrec).setVisibility(layoutVisible);

        // Builds "(left, right)" from MyApplication's current meter, not from the currentMeter
        // argument. Left 6 and right 2 gives "(6, 2)". With no left count the precision is used
        // instead, and the right part is left out when its count is 0, for example "(5)".
        if (MyApplication.showMeterPrecision())
        {
            ((TextView) findViewById(R.id.tvPrec)).setText("");

            StringBuilder tvPrecTextStringBuilder = new StringBuilder();
            if (MyApplication.getCurrentMeter().getLeftDigitCount() > 0)
            {
                tvPrecTextStringBuilder.append("(");
                tvPrecTextStringBuilder.append(MyApplication.getCurrentMeter().getLeftDigitCount());
            } else
            {
                tvPrecTextStringBuilder.append("(");
                tvPrecTextStringBuilder.append(MyApplication.getCurrentMeter().getPrecision());
            }

            if (MyApplication.getCurrentMeter().getRightDigitCount() > 0)
            {
                tvPrecTextStringBuilder.append(", ");
                tvPrecTextStringBuilder.append(MyApplication.getCurrentMeter().getRightDigitCount());
            }

            tvPrecTextStringBuilder = tvPrecTextStringBuilder.append(")");
            String tvPrecTextString = tvPrecTextStringBuilder.toString();

            ((TextView) findViewById(R.id.tvPrec)).setText(tvPrecTextString);
        }

        // All previous-reading rows are hidden.
        findViewById(R.id.layoutPrevs).setVisibility(View.GONE);
        findViewById(R.id.layoutPrev1).setVisibility(View.GONE);
        findViewById(R.id.layoutPrev2).setVisibility(View.GONE);
        findViewById(R.id.layoutPrev3).setVisibility(View.GONE);
        point_name = currentMeter.getPointname();
    }

    public void fillTypicalCasesSpinner(Spinner typicalCasesSpinner, List<TypicalCase> typicalCaseList, TypicalCase selectedTypicalCase)
    {

        ArrayAdapter<TypicalCase> spinnerArrayAdapter;
        // The item and dropdown layouts are chosen to suit the light or dark theme.
        if(!MyApplication.isThemeDark()){
            spinnerArrayAdapter = new ArrayAdapter<TypicalCase>(getApplicationContext(), R.layout.spinner_item, typicalCaseList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        }
        else{
            spinnerArrayAdapter = new ArrayAdapter<TypicalCase>(getApplicationContext(), R.layout.spinner_item_dark, typicalCaseList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_dark);
        }
        typicalCasesSpinner.setAdapter(spinnerArrayAdapter);
        if (selectedTypicalCase != null)
        {
            int nitem = spinnerArrayAdapter.getPosition(selectedTypicalCase);
            typicalCasesSpinner.setSelection(nitem, true);
        }
        // In the dark theme the selected item's text is made white, but only when getSelectedView
        // already returns a view, which can be null before the spinner has been laid out.
        if(MyApplication.isThemeDark()){
            View selectedSpinnerItem = typicalCasesSpinner.getSelectedView();
            if(selectedSpinnerItem!=null){
                ((TextView) selectedSpinnerItem).setTextColor(Color.WHITE);
            }

        }
    }



    public void setCheckEditsVisibility(TypicalCase typicalCase)
    {
        // The extra buttons are hidden first and shown again only when their conditions hold, so
        // repeated calls do not leave stale buttons visible.
        getBLECheckButton().setVisibility(View.GONE);
        getBLEAddMeterButton().setVisibility(View.GONE);
        getInputTCErrorTPButton().setVisibility(View.GONE);
        if (MyApplication.inputTCErrorTP())
            if (typicalCase.getCode().equals(((TypicalCaseRepository)MyApplication.Registry.get("TypicalCaseRepository")).getTC_CODE_ERROR_TP()))
                getInputTCErrorTPButton().setVisibility(View.VISIBLE);

        if (MyApplication.isEnabledBLE())
        {
            MyApplication.getBlueToothCycledLeScaner();
            if (CycledLeScanner.getIsBLESupported(this))
                if (MyApplication.getBlueToothCycledLeScaner().IsBlueToothEnabled(this))
                    getBLEAddMeterButton().setVisibility(View.VISIBLE);
        }

        // Zones without a CheckInfo tag from fillChecks are hidden. For an unmounted meter the
        // panel stays visible but the edit and microphone are invisible. A case that needs neither
        // a value nor a photo hides the panel. A case that needs only a photo clears the text and
        // hides the edit and microphone.
        for (String meterZone : ZoneOfDay.sZones)
        {
            if (getCheckEdit(meterZone).getTag() != null)
            {
                getCheckPanel(meterZone).setVisibility(View.VISIBLE);
                if (MyApplication.getCurrentMeter().getIsUnmountMeter() == 1)
                {
                    getCheckMicrophoneButton(meterZone).setVisibility(View.INVISIBLE);
                    getCheckEdit(meterZone).setVisibility(View.INVISIBLE);
                } else if (!typicalCase.needCheckValue())
                {
                    if (!typicalCase.needPhoto())
                    {
                        getCheckPanel(meterZone).setVisibility(View.GONE);
                        hideSoftKeyboard(this, getCheckPanel(meterZone));
                    } else
                    {
                        getCheckEdit(meterZone).setText("");
                        getCheckMicrophoneButton(meterZone).setVisibility(View.INVISIBLE);
                        getCheckEdit(meterZone).setVisibility(View.INVISIBLE);
                        hideSoftKeyboard(this, getCheckPanel(meterZone));
                    }
                } else
                {
                    // A value is needed, so the edit and microphone are shown. The BLE check
                    // button also appears when readings are waiting and the values did not already
                    // come from BLE.
                    getCheckMicrophoneButton(meterZone).setVisibility(View.VISIBLE);
                    getCheckEdit(meterZone).setVisibility(View.VISIBLE);
                    if (MyApplication.isEnabledBLE())
                        if (mMeterReadingValues != null && !Byte.valueOf((byte) 8).equals(getDataSource_ID()))
                            getBLECheckButton().setVisibility(View.VISIBLE);
                }
            } else
            {
                getCheckPanel(meterZone).setVisibility(View.GONE);
            }
        }
        indicateChecksHasPhoto();
    }

    private static void hideSoftKeyboard(AppCompatActivity activity, View view)
    {
        // Closes the soft keyboard attached to the view's window; flag 0 means no extra hide
        // conditions.
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getApplicationWindowToken(), 0);
    }

    public void indicateChecksHasPhoto()
    {
        for (CheckInfo checkInfo : getCheckInfoList())
        {
            if (checkInfo.hasPhoto)
            {
                showCheckPicture(checkInfo.meterTypeDesc, true);
            } else
            {
                showCheckPicture(checkInfo.meterTypeDesc, false);
            }
        }
    }

    /**
     * When rechecking is not allowed, each zone with a check is locked if its value is nonzero,
     * its task status is 2 or 0 and Is_BillingChecked is 0. For example, 150.0 with status 0 and
     * not billed is locked, while a null or 0 value stays editable. The shared photo, spinner, BLE
     * and TC buttons end up in the state set by the last check processed.
     */
    public void setRestrictions()
    {
        if (!MyApplication.isReCheckable())
        {
            for (CheckInfo checkInfo : getCheckInfoList())
            {
                for (String meterZone : ZoneOfDay.sZones)
                {
                    if (meterZone.equals(checkInfo.meterTypeDesc))
                    {
                        int taskStatus = ((TaskRepository)MyApplication.Registry.get("TaskRepository")).getStatus(checkInfo.taskId);
                        boolean bRestored = (checkInfo.checkValue != null && checkInfo.checkValue.doubleValue() != 0 && (taskStatus == 2 || taskStatus == 0) &&
                                checkInfo.Is_BillingChecked == 0);
                        getPhotoDialogButton().setEnabled(!bRestored);
                        getPhotoDialogButton().setFocusable(!bRestored);
                        getCheckImageLoadButton().setEnabled(!bRestored);
                        getCheckImageLoadButton().setFocusable(!bRestored);
                        getCheckEdit(meterZone).setEnabled(!bRestored);
                        getCheckEdit(meterZone).setFocusable(!bRestored);
                        if (MyApplication.isEnabledBLE())
                        {
                            getBLEAddMeterButton().setEnabled(!bRestored);
                            getBLEAddMeterButton().setFocusable(!bRestored);
                            getBLECheckButton().setEnabled(!bRestored);
                            getBLECheckButton().setFocusable(!bRestored);
                        }
                        getTypicalCasesSpinner().setEnabled(!bRestored);
                        getTypicalCasesSpinner().setFocusable(!bRestored);
                        getCheckMicrophoneButton(meterZone).setEnabled(!bRestored);
                        getCheckMicrophoneButton(meterZone).setFocusable(!bRestored);

                        if (MyApplication.inputTCErrorTP())
                        {
                            getInputTCErrorTPButton().setEnabled(!bRestored);
                            getInputTCErrorTPButton().setFocusable(!bRestored);
                        }

                        // Values read over BLE are locked against manual editing
                        if (!bRestored)
                            if (MyApplication.isEnabledBLE())
                            {
                                if (getDataSource_ID() != null)
                                    if (getDataSource_ID().equals((byte) 8))
                                    {
                                        getCheckEdit(meterZone).setEnabled(bRestored);
                                        getCheckEdit(meterZone).setFocusable(bRestored);
                                        getCheckMicrophoneButton(meterZone).setEnabled(bRestored);
                                        getCheckMicrophoneButton(meterZone).setFocusable(bRestored);
                                    }
                            }
                    }
                }
            }
        }
    }

    public void fillChecks()
    {
        // All zone tags are cleared first so no zone stays marked from an earlier fill. Each check
        // then tags its zone edit with its CheckInfo, and setCheckEditsVisibility and
        // setBLEMeterReadingValues use those tags to find the zones that exist.
        for (String meterZone : ZoneOfDay.sZones)
        {
            getCheckEdit(meterZone).setTag(null);
        }
        for (CheckInfo checkInfo : getCheckInfoList())
        {
            for (String meterZone : ZoneOfDay.sZones)
            {
                if (meterZone.equals(checkInfo.meterTypeDesc))
                {
                    setCheckValue(meterZone, checkInfo.checkValue);
                    getCheckEdit(meterZone).setTag(checkInfo);
                    // Without decimal checks the field accepts whole numbers only. With them,
                    // setRawInputType sets a decimal number keyboard without changing the key
                    // listener.
                    if (!MyApplication.isDecimalChecks())
                        getCheckEdit(meterZone).setInputType(InputType.TYPE_CLASS_NUMBER);
                    else
                        getCheckEdit(meterZone).setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
            }
        }
    }
    private ImageButton getCheckMicrophoneButton(String meterZone)
    {
        return getZoneControlFactories().GetFactory(meterZone).getCheckMicrophoneButton();
    }
}
