/*
 * Provides the shared search screen: subclasses supply the title, the not-found message and the
 * query itself through getMeterList. The search button runs search, which fills the list through
 * MeterAdapter. Tapping a row reads the account id, bad-check flag and meter id from that row's
 * views. It then resolves the zone, house, flat and meter, stores them as the application's
 * current selection, opens the check editing screen and closes the search. Any failure in that
 * chain shows the exception message instead.
 */
package kz.norvelor.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.activities.adapters.MeterAdapter;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.FlatRepository;
import kz.norvelor.db.HouseRepository;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.ZoneRepository;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.House;
import kz.norvelor.entities.Meter;
import kz.norvelor.entities.Zone;

public abstract class SearchActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        // Сброс
        MyApplication.setIsBadChecks(false);

        setSearchTitle((TextView) findViewById(R.id.search_title));
        // The log-sending view is hidden on every search screen.
        findViewById(R.id.search_send_logView).setVisibility(View.GONE);

        if (Settings.PROVIDER.compareTo("almaty_gas_jur") == 0) {
            ((LinearLayout)findViewById(R.id.search_rootView)).setBackgroundColor(Color.WHITE);
            ListView listView = (ListView) findViewById(R.id.meter_list_view);
            if (listView != null) {
            	listView.setBackgroundColor(Color.WHITE);
	            listView.setCacheColorHint(Color.WHITE);
            }
        }

        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final EditText textbox = (EditText) findViewById(R.id.search_text);
                search(textbox.getText().toString());
            }
        });
    }

	/**
	 * An empty result shows the not-found message and still installs an empty adapter, which
	 * clears earlier results.
	 */
	public void search(String query) {
		List<Meter> list = getMeterList(query);
		final ListView listView = (ListView) findViewById(R.id.meter_list_view);
	    listView.setClickable(true);
	    listView.setItemsCanFocus(false);
	    // getMeterList must return a list, not null.
	    if (list.size() == 0) {
	        showSorryMessage(query);
	    }
	    final MeterAdapter adapter = new MeterAdapter(getApplicationContext(), list);
	    listView.setOnItemClickListener(new
	            AdapterView.OnItemClickListener() {
	            public void onItemClick(final AdapterView<?> a, final View v, final int position, final long id) {
	                try {
	                    // The values come back from the row views that MeterAdapter filled.
	                    final String accountId = ((TextView) v.findViewById(R.id.account_id)).getText().toString();

	                    String checkStatus = ((TextView) v.findViewById(R.id.is_bad_check)).getText().toString();

	                    // A flag of 1 marks bad checks. A non-numeric value throws, and the catch
	                    // below reports it.
	                    boolean isBadChecks = Integer.parseInt(checkStatus) == 1;
	                    MyApplication.setIsBadChecks(isBadChecks);

	                    // Order matters: the house lookup needs the zone, and the flat lookup
	                    // needs the house.
	                    Zone zone = ZoneRepository.getZone(accountId);
	                    MyApplication.setCurrentZone(zone);
	                    House house = HouseRepository.getHouse(zone, accountId);
	                    MyApplication.setCurrentHouse(house);
	                    Flat flat = FlatRepository.getFlat(house, accountId);
	                    MyApplication.setCurrentFlat(flat);
	                    int meterId = Integer.parseInt(((TextView) v.findViewById(R.id.meter_id)).getText().toString());
	                    // Re-fetches the flat's meters and matches on the row's meter id. Without
	                    // a match, null is stored as the current meter.
	                    List<Meter> meterList = ((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeterList(flat);
	                    Meter meter = null;
	                    for (Meter item : meterList) {
	                        if (Integer.parseInt(item.getId().toString()) == meterId) {
	                            meter = item;
	                            break;
	                        }
	                    }

	                    MyApplication.setCurrentMeter(meter);
	                    // Clears the previous check UI state before the editor opens.
	                    MyApplication.setCheckInfoUI(null);
	                    final Intent startEditActivity = new Intent(SearchActivity.this, ChecksEditActivity.class);
	                    startActivity(startEditActivity);
	                    // Closing the search means back navigation from the editor does not return
	                    // here.
	                    finish();
	                } catch (Throwable e) {
	                    // Catching Throwable keeps the user on the search screen; the shown
	                    // message can be null.
	                    showMessage(e.getMessage());
	                }

	            }
	    });
	    listView.setAdapter(adapter);
	    hideKeyboard();
	}

	protected abstract void setSearchTitle(TextView view);

	protected abstract void showSorryMessage(String q);

	public abstract List<Meter> getMeterList(String query);
	
    /**
     * Hides the soft keyboard only when some view holds focus, since its window token is needed.
     */
    public void hideKeyboard() {   
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {  
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0); 
        }
    }
    
}
