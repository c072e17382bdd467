/*
 * Creates the notification listener service fresh for each test and feeds it synthetic messenger
 * notifications built by TestSupport. Each test then inspects two outputs: the rows
 * NotificationDatabaseHelper stored, and the notifications the app itself posted through
 * NotificationManager. Every read opens and closes its own helper, so counts see what the service
 * has written so far. The tests cover storage from both package names, the deletion alert, the
 * setting that stops saving, the filters that drop non-message notifications, and a duplicate
 * check that compares only with the immediately preceding message, ignoring case.
 */
package ixdevex.wadeleteforeveryone;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import com.ixdevex.wadeleteforeveryone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.models.NotificationInfo;
import ixdevex.wadeleteforeveryone.service.WADeleteForEveryOneService;

import static ixdevex.wadeleteforeveryone.TestSupport.context;
import static ixdevex.wadeleteforeveryone.TestSupport.messengerNotification;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The notification listener that stores messenger notifications and alerts on deletions. */
@RunWith(RobolectricTestRunner.class)
public class CaptureServiceTest {

    /**
     * The id under which the service posts its deletion alert, used to read that alert back from
     * the shadow manager.
     */
    private static final int DELETED_ALERT_ID = 11082507;
    private WADeleteForEveryOneService service;

    @Before
    public void createService() {
        TestSupport.finishIntro(false);
        // create() runs onCreate only; the tests then call onNotificationPosted directly, with no
        // system binding involved.
        service = Robolectric.buildService(WADeleteForEveryOneService.class).create().get();
    }

    private static List<NotificationInfo> stored() {
        NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context());
        // This load hides some rows, as noted on storedCount, so row totals are always checked
        // through storedCount instead.
        List<NotificationInfo> rows = helper.loadNotifications(context(), "com.ixdevex.wadeleteforeveryone.all");
        helper.close();
        return rows;
    }

    /** Every stored row: loadNotifications would hide rows titled "WhatsApp". */
    private static long storedCount() {
        NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context());
        long count = helper.countNotifications();
        helper.close();
        return count;
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void storesMessagesFromBothMessengers() {
        service.onNotificationPosted(messengerNotification("com.whatsapp", "Alice", "Hello"));
        service.onNotificationPosted(messengerNotification("com.whatsapp.w4b", "Shop", "Your order is ready"));

        List<NotificationInfo> rows = stored();
        assertEquals(2L, storedCount());
        // Row order from the load isn't relied on. The row titled as the first sender is picked
        // from whichever of the two comes back first.
        NotificationInfo alice = rows.get(0).getTitle().equals("Alice") ? rows.get(0) : rows.get(1);
        assertEquals("com.whatsapp", alice.getPackageName());
        assertEquals("Hello", alice.getText());
        // An ordinary message raises no notification from the app itself.
        assertEquals(0, notifications().size());
    }

    @Test
    public void deletedMessageRaisesTheAppsAlertAndIsStored() {
        service.onNotificationPosted(messengerNotification("com.whatsapp", "Alice", "This message was deleted"));

        Notification alert = notifications().getNotification(DELETED_ALERT_ID);
        // The alert's title is the sender name, a space, then the localized deletion text.
        assertEquals("Alice " + context().getString(R.string.has_deleted_a_message_in_whatsApp),
                alert.extras.getString(Notification.EXTRA_TITLE));
        // The deletion notice is stored as a row as well as raising the alert.
        assertEquals(1L, storedCount());
    }

    @Test
    public void stopSavingSettingStoresNothingButStillAlerts() {
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(context().getString(R.string.key_stop_saving_notifications), true).commit();

        service.onNotificationPosted(messengerNotification("com.whatsapp", "Alice", "Hello"));
        service.onNotificationPosted(messengerNotification("com.whatsapp", "Alice", "This message was deleted"));

        assertEquals(0L, storedCount());
        // With saving off, neither message is stored, yet the deletion notice still raises exactly
        // one alert; the plain message raises none.
        assertEquals(1, notifications().size());
    }

    @Test
    public void filtersSkipWhatIsNotANewMessage() {
        StatusBarNotification ongoing = messengerNotification("com.whatsapp", "Alice", "Call in progress");
        // Each variant is otherwise an ordinary message from an accepted package, so the flag,
        // template or sort key alone must cause the skip.
        ongoing.getNotification().flags |= Notification.FLAG_ONGOING_EVENT;
        StatusBarNotification noClear = messengerNotification("com.whatsapp", "Alice", "Backup running");
        noClear.getNotification().flags |= Notification.FLAG_NO_CLEAR;
        StatusBarNotification inbox = messengerNotification("com.whatsapp", "Alice", "2 new messages");
        inbox.getNotification().extras.putString(Notification.EXTRA_TEMPLATE, Notification.InboxStyle.class.getName());
        StatusBarNotification otherSortKey = messengerNotification("com.whatsapp", "Alice", "Summary");
        // The sort key is written straight into the notification's private field. A key of "2" on
        // an ordinary message must on its own make the service skip it.
        ReflectionHelpers.setField(otherSortKey.getNotification(), "mSortKey", "2");

        StatusBarNotification[] skipped = {
                messengerNotification("com.example.chat", "Alice", "Hello"),
                messengerNotification("com.whatsapp", "WhatsApp", "Hello"),
                messengerNotification("com.whatsapp", "Alice", "Checking for new messages"),
                ongoing, noClear, inbox, otherSortKey,
        };
        for (StatusBarNotification notification : skipped) {
            service.onNotificationPosted(notification);
            // The count is checked after every post, so the first notification that gets stored
            // fails the test with its extras as the message.
            assertEquals(notification.getNotification().extras.toString(), 0L, storedCount());
        }
    }

    @Test
    public void onlyAConsecutiveRepeatIsSkipped() {
        service.onNotificationPosted(messengerNotification("com.whatsapp", "Alice", "Hello"));
        // Same sender and text as the previous post, differing only in case, is treated as a
        // repeat and dropped.
        service.onNotificationPosted(messengerNotification("com.whatsapp", "ALICE", "hello"));
        assertEquals(1L, storedCount());

        service.onNotificationPosted(messengerNotification("com.whatsapp", "Bob", "Hi"));
        // The same message, sent again after a different sender, is stored. The check compares
        // only with the previous notification, so the total reaches three.
        service.onNotificationPosted(messengerNotification("com.whatsapp", "Alice", "Hello"));
        assertEquals(3L, storedCount());
    }
}
