/*
 * Common base for the app's screens. It applies the light or dark theme before the superclass
 * onCreate, restores application data on create and backs it up on each pause, and sends the Back
 * key through OnKeyDownMediator first. NotificationRun runs on create, stop and pause and posts a
 * data-exchange notification once five minutes have passed since StartActivity.startTimeMillis,
 * except on the login, splash and send-data screens. The helper methods show alerts and toasts
 * whose length depends on the message length.
 */
package kz.norvelor.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.TimeUnit;

import kz.norvelor.R;
import kz.norvelor.activities.utils.OnKeyDownMediator;
import kz.norvelor.async.SendDataTask;
import kz.norvelor.async.core.TaskManager;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.ToastUtil;
import kz.norvelor.services.MyNotificationHelper;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Package-private, so screens in this package can set it; onStop dismisses it when it is set.
     */
    ProgressDialog _dialog;

    private TaskManager<SendDataTask> mSendDataTaskManager;

    public void onActivityLoaded() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	NotificationRun();
    	
    	// The theme is set before super.onCreate so that views inflated afterwards use it.
    	if (MyApplication.isThemeDark()) {
    		setTheme(R.style.AppTheme_Dark);
    	}else {
    		setTheme(R.style.AppTheme);	
    	}    	
    	
        super.onCreate(savedInstanceState);
        Log.i("NORVELOR", "Created: " + this.getClass().getName());
        
        MyApplication.RestoreData();
        
    }

    public void NotificationRun() {
		// elapsedRealtime keeps counting during sleep; for example 299,999 ms converts to 4
		// minutes, so no notification, while 300,000 ms converts to 5.
		long elapsedMillis = SystemClock.elapsedRealtime() - StartActivity.startTimeMillis;
		long elapsedMin = TimeUnit.MILLISECONDS.toMinutes(elapsedMillis);
		if (elapsedMin >= 5) {
			// Compares exact classes, not instanceof, so subclasses of these screens are not
			// excluded.
			if ((getClass() == AuthActivity.class) 
			|| (getClass() == SplashActivity.class)
			|| (getClass() == SendDataActivity.class))
			{}else{				
				MyNotificationHelper.showNotification(this, getString(R.string.data_exchange), getString(R.string.sync));  
        	}			
		}
    }

    public void alert(String message, String caption) {
    	MyApplication.newAlertDialog_Builder2Theme(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(caption)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    public void showMessage(String message, int duration) {
        ToastUtil.showText(getApplicationContext(), message, duration);
    }

    /**
     * A message longer than 10 characters gets the long duration: "Saved" (5 characters) shows
     * briefly, while a full sentence stays longer.
     */
    public void showMessage(String message) {
        int duration = Toast.LENGTH_SHORT;
        if (message.length() > 10) {
            duration = Toast.LENGTH_LONG;
        }
        showMessage(message, duration);
    }

    /**
     * Shows the message as a toast, then logs the exception with its stack trace under the
     * NORVELOR tag.
     */
    void showMessage(String message, Exception exception) {
        showMessage(message);
        Log.e("NORVELOR", exception.toString(), exception);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The Back key is consumed when the mediator handles it; otherwise the default
            // handling runs.
            if (OnKeyDownMediator.onBackKeyDown(this)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onSearchRequested() {
        // Returning false stops the search UI from opening.
        return false;
    }

    @Override
    public void onStop(){
    	if (_dialog != null){ _dialog.dismiss(); }
    	NotificationRun();    	
    	super.onStop();
    }

    @Override
    public void onPause() {
	    // Runs on every pause, paired with the RestoreData call in onCreate.
	    MyApplication.BackupData();
    	NotificationRun();
    	super.onPause();
    	// Passing 0 for both animations turns off the transition animation.
    	overridePendingTransition(0, 0);
    }

}
