/*
 * Drives the messages screen end to end under Robolectric. Each test seeds captured notifications
 * through TestSupport, opens WAMessagesActivity with an all-messages or single-chat intent, and
 * checks the list rows, dialogs, stored rows and started activities. The open helpers run the main
 * looper after setup, so posted loading work has finished before any assertion. The flag passed to
 * TestSupport.finishIntro makes a pro or a free user, and that decides whether deleting a chat
 * asks for a plain confirmation or offers a reward video and a purchase.
 */
package ixdevex.wadeleteforeveryone;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdevex.wadeleteforeveryone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ixdevex.wadeleteforeveryone.activities.InAppBillingActivity;
import ixdevex.wadeleteforeveryone.activities.WAMessagesActivity;
import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.models.NotificationInfo;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesScreenTest {

    /**
     * Taken once when the class loads, so every test's timestamps are offsets back from the same
     * moment and sort in a known order.
     */
    private static final long NOW = System.currentTimeMillis();

    private static WAMessagesActivity openAll() {
        return open(TestSupport.allMessages());
    }

    private static WAMessagesActivity openChat(String chat, int count) {
        return open(TestSupport.chat(chat, count));
    }

    /**
     * setup() takes the activity through create, start and resume; idling the main looper then
     * runs whatever those callbacks posted, so callers see a filled screen.
     */
    private static WAMessagesActivity open(Intent intent) {
        WAMessagesActivity activity = Robolectric.buildActivity(WAMessagesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position with no laid-out holder, so
     * callers pass a list from TestSupport.laidOutList.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The bubble background is an InsetDrawable around a drawable whose current state is a
     * GradientDrawable; its default fill color tells a deleted message from an ordinary one.
     */
    private static int bubbleColor(View row) {
        InsetDrawable background = (InsetDrawable) row.findViewById(R.id.chat_view).getBackground();
        return ((GradientDrawable) background.getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    /**
     * Opens a fresh helper and closes it after the query, so the rows are read back from the
     * database rather than from the screen.
     */
    private static List<NotificationInfo> stored(String chat) {
        NotificationDatabaseHelper helper = new NotificationDatabaseHelper(TestSupport.context());
        List<NotificationInfo> rows = helper.loadNotifications(TestSupport.context(), chat);
        helper.close();
        return rows;
    }

    /**
     * Timestamps are two hours, one hour and one minute back: Alice gets the oldest and the newest
     * message and Bob the one between, so newest-first order interleaves the chats.
     */
    private static void seedTwoChats() {
        TestSupport.setNotificationAccess(true);
        TestSupport.store("Alice", "first", NOW - 7_200_000L);
        TestSupport.store("Bob", "from Bob", NOW - 3_600_000L);
        TestSupport.store("Alice", "second", NOW - 60_000L);
    }

    @Test
    public void allMessagesNewestFirstWithDeletedOnesMarked() {
        TestSupport.setNotificationAccess(true);
        TestSupport.finishIntro(false);
        TestSupport.store("Alice", "hello", NOW - 7_200_000L);
        TestSupport.store("Bob", "Diese Nachricht wurde gelöscht", NOW - 3_600_000L);
        TestSupport.store("Carol", "newest", NOW - 60_000L);

        WAMessagesActivity activity = openAll();
        RecyclerView list = TestSupport.laidOutList(activity);

        // Three messages plus one extra row; the single-message test at the end of this class
        // names that extra row the footer.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Carol", text(row(list, 0), R.id.name));
        assertTrue(text(row(list, 0), R.id.message).startsWith("newest"));
        assertEquals("Bob", text(row(list, 1), R.id.name));
        // The German text stored for Bob is shown as the app's own deleted-message string on the
        // deleted background color, while Alice's ordinary message keeps the white bubble.
        assertTrue(text(row(list, 1), R.id.message).startsWith(activity.getString(R.string.this_message_was_deleted_red_background)));
        assertEquals(activity.getColor(R.color.colorMessagesBackgroundDeleted), bubbleColor(row(list, 1)));
        assertEquals("Alice", text(row(list, 2), R.id.name));
        assertEquals(activity.getColor(R.color.colorWhite), bubbleColor(row(list, 2)));
    }

    @Test
    public void searchShowsOnlyMatchingMessages() {
        TestSupport.finishIntro(false);
        seedTwoChats();
        WAMessagesActivity activity = openChat("Alice", 2);

        // "SEC" matches Alice's "second" but not "first", so case is ignored; the count of 2 is
        // that one message plus the footer.
        TestSupport.search(activity, "SEC");

        RecyclerView list = TestSupport.laidOutList(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(text(row(list, 0), R.id.message).startsWith("second"));
    }

    @Test
    public void messagePopupOpenStartsTheMessenger() throws Exception {
        // Registers a launcher activity under the messenger's package with a MAIN/LAUNCHER filter,
        // so the test's package manager has an activity to resolve a launch intent to.
        ComponentName launcher = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(TestSupport.context().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(TestSupport.context().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        TestSupport.finishIntro(true);
        seedTwoChats();
        WAMessagesActivity activity = openAll();

        // Row 0 is Alice's "second", the newest seeded message, so the popup is titled Alice.
        row(TestSupport.laidOutList(activity), 0).findViewById(R.id.chat_view).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Alice", text(popup.getWindow().getDecorView(), R.id.title));
        popup.findViewById(R.id.neutral).performClick();

        assertEquals(launcher, TestSupport.nextStartedActivity().getComponent());
    }

    @Test
    public void proUserConfirmsAndTheChatIsCleared() {
        TestSupport.finishIntro(true);
        seedTwoChats();
        WAMessagesActivity activity = openChat("Alice", 2);

        // With finishIntro(true) the delete menu opens a confirmation dialog, and R.id.position is
        // the button that confirms.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.position).performClick();

        // Only the open chat loses its rows; Bob's single message stays, and the screen finishes.
        assertTrue(stored("Alice").isEmpty());
        assertEquals(1, stored("Bob").size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freeUserClearsTheChatByWatchingTheVideo() {
        TestSupport.finishIntro(false);
        seedTwoChats();
        WAMessagesActivity activity = openChat("Alice", 2);

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        sheet.findViewById(R.id.reward_video).performClick();
        // Idling runs any work the reward click posted, so the rows are checked only after it has
        // run.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(stored("Alice").isEmpty());
        assertEquals(1, stored("Bob").size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freeUserBuyButtonOpensThePurchase() {
        TestSupport.finishIntro(false);
        seedTwoChats();
        WAMessagesActivity activity = openChat("Alice", 2);

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.pro_version).performClick();

        Intent next = TestSupport.nextStartedActivity();
        assertEquals(InAppBillingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("incoming_source_buy_pro_version", next.getStringExtra("incoming_source"));
        // Choosing the purchase leaves the chat untouched: both of Alice's rows are still stored.
        assertEquals(2, stored("Alice").size());
    }

    @Test
    public void facebookPromptOnceMoreThanTwentyAreStored() {
        TestSupport.setNotificationAccess(true);
        TestSupport.finishIntro(true);
        // Timestamps NOW - 100000 + i keep all twenty older than m20, which is stored later at NOW
        // - 1000.
        for (int i = 0; i < 20; i++) TestSupport.store("Alice", "m" + i, NOW - 100_000L + i);
        openAll();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        TestSupport.store("Alice", "m20", NOW - 1_000L);
        // The twenty-first message crosses the threshold. Reopening shows the prompt and records
        // it as shown, and the shown-dialog count stays at one across both opens.
        openAll();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(TestSupport.context().getString(R.string.facebook_popup_subtitle), text(prompt.getWindow().getDecorView(), R.id.sub_title));
        assertTrue(AppUtils.isFacebookPopupShown(TestSupport.context()));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void reviewPromptAtAHundredOnceTheFacebookOneWasShown() {
        TestSupport.setNotificationAccess(true);
        TestSupport.finishIntro(true);
        // With the first prompt already marked as shown, the review prompt is the only one that
        // can appear.
        AppUtils.setFacebookPopupShown(TestSupport.context(), true);
        for (int i = 0; i < 99; i++) TestSupport.store("Alice", "m" + i, NOW - 100_000L + i);
        openAll();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // Ninety-nine stored rows gave no dialog; the hundredth makes the next open show the
        // review prompt.
        TestSupport.store("Alice", "m99", NOW - 1_000L);
        openAll();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(TestSupport.context().getString(R.string.playstore_review_popup_subtitle), text(prompt.getWindow().getDecorView(), R.id.sub_title));
        assertTrue(AppUtils.isPlayStoreReviewShown(TestSupport.context()));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void accessOffAsksForItUntilGrantedAndThenShowsTheMessages() {
        TestSupport.setNotificationAccess(false);
        TestSupport.finishIntro(false);
        TestSupport.store("Alice", "first", NOW - 60_000L);
        // Built without the open helper, so TestSupport.refuseThenGrantAccess can take this
        // controller through a refusal and then a grant before the list is read.
        ActivityController<WAMessagesActivity> controller =
                Robolectric.buildActivity(WAMessagesActivity.class, TestSupport.allMessages()).setup();

        TestSupport.refuseThenGrantAccess(controller);
        RecyclerView list = TestSupport.laidOutList(controller.get());
        assertEquals("the message and the footer", 2, list.getAdapter().getItemCount());
        assertTrue(text(row(list, 0), R.id.message).startsWith("first"));
    }
}
