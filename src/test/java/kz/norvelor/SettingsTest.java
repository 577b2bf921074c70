/*
 * Covers the settings screen: its checkboxes against the app's flags, what Save stores and how the
 * stored values take effect after a restart. It also covers dropping the project configuration and
 * uploading the route's SQLite database to the server's FTP folder. Each test logs in and opens
 * SettingsActivity from the zone list menu. BOXES, the getters in flags() and the preference keys
 * in the first test are parallel arrays, matched by index.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.norvelor.activities.SettingsActivity;
import kz.norvelor.activities.SplashActivity;
import kz.norvelor.activities.StartActivity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.core.MyApplication;

/** Settings, dropping the project config, uploading the route database. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Order must match flags() and the key list in the first test, since the values are compared
     * by index.
     */
    private static final int[] BOXES = {R.id.checkBox_UsePhotoAPI, R.id.checkBox_Auto_Sort, R.id.checkBox_Dark_Theme,
            R.id.checkBox_ZoneByDate, R.id.checkBox_IsStreetZone, R.id.checkBox_SendChecksFirst, R.id.checkBox_NotifyEditMobileNumber};

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private SettingsActivity openSettings() throws Exception {
        ZoneListActivity zones = login(1001);
        shadowOf(zones).clickMenuItem(R.id.item_settings);
        return await(SettingsActivity.class);
    }

    private static boolean[] flags() {
        return new boolean[]{MyApplication.usePhotoAPI(), MyApplication.isSelfSorting(), MyApplication.isThemeDark(),
                MyApplication.isZoneByDate(), MyApplication.isStreetZone(), MyApplication.isSendChecksBeforePhoto(),
                MyApplication.isNotifyEditMobileNumber()};
    }

    @Test
    public void savedCheckboxesOverrideTheFactoryFlagsAtTheNextRefresh() throws Exception {
        SettingsActivity settings = openSettings();
        // The flags are read before any box is touched; each box must show its value and is then
        // toggled to the opposite.
        boolean[] factory = flags();
        for (int i = 0; i < BOXES.length; i++) {
            CheckBox box = settings.findViewById(BOXES[i]);
            assertEquals("shows the factory value", factory[i], box.isChecked());
            box.performClick();
        }
        click(settings, R.id.button_Save);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        String[] keys = {"UsePhotoAPI", "IsSelfSorting", "IsThemeDark", "IsZoneByDate", "IsStreetZone",
                "IsSendChecksBeforePhoto", "IsNotifyEditMobileNumber"};
        for (int i = 0; i < keys.length; i++) {
            // Each preference is stored as an int, 0 when absent. After the toggle, a factory true
            // means an unchecked box, stored as 1, and a factory false means a checked box, stored
            // as 2.
            assertEquals(keys[i], factory[i] ? 1 : 2, prefs.getInt(keys[i], 0));
        }
        AlertDialog reboot = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(reboot.isShowing());
        // The dialog's "yes" schedules the restart intent and calls System.exit(2), which would end the
        // test JVM: the new process is played by clearing what only lives in memory, then the intent runs.
        MyApplication.object = null;
        MyApplication.settings = null;
        // RESTART_INTENT is a PendingIntent; getSavedIntent yields the intent it wraps, and that
        // intent is launched as SplashActivity.
        launch(SplashActivity.class, shadowOf(settings.RESTART_INTENT).getSavedIntent());
        // The wrapped restart passes through StartActivity before SplashActivity, and the awaits
        // follow that order.
        await(StartActivity.class);
        await(SplashActivity.class);
        boolean[] now = flags();
        for (int i = 0; i < now.length; i++) {
            // After the restart, every flag has taken the saved, inverted value.
            assertEquals(keys[i], !factory[i], now[i]);
        }
    }

    @Test
    public void dropForgetsTheProjectSoTheNextStartAsksForACode() throws Exception {
        SettingsActivity settings = openSettings();
        click(settings, R.id.Drop_project);
        // MyApplication.object is already null when the click returns, before the dialog is
        // answered.
        assertNull(MyApplication.object);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        StartActivity start = launchFromLauncher();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Drains every intent started so far, and none may target SplashActivity. An intent
        // without a component is compared as null.
        for (android.content.Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertNotEquals(SplashActivity.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
        }
        // StartActivity stays open, waiting for a project code.
        assertFalse(start.isFinishing());
    }

    @Test
    public void uploadSendsTheRouteDatabaseUnderControllerDateAndTime() throws Exception {
        SettingsActivity settings = openSettings();
        click(settings, R.id.button);
        // The upload runs in the background; only the success toast marks that it has ended.
        idleUntil(() -> "SQlite файл успешно отправлен".equals(ShadowToast.getTextOfLatestToast()));

        List<Path> sent;
        try (var files = Files.list(server.ftpHome())) {
            // The file name must be KpkDes_, the login id 1001, then a date as four, two and two
            // digits and a time as three two-digit groups, ending in .sqlite.
            sent = files.filter(p -> p.getFileName().toString().matches("KpkDes_1001_\\d{4}_\\d{2}_\\d{2}__\\d{2}_\\d{2}_\\d{2}\\.sqlite"))
                    .collect(Collectors.toList());
        }
        assertEquals(1, sent.size());
        // An equal size shows the whole local database file was sent.
        assertEquals(new File(Settings.DATABASE_PATH).length(), Files.size(sent.get(0)));
    }

    @Test
    public void uploadWithoutConnectionSaysSoAndSendsNothing() throws Exception {
        SettingsActivity settings = openSettings();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no networks and no active network info, the app sees no connection.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(settings, R.id.button);
        idleUntil(() -> "Нет соединения с интернетом".equals(ShadowToast.getTextOfLatestToast()));
        try (var files = Files.list(server.ftpHome())) {
            // Nothing ending in .sqlite may have reached the FTP folder.
            assertEquals(0, files.filter(p -> p.toString().endsWith(".sqlite")).count());
        }
    }
}
