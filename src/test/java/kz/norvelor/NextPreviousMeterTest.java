/*
 * Drives the readings screen's next and previous buttons, starting from flat 1 of ул. Абая дом 12
 * in zone ТП-101. Each move goes through go, which taps a button and returns the newly loaded
 * ChecksEditActivity, so a test always holds the current screen. The first test walks the zone's
 * meters forward and back. The second checks that typed but unsaved readings raise a save prompt,
 * and that the answer decides whether they reach the database.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static kz.norvelor.RouteSteps.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.norvelor.activities.ChecksEditActivity;

/** Next / previous meter from the readings, across meters, flats and houses. */
@RunWith(RobolectricTestRunner.class)
public class NextPreviousMeterTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }


    /**
     * Returns the new ChecksEditActivity rather than the one tapped, and only once loaded sees its
     * main view shown.
     */
    private static ChecksEditActivity go(ChecksEditActivity edit, int button) throws InterruptedException {
        click(edit, button);
        return loaded(await(ChecksEditActivity.class));
    }

    @Test
    public void nextAndPreviousWalkMetersFlatsAndHouses() throws Exception {
        ChecksEditActivity edit = openFlat1(login(1001));
        assertEquals(View.INVISIBLE, edit.getPreviousButton().getVisibility()); // first meter of the zone
        edit = go(edit, R.id.next_button);                  // flat 2, its first meter
        String first = factoryNumber(edit);
        edit = go(edit, R.id.next_button);                  // flat 2, its second meter
        String second = factoryNumber(edit);
        // Flat 2's two meters are compared as a set, so the test does not rely on the order they
        // come in.
        assertEquals(java.util.Set.of("0223456", "4455667"), java.util.Set.of(first, second));
        edit = go(edit, R.id.next_button);                  // the next house
        assertEquals("0334567", factoryNumber(edit));
        assertEquals(View.INVISIBLE, edit.getNextButton().getVisibility());
        // Previous from the private house lands on whichever of flat 2's meters came second.
        edit = go(edit, R.id.previous_button);              // back to the last meter of flat 2
        assertEquals(second, factoryNumber(edit));
    }

    @Test
    public void unsavedReadingsAreOfferedForSavingBeforeMoving() throws Exception {
        ChecksEditActivity edit = openFlat1(login(1001));
        enter(edit, "1600.5", "650");
        click(edit, R.id.next_button);
        AlertDialog ask = alertDialog();
        assertEquals(edit.getString(R.string.unsaved_data_discard_confirmation), message(ask));
        // Yes saves both the day and night tasks (900011, 900012) before the move.
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(saved(900011) && saved(900012));
        edit = loaded(await(ChecksEditActivity.class));

        // "No" moves on and drops what was typed.
        edit.getCheckEdit("D").setText("99999");
        click(edit, R.id.previous_button);
        press(alertDialog(), DialogInterface.BUTTON_NEGATIVE);
        edit = loaded(await(ChecksEditActivity.class));
        assertEquals("0112345", factoryNumber(edit));
        // The earlier save shows: 1600.5 padded to six digits rather than the dropped 99999, and
        // save stays disabled with nothing changed.
        assertEquals("001600.5", edit.getCheckEdit("D").getText().toString());
        assertFalse(edit.getSaveButton().isEnabled());
    }
}
