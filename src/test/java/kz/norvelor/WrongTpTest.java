/*
 * Tests the extra TP number that goes with the wrong TP typical case on ChecksEditActivity.
 * Choosing that case shows the TP button. enterTp types into the dialog's custom view and
 * confirms, and the number lands in the TCErrorTP column of the flat's tasks. Saving another
 * typical case clears the number. With the server flag inputTCErrorTP off, the button stays
 * hidden.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static kz.norvelor.RouteSteps.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.norvelor.activities.ChecksEditActivity;

/** The number of the TP that really feeds the account, for the "wrong TP" typical case. */
@RunWith(RobolectricTestRunner.class)
public class WrongTpTest {
    /**
     * Matched as text, so it must equal the typical case's title exactly as the app lists it.
     */
    private static final String WRONG_TP = "Неверная ТП";

    @Before
    public void setUp() throws Exception {
        reset();
    }


    private static void enterTp(ChecksEditActivity edit, String tp) throws InterruptedException {
        click(edit, R.id.enter_new_tp);
        AlertDialog dialog = alertDialog();
        // The input is the first child of the container that holds the dialog's custom view, found
        // by appcompat's custom id.
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        input.setText(tp);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void wrongTpCaseTakesTheTpNumber() throws Exception {
        ChecksEditActivity edit = openFlat1(login(1001));
        assertEquals(View.GONE, edit.getInputTCErrorTPButton().getVisibility());
        chooseTypicalCase(edit, WRONG_TP);
        assertEquals(View.VISIBLE, edit.getInputTCErrorTPButton().getVisibility());
        enterTp(edit, "1234567"); // five digits at most
        // Both tasks of the opened flat, 900011 and 900012, receive the same TP from a single
        // entry.
        assertEquals("12345", task(900011, "TCErrorTP"));
        assertEquals("12345", task(900012, "TCErrorTP"));
    }

    @Test
    public void savingAnotherTypicalCaseDropsTheTp() throws Exception {
        ChecksEditActivity edit = openFlat1(login(1001));
        chooseTypicalCase(edit, WRONG_TP);
        enterTp(edit, "204");
        assertEquals("204", task(900011, "TCErrorTP"));
        // Switching to a reading case and saving with values must remove the TP stored earlier,
        // leaving the column null.
        chooseTypicalCase(edit, "Показание снято");
        enter(edit, "1600.5", "650");
        click(edit, R.id.save_button);
        assertTrue(saved(900011));
        assertNull(task(900011, "TCErrorTP"));
    }

    @Test
    public void withoutTheFlagThereIsNoTpButton() throws Exception {
        // The flag is turned off before login, so the session starts without it.
        server.setFlag("inputTCErrorTP", false);
        ChecksEditActivity edit = openFlat1(login(1001));
        chooseTypicalCase(edit, WRONG_TP);
        assertEquals(View.GONE, edit.getInputTCErrorTPButton().getVisibility());
    }
}
