/*
 * Searches meters by account name through the meter repository, using a plain text keyboard.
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

public class SearchAccountNameActivity extends SearchActivity {
	@Override
	public void setSearchTitle(TextView view) {
		view.setText(getString(R.string.account_name_search));
	}

	@Override
	public void showSorryMessage(String q) {
		showMessage(String.format(getString(R.string.account_name_was_not_found), q));
	}
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText textbox = (EditText) findViewById(R.id.search_text);
        // Names are always free text, unlike the account id search.
        textbox.setInputType(InputType.TYPE_CLASS_TEXT);
	}
	
	@Override
	public List<Meter> getMeterList(String accountName) {
		// The repository comes from the application registry under "MeterRepository".
		MeterRepository meterRepository = (MeterRepository) MyApplication.Registry.get("MeterRepository");
		return meterRepository.getMeterListByAccountName(accountName);
	}

}
