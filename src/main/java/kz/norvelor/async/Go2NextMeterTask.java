/*
 * Moves the shared current meter, flat and house in MyApplication one step forward, then reopens
 * the check editor on the new meter. doInBackground tries the next meter in the current flat
 * first. Next it tries the first meter of the next flat in the current house. Last it tries the
 * first meter of the first flat of the next house in the current zone. It returns false when the
 * current position is last at every level. onPostExecute closes the dialog and, only on success
 * from an AppCompatActivity, restarts the editor without the keyboard.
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

public class Go2NextMeterTask extends AsyncTask<Void, Void, Boolean> {

    ProgressDialog _dialog;
    Context _context;

    public Go2NextMeterTask(Context context, ProgressDialog dialog) {
        super();
        _context = context;
        _dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        // Check info is cleared before the move, even if no next meter turns out to exist.
        MyApplication.setCheckInfoUI(null);
        if (_dialog == null) {
            _dialog = new ProgressDialog(_context);
        }
        _dialog.setCancelable(false);
        _dialog.setMessage(_context.getString(R.string.going2NextMeter));
        _dialog.show();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (_dialog != null) {
            _dialog.dismiss();
        }
    }

    @Override
    protected Boolean doInBackground(Void... i) {

        boolean isSuccess = false;

        List<Meter> meters = ((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeterList(MyApplication.getCurrentFlat());

        // Next meter of the flat, else first meter of the next flat, else first flat of the next house
        if(meters.size() > 1 && meters.indexOf(MyApplication.getCurrentMeter()) < meters.size() - 1) {
            int idx = meters.indexOf(MyApplication.getCurrentMeter());
            MyApplication.setCurrentMeter(meters.get(idx != meters.size() - 1 ? idx + 1 : 0));
            isSuccess = true;
        } else {
            List<Flat> flats = FlatRepository.getFlatList(MyApplication.getCurrentHouse(),MyApplication.is_currentFlatNoChecks());
            // The flat order here is whatever the repository returns, not the numeric sort applied
            // in FlatListAdapterTask.
            if(flats.size() > 1 && flats.indexOf(MyApplication.getCurrentFlat()) < flats.size() - 1) {
                int idx = flats.indexOf(MyApplication.getCurrentFlat());
                final Flat currentFlat = flats.get(idx != flats.size() - 1 ? idx + 1 : 0);
                MyApplication.setCurrentFlat(currentFlat);
                meters = ((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeterList(currentFlat);
                // Requires the next flat to have at least one meter.
                MyApplication.setCurrentMeter(meters.get(0));
                isSuccess = true;
            } else {
                // Houses come from the current zone, filtered by the current house no-checks flag.
                List<House> houses = HouseRepository.getHouseList(MyApplication.getCurrentZone(),MyApplication.is_currentHouseNoChecks());
                if(houses.size() > 1 && houses.indexOf(MyApplication.getCurrentHouse()) < houses.size() - 1) {
                    int idx = houses.indexOf(MyApplication.getCurrentHouse());
                    final House currentHouse = houses.get(idx != houses.size() - 1 ? idx + 1 : 0);
                    MyApplication.setCurrentHouse(currentHouse);
                    flats = FlatRepository.getFlatList(MyApplication.getCurrentHouse(),MyApplication.is_currentFlatNoChecks());
                    // Requires the next house to have at least one flat, and that flat to have at
                    // least one meter.
                    final Flat currentFlat = flats.get(0);
                    MyApplication.setCurrentFlat(currentFlat);
                    meters = ((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeterList(currentFlat);
                    MyApplication.setCurrentMeter(meters.get(0));
                    isSuccess = true;
                }
            }
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(final Boolean isSuccess) {
        if (_dialog != null) {
            _dialog.dismiss();
        }
        // The instanceof check is needed for finish(); a plain Context gets no navigation even on
        // success.
        if (isSuccess && _context instanceof AppCompatActivity) {
            Intent intent = new Intent(_context, ChecksEditActivity.class);
            intent.putExtra("showKeyboard", false);
            _context.startActivity(intent);
            ((AppCompatActivity)_context).finish();
        }
    }
}
