/*
 * Shows the zones for the current period and controller, filled by a background
 * ZoneListAdapterTask on every resume and on every click of the "no checks" box. When self-sorting
 * is on and a sorting recheck is needed, a ReCheckSortingTask runs first through a TaskManager,
 * and onTaskComplete then starts the list fill. The manager is rebuilt in each onStart and linked
 * to a RetainedFragment tagged "data". onPause stores the first visible row in
 * MyApplication.ZoneListPosition, and onActivityLoaded scrolls back to it and resets it. Option
 * and context menus open other screens, and a QR scan result is passed on to meter search.
 */
package kz.norvelor.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.activities.adapters.CountableObjectAdapter;
import kz.norvelor.async.ReCheckSortingTask;
import kz.norvelor.async.UpdateZoneTask;
import kz.norvelor.async.ZoneListAdapterTask;
import kz.norvelor.async.core.OnTaskCompleteListener;
import kz.norvelor.async.core.ProgressResult;
import kz.norvelor.async.core.TaskManager;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.fragment.RetainedFragment;
import kz.norvelor.core.utils.FileUtil;
import kz.norvelor.core.utils.ToastUtil;
import kz.norvelor.entities.Zone;
import kz.norvelor.reporting.activities.SelectReportActivity;

public class ZoneListActivity extends BaseActivity implements OnTaskCompleteListener {

    private ListView mListView;
    private TextView mPeriodName;
    private TextView mControllerName;
    /**
     * Mirrors MyApplication's zone no-checks flag: onResume restores it from there, and its
     * checked state is passed to every ZoneListAdapterTask.
     */
    private CheckBox mNoChecks;

    public TaskManager<ReCheckSortingTask> getReCheckSortingManager() {
        return mReCheckSortingManager;
    }

    /**
     * Null until the first onStart; Android always calls onStart before onResume, so onResume and
     * the checkbox handler can use it.
     */
    private TaskManager<ReCheckSortingTask> mReCheckSortingManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_list);
        View v = findViewById(R.id.zone_list_mainView);
        // The main view starts hidden; onResume hides it again before each reload.
        v.setVisibility(View.INVISIBLE);
        initControls();
        // Called only from onCreate, so the GPS prompt appears once per activity creation, not on
        // every resume.
        checkGPS();
    }

    private void initControls() {
        // The title is an optional date-mask prefix plus one label, with TP taking precedence over
        // street; for example, zone-by-date with street zones gives "дд.мм.гг - " followed by the
        // street string.
        String zone = "";
        if (MyApplication.isZoneByDate())
            zone = "дд.мм.гг - ";

        if(MyApplication.isTPZone())
            zone += getString(R.string.tp);
        else if (MyApplication.isStreetZone())
            zone += getString(R.string.street);
        else
            zone += getString(R.string.zone);

        TextView zoneTitle = (TextView) findViewById(R.id.zone_list_zoneTitle);
        zoneTitle.setText(zone);

        mPeriodName = (TextView) findViewById(R.id.period_name);
        mControllerName = (TextView) findViewById(R.id.controller_name);
        mNoChecks = (CheckBox) findViewById(R.id.zone_list_no_checks);
        if (MyApplication.isThemeDark()) {
            mNoChecks.setTextColor(Color.WHITE);
        }
        mNoChecks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.set_currentZoneNoChecks(mNoChecks.isChecked());
                // Unchecking clears the house and flat flags too (false is passed), while checking
                // sets only the zone flag.
                if (!mNoChecks.isChecked()) {
                    MyApplication.set_currentHouseNoChecks(mNoChecks.isChecked());
                    MyApplication.set_currentFlatNoChecks(mNoChecks.isChecked());
                }
                // A fresh dialog is stored in the shared _dialog field so the list task, and later
                // onTaskComplete, work with the same one.
                _dialog = new ProgressDialog(ZoneListActivity.this);
                _dialog.setMessage(getString(R.string.please_wait));
                // On this branch the list is not filled here; onTaskComplete starts
                // ZoneListAdapterTask after the sorting task ends.
                if(MyApplication.isSelfSorting() && MyApplication.isNeed2ReCheckSorting()) {
                    getReCheckSortingManager().setupTask(
                            new ReCheckSortingTask(getResources())
                    );
                }
                else {
                    new ZoneListAdapterTask(ZoneListActivity.this, _dialog, mListView, mNoChecks.isChecked()).execute();
                }
            }

        });

        // The current period and controller must already be set in MyApplication before this
        // screen opens.
        mPeriodName.setText(MyApplication.getCurrentPeriod().getName());
        mControllerName.setText(MyApplication.getCurrentController().getName());
        mListView = (ListView) findViewById(R.id.tp_list_view);
        // Only for this provider, the screen is switched to black text on a white background.
        if (Settings.PROVIDER.compareTo("almaty_gas_jur") == 0) {
            LinearLayout li = (LinearLayout) findViewById(R.id.zone_list_mainView);
            if (li != null) {
                li.setBackgroundColor(Color.WHITE);
                // Keeping the cache hint equal to the background stops the list from drawing a
                // different color while scrolling.
                mListView.setCacheColorHint(Color.WHITE);

                mPeriodName.setTextColor(Color.BLACK);

                mControllerName.setTextColor(Color.BLACK);


                TextView controllerTitle = (TextView) findViewById((R.id.zone_list_controllerNameTitle));
                controllerTitle.setTextColor(Color.BLACK);

                TextView periodTitle = (TextView) findViewById(R.id.zone_list_periodTitle);
                periodTitle.setTextColor(Color.BLACK);
            }
        }
        mListView.setClickable(true);
        mListView.setItemsCanFocus(false);
        mListView.setSelector(R.drawable.list_selector);
        mListView.setDrawSelectorOnTop(false);
    }

    private void checkGPS() {
        // The prompt appears only when GPS is enabled in the app's settings but is switched off on
        // the device.
        if (MyApplication.isEnabledGPS()) {
            if (!MyApplication.isGpsOn()) {
                AlertDialog.Builder alert = MyApplication.newAlertDialog_Builder2Theme(this);
                alert.setTitle("GPS настройки");
                alert.setMessage("GPS не включен. Перейти в меню?");
                alert.setPositiveButton("Меню", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        // This action string is the platform's location-source settings screen.
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        startActivity(intent);
                    }
                });

                alert.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.show();

            }
        }
    }

    @Override
    public void onPause() {
        if(mListView != null){
            // The scroll row is saved before super.onPause so onActivityLoaded can restore it
            // after the list is rebuilt.
            MyApplication.ZoneListPosition = mListView.getFirstVisiblePosition();
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        View v = findViewById(R.id.zone_list_mainView);
        v.setVisibility(View.INVISIBLE);
        // The checkbox is restored before the reload below so the task receives the current flag.
        mNoChecks.setChecked(MyApplication.is_currentZoneNoChecks());

        super.onResume();

        _dialog = new ProgressDialog(this);
        _dialog.setMessage(getString(R.string.please_wait));
        // Same choice as in the checkbox handler: either sort first and fill the list afterwards,
        // or fill the list directly.
        if(MyApplication.isSelfSorting() && MyApplication.isNeed2ReCheckSorting()) {
            getReCheckSortingManager().setupTask(
                new ReCheckSortingTask(getResources())
            );
        }
        else {
            new ZoneListAdapterTask(ZoneListActivity.this, _dialog, mListView, mNoChecks.isChecked()).execute();
        }
    }

    @Override
    public void onActivityLoaded() {

        // The pixel offset is taken from the list's current first child, or 0 if the list has no
        // children. It is paired with the saved row, not with the offset the row had when it was
        // saved.
        View v = mListView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        mListView.setSelectionFromTop(
                MyApplication.ZoneListPosition,
                top);

        // Resetting to 0 means a load that does not follow onPause starts at the top.
        MyApplication.ZoneListPosition = 0;


        // The adapter must be a CountableObjectAdapter here.
        if (mListView.getAdapter() != null) {
            mListView.getAdapter();
            ((CountableObjectAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }

        FileUtil.createNoMediaFile(MyApplication.getInstance().getExternalCacheDir().getAbsolutePath());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.main_menu, menu);
        // Server account search is shown only when that search is enabled in the app settings.
        if (!MyApplication.isSearchServerAgreementNum()) {
            MenuItem itServerAccountSearch = menu.findItem(R.id.item_server_account_search);
            itServerAccountSearch.setVisible(false);
        }
        // The dark theme recolors each title, and setMenuItemTextColor also replaces the title
        // text, so each string passed must be that item's own title.
        if (MyApplication.isThemeDark()) {
            setMenuItemTextColor(menu, R.id.item_data_exchange, getString(R.string.data_exchange));
            setMenuItemTextColor(menu, R.id.item_account_search, getString(R.string.search_agreement));
            setMenuItemTextColor(menu, R.id.item_meter_search, getString(R.string.search_factory_number));
            setMenuItemTextColor(menu, R.id.item_account_name_search, getString(R.string.search_account_name));
            setMenuItemTextColor(menu, R.id.item_server_account_search, getString(R.string.search_server_account));
            setMenuItemTextColor(menu, R.id.item_reporting, getString(R.string.reporting));
            setMenuItemTextColor(menu, R.id.item_resend_all_photo, getString(R.string.resend_all_photo));
            setMenuItemTextColor(menu, R.id.item_qr, getString(R.string.read_qr_code));
            setMenuItemTextColor(menu, R.id.item_device_info, getString(R.string.information));
            setMenuItemTextColor(menu, R.id.item_settings, getString(R.string.menu_item_settings));
        }
        return true;
    }

    /**
     * Every id passed in must exist in main_menu, because the returned item is used without a null
     * check.
     */
    private void setMenuItemTextColor(Menu menu, int id, String text) {
        MenuItem it = menu.findItem(id);
        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanString.length(), 0);
        it.setTitle(spanString);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        // The menu item has a view in the layout only when it is shown in the action bar;
        // otherwise this is null.
        View item = findViewById(R.id.item_data_exchange);
        if (item != null && item instanceof TextView) {
            ((TextView) item).setTextColor(Color.WHITE);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The ids are distinct, so at most one branch runs. True is returned even for unknown ids,
        // so the superclass never handles them.
        if (item.getItemId() == R.id.item_data_exchange) {
            Intent i = new Intent(this, SendDataActivity.class);
            startActivity(i);
        }
        if (item.getItemId() == R.id.item_reporting) {
            Intent i = new Intent(this, SelectReportActivity.class);
            startActivity(i);
        }
        if (item.getItemId() == R.id.item_resend_all_photo) {
            Intent i = new Intent(this, SendAllPhotoAcitvity.class);
            startActivity(i);
        }
        if (item.getItemId() == R.id.item_account_search) {
            Intent i = new Intent(this, SearchAccountActivity.class);
            startActivity(i);
        }
        if (item.getItemId() == R.id.item_account_name_search) {
            Intent i = new Intent(this, SearchAccountNameActivity.class);
            startActivity(i);
        }
        if (item.getItemId() == R.id.item_meter_search) {
            Intent i = new Intent(this, SearchMeterActivity.class);
            startActivity(i);
        }
        if (item.getItemId() == R.id.item_server_account_search) {
            Intent i = new Intent(this, SearchServerAccountActivity.class);
            startActivity(i);
        }
        if (item.getItemId() == R.id.item_device_info) {
            Intent i = new Intent(this, AboutActivity.class);
            // The About screen uses request code 0, the same as the QR scan. onActivityResult acts
            // only on an OK result that carries SCAN_RESULT.
            startActivityForResult(i, 0);
            return true;
        }
        if (item.getItemId() == R.id.item_qr) {
            // If no app handles the scan intent, startActivityForResult throws, and the catch
            // opens the scanner's store page instead.
            try {
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                startActivityForResult(intent, 0);

            } catch (Exception e) {

                Uri marketUri = Uri.parse("market://details?id=com.teacapps.barcodescanner");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                startActivity(marketIntent);

            }
        }
        if (item.getItemId() == R.id.item_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
        }
        return true;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 0) {

            if (resultCode == RESULT_OK) {
                String contents = intent != null ? intent.getStringExtra("SCAN_RESULT") : null;
                if (contents == null)
                    return;
                // The first space-separated token becomes the agreement number and the second the
                // factory number. For example, "12345 A678" gives "12345" and "A678", while
                // "12345" alone gives an empty factory number.
                String[] parts = contents.split(" ");
                Intent i = new Intent(this, SearchMeterActivity.class);

                i.putExtra("AGREEMENT_NUM", parts.length > 0 ? parts[0] : "");
                i.putExtra("FACTORY_NUMBER", parts.length > 1 ? parts[1] : "");

                startActivity(i);
            }

        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The zone menu is added only when the long-press is on the zone list.
        if (v.getId() == R.id.tp_list_view) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.zone_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes the adapter, so the zone is the row that was long-pressed.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (mListView.getAdapter() != null) {
            Zone zone = (Zone) mListView.getAdapter().getItem(info.position);

            switch (item.getItemId()) {
                case R.id.menu: {
                    openOptionsMenu();
                    return true;
                }
                case R.id.zone_info: {
                    Intent i = new Intent(this, PhotoPreviewActivity.class);
                    // A zone is keyed by its name when zones go by date and by its id otherwise;
                    // the update case below uses the same key.
                    i.putExtra("TP_Name", MyApplication.isZoneByDate() ? zone.getZoneName() : zone.getId().toString());
                    startActivity(i);
                    return true;
                }
                case R.id.zone_update: {
                    // Reuses _dialog, which onResume always sets before any context menu can open.
                    new UpdateZoneTask(this, _dialog,MyApplication.isZoneByDate() ? zone.getZoneName() : zone.getId().toString()).execute();
                    return true;
                }
            }

        }
        return super.onContextItemSelected(item);

    }
    @Override
    public void onStart() {
        super.onStart();
        // --- Setup and check for retained post task ---
        mReCheckSortingManager = new TaskManager<>(this, this);
        FragmentManager fm = getSupportFragmentManager();
        RetainedFragment fragment = (RetainedFragment) fm.findFragmentByTag("data");
        if (fragment == null) {
            fragment = new RetainedFragment();
            fm.beginTransaction().add(fragment, "data").commit();
            fragment.setEntryTask(mReCheckSortingManager.retainTask());
        }
        mReCheckSortingManager.handleRetainedTask(fragment.getEntryTask());
    }

    @Override
    public void onTaskComplete(AsyncTask<Void, String, ProgressResult> task) {
        // A cancelled sort shows a toast and does not reload the list.
        if (task.isCancelled()) {
            ToastUtil.showText(this, getString(R.string.sorting_canceled));
            return;
        }
        try {
            // The task has already finished, so get() returns its result. An error result is shown
            // but still falls through to the reload, and exceptions are only logged.
            ProgressResult res = task.get();
            if (res != null && res.hasError())
                showMessage(getString(R.string.error_get_data) + " " + res.getMessage());

        } catch (Exception e) {
            Log.e("NORVELOR", e.toString(), e);
        }
        // Every non-cancelled sort ends by filling the list with the current no-checks state.
        new ZoneListAdapterTask(this, this._dialog, this.mListView, this.mNoChecks.isChecked()).execute();
    }
}
