/*
 * Searches meters by factory number with a numeric keyboard. When the activity is started with
 * extras, it fills the box from "FACTORY_NUMBER" and searches right away.
 */
package kz.norvelor.activities;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import kz.norvelor.R;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.entities.Meter;

public class SearchMeterActivity extends SearchActivity {

    @Override
    public void setSearchTitle(TextView view) {
        view.setText(getString(R.string.meter_number_search));
    }

    @Override
    public void showSorryMessage(String q) {
        showMessage(String.format(getString(R.string.meter_number_was_not_found), q));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText textbox = (EditText) findViewById(R.id.search_text);
        textbox.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Search right away when a factory number is passed in
        Bundle extras = getIntent().getExtras();
        // Any extras at all trigger the search. If the key is absent, value is null, and that null
        // is set as the text and passed to search.
        if (extras != null) {
            String value = extras.getString("FACTORY_NUMBER");
            textbox.setText(value);
            search(value);
        }
    }

    @Override
    public List<Meter> getMeterList(String factoryNumber) {
        MeterRepository meterRepository =
                (MeterRepository) MyApplication.Registry.get("MeterRepository");
        // The factory number is handed to the repository exactly as typed or passed in.
        return meterRepository.getMeterListByMeterNum(factoryNumber);
    }

}
