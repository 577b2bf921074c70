/*
 * Checks the readings screen's TY_button. It opens an alert titled with the name_of_the_TU string
 * that holds the point name from the route's Tasks. The title helper reads the AppCompat alert's
 * title view, and message comes from RouteSteps. The tests cover a plain tap, a tap after a save
 * and a screen reload, and a Tasks table with no Point_Name column.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static kz.norvelor.RouteSteps.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.ZoneListActivity;

/** TY_button shows the meter's point name, when the route's Tasks have one. */
@RunWith(RobolectricTestRunner.class)
public class PointNameTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }


    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void tuButtonShowsThePointName() throws Exception {
        ChecksEditActivity edit = openFlat1(login(1001));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.TY_button).getVisibility());
        click(edit, R.id.TY_button);
        AlertDialog dialog = alertDialog();
        assertEquals(edit.getString(R.string.name_of_the_TU), title(dialog));
        assertEquals("ТУ-1", message(dialog));
    }

    @Test
    public void pointNameIsStillShownAfterASaveAndAReturnToTheScreen() throws Exception {
        ChecksEditActivity edit = openFlat1(login(1001));
        enter(edit, "1600.5", "650");
        click(edit, R.id.save_button);
        coverAndAnswer(() -> { });  // e.g. back from the camera: the screen loads again
        // reloaded waits for the reload's progress dialog to close, so the button is tapped on the
        // reloaded screen.
        reloaded(edit);
        click(edit, R.id.TY_button);
        assertEquals("ТУ-1", message(alertDialog()));
    }

    @Test
    public void routeWithoutPointNamesHasNoTuButton() throws Exception {
        ZoneListActivity zones = login(1001);
        // The column is dropped after login and before the readings open, so the screen reads a
        // Tasks table without it.
        sql("alter table Tasks drop column Point_Name");
        ChecksEditActivity edit = openFlat1(zones);
        assertEquals(View.GONE, edit.findViewById(R.id.TY_button).getVisibility());
    }
}
