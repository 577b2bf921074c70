/*
 * Declares the check controls a zone exposes; each getter returns one view found in the activity
 * kept in mActivity.
 */
package kz.norvelor.activities.factories;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ZoneControlFactory
{
	/**
	 * Package-private so the subclasses in this package can run their lookups on it.
	 */
	final AppCompatActivity mActivity;

	public ZoneControlFactory(AppCompatActivity cntx)
	{
		mActivity = cntx;
	}

	public abstract RadioButton getCheckFocus();

	public abstract LinearLayout getCheckPanel();

	public abstract ImageView getCheckPicture();

	public abstract EditText getCheckEdit();

	public abstract ImageButton getCheckPictureButton();

	public abstract ImageButton getCheckMicrophoneButton();
}
