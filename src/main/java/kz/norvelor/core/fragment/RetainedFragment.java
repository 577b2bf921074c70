/*
 * Holds one untyped task object in a fragment that survives configuration changes, so the
 * recreated activity reads the same task back through getEntryTask.
 */
package kz.norvelor.core.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Headless fragment that keeps the running task across activity recreation.
 */
public class RetainedFragment extends Fragment {

    private Object mEntryTask;

    public RetainedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call a new fragment instance is created and the stored task reads back as
        // null.
        setRetainInstance(true);
    }

    public void setEntryTask(Object entryTask) {
        mEntryTask = entryTask;
    }

    public Object getEntryTask() {
        return mEntryTask;
    }
}
