/*
 * Posts a status notification that opens SendDataActivity when tapped. The channel is created
 * first on Android 8 and later, because notifications there need a channel. Reusing a fixed
 * notification id makes each call replace the previous notification instead of adding a new one.
 */
package kz.norvelor.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import kz.norvelor.R;
import kz.norvelor.activities.SendDataActivity;

public class MyNotificationHelper {
    private static final String CHANNEL_ID = "my_channel_id";
    /**
     * A single fixed id, so only one of these notifications is shown at a time.
     */
    private static final int NOTIFICATION_ID = 1;

    public static void showNotification(Context context, String title, String text) {
        createNotificationChannel(context);
        Intent intent = new Intent(context, SendDataActivity.class);
        // Request code 0 with FLAG_IMMUTABLE; this flag, or FLAG_MUTABLE, is required when
        // targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // Построение уведомления
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon) // иконка уведомления
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent) // добавьте PendingIntent
                .setAutoCancel(true); // уведомление удаляется при нажатии

        // Отправка уведомления
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private static void createNotificationChannel(Context context) {
        // Channels exist only from API 26; re-creating an existing channel id does not make a
        // duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannelCreator.create(CHANNEL_ID, "My Channel", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
