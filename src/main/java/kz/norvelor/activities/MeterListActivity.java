/*
 * Lists the meters of the current flat and lets the user give all of them one typical case, backed
 * by a photo. onResume starts a MeterListAdapterTask. onActivityLoaded then copies the adapter's
 * meters into the static meter_list, fills the spinner from accountTypicalCases with the case of
 * the first meter's first check, and loads the pending photo. The photo button leads through a
 * camera and PhotoConfirmActivity to deletion or a PicturesSaveTask. Save writes the chosen case
 * to the first pending Tasks row of each meter. The spinner listener, the photo result and save
 * all depend on meter_list having been set by onActivityLoaded.
 */
package kz.norvelor.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import kz.norvelor.R;
import kz.norvelor.activities.adapters.MeterAdapter;
import kz.norvelor.async.MeterListAdapterTask;
import kz.norvelor.async.PicturesSaveTask;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.FileUtil;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.Meter;
import kz.norvelor.entities.vo.TypicalCase;
import kz.norvelor.services.photocheck.PhotoCheckService;

public class MeterListActivity extends BaseActivity {
	/**
	 * Read only by onActivityLoaded; when it is null or empty, the typical case panel is hidden.
	 */
	public List<TypicalCase> accountTypicalCases;
 private ListView mListView;
	/**
	 * Static and shared. It is assigned only in onActivityLoaded, from the adapter's meters.
	 */
	public static List<Meter> meter_list;
private ImageButton photoPreviewButton;
private ImageButton typicalCaseDescButton;
 private Spinner typicalCasesSpinner;
	/**
	 * Looked up once and cached; the photo and description buttons use the same lazy pattern.
	 */
	public Spinner getTypicalCasesSpinner() {
		if(typicalCasesSpinner == null){
			typicalCasesSpinner = (Spinner)findViewById(R.id.meter_tc_spinner);

		}
		return typicalCasesSpinner;
	}
 /**
  * Static. It is set by takePhotoByIntent or from the in-app camera's result, handed to
  * PhotoConfirmActivity, and finally deleted or saved.
  */
 public static String mCurrentPhotoPath;
	/**
	 * Holds the photo of the pending task found last in onActivityLoaded, or null. checkAndSave
	 * refuses to save without it.
	 */
	Bitmap oldBmp;
	public static boolean is_Photo_Loaded_From_Folder=false;
	public static boolean is_PreviousCheck_TypicalCase=false;

	/**
	 * Parses the selected case code: for example, "12" gives 12. A null code gives 0, and a
	 * non-numeric code throws NumberFormatException.
	 */
	public Integer getTypicalCaseId(){
		Integer tcid = getTypicalCase().getCode() != null ? Integer.valueOf(getTypicalCase().getCode()) : 0;
		return tcid;
	}


	public TypicalCase getTypicalCase(){
		return (TypicalCase)getTypicalCasesSpinner().getSelectedItem();
	}

	private void takePhotoByCameraAPI() {
		// The in-app camera returns the picture path in the "PhotoPath" extra, which
		// onActivityResult reads.
		startActivityForResult(new Intent(this, PhotoDialogActivity.class), ChecksEditActivity.REQUEST_TAKE_PHOTO);
	}
	private void takePhotoByIntent(){

		// The grant flags let the camera app read and write the output URI.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		File photoFile = null;
		try {
			photoFile = FileUtil.createImageFile();
			// Kept in the static field so that onActivityResult can find the picture the camera
			// writes there.
			mCurrentPhotoPath = photoFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Below Android Q a file URI is passed. From Q on, a content URI comes from FileProvider,
		// whose authority string must match the provider declared for the app.
		Uri fileuri = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ?
				Uri.fromFile(photoFile)
				:FileProvider.getUriForFile(this, "kz.norvelor.activities.fileprovider",photoFile);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);

		// Without an app that handles the capture intent no result will arrive, so the buttons
		// disabled by the click are enabled again here.
		if(cameraIntent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(cameraIntent, ChecksEditActivity.REQUEST_TAKE_PHOTO);
		} else {
			enablePhotoButtons();
		}
	}

	private void enablePhotoButtons() {
		// Posted rather than run directly, so it executes after the disabling runnable that the
		// click posted to the same handler.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				getPhotoDialogButton().setEnabled(true);
				getPhotoPreviewButton().setEnabled(true);
			}
		});
	}
 private Handler handler;
 private ImageButton photoDialogButton;
	public ImageButton getPhotoDialogButton(){
		if(photoDialogButton == null){
			photoDialogButton = (ImageButton) findViewById(R.id.meter_tc_take_photo_btn);
		}
		return photoDialogButton;
	}
	public ImageButton getPhotoPreviewButton(){
		if(photoPreviewButton == null){
			photoPreviewButton = (ImageButton) findViewById(R.id.meter_tc_preview_photo_btn);
		}
		return photoPreviewButton;
	}

	public Handler getHandler() {
		if (handler == null) {
			// The no-argument Handler binds to the looper of the calling thread, here the UI
			// thread.
			handler = new Handler();
		}
		return handler;
	}
 public Button getSaveButton() {
	return  (Button)findViewById(R.id.meter_tc_save_btn);
 }

 private ImageButton getTypicalCaseDescButton(){
		if(typicalCaseDescButton == null){
			typicalCaseDescButton = (ImageButton)findViewById(R.id.meter_tc_desc_btn);

		}
		return typicalCaseDescButton ;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meter_list);
			findViewById(R.id.meter_list_rootView).setVisibility(View.INVISIBLE);
			TextView flatNumber = (TextView) findViewById(R.id.flat_num);
		mListView = (ListView) findViewById(R.id.meter_list_view);

			// Drops one trailing comma from the flat id: for example, "12," becomes "12". Ids
			// without a trailing comma are shown unchanged.
			flatNumber.setText(MyApplication.getCurrentFlat().getId().toString().endsWith(",") ? MyApplication.getCurrentFlat().getId().toString().substring(0, MyApplication.getCurrentFlat().getId().toString().lastIndexOf(',')) : MyApplication.getCurrentFlat().getId().toString());

			mListView.setClickable(true);
			mListView.setItemsCanFocus(false);
			mListView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

			getTypicalCaseDescButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Shows the comment of the selected case; the OK button only closes the
					// dialog.
					TypicalCase typicalCase = (TypicalCase)getTypicalCasesSpinner().getSelectedItem();

					AlertDialog alertDialog = MyApplication.newAlertDialog_Builder2Theme(MeterListActivity.this).create();
					alertDialog.setTitle(getString(R.string.description));
					alertDialog.setMessage(typicalCase.getComment());
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									return;
								}
							});
					alertDialog.show();
				}
			});
			// Фото
			getPhotoDialogButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (MyApplication.requestPermission(MeterListActivity.this, Manifest.permission.CAMERA,
							getString(R.string.permission_to_camera))) {
						try {

							// Posted, so the buttons are disabled after this click returns.
							// onActivityLoaded enables both buttons again.
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									getPhotoDialogButton().setEnabled(false);
									getPhotoPreviewButton().setEnabled(false);


								}
							});


								// MyApplication.usePhotoAPI chooses between the in-app camera
								// activity and the system capture intent.
								if(MyApplication.usePhotoAPI()){
									takePhotoByCameraAPI();
								}
								else {
									takePhotoByIntent();
								}

						} catch (Exception e) {
							// Any failure while starting the camera re-enables the buttons and
							// reports the message.
							enablePhotoButtons();
							showMessage(e.getMessage(), e);
						}
					}
				}
			});


			getTypicalCasesSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					// Save is enabled when the selected case code is nonzero and differs from any
					// meter's case code. For example, code 5 with codes 5 and 7 enables it. With an
					// empty meter_list the button is left unchanged.
					long tcid = getTypicalCaseId();
					boolean state_changed = false;
					for (int j=0; j<meter_list.size(); j++) {
						if (tcid != 0 && Long.valueOf(meter_list.get(j).getTypicalCase().getCode()) != tcid) {
							state_changed = true;
							break;
						}
					}
					if (state_changed) {
						getSaveButton().setEnabled(true);
						getSaveButton().setTextColor(Color.RED);
					} else if (meter_list.size() > 0) {
						getSaveButton().setTextColor(ChecksEditActivity.SAVE_BUTTON_DISABLED_FONT_COLOR);
						getSaveButton().setEnabled(false);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});
		}
		catch (Exception ex){
			showMessage(ex.getMessage(),ex);
		}
	}



	@Override
	protected void onResume() {
		// Hidden again and reloaded on every resume, so returning from the camera or the preview
		// refreshes the list.
		findViewById(R.id.meter_list_rootView).setVisibility(View.INVISIBLE);
		super.onResume();
		_dialog = new ProgressDialog(this);
		_dialog.setMessage(getString(R.string.please_wait));
		new MeterListAdapterTask(MeterListActivity.this, _dialog, mListView).execute();
	}

	@Override
	public void onPause() {
		if (mListView != null) {
			MyApplication.MeterListPosition = mListView.getFirstVisiblePosition();
		}
		super.onPause();
	}

	/**
	 * Builds a light or dark ArrayAdapter over the list and selects current through getPosition,
	 * which matches by equals. With a null current, the spinner keeps its default first item.
	 */
	public void fillTypicalCasesSpinner(Spinner spinner, List<TypicalCase> list, TypicalCase current) {

		ArrayAdapter<TypicalCase> tc_adapter;

		if (!MyApplication.isThemeDark()) {
			tc_adapter = new ArrayAdapter<TypicalCase>(getApplicationContext(), R.layout.spinner_item, list);
			tc_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		} else {
			tc_adapter = new ArrayAdapter<TypicalCase>(getApplicationContext(), R.layout.spinner_item_dark, list);
			tc_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_dark);
		}
		spinner.setAdapter(tc_adapter);

		// Добавляем выбранный вариант
		if (current != null)
			spinner.setSelection(tc_adapter.getPosition(current), true);

		if (MyApplication.isThemeDark()) {
			// getSelectedView can be null before the spinner is laid out, and in that case the
			// white text is not applied.
			View view = spinner.getSelectedView();
			if (view != null)
				((TextView) view).setTextColor(Color.WHITE);
		}
	}


	public void onActivityLoaded(){
		View v = mListView.getChildAt(0);
		// This is the offset of the current first child, or zero when there is none, applied to
		// the row saved in onPause.
		int top = (v == null) ? 0 : (v.getTop());
		mListView.setSelectionFromTop(MyApplication.MeterListPosition, top);
		// Cleared so that a later load without a pause starts at the top.
		MyApplication.MeterListPosition = 0;
		MeterRepository repo=null;
		if (mListView != null && mListView.getAdapter() != null) {
			mListView.getAdapter();
			((MeterAdapter)mListView.getAdapter()).notifyDataSetChanged();
			List<Meter> meters = ((MeterAdapter)mListView.getAdapter()).Meters();
			// This shared static list is used by the spinner listener and by the photo result,
			// preview and save handlers.
			meter_list = meters;
			if (meters.size()>0) {

 // Обработка случая, когда последний обход/счетчик не имеет показания и/или выбранной типовой ситуации
 Meter meter = meters.get(0);
				TypicalCase previousTC = null;
				// Находим сматченую спиннере тип
				if(accountTypicalCases != null&&accountTypicalCases.size()>0) {
					// Check info is loaded from MeterRepository only when the meter has none yet.
					if(meter.getCheckInfoList() == null) {
						repo = (MeterRepository) MyApplication.Registry.get("MeterRepository");
						meter.setCheckInfoList(repo.getMeterChecks(meter.getId(), meter.getAccountId()));
					}
					List<CheckInfo> checkInfos = meter.getCheckInfoList();
					if (checkInfos != null && checkInfos.size() > 0) {
						CheckInfo check = checkInfos.get(0);
						// A case id of 0 counts as no case. Otherwise the id matches a spinner
						// item whose code is its decimal text: for example, id 7 matches code "7".
						if (check.typicalCaseId != null && check.typicalCaseId != 0) {
							for (TypicalCase item : accountTypicalCases) {
								if (check.typicalCaseId.toString().equals(item.getCode())) {
									previousTC = item;
												break;

							}}}}
					// previousTC preselects that case; when no match was found it stays null and
					// the spinner keeps its default.
					fillTypicalCasesSpinner(getTypicalCasesSpinner(),accountTypicalCases,previousTC);
if(previousTC==null)//is null if no previous TC
{
	// Loads check info for every meter that still lacks it.
	for (Meter item : meters) {
		if(item.getCheckInfoList() == null) {
			repo = (MeterRepository) MyApplication.Registry.get("MeterRepository");
			item.setCheckInfoList(repo.getMeterChecks(item.getId(), item.getAccountId()));
		}
		List<CheckInfo> itemChecks = item.getCheckInfoList();
		if(itemChecks != null && itemChecks.size() > 0) {
			for (CheckInfo check : itemChecks) {
				if (check.hasPhoto || check.typicalCaseId != null || check.checkValue != null) {
					break;
				}
			}
		}
	}
}
				// The panel is visible only when the adapter is non-null, there is at least one
				// meter and there is at least one account typical case.
				findViewById(R.id.meter_tc_view).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.meter_tc_view).setVisibility(View.INVISIBLE);
			}
			} else {
				findViewById(R.id.meter_tc_view).setVisibility(View.INVISIBLE);
			}
		} else {
			findViewById(R.id.meter_tc_view).setVisibility(View.INVISIBLE);
		}



		// Resets the buttons: the photo buttons disabled by a photo click are enabled, and save
		// stays disabled until the spinner selects a different case.
		getPhotoDialogButton().setEnabled(true);
		getPhotoPreviewButton().setEnabled(true);
		getSaveButton().setEnabled(false);
		getSaveButton().setTextColor(ChecksEditActivity.SAVE_BUTTON_DISABLED_FONT_COLOR);

		Cursor c = null;
		// For each meter, the first Tasks row with the same agreement and factory number and no
		// check value is its pending task. Its first column is used as the task id.
		for (int i=0; i<meter_list.size(); i++) {
			// 1. Проверяем фото
			c = RepositoryHelper.executeCursor("SELECT * FROM Tasks WHERE agreement_num=? AND factory_number=? AND check_value is NULL", new String[]{String
							.valueOf(meter_list.get(i).getAgreementNum()),
					meter_list.get(i).getFactoryNumber()});
			if(c.moveToFirst()){
				// oldBmp and the preview button follow the last meter that has such a row; meters
				// without one leave them as they were.
				oldBmp = ((PhotoCheckService) MyApplication.Registry.get("PhotoCheckService")).getPhoto(c.getInt(0));
				if (oldBmp == null) {
					getPhotoPreviewButton().setVisibility(View.INVISIBLE);
				}
				else {
					getPhotoPreviewButton().setVisibility(View.VISIBLE);
				}
			}
			c.close();
		}
	}


 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data){
 super.onActivityResult(requestCode, resultCode, data);
  // Two-step flow: a taken photo opens PhotoConfirmActivity, and its confirmed decision then
  // deletes or saves the file.
  if (requestCode == ChecksEditActivity.REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
	  // As in ChecksEditActivity: the in-app camera returns its own path.
	  if (MyApplication.usePhotoAPI())
		  mCurrentPhotoPath = data.getStringExtra("PhotoPath");
	  // PhotoConfirmActivity checks the plan date of the current meter; no meter is opened here.
	  MyApplication.setCurrentMeter(meter_list.get(0));
	  Intent intent = new Intent(this, PhotoConfirmActivity.class);
	  intent.putExtra("photoPath", mCurrentPhotoPath);
	  startActivityForResult(intent, ChecksEditActivity.REQUEST_PHOTO_CONFIRM);
  } else if (requestCode == ChecksEditActivity.REQUEST_PHOTO_CONFIRM && resultCode == Activity.RESULT_OK) {
	  // DELETE removes the photo file. Any other decision value is passed on to PicturesSaveTask,
	  // together with the path and the current progress dialog.
	  int desicion = data.getExtras().getInt("desicion");

    if (desicion == PhotoConfirmActivity.Params.DELETE) {
	      FileUtil.delete(mCurrentPhotoPath);
    } else {
		PicturesSaveTask possTask = new PicturesSaveTask(this, _dialog, desicion, mCurrentPhotoPath);
		possTask.execute();
    }
  }
 }


	/**
	 * Opens the preview for the pending task of the first meter that has one, passing its id as
	 * TaskID. If no meter has a pending row, nothing opens.
	 */
	public void onCheckPictureButtonClick(View v) {
		Cursor c = null;
		Intent intent = new Intent(this, PhotoPreviewActivity.class);
		for (int i=0; i<meter_list.size(); i++) {
			// 1. Проверяем фото
			c = RepositoryHelper.executeCursor("SELECT * FROM Tasks WHERE agreement_num=? AND factory_number=? AND check_value is NULL", new String[]{String
							.valueOf(meter_list.get(i).getAgreementNum()),
					meter_list.get(i).getFactoryNumber()});
			if(c.moveToFirst()){
				intent.putExtra("TaskID", c.getInt(0));
				startActivityForResult(intent, ChecksEditActivity.PHOTO_PREVIEW_REQUEST_CODE);
				c.close();
				break;
			}
			c.close();
		}

	}

	/**
	 * Returns false with no message for a null case code, and false with a need-photo message when
	 * no photo was found. Otherwise it returns true.
	 */
	private boolean checkAndSave() {
		TypicalCase tc = getTypicalCase();
		String tc_num = tc.getCode();
		// Saving goes ahead only when the code is non-null and oldBmp is set.
		if (tc_num != null) {
			if (oldBmp == null) {
				this.showMessage(getString(R.string.need_photo) + "\nПотом выбрать необходимую ТС", Toast.LENGTH_LONG);
				return false;
			}
			return true;
		}

		return false;
	}

/**
 * Runs only when checkAndSave passes. For each meter it updates the first pending Tasks row with
 * the case code, the current time and 1. It also stores the case on the in-memory meter, so the
 * spinner listener compares against it afterwards.
 */
public void setSaveButtonClickListener(View v) {
	TypicalCase tc;
	if(checkAndSave()){
		Cursor c = null;
		for (int i=0; i<meter_list.size(); i++) {
			c = RepositoryHelper.executeCursor("SELECT * FROM Tasks WHERE agreement_num=? AND factory_number=? AND check_value is NULL", new String[]{String
							.valueOf(meter_list.get(i).getAgreementNum()),
					meter_list.get(i).getFactoryNumber()});
			if(c.moveToFirst()){
				tc = getTypicalCase();
				TaskRepository beginRepo = (TaskRepository) MyApplication.Registry.get("TaskRepository");
				// Integer.valueOf throws for a non-numeric case code.
				beginRepo.update(c.getInt(0), Integer.valueOf(tc.getCode()), DateUtil.now(), 1);
						meter_list.get(i).setTypicalCase(getTypicalCase());

			}
			c.close();
			}


		// Save is disabled and the success message shown after the loop, whether or not any row
		// matched.
		this.getSaveButton().setTextColor(ChecksEditActivity.SAVE_BUTTON_DISABLED_FONT_COLOR);
		getSaveButton().setEnabled(false);
		this.showMessage(getString(R.string.checks_have_been_successfully_saved));
	}
	}


}
