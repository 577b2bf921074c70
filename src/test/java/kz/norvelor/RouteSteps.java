package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.FlatListActivity;
import kz.norvelor.activities.HouseListActivity;
import kz.norvelor.activities.MeterListActivity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.helpers.RepositoryHelper;

/** Steps through the route screens (zones, houses, flats, meters) as a controller does, and reads the route DB. */
final class RouteSteps {
    private RouteSteps() {
    }

    /** Zone, house, then the flat and the meter where the app shows their lists (null where it skips one). */
    static ChecksEditActivity openMeter(ZoneListActivity zones, String zone, String house, String flat, String meter)
            throws InterruptedException {
        pick(zones, R.id.tp_list_view, zone);
        pick(await(HouseListActivity.class), R.id.street_house_list, house);
        if (flat != null) {
            pick(await(FlatListActivity.class), R.id.flat_list_view, flat);
        }
        if (meter != null) {
            pick(await(MeterListActivity.class), R.id.meter_list_view, meter);
        }
        return loaded(await(ChecksEditActivity.class));
    }

    /** Flat 1 of ул. Абая 12 (ТП-101): one two-tariff meter, 0112345, D 1520.4 (middle 120), N 610 (middle 45). */
    static ChecksEditActivity openFlat1(ZoneListActivity zones) throws InterruptedException {
        return openMeter(zones, "ТП-101", "ул. Абая дом 12", "1", null);
    }

    /** Types the day and night readings. */
    static void enter(ChecksEditActivity edit, String day, String night) {
        edit.getCheckEdit("D").setText(day);
        edit.getCheckEdit("N").setText(night);
    }

    /** Whether the task's reading is saved and waits to be sent (Status_Flag 1). */
    static boolean saved(int taskId) {
        return "1".equals(task(taskId, "Status_Flag"));
    }

    static String factoryNumber(ChecksEditActivity edit) {
        return ((TextView) edit.findViewById(R.id.factory_number)).getText().toString();
    }

    /** Picks the typical case of that name in the readings' spinner, as a user's tap does. */
    static void chooseTypicalCase(ChecksEditActivity edit, String name) throws InterruptedException {
        android.widget.Spinner spinner = edit.getTypicalCasesSpinner();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(name)) {
                spinner.setSelection(i);
                idleUntil(() -> edit.getTypicalCase().getName().equals(name));
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        fail(name + " is no typical case");
    }

    /** A stored photo of the task, as PictureSaveTask leaves it (waiting to be sent). */
    static void photoOf(int taskId) {
        sql("insert into PhotoChecks (Task_ID, Photo, Status, IsFolderLoad) values (?, x'FFD8FFD9', 1, 0)", taskId);
    }

    static ChecksEditActivity loaded(ChecksEditActivity edit) throws InterruptedException {
        idleUntil(() -> edit.findViewById(R.id.ChecksEdit_MainView).getVisibility() == View.VISIBLE);
        return edit;
    }

    /** Waits for the readings to load again (ChecksEditInitTask, on each resume) after coverAndAnswer. */
    static void reloaded(ChecksEditActivity edit) throws InterruptedException {
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog);
        idleUntil(() -> !progress.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** One column of a Tasks row in the route DB, as text (null for NULL). */
    static String task(int taskId, String column) {
        try (Cursor c = RepositoryHelper.executeCursor("select " + column + " from Tasks where Task_ID = ?",
                new String[]{String.valueOf(taskId)})) {
            assertTrue("no task " + taskId, c.moveToFirst());
            return c.isNull(0) ? null : c.getString(0);
        }
    }

    /** The alert the app shows last, once it shows. */
    static AlertDialog alertDialog() throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog and lets its handler run. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void sql(String statement, Object... args) {
        RepositoryHelper.executeNonQuery(statement, args);
    }
}
