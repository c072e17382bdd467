/*
 * Drives the contacts screen: stored rows grouped into one row per sender, search filtering, the
 * empty and no-results states, the notification-access prompt, the banner shown when saving is
 * off, and the menu. Each test sets notification access and the intro state before building the
 * activity, because the screen acts on them during setup. Rows are stored through TestSupport
 * beforehand, and the main looper is idled so they are loaded before views are inspected. List
 * checks go through TestSupport.laidOutList so that row view holders exist when looked up by
 * position.
 */
package ixdevex.wadeleteforeveryone;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdevex.moreappslib.views.activities.MoreAppsLibraryActivity;
import com.ixdevex.wadeleteforeveryone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ixdevex.wadeleteforeveryone.activities.SettingsActivity;
import ixdevex.wadeleteforeveryone.activities.WAContactsActivity;
import ixdevex.wadeleteforeveryone.activities.WAMessagesActivity;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsScreenTest {

    /**
     * One timestamp is captured at class load, so the stored times and the expected labels share
     * the same reference.
     */
    private static final long NOW = System.currentTimeMillis();

    private WAContactsActivity open() {
        WAContactsActivity activity = Robolectric.buildActivity(WAContactsActivity.class).setup().get();
        // Runs whatever the activity posted during setup, so the list reflects the stored rows
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, so this
        // needs a list that has already been measured and laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOneRowPerChatAndRowTapOpensThatChat() {
        TestSupport.setNotificationAccess(true);
        TestSupport.finishIntro(false);
        // Three rows from two senders, stored 2 hours, 1 hour and 1 minute ago, with the first
        // sender's newest row stored last.
        TestSupport.store("Alice", "older from Alice", NOW - 7_200_000L);
        TestSupport.store("Bob", "from Bob", NOW - 3_600_000L);
        TestSupport.store("Alice", "newest from Alice", NOW - 60_000L);

        WAContactsActivity activity = open();
        RecyclerView list = TestSupport.laidOutList(activity);

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // The order of the two chats isn't fixed, so the first sender's position is found by name
        // and the other chat sits at 1 minus that.
        int alice = rowText(list, 0, R.id.contact_name).equals("Alice") ? 0 : 1;
        assertEquals("Alice", rowText(list, alice, R.id.contact_name));
        // The chat row shows its newest message. The count reaches the format resource as the
        // string "2", and the time is formatDateLabel of the newest timestamp.
        assertEquals("newest from Alice", rowText(list, alice, R.id.last_message));
        assertEquals(activity.getString(R.string.contact_messages_count, "2"), rowText(list, alice, R.id.message_count));
        assertEquals(AppUtils.formatDateLabel(NOW - 60_000L, activity), rowText(list, alice, R.id.contact_time));
        assertEquals("Bob", rowText(list, 1 - alice, R.id.contact_name));

        list.findViewHolderForAdapterPosition(alice).itemView.performClick();

        Intent next = TestSupport.nextStartedActivity();
        assertEquals(WAMessagesActivity.class.getName(), next.getComponent().getClassName());
        // The tap hands the chat over in extras: the source tag, the sender name, and the message
        // total as a string.
        assertEquals("incoming_source_wa_contacts_adapter", next.getStringExtra("incoming_source"));
        assertEquals("Alice", next.getStringExtra("incoming_source_wa_contacts_adapter_username"));
        assertEquals("2", next.getStringExtra("contact_total_messages"));
    }

    @Test
    public void searchFiltersByNameShowsNoResultsAndEmptyTextRestores() {
        TestSupport.setNotificationAccess(true);
        TestSupport.finishIntro(false);
        TestSupport.store("Alice", "hi", NOW - 60_000L);
        TestSupport.store("Bob", "hello", NOW - 120_000L);
        WAContactsActivity activity = open();

        // Uppercase input still matches the second sender, so the name filter ignores case.
        TestSupport.search(activity, "BO");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_view).getVisibility());
        RecyclerView list = TestSupport.laidOutList(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bob", rowText(list, 0, R.id.contact_name));

        // A query with no matches hides the list and reuses the empty-state view, with the query
        // quoted after the no-results text.
        TestSupport.search(activity, "zed");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_notifications).getVisibility());
        assertEquals(activity.getString(R.string.no_results_found) + " for 'zed'",
                ((TextView) activity.findViewById(R.id.connection_erorr_message)).getText().toString());

        // The clear button restores the full list. The list is laid out again because its contents
        // changed.
        activity.findViewById(R.id.search_clear).performClick();
        list = TestSupport.laidOutList(activity);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void nothingStoredShowsEmptyState() {
        TestSupport.setNotificationAccess(true);
        TestSupport.finishIntro(false);
        WAContactsActivity activity = open();

        // With nothing stored, the list is gone and the message is the no-notifications text
        // rather than the no-results one.
        assertEquals(View.GONE, activity.findViewById(R.id.notificationHistory).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_notifications).getVisibility());
        assertEquals(activity.getString(R.string.no_notifications_saved),
                ((TextView) activity.findViewById(R.id.connection_erorr_message)).getText().toString());
    }

    @Test
    public void accessOffAsksForItUntilGrantedAndThenShowsTheList() {
        TestSupport.setNotificationAccess(false);
        TestSupport.finishIntro(false);
        ActivityController<WAContactsActivity> controller = Robolectric.buildActivity(WAContactsActivity.class).setup();
        // The access prompt is already showing right after setup, before any looper idle.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Once access is granted the screen continues to its normal content, which here is the
        // empty state because nothing was stored.
        TestSupport.refuseThenGrantAccess(controller);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.rl_no_notifications).getVisibility());
    }

    @Test
    public void logDisabledBannerLeadsToSettings() {
        TestSupport.setNotificationAccess(true);
        TestSupport.finishIntro(false);
        // commit writes synchronously, so the setting is in place before the activity reads it
        // during setup.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                .putBoolean(TestSupport.context().getString(R.string.key_stop_saving_notifications), true).commit();
        WAContactsActivity activity = open();

        View banner = activity.findViewById(R.id.log_disabled);
        assertEquals(View.VISIBLE, banner.getVisibility());
        activity.findViewById(R.id.enable_log).performClick();

        assertEquals(SettingsActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensSettingsAndMoreApps() {
        TestSupport.setNotificationAccess(true);
        TestSupport.finishIntro(false);
        WAContactsActivity activity = open();

        // Each click's started intent is taken from the queue in turn, so the second check sees
        // only the second screen.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.more_apps);
        assertEquals(MoreAppsLibraryActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
    }
}
