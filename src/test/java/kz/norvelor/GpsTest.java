/*
 * Checks that ChecksEdit records GPS coordinates for a meter that needs them, with Robolectric's
 * LocationManager as the source of fixes. setUp turns on the GPS feature, location and the GPS
 * provider; each test logs in, may prepare LocationService, and opens meter 70004. With a
 * simulated fix, both tariff tasks and a confirmed photo are saved with its latitude and
 * longitude. With no fix, save shows a retry dialog and stores nothing. With the provider off, no
 * service starts and save offers the location settings screen.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.HouseListActivity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.location.LocationService;

/** GPS on ChecksEdit through LocationService over Robolectric's LocationManager. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {
    /**
     * Obtained in setUp and used by the tests to switch providers and push fixes.
     */
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        reset();
        // Set before any activity opens, so the app sees GPS present, location on and the GPS
        // provider enabled from the start.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        locationManager = app().getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Android runs the LocationService that ChecksEdit starts and hands its binder to the app's
     * connection; Robolectric's bind only hands over what it is given.
     */
    private LocationService runLocationService() {
        Intent intent = new Intent(app(), LocationService.class);
        // A created service whose onBind binder is registered for the component, so ChecksEdit's
        // bind receives this same instance.
        LocationService service = Robolectric.buildService(LocationService.class, intent).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), LocationService.class), service.onBind(intent));
        return service;
    }

    /** Ул. Абая 14 (ТП-101): one meter, 70004, whose checks need GPS (tasks 900041 D, 900042 N). */
    private ChecksEditActivity openGpsMeter(Runnable beforeOpening) throws Exception {
        ZoneListActivity zones = login(1001);
        // Runs between login and opening the meter, so the service and any fix are in place before
        // ChecksEdit starts.
        beforeOpening.run();
        // These picks go by row text rather than by position.
        pick(zones, R.id.tp_list_view, "ТП-101");
        pick(await(HouseListActivity.class), R.id.street_house_list, "ул. Абая дом 14");
        ChecksEditActivity checks = await(ChecksEditActivity.class);
        // The main view turning visible marks the meter screen as loaded.
        idleUntil(() -> checks.findViewById(R.id.ChecksEdit_MainView).getVisibility() == View.VISIBLE);
        return checks;
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static double[] taskLatLng(int taskId) {
        Cursor c = RepositoryHelper.executeCursor("select Lat, Lng from Tasks where Task_ID = ?", new String[]{String.valueOf(taskId)});
        assertTrue(c.moveToFirst());
        // Null when Lat is null, meaning no coordinates were stored; moveToFirst is asserted
        // because the task row must exist.
        double[] r = c.isNull(0) ? null : new double[]{c.getDouble(0), c.getDouble(1)};
        c.close();
        return r;
    }

    private static void save(ChecksEditActivity checks) {
        // Fills the D and N fields through ChecksEdit's accessors and then saves.
        checks.getCheckEdit("D").setText("20600.5");
        checks.getCheckEdit("N").setText("9200.1");
        click(checks, R.id.save_button);
    }

    private static String latestDialogMessage() {
        // Gives null both when there is no dialog yet and when the dialog has no message view.
        TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void fixFromLocationManagerIsSavedWithReading() throws Exception {
        // A one-element array lets the lambda hand the service out to the assertions that follow.
        LocationService[] service = new LocationService[1];
        ChecksEditActivity checks = openGpsMeter(() -> {
            service[0] = runLocationService();
            shadowOf(locationManager).simulateLocation(fix(43.238949, 76.889709));
        });

        // Opening the meter must have started LocationService.
        assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Waits until the app holds this exact instance, which shows the bind went through.
        idleUntil(() -> MyApplication.locationService == service[0]);
        assertEquals(43.238949, MyApplication.locationService.getLatitude(), 1e-9);

        save(checks);
        // Both tariff tasks must get the same fix, 43.238949 and 76.889709, within 1e-9.
        idleUntil(() -> taskLatLng(900041) != null);
        assertArrayEquals(new double[]{43.238949, 76.889709}, taskLatLng(900041), 1e-9);
        assertArrayEquals(new double[]{43.238949, 76.889709}, taskLatLng(900042), 1e-9);

        // a photo: the camera writes the file ChecksEdit named, PhotoConfirm answers "save" (777)
        ChecksEditActivity.mCurrentPhotoPath = null;
        click(checks, R.id.photo_preview);
        idleUntil(() -> ChecksEditActivity.mCurrentPhotoPath != null);
        try (FileOutputStream out = new FileOutputStream(ChecksEditActivity.mCurrentPhotoPath)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The confirm result is fed to ChecksEdit directly, without running PhotoConfirm.
        checks.setOnActivityResult(ChecksEditActivity.REQUEST_PHOTO_CONFIRM, Activity.RESULT_OK, new Intent().putExtra("desicion", 777));
        idleUntil(() -> photoLatLng(900041) != null);
        assertArrayEquals(new double[]{43.238949, 76.889709}, photoLatLng(900041), 1e-9);
    }

    private static double[] photoLatLng(int taskId) {
        Cursor c = RepositoryHelper.executeCursor("select Lat, Lng from PhotoChecks where Task_ID = ?", new String[]{String.valueOf(taskId)});
        // Unlike taskLatLng, a missing row also gives null, since no PhotoChecks row exists until
        // the photo is saved.
        double[] r = !c.moveToFirst() || c.isNull(0) ? null : new double[]{c.getDouble(0), c.getDouble(1)};
        c.close();
        return r;
    }

    @Test
    public void withoutFixTheMeterAsksToRetryAndSavesNothing() throws Exception {
        // LocationService runs, but no fix is ever simulated.
        ChecksEditActivity checks = openGpsMeter(this::runLocationService);

        // The retry dialog must appear on its own after the meter opens without a fix.
        idleUntil(() -> "Получение GPS координат, повторите попытку через 30 секунд".equals(latestDialogMessage()));
        assertNotNull(MyApplication.locationService);
        ShadowDialog.getLatestDialog().dismiss();

        save(checks);
        // Saving without a fix writes no coordinates and shows the same retry message again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(taskLatLng(900041));
        assertEquals("Получение GPS координат, повторите попытку через 30 секунд", latestDialogMessage());
    }

    @Test
    public void gpsOffSendsToLocationSettingsOnSave() throws Exception {
        // The provider is switched off after setUp enabled it and before login, so no service is
        // started.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ChecksEditActivity checks = openGpsMeter(() -> { });
        assertNull(shadowOf(app()).getNextStartedService());

        save(checks);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Включите GPS", latestDialogMessage());
        // The dialog's positive button must lead to the system location settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, awaitIntent().getAction());
    }
}
