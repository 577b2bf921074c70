/*
 * Gives the evening zone's check controls from the activity held by the base class, each getter
 * fetching its view through an evening-prefixed id. Each call does a fresh findViewById, so no
 * reference outlives a layout change.
 */
package kz.norvelor.activities.factories;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import kz.norvelor.R;

public class EveningZoneControlFactory
extends ZoneControlFactory
{
	public EveningZoneControlFactory(AppCompatActivity cntx)
	{
		super(cntx);
	}

	@Override
	public RadioButton getCheckFocus()
	{
		// The result is null if the current layout lacks this id, and the cast fails with
		// ClassCastException when the view is not of the declared type.
		return (RadioButton) mActivity.findViewById(R.id.evening_check_focus);
	}

	@Override
	public LinearLayout getCheckPanel()
	{
		return (LinearLayout) mActivity.findViewById(R.id.evening_check_panel);
	}

	@Override
	public ImageView getCheckPicture()
	{
		return (ImageView) mActivity.findViewById(R.id.evening_check_picture);
	}

	@Override
	public EditText getCheckEdit()
	{
		return (EditText) mActivity.findViewById(R.id.evening_check_edit);
	}

	@Override
	public ImageButton getCheckPictureButton()
	{
		return (ImageButton) mActivity.findViewById(R.id.evening_check_picture);
	}

	@Override
	public ImageButton getCheckMicrophoneButton()
	{
		return (ImageButton) mActivity.findViewById(R.id.evening_check_microphone);
	}
}
