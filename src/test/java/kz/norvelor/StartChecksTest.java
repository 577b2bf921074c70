/*
 * Tests the checks SplashActivity runs after a project code is accepted: the config's VERSION_CODE
 * against the installed build, and the device licence check. enterProjectCode types the server's
 * known code on the launcher screen, which leads to SplashActivity. awaitAlert waits for the
 * AlertDialog that Splash shows when its tasks end. One test expects the update dialog and its FTP
 * download path; the other expects a refusal message and no move on to AuthActivity.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kz.norvelor.activities.AuthActivity;
import kz.norvelor.activities.SplashActivity;
import kz.norvelor.activities.StartActivity;
import kz.norvelor.core.MyApplication;

/** Splash's start checks: the config's VERSION_CODE against the installed build, and the device licence. */
@RunWith(RobolectricTestRunner.class)
public class StartChecksTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    private static void enterProjectCode() {
        StartActivity start = launchFromLauncher();
        type(start, R.id.project_edittext, server.projectCode());
        click(start, R.id.enter_project);
    }

    /** The alert dialog Splash's tasks show once they are done (the progress dialogs come and go before it). */
    private static AlertDialog awaitAlert() throws InterruptedException {
        // Progress dialogs are also the latest dialog for a while, so the wait requires an
        // AlertDialog that is showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionCodeShowsUpdateDialogWhoseOldWayDownloadsApkOverFtpAndAsksToInstallIt() throws Exception {
        // A VERSION_CODE of 30 is higher than the installed build's, so Splash asks for an update.
        server.setVersionCode(30);
        enterProjectCode();
        SplashActivity splash = await(SplashActivity.class);
        AlertDialog dialog = awaitAlert();
        assertEquals(splash.getString(R.string.update_confirmation_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The stale config is dropped, so the next start asks for the project code again.
        assertNull(MyApplication.settings.getString("JSON", null));
        assertNull(MyApplication.object);

        // The negative button is the old update path: it downloads Metering.apk over FTP into the
        // files directory and starts the install intent.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        Intent install = awaitIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(splash.getFilesDir(), "Metering.apk");
        assertInstallerCanRead(install, apk);
        // The downloaded file must match the server's FTP copy byte for byte.
        assertArrayEquals(Files.readAllBytes(server.ftpHome().resolve("Metering.apk")), Files.readAllBytes(apk.toPath()));
        // Splash stays open while the installer is asked to run.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void licenceCheckRefusedByServerShowsWillNotWorkAndNeverOpensAuth() throws Exception {
        // The flag turns on the device licence check, which the server refuses here.
        server.setFlag("checkMobileMD5", true);
        enterProjectCode();
        SplashActivity splash = await(SplashActivity.class);
        AlertDialog dialog = awaitAlert();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith(splash.getString(R.string.application_will_not_work) + "!"));
        // The refusal message carries the device id in angle brackets.
        assertTrue(message, message.contains("<" + Settings.DEVICE_ID + ">"));
        Intent next;
        // Drains every intent started so far; none may open AuthActivity.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            assertNotEquals(AuthActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // Confirming the refusal dialog finishes SplashActivity.
        idleUntil(splash::isFinishing);
    }
}
