/*
 * Wraps the NotificationChannel constructor so that callers can build a channel in one static
 * call.
 */
package kz.norvelor.services;

import android.app.NotificationChannel;

public final class NotificationChannelCreator {
    private NotificationChannelCreator() {}

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
