/*
 * Checked exception whose message is the data_not_sent resource string, read from the application
 * instance.
 */
package kz.norvelor.core.exceptions;

import kz.norvelor.R;
import kz.norvelor.core.MyApplication;

public class DataNotSentException extends Exception {
    public DataNotSentException() {
        super(MyApplication.getInstance().getString(R.string.data_not_sent));
    }
}
