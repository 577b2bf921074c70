/*
 * Loads the zone list in the background, binds it to a ListView and opens HouseListActivity for a
 * tapped zone. Before loading, doInBackground rewrites TP_name in the Tasks rows of the current
 * controller and period. In street mode it backs the original names up into Stored_TP_Name and
 * replaces them with street names. In TP mode it restores the backed-up names. The blocking dialog
 * from onPreExecute is closed in onPostExecute or onCancelled.
 */
package kz.norvelor.async;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import kz.norvelor.R;
import kz.norvelor.activities.BaseActivity;
import kz.norvelor.activities.HouseListActivity;
import kz.norvelor.activities.adapters.CountableObjectAdapter;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.ToastUtil;
import kz.norvelor.db.ZoneRepository;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.Zone;

public class ZoneListAdapterTask extends AsyncTask<Void, Void, List<Zone>> {
    BaseActivity _activity;
    CountableObjectAdapter _adapter;
    ProgressDialog _dialog;
    ListView _listView;
    boolean _no_Checks;

    public ZoneListAdapterTask(BaseActivity activity, ProgressDialog dialog, ListView listView, boolean no_Checks) {
        _activity = activity;
        _dialog = dialog;
        _listView = listView;
        _no_Checks = no_Checks;
    }

    @Override
    protected void onPreExecute() {
        if (_dialog == null)
            _dialog = new ProgressDialog(_activity);
        // The user cannot dismiss the dialog; it stays open until onPostExecute or onCancelled
        // closes it.
        _dialog.setCancelable(false);
        _dialog.setMessage(_activity.getString(R.string.please_wait));
        _dialog.show();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (_dialog != null) {
            _dialog.dismiss();
            _activity.findViewById(R.id.zone_list_mainView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected List<Zone> doInBackground(Void... args) {
        if (MyApplication.isStreetZone())
            streetZoneUpdate();
        else
            tpZoneUpdate();
        return ZoneRepository.getZoneList(_no_Checks);
    }

    private void streetZoneUpdate() {
        // Adds the Stored_TP_Name backup column the first time street mode runs, before the
        // transaction starts.
        if (!RepositoryHelper.checkIfColumnExists("Tasks", "Stored_TP_Name"))
            RepositoryHelper.executeNonQuery("alter table Tasks add column Stored_TP_Name nvarchar(20) null ");
        SQLiteDatabase db = RepositoryHelper.getDatabase();

        try {
            db.beginTransaction();
            // Copies the current TP_name (with null turned into an empty string) into
            // Stored_TP_Name, but only for rows with no saved value. Repeated street-mode runs
            // therefore keep the first original name.
            RepositoryHelper.executeNonQuery("update Tasks set Stored_TP_Name = ifnull(TP_name, '') where Controller_ID = ? and Period_ID = ? and Stored_TP_Name is null", new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId())});
            // Sets TP_name to the first 20 characters of Street_Name. A row with a negative
            // Task_ID whose street does not already end in '*' gets 19 characters plus '*'; for
            // example, street 'Abai' becomes 'Abai*'. Rows that already hold the 20-character
            // prefix are skipped.
            RepositoryHelper.executeNonQuery("update Tasks set TP_name = case when Task_ID < 0 and substr(Street_Name, length(Street_Name), 1) != '*' then substr(Street_Name, 1, 19) || '*' else substr(Street_Name, 1, 20) end where Controller_ID = ? and Period_ID = ? and ifnull(TP_name, '') <>  ifnull(substr(Street_Name, 1, 20), '')", new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId())});
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Throwable e) {
            Log.e("NORVELOR", e.getMessage(), e);
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    private void tpZoneUpdate() {
        SQLiteDatabase db = RepositoryHelper.getDatabase();
        // Does nothing if street mode never created the backup column. There is no catch, so an
        // exception leaves doInBackground after the rollback in finally.
        if (RepositoryHelper.checkIfColumnExists("Tasks", "Stored_TP_Name")) {
            try {
                db.beginTransaction();
                RepositoryHelper.executeNonQuery("update Tasks set TP_name = Stored_TP_Name where Controller_ID = ? and Period_ID = ? and Stored_TP_Name is not null and ifnull(TP_name, '') <> Stored_TP_Name", new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId())});
                db.setTransactionSuccessful();
                db.endTransaction();
            } finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(List<Zone> zones) {
        try {
            if (zones != null) {
                if (_adapter == null) {
                    _adapter = new CountableObjectAdapter<>(_activity.getApplicationContext(), zones);
                } else {
                    _adapter.updatedData(zones);
                }
            }

            _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is stored before the zone lookup, so it is kept even if that
                    // lookup fails. Such errors are logged and shown as a toast.
                    MyApplication.ZoneListPosition = position;
                    try {
                        Zone zone = (Zone) _adapter.getItem(position);
                        MyApplication.setCurrentZone(zone);

                        // checkDate returns false when it has shown a dialog; that dialog's OK
                        // button opens the next screen instead.
                        if (checkDate(zone))
                            startNextActivity(zone);
                    } catch (Throwable e) {
                        Log.e("NORVELOR", e.getMessage(), e);
                        ToastUtil.showText(_activity.getApplicationContext(), e.getClass().getName() + ' ' + e.getMessage());
                    }
                }
            });

            _listView.setAdapter(_adapter);

            if (MyApplication.useZoneInfo())
                _activity.registerForContextMenu(_listView);

            _activity.onActivityLoaded();
        } finally {
            if (_dialog != null) {
                _dialog.dismiss();
                _activity.findViewById(R.id.zone_list_mainView).setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean checkDate(final Zone curZone) {
        // A zone that starts after now gets a non-cancelable notice whose only button, OK,
        // continues to the next screen.
        if (DateUtil.after(curZone.getStartDate(), DateUtil.now())) {
            AlertDialog.Builder builder = MyApplication.newAlertDialog_Builder2Theme(_activity);
            builder
                    .setMessage(R.string.tp_start_date_less_than_now)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startNextActivity(curZone);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }
        return true;

    }

    private void startNextActivity(Zone zone) {
        // A trailing '*' in the zone name sets the bad-checks flag before HouseListActivity
        // starts.
        MyApplication.setIsBadChecks(zone.getName().endsWith("*"));
        ProgressDialog progress = new ProgressDialog(_activity);
        progress.setMessage(_activity.getString(R.string.please_wait));
        Intent intent = new Intent(_activity, HouseListActivity.class);
        _activity.startActivity(intent);
    }

}
