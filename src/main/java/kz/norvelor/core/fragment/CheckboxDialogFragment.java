package kz.norvelor.core.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import kz.norvelor.activities.SearchServerAccountActivity;
import kz.norvelor.core.MyApplication;

/**
 * Lists the accounts that the server found outside the route. OK loads the chosen one with a
 * server search that skips the route check. Only one search task can run at a time, so a single
 * entry is chosen.
 */
public class CheckboxDialogFragment extends DialogFragment {

    private static final String ARG_ITEMS = "items";

    private int mChecked = -1;

    public CheckboxDialogFragment() {
    }

    /**
     * The owner is not kept: the OK action uses the activity the dialog is attached to.
     */
    public CheckboxDialogFragment(String[] items, SearchServerAccountActivity owner) {
        Bundle args = new Bundle();
        args.putStringArray(ARG_ITEMS, items);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = getArguments() != null ? getArguments().getStringArray(ARG_ITEMS) : null;
        if (items == null) {
            items = new String[0];
        }
        return MyApplication.newAlertDialog_Builder2Theme(requireContext())
                .setSingleChoiceItems(items, mChecked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mChecked = which;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        searchOutsideRoute(mChecked);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void searchOutsideRoute(int i) {
        String[] agreements = SearchServerAccountActivity.agreements;
        String[] meters = SearchServerAccountActivity.meters;
        if (i < 0 || agreements == null || meters == null || i >= agreements.length || i >= meters.length
                || !(getActivity() instanceof SearchServerAccountActivity)) {
            return;
        }
        SearchServerAccountActivity owner = (SearchServerAccountActivity) getActivity();
        // Both fields filled: search() starts the task, and getMeterList() then looks up the
        // account by agreement and factory number.
        SearchServerAccountActivity.edit1.setText(agreements[i]);
        SearchServerAccountActivity.edit2.setText(meters[i]);
        SearchServerAccountActivity.server_search = true;
        MyApplication.ServerSearchFactoryNumber = meters[i];
        try {
            owner.search(agreements[i]);
        } finally {
            SearchServerAccountActivity.server_search = false;
        }
    }
}
