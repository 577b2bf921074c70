/*
 * Checks what the back key does on the zone list after login. With nothing unsent, back asks to
 * confirm exit and yes finishes the activity. With an unsent photo it first offers the data
 * exchange; declining leads to the same exit dialog, and confirming that stops LocationService.
 * Every test works on the zones field that setUp fills.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kz.norvelor.activities.SendDataActivity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.location.LocationService;

/** Exit: the back key on the zone list. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    private ZoneListActivity zones;

    @Before
    public void setUp() throws Exception {
        reset();
        zones = login(1001);
    }

    /**
     * Sends only the key-down event. The dialog checked is the latest one Robolectric recorded, so
     * it must already be showing right after the key.
     */
    private AlertDialog pressBack() {
        zones.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private String message(AlertDialog dialog) {
        // The text sits in the dialog's standard android.R.id.message view.
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void unsentPhoto() throws Exception {
        // Takes the first task row, in whatever order the query returns, and stores a photo for it
        // so the app sees unsent data.
        Cursor c = RepositoryHelper.executeCursor("select Task_ID from Tasks", null);
        c.moveToFirst();
        storePhoto(c.getInt(0));
        c.close();
    }

    @Test
    public void withNothingToSendBackAsksToExitAndYesCloses() {
        AlertDialog exit = pressBack();
        assertEquals(zones.getString(R.string.exit_confirmation), message(exit));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work the click posted run before finishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(zones.isFinishing());
    }

    @Test
    public void withUnsentDataBackOffersTheExchange() throws Exception {
        unsentPhoto();
        AlertDialog offer = pressBack();
        assertEquals(zones.getString(R.string.has_unsaved_data_question), message(offer));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(SendDataActivity.class);
        // Accepting the exchange opens SendData and leaves the zone list running.
        assertFalse(zones.isFinishing());
    }

    @Test
    public void declinedExchangeThenExitStopsGps() throws Exception {
        unsentPhoto();
        pressBack().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The exit dialog is read as the latest dialog only after the looper has run the decline.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(zones.getString(R.string.exit_confirmation), message(exit));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(zones.isFinishing());
        // The next stopped service that Robolectric recorded must be LocationService.
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(LocationService.class.getName(), stopped.getComponent().getClassName());
    }
}
