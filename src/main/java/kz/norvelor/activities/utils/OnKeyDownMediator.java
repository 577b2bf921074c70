/*
 * Decides what Back does for two specific activities: on the zone list it leads the user through
 * dialogs that either open the data sending screen or confirm leaving, and on the photo preview it
 * closes with an OK result. The caller gets true when the key is consumed here and false when
 * default handling should run.
 */
package kz.norvelor.activities.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import kz.norvelor.R;
import kz.norvelor.activities.BaseActivity;
import kz.norvelor.activities.PhotoPreviewActivity;
import kz.norvelor.activities.SendDataActivity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.services.SendService;

public class OnKeyDownMediator
{
	/**
	 * Обработка нажатия кнопки Back. Если нет возможности вернуться,
	 * вывести запрос подтверждения на выход из приложения
	 *
	 * @return true если обработано
	 */
	public static boolean onBackKeyDown(final BaseActivity activity)
	{
		// Compares exact classes, so a subclass of ZoneListActivity falls through to the false
		// result.
		if (activity.getClass() == ZoneListActivity.class)
		{
			// The service comes from the application registry under the "SendService" key; pending
			// data or photos add a step before the exit prompt.
			if (((SendService) MyApplication.Registry.get("SendService")).hasDataOrPhoto2Send())
			{
				MyApplication.newAlertDialog_Builder2Theme(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.has_unsaved_data)
					.setMessage(R.string.has_unsaved_data_question)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (dialog != null)
								dialog.dismiss();
							// The zone list is not finished here, so the send screen opens on top
							// of it.
							activity.startActivity(new Intent(activity, SendDataActivity.class));
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Declining to send leads to the same exit confirmation as the branch
							// with nothing pending.
							MyApplication.newAlertDialog_Builder2Theme(activity)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(R.string.exit)
								.setMessage(R.string.exit_confirmation)
								.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										// Exit stops and unbinds the GPS service,
										// but only when GPS is enabled.
										if (MyApplication.isEnabledGPS())
										{
											MyApplication.getInstance().stopGpsService();
											MyApplication.getInstance().unbindGpsService();
										}
										activity.finish();
									}
								})
								.setNegativeButton(R.string.no, null)
								.show();
						}
					})
					.show();
			}
			else
				MyApplication.newAlertDialog_Builder2Theme(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.exit)
					.setMessage(R.string.exit_confirmation)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (MyApplication.isEnabledGPS())
							{
								MyApplication.getInstance().stopGpsService();
								MyApplication.getInstance().unbindGpsService();
							}
							activity.finish();
						}
					})
					.setNegativeButton(R.string.no, null)
					.show();
			// True in both branches because the dialogs, not the system, now decide whether the
			// activity closes.
			return true;
		}
		else if (activity.getClass() == PhotoPreviewActivity.class)
		{
			// Passes back the intent the preview was started with as the result data, so the
			// caller gets that intent along with RESULT_OK.
			activity.setResult(Activity.RESULT_OK, activity.getIntent());
			activity.finish();
			return true;
		}
		// Any other activity keeps the system's default Back behaviour.
		return false;
	}
}
