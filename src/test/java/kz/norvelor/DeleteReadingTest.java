/*
 * Checks deleting a saved reading on ChecksEdit when the server config allows readings to be taken
 * again. The test stores a photo for the day task, saves day and night values for flat 1, cancels
 * one delete and confirms a second. It then checks that the readings, status and photo are gone
 * and that accepting the final dialog reopens ChecksEdit empty.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static kz.norvelor.RouteSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.services.photocheck.PhotoCheckService;

/** Deleting a saved reading and its photo (btnDelete, when readings may be taken again). */
@RunWith(RobolectricTestRunner.class)
public class DeleteReadingTest {
    /**
     * Day and night tariff task IDs of the meter the test opens.
     */
    private static final int DAY = 900011, NIGHT = 900012;

    @Before
    public void setUp() throws Exception {
        reset();
        // Set before login so the route config that login downloads carries the flag.
        server.setFlag("isReCheckable", true);
    }


    @Test
    public void deleteClearsTheReadingsAndPhotoAndReopensTheMeter() throws Exception {
        ZoneListActivity zones = login(1001);
        photoOf(DAY);
        ChecksEditActivity edit = openFlat1(zones);
        // The delete row is hidden until something is saved and shown right after.
        assertEquals(View.GONE, edit.getLayoutDelete().getVisibility());
        enter(edit, "1600.5", "650");
        click(edit, R.id.save_button);
        assertEquals(View.VISIBLE, edit.getLayoutDelete().getVisibility());

        // Cancel keeps everything.
        click(edit, R.id.btnDelete);
        press(alertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(saved(DAY));

        click(edit, R.id.btnDelete);
        AlertDialog confirm = alertDialog();
        assertEquals("Вы уверены что хотите удалить показание и фото?", message(confirm));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = alertDialog();
        assertEquals(edit.getString(R.string.checksAndPhotoDeleted), message(done));
        // One dialog for the meter, not one per tariff.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
        assertNull(task(DAY, "Check_Value"));
        assertNull(task(NIGHT, "Check_Value"));
        // Status_Flag returns to 0 along with the cleared values.
        assertEquals("0", task(DAY, "Status_Flag"));
        assertFalse(((PhotoCheckService) MyApplication.Registry.get("PhotoCheckService")).hasPhoto(DAY));

        press(done, DialogInterface.BUTTON_POSITIVE);
        // Exactly one activity start is expected; a null on the second call rules out a duplicate
        // reopen.
        Intent reopen = shadowOf(app()).getNextStartedActivity();
        assertNull(shadowOf(app()).getNextStartedActivity());
        // The new ChecksEdit is launched from that intent, while the old one must be finishing.
        ChecksEditActivity again = loaded(launch(ChecksEditActivity.class, reopen));
        assertTrue(edit.isFinishing());
        assertEquals("", again.getCheckEdit("D").getText().toString());
        assertEquals(View.GONE, again.getLayoutDelete().getVisibility());
    }
}
