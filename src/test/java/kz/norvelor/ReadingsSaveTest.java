/*
 * Exercises the save button on flat 1's two-tariff meter, whose day and night readings belong to
 * tasks DAY and NIGHT. Tests type values through enter, tap save, then read the toast or alert
 * shown and the Tasks rows through task and saved. Two kinds of value must be typed again
 * identically: one below the previous reading, and one above the previous reading plus three
 * middles. Extra decimals are questioned once, and stored photos let a suspicious value through.
 * Other tests cover typical cases, the plan-date and photo requirements, and a screen reloaded
 * with half-typed input.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static kz.norvelor.RouteSteps.*;
import static org.junit.Assert.*;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.ZoneListActivity;

/** Entering and saving a meter's readings on ChecksEdit, and the checks made before saving. */
@RunWith(RobolectricTestRunner.class)
public class ReadingsSaveTest {
    /**
     * Task IDs of the day and night readings of flat 1's meter, used for the database checks.
     */
    private static final int DAY = 900011, NIGHT = 900012;

    @Before
    public void setUp() throws Exception {
        reset();
    }


    @Test
    public void dayAndNightReadingsAreSavedToTheirTasks() throws Exception {
        ChecksEditActivity edit = openFlat1(login(1001));
        assertEquals(View.VISIBLE, edit.getCheckPanel("D").getVisibility());
        assertEquals(View.VISIBLE, edit.getCheckPanel("N").getVisibility());
        assertEquals(View.GONE, edit.getCheckPanel("E").getVisibility());
        assertFalse(edit.getSaveButton().isEnabled());

        enter(edit, "1600.5", "650");
        assertEquals("001600.5", edit.getCheckEdit("D").getText().toString()); // padded to the meter's 6 digits
        assertTrue(edit.getSaveButton().isEnabled());
        click(edit, R.id.save_button);

        assertEquals(edit.getString(R.string.checks_have_been_successfully_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(1600.5, Double.parseDouble(task(DAY, "Check_Value")), 0);
        assertEquals(650, Double.parseDouble(task(NIGHT, "Check_Value")), 0);
        // A plain reading is stored with typical case 0.
        assertEquals("0", task(DAY, "TypicalCase_ID"));
        assertTrue(saved(DAY) && saved(NIGHT));
        // Check_Date is compared by its date prefix only, so the time of the save does not matter.
        assertTrue(task(DAY, "Check_Date").startsWith(LocalDate.now().toString()));
        assertFalse(edit.getSaveButton().isEnabled());
    }

    @Test
    public void anEmptyFieldIsAskedFor() throws Exception {
        ChecksEditActivity edit = openFlat1(login(1001));
        enter(edit, "1600.5", "");
        click(edit, R.id.save_button);
        assertEquals(edit.getString(R.string.need_checks), ShadowToast.getTextOfLatestToast());
        // Neither task is saved: one empty field stops the whole save.
        assertFalse(saved(DAY) || saved(NIGHT));
    }

    @Test
    public void typicalCaseWithoutValueHidesTheFieldsAndIsSaved() throws Exception {
        ChecksEditActivity edit = openFlat1(login(1001));
        chooseTypicalCase(edit, "Нет доступа");
        assertEquals(View.GONE, edit.getCheckPanel("D").getVisibility());
        assertEquals(View.GONE, edit.getCheckPanel("N").getVisibility());
        click(edit, R.id.save_button);
        assertTrue(saved(DAY) && saved(NIGHT));
        // Typical case 1 is stored on the day task while Check_Value stays NULL.
        assertEquals("1", task(DAY, "TypicalCase_ID"));
        assertNull(task(DAY, "Check_Value"));
    }

    @Test
    public void valueBelowThePreviousOneIsSavedOnceTypedAgain() throws Exception {
        ChecksEditActivity edit = openFlat1(login(1001));
        // 1500 is below the previous day reading of 1520.4, so the first save is questioned
        // instead of done.
        enter(edit, "1500", "650");
        click(edit, R.id.save_button);
        assertEquals(edit.getString(R.string.long_sorry_message), message(alertDialog()));
        // The questioned field is cleared and the typical case spinner disabled, so the value must
        // be typed anew.
        assertEquals("", edit.getCheckEdit("D").getText().toString());
        assertFalse(edit.getTypicalCasesSpinner().isEnabled());
        assertFalse(saved(DAY));

        alertDialog().dismiss();
        // Typing the same 1500 a second time confirms it, and the save goes through.
        enter(edit, "1500", "650");
        click(edit, R.id.save_button);
        assertEquals(1500, Double.parseDouble(task(DAY, "Check_Value")), 0);
        assertTrue(saved(DAY) && saved(NIGHT));
    }

    @Test
    public void valueAboveTheMiddleMonthBoundTypedDifferentlyIsNotConfirmed() throws Exception {
        ChecksEditActivity edit = openFlat1(login(1001));
        // 1520.4 + 3 x 120 = 1880.4 is the most the day reading may grow without a second look.
        enter(edit, "1900", "650");
        click(edit, R.id.save_button);
        assertEquals(edit.getString(R.string.long_sorry_message), message(alertDialog()));
        alertDialog().dismiss();
        // 1901 differs from the 1900 typed first, so the value counts as not confirmed and neither
        // task is saved.
        enter(edit, "1901", "650");
        click(edit, R.id.save_button);
        assertEquals(edit.getString(R.string.checks_were_not_confirmed), ShadowToast.getTextOfLatestToast());
        assertFalse(saved(DAY) || saved(NIGHT));
    }

    @Test
    public void suspiciousValueWithAPhotoIsSavedAtOnce() throws Exception {
        ZoneListActivity zones = login(1001);
        photoOf(DAY);
        photoOf(NIGHT);
        ChecksEditActivity edit = openFlat1(zones);
        // The same 1500 that is questioned without photos is saved on the first tap here.
        enter(edit, "1500", "650");
        click(edit, R.id.save_button);
        assertTrue(saved(DAY) && saved(NIGHT));
    }

    @Test
    public void valueBeyondTheMetersDigitsIsQuestionedOnce() throws Exception {
        ChecksEditActivity edit = openFlat1(login(1001));
        enter(edit, "1600.55", "650"); // the meter shows one decimal
        click(edit, R.id.save_button);
        assertEquals(edit.getString(R.string.check_if_correct), message(alertDialog()));
        assertFalse(saved(DAY));
        alertDialog().dismiss();
        // A second tap with the field unchanged saves 1600.55 as typed, so the question is asked
        // only once.
        click(edit, R.id.save_button);
        assertEquals(1600.55, Double.parseDouble(task(DAY, "Check_Value")), 0);
    }

    @Test
    public void planDateMoreThanAMonthAgoRefusesTheSave() throws Exception {
        ZoneListActivity zones = login(1001);
        // Moves the plan date of meter 70001's tasks three months back, beyond the month the test
        // allows.
        sql("update Tasks set Plan_Check_Date = date('now', '-3 months') where Meter_ID = 70001");
        ChecksEditActivity edit = openFlat1(zones);
        alertDialog().dismiss(); // shown as the readings open
        enter(edit, "1600.5", "650");
        click(edit, R.id.save_button);
        // The refusal is recognised by the alert's title, read from the AppCompat title view.
        assertEquals("Проверка план.даты", ((android.widget.TextView) alertDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertFalse(saved(DAY) || saved(NIGHT));
    }

    @Test
    public void unmountedMeterNeedsAPhotoOfEveryReading() throws Exception {
        ZoneListActivity zones = login(1001);
        sql("update Tasks set Is_Unmount_Meter = 1 where Meter_ID = 70001");
        photoOf(DAY);
        ChecksEditActivity edit = openFlat1(zones);
        // The day field is hidden on an unmounted meter, so the save is made with a typical case
        // instead.
        assertEquals(View.INVISIBLE, edit.getCheckEdit("D").getVisibility());
        chooseTypicalCase(edit, "Нет доступа");
        click(edit, R.id.save_button);
        // Only DAY has a photo, so the missing NIGHT photo refuses the save of both tasks.
        assertEquals(edit.getString(R.string.need_photo), ShadowToast.getTextOfLatestToast());
        assertFalse(saved(DAY) || saved(NIGHT));
    }

    @Test
    public void readingRefusedForWantOfAPhotoStillCountsAsUnsaved() throws Exception {
        ZoneListActivity zones = login(1001);
        sql("update Tasks set Need_Photo = 1 where Task_ID = ?", NIGHT);
        ChecksEditActivity edit = openFlat1(zones);
        enter(edit, "1600.5", "650");
        click(edit, R.id.save_button);
        assertEquals(edit.getString(R.string.need_photo), ShadowToast.getTextOfLatestToast());
        // After the refused save, moving on still asks about discarding, so the typed values
        // remain unsaved changes.
        click(edit, R.id.next_button);
        assertEquals(edit.getString(R.string.unsaved_data_discard_confirmation), message(alertDialog()));
    }

    @Test
    public void screenThatGoesToTheBackgroundWithAHalfTypedReadingComesBack() throws Exception {
        ChecksEditActivity edit = openFlat1(login(1001));
        enter(edit, ".", "650"); // the start of ".5"
        coverAndAnswer(() -> { });
        reloaded(edit);
        // The screen survives the reload with '.' in the day field instead of closing.
        assertFalse(edit.isFinishing());
    }
}
