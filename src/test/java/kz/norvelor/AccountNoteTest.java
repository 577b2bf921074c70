/*
 * Tests the note button on the checks screen. With the server flag isNotifyEditable on, a tap
 * opens an input dialog, which masks a phone number unless isNotifyEditMobileNumber is off.
 * Without that flag, an existing note shows in a read-only alert, and the button is invisible when
 * the account has no note. Each test logs in, walks the zone, house and flat lists to a meter's
 * checks, and for edits returns to the zone list to run a data exchange. It then inspects the
 * notes the server received.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.FlatListActivity;
import kz.norvelor.activities.HouseListActivity;
import kz.norvelor.activities.MeterListActivity;
import kz.norvelor.activities.SendDataActivity;
import kz.norvelor.activities.ZoneListActivity;
import standin.StandIn;

/** The account note behind notify_button, read-only or edited with the phone mask, and sent at the next exchange. */
@RunWith(RobolectricTestRunner.class)
public class AccountNoteTest {
    /**
     * Kept as a field so exchange() can pop activities until this one is back in front.
     */
    private ZoneListActivity zones;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** Zone, house and flat by their rows (a flat of several meters opens MeterList, then its first meter). */
    private ChecksEditActivity openChecks(int zone, int house, int flat) throws Exception {
        zones = login(1001);
        pick(zones, R.id.tp_list_view, zone);
        pick(await(HouseListActivity.class), R.id.street_house_list, house);
        pick(await(FlatListActivity.class), R.id.flat_list_view, flat);
        ChecksEditActivity checks;
        // Only this zone and flat pair goes through MeterList, so any other flat with several
        // meters would stall in the await below.
        if (zone == 0 && flat == 1) {
            pick(await(MeterListActivity.class), R.id.meter_list_view, 0);
        }
        checks = await(ChecksEditActivity.class);
        // The listener is attached only after the screen has loaded its task, and performClick
        // returns false until then.
        idleUntil(() -> checks.getNotifyButton().hasOnClickListeners());
        return checks;
    }

    /**
     * Searches the view tree depth-first and returns the first EditText, or null if there is none;
     * the read-only test relies on that null.
     */
    private static EditText field(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = field(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    private static AlertDialog clickNotify(ChecksEditActivity checks) {
        // Clears recorded dialogs so getLatestDialog returns the one this click opened, not one
        // left from earlier in the test.
        ShadowDialog.reset();
        assertTrue(checks.getNotifyButton().performClick());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void exchange() throws Exception {
        // Empty loop that pops screens until the zone list is in front; if zones were not on the
        // stack, back() would eventually pop an empty stack and throw.
        while (back() != zones) {
        }
        shadowOf(zones).clickMenuItem(R.id.item_data_exchange);
        click(await(SendDataActivity.class), R.id.send_data_button);
        // Waiting for the success toast makes sure the note has reached the server before the test
        // reads server.notes().
        idleUntil(() -> app().getString(R.string.data_exchange_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void typedPhoneNoteIsSentAtTheNextExchange() throws Exception {
        server.setFlag("isNotifyEditable", true);
        ChecksEditActivity checks = openChecks(0, 0, 1); // Смирнова Ольга, account 50002, no note yet
        assertEquals(View.VISIBLE, checks.getNotifyButton().getVisibility());

        AlertDialog dialog = clickNotify(checks);
        EditText input = field(dialog.getWindow().getDecorView());
        // The masked input starts with the "+7" prefix, and typing ten digits inserts spaces,
        // giving "+7 705 1112233".
        assertEquals("+7", input.getText().toString());
        input.append("7051112233");
        assertEquals("+7 705 1112233", input.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        exchange();
        // The server receives the number with its leading "+7" sent as "8", so "+7 705 1112233"
        // arrives as "8 705 1112233".
        assertEquals(new StandIn.Note(1001, 50002, "8 705 1112233", true), server.notes().get(0));
    }

    @Test
    public void readOnlyNoteShowsInAnAlert() throws Exception {
        ChecksEditActivity checks = openChecks(0, 0, 0); // Ахметов Арман, account 50001

        AlertDialog alert = clickNotify(checks);
        assertEquals("+7 701 1234567", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // A null here proves the read-only alert offers no input field.
        assertNull(field(alert.getWindow().getDecorView()));
    }

    @Test
    public void readOnlyButtonIsHiddenWithoutANote() throws Exception {
        ChecksEditActivity checks = openChecks(0, 0, 1); // account 50002

        // The button is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, checks.getNotifyButton().getVisibility());
    }

    @Test
    public void withoutPhoneMaskTheNoteIsEditedAsFreeText() throws Exception {
        server.setFlag("isNotifyEditable", true);
        server.setFlag("isNotifyEditMobileNumber", false);
        ChecksEditActivity checks = openChecks(0, 0, 0); // account 50001

        AlertDialog dialog = clickNotify(checks);
        EditText input = field(dialog.getWindow().getDecorView());
        assertEquals("+7 701 1234567", input.getText().toString());
        // With the mask off, the input is plain text rather than a phone field, so letters and
        // punctuation can be typed.
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType());
        input.setText("Звонить после 18:00");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        exchange();
        // Free text is sent unchanged, unlike the masked phone whose prefix is rewritten.
        assertEquals("Звонить после 18:00", server.notes().get(0).text());
    }
}
