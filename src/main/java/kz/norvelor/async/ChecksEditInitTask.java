/*
 * Prepares the meter-reading edit screen. The background step loads typical cases and the current
 * meter's checks and decides whether previous and next buttons are needed; onPostExecute then
 * wires the controls of the ChecksEditActivity, zone by zone from ZoneOfDay.sZones. The current
 * meter, flat, house and zone are read from MyApplication's shared state, so they must be set
 * before the task runs. The non-cancelable dialog hides the work, and the main view is made
 * visible only when it is dismissed.
 */
package kz.norvelor.async;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import kz.norvelor.R;
import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.utils.ChecksEditActivityOnClickHelper;
import kz.norvelor.activities.utils.DecimalDigitsInputFilter;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.ZoneOfDay;
import kz.norvelor.db.FlatRepository;
import kz.norvelor.db.HouseRepository;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.TypicalCaseRepository;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.House;
import kz.norvelor.entities.Meter;
import kz.norvelor.entities.vo.TypicalCase;

public class ChecksEditInitTask extends AsyncTask<Void, Void, Void> {

	private ChecksEditActivity _context;
	private ProgressDialog _dialog;
	private List<TypicalCase> _typicalCases;
	private boolean _hasNextButton;
	private boolean _hasPrevButton;
	private ChecksEditActivityOnClickHelper _mOnClickHelper;

	public ChecksEditInitTask(
			ChecksEditActivity checksEditActivity, ProgressDialog dialog,
			ChecksEditActivityOnClickHelper mOnClickHelper) {
		_context = checksEditActivity;
		_dialog = dialog;
		_mOnClickHelper = mOnClickHelper;
	}

	@Override
	protected void onPreExecute() {
		if (_dialog == null) {
			_dialog = new ProgressDialog(_context);
		}
		_dialog.setCancelable(false);
		_dialog.setMessage(_context.getString(R.string.please_wait));
		_dialog.show();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_dialog != null){
			_dialog.dismiss();
            _context.findViewById(R.id.ChecksEdit_MainView).setVisibility(View.VISIBLE);
        }
	}

	@Override
	protected Void doInBackground(Void... params) {
		TypicalCaseRepository typicalCaseRepository = (TypicalCaseRepository) MyApplication.Registry.get("TypicalCaseRepository");
		_typicalCases = typicalCaseRepository.getTypicalCases();
		
		// Checks are loaded only when the current meter has both an ID and an account ID;
		// otherwise the activity keeps the check list it already holds.
		if(MyApplication.getCurrentMeter().getId() != null && MyApplication.getCurrentMeter().getAccountId() != null) {
		  MeterRepository meterRepository = (MeterRepository) MyApplication.Registry.get("MeterRepository");
			_context.setCheckInfoList(meterRepository.getMeterChecks(MyApplication.getCurrentMeter().getId(),
						        	        MyApplication.getCurrentMeter().getAccountId()));
        }
		
		// Only the first check's DataSource_ID is used; with an empty list the activity's value is
		// left unchanged.
		if (MyApplication.isEnabledBLE()) {
			for (CheckInfo check : _context.getCheckInfoList()) {
				_context.setDataSource_ID(check.DataSource_ID);
				break;
			}
		}
		
		// Next is shown when anything follows the current position at the meter, flat or house
		// level, tested in that order until one level says yes. Example: meters [M1, M2] with M2
		// current gives index 1, not below 1, so flats are tested; with flats [F1, F2, F3] and F2
		// current, 1 < 2 shows the button.
		List<Meter> meters = ((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeterList(MyApplication.getCurrentFlat());
		// indexOf relies on equals; a meter not in a list of two or more gives -1, which counts as
		// having a next item but no previous one.
		if (meters.size() > 1 && meters.indexOf(MyApplication.getCurrentMeter()) < meters.size() - 1) {
			_hasNextButton = true;
		} else {
			List<Flat> flats = FlatRepository.getFlatList(MyApplication.getCurrentHouse(), MyApplication.is_currentFlatNoChecks());
			if (flats.size() > 1 && flats.indexOf(MyApplication.getCurrentFlat()) < flats.size() - 1) {
				_hasNextButton = true;
			} else {
				List<House> houses = HouseRepository.getHouseList(MyApplication.getCurrentZone(), MyApplication.is_currentHouseNoChecks());
				_hasNextButton = houses.size() > 1	&& houses.indexOf(MyApplication.getCurrentHouse()) < houses.size() - 1;
			}
		}

		// Same cascade for the previous button, requiring index > 0 at the deciding level.
		if (meters.size() > 1 && meters.indexOf(MyApplication.getCurrentMeter()) > 0) {
			_hasPrevButton = true;
		} else {
			List<Flat> flats = FlatRepository.getFlatList(MyApplication.getCurrentHouse(), MyApplication.is_currentFlatNoChecks());
			if (flats.size() > 1 && flats.indexOf(MyApplication.getCurrentFlat()) > 0) {
				_hasPrevButton = true;
			} else {
				List<House> houses = HouseRepository.getHouseList(MyApplication.getCurrentZone(), MyApplication.is_currentHouseNoChecks());
				_hasPrevButton = houses.size() > 1 && houses.indexOf(MyApplication.getCurrentHouse()) > 0;
			}
		}
		publishProgress();
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		// The save button starts disabled and drawn in the disabled font colour.
		_context.getSaveButton().setEnabled(false);
		_context.getSaveButton().setTextColor(
				ChecksEditActivity.SAVE_BUTTON_DISABLED_FONT_COLOR);
		
		_context.AlmatyGasInterface();

		_context.fillTypicalCasesSpinner(_context.getTypicalCasesSpinner(),
				_typicalCases, MyApplication.getCurrentMeter().getTypicalCase());
		_context.setTypicalCaseDescButtonOnClickListener();
		
		if (MyApplication.isEnabledBLE()) {
			_context.setBLECheckButtonOnClickListener();
			_context.setBLEAddMeterButtonOnClickListener();
		}
		
		if (MyApplication.inputTCErrorTP()) {
			_context.setInputTCErrorTPButtonOnClickListener();
		}
		
		// Each zone gets its focus, picture and microphone buttons, focus and key listeners, one
		// text watcher and the decimal input filter.
		for (final String zone : ZoneOfDay.sZones) {
			_context.setCheckFocusOnClickListener(zone);
			_context.setCheckPictureButtonOnClickListener(zone);
			_context.setCheckMicrophoneButtonOnClickListener(zone);
			
			// Focusing a zone's field ticks only that zone's focus checkbox, matched
			// case-insensitively, and puts the cursor at the end of the text.
			_context.getCheckEdit(zone).setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							for(String zoneItem : ZoneOfDay.sZones) {
								_context.getCheckFocus(zoneItem).setChecked(zoneItem.equalsIgnoreCase(zone));
							}
							int pos = _context.getCheckEdit(zone).getText().length();
							_context.getCheckEdit(zone).setSelection(pos, pos);
						}
					}
				});	

			_context.getCheckEdit(zone).setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Returning true consumes the key event, so deleteChecks decides whether the
					// default handling of the key still runs.
					return _mOnClickHelper.deleteChecks((EditText) v, keyCode);
				}
			});
			
			//Добавляем только один обработчик
			_context.getCheckEdit(zone).removeTextChangedListener((TextWatcher) _mOnClickHelper.getTextWatcher().get(zone));
			_mOnClickHelper.addTextListeners(zone);
			_context.getCheckEdit(zone).addTextChangedListener((TextWatcher) _mOnClickHelper.getTextWatcher().get(zone));
			
			_context.getCheckEdit(zone).setFilters(new InputFilter[] { 
				new DecimalDigitsInputFilter(10, 5) });
		}
		
		_context.fillAccountInfo(MyApplication.getCurrentMeter());
		
		//Показания
		_context.fillChecks();

		if (MyApplication.isReCheckable()) {
			_context.initDeleteButton();
		}

		//Дата действия
		_context.isValidDate();
		
		_context.setTypicalCasesSpinnerItemSelected();

		_context.setSaveButtonClickListener();

		// Which check fields are visible follows the current meter's typical case.
		_context.setCheckEditsVisibility(MyApplication.getCurrentMeter().getTypicalCase());

		_context.setPhotoDialogOnClickListener();
		
		// When image loading is disabled the button is disabled and made INVISIBLE, so it keeps
		// its space in the layout.
		if (!MyApplication.isCheckImageLoadEnabled()) {
			_context.getCheckImageLoadButton().setEnabled(false);
			_context.getCheckImageLoadButton().setVisibility(View.INVISIBLE);
		} else {
			_context.setCheckImageLoadOnClickListener();
		}
		
		_mOnClickHelper.manageAccountNotify();
		
		//Предыдущий и следующий лицевой счет
		try {
			if (_hasPrevButton) {
				_context.getPreviousButton().setVisibility(View.VISIBLE);
				_context.setPreviousButtonOnClickListener();
			} else {
				_context.getPreviousButton().setVisibility(View.INVISIBLE);
			}

			if (_hasNextButton) {
				_context.getNextButton().setVisibility(View.VISIBLE);
				_context.setNextButtonOnClickListener();
			} else {
				_context.getNextButton().setVisibility(View.INVISIBLE);
			}
		} finally {
			// Runs even if button setup throws, so the main view is always revealed and
			// onActivityLoaded called; _dialog is never null here because onPreExecute creates it
			// when missing.
			if (_dialog != null){
				_dialog.dismiss();
	            _context.findViewById(R.id.ChecksEdit_MainView).setVisibility(View.VISIBLE);
	            _context.onActivityLoaded();
			}
		}
	}
}
