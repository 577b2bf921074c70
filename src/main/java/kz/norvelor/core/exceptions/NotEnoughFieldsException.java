/*
 * Checked exception whose message is the error_in_fields resource string, so MyApplication must
 * exist first.
 */
package kz.norvelor.core.exceptions;

import kz.norvelor.R;
import kz.norvelor.core.MyApplication;

public class NotEnoughFieldsException extends Exception {
    public NotEnoughFieldsException() {
        super(MyApplication.getInstance().getString(R.string.error_in_fields));
    }
}
