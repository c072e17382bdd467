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

    /**
     * The parameter is NotificationData despite its name. Its getContext() supplies the Android
     * Context.
     */
    public static void showNotification(NotificationData context) {
        try {
            Intent intent = context.getIntent();
            // These flags bring an existing instance of the target activity to the top instead of
            // stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous PendingIntent on each
            // call. Taps on older notifications that still hold it then do nothing.
            PendingIntent pendingIntent = PendingIntent.getActivity(context.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager notificationManager = (NotificationManager) context.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = context.getChannelId();

            // Channels exist only from API 26. Creating a channel whose id already exists does not
            // change its importance, lights or vibration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "Notification", importance);
                // Configure the notification channel.
                notificationChannel.setDescription(context.getChannelDescription());
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getContext(), channelId);
            builder.setAutoCancel(context.isAutoCancel())
                    .setDefaults(-1)
                    .setWhen(context.getWhen())
                    .setSmallIcon(context.getSmallIcon())
                    .setTicker(context.getTicker())
                    .setContentTitle(context.getTitle())
                    .setContentText(context.getMessage())
                    .setContentInfo("Info")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getMessage()))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getContext().getResources(), R.drawable.ic_wa_delete_for_everyone))
                    .setContentIntent(pendingIntent)
                    .setColor(ContextCompat.getColor(context.getContext(), R.color.colorPrimary));
            // Posting again with the same notification id replaces the earlier notification
            // instead of adding one.
            notificationManager.notify(context.getNotificationId(), builder.build());
            AppUtils.logEvent(context.getSource(), "Message", "Notification shown");
        } catch (Exception e) {
            AppUtils.logEvent(context.getSource(), "Error", "Notification: " + e.getMessage());
        }

    }
}
