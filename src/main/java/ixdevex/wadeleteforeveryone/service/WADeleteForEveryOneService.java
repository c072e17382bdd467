/*
 * Listens to status-bar notifications and keeps only those from the two WhatsApp package names.
 * extractTitle and extractText turn each one into a title and a text, returning skip markers for
 * content to ignore. Text recognised by DeletedMessageDetector raises a local alert through
 * showDeletedNotification before any further filtering. The notification is then stored through
 * NotificationDatabaseHelper only if it passes the sort-key, ongoing, clearable, inbox-style,
 * duplicate and stop-saving checks. The last stored package, title and text are kept in fields so
 * that consecutive identical posts are stored once.
 */
package ixdevex.wadeleteforeveryone.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.activities.SplashScreenActivity;
import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.notification.DeletedMessageDetector;
import ixdevex.wadeleteforeveryone.notification.NotificationHelper;
import ixdevex.wadeleteforeveryone.models.NotificationData;
import ixdevex.wadeleteforeveryone.models.NotificationInfo;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class WADeleteForEveryOneService extends NotificationListenerService {

    //Marker values meaning the notification should be ignored
    private static final String WA_DELETE_FOR_EVERYONE_SKIP_NOTIFICATION_TITLE = "wa_delete_for_everyone_skip_notification_title_#4fd&^%&";
    private static final String WA_DELETE_FOR_EVERYONE_SKIP_NOTIFICATION_DESCRIPTION = "wa_delete_for_everyone_skip_notification_description_#fyu&U$^%&";
    private static final String NOTIFICATION_STATUS_NOT_DELETE = "not_deleted";

    /**
     * Lower-cased package, title and text of the last stored notification. They start empty and
     * change only after an insert, so the same content posted again is skipped even if its id or
     * post time differs.
     */
    String lastPackage = "";
    String lastTitle = "", lastText = "";

    ArrayList<Object> cachedTitles = new ArrayList<>();
    ArrayList<Object> cachedTexts = new ArrayList<>();
    JSONArray titleArray = new JSONArray();
    JSONArray textArray = new JSONArray();

    ArrayList<Object> previousTitles = new ArrayList<>();
    ArrayList<Object> previousTexts = new ArrayList<>();
    JSONArray previousTitleArray = new JSONArray();
    JSONArray previousTextArray = new JSONArray();

    Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // showDeletedNotification and the stop-saving check both read this context, so they depend
        // on onCreate having run first.
        context = this.getApplicationContext();

        //Clear any cached notification content
        if (cachedTitles.size() > 0) {
            cachedTitles.clear();
        }
        if (cachedTexts.size() > 0) {
            cachedTexts.clear();
        }
        if (previousTitles.size() > 0) {
            cachedTitles.clear();
        }
        if (previousTexts.size() > 0) {
            cachedTexts.clear();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder iBinder = super.onBind(intent);
        // The permission flag is set true here and false in onUnbind, so it follows whether the
        // system currently has the listener bound.
        AppUtils.setNotificationServicePermission(getApplicationContext(), true);
        AppUtils.logEvent("WADeleteForEveryOneService", "Message", "onBind");
        return iBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boolean onUnbind = super.onUnbind(intent);
        AppUtils.setNotificationServicePermission(getApplicationContext(), false);
        AppUtils.logEvent("WADeleteForEveryOneService", "Message", "onUnbind");
        return onUnbind;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {

        // Any exception inside is logged and swallowed, so a malformed notification is simply not
        // stored.
        try {

            Bundle extras = statusBarNotification.getNotification().extras;

            final String packageName = statusBarNotification.getPackageName();

            if (!isWhatsAppPackage(packageName)) return;

            // Both helpers return markers instead of null, so the equals checks below cannot throw
            // on a missing title or text.
            String title = extractTitle(extras);
            String text = extractText(statusBarNotification, extras);

            //if title is missing then return;
            if (title.equals(WA_DELETE_FOR_EVERYONE_SKIP_NOTIFICATION_TITLE)) return;

            //if description is missing then return;
            if (text.equals(WA_DELETE_FOR_EVERYONE_SKIP_NOTIFICATION_DESCRIPTION))
                return;

            //To find deleted message from text of notification
            if (DeletedMessageDetector.isDeletedMessage(text)) {
                // The alert is raised before the filters below, so an ongoing, inbox-style,
                // duplicate or unsaved notification can still trigger it.
                showDeletedNotification(title);
            }

            // The checks run in this order, and any one of them ends processing without storing
            // anything.
            if (isOtherSortKey(statusBarNotification)) {
                return;
            }

            if (statusBarNotification.isOngoing()) {
                return;
            }

            if (!statusBarNotification.isClearable()) {
                return;
            }

            if (isInboxStyle(extras)) {
                return;
            }

            // Comparing lower-cased values makes the duplicate check case-insensitive. For
            // example, "Hi" followed by "hi" from the same sender and package is stored once.
            if (lastPackage.equals(packageName.toLowerCase())
                    && lastTitle.equals(title.toLowerCase())
                    && lastText.equals(text.toLowerCase())) {
                return;
            }

            // The stop-saving setting keeps the deleted-message alert but stores nothing.
            if (AppUtils.isStopSavingNotifications(context)) {
                return;
            }

            int icon = getIcon(extras, statusBarNotification);


            // A new helper is opened for each stored notification and closed right after the
            // insert.
            NotificationDatabaseHelper notificationDatabaseHelper = new NotificationDatabaseHelper(getApplicationContext());

            long postTime = statusBarNotification.getPostTime();
            String id = String.valueOf(statusBarNotification.getId());

            // Icon, post time and id are stored as strings, and the status always starts as
            // not_deleted.
            NotificationInfo notificationInfo = new NotificationInfo(packageName, String.valueOf(icon), title,
                    text, String.valueOf(postTime), id, NOTIFICATION_STATUS_NOT_DELETE);

            //Inserting in the database
            notificationDatabaseHelper.insertNotification(notificationInfo, getApplicationContext());

            notificationDatabaseHelper.close();

            // Updated only after a successful insert, so skipped notifications never become the
            // duplicate reference.
            lastPackage = packageName.toLowerCase();
            lastTitle = title.toLowerCase();
            lastText = text.toLowerCase();

            //Logging it into Log
            AppUtils.logEvent("WADeleteForEveryOneService", "Message", "Notification Saved");

        } catch (Exception e) {
            Log.e("WADFEOService", "Exception: " + e.getMessage());
            AppUtils.logEvent("WADeleteForEveryOneService", "Error", "onNotificationPosted " + e.getMessage());
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    public int getIcon(Bundle extras, StatusBarNotification statusBarNotification) {

        // This starting value is returned only if reading the extras throws. A missing
        // android.icon makes getInt return 0, which falls through to the notification's icon
        // field.
        int smallIcon = 11;
        try {
            smallIcon = extras.getInt("android.icon");
            if (smallIcon == 0) {
                return statusBarNotification.getNotification().icon;
            }
        } catch (Exception ignored) {

        }
        return smallIcon;
    }

    private String extractTitle(Bundle extras) {
        String title = WA_DELETE_FOR_EVERYONE_SKIP_NOTIFICATION_TITLE;
        try {
            // The self display name takes priority over EXTRA_TITLE. If it is present but blank,
            // the notification is skipped instead of falling back.
            CharSequence t = extras.getCharSequence(Notification.EXTRA_SELF_DISPLAY_NAME);
            if (t != null) {
                title = t.toString().trim();
                if (title.isEmpty()) {
                    /*An empty self display name means the notification is skipped*/
                    return WA_DELETE_FOR_EVERYONE_SKIP_NOTIFICATION_TITLE;
                }
            } else {
                t = extras.getCharSequence(Notification.EXTRA_TITLE);
                if (!TextUtils.isEmpty(t)) {
                    title = t.toString().trim();
                } else {
                    return WA_DELETE_FOR_EVERYONE_SKIP_NOTIFICATION_TITLE;
                }
            }

            // A title of just "WhatsApp", in any case, is skipped, as is any failure while reading
            // the extras.
            if (title.equalsIgnoreCase("WhatsApp")) {
                return WA_DELETE_FOR_EVERYONE_SKIP_NOTIFICATION_TITLE;
            }
        } catch (Exception e) {
            return WA_DELETE_FOR_EVERYONE_SKIP_NOTIFICATION_TITLE;
        }
        return title;
    }

    /**
     * Takes the trimmed EXTRA_TEXT, else the ticker text, else EXTRA_INFO_TEXT. When all are
     * missing or blank the skip marker stays in place.
     */
    private String extractText(StatusBarNotification statusBarNotification, Bundle extras) {
        String text = WA_DELETE_FOR_EVERYONE_SKIP_NOTIFICATION_DESCRIPTION;

        CharSequence t = extras.getCharSequence(Notification.EXTRA_TEXT);

        if (t != null && !t.toString().trim().isEmpty()) {
            text = t.toString().trim();
        }

        // Each fallback runs only while text still equals the marker, so the first non-blank
        // source wins. For example, a blank EXTRA_TEXT with ticker "Ann: hi" yields "Ann: hi".
        if (text.equals(WA_DELETE_FOR_EVERYONE_SKIP_NOTIFICATION_DESCRIPTION)) {
            t = statusBarNotification.getNotification().tickerText;

            if (t != null && !t.toString().trim().isEmpty()) {
                text = t.toString().trim();
            }
        }
        if (text.equals(WA_DELETE_FOR_EVERYONE_SKIP_NOTIFICATION_DESCRIPTION)) {
            t = extras.getCharSequence(Notification.EXTRA_INFO_TEXT);

            if (t != null && !t.toString().trim().isEmpty()) {
                text = t.toString().trim();
            }
        }

//       Checking if text is checking for new messages

        if (text.equalsIgnoreCase("Checking for new messages")) {
            return WA_DELETE_FOR_EVERYONE_SKIP_NOTIFICATION_DESCRIPTION;
        }

        return text;

    }

    private boolean isWhatsAppPackage(String packageName) {

        // Exact, case-sensitive match on the package name.
        if (packageName.equals("com.whatsapp")) {
            return true;
        } else if (packageName.equals("com.whatsapp.w4b")) {
            return true;
        }

        return false;
    }

    public boolean isOtherSortKey(StatusBarNotification statusBarNotification) {

        // Below KITKAT_WATCH no sort key is read and every notification passes. From that level
        // on, a null key, an exception, or any key other than the decimal string of
        // Notification.BADGE_ICON_SMALL makes this return true, which filters the notification
        // out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {

            try {
                if (statusBarNotification.getNotification().getSortKey() == null) {
                    return true;
                }

                return !statusBarNotification.getNotification().getSortKey().equalsIgnoreCase(Notification.BADGE_ICON_SMALL + "");

            } catch (Exception e) {
                return true;
            }


        }
        return false;
    }

    public boolean isInboxStyle(Bundle extras) {
        try {
            // The template extra holds the style class name. A value containing InboxStyle, or a
            // failure reading it, filters the notification out.
            CharSequence notTempString = extras.getCharSequence(Notification.EXTRA_TEMPLATE);
            if (notTempString != null
                    && !notTempString.toString().trim().isEmpty()) {
                String template = notTempString.toString().trim();

                if (template.contains("InboxStyle")) {

                    return true;
                }
            }
        } catch (Exception e) {
            return true;
        }

        return false;
    }

    public void showDeletedNotification(String title) {
        // The description puts the sender title before a localized string, for example "Ann" plus
        // the resource text. Tapping the alert opens SplashScreenActivity.
        String notDescription = title + " " + context.getResources().getString(R.string.has_deleted_a_message_in_whatsApp);

        //Text asking the user to tap the notification
        String tapMessage = context.getResources().getString(R.string.tap_to_see_the_deleted_message);

        // Every argument except the description and timestamp is fixed, so successive alerts
        // differ only in the sender title and post time.
        NotificationData notificationData = new NotificationData("Deleted", context,
                new Intent(context, SplashScreenActivity.class),
                "WhatsApp Deleted Messages", notDescription, "WhatsApp Deleted Messages", notDescription, tapMessage,
                R.drawable.ic_wa_deleted_notification, true, System.currentTimeMillis(), 11082507);

//        In order to show the deleted notification
        NotificationHelper.showNotification(notificationData);

    }

}
