/*
 * Checks installing a pending update. The AppRepositoryHelper update flag is set either directly
 * or by an exchange that sees a newer server version. Splash, or a second SendData tap, then
 * downloads the APK from the test server's FTP home into DATABASES and fires an install intent.
 * assertInstallerAsked is the shared check for that outcome. When the remote file is missing, the
 * flag stays set and Splash goes on to AuthActivity.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.norvelor.activities.AuthActivity;
import kz.norvelor.activities.SendDataActivity;
import kz.norvelor.activities.SplashActivity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.db.helpers.AppRepositoryHelper;
import standin.StandIn;

/** Install a pending update, from Splash and from the SendData button. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The local path the downloaded APK is expected at; assertInstallerAsked compares its bytes
     * with the server's copy.
     */
    private static final File APK = new File(DATABASES, StandIn.APPLICATION_FILE);

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private static void assertInstallerAsked() throws Exception {
        Intent install = awaitIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertInstallerCanRead(install, APK);
        // Comparing byte for byte shows the whole file arrived intact, not merely that some file
        // exists.
        assertArrayEquals(Files.readAllBytes(server.ftpHome().resolve(StandIn.APPLICATION_FILE)), Files.readAllBytes(APK.toPath()));
        // A completed download must clear the pending flag.
        assertFalse(AppRepositoryHelper.getIsNeed2Update());
    }

    @Test
    public void splashDownloadsThePendingUpdateAndAsksToInstallIt() throws Exception {
        login(1001);
        // Marks an update pending before the relaunch, so Splash is the one that handles it.
        AppRepositoryHelper.setIsNeed2Update(1);
        launchFromLauncher();
        await(SplashActivity.class);
        assertInstallerAsked();
    }

    @Test
    public void exchangeFindsANewVersionAndTheNextSendInstallsIt() throws Exception {
        ZoneListActivity zones = login(1001);
        server.setVersion("1.1");
        shadowOf(zones).clickMenuItem(R.id.item_data_exchange);
        SendDataActivity send = await(SendDataActivity.class);
        click(send, R.id.send_data_button);
        // The success toast marks the end of the asynchronous exchange, so idleUntil keeps idling
        // until that toast text is the latest one.
        idleUntil(() -> send.getString(R.string.data_exchange_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppRepositoryHelper.getIsNeed2Update());
        // With the flag set, this second tap installs instead of exchanging, and SendData then
        // finishes.
        click(send, R.id.send_data_button);
        assertInstallerAsked();
        assertTrue(send.isFinishing());
    }

    @Test
    public void failedDownloadLeavesTheUpdatePendingAndSplashGoesOnToLogin() throws Exception {
        login(1001);
        AppRepositoryHelper.setIsNeed2Update(1);
        // Deleting the APK from the FTP home makes the download fail.
        Files.delete(server.ftpHome().resolve(StandIn.APPLICATION_FILE));
        launchFromLauncher();
        await(SplashActivity.class);
        await(AuthActivity.class);
        assertTrue(AppRepositoryHelper.getIsNeed2Update());
    }
}
