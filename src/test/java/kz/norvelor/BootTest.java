/*
 * Checks how the boot broadcast receiver reacts to the project's GPS flag. Each test logs in,
 * sends ACTION_BOOT_COMPLETED, runs the main looper and takes the next service the app started.
 * That service is LocationService when GPS is on, including after the in-memory project state is
 * cleared as in a fresh process, and nothing when GPS is off.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.norvelor.core.MyApplication;
import kz.norvelor.location.LocationService;

/** BootBroadcastReceiver starts GPS tracking after the device boots. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    private static Intent bootAndTakeStartedService() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver runs on the main looper; idling it lets the broadcast's work finish before
        // the started services are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started, which the disabled-GPS test asserts.
        return shadowOf(app()).getNextStartedService();
    }

    @Test
    public void bootStartsLocationServiceWhenTheProjectEnablesGps() throws Exception {
        login(1001);
        Intent started = bootAndTakeStartedService();
        assertNotNull(started);
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bootInAFreshProcessLoadsTheStoredProjectFirst() throws Exception {
        login(1001);
        // A boot starts a new process: the project config is only in the preferences, no flag is loaded.
        MyApplication.object = null;
        // The GPS flag is a private static field, hence reflection with a null target; with the
        // flag false and object null, the receiver must reload the project from preferences before
        // it can start the service.
        Field gps = MyApplication.class.getDeclaredField("_isEnabledGPS");
        gps.setAccessible(true);
        gps.set(null, false);
        Intent started = bootAndTakeStartedService();
        assertNotNull(started);
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bootStartsNothingWhenTheProjectDisablesGps() throws Exception {
        server.setFlag("isEnabledGPS", false);
        login(1001);
        assertFalse(MyApplication.isEnabledGPS());
        assertNull(bootAndTakeStartedService());
    }
}
