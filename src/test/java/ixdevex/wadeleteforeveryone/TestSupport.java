package ixdevex.wadeleteforeveryone;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.models.NotificationInfo;
import ixdevex.wadeleteforeveryone.models.Toggle;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the tests: device state the app reads, and stored messages. */
final class TestSupport {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Turns this app's notification access on or off, as the system settings screen does. */
    static void setNotificationAccess(boolean enabled) {
        Settings.Secure.putString(context().getContentResolver(), "enabled_notification_listeners", enabled
                ? "com.ixdevex.wadeleteforeveryone/ixdevex.wadeleteforeveryone.service.WADeleteForEveryOneService" : "");
    }

    /** The state the intro leaves behind: row 1 of applicationCriticalInfo and the preference. */
    static void finishIntro(boolean proVersion) {
        NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context());
        helper.insertApplicationInfo(new Toggle(1, proVersion));
        helper.close();
        AppUtils.setInitialConfigurationDone(context(), true);
    }

    /** Stores one message as the capture service does. */
    static void store(String chat, String text, long postTime) {
        NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context());
        helper.insertNotification(new NotificationInfo("com.whatsapp", "0", chat, text,
                String.valueOf(postTime), "1", "not_deleted"), context());
        helper.close();
    }

    /** A notification as the messenger posts it for one new message. */
    static StatusBarNotification messengerNotification(String packageName, String title, String text) {
        Notification notification = new Notification.Builder(context(), "messages")
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setSortKey(String.valueOf(Notification.BADGE_ICON_SMALL))
                .build();
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, 0, notification,
                Process.myUserHandle(), System.currentTimeMillis());
    }

    /** The activity the app started last, taken off Robolectric's record. */
    static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The chats or messages list, laid out tall enough that every test row is bound. */
    static RecyclerView laidOutList(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.notificationHistory);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list;
    }
}
