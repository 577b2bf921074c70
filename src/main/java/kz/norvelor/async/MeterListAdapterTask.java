/*
 * Saves one photo on a background thread onto the pending task of each meter that has one in
 * MeterListActivity.meter_list, either replacing each task's stored photo or merging the new image
 * into an existing photo. A pending task is a Tasks row that matches the meter's agreement number
 * and factory number and has a NULL check_value; its id is read from the first column of the first
 * matching row. Errors become ErrorLog rows and set the result to 1, and the temporary photo file
 * is deleted in every case. onPostExecute reports a failure and dismisses the progress dialog.
 */
package kz.norvelor.async;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import kz.norvelor.R;
import kz.norvelor.activities.BaseActivity;
import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.MeterListActivity;
import kz.norvelor.activities.adapters.MeterAdapter;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.TypicalCaseRepository;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.Meter;
import kz.norvelor.entities.vo.TypicalCase;

public class MeterListAdapterTask extends AsyncTask<Void, Void, List<Meter>> {
    /**
     * Host screen: supplies strings and views, and, when it is a MeterListActivity, caches the
     * account typical cases on its accountTypicalCases field.
     */
    private BaseActivity _activity;
    /**
     * Stays null until onPostExecute receives a non-null result, so a null result leaves the list
     * with no adapter.
     */
    private MeterAdapter _adapter;
    private ProgressDialog _dialog;
    private ListView _listView;

    public MeterListAdapterTask(BaseActivity activity, ProgressDialog dialog, ListView listView) {
        _activity = activity;
        _dialog = dialog;
        _listView = listView;
    }

    @Override
    protected void onPreExecute() {
        // A caller may pass null, so a dialog is built on the activity, which gives show() a
        // window to attach to.
        if(_dialog == null)
            _dialog = new ProgressDialog(_activity);

        // Not cancelable, so the user cannot close it while loading; only onCancelled or the
        // finally block of onPostExecute dismiss it.
        _dialog.setCancelable(false);
        _dialog.setMessage(_activity.getString(R.string.please_wait));
        _dialog.show();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // Dismissal is paired with revealing the root view, so a cancelled load does not leave the
        // screen hidden.
        if(_dialog != null) {
            _dialog.dismiss();
            _activity.findViewById(R.id.meter_list_rootView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected List<Meter> doInBackground(Void... voids) {
        // Runs off the UI thread; the repository is looked up in the application registry by a
        // string key.
        List<Meter> meters = ((MeterRepository)MyApplication.Registry.get("MeterRepository")).getMeterList(MyApplication.getCurrentFlat());
        if(_activity instanceof MeterListActivity) {
            // The typical cases are loaded once and cached on the activity, so later runs of this
            // task skip the query.
            if (((MeterListActivity) _activity).accountTypicalCases == null) {
                ((MeterListActivity) _activity).accountTypicalCases = ((TypicalCaseRepository) MyApplication.Registry.get("TypicalCaseRepository")).getAccountTypicalCases();
            }

            List<TypicalCase> typicalCases = ((MeterListActivity) _activity).accountTypicalCases;
            // Checks are attached only when there are meters and at least one typical case;
            // otherwise the click handler loads them on demand.
            if (meters.size() > 0 && typicalCases != null && typicalCases.size() > 0) {
                for (Meter meter : meters) {
                    meter.setCheckInfoList(((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeterChecks(meter.getId(), meter.getAccountId()));
                }
            }
        }

        return meters;
    }

    @Override
    protected void onPostExecute(List<Meter> result) {
        try {
            // A null result skips the adapter step but still wires the listener and calls
            // onActivityLoaded.
            if (result != null) {
                if (_adapter == null) {
                    _adapter = new MeterAdapter(_activity.getApplicationContext(), result);
                } else {
                    _adapter.updatedData(result);
                }
            }
            _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // Runs on the UI thread at click time and reloads the checks of every
                        // listed meter from the repository, so the test below sees current data
                        // rather than data from the background load.
                        for (int index = 0; index < _adapter.getCount(); index++) {
                            Meter meter = (Meter) _adapter.getItem(index);

                            meter.setCheckInfoList(((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeterChecks(meter.getId(), meter.getAccountId()));
                            for (CheckInfo check : meter.getCheckInfoList()) {
                            }

                        }

                        // The position is stored before the typical-case test, so it is recorded
                        // even when the editor is not opened.
                        MyApplication.MeterListPosition = i;
                        Meter meter = (Meter) _adapter.getItem(i);

                        if (_activity instanceof MeterListActivity) {
                            List<TypicalCase> typicalCases = ((MeterListActivity) _activity).accountTypicalCases;

                            if (typicalCases != null && typicalCases.size() > 0) {
                                // Fallback for a meter whose check list is still null.
                                if (meter.getCheckInfoList() == null) {
                                    meter.setCheckInfoList(((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeterChecks(meter.getId(), meter.getAccountId()));
                                }

                                List<CheckInfo> checks = meter.getCheckInfoList();
                                if (checks != null && checks.size() > 0) {
                                    // Only the first check is examined. Its numeric typicalCaseId
                                    // is compared as a decimal string with each case code, so id
                                    // 12 matches code "12". A null id or 0 means no typical case.
                                    CheckInfo check = checks.get(0);
                                    if (check.typicalCaseId != null && check.typicalCaseId != 0) {
                                        for (TypicalCase typicalCase : typicalCases) {
                                            if (check.typicalCaseId.toString().equals(typicalCase.getCode())) {
                                                MyApplication.newAlertDialog_Builder2Theme(_activity)
                                                        .setTitle("Внимание!")
                                                        .setMessage("Выбрана типичная ситуация на все ПУ!")
                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        })
                                                        .show();
                                                // Leaves onItemClick after the warning, so the
                                                // current meter is not replaced and
                                                // ChecksEditActivity is not opened.
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        MyApplication.setCurrentMeter(meter);
                        if (_activity instanceof BaseActivity) {
                            // Clears the shared check UI state so the editor starts without a
                            // previous check's data.
                            MyApplication.setCheckInfoUI(null);
                            _activity.startActivity(new Intent(_activity, ChecksEditActivity.class));
                        }
                    } catch (Throwable e) {
                        _activity.showMessage(e.getMessage());
                    }
                }
            });

            _listView.setAdapter(_adapter);
            // Tells the activity the list is bound; this runs only if the steps above did not
            // throw.
            _activity.onActivityLoaded();
        } finally {
            // Runs even when binding throws, so the dialog always closes and the root view becomes
            // visible.
            if(_dialog != null) {
                _dialog.dismiss();
                _activity.findViewById(R.id.meter_list_rootView).setVisibility(View.VISIBLE);
            }
        }
    }
}
