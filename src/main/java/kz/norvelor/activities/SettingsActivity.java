/*
 * Lets the user switch seven app options and then restart the app. Each option is stored as an int
 * in the default shared preferences: 2 means checked and 1 means unchecked, while a missing key
 * reads back as 0. onCreate builds the restart PendingIntent and wires the Save and Cancel
 * buttons. onResume fills the boxes from the stored ints, or from MyApplication's getters when a
 * key was never saved. Save writes all seven values before asking to restart, and Drop wipes the
 * stored project configuration.
 */
package kz.norvelor.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.enterprisedt.net.ftp.FTPException;

import java.io.IOException;

import kz.norvelor.R;
import kz.norvelor.async.FTP_Send_SQLITE;
import kz.norvelor.core.MyApplication;

public class SettingsActivity extends BaseActivity {

	/**
	 * Relaunches SplashActivity in a fresh task. It is built in onCreate and fired only by the
	 * alarm in Save's "yes" handler, which can run only after onCreate.
	 */
	public PendingIntent RESTART_INTENT;

	private CheckBox mUsePhotoAPI, mAutoSort,
			mZoneByDate, mDarkTheme, mIsStreetZone, mSendChecksBeforePhoto, mNotifyEditMobileNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		Intent mStartActivity = new Intent(this, SplashActivity.class);
		// CLEAR_TASK together with NEW_TASK makes the relaunched SplashActivity the only activity
		// in a new task, not one stacked on old screens.
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// From API 31 a PendingIntent must state its mutability. Both branches use request code 0
		// and the application's base context rather than this activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			RESTART_INTENT = PendingIntent.getActivity(MyApplication.getInstance().getBaseContext(), 0, mStartActivity, PendingIntent.FLAG_MUTABLE);
		} else {
			RESTART_INTENT = PendingIntent.getActivity(MyApplication.getInstance().getBaseContext(), 0, mStartActivity, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		}

		this.mUsePhotoAPI = (CheckBox) findViewById(R.id.checkBox_UsePhotoAPI);
		this.mAutoSort = (CheckBox) findViewById(R.id.checkBox_Auto_Sort);
		this.mDarkTheme = (CheckBox) findViewById(R.id.checkBox_Dark_Theme);
		this.mZoneByDate = (CheckBox) findViewById(R.id.checkBox_ZoneByDate);
		this.mIsStreetZone = (CheckBox) findViewById(R.id.checkBox_IsStreetZone);
		this.mSendChecksBeforePhoto = (CheckBox) findViewById(R.id.checkBox_SendChecksFirst);
		this.mNotifyEditMobileNumber = (CheckBox) findViewById(R.id.checkBox_NotifyEditMobileNumber);

		// Uses MyApplication's current theme, not the checkbox, because the boxes are filled later
		// in onResume.
		if (MyApplication.isThemeDark()) {
			this.mUsePhotoAPI.setTextColor(Color.WHITE);
			this.mAutoSort.setTextColor(Color.WHITE);
			this.mDarkTheme.setTextColor(Color.WHITE);
			this.mZoneByDate.setTextColor(Color.WHITE);
			this.mIsStreetZone.setTextColor(Color.WHITE);
			this.mSendChecksBeforePhoto.setTextColor(Color.WHITE);
			this.mNotifyEditMobileNumber.setTextColor(Color.WHITE);
		}

		findViewById(R.id.button_Save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(MyApplication.getInstance()).edit();
				// Maps each box to 2 when checked and 1 when not, so a saved option is never 0.
				// onResume relies on that, since 0 means "never saved". For example, a checked
				// dark-theme box stores IsThemeDark=2.
				editor.putInt("UsePhotoAPI", SettingsActivity.this.mUsePhotoAPI.isChecked() ? 2 : 1);
				editor.putInt("IsThemeDark", SettingsActivity.this.mDarkTheme.isChecked() ? 2 : 1);
				editor.putInt("IsZoneByDate", SettingsActivity.this.mZoneByDate.isChecked() ? 2 : 1);
				editor.putInt("IsStreetZone", SettingsActivity.this.mIsStreetZone.isChecked() ? 2 : 1);
				editor.putInt("IsSelfSorting", SettingsActivity.this.mAutoSort.isChecked() ? 2 : 1);
				editor.putInt("IsSendChecksBeforePhoto", SettingsActivity.this.mSendChecksBeforePhoto.isChecked() ? 2 : 1);
				editor.putInt("IsNotifyEditMobileNumber", SettingsActivity.this.mNotifyEditMobileNumber.isChecked() ? 2 : 1);
				// commit() writes synchronously, so the values are on disk before the "yes"
				// handler can end the process with System.exit. apply() would only queue the
				// write.
				editor.commit();
				MyApplication.newAlertDialog_Builder2Theme(SettingsActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.attention)
						.setMessage(SettingsActivity.this.getString(R.string.settings_confirmation_reboot))
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AlarmManager alm = (AlarmManager) MyApplication.getInstance().getBaseContext()
									.getSystemService(Context.ALARM_SERVICE);
								// RTC uses wall-clock time and does not wake the device. The alarm
								// fires 100 ms later, after the exit on the next line, and starts
								// a new process at SplashActivity.
								alm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, RESTART_INTENT);
								System.exit(2);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							// Cancel only closes the dialog; the committed values stay stored.
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		});
		findViewById(R.id.button_Cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Clears the project configuration both in storage and in memory. Its "yes" button exits
	 * without scheduling a restart, unlike Save. On the next launch StartActivity finds no "JSON"
	 * key and asks for a project code again.
	 */
	public void Drop(View view) {
		// MyApplication.settings is set by StartActivity to the same default shared preferences
		// that Save writes to.
		SharedPreferences.Editor editor = MyApplication.settings.edit();
		// A null value passed to putString removes the key, which is what StartActivity's
		// contains("JSON") check tests.
		editor.putString("JSON", null);
		editor.apply();
		// With object null, SplashActivity sends any later launch back to StartActivity.
		MyApplication.object = null;
		MyApplication.newAlertDialog_Builder2Theme(this)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.attention)
				.setMessage(getString(R.string.settings_confirmation_reboot))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(2);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	public void uploadFile_btn(View view) throws IOException, FTPException {
		// Starts the FTP_Send_SQLITE async task for this activity; nothing here waits for it or
		// reads its result.
		new FTP_Send_SQLITE(this).execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
		// Each key is read with default 0. A nonzero value came from Save, and the box is checked
		// only for 2; 0 falls back to MyApplication's getter. For example, a stored IsZoneByDate=1
		// unchecks the box whatever isZoneByDate() returns.
		int state = settings.getInt("IsThemeDark", 0);
		if (state != 0) {
			this.mDarkTheme.setChecked(state == 2);
		} else {
			this.mDarkTheme.setChecked(MyApplication.isThemeDark());
		}
		state = settings.getInt("IsZoneByDate", 0);
		if (state != 0) {
			this.mZoneByDate.setChecked(state == 2);
		} else {
			this.mZoneByDate.setChecked(MyApplication.isZoneByDate());
		}
		state = settings.getInt("IsStreetZone", 0);
		if (state != 0) {
			this.mIsStreetZone.setChecked(state == 2);
		} else {
			this.mIsStreetZone.setChecked(MyApplication.isStreetZone());
		}
		state = settings.getInt("IsSelfSorting", 0);
		if (state != 0) {
			this.mAutoSort.setChecked(state == 2);
		} else {
			this.mAutoSort.setChecked(MyApplication.isSelfSorting());
		}
		state = settings.getInt("UsePhotoAPI", 0);
		if (state != 0) {
			this.mUsePhotoAPI.setChecked(state == 2);
		} else {
			this.mUsePhotoAPI.setChecked(MyApplication.usePhotoAPI());
		}
		state = settings.getInt("IsSendChecksBeforePhoto", 0);
		if (state != 0) {
			this.mSendChecksBeforePhoto.setChecked(state == 2);
		} else {
			this.mSendChecksBeforePhoto.setChecked(MyApplication.isSendChecksBeforePhoto());
		}
		state = settings.getInt("IsNotifyEditMobileNumber", 0);
		if (state != 0) {
			this.mNotifyEditMobileNumber.setChecked(state == 2);
		} else {
			this.mNotifyEditMobileNumber.setChecked(MyApplication.isNotifyEditMobileNumber());
		}
	}
}
