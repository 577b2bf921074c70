/*
 * Tests the typical-case panel on MeterList for an account with several meters. A photo is taken
 * through an outside camera or the in-app camera and confirmed, then a case is picked in the
 * spinner and saved. The test then queries Tasks and PhotoChecks directly and expects each first
 * open task of the account to get the case id, status 1 and one photo row. Other tests cover a
 * save with no photo, which writes nothing, the case description alert, and how an in-app camera
 * picture reaches confirmation.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.norvelor.activities.FlatListActivity;
import kz.norvelor.activities.HouseListActivity;
import kz.norvelor.activities.MeterListActivity;
import kz.norvelor.activities.PhotoConfirmActivity;
import kz.norvelor.activities.PhotoDialogActivity;
import kz.norvelor.db.helpers.RepositoryHelper;

/** One typical case, with its photo, for every meter of the account on MeterList. */
@RunWith(RobolectricTestRunner.class)
public class AccountTypicalCaseTest {
    /** ТП-101, ул. Абая 12, кв 2 (account 50002): meter 70002 (tasks 900021 day, 900022 night) and meter 70003 (task 900031). */
    private static final int[] FIRST_OPEN_TASKS = {900021, 900031};
    /**
     * The spinner position is also the TypicalCase_ID stored, so choosing NO_ACCESS saves 1 and
     * the tasks read "1/1/1".
     */
    private static final int NO_ACCESS = 1; // "Нет доступа": no photo of its own needed, position 1 of the spinner
    private static final int FAULTY = 2; // "Счётчик неисправен": needs a photo, position 2

    /**
     * reset() wipes state first, so the camera is installed into the fresh state each test starts
     * from.
     */
    @Before
    public void setUp() throws Exception {
        reset();
        CameraApp.install();
    }

    private static MeterListActivity openMeters() throws Exception {
        pick(login(1001), R.id.tp_list_view, 0);
        pick(await(HouseListActivity.class), R.id.street_house_list, 0);
        pick(await(FlatListActivity.class), R.id.flat_list_view, 1);
        MeterListActivity meters = await(MeterListActivity.class);
        // The spinner gets its adapter only once the cases have loaded, and choosing a position
        // before then would select nothing.
        idleUntil(() -> meters.getTypicalCasesSpinner().getAdapter() != null);
        return meters;
    }

    private static void choose(MeterListActivity meters, int position) throws Exception {
        Spinner spinner = meters.getTypicalCasesSpinner();
        spinner.setSelection(position);
        // Waiting for the save button to become enabled confirms the selection has been processed
        // before the test goes on.
        idleUntil(() -> meters.getSaveButton().isEnabled());
    }

    /**
     * Returns "case/status/photo count" for one task; NULL columns turn into "null", so an
     * untouched task reads "null/null/0".
     */
    private static String task(int taskId) {
        try (Cursor c = RepositoryHelper.executeCursor("select TypicalCase_ID, Status_Flag, (select count(*) from PhotoChecks p where p.Task_ID = t.Task_ID)"
                + " from Tasks t where Task_ID = ?", new String[]{String.valueOf(taskId)})) {
            assertTrue(c.moveToFirst());
            return c.getString(0) + "/" + c.getString(1) + "/" + c.getInt(2);
        }
    }

    /** Takes the account's photo with the camera from MeterList, saves the case at the position for the account and checks that its open tasks got both. */
    private static MeterListActivity saveWithThePhoto(int position) throws Exception {
        MeterListActivity meters = openMeters();
        click(meters, R.id.meter_tc_take_photo_btn);
        // This is the capture intent the app started; the answer below returns RESULT_OK with no
        // data intent.
        Intent capture = awaitIntent();
        CameraApp.shoot(capture, CameraApp.jpeg(Color.GRAY, 640, 480));
        answer(capture, Activity.RESULT_OK, null);
        click(await(PhotoConfirmActivity.class), R.id.save_picture_button);
        // The confirm screen has finished itself, and backWithResult delivers its result to
        // MeterList before MeterList resumes.
        backWithResult();
        // The preview button becomes visible only once the confirmed photo is attached to the
        // account.
        idleUntil(() -> meters.getPhotoPreviewButton().getVisibility() == android.view.View.VISIBLE);

        choose(meters, position);
        click(meters, R.id.meter_tc_save_btn);

        // Only the first open task of each meter is checked, so the night task 900022 is not
        // asserted. For FAULTY each checked task must read "2/1/1".
        for (int taskId : FIRST_OPEN_TASKS) {
            assertEquals(position + "/1/1", task(taskId));
        }
        return meters;
    }

    @Test
    public void typicalCaseWithPhotoIsSavedForEveryMeterOfTheAccount() throws Exception {
        MeterListActivity meters = saveWithThePhoto(NO_ACCESS);
        // After a successful save the save button is disabled.
        assertFalse(meters.getSaveButton().isEnabled());
        ShadowDialog.reset();
        // Once a case covers the account, tapping a meter shows an alert instead of opening the
        // meter.
        pick(meters, R.id.meter_list_view, 0);
        assertEquals("Выбрана типичная ситуация на все ПУ!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // A null here means the tap started no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void typicalCaseThatNeedsAPhotoIsSavedWithTheAccountPhoto() throws Exception {
        // FAULTY needs a photo of its own, and the one account photo taken earlier satisfies it
        // for every task.
        saveWithThePhoto(FAULTY);
    }

    @Test
    public void saveWithoutPhotoAsksForOneAndSavesNothing() throws Exception {
        MeterListActivity meters = openMeters();

        choose(meters, NO_ACCESS);
        click(meters, R.id.meter_tc_save_btn);

        // startsWith allows the toast to carry more text after the need_photo message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.need_photo)));
        for (int taskId : FIRST_OPEN_TASKS) {
            assertEquals("null/null/0", task(taskId));
        }
    }

    @Test
    public void descriptionButtonShowsTheCaseComment() throws Exception {
        MeterListActivity meters = openMeters();

        choose(meters, NO_ACCESS);
        ShadowDialog.reset();
        click(meters, R.id.meter_tc_desc_btn);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Дверь закрыта, хозяев нет дома", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * With a device camera installed and usePhotoAPI set, the photo button opens
     * PhotoDialogActivity inside the app instead of an outside camera.
     */
    @Test
    public void inAppCameraPictureGoesToConfirmation() throws Exception {
        CameraApp.installDeviceCamera();
        server.setFlag("usePhotoAPI", true);
        MeterListActivity meters = openMeters();

        click(meters, R.id.meter_tc_take_photo_btn);
        PhotoDialogActivity dialog = await(PhotoDialogActivity.class);
        CameraApp.pressShutter(dialog);
        // The dialog returns the file path under the extra "PhotoPath".
        String taken = shadowOf(dialog).getResultIntent().getStringExtra("PhotoPath");
        backWithResult();

        // The same path must arrive at the confirm screen, under the differently cased key
        // "photoPath".
        assertEquals(taken, await(PhotoConfirmActivity.class).getIntent().getStringExtra("photoPath"));
    }
}
