/*
 * Checked exception whose message is the no_such_controller resource string, read through
 * MyApplication when the exception is constructed.
 */
package kz.norvelor.core.exceptions;

import kz.norvelor.R;
import kz.norvelor.core.MyApplication;

public class ControllerNotFoundException extends Exception {
    public ControllerNotFoundException() {
        super(MyApplication.getInstance().getString(R.string.no_such_controller));
    }
}
