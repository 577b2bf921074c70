/*
 * Shows the house list of the current zone and reloads it on every resume. onCreate sets the zone
 * caption and plan dates and wires the no-checks checkbox. For one provider setting it also
 * switches the screen to white with black captions. onResume and each checkbox click start a
 * HouseListAdapterTask with a new progress dialog and the checkbox state. The checkbox state and
 * the scroll position are kept in MyApplication: onPause saves the first visible row, and
 * onActivityLoaded scrolls back to it and then clears it.
 */
package kz.norvelor.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.activities.adapters.CountableObjectAdapter;
import kz.norvelor.async.HouseListAdapterTask;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.DateUtil;

public class HouseListActivity extends BaseActivity {
    private ListView mListView;
    private CheckBox mNoChecks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.house_list);
        findViewById(R.id.HouseListMainView).setVisibility(View.INVISIBLE);
        TextView zoneName = (TextView) findViewById(R.id.zone_name);
        mListView = (ListView) findViewById(R.id.street_house_list);
        // Zones that are by date show their zone name; other zones show their name.
        zoneName.setText(MyApplication.isZoneByDate() ? MyApplication.getCurrentZone().getZoneName() : MyApplication.getCurrentZone().getName());

        TextView planDates = (TextView) findViewById(R.id.plan_dates);
        SimpleDateFormat fmt = new SimpleDateFormat(DateUtil.FORMAT_DATE_SHORT_2_CAPTION, Locale.US);
        // The start date stands alone for zones by date; otherwise start and finish are joined by
        // a dash.
        planDates.setText(fmt.format(MyApplication.getCurrentZone().getStartDate())
                + (MyApplication.isZoneByDate() ? "" : "-" + fmt.format(MyApplication.getCurrentZone().getFinishDate())));

        mNoChecks = (CheckBox) findViewById(R.id.house_list_no_checks);
        if (MyApplication.isThemeDark()) mNoChecks.setTextColor(Color.WHITE);
        mNoChecks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.set_currentHouseNoChecks(mNoChecks.isChecked());
                // Unchecking also clears the flat-level no-checks flag, since it passes false;
                // checking leaves that flag as it was.
                if (!mNoChecks.isChecked()) MyApplication.set_currentFlatNoChecks(mNoChecks.isChecked());
                // --- Запустить получение списка ---
                _dialog = new ProgressDialog(HouseListActivity.this);
                _dialog.setMessage(getString(R.string.please_wait));
                new HouseListAdapterTask(HouseListActivity.this, _dialog, mListView,
                        mNoChecks.isChecked()
                ).execute();
            }
        });
        // Задание цвета фона
        if(Settings.PROVIDER.compareTo("almaty_gas_jur") == 0) {
            // Applied only when Settings.PROVIDER equals that exact string. The cache color hint
            // matches the white background so the list keeps that color while scrolling.
            mListView.setBackgroundColor(Color.WHITE);
            mListView.setCacheColorHint(Color.WHITE);
            getWindow().getDecorView().setBackgroundColor(Color.WHITE);
            ((TextView)findViewById(R.id.HouseList_Address)).setTextColor(Color.BLACK);
            ((TextView)findViewById(R.id.HouseList_PlanTitle)).setTextColor(Color.BLACK);
            planDates.setTextColor(Color.BLACK);
            zoneName.setTextColor(Color.BLACK);
        }
        mListView.setClickable(true);
        mListView.setItemsCanFocus(false);
        mListView.setSelector(R.drawable.list_selector);
        mListView.setDrawSelectorOnTop(false);
    }

    public void onResume(){
        findViewById(R.id.HouseListMainView).setVisibility(View.INVISIBLE);
        // Restored before the task is built, because the task takes isChecked() as its filter.
        mNoChecks.setChecked(MyApplication.is_currentHouseNoChecks());
        super.onResume();
        _dialog = new ProgressDialog(this);
        _dialog.setMessage(getString(R.string.please_wait));
        new HouseListAdapterTask(HouseListActivity.this, _dialog, mListView,
                mNoChecks.isChecked()
        ).execute();
    }


    @Override
    public void onPause() {
        if (mListView != null) {
            // Read back and then cleared by onActivityLoaded.
            MyApplication.HouseListPosition = mListView.getFirstVisiblePosition();
        }
        super.onPause();
    }

    @Override
    public void onActivityLoaded() {
        View v = mListView.getChildAt(0);
        // This is the offset of the current first child, or zero when there is none. It is
        // combined with the saved row to restore the scroll.
        int top = (v == null) ? 0 : (v.getTop());
        mListView.setSelectionFromTop(MyApplication.HouseListPosition, top);
        MyApplication.HouseListPosition = 0;
        if (mListView.getAdapter() != null) {
            mListView.getAdapter();
            ((CountableObjectAdapter)mListView.getAdapter()).notifyDataSetChanged();
        }
    }
}
