/*
 * Moves the shared current meter, flat and house in MyApplication one step back, then reopens the
 * check editor. doInBackground tries the previous meter in the flat first. Next it tries the last
 * meter of the previous flat. Last it tries the last meter of the last flat of the previous house
 * in the zone. It returns nothing, so onPostExecute reopens the editor from an AppCompatActivity
 * whether or not the position changed.
 */
package kz.norvelor.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import kz.norvelor.R;
import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.FlatRepository;
import kz.norvelor.db.HouseRepository;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.House;
import kz.norvelor.entities.Meter;

public class Go2PrevMeterTask extends AsyncTask<Void, Void, Void> {

    private Context _context;
    private ProgressDialog _dialog;

    public Go2PrevMeterTask(Context context, ProgressDialog dialog) {
        super();
        _context = context;
        _dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        if (_dialog == null) {
            _dialog = new ProgressDialog(_context);
        }
        _dialog.setCancelable(false);
        _dialog.setMessage(_context.getString(R.string.going2PrevMeter));
        _dialog.show();
        // Check info is cleared on the UI thread, after the dialog appears and before the
        // background move.
        MyApplication.setCheckInfoUI(null);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (_dialog != null) {
            _dialog.dismiss();
        }
    }

    @Override
    protected Void doInBackground(Void... i) {

        List<Meter> meters = ((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeterList(MyApplication.getCurrentFlat());

        // Previous meter of the flat, else last meter of the previous flat, else last flat of the previous house
        if(meters.size() > 1 && meters.indexOf(MyApplication.getCurrentMeter()) > 0) {
            int idx = meters.indexOf(MyApplication.getCurrentMeter());
            MyApplication.setCurrentMeter(meters.get((idx == 0 ? meters.size() : idx) - 1));
        } else {
            List<Flat> flats = FlatRepository.getFlatList(MyApplication.getCurrentHouse(),MyApplication.is_currentFlatNoChecks());
            // A flat at index 0, or one missing from the list, falls through to the house level.
            if(flats.size() > 1 && flats.indexOf(MyApplication.getCurrentFlat()) > 0) {
                int idx = flats.indexOf(MyApplication.getCurrentFlat());
                final Flat currentFlat = flats.get((idx == 0 ? flats.size() : idx) - 1);
                MyApplication.setCurrentFlat(currentFlat);
                meters = ((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeterList(currentFlat);
                // Entering the previous flat lands on its last meter, so repeated steps walk all
                // meters in reverse order.
                MyApplication.setCurrentMeter(meters.get(meters.size()-1));
            } else {
                List<House> houses = HouseRepository.getHouseList(MyApplication.getCurrentZone(),MyApplication.is_currentHouseNoChecks());
                if(houses.size() > 1 && houses.indexOf(MyApplication.getCurrentHouse()) > 0) {
                    int idx = houses.indexOf(MyApplication.getCurrentHouse());
                    final House currentHouse = houses.get((idx == 0 ? houses.size() : idx) - 1);
                    MyApplication.setCurrentHouse(currentHouse);
                    flats = FlatRepository.getFlatList(MyApplication.getCurrentHouse(),MyApplication.is_currentFlatNoChecks());
                    // Requires the previous house to have at least one flat, and that flat to have
                    // at least one meter.
                    final Flat currentFlat = flats.get(flats.size()-1);
                    MyApplication.setCurrentFlat(currentFlat);
                    meters = ((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeterList(currentFlat);
                    MyApplication.setCurrentMeter(meters.get(meters.size()-1));
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        if (_dialog != null) {
            _dialog.dismiss();
        }
        // There is no success flag, so the editor is restarted on the unchanged meter when already
        // at the very first one.
        if (_context instanceof AppCompatActivity) {
            Intent intent = new Intent(_context, ChecksEditActivity.class);
            intent.putExtra("showKeyboard", false);
            _context.startActivity(intent);
            ((AppCompatActivity)_context).finish();
        }
    }
}
