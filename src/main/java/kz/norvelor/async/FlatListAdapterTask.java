/*
 * Loads the flats of the current house off the UI thread, sorts them and binds them to a ListView
 * through a CountableObjectAdapter. A progress dialog is shown in onPreExecute. It is dismissed,
 * and flatListMainView is made visible, in either onPostExecute or onCancelled. Tapping a flat
 * stores it and its list position in MyApplication. It then opens the check editor directly when
 * the flat has exactly one meter, or the meter list otherwise.
 */
package kz.norvelor.async;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kz.norvelor.R;
import kz.norvelor.activities.BaseActivity;
import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.MeterListActivity;
import kz.norvelor.activities.adapters.CountableObjectAdapter;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.FlatRepository;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.Meter;

public class FlatListAdapterTask extends AsyncTask<Void, Void, List<Flat>> {

    private BaseActivity _activity;
    private ListView _listView;
    /**
     * Created from the first non-null result; if it already exists, updatedData replaces its
     * contents instead.
     */
    private CountableObjectAdapter _adapter;
    private ProgressDialog _dialog;
    /**
     * Passed unchanged to FlatRepository.getFlatList as its filter flag.
     */
    private boolean _no_Checks;

    public FlatListAdapterTask(BaseActivity activity, ProgressDialog dialog, ListView listView, boolean no_Checks) {
        super();
        _activity = activity;
        _listView = listView;
        _dialog = dialog;
        _no_Checks = no_Checks;
    }

    @Override
    protected void onPreExecute() {
        // A caller may pass its own dialog, otherwise one is created here; both get the same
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
        // The main view is made visible here as well, so it is shown whether the load finishes or
        // is cancelled.
        if (_dialog != null) {
            _dialog.dismiss();
            _activity.findViewById(R.id.flatListMainView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected List<Flat> doInBackground(Void... i) {
        final List<Flat> flats = FlatRepository.getFlatList(MyApplication.getCurrentHouse(),_no_Checks);

        // Numeric flat numbers first in numeric order, then the rest alphabetically
        Collections.sort(flats, new Comparator<Flat>() {
            @Override
            public int compare(Flat f1, Flat f2) {
                String o1 = f1.getFlatNum(), o2 = f2.getFlatNum();
                // A number counts as numeric only if it is all digits. For example, "3" sorts
                // before "12", "12" sorts before "3A", and "10A" comes before "3A" because that
                // pair is compared as text.
                boolean n1 = o1.matches("\\d+"), n2 = o2.matches("\\d+");
                if (n1 && n2) {
                    return Integer.compare(Integer.parseInt(o1), Integer.parseInt(o2));
                } else if (n1 && !n2) {
                    return -1;
                } else if (!n1 && n2) {
                    return 1;
                } else {
                    return o1.compareTo(o2);
                }
            }
        });

        return flats;
    }

    @Override
    protected void onPostExecute(final List<Flat> result) {
        try {
            if (result != null) {
                if(_adapter == null)
                    _adapter = new CountableObjectAdapter<>(_activity.getApplicationContext(), result);
                else
                    _adapter.updatedData(result);
            }
            _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    // The position is recorded before the lookups, so it is kept even if they
                    // fail.
                    MyApplication.FlatListPosition = position;
                    try {
                        // The item comes from the adapter, so it follows the sorted order built in
                        // doInBackground.
                        Flat flat = (Flat) _adapter.getItem(position);
                        MyApplication.setCurrentFlat(flat);

                        List<Meter> meters = ((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeterList(flat);
                        // Exactly one meter skips the meter list; zero or several meters both lead
                        // to MeterListActivity.
                        if (meters.size() == 1) {
                            MyApplication.setCurrentMeter(meters.get(0));
                            // Resets the stored check info before the editor opens, as the next
                            // and previous meter tasks also do.
                            MyApplication.setCheckInfoUI(null);
                            _activity.startActivity(new Intent(_activity, ChecksEditActivity.class));
                        } else {
                            _activity.startActivity(new Intent(_activity, MeterListActivity.class));
                        }
                    } catch (Throwable e) {
                        // Any failure in the lookups or in starting the activity is shown to the
                        // user as a message instead of escaping the click handler.
                        _activity.showMessage(e.getMessage());
                    }
                }
            });
            _listView.setAdapter(_adapter);

            // Runs before the finally block, so the activity is told it has loaded before the
            // dialog closes; the finally still runs if binding throws.
            _activity.onActivityLoaded();
        } finally {
            if (_dialog != null) {
                _dialog.dismiss();
                _activity.findViewById(R.id.flatListMainView).setVisibility(View.VISIBLE);
            }
        }
    }
}
