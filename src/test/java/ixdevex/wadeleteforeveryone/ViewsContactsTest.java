/*
 * Exercises the chats list screen: one row per stored chat with its newest message and message
 * count. It also covers search filtering, the log-disabled banner and the access dialog. Every
 * test starts from access granted and a finished free intro, then stores messages and opens the
 * screen, letting posted loading run before it reads anything. Rows are read only after
 * TestSupport.laidOutList has bound them. Taps and menu items are checked through the next
 * activity or service Robolectric recorded.
 */
package ixdevex.wadeleteforeveryone;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdevex.wadeleteforeveryone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ixdevex.wadeleteforeveryone.service.FileMonitoringService;
import ixdevex.wadeleteforeveryone.views.activities.MediaActivity;
import ixdevex.wadeleteforeveryone.views.activities.SettingsActivity;
import ixdevex.wadeleteforeveryone.views.activities.WAContactsActivity;
import ixdevex.wadeleteforeveryone.views.activities.WAMessagesActivity;

import static ixdevex.wadeleteforeveryone.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other version's chats list: its rows lead to its own messages, settings and deleted media. */
@RunWith(RobolectricTestRunner.class)
public class ViewsContactsTest {

    /**
     * Read once when the class loads; post times are offsets from it, so their order is fixed
     * however long the run takes.
     */
    private static final long NOW = System.currentTimeMillis();

    @Before
    public void introDoneWithAccess() {
        // Runs before each test; the access test switches it off again afterwards.
        TestSupport.setNotificationAccess(true);
        TestSupport.finishIntro(false);
    }

    private static WAContactsActivity open() {
        WAContactsActivity activity = Robolectric.buildActivity(WAContactsActivity.class).setup().get();
        // The chat list is filled by posted work, so the looper is idled before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // Works only on a laid-out list, since unbound positions give a null holder.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static String nextScreen() {
        return TestSupport.nextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsEachChatWithItsCountStartsMediaKeepingAndLeadsToItsOwnScreens() {
        TestSupport.store("Alice", "older from Alice", NOW - 7_200_000L);
        TestSupport.store("Bob", "from Bob", NOW - 3_600_000L);
        TestSupport.store("Alice", "newest from Alice", NOW - 60_000L);
        WAContactsActivity activity = open();

        // Opening the list with default preferences starts FileMonitoringService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FileMonitoringService.class.getName(), service.getComponent().getClassName());
        RecyclerView list = TestSupport.laidOutList(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        // The order of the two chats is not asserted, so Alice's position is found from row 0.
        int alice = rowText(list, 0, R.id.contact_name).equals("Alice") ? 0 : 1;
        // Alice has two messages. Her row shows the newer one, 60 seconds old against 2 hours, and
        // a count of 2.
        assertEquals("newest from Alice", rowText(list, alice, R.id.last_message));
        assertEquals(activity.getString(R.string.contact_messages_count, "2"), rowText(list, alice, R.id.message_count));
        assertEquals("Bob", rowText(list, 1 - alice, R.id.contact_name));

        list.findViewHolderForAdapterPosition(alice).itemView.performClick();
        Intent chat = TestSupport.nextStartedActivity();
        assertEquals(WAMessagesActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Alice", chat.getStringExtra("incoming_source_wa_contacts_adapter_username"));
        // The count goes on as a string, matching TestSupport.chat.
        assertEquals("2", chat.getStringExtra("contact_total_messages"));

        shadowOf(activity).clickMenuItem(R.id.action_media);
        assertEquals(MediaActivity.class.getName(), nextScreen());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), nextScreen());
    }

    @Test
    public void searchKeepsMatchingChatsAndQuotesAMissingNameAsText() {
        TestSupport.store("Alice", "hi", NOW - 60_000L);
        TestSupport.store("Bob", "hello", NOW - 120_000L);
        WAContactsActivity activity = open();

        // Uppercase "BO" still finds Bob, so matching ignores case.
        TestSupport.search(activity, "BO");
        RecyclerView list = TestSupport.laidOutList(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bob", rowText(list, 0, R.id.contact_name));

        // A query holding markup finds nothing and is shown back in quotes exactly as typed, not
        // read as markup.
        TestSupport.search(activity, "<b>x");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_notifications).getVisibility());
        assertEquals(activity.getString(R.string.no_results_found) + " for '<b>x'",
                ((TextView) activity.findViewById(R.id.connection_erorr_message)).getText().toString());
    }

    @Test
    public void logDisabledBannerLeadsToItsOwnSettings() {
        // The stop-saving preference is set before open, which is what shows the banner.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(context().getString(R.string.key_stop_saving_notifications), true).commit();
        WAContactsActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.log_disabled).getVisibility());
        activity.findViewById(R.id.enable_log).performClick();
        assertEquals(SettingsActivity.class.getName(), nextScreen());
    }

    @Test
    public void accessOffAsksForItAndOnceGrantedShowsTheEmptyState() {
        TestSupport.setNotificationAccess(false);
        // With access off, setup alone leaves the access dialog showing.
        ActivityController<WAContactsActivity> controller = Robolectric.buildActivity(WAContactsActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        TestSupport.refuseThenGrantAccess(controller);
        WAContactsActivity activity = controller.get();
        // No messages were stored, so after the grant the screen shows the no-notifications
        // message rather than the search one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_notifications).getVisibility());
        assertEquals(activity.getString(R.string.no_notifications_saved),
                ((TextView) activity.findViewById(R.id.connection_erorr_message)).getText().toString());
    }
}
