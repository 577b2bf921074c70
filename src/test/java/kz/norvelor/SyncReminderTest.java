/*
 * Checks the sync reminder notification by driving the app through AppDriver and reading
 * Robolectric's shadow of NotificationManager. Screen changes within five minutes of simulated
 * time post nothing. A change after five minutes posts one reminder, and tapping it opens
 * SendDataActivity. Visiting that exchange screen restarts the five-minute count.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import kz.norvelor.activities.AboutActivity;
import kz.norvelor.activities.SendDataActivity;
import kz.norvelor.activities.ZoneListActivity;

/** Sync reminder five minutes after the start or the last exchange screen. */
@RunWith(RobolectricTestRunner.class)
public class SyncReminderTest {
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        reset();
        // Robolectric's shadow of this manager records every posted notification, and the
        // assertions count and inspect those records.
        notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void afterFiveMinutesAScreenChangePostsTheReminderThatOpensSendData() throws Exception {
        ZoneListActivity zones = login(1001);
        shadowOf(zones).clickMenuItem(R.id.item_device_info);
        await(AboutActivity.class);
        back();
        assertEquals("none within five minutes", 0, shadowOf(notifications).size());

        // Moves the simulated clock forward five minutes, so the next screen change crosses the
        // threshold without a real wait.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        shadowOf(zones).clickMenuItem(R.id.item_device_info);
        await(AboutActivity.class);
        assertEquals(1, shadowOf(notifications).size());
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app().getString(R.string.data_exchange), shadowOf(reminder).getContentTitle().toString());
        assertEquals(app().getString(R.string.sync), shadowOf(reminder).getContentText().toString());

        // Sending the content PendingIntent stands in for the user tapping the reminder, which
        // must land on SendDataActivity.
        reminder.contentIntent.send();
        await(SendDataActivity.class);
        // Clears the tapped reminder, so the final count sees only notifications posted after the
        // exchange screen was shown.
        notifications.cancelAll();
        back();
        back();
        assertEquals("the exchange screen restarts the count", 0, shadowOf(notifications).size());
    }
}
