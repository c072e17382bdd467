/*
 * Exercises the messages screen in its two modes: all messages from the splash, or one chat from
 * the chats list. The tests cover the media-keeping service start, search, clearing a chat as pro
 * or free user, the review prompts and the access dialog. Most tests start from twoChats, which
 * grants access, finishes the intro and stores three messages at fixed offsets from NOW. Results
 * are read from the laid-out list, the next started activity, the newest dialog, or stored(),
 * which asks the database directly.
 */
package ixdevex.wadeleteforeveryone;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdevex.wadeleteforeveryone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ixdevex.wadeleteforeveryone.activities.InAppBillingActivity;
import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.service.FileMonitoringService;
import ixdevex.wadeleteforeveryone.utils.AppUtils;
import ixdevex.wadeleteforeveryone.views.activities.MediaActivity;
import ixdevex.wadeleteforeveryone.views.activities.SettingsActivity;
import ixdevex.wadeleteforeveryone.views.activities.WAMessagesActivity;

import static ixdevex.wadeleteforeveryone.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other version's messages screen: all messages or one chat, with its own menu and settings. */
@RunWith(RobolectricTestRunner.class)
public class ViewsMessagesTest {

    private static final long NOW = System.currentTimeMillis();

    private static WAMessagesActivity open(Intent intent) {
        WAMessagesActivity activity = Robolectric.buildActivity(WAMessagesActivity.class, intent).setup().get();
        // Loading is posted work, so the looper is idled before the test reads the list.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WAMessagesActivity openAll() {
        return open(TestSupport.allMessages());
    }

    private static WAMessagesActivity openChat(String chat, int count) {
        return open(TestSupport.chat(chat, count));
    }

    /** Intro done (free or pro), access granted, Alice with two messages and Bob with one. */
    private static void twoChats(boolean pro) {
        TestSupport.setNotificationAccess(true);
        TestSupport.finishIntro(pro);
        // Post times of 2 hours, 1 hour and 1 minute ago put newest-first rows in the order Alice
        // "second", Bob, Alice "first".
        TestSupport.store("Alice", "first", NOW - 7_200_000L);
        // Bob's text is a deletion notice in German, which the screen shows with its deleted
        // label, as the first test checks.
        TestSupport.store("Bob", "Diese Nachricht wurde gelöscht", NOW - 3_600_000L);
        TestSupport.store("Alice", "second", NOW - 60_000L);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts what the database still holds for a chat, apart from the screen, to check what
     * clearing removed.
     */
    private static int stored(String chat) {
        NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context());
        int rows = helper.loadNotifications(context(), chat).size();
        helper.close();
        return rows;
    }

    private static String nextScreen() {
        return TestSupport.nextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void allMessagesNewestFirstWithDeletedMarkedStartsMediaKeepingAndLeadsToItsOwnScreens() {
        twoChats(false);
        WAMessagesActivity activity = openAll();

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FileMonitoringService.class.getName(), service.getComponent().getClassName());
        RecyclerView list = TestSupport.laidOutList(activity);
        // Three messages give four rows, one more than the messages shown.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Alice", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.name));
        // startsWith, since the row may carry more text after the message.
        assertTrue(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.message).startsWith("second"));
        // Row 1 is Bob's message, one hour old, between Alice's two.
        assertTrue(text(list.findViewHolderForAdapterPosition(1).itemView, R.id.message)
                .startsWith(activity.getString(R.string.this_message_was_deleted_red_background)));

        shadowOf(activity).clickMenuItem(R.id.action_media);
        assertEquals(MediaActivity.class.getName(), nextScreen());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), nextScreen());
    }

    @Test
    public void noMediaKeepingWhenEveryMediaTypeIsSwitchedOff() {
        twoChats(false);
        // With all six media types switched off, opening the list starts no service, unlike the
        // first test with defaults.
        for (int key : new int[]{R.string.key_media_type_images, R.string.key_media_type_videos, R.string.key_media_type_audio,
                R.string.key_media_type_voice_notes, R.string.key_media_type_gif, R.string.key_media_type_documents}) {
            PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean(context().getString(key), false).commit();
        }
        openAll();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aChatWithMoreStoredThanShownOffersItsOwnSettingsInTheFooter() {
        twoChats(false);
        // Count 3 is passed while Alice has only two messages; the list shows those two plus a
        // footer at position 2, whose chat_view opens settings.
        WAMessagesActivity activity = openChat("Alice", 3);
        RecyclerView list = TestSupport.laidOutList(activity);
        assertEquals(3, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.chat_view).performClick();
        assertEquals(SettingsActivity.class.getName(), nextScreen());
    }

    @Test
    public void searchQuotesTheQueryAsTextWhenNothingMatches() {
        twoChats(false);
        WAMessagesActivity activity = openChat("Alice", 2);
        // "SEC" matches "second" ignoring case; the two rows are that match plus the extra row.
        TestSupport.search(activity, "SEC");
        assertEquals(2, TestSupport.laidOutList(activity).getAdapter().getItemCount());

        // Markup and an ampersand are quoted back literally.
        TestSupport.search(activity, "a<b>&c");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_notifications).getVisibility());
        assertEquals(activity.getString(R.string.no_results_found) + " for 'a<b>&c'",
                ((TextView) activity.findViewById(R.id.connection_erorr_message)).getText().toString());
    }

    @Test
    public void proUserConfirmsAndTheChatIsCleared() {
        twoChats(true);
        WAMessagesActivity activity = openChat("Alice", 2);

        // For a pro user, delete shows a confirmation whose position button clears only this chat
        // and closes the screen.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.position).performClick();

        assertEquals(0, stored("Alice"));
        assertEquals(1, stored("Bob"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freeUserIsOfferedProOrClearsTheChatByWatchingTheVideo() {
        twoChats(false);
        WAMessagesActivity activity = openChat("Alice", 2);

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // For a free user the delete dialog offers pro or a reward video. Pro opens billing with
        // its own incoming_source and deletes nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.pro_version).performClick();
        Intent buy = TestSupport.nextStartedActivity();
        assertEquals(InAppBillingActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("incoming_source_buy_pro_version", buy.getStringExtra("incoming_source"));
        assertEquals(2, stored("Alice"));

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Choosing the video and idling the looper ends in the same clearing as the pro
        // confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.reward_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, stored("Alice"));
        assertEquals(1, stored("Bob"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookPromptAfterTwentyThenTheReviewPromptAtAHundred() {
        TestSupport.setNotificationAccess(true);
        TestSupport.finishIntro(true);
        // 21 messages, one past twenty, spaced a millisecond apart from 200 seconds back so their
        // order is fixed.
        for (int i = 0; i < 21; i++) TestSupport.store("Alice", "m" + i, NOW - 200_000L + i);
        openAll();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.facebook_popup_subtitle), text(prompt.getWindow().getDecorView(), R.id.sub_title));
        // The shown flag is stored once the first prompt appears.
        assertTrue(AppUtils.isFacebookPopupShown(context()));

        // 79 more, newer than the first batch, bring the total to exactly 100, so reopening shows
        // the review prompt.
        for (int i = 21; i < 100; i++) TestSupport.store("Alice", "m" + i, NOW - 100_000L + i);
        openAll();
        prompt = ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.playstore_review_popup_subtitle), text(prompt.getWindow().getDecorView(), R.id.sub_title));
        assertTrue(AppUtils.isPlayStoreReviewShown(context()));
    }

    @Test
    public void accessOffAsksForItAndOnceGrantedShowsTheEmptyState() {
        TestSupport.setNotificationAccess(false);
        // This test skips twoChats, so the intro is finished here, after access is set off.
        TestSupport.finishIntro(false);
        ActivityController<WAMessagesActivity> controller =
                Robolectric.buildActivity(WAMessagesActivity.class, TestSupport.allMessages()).setup();

        TestSupport.refuseThenGrantAccess(controller);
        WAMessagesActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_notifications).getVisibility());
        assertEquals(activity.getString(R.string.no_notifications_saved),
                ((TextView) activity.findViewById(R.id.connection_erorr_message)).getText().toString());
    }
}
