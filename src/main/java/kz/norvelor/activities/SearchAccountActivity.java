/*
 * Searches meters by account id through the meter repository. The keyboard is phone-style digits
 * when the application limits agreement numbers to digits, and plain text otherwise.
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

public class SearchAccountActivity extends SearchActivity {
	@Override
	public void setSearchTitle(TextView view) {
		view.setText(getString(R.string.account_id_search));
	}

	@Override
	public void showSorryMessage(String q) {
		// The query is inserted into the localized not-found template.
		showMessage(String.format(getString(R.string.account_id_was_not_found), q));
	}
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate, so the search layout and its text box already exist.
        final EditText textbox = (EditText) findViewById(R.id.search_text);
        if (MyApplication.isSearchAgreementNumOnlyDigits()) {
        	textbox.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
        	textbox.setInputType(InputType.TYPE_CLASS_TEXT);
        }
	}
	
	@Override
	public List<Meter> getMeterList(String accountId) {
		// The repository is fetched from the application registry under the "MeterRepository" key.
		MeterRepository meterRepository = 
				(MeterRepository) MyApplication.Registry.get("MeterRepository");
		List<Meter> list = meterRepository.getMeterListByAccountId(accountId);
        return list;
	}

}
