/*
 * Asks the activity's window to keep the soft keyboard shown whenever it receives input focus.
 */
package kz.norvelor.activities.utils;

import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityHelper
{
	public static void showKeyboard(AppCompatActivity activity)
	{
		activity
			.getWindow()
			.setSoftInputMode(WindowManager
					.LayoutParams
					.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
