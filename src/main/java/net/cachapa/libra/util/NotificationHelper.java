/*
 * Posts the app's two kinds of notifications, a reminder and a count of new values, and sets up
 * their channels. notifyNewValues and notifyReminder each build an Intent for Main and hand it to
 * showNotification with their channel id, which builds the notification and posts it under id 0.
 * Because both use id 0, a later notification of either kind replaces the one being shown. On
 * Android 8.0 and later createNotificationChannels must have run before posting, since the channel
 * ids passed to showNotification have to match the ones it creates.
 */
package net.cachapa.libra.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import net.cachapa.libra.Main;
import net.cachapa.libra.R;

public class NotificationHelper {

    private static void showNotification(Context context, String channelId, Intent intent, String tickerText, int descriptionResId, int notificationId) {
        // Both notifications open Main, so the pending intent is updated to carry this one's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The ticker text also serves as the title; setOnlyAlertOnce keeps an update to an already
        // shown notification from alerting again, and setAutoCancel removes it once tapped.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.primary))
                .setTicker(tickerText)
                .setContentTitle(tickerText)
                .setContentText(context.getString(descriptionResId))
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, of both kinds.
        notificationManager.cancelAll();
    }

    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8.0, so older versions skip this; both channels use
            // low importance, which shows without sound.
            NotificationChannel channel = new NotificationChannel("channel_reminders", context.getString(R.string.reminder_title), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(context.getString(R.string.reminder_description));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            notificationManager.createNotificationChannel(new NotificationChannel("channel_values", context.getString(R.string.notification_values_description), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static void notifyNewValues(Context context, int numValues) {
        // Exactly 1 picks the singular title; any other count, 0 included, is formatted into the
        // plural string.
        String tickerText = numValues == 1 ?
                context.getString(R.string.notification_values_1_title) :
                context.getString(R.string.notification_values_many_title, numValues);

        showNotification(context, "channel_values", new Intent(context, Main.class), tickerText, R.string.notification_values_description, 0);
    }

    public static void notifyReminder(Context context, String action) {
        Intent intent = new Intent(context, Main.class);
        // The action string is used as the extra's key with the value true; the intent carries no
        // other extras.
        intent.putExtra(action, true);

        showNotification(context, "channel_reminders", intent, context.getString(R.string.reminder_title), R.string.reminder_description, 0);
    }
}
