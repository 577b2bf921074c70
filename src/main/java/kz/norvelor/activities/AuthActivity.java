/*
 * Login screen: the user picks a supplier and enters a numeric controller id, which starts an
 * authorization background task whose completion callback reports the result and opens the zone
 * list. Each path that picks a supplier code writes it to the stored current provider and
 * refreshes the application factory. onStart builds a new task manager on every start and, through
 * a retained fragment, hands it the entry task kept across stops; onStop writes that task back
 * before the activity stops.
 */
package kz.norvelor.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.activities.utils.ActivityHelper;
import kz.norvelor.async.AuthAsyncTask;
import kz.norvelor.async.UpdateEntryTask;
import kz.norvelor.async.core.OnTaskCompleteListener;
import kz.norvelor.async.core.ProgressResult;
import kz.norvelor.async.core.TaskManager;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.fragment.RetainedFragment;
import kz.norvelor.core.utils.ToastUtil;
import kz.norvelor.db.helpers.AppRepositoryHelper;
import kz.norvelor.entities.vo.Supplier;

public class AuthActivity extends BaseActivity implements OnTaskCompleteListener {

    private EditText mControllerIdEditText;
    /**
     * Replaced in every onStart and null before the first start, which onStop checks for.
     */
    private TaskManager<UpdateEntryTask> mEntryTaskManager;

    private TextView mProviderText;
    private AppCompatSpinner mProvidersSpinner;

    public EditText getControllerIdText(){
        if (mControllerIdEditText == null){
            mControllerIdEditText = (EditText)findViewById(R.id.controller_id);
        }
        return mControllerIdEditText;
    }

    public TaskManager<UpdateEntryTask> getEntryTaskManager(){
        return mEntryTaskManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.auth);
        TextView versionText =  ((TextView)findViewById(R.id.version));
        versionText.setText(getString(R.string.version_num, StartActivity.getAppVersion()));

        mProviderText = (TextView)findViewById(R.id.provider_text);
        // Must run after mProviderText is found, because initProviders sets its visibility through
        // the field directly.
        initProviders();

        View auth_button = findViewById(R.id.auth_button);

        auth_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAuth(view);
            }
        });
        
        // Applies the app-wide night mode from the same flag BaseActivity uses to pick the theme.
        if (MyApplication.isThemeDark()) {
        	AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else {
        	AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Override
    public void onStart(){
        super.onStart();

        mEntryTaskManager = new TaskManager<>(this, this);

        FragmentManager fm = getSupportFragmentManager();
        // The fragment tagged "data" is created only on the first start, and the manager's
        // retained task is stored in it then and at each stop. Later starts hand that stored
        // task to the new manager.
        RetainedFragment dataFragment = (RetainedFragment) fm.findFragmentByTag("data");

        if (dataFragment == null) {
            dataFragment = new RetainedFragment();
            fm.beginTransaction().add(dataFragment, "data").commit();
            // On a first start the new manager's retained task is stored at once, so the
            // handleRetainedTask call below receives that same task.
            dataFragment.setEntryTask(mEntryTaskManager.retainTask());
        }
        mEntryTaskManager.handleRetainedTask(dataFragment.getEntryTask());

        getControllerIdText().requestFocus();
        ActivityHelper.showKeyboard(this);
    }

    @Override
    public void onStop(){
        RetainedFragment dataFragment =
                (RetainedFragment) getSupportFragmentManager().findFragmentByTag("data");
        // Guards a stop that comes before any start has created the manager.
        if (dataFragment != null && mEntryTaskManager != null) {
            dataFragment.setEntryTask(mEntryTaskManager.retainTask());
        }
        super.onStop();
    }

    private void initProviders() {
        // Only exactly one supplier shows the plain text; zero suppliers also show the spinner,
        // which is then empty.
        if (Settings.SUPPLIERS.size() == 1) {
            mProviderText.setVisibility(View.VISIBLE);
            getProvidersSpinner().setVisibility(View.GONE);
        } else {
            mProviderText.setVisibility(View.GONE);
            getProvidersSpinner().setVisibility(View.VISIBLE);
        }

        String currentProvider = AppRepositoryHelper.getCurrentProvider();
        // A missing or empty stored code is replaced by the default, which is stored immediately.
        if (currentProvider == null || currentProvider.equals("")) {
            currentProvider = Settings.PROVIDER;
            AppRepositoryHelper.setCurrentProvider(currentProvider);
        } else {
            boolean exists = false;
            // Linear scan by code; it keeps going after a match, which leaves the result
            // unchanged.
            for (int i = 0; i < Settings.SUPPLIERS.size(); i++) {
                if (Settings.SUPPLIERS.get(i).getCode().equals(currentProvider)) {
                    exists = true;
                }
            }

            if (exists) {
                Settings.PROVIDER = currentProvider;
                MyApplication.refreshCurrentFactory();
            } else {
                // An unknown stored code, for example one no longer in the list, falls back to the
                // default, which fillProvidersSpinner then stores.
                currentProvider = Settings.PROVIDER;
            }
        }

        // The Supplier is built from a code alone and matched to a list entry later by
        // adapter.getPosition, so the match depends on Supplier equality.
        Supplier currentSupplier = new Supplier(currentProvider);
        fillProviderText(currentSupplier);
        fillProvidersSpinner(Settings.SUPPLIERS, currentSupplier);

        if (Settings.SUPPLIERS.size() > 1) {
            // Only runs when the spinner is in use; getSelectedView can be null before the spinner
            // has laid out its item, hence the null check.
            if (MyApplication.isThemeDark()) {
                View view = getProvidersSpinner().getSelectedView();
                if (view != null) {
                    TextView sp = (TextView) view;
                    sp.setTextColor(Color.WHITE);
                }
            }
        }
    }

    private void fillProviderText(Supplier supplier) {
        getProviderText().setText(supplier.getName());
    }

    private void fillProvidersSpinner(List<Supplier> suppiers, Supplier currentSupplier) {
        AppCompatSpinner spinner = getProvidersSpinner();
        ArrayAdapter<Supplier> adapter;
        if (!MyApplication.isThemeDark()) {
	        adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, suppiers);
	        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        }else {
	        adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item_dark, suppiers);
	        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_dark);
        }

        spinner.setAdapter(adapter);
        
        if (currentSupplier != null) {
            // getPosition returns -1 when no list element equals currentSupplier.
            int spinnerPosition = adapter.getPosition(currentSupplier);
            spinner.setSelection(spinnerPosition, true);
            
            // Stored even when unchanged, which persists the fallback chosen for an unknown stored
            // code.
            AppRepositoryHelper.setCurrentProvider(currentSupplier.getCode());
            MyApplication.refreshCurrentFactory();
        }

        // Registered after the initial selection; a callback for the already selected item just
        // stores the same code again.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Supplier supplier = (Supplier) parentView.getSelectedItem();
                // Unlike the initial selection, user picks also overwrite Settings.PROVIDER, and
                // both happen before the factory refresh.
                Settings.PROVIDER = supplier.getCode();
                AppRepositoryHelper.setCurrentProvider(Settings.PROVIDER);
                MyApplication.refreshCurrentFactory();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    private TextView getProviderText() {
        if (mProviderText == null) {
            mProviderText = (TextView) findViewById(R.id.provider_text);
        }
        return mProviderText;
    }

    private AppCompatSpinner getProvidersSpinner() {
        if (mProvidersSpinner == null) {
            mProvidersSpinner = (AppCompatSpinner) findViewById(R.id.providers_spinner);
        }
        return mProvidersSpinner;
    }

    public void onClickAuth(View view) {
        // Zero doubles as "no valid input": an empty field, text such as "12a", a value beyond int
        // range or a typed "0" all leave 0, and the click does nothing, while negative ids pass.
        int controllerId = 0;
        try{
            controllerId = Integer.parseInt(getControllerIdText().getText().toString());
        }catch(Exception e){
        }
        if (controllerId == 0){
            return;
        }

        // A new task is built on each click, since an AsyncTask instance can execute only once.
        AuthAsyncTask task = new AuthAsyncTask(this, controllerId);
        task.execute();
    }

    @Override
    public void onTaskComplete(AsyncTask<Void, String, ProgressResult> task) {
        // A cancelled task only shows a toast and leaves the user on this screen.
        if (task.isCancelled()){
            ToastUtil.showText(this, getString(R.string.task_canceled));
        }else{
            ProgressResult progressResult;
            try {
                progressResult = task.get();
                // A null result counts as success.
                if (progressResult == null || !progressResult.hasError()) {
                    showMessage(getString(R.string.program_load_success));
                } else {
                    showMessage(getString(R.string.error_get_data) + " " +
                            progressResult.getMessage());
                }
            } catch (Exception e) {
                // An exception from get is only logged, with no message shown.
                Log.e("NORVELOR", e.toString(), e);
            }
            // The zone list opens after success, a reported error or a logged exception alike.
            Intent zoneListViewIntent;
            zoneListViewIntent = new Intent(this, ZoneListActivity.class);
            startActivity(zoneListViewIntent);
        }
    }
}
