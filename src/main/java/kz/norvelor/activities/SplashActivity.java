/*
 * Launch screen that runs once a project configuration is in memory. It registers the device id,
 * applies the theme, and then takes one of two paths. If an update is flagged and the device is
 * online, it starts an update through a TaskManager whose task is kept in a retained fragment.
 * Otherwise it runs an app-version check behind a progress dialog. Task results arrive in
 * onTaskComplete, which either opens the package installer for the downloaded file or moves on to
 * the MD5 check or AuthActivity. startTask asks the user whether to update over FTP or through the
 * Play Store.
 */
package kz.norvelor.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import java.io.File;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.async.CheckAppVersionTask;
import kz.norvelor.async.CheckMD5Task;
import kz.norvelor.async.FTP_APK_AAB;
import kz.norvelor.async.UpdateAppTask;
import kz.norvelor.async.core.OnTaskCompleteListener;
import kz.norvelor.async.core.ProgressResult;
import kz.norvelor.async.core.TaskManager;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.fragment.RetainedFragment;
import kz.norvelor.core.interfaces.IStartTask;
import kz.norvelor.core.utils.ToastUtil;
import kz.norvelor.db.helpers.AppRepositoryHelper;
import kz.norvelor.services.request.RequestHelper;

public class SplashActivity extends BaseActivity implements OnTaskCompleteListener, IStartTask<UpdateAppTask> {

	private TaskManager<UpdateAppTask> mUpdateAppTaskManager;
	private RetainedFragment dataFragment;
	/**
	 * Set only on the version-check and MD5 paths, so it can be null.
	 */
	private ProgressDialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new process (the restart after Settings) has no project config loaded: StartActivity
		// reads the stored one and comes back here.
		if (MyApplication.object == null) {
			// finish() and return keep the setup below from running without a configuration.
			startActivity(new Intent(this, StartActivity.class));
			finish();
			return;
		}
		MyApplication.requestPermission(this, android.Manifest.permission.READ_PHONE_STATE,
				"\u0441\u043E\u0441\u0442\u043E\u044F\u043D\u0438\u044E \u0442\u0435\u043B\u0435\u0444\u043E\u043D\u0430");
		MyApplication.setDeviceId(getApplicationContext());

		MyApplication.refreshCurrentFactory();

		if (MyApplication.isThemeDark()) {
			// setTheme must run before setContentView so the layout inflates with the chosen
			// theme.
			setTheme(R.style.AppTheme_Dark);
		} else {
			setTheme(R.style.AppTheme);
		}
		setContentView(R.layout.splash);

		// Both conditions are required for the update path; otherwise the version check runs.
		if (AppRepositoryHelper.getIsNeed2Update()&& RequestHelper.isOnline(this)) {
			this.mUpdateAppTaskManager = new TaskManager<UpdateAppTask>(this, this);
			FragmentManager fm = getSupportFragmentManager();
			// Reusing the fragment tagged "data" keeps the stored entry task across activity
			// recreation. Only a newly created fragment is seeded from retainTask(), and
			// handleRetainedTask then receives whichever task the fragment holds.
			this.dataFragment = (RetainedFragment) fm.findFragmentByTag("data");
			if (this.dataFragment == null) {
				this.dataFragment = new RetainedFragment();
				fm.beginTransaction().add(this.dataFragment, "data").commit();
				this.dataFragment.setEntryTask(this.mUpdateAppTaskManager.retainTask());
			}
			this.mUpdateAppTaskManager.handleRetainedTask(this.dataFragment.getEntryTask());
			this.mUpdateAppTaskManager.setupTask(new UpdateAppTask(getResources()));
		} else {
			progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.checking_app_version));
			new CheckAppVersionTask(progress, this, this).execute();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// A null check is needed because the update path never creates the dialog.
		if (progress != null) {
			progress.dismiss();
		}
	}

	private void startSetupActivity() {
		// Clears the update flag first, so the next launch takes the version-check path.
		AppRepositoryHelper.setIsNeed2Update(0);
		Intent i;
		File file = new File("/data/data/kz.norvelor/databases/" + Settings.APP_FILENAME);
		Uri source = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file)
				: FileProvider.getUriForFile(this, "kz.norvelor.activities.fileprovider", file);
		i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setDataAndType(source, "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(i);
		finish();
	}

	@Override
	public void onTaskComplete(AsyncTask<Void, String, ProgressResult> task) {
		// A cancelled task still falls through: get() then throws CancellationException, which is
		// logged, res stays null, and the method returns.
		if (task.isCancelled()) {
			ToastUtil.showText(this, getString(R.string.task_canceled));
		}

		ProgressResult res = null;
		try {
			res = task.get();
		} catch (Exception e) {
			Log.e("NORVELOR", e.toString(), e);
		}
		// With no result the splash screen stays open and nothing navigates.
		if (res == null) {
			return;
		}

		// No error means the update file is ready, so the installer opens; any error moves on to
		// the normal flow.
		if (!res.hasError()) {
			startSetupActivity();
		} else {
			nextActivity();
		}
	}

	private void nextActivity() {
		// This activity is not finished on either branch.
		if (MyApplication.checkMobileMD5()) {
			progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.please_wait));
			new CheckMD5Task(this, progress).execute();
		} else {
			startActivity(new Intent(this, AuthActivity.class));
		}
	}

	public void apk_abb() {
		new FTP_APK_AAB(this).execute();
	}

	@Override
	public void startTask(final UpdateAppTask task) {
		MyApplication.newAlertDialog_Builder2Theme(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.update_confirmation_title)
				.setMessage(R.string.update_confirmation_msg)
				.setNegativeButton(R.string.old_way, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						try {
							apk_abb();
						}catch (Exception e){
							Toast.makeText(getBaseContext(),String.valueOf(e),Toast.LENGTH_SHORT).show();
							try {
								mUpdateAppTaskManager = new TaskManager<UpdateAppTask>(SplashActivity.this, SplashActivity.this);
								FragmentManager fm = getSupportFragmentManager();
								dataFragment = (RetainedFragment) fm.findFragmentByTag("data");
								if (dataFragment == null) {
									dataFragment = new RetainedFragment();
									fm.beginTransaction().add(dataFragment, "data").commit();
									dataFragment.setEntryTask(mUpdateAppTaskManager.retainTask());
								}
								mUpdateAppTaskManager.handleRetainedTask(dataFragment.getEntryTask());
								if (RequestHelper.isOnline(SplashActivity.this)) {
									mUpdateAppTaskManager.setupTask(task);
								}
							}catch (Exception ignored){}
						}
					}
				}).setPositiveButton(R.string.Play_Market, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						// Uses the market: scheme, which is handled by the store app.
						i.setData(Uri.parse("market://details?id=kz.norvelor"));
						startActivity(i);
					}
				}).show();
	}
}
