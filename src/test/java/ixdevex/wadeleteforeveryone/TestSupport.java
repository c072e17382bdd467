/*
 * Shared helpers the tests use to put the Robolectric application into the state a screen reads at
 * startup, and to act on and inspect it afterwards. They write the listener-access secure setting,
 * the storage permissions, the external storage folder, the intro's database row and preference,
 * and stored messages. Other helpers build the intents a screen is opened with, drive the search
 * box and lay out a list. A few replay whole user flows (refusing then granting access, back or
 * rotation during the splash delay) with their assertions. All of them share one application
 * context and one storage folder for the duration of a test.
 */
package ixdevex.wadeleteforeveryone;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.models.NotificationInfo;
import ixdevex.wadeleteforeveryone.models.Toggle;
import ixdevex.wadeleteforeveryone.utils.AppUtils;
import ixdevex.wadeleteforeveryone.utils.MediaFileDeleter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the tests: device state the app reads, and stored messages. */
final class TestSupport {

    /**
     * Every helper goes through this one application, so settings, preferences, database and
     * permissions all land where the activities under test read them.
     */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Turns this app's notification access on or off, as the system settings screen does. */
    static void setNotificationAccess(boolean enabled) {
        // Writing replaces the whole setting, so switching off also drops any other listener
        // written earlier, and repeated calls simply overwrite.
        Settings.Secure.putString(context().getContentResolver(), "enabled_notification_listeners", enabled
                ? "com.ixdevex.wadeleteforeveryone/ixdevex.wadeleteforeveryone.service.WADeleteForEveryOneService" : "");
    }

    /** Grants both storage permissions, as the permission screen's request does once allowed. */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * External storage, where saved media is kept and looked for: target/test-storage, emptied at a
     * test's first call. One folder for every test, since FileProvider keeps the first root it sees.
     */
    static File storage() {
        // Comparing with the current external storage directory makes the wipe happen once per
        // test. Robolectric resets that directory between tests, so the first call sees another
        // path, empties and recreates the folder, and re-points both the shadow and
        // MediaFileDeleter.storageRoot. Later calls in the same test find them equal and keep the
        // files already written.
        File root = new File("target/test-storage").getAbsoluteFile();
        if (!root.equals(Environment.getExternalStorageDirectory())) {
            delete(root);
            root.mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(root.toPath());
            MediaFileDeleter.storageRoot = root.getAbsolutePath();
        }
        return root;
    }

    /**
     * Depth first: children are removed before their folder, since File.delete removes only empty
     * directories. listFiles gives null for a plain file or a missing path, which ends the
     * recursion there.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

    /** Writes a small file under the storage folder, with the given last-modified time. */
    static File writeFile(String path, long modified) throws IOException {
        // Goes through storage(), so the first write in a test also empties the folder; any
        // subfolders in the path are created first.
        File file = new File(storage(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is the path itself, so every file is non-empty and differs from the
            // others.
            out.write(path.getBytes("UTF-8"));
        }
        // Set only after the stream is closed, because writing would otherwise leave the current
        // time as last-modified.
        file.setLastModified(modified);
        return file;
    }

    /** The state the intro leaves behind: row 1 of applicationCriticalInfo and the preference. */
    static void finishIntro(boolean proVersion) {
        // Opens and closes its own helper so nothing stays open across a test; row id 1 is the one
        // the intro test later loads back with loadApplicationInfo(1).
        NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context());
        helper.insertApplicationInfo(new Toggle(1, proVersion));
        helper.close();
        AppUtils.setInitialConfigurationDone(context(), true);
    }

    /** Stores one message as the capture service does. */
    static void store(String chat, String text, long postTime) {
        NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context());
        // The post time is stored as a decimal string. Calls with the same chat name add messages
        // to one chat, so three calls for two names make two chats in the lists.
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
        // Notification id 1, no tag and the current time as post time; only the package, title and
        // text vary between calls.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, 0, notification,
                Process.myUserHandle(), System.currentTimeMillis());
    }

    /** The activity the app started last, taken off Robolectric's record. */
    static Intent nextStartedActivity() {
        // Each call takes one recorded start off Robolectric's queue, so a second call returns
        // null when only one activity was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** What the splash hands the messages screen to show all messages. */
    static Intent allMessages() {
        return new Intent().putExtra("incoming_source", "incoming_source_splash_screen");
    }

    /** What a row of the chats list hands the messages screen to show one chat. */
    static Intent chat(String chat, int count) {
        // The count travels as a string extra, as the chats list sends it.
        return new Intent().putExtra("incoming_source", "incoming_source_wa_contacts_adapter")
                .putExtra("incoming_source_wa_contacts_adapter_username", chat)
                .putExtra("contact_total_messages", String.valueOf(count));
    }

    /** Opens the screen's search box from its menu if it is closed, types the query and submits it. */
    static void search(Activity activity, String query) {
        // The menu action runs only while the box is hidden, so a second search in the same test
        // reuses the box that is already open.
        if (activity.findViewById(R.id.search_view).getVisibility() != View.VISIBLE) {
            ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        }
        EditText searchText = activity.findViewById(R.id.search_text);
        searchText.setText(query);
        // The search runs on the keyboard's search action, as a user submitting it would trigger.
        searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Taps Enable Permission on the access dialog and comes back from the listener settings
     * refused, then taps it again and comes back granted, each return as Android makes it (stop,
     * restart, the result, resume). One dialog is left showing after the refusal, none after.
     */
    static void refuseThenGrantAccess(ActivityController<? extends Activity> controller) {
        // The refused pass must leave the access dialog up, since the granted pass clicks it
        // again.
        for (boolean grant : new boolean[]{false, true}) {
            // The position button on the newest dialog is the Enable Permission action.
            ShadowDialog.getLatestDialog().findViewById(R.id.position).performClick();
            ShadowActivity.IntentForResult settings = shadowOf(controller.get()).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.intent.getAction());
            assertEquals(101, settings.requestCode);
            setNotificationAccess(grant);
            // This order copies Android's return from a started activity: the result arrives after
            // restart and start but before resume. The setting is changed first, so both the
            // result handling and the resume see the new state.
            controller.pause().stop().restart().start();
            shadowOf(controller.get()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            controller.resume();
            // Runs work the screen posted on resume, so the toast and any dialog exist before they
            // are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(context().getString(grant ? R.string.permission_enabled : R.string.permission_disabled),
                    ShadowToast.getTextOfLatestToast());
            // Counts dialogs still showing, not dialogs ever created, so a refusal that stacks a
            // second dialog over the first fails with 2.
            int showing = 0;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) showing++;
            assertEquals("dialogs showing", grant ? 0 : 1, showing);
        }
    }

    /**
     * Back pressed during a first run's splash delay leaves no disclaimer; after the later run's
     * set-up, a rotation during the delay opens the chats list once.
     */
    static void assertBackOrARotationDuringTheDelayLeavesOneNextStep(Class<? extends Activity> splash, Runnable laterRun, Class<?> chats) {
        // setup() runs create through resume, which starts the splash delay; back and destroy
        // happen before the clock moves, so the pending step must be dropped.
        ActivityController<? extends Activity> firstRun = Robolectric.buildActivity(splash).setup();
        firstRun.get().onBackPressed();
        firstRun.pause().stop().destroy();
        // One second of main-looper time, the same the launch tests use to get past the delay.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull("no disclaimer once the splash is closed", ShadowDialog.getLatestDialog());

        laterRun.run();
        // recreate() destroys and rebuilds the splash as a rotation does, so two delays are
        // started unless the first is cancelled.
        Robolectric.buildActivity(splash).setup().recreate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(chats.getName(), nextStartedActivity().getComponent().getClassName());
        // A second recorded start would mean both the old and the new instance routed.
        assertNull("the chats list opened once", nextStartedActivity());
    }

    /** The chats or messages list, laid out tall enough that every test row is bound. */
    static RecyclerView laidOutList(Activity activity) {
        // Without this measure and layout pass no row is bound, and
        // findViewHolderForAdapterPosition returns null. A 480 by 3000 pixel box is tall enough
        // for the few rows the tests store.
        RecyclerView list = activity.findViewById(R.id.notificationHistory);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list;
    }
}
