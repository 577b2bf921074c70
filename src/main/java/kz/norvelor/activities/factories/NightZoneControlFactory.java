/*
 * Provides the night zone's check controls, each getter resolving a night-prefixed id in the
 * stored activity on every call rather than keeping the view. Callers therefore see whichever
 * layout the activity currently holds.
 */
package kz.norvelor.activities.factories;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import kz.norvelor.R;

public class NightZoneControlFactory
    extends ZoneControlFactory
{
	public NightZoneControlFactory(AppCompatActivity cntx)
	{
		super(cntx);
	}

	@Override
	public RadioButton getCheckFocus()
	{
		// Yields null when the id is not in the inflated layout; a view of another class makes the
		// cast throw ClassCastException.
		return (RadioButton) mActivity.findViewById(R.id.night_check_focus);
	}

	@Override
	public LinearLayout getCheckPanel()
	{
		return (LinearLayout) mActivity.findViewById(R.id.night_check_panel);
	}

	@Override
	public ImageView getCheckPicture()
	{
		return (ImageView) mActivity.findViewById(R.id.night_check_picture);
	}

	@Override
	public EditText getCheckEdit()
	{
		return (EditText) mActivity.findViewById(R.id.night_check_edit);
	}

	@Override
	public ImageButton getCheckPictureButton()
	{
		return (ImageButton) mActivity.findViewById(R.id.night_check_picture);
	}

	@Override
	public ImageButton getCheckMicrophoneButton()
	{
		return (ImageButton) mActivity.findViewById(R.id.night_check_microphone);
	}
}
