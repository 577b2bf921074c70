/*
 * Shows the flat list for the current house and reloads it each time the screen resumes. onCreate
 * fills the house caption and plan dates and wires the no-checks checkbox; onResume and each
 * checkbox click start a FlatListAdapterTask with a fresh progress dialog, passing the checkbox
 * state as its flag. The checkbox state and the scroll position are kept in MyApplication: onPause
 * stores the first visible row, and onActivityLoaded scrolls back to it and resets it to zero.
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
import kz.norvelor.activities.adapters.CountableObjectAdapter;
import kz.norvelor.async.FlatListAdapterTask;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.DateUtil;

public class FlatListActivity extends BaseActivity {
    private ListView mListView;
    private CheckBox mNoChecks;

    private static final int ORANGE_BOLD = Color.parseColor("#ff9f22");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flat_list);
        findViewById(R.id.flatListMainView).setVisibility(View.INVISIBLE);
        TextView streetHouseName = (TextView) findViewById(R.id.street_house_name);
        mListView = (ListView) findViewById(R.id.flat_list_view);
        streetHouseName.setText(MyApplication.getCurrentHouse().getId().toString());

        TextView planDates = (TextView) findViewById(R.id.plan_dates);
        SimpleDateFormat fmt = new SimpleDateFormat(DateUtil.FORMAT_DATE_SHORT_2_CAPTION, Locale.US);
        // The start date stands alone when the zone is by date; otherwise start and finish are
        // joined by a dash, both in the DateUtil caption pattern.
        planDates.setText(fmt.format(MyApplication.getCurrentZone().getStartDate())
                + (MyApplication.isZoneByDate() ? "" : "-" + fmt.format(MyApplication.getCurrentZone().getFinishDate())));

        mNoChecks = (CheckBox) findViewById(R.id.flat_list_no_checks);
        if (MyApplication.isThemeDark()) mNoChecks.setTextColor(Color.WHITE);
        mNoChecks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the reload so that onResume can put the box back in the same
                // state.
                MyApplication.set_currentFlatNoChecks(mNoChecks.isChecked());
                // --- Запустить получение списка ---
                _dialog = new ProgressDialog(FlatListActivity.this);
                _dialog.setMessage(getString(R.string.please_wait));
                new FlatListAdapterTask(FlatListActivity.this, _dialog, mListView,
                        mNoChecks.isChecked()
                ).execute();
            }
        });
        mListView.setClickable(true);
        mListView.setItemsCanFocus(false);
        mListView.setSelector(R.drawable.list_selector);
        mListView.setDrawSelectorOnTop(false);
    }

    public void onResume(){
        findViewById(R.id.flatListMainView).setVisibility(View.INVISIBLE);
        // Restored before the task is created, because the task receives isChecked() as its filter
        // flag.
        mNoChecks.setChecked(MyApplication.is_currentFlatNoChecks());
        super.onResume();
        _dialog = new ProgressDialog(this);
        _dialog.setMessage(getString(R.string.please_wait));
        new FlatListAdapterTask(FlatListActivity.this, _dialog, mListView,
                mNoChecks.isChecked()
        ).execute();
    }

    @Override
    public void onPause() {
        if (mListView != null) {
            // Saved so the next onActivityLoaded can scroll back to this row.
            MyApplication.FlatListPosition = mListView.getFirstVisiblePosition();
        }
        super.onPause();
    }

    @Override
    public void onActivityLoaded() {
        View v = mListView.getChildAt(0);
        // This is the offset of the current first child, or zero when the list has no children
        // yet. It is applied to the saved position.
        int top = (v == null) ? 0 : (v.getTop());
        mListView.setSelectionFromTop(MyApplication.FlatListPosition, top);
        // Reset so that a load not preceded by onPause starts at the top.
        MyApplication.FlatListPosition = 0;
        if (mListView.getAdapter() != null) {
            mListView.getAdapter();
            ((CountableObjectAdapter)mListView.getAdapter()).notifyDataSetChanged();
        }
    }
}
