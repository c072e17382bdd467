/*
 * Builds and posts one notification from a NotificationData bundle. The bundle's intent is wrapped
 * in a PendingIntent that reopens the target activity. On Android O and later, a high-importance
 * channel with lights and vibration is registered under the bundle's channel id. A
 * NotificationCompat builder then fills in the title, text, icons and time, and posts the result
 * under the bundle's notification id. Success and any exception are both reported through
 * AppUtils.logEvent, tagged with the bundle's source.
 */
package ixdevex.wadeleteforeveryone.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.NotificationCompat;

import com.ixdevex.wadeleteforeveryone.R;
import ixdevex.wadeleteforeveryone.models.NotificationData;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

public class NotificationHelper {

    public static void showNotification(NotificationData notificationData) {
        try {
            Intent intent = notificationData.getIntent();
            // Clear-top plus single-top makes a tap reuse an existing instance of the activity at
            // the top of the stack instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // FLAG_CANCEL_CURRENT with fixed request code 0 cancels any earlier matching pending
            // intent, so only the newest notification's extras are delivered.
            PendingIntent pendingIntent = PendingIntent.getActivity(notificationData.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager notificationManager = (NotificationManager) notificationData.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = notificationData.getChannelId();

            // Channels exist only from API 26; re-creating an existing channel id leaves its
            // importance, lights and vibration as first set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "Notification", importance);
                // Configure the notification channel.
                notificationChannel.setDescription(notificationData.getChannelDescription());
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                // Off/on durations in milliseconds: no delay, vibrate 1000, pause 500, vibrate
                // 1000.
                notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(notificationData.getContext(), channelId);
            builder.setAutoCancel(notificationData.isAutoCancel())
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setWhen(notificationData.getWhen())
                    .setSmallIcon(notificationData.getSmallIcon())
                    .setTicker(notificationData.getTicker())
                    .setContentTitle(notificationData.getTitle())
                    .setContentText(notificationData.getMessage())
                    .setContentInfo("Info")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationData.getMessage()))
                    .setLargeIcon(BitmapFactory.decodeResource(notificationData.getContext().getResources(), R.drawable.ic_wa_delete_for_everyone))
                    .setContentIntent(pendingIntent)
                    .setColor(ContextCompat.getColor(notificationData.getContext(), R.color.colorPrimary));
            // Posting with an id that is already showing replaces that notification rather than
            // adding a second one.
            notificationManager.notify(notificationData.getNotificationId(), builder.build());
            AppUtils.logEvent(notificationData.getSource(), "Message", "Notification shown");
        } catch (Exception e) {
            // Errors are logged and swallowed, so the caller never learns that the notification
            // failed.
            AppUtils.logEvent(notificationData.getSource(), "Error", "Notification: " + e.getMessage());
        }

    }
}
