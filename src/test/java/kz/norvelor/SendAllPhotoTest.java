/*
 * Checks that the resend-all-photos screen, opened from the zone list menu, uploads photos of
 * every task in the current period, including one already marked sent. setUp logs in and reads the
 * first two task ids of the server's period, ordered by Task_ID. It stores a photo for each and
 * marks the first one sent, so sent and pending each hold one task in a different state. sendAll
 * goes through the menu item and the send button, then waits for the success toast. photosOnServer
 * collects the task ids of the photos the server accepted.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.norvelor.activities.SendAllPhotoAcitvity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.helpers.AppRepositoryHelper;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.services.photocheck.PhotoCheckService;
import standin.StandIn;

/** Resend all photos: SendAllPhotoAcitvity, from the zone list's menu. */
@RunWith(RobolectricTestRunner.class)
public class SendAllPhotoTest {
    private ZoneListActivity zones;
    private int sent, pending;

    @Before
    public void setUp() throws Exception {
        reset();
        zones = login(1001);
        // The period must hold at least two tasks: the first row becomes sent and the second
        // pending.
        Cursor c = RepositoryHelper.executeCursor("select Task_ID from Tasks where Period_ID = ? order by Task_ID",
                new String[]{String.valueOf(server.periodId())});
        c.moveToFirst();
        sent = c.getInt(0);
        c.moveToNext();
        pending = c.getInt(0);
        c.close();
        storePhoto(sent);
        ((PhotoCheckService) MyApplication.Registry.get("PhotoCheckService")).updatePhotoStatus(sent, PhotoCheckService.PhotoFlags.PHOTO_SENDED);
        storePhoto(pending);
    }

    private SendAllPhotoAcitvity sendAll() throws Exception {
        assertTrue(shadowOf(zones).clickMenuItem(R.id.item_resend_all_photo));
        SendAllPhotoAcitvity activity = await(SendAllPhotoAcitvity.class);
        click(activity, R.id.send_data_button);
        // Completion is judged by the data_exchange_success toast, so photosOnServer is only read
        // after the exchange has ended.
        idleUntil(() -> activity.getString(R.string.data_exchange_success).equals(ShadowToast.getTextOfLatestToast()));
        return activity;
    }

    private Set<Integer> photosOnServer() {
        // Only accepted photos count, and collecting into a Set merges repeated uploads of the
        // same task.
        return server.photos().stream().filter(StandIn.Photo::accepted).map(StandIn.Photo::taskId).collect(Collectors.toSet());
    }

    @Test
    public void sendsEveryPhotoOfThePeriodAlsoThoseSentBefore() throws Exception {
        sendAll();
        assertEquals(Set.of(sent, pending), photosOnServer());
    }

    @Test
    public void withAPendingUpdateItInstallsItAndStillSendsThePhotos() throws Exception {
        // Marking an update as needed makes the send also start the APK install intent; the photos
        // must reach the server all the same.
        AppRepositoryHelper.setIsNeed2Update(1);
        sendAll();
        Intent install = awaitIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Set.of(sent, pending), photosOnServer());
    }
}
