/*
 * Supplies the day zone's check controls by looking each one up by id in the activity passed to
 * the constructor. No getter caches its view, so every call repeats the lookup against the layout
 * the activity shows at that moment.
 */
package kz.norvelor.activities.factories;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import kz.norvelor.R;

public class DayZoneControlFactory
    extends ZoneControlFactory
{
	public DayZoneControlFactory(AppCompatActivity cntx)
	{
		super(cntx);
	}

	@Override
	public RadioButton getCheckFocus()
	{
		// findViewById returns null when the id is absent from the current layout, and the cast
		// throws ClassCastException if the view found has a different type.
		return (RadioButton) mActivity.findViewById(R.id.day_check_focus);
	}

	@Override
	public LinearLayout getCheckPanel()
	{
		return (LinearLayout) mActivity.findViewById(R.id.day_check_panel);
	}

	@Override
	public ImageView getCheckPicture()
	{
		return (ImageView) mActivity.findViewById(R.id.day_check_picture);
	}

	@Override
	public EditText getCheckEdit()
	{
		return (EditText) mActivity.findViewById(R.id.day_check_edit);
	}

	@Override
	public ImageButton getCheckPictureButton()
	{
		return (ImageButton) mActivity.findViewById(R.id.day_check_picture);
	}

	@Override
	public ImageButton getCheckMicrophoneButton()
	{
		return (ImageButton) mActivity.findViewById(R.id.day_check_microphone);
	}
}
