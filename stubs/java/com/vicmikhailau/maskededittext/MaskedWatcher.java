// A small stand-in for the third-party library MaskedEditText (com.vicmikhailau.maskededittext),
// which no registry here serves; written from its callers in this app.
package com.vicmikhailau.maskededittext;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the text of an EditText formatted by a MaskedFormatter as the user types.
 */
public class MaskedWatcher implements TextWatcher {
    private final MaskedFormatter mFormatter;
    private final EditText mEditText;
    private boolean mUpdating;

    public MaskedWatcher(MaskedFormatter formatter, EditText editText) {
        mFormatter = formatter;
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // setText below calls this again; the flag keeps that call from formatting twice.
        if (mUpdating) {
            return;
        }
        String text = s.toString();
        String formatted = mFormatter.formatString(text);
        if (!formatted.equals(text)) {
            mUpdating = true;
            try {
                mEditText.setText(formatted);
                mEditText.setSelection(formatted.length());
            } finally {
                mUpdating = false;
            }
        }
    }
}
