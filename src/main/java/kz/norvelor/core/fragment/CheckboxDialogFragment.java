package kz.norvelor.core.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayDeque;
import java.util.Deque;

import kz.norvelor.activities.SearchServerAccountActivity;
import kz.norvelor.core.MyApplication;

/**
 * Lists the accounts that the server found outside the route. OK loads the checked ones with
 * server searches that skip the route check. Only one search task can run at a time, so the
 * checked entries are loaded one after another: the activity starts the next when one completes.
 */
public class CheckboxDialogFragment extends DialogFragment {

    private static final String ARG_ITEMS = "items";

    /** Agreement and factory number pairs checked at OK and not loaded yet. */
    private static final Deque<String[]> sPending = new ArrayDeque<>();

    private boolean[] mChecked;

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
        if (mChecked == null || mChecked.length != items.length) {
            mChecked = new boolean[items.length];
        }
        return MyApplication.newAlertDialog_Builder2Theme(requireContext())
                .setMultiChoiceItems(items, mChecked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        mChecked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] agreements = SearchServerAccountActivity.agreements;
                        String[] meters = SearchServerAccountActivity.meters;
                        sPending.clear();
                        for (int i = 0; agreements != null && meters != null && i < mChecked.length
                                && i < agreements.length && i < meters.length; i++) {
                            if (mChecked[i]) {
                                sPending.add(new String[]{agreements[i], meters[i]});
                            }
                        }
                        if (getActivity() instanceof SearchServerAccountActivity) {
                            loadNext((SearchServerAccountActivity) getActivity());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Starts the server search of the next checked entry, if any is left. */
    public static void loadNext(SearchServerAccountActivity owner) {
        String[] next = sPending.poll();
        if (next == null) {
            return;
        }
        // Both fields filled: search() starts the task, and getMeterList() then looks up the
        // account by agreement and factory number.
        SearchServerAccountActivity.edit1.setText(next[0]);
        SearchServerAccountActivity.edit2.setText(next[1]);
        SearchServerAccountActivity.server_search = true;
        MyApplication.ServerSearchFactoryNumber = next[1];
        try {
            owner.search(next[0]);
        } finally {
            SearchServerAccountActivity.server_search = false;
        }
    }
}
