/*
 * Loads the houses of the current zone in the background and binds them to a ListView through a
 * CountableObjectAdapter. The progress dialog closes, and HouseListMainView becomes visible, on
 * both completion and cancellation. Tapping a house stores it and its position in MyApplication,
 * then skips levels that offer a single choice: one flat leads to its meters, and one meter leads
 * straight to the check editor.
 */
package kz.norvelor.async;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import kz.norvelor.R;
import kz.norvelor.activities.BaseActivity;
import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.FlatListActivity;
import kz.norvelor.activities.MeterListActivity;
import kz.norvelor.activities.adapters.CountableObjectAdapter;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.FlatRepository;
import kz.norvelor.db.HouseRepository;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.House;
import kz.norvelor.entities.Meter;

public class HouseListAdapterTask extends AsyncTask<Void, Void, List<House>> {
    private BaseActivity _activity;
    private ProgressDialog _dialog;
    private ListView _listView;
    private CountableObjectAdapter _adapter;
    /**
     * Filters houses only; the flat lookup on click uses the flag stored in MyApplication instead.
     */
    private boolean _no_Checks;
    public HouseListAdapterTask(BaseActivity activity, ProgressDialog dialog, ListView listView, boolean no_Checks) {
        super();
        _activity = activity;
        _dialog = dialog;
        _listView = listView;
        _no_Checks = no_Checks;

    }
    @Override
    protected void onPreExecute() {
        // Reuses a dialog passed by the caller or creates one, then applies the same
        // non-cancelable setup.
        if (_dialog == null) {
            _dialog = new ProgressDialog(_activity);
        }
        _dialog.setCancelable(false);
        _dialog.setMessage(_activity.getString(R.string.please_wait));
        _dialog.show();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The main view is made visible on cancellation as well, matching onPostExecute.
        if (_dialog != null) {
            _dialog.dismiss();
            _activity.findViewById(R.id.HouseListMainView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected List<House> doInBackground(Void... i) {

        // No sorting is applied; houses appear in the order the repository returns.
        return HouseRepository.getHouseList(MyApplication.getCurrentZone(),_no_Checks);
    }

    @Override
    protected void onPostExecute(final List<House> result) {
        try {
            // A null result leaves any existing adapter contents unchanged.
            if (result != null) {
                if(_adapter == null)
                    _adapter = new CountableObjectAdapter<>(_activity.getApplicationContext(), result);
                else
                    _adapter.updatedData(result);
            }
            _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    // Recorded before the lookups, so the position is kept even when they fail.
                    MyApplication.HouseListPosition = position;
                    try {
                        House house = (House) _adapter.getItem(position);

                        MyApplication.setCurrentHouse(house);
                        List<Flat> flats = FlatRepository.getFlatList(house,MyApplication.is_currentFlatNoChecks());
                        // A house with 1 flat and 1 meter opens ChecksEditActivity; 1 flat and 3
                        // meters opens MeterListActivity; 0 or 2 or more flats open
                        // FlatListActivity.
                        if (flats.size() == 1) {
                            MyApplication.setCurrentFlat(flats.get(0));
                            // Reads back the flat just stored in MyApplication, which is
                            // flats.get(0).
                            List<Meter> meters = ((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeterList(MyApplication.getCurrentFlat());
                            if (meters.size() == 1) {
                                MyApplication.setCurrentMeter(meters.get(0));
                                MyApplication.setCheckInfoUI(null);
                                _activity.startActivity(new Intent(_activity, ChecksEditActivity.class));
                            } else {
                                _activity.startActivity(new Intent(_activity, MeterListActivity.class));
                            }
                        } else {
                            _activity.startActivity(new Intent(_activity, FlatListActivity.class));
                        }
                    } catch (Throwable e) {
                        // Any failure in the lookups or in starting the activity is reported as a
                        // message instead of escaping the click handler.
                        _activity.showMessage(e.getMessage());
                    }
                }
            });
            _listView.setAdapter(_adapter);

            // Called before the finally block, so the dialog is dismissed only after the activity
            // is notified; the finally still runs if binding throws.
            _activity.onActivityLoaded();
        } finally {
            if (_dialog != null) {
                _dialog.dismiss();
                _activity.findViewById(R.id.HouseListMainView).setVisibility(View.VISIBLE);
            }
        }
    }
}
