/*
 * Handles the click, key and text events of the meter-reading edit screen. It reads and changes
 * view state through the ChecksEditActivity it is given, plus shared state in MyApplication and in
 * static fields of ChecksEditActivity. The photo, voice and BLE buttons launch other activities,
 * and most of them report back to the activity for result. Per-zone TextWatchers pad the integer
 * part of a reading with zeros, recolour bad input and use wasChanged() to toggle the save button.
 * Saving goes through checkAndSave(), which checks date, GPS, photo and typical-case rules and can
 * enter a two-step confirmation mode before saveData() writes the tasks and reloads the meter;
 * leaving the screen asks to save first when wasChanged() reports edits.
 */
package kz.norvelor.activities.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.vicmikhailau.maskededittext.MaskedFormatter;
import com.vicmikhailau.maskededittext.MaskedWatcher;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kz.norvelor.R;
import kz.norvelor.activities.BleMeterSearchActivity;
import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.PhotoDialogActivity;
import kz.norvelor.activities.PhotoPreviewActivity;
import kz.norvelor.async.Go2NextMeterTask;
import kz.norvelor.async.Go2PrevMeterTask;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.MyUncaughtExceptionHandler;
import kz.norvelor.core.ZoneOfDay;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.DoubleUtil;
import kz.norvelor.core.utils.FileUtil;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.db.AccountNotifyRepository;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.db.TypicalCaseRepository;
import kz.norvelor.db.helpers.AppRepositoryHelper;
import kz.norvelor.entities.AccountNotify;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.ErrorLog;
import kz.norvelor.entities.vo.TypicalCase;
import kz.norvelor.services.ChecksVerificationService;

public class ChecksEditActivityOnClickHelper {

    /**
     * The screen whose views and data this helper reads and changes; set once in the constructor
     * and used by every method.
     */
    private final ChecksEditActivity mActivity;
    /**
     * Watchers keyed by day zone, created lazily by getTextWatcher(); this class only stores them
     * and never attaches them to an EditText itself.
     */
    private HashMap<String, TextWatcher> _textWatcher;

    //region Данные по показаниям при повторном выставлении
    private Hashtable<String, Double> mCheckValue4ConfirmList;
    /**
     * True from a rejected suspicious save until the next confirmation attempt ends; it is only
     * changed through setNeedToConfirmChecks(), so the typical case spinner lock always follows
     * it.
     */
    private boolean mNeedToConfirmChecks = false;
    //endregion

    //region Конструктор

    public ChecksEditActivityOnClickHelper(ChecksEditActivity mActivity) {
        this.mActivity = mActivity;
    }

    //endregion

    //region Зона дня

    public void onCheckButtonClick(String dayZone) {
        // Focuses the zone's field, checks only that zone's focus toggle and puts the cursor at
        // the end. Resetting is_PrecisionFormat_alert lets the precision warning in checkAndSave()
        // appear again after a zone is picked.
        mActivity.getCheckEdit(dayZone).findFocus();
        mActivity.getCheckEdit(dayZone).requestFocus();

        ChecksEditActivity.is_PrecisionFormat_alert = false;
        // Matching ignores case; at most one toggle ends up checked, and if dayZone matches no
        // zone all toggles are cleared.
        for (String zone : ZoneOfDay.sZones) {
            mActivity.getCheckFocus(zone).setChecked(zone.equalsIgnoreCase(dayZone));
        }

        // Start and end at the text length give a collapsed selection after the last character,
        // e.g. "00123" puts the cursor at position 5.
        int pos = mActivity.getCheckEdit(dayZone).getText().length();
        mActivity.getCheckEdit(dayZone).setSelection(pos, pos);
    }

    //region Фото

    public void onCheckPictureButtonClick(final String dayZone) {
        // The waiting message is posted through the activity's handler rather than set directly on
        // the view.
        mActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mActivity.setMessageText(mActivity.getString(R.string.photo_loading));
            }
        });

        Intent myIntent = new Intent(mActivity, PhotoPreviewActivity.class);
        // The preview opens for the task of the clicked zone; the result comes back to the
        // activity under PHOTO_PREVIEW_REQUEST_CODE.
        myIntent.putExtra("TaskID", mActivity.getCheckInfo(dayZone).taskId);
        mActivity.startActivityForResult(myIntent, ChecksEditActivity.PHOTO_PREVIEW_REQUEST_CODE);
    }

    /**
     * Without an argument the camera path is taken, not the gallery.
     */
    public void onPhotoDialogClick() {
        onPhotoDialogClick(false);
    }

    public void onPhotoDialogClick(boolean opt_fromgallery) {
        // Returns early only when camera permission is missing and the request is not for the
        // gallery. requestPermission is evaluated first, so it is called on the gallery path too,
        // but its result is ignored there.
        if (!MyApplication.requestPermission(mActivity, Manifest.permission.CAMERA,
                mActivity.getString(R.string.permission_to_camera)) && !opt_fromgallery) {
            return;
        }

        // The photo and image-load buttons are disabled here; this class never enables them again,
        // so the activity's result handling has to.
        mActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mActivity.setMessageText(mActivity.getString(R.string.camera_init));
                mActivity.getPhotoDialogButton().setEnabled(false);
                mActivity.getCheckImageLoadButton().setEnabled(false);
            }
        });

        // The target reading is chosen in order: the last CheckInfo whose focus toggle is checked
        // (the loop does not break), else the first whose panel is visible, else every reading.
        CheckInfo checkInfo = null;
        for (CheckInfo ci : mActivity.getCheckInfoList()) {
            if (mActivity.getCheckFocus(ci.meterTypeDesc).isChecked())
                checkInfo = ci;
        }

        if (checkInfo == null) {
            for (CheckInfo ci : mActivity.getCheckInfoList()) {
                if (mActivity.getCheckPanel(ci.meterTypeDesc).getVisibility() == View.VISIBLE) {
                    checkInfo = ci;
                    break;
                }
            }
        }

        // Maps zone description to task id; it is handed to MyApplication before any capture or
        // gallery intent is started.
        HashMap<String, Integer> taskIdMap = new HashMap<>();

        if (checkInfo == null) {
            for (CheckInfo ci : mActivity.getCheckInfoList()) {
                taskIdMap.put(ci.meterTypeDesc, ci.taskId);
            }
        } else {
            // The task id is looked up again by description through the activity rather than taken
            // from checkInfo directly.
            taskIdMap.put(checkInfo.meterTypeDesc, mActivity.getCheckInfo(checkInfo.meterTypeDesc).taskId);
        }

        // Reset first and set again only on the gallery path, so the static flag always matches
        // the latest request.
        ChecksEditActivity.is_Photo_Loaded_From_Folder = false;

        MyApplication.setTaskIdMap(taskIdMap);

        if (opt_fromgallery) {
            ChecksEditActivity.is_Photo_Loaded_From_Folder = true;
            Intent intent = new Intent();
            //limits the selectable files to images
            intent.setType("image/*");
            //allows to select data and return it
            intent.setAction(Intent.ACTION_GET_CONTENT);
            //starts new activity to select file and return data
            mActivity.startActivityForResult(intent, ChecksEditActivity.REQUEST_LOAD_PHOTO);
        } else {
            // usePhotoAPI() picks the in-app PhotoDialogActivity or an external camera app; both
            // report under REQUEST_TAKE_PHOTO.
            if (MyApplication.usePhotoAPI()) {
                takePhotoByCameraAPI();
            } else {
                takePhotoByIntent();
            }
        }
    }

    private void takePhotoByCameraAPI() {
        // No extras are passed; the task ids are already in MyApplication.
        Intent myIntent = new Intent(mActivity, PhotoDialogActivity.class);
        mActivity.startActivityForResult(myIntent, ChecksEditActivity.REQUEST_TAKE_PHOTO);
    }

    private void takePhotoByIntent() {
        // Read and write URI grants go with the intent so the camera app can write to the file URI
        // given as EXTRA_OUTPUT.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File photoFile = null;
        // The target file is created before launch and its path kept in the static
        // mCurrentPhotoPath for the result handling. If creation throws, the method returns
        // silently and the buttons disabled earlier stay disabled.
        try {
            photoFile = FileUtil.createImageFile();
            ChecksEditActivity.mCurrentPhotoPath = photoFile.getAbsolutePath();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        Uri photoURI;
        // Below Android 10 a plain file URI is passed; from Android 10 a content URI from
        // FileProvider, whose authority string must match the provider declared for the app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            photoURI = Uri.fromFile(photoFile);
        } else {
            photoURI = FileProvider.getUriForFile(mActivity, "kz.norvelor.activities.fileprovider", photoFile);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);


        // Launches only when some app can handle the capture intent; otherwise nothing starts and
        // the buttons stay disabled.
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            hideKeyboard();
            mActivity.startActivityForResult(takePictureIntent, ChecksEditActivity.REQUEST_TAKE_PHOTO);
        }
    }

    /**
     * Hides the soft keyboard of the focused view before the camera opens; does nothing when no
     * view has focus.
     */
    private void hideKeyboard() {
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //endregion

    //region Ошибочный ТП

    public void onInputTCErrorTPButtonClick() {
        // Opens a dialog for the TCErrorTP number, prefilled with the current meter's value. Save
        // writes the entry, or null when it is empty, then reloads the meter so MyApplication
        // holds the new value; any failure is swallowed and the old meter object stays current.
        AlertDialog.Builder alert = MyApplication.newAlertDialog_Builder2Theme(mActivity);

        alert.setTitle("Ввод нового № ТП");
        alert.setMessage("Укажите ТП от которого запитан потребитель!");

        final EditText input = new EditText(mActivity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Digits only and at most five characters; the number input type alone does not limit
        // length.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        input.setText(MyApplication.getCurrentMeter().getTCErrorTP());

        alert.setView(input);

        alert.setPositiveButton(mActivity.getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String tp = input.getText().toString();
                try {
                    ((MeterRepository)MyApplication.Registry.get("MeterRepository")).inputTCErrorTP(MyApplication.getCurrentMeter().getId(),(tp.length() > 0 ? tp : null));
                    // Reload from the repository after the write, so later reads of getTCErrorTP()
                    // see the saved value.
                    MyApplication.setCurrentMeter(((MeterRepository)MyApplication.Registry.get("MeterRepository")).getMeter(MyApplication.getCurrentMeter().getId()));
                } catch (Throwable e) {
                    // SKIP
                }
            }
        });

        alert.setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    //endregion

    //region Типовые случаи

    public void onTypicalCaseDescButtonClick() {
        // Shows the comment of the typical case selected in the spinner; the OK button's listener
        // is empty, so it only closes the dialog.
        TypicalCase currentCase = (TypicalCase) mActivity.getTypicalCasesSpinner().getSelectedItem();

        AlertDialog dialog = MyApplication.newAlertDialog_Builder2Theme(mActivity).create();

        dialog.setTitle(mActivity.getString(R.string.description));
        dialog.setMessage(currentCase.getComment());
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.show();
    }

    /**
     * The field gets focus before recognition starts; the recognized text comes back to the
     * activity under VOICE_RECOGNITION_REQUEST_CODE. Free-form Russian recognition is requested.
     */
    public void onMicrophoneButtonClick(EditText checkEdit) {
        checkEdit.requestFocus();
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, mActivity.getString(R.string.pronounce_check));
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU");
            mActivity.startActivityForResult(intent, ChecksEditActivity.VOICE_RECOGNITION_REQUEST_CODE);
        } catch (ActivityNotFoundException e ) {
            mActivity.showMessage(mActivity.getString(R.string.no_voice_recognition_app));
            Intent installVoiceRecognitionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            mActivity.startActivity(installVoiceRecognitionIntent);
        }
    }

    //endregion

    //region BLE

    public void onBLEAddMeterButtonClick() {
        // Opens the BLE meter search screen without waiting for a result.
        Intent intent = new Intent(mActivity, BleMeterSearchActivity.class);
        mActivity.startActivity(intent);
    }

    public void onBLECheckButtonClick() {
        // setBLEMeterReadingValues() reports whether readings were filled in; the success message
        // appears only when it returns true.
        if(mActivity.setBLEMeterReadingValues()){
            mActivity.showMessage("Показания успешно выставлены по блютуз");
        }
    }

    //endregion

    //endregion

    public HashMap<String,TextWatcher> getTextWatcher() {
        // Lazy creation means callers never get null, so the null check in deleteTextListener()
        // always passes.
        if (_textWatcher == null) {
            _textWatcher = new HashMap<>();
        }
        return _textWatcher;
    }

    public void addTextListeners(final String dayZone) {
        // Builds the watcher for one zone; only afterTextChanged does work, and the zone is
        // captured so each watcher formats its own field.
        TextWatcher textWatcher = new TextWatcher() {
            // Re-entrance guard: afterTextChanged edits the Editable itself, which fires the
            // watcher again. The nested call returns at once, and the outer finally clears the
            // flag.
            boolean editing = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editing) return;
                // Any edit lets the precision warning in checkAndSave() appear again.
                ChecksEditActivity.is_PrecisionFormat_alert = false;
                editing = true;
                short leftDigitCount = 0;
                short rightDigitCount = 0;
                try {
                    try {
                        EditText editText = mActivity.getCheckEdit(dayZone);

                        // Integer digits come from the meter, with getPrecision() used when
                        // getLeftDigitCount() is 0; fraction digits come from
                        // getRightDigitCount().
                        leftDigitCount = MyApplication.getCurrentMeter().getLeftDigitCount();
                        if (leftDigitCount == 0)
                            leftDigitCount = MyApplication.getCurrentMeter().getPrecision();

                        rightDigitCount = MyApplication.getCurrentMeter().getRightDigitCount();

                        // Pads the integer part with leading zeros up to leftDigitCount. Example:
                        // leftDigitCount 5 and "123.4" give leftPart "123" and dif 2, so the text
                        // becomes "00123.4". An empty integer part, as in "" or ".5", is left as
                        // is.
                        String leftPart = s.toString().split("\\.")[0];
                        if (leftPart.length() < leftDigitCount && leftPart.length() > 0) {
                            String zeroes = "";
                            int dif = leftDigitCount - leftPart.length();
                            for (int i = 0; i < dif; i++)
                                zeroes = "0" + zeroes;
                            s.insert(0, zeroes);
                        } else if (leftPart.length() > leftDigitCount
                                && leftPart.startsWith("0")
                                && (leftPart.length() - 1) == leftDigitCount) {
                            // When the integer part is exactly one digit too long and starts with
                            // 0, that zero is dropped. Example: the field holds "00123", typing 4
                            // gives "001234", and the result is "01234".
                            s.delete(0, 1);
                        }
                        // Split again because the insert or delete above changed the text.
                        leftPart = s.toString().split("\\.")[0];
                        String rightPart = s.toString().split("\\.").length > 1 ? s.toString().split("\\.")[1] : "";
                        // Red when either part is too long, e.g. leftDigitCount 5 and "123456",
                        // which has no leading zero to drop, or rightDigitCount 2 and "00123.456".
                        // Otherwise the text uses white or black to match the dark or light theme.
                        if ((leftPart.length() > leftDigitCount)
                                || (rightPart.length() > rightDigitCount) ) {
                            editText.setTextColor(Color.RED);
                        } else {
                            if(MyApplication.isThemeDark()) {
                                editText.setTextColor(Color.WHITE);
                            } else {
                                editText.setTextColor(Color.BLACK);
                            }
                        }
                    } catch (Exception e) {
                        // Formatting failures are written to Logcat and stored as an ErrorLog, and
                        // the finally below still updates the save button.
                        Log.e("NORVELOR", e.toString(), e);
                        ErrorLog error = new ErrorLog();
                        error.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance()) + "| afterTextChanged";
                        MyUncaughtExceptionHandler.setException(error, e);
                        AppRepositoryHelper.insertErrorLog(error);
                    } finally {
                        // After every edit the save button follows wasChanged(): enabled and red
                        // when the screen differs from the stored readings, disabled with the
                        // disabled colour otherwise.
                        if (wasChanged()) {
                            mActivity.getSaveButton().setEnabled(true);
                            mActivity.getSaveButton().setTextColor(Color.RED);
                        } else {
                            mActivity.getSaveButton().setEnabled(false);
                            mActivity.getSaveButton().setTextColor(ChecksEditActivity.SAVE_BUTTON_DISABLED_FONT_COLOR);
                        }
                    }
                } catch (Exception e) {
                    // The outer catch covers failures in the save-button update itself and is
                    // tagged "afterTextChanged final" so the two cases can be told apart.
                    Log.e("NORVELOR", e.toString(), e);
                    ErrorLog error = new ErrorLog();
                    error.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance()) + "| afterTextChanged final";
                    MyUncaughtExceptionHandler.setException(error, e);
                    AppRepositoryHelper.insertErrorLog(error);
                } finally {
                    // Always cleared, so the next real edit is handled even after an exception.
                    editing = false;
                }
            }
        };

        // Removing first keeps one watcher per zone; the new one then takes the zone's slot.
        deleteTextListener(dayZone);
        getTextWatcher().put(dayZone, textWatcher);
    }

    public void deleteTextListener(String dayZone) {
        // Only the stored reference is removed; the watcher is not detached from any EditText
        // here.
        if (getTextWatcher() != null && getTextWatcher().containsKey(dayZone))
            getTextWatcher().remove(dayZone);
    }

    //region Кнгопки

    public void onSaveButtonClick() {
        // An invalid date from the verification service only shows a message; execution still goes
        // on to checkAndSave(), which has its own date check through the activity.
        ChecksVerificationService checksVerificationService =
                (ChecksVerificationService) MyApplication.Registry.get("ChecksVerificationService");
        if (!checksVerificationService.isValidDate()) {
            mActivity.showMessage(mActivity.getString(R.string.tp_start_date_less_than_now));
        }
        if (checkAndSave()) {
            // For re-checkable setups the delete button listener is set again after a successful
            // save.
            if(MyApplication.isReCheckable()) {
                List<CheckInfo> checkInfoList = new LinkedList<>();
                for (String zone : ZoneOfDay.sZones) {
                    CheckInfo checkInfo = mActivity.getCheckInfo(zone);
                    if (checkInfo != null) {
                        checkInfoList.add(checkInfo);
                    }
                }
                mActivity.setBtnDeleteListener();
            }
            // A successful save ends confirmation mode and unlocks the typical case spinner.
            setNeedToConfirmChecks(false);
            // Unless getIsUnmountMeter() is 1, the readings are reloaded from the repository and
            // the fields are filled again, so the screen shows what was stored.
            if (MyApplication.getCurrentMeter().getIsUnmountMeter() != 1) {
                mActivity.setCheckInfoList(((MeterRepository)MyApplication.Registry.get("MeterRepository")).getMeterChecks(MyApplication.getCurrentMeter().getId(), MyApplication.getCurrentMeter().getAccountId()));
                mActivity.fillChecks();
            }

            // Disabled after a successful save until the next edit enables it again through the
            // text watcher.
            mActivity.getSaveButton().setEnabled(false);
            mActivity.getSaveButton().setTextColor(ChecksEditActivity.SAVE_BUTTON_DISABLED_FONT_COLOR);
        }
    }

    public void onNextButtonClick(final ProgressDialog myDialog) {
        // With unsaved edits the user is asked: Yes moves only if checkAndSave() passes, No moves
        // without saving. Without edits the move happens at once. The ProgressDialog is handed to
        // the task.
        if (wasChanged()) {
            MyApplication.newAlertDialog_Builder2Theme(mActivity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.attention)
                    .setMessage(mActivity.getString(R.string.unsaved_data_discard_confirmation))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (checkAndSave()) {
                                go2NextMeter(myDialog);
                            }
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    go2NextMeter(myDialog);
                }
            }).show();
        } else {
            go2NextMeter(myDialog);
        }
    }

    public void onPrevButtonClick(final ProgressDialog myDialog) {
        // The same prompt and save rules as onNextButtonClick(), moving to the previous meter
        // instead.
        if (wasChanged()) {
            MyApplication.newAlertDialog_Builder2Theme(mActivity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.attention)
                    .setMessage(mActivity.getString(R.string.unsaved_data_discard_confirmation))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (checkAndSave()) {
                                go2PrevMeter(myDialog);
                            }
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    go2PrevMeter(myDialog);
                }
            }).show();
        } else {
            go2PrevMeter(myDialog);
        }
    }

    private void go2PrevMeter(ProgressDialog myDialog) {
        // A new task object is created and started for every move.
        Go2PrevMeterTask go2PrevMeterTask = new Go2PrevMeterTask(mActivity, myDialog);
        go2PrevMeterTask.execute();
    }

    private void go2NextMeter(ProgressDialog myDialog) {
        // A new task object is created and started for every move.
        Go2NextMeterTask go2NextMeterTask = new Go2NextMeterTask(mActivity, myDialog);
        go2NextMeterTask.execute();
    }

    //endregion

    public void onTypicalCaseSpinnerItemSelected(TypicalCase pCase) {

        // When getIsUnmountMeter() is 1, photo indicators are updated instead of the reading
        // fields' visibility. In both cases the save button is then synced with wasChanged(),
        // using the same rule as the text watcher.
        if (MyApplication.getCurrentMeter().getIsUnmountMeter() != 1) {
            mActivity.setCheckEditsVisibility(pCase);
        } else {
            mActivity.indicateChecksHasPhoto();
        }
        if (wasChanged()) {
            mActivity.getSaveButton().setEnabled(true);
            mActivity.getSaveButton().setTextColor(Color.RED);
        } else {
            mActivity.getSaveButton().setEnabled(false);
            mActivity.getSaveButton().setTextColor(ChecksEditActivity.SAVE_BUTTON_DISABLED_FONT_COLOR);
        }
    }

    public boolean onBackKeyDown() {
        // Shows the same unsaved-data prompt as navigation, ending in finish(). It always returns
        // true, so the key counts as handled even while the dialog is still open.
        if (wasChanged()) {
            MyApplication.newAlertDialog_Builder2Theme(mActivity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.attention)
                    .setMessage(mActivity.getString(R.string.unsaved_data_discard_confirmation))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (checkAndSave()) {
                                mActivity.finish();
                            }
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mActivity.finish();
                }
            }).show();
        } else {
            mActivity.finish();
        }
        return true;
    }

    /**
     * Collects the stored CheckInfo of each zone and compares it with the screen. Any exception,
     * such as a house type code that is not an integer, is swallowed and gives false.
     */
    public boolean wasChanged() {
        boolean result = false;
        try {
            List<CheckInfo> checkInfoList = new LinkedList<>();
            for (String zone : ZoneOfDay.sZones) {
                CheckInfo checkInfo = mActivity.getCheckInfo(zone);
                if (checkInfo != null) {
                    checkInfoList.add(checkInfo);
                }
            }
            boolean checkWasChanged = false;

            for (CheckInfo ci : checkInfoList) {
                // The list holds no nulls, since they were filtered while it was built.
                if (ci == null) {
                    continue;
                }
                // A null typical case id is turned into 0 in the stored object itself, so it
                // compares equal to a screen id of 0.
                if (ci.typicalCaseId == null) {
                    ci.typicalCaseId = 0;
                }
                // A change is found when the house type, the reading (skipped when
                // getIsUnmountMeter() is 1), the typical case id or, with BLE on, a non-null data
                // source differs from the screen. Once true the flag stays true, but the loop
                // still runs, so every id is normalized.
                if (checkWasChanged
                        || ci.houseTypeId != Integer.parseInt(MyApplication.getCurrentHouseType().getCode())
                        || (MyApplication.getCurrentMeter().getIsUnmountMeter() != 1 && !DoubleUtil.equals(ci.checkValue, mActivity.getCheckValue(ci.meterTypeDesc)))
                        || !ci.typicalCaseId.equals(mActivity.getTypicalCaseId())
                        || (MyApplication.isEnabledBLE()
                        && !(ci.DataSource_ID == null || ci.DataSource_ID == mActivity.getDataSource_ID())))
                    checkWasChanged = true;
            }
            result = checkWasChanged;
        } catch (Throwable e) {
            // ignore
        }
        return result;
    }

    private boolean checkAndSave() {
        // Runs the save rules in order and calls saveData() only when all of them pass; each
        // failing rule shows its own message and returns false.
        if (!mActivity.isValidDate()) {
            return false;
        }
        boolean result = false;
        ChecksVerificationService checksVerificationService = (ChecksVerificationService) MyApplication.Registry.get("ChecksVerificationService");
        // isNoImage is true unless getIsUnmountMeter() returns 1; when it is false, only the photo
        // rule below applies.
        boolean isNoImage = (MyApplication.getCurrentMeter().getIsUnmountMeter() != 1);
        TypicalCase typicalCase = mActivity.getTypicalCase();
        // GPS is checked only when it is enabled, the device has it and at least one reading has
        // needGPS 1. checkGPS() is then called, and the save fails unless GPS is on and the
        // location service already has values.
        if(MyApplication.isEnabledGPS() && MyApplication.HasGPSFeature(mActivity)){

            boolean result2 = false;
            for(CheckInfo info : mActivity.getCheckInfoList()){
                if(info.needGPS == 1){
                    result2 = true;break;
                }
            }

            if(result2) {
                mActivity.checkGPS();
                if (!(MyApplication.isGpsOn() && MyApplication.locationService.hasGPSValues())) {
                    return false;
                }
            }
        }
        // On this path every reading needs a photo, and the first missing one stops the save with
        // need_photo. Values, typical case and confirmation are not checked here.
        if (!isNoImage) {
            result = true;
            for (CheckInfo checkInfo : mActivity.getCheckInfoList()) {
                if (!checkInfo.hasPhoto) {
                    mActivity.showMessage(mActivity.getString(R.string.need_photo));
                    result = false;
                    break;
                }
            }
            if (result) {
                saveData();
            }
            return result;
        }

        result = true;

        // Value checks run only when the typical case has a code and needs a reading; otherwise
        // result stays true and the photo checks below decide.
        if (typicalCase.getCode() != null && typicalCase.needCheckValue()) {

            for (CheckInfo checkInfo : mActivity.getCheckInfoList()) {

                //FIXME: καισχροζινη κοστιλλι...........
                if (MyApplication.isEnabledBLE() && mActivity.getDataSource_ID() != null) {
                    // With BLE on and a data source set on screen, the source is copied into each
                    // CheckInfo before the checks below read DataSource_ID.
                    checkInfo.DataSource_ID = mActivity.getDataSource_ID();
                }

                Double checkValue = mActivity.getCheckValue(checkInfo.meterTypeDesc);
                // An empty field in any zone stops the whole save with need_checks.
                if (checkValue == null) {
                    mActivity.showMessage(mActivity.getString(R.string.need_checks));
                    result = false;
                    break;
                }
                boolean noPhoto = false;
                // A reading counts as suspicious when it is equal to or below the previous one, or
                // when the service finds it above its middle-month multiple. Example: with
                // prevValue 1500, both 1500 and 1490 are suspicious.
                if (DoubleUtil.equals(checkValue, checkInfo.prevValue)
                        || DoubleUtil.less(checkValue, checkInfo.prevValue)
                        || checksVerificationService.areGreaterThanMiddleMonthMult(checkValue, checkInfo)) {
                    noPhoto = true;
                }

                Double prevValue = checkInfo.prevValue;
                Double prevMiddleMonthValue = checkInfo.middleMonthValue;
                // Readings taken over BLE (source 0x08) need no photo
                if (noPhoto && MyApplication.isEnabledBLE()) {
                    if (checkInfo.DataSource_ID != null && checkInfo.DataSource_ID.equals((byte) 0x08)) {
                        noPhoto = false;
                    }
                }
                // Only a reading that is not suspicious but fails the precision format, has no
                // photo and is not from source 0x08 triggers this warning. The static flag set
                // below stops it from repeating, and only a zone click or a text edit resets it,
                // so pressing save again without editing passes this check.
                if (!ChecksEditActivity.is_PrecisionFormat_alert
                        && !noPhoto
                        && checksVerificationService.valueNotInPrecisionFormat(checkValue)
                    && !checkInfo.hasPhoto && !(checkInfo.DataSource_ID != null && checkInfo.DataSource_ID.equals((byte) 0x08))) {
                    mActivity.alert(mActivity.getString(R.string.check_if_correct), mActivity.getString(R.string.attention));

                    ChecksEditActivity.is_PrecisionFormat_alert = true;

                    result = false;
                    break;
                }
                // A suspicious value with no photo starts confirmation mode. The values are
                // stashed, the fields are cleared and the typical case spinner is locked. The user
                // must type the same values again, and the save fails this time. In confirmation
                // mode the retyped values are compared below instead.
                if (noPhoto && !checkInfo.hasPhoto && !mNeedToConfirmChecks) {
                    mActivity.alert(mActivity.getString(R.string.long_sorry_message), mActivity.getString(R.string.attention));

                    saveValuesForConfirmation();
                    setNeedToConfirmChecks(true);

                    result = false;
                    break;
                }
            }
        }
        if (result) {
            // Even valid values may need a photo for the chosen typical case, as the service
            // decides; the first such reading without a photo fails the save.
            boolean needPhoto = false;
            for (CheckInfo ci : mActivity.getCheckInfoList()) {
                // The on-screen value is copied into each CheckInfo here, before needPhoto() reads
                // it. The stored value is put back right after, so wasChanged() still sees the edit.
                Double storedValue = ci.checkValue;
                ci.checkValue = mActivity.getCheckValue(ci.meterTypeDesc);
                boolean ciNeedsPhoto = checksVerificationService.needPhoto(ci, typicalCase) && !ci.hasPhoto;
                ci.checkValue = storedValue;
                if (ciNeedsPhoto) {
                    needPhoto = true;
                    break;
                }
            }
            if (needPhoto) {
                mActivity.showMessage(mActivity.getString(R.string.need_photo));
                result = false;
            }
        }
        // With re-photo on typical case change enabled and the static is_PreviousCheck_TypicalCase
        // set, the save is refused with re_tc_need_photo.
        if (result && MyApplication.isRePhotoOnTypicalCaseChange() && ChecksEditActivity.is_PreviousCheck_TypicalCase) {
            mActivity.showMessage(mActivity.getString(R.string.re_tc_need_photo));
            result = false;
        }
        // In confirmation mode each stashed value must equal the retyped one. Example: 1490
        // stashed and 1490 typed again saves, but 1491 shows the mismatch message, leaves
        // confirmation mode and fails, so the next save starts again at the suspicious-value
        // check.
        if (result && mNeedToConfirmChecks) {
            for (Map.Entry<String, Double> checkValue4Confirm : mCheckValue4ConfirmList.entrySet()) {
                if (!DoubleUtil.equals(mActivity.getCheckValue(checkValue4Confirm.getKey()), checkValue4Confirm.getValue())) {
                    mActivity.showMessage(mActivity.getString(R.string.checks_were_not_confirmed), 4000);

                    setNeedToConfirmChecks(false);
                    result = false;
                    break;
                }
            }
        }
        if (result) {
            saveData();
        }
        return result;
    }

    private void saveData() {
        // When the option is on, a TCErrorTP value is stored and the chosen typical case code is
        // not the error-TP code, the stored value is cleared to null. The tasks are then written,
        // the delete controls are refreshed for re-checkable setups, and the current meter is
        // reloaded.
        if (MyApplication.inputTCErrorTP()) {
            // Сброс флага Ошибочный ТП
            if (!StringUtil.isNullOrWhiteSpace(MyApplication.getCurrentMeter().getTCErrorTP()) && !(mActivity.getTypicalCase().getCode().equals(((TypicalCaseRepository)MyApplication.Registry.get("TypicalCaseRepository")).getTC_CODE_ERROR_TP()))) {
                ((MeterRepository)MyApplication.Registry.get("MeterRepository")).inputTCErrorTP(MyApplication.getCurrentMeter().getId(), null);
            }
        }
        updateTasks();
        if (MyApplication.isReCheckable()) {
            mActivity.getLayoutDelete().setVisibility(View.VISIBLE);
            mActivity.setCheckInfoList(((MeterRepository)MyApplication.Registry.get("MeterRepository")).getMeterChecks(MyApplication.getCurrentMeter().getId(), MyApplication.getCurrentMeter().getAccountId()));
            mActivity.setBtnDeleteListener();
        }
        MyApplication.setCurrentMeter(((MeterRepository)MyApplication.Registry.get("MeterRepository")).getMeter(MyApplication.getCurrentMeter().getId()));
        // The success message is shown only after all writes and reloads above have returned.
        mActivity.showMessage(mActivity.getString(R.string.checks_have_been_successfully_saved), 3000);
    }

    private void updateTasks() {
        // For each zone, writes the house type, the screen reading, the typical case id, the
        // current time and 1 to that zone's task. The data source byte is added only when BLE is
        // on and a source is set.
        for (Map.Entry<String, CheckInfo> pair : mActivity.getCheckInfoDictionary().entrySet()) {
            // With BLE enabled and a data source set, DataSource_ID is unboxed and stored;
            // otherwise the update without a data source is used.
            if (MyApplication.isEnabledBLE() && pair.getValue().DataSource_ID != null) {
                ((TaskRepository)MyApplication.Registry.get("TaskRepository")).update(pair.getValue().taskId,
                        Integer.parseInt(MyApplication.getCurrentHouseType().getCode()),
                        mActivity.getCheckValue(pair.getKey()),
                        mActivity.getTypicalCaseId(),
                        DateUtil.now(),
                        1,
                        pair.getValue().DataSource_ID.byteValue());
            } else {
                ((TaskRepository)MyApplication.Registry.get("TaskRepository")).update(pair.getValue().taskId, Integer.parseInt(MyApplication.getCurrentHouseType().getCode()),
                        mActivity.getCheckValue(pair.getKey()), mActivity.getTypicalCaseId(), DateUtil.now(), 1);
            }
            // The same values are copied into the in-memory CheckInfo, so after a save
            // wasChanged() sees no difference from the screen.
            pair.getValue().houseTypeId = Integer.parseInt(MyApplication.getCurrentHouseType().getCode());
            pair.getValue().checkValue = mActivity.getCheckValue(pair.getKey());
            pair.getValue().typicalCaseId = mActivity.getTypicalCaseId();
        }
    }

    public void manageAccountNotify() {
        // Nothing happens when the account has no AccountNotify. When it has one, the button is
        // shown if notes are editable and hidden if they are read-only and empty. In every case
        // where a record exists, the click listener below is attached.
        final AccountNotify currentAccountNotify = AccountNotifyRepository.getAccountNotify(MyApplication.getCurrentMeter().getAccountId());

        if (currentAccountNotify != null) {
            if (MyApplication.isNotifyEditable()) {
                mActivity.getNotifyButton().setVisibility(View.VISIBLE);
            } else {
                if(currentAccountNotify.isEmpty() || currentAccountNotify.getNotify() == "") {
                    mActivity.getNotifyButton().setVisibility(View.INVISIBLE);
                }
            }

            mActivity.getNotifyButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(MyApplication.isNotifyEditable()) {
                        AlertDialog.Builder alert = MyApplication.newAlertDialog_Builder2Theme(mActivity);
                        alert.setTitle("Ввод информации по абоненту");

                        final EditText input = new EditText(mActivity);
                        // Static flags are reset for each dialog; the save listener reads them to
                        // restore the stored first digit.
                        ChecksEditActivity.is_NotifyEdit_In_mobileFormat = false;
                        ChecksEditActivity.stored_mobile_region_code = "";
                        String TNotify = currentAccountNotify.getNotify();

                        input.setInputType(InputType.TYPE_CLASS_TEXT);

                        // Mobile formatting applies only to an empty note or a 13-character one. A
                        // 13-character note counts as a number when characters 2 and 6 are both
                        // spaces, both dashes, or "(" and ")", and it holds 11 digits. Example: "8
                        // 123 4567890" keeps code "8" and is shown as "+7 123 4567890".
                        if (MyApplication.isNotifyEditMobileNumber() && (TNotify.length() == 13 || TNotify.length() == 0)) {
                            if (TNotify.length() == 13) {
                                String checkPos1 = TNotify.substring(1, 2);
                                String checkPos2 = TNotify.substring(5, 6);
                                String onlynumbers = TNotify.replaceAll("[^0-9]", "");
                                if (((checkPos1.equals(" ") && checkPos2.equals(" "))
                                        || (checkPos1.equals("-") && checkPos2.equals("-")
                                        || (checkPos1.equals("(") && checkPos2.equals(")")))) && onlynumbers.length() == 11) {
                                    ChecksEditActivity.is_NotifyEdit_In_mobileFormat = true;
                                    ChecksEditActivity.stored_mobile_region_code = TNotify.substring(0, 1);
                                    // Region code digit is replaced by "+7" to fit the input mask
                                    TNotify = "+7" + TNotify.substring(1);
                                }
                            }
                            // The "+7 ### #######" mask and digit keyboard apply to an empty note
                            // or a recognized number; other text stays free-form.
                            if (TNotify.length() == 0 || ChecksEditActivity.is_NotifyEdit_In_mobileFormat) {
                                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                MaskedFormatter maskedFormatter = new MaskedFormatter("+7 ### #######");
                                MaskedWatcher maskedItemWatcher = new MaskedWatcher(maskedFormatter, input);
                                input.addTextChangedListener(maskedItemWatcher);
                            }
                        }
                        // Initial text is the converted or original note when mobile editing is on
                        // and the note has text, "+7" when mobile editing is on and the note is
                        // empty, and the note as stored otherwise.
                        if (MyApplication.isNotifyEditMobileNumber() && TNotify.length() != 0) {
                            input.setText(TNotify);
                        } else {
                            input.setText(MyApplication.isNotifyEditMobileNumber() ? "+7" : TNotify);
                        }
                        alert.setView(input);
                        alert.setPositiveButton(mActivity.getString(R.string.save), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                final AccountNotify newAccountNotify = AccountNotifyRepository.getAccountNotify(MyApplication.getCurrentMeter().getAccountId());
                                String inputString = input.getText().toString();
                                // A 14-character entry starting with "+7" is converted back: a
                                // recognized number gets its stored first digit, anything else
                                // gets "8". Example: "+7 123 4567890" with stored "8" becomes "8
                                // 123 4567890".
                                if (ChecksEditActivity.is_NotifyEdit_In_mobileFormat && inputString.startsWith("+7") && inputString.length() == 14) {
                                    inputString = ChecksEditActivity.stored_mobile_region_code + inputString.substring(2);
                                } else if(inputString.startsWith("+7") && inputString.length() == 14) {
                                    inputString = "8" + inputString.substring(2);
                                }
                                if (newAccountNotify.getNotify().replaceAll("[^0-9]", "") != inputString.replaceAll("[^0-9]", "")) {
                                    // Both the dialog's copy and the freshly loaded record get the
                                    // new text, but only the fresh one is written with
                                    // upsertAccountNotify; write errors are swallowed.
                                    try {
                                        currentAccountNotify.setNotify(inputString);
                                        newAccountNotify.setNotify(inputString);

                                        AccountNotifyRepository.upsertAccountNotify(newAccountNotify, true);
                                    } catch (Throwable e) {
                                        // SKIP
                                    }
                                }
                            }
                        });

                        alert.setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });

                        alert.show();
                    } else {
                        // In read-only mode the note is shown in an alert, and only when it is not
                        // empty.
                        if (!currentAccountNotify.isEmpty()) {
                            mActivity.alert(currentAccountNotify.getNotify(), mActivity.getString(R.string.attention));
                        }
                    }
                }
            });
        }
    }

    //endregion

    //region Показания при повторном выставлении

    private void setNeedToConfirmChecks(boolean needToConfirmChecks) {
        // The typical case spinner is locked while confirming, so the case cannot change between
        // the first entry and the retyped one.
        this.mNeedToConfirmChecks = needToConfirmChecks;
        if (needToConfirmChecks)
            mActivity.getTypicalCasesSpinner().setEnabled(false);
        else
            mActivity.getTypicalCasesSpinner().setEnabled(true);
    }

    private void saveValuesForConfirmation() {
        // A new table is made on each call. Every zone with a value is stashed and its field
        // cleared, so the user must type it again; zones without a value are not stashed and are
        // not compared later.
        mCheckValue4ConfirmList = new Hashtable<>();
        for (String dayZone : ZoneOfDay.sZones) {
            if (mActivity.getCheckValue(dayZone) != null) {
                mCheckValue4ConfirmList.put(dayZone, mActivity.getCheckValue(dayZone));
                mActivity.setCheckValue(dayZone, null);
            }
        }
    }

    public boolean deleteChecks(EditText checkEdit, int keyCode) {

        try {
            // On the delete key, a field whose text parses as integer zero, such as "00000", is
            // cleared completely and true marks the key as handled. Text like "0.5" or an empty
            // field throws NumberFormatException, which is ignored, and false lets the normal
            // delete go ahead.
            if(keyCode == KeyEvent.KEYCODE_DEL && Integer.parseInt(checkEdit.getText().toString()) == 0)
            {
                checkEdit.setText("");

                return true;
            }
        } catch (NumberFormatException e)
        {
            // ignore
        }

        return false;
    }

    //endregion
}
