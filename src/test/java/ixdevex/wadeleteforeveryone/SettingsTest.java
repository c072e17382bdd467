/*
 * Opens SettingsActivity as a free or a pro user and works its preference fragment. Taps call each
 * entry's click listener directly, and choose() copies the way a list preference saves only what
 * its change listener accepts. The tests check the saved log size and its summary, the pro-only
 * dialog, clearing the database, the intent each entry starts, the screen started on back after
 * the group-chat-names switch changes, and the privacy policy dialog's layout in portrait and
 * landscape.
 */
package ixdevex.wadeleteforeveryone;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.ixdevex.wadeleteforeveryone.R;
import com.ixdevex.moreappslib.views.activities.MoreAppsLibraryActivity;
import ixdevex.wadeleteforeveryone.activities.InAppBillingActivity;
import ixdevex.wadeleteforeveryone.activities.SettingsActivity;
import ixdevex.wadeleteforeveryone.activities.TroubleshootingActivity;
import ixdevex.wadeleteforeveryone.activities.WAContactsActivity;
import ixdevex.wadeleteforeveryone.activities.WAMessagesActivity;
import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

import static ixdevex.wadeleteforeveryone.TestSupport.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept from the last open() so the back-press tests call onBackPressed on the same activity.
     */
    private SettingsActivity activity;

    private PreferenceFragment open(boolean pro) {
        // Set before the activity is built, so the fragment is made for that user; a pro user's
        // screen has no go-pro or restore entries.
        TestSupport.finishIntro(pro);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings fragment sits in the activity's content view, so it is found under
        // android.R.id.content.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Preference pref(PreferenceFragment fragment, int key) {
        // Preferences are keyed by string resources, so the resource id is resolved to its key
        // first.
        return fragment.findPreference(context().getString(key));
    }

    /** A tap on the entry. */
    private static void tap(PreferenceFragment fragment, int key) {
        Preference preference = pref(fragment, key);
        // Calling the listener directly needs no laid-out preference view; idling afterwards runs
        // anything the listener posted.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picking a value in the list dialog, as ListPreference does: saved only if the listener accepts it. */
    private static void choose(PreferenceFragment fragment, String value) {
        ListPreference list = (ListPreference) pref(fragment, R.string.key_maximum_notifications);
        // ListPreference stores only a value its change listener returns true for, so a refused
        // value here leaves the stored maximum as it was.
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) {
            list.setValue(value);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can be null when nothing was shown, hence the null check before
        // isShowing.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    /**
     * Uses a fresh helper per call and closes it, so the count comes from the database each time.
     */
    private static long storedRows() {
        NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context());
        long rows = helper.countNotifications();
        helper.close();
        return rows;
    }

    @Test
    public void unlimitedLogIsRefusedForFreeUsersWithTheProOnlyDialogWhoseBuyButtonOpensBilling() {
        PreferenceFragment fragment = open(false);
        // 9999 is the unlimited choice, and it is refused for a free user: the maximum stays at
        // the default 40 and the pro-only dialog opens instead.
        choose(fragment, "9999");

        assertEquals(40, AppUtils.getMaxNotifications(context()));
        Dialog dialog = shownDialog();
        assertEquals(context().getString(R.string.get_pro_version), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // R.id.position is the dialog's positive button, which here is the buy button.
        dialog.findViewById(R.id.position).performClick();
        Intent billing = TestSupport.nextStartedActivity();
        assertEquals(InAppBillingActivity.class.getName(), billing.getComponent().getClassName());
        assertEquals("incoming_source_buy_pro_version", billing.getStringExtra("incoming_source"));
    }

    @Test
    public void unlimitedLogIsAcceptedForPro() {
        PreferenceFragment fragment = open(true);
        // The pro user keeps 9999, its summary reads Unlimited, and no dialog opens.
        choose(fragment, "9999");

        assertEquals(9999, AppUtils.getMaxNotifications(context()));
        assertEquals("Unlimited", pref(fragment, R.string.key_maximum_notifications).getSummary().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ordinaryLogSizeIsSavedAndShown() {
        PreferenceFragment fragment = open(false);
        // An ordinary choice is saved as a number and summarized with its count.
        choose(fragment, "100");

        assertEquals(100, AppUtils.getMaxNotifications(context()));
        assertEquals("100 messages", pref(fragment, R.string.key_maximum_notifications).getSummary().toString());
    }

    @Test
    public void clearAllDeletesOnlyAfterThePositiveButton() {
        PreferenceFragment fragment = open(false);
        TestSupport.store("Ann", "one", 1000L);
        TestSupport.store("Bob", "two", 2000L);

        tap(fragment, R.string.key_clear_notifications);
        // The negative button dismisses without deleting, so both rows remain.
        shownDialog().findViewById(R.id.negative).performClick();
        assertEquals(2, storedRows());

        tap(fragment, R.string.key_clear_notifications);
        Dialog dialog = shownDialog();
        // Opening the dialog deletes nothing; only the positive button clears every row and closes
        // the dialog.
        assertEquals(2, storedRows());
        dialog.findViewById(R.id.position).performClick();
        assertEquals(0, storedRows());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void goProAndRestoreOpenBillingWithTheirSourceForFreeUsers() {
        PreferenceFragment fragment = open(false);
        // For a free user the version summary is the bare version name.
        assertEquals("1.0", pref(fragment, R.string.key_app_version).getSummary().toString());

        tap(fragment, R.string.key_go_pro);
        Intent buy = TestSupport.nextStartedActivity();
        assertEquals(InAppBillingActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("incoming_source_buy_pro_version", buy.getStringExtra("incoming_source"));

        // Restore goes to the same billing activity and differs only in its incoming_source extra.
        tap(fragment, R.string.key_restore_purchase);
        Intent restore = TestSupport.nextStartedActivity();
        assertEquals(InAppBillingActivity.class.getName(), restore.getComponent().getClassName());
        assertEquals("incoming_source_restore_purchase", restore.getStringExtra("incoming_source"));
    }

    @Test
    public void proUsersHaveNoGoProOrRestoreAndSeeTheProVersion() {
        PreferenceFragment fragment = open(true);

        // For a pro user both entries are gone from the screen, and the version summary gains the
        // pro suffix.
        assertNull(pref(fragment, R.string.key_go_pro));
        assertNull(pref(fragment, R.string.key_restore_purchase));
        assertEquals("1.0 (Pro Version)", pref(fragment, R.string.key_app_version).getSummary().toString());
    }

    @Test
    public void troubleshootingOpensFromSettings() {
        tap(open(false), R.string.key_troubleshooting);
        Intent intent = TestSupport.nextStartedActivity();
        assertEquals(TroubleshootingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("incoming_source_settings", intent.getStringExtra("incoming_source"));
    }

    @Test
    public void moreAppsOpensTheLibraryScreen() {
        tap(open(false), R.string.key_more_apps);
        assertEquals(MoreAppsLibraryActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackOpensAMailChooser() {
        tap(open(false), R.string.key_send_feedback);
        Intent chooser = TestSupport.nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT: a send intent with the mail MIME type
        // whose body carries the app version line.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@feedback.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 1.0\n"));
    }

    @Test
    public void rateOpensThisAppsStoreListing() {
        tap(open(false), R.string.key_rate_app);
        Intent chooser = TestSupport.nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store intent names the app's own package id.
        assertEquals("market://details?id=com.ixdevex.wadeleteforeveryone", market.getDataString());
    }

    @Test
    public void facebookEntryOpensThePageInTheBrowser() {
        tap(open(false), R.string.key_facebook_page_like);
        Intent intent = TestSupport.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.facebook.com/Example-Page-100000000000000/", intent.getDataString());
    }

    @Test
    public void turningGroupChatNamesOffAndGoingBackOpensTheMessagesScreenInANewTask() {
        PreferenceFragment fragment = open(false);
        // performClick toggles the switch as a tap would. It starts on, so one click turns group
        // chat names off.
        pref(fragment, R.string.key_group_chat_names).performClick(fragment.getPreferenceScreen());
        assertFalse(AppUtils.isGroupChatNamesEnabled(context()));
        // The mode changed, so back starts the messages screen in a new task that clears the old
        // one and then finishes settings.
        activity.onBackPressed();

        Intent intent = TestSupport.nextStartedActivity();
        assertEquals(WAMessagesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("incoming_source_splash_screen", intent.getStringExtra("incoming_source"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningGroupChatNamesOnAndGoingBackOpensTheChatsScreenInANewTask() {
        // The mode starts off here, so one click turns it on and back leads to the chats screen
        // instead.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(context().getString(R.string.key_group_chat_names), false).commit();
        PreferenceFragment fragment = open(false);
        pref(fragment, R.string.key_group_chat_names).performClick(fragment.getPreferenceScreen());
        activity.onBackPressed();

        Intent intent = TestSupport.nextStartedActivity();
        assertEquals(WAContactsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    @Test
    public void goingBackWithTheModeUnchangedOpensNothing() {
        open(false);
        // With the mode unchanged, back only finishes and starts no activity.
        activity.onBackPressed();
        assertNull(TestSupport.nextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void privacyPolicyEntryShowsTheWholeTextInADialogThatCloses() {
        tap(open(false), R.string.key_privacy_policy_credits);
        Dialog dialog = shownDialog();
        assertEquals(context().getString(R.string.privacy_policy), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        TextView body = dialog.findViewById(R.id.body);
        assertTrue(body.getText().toString().startsWith("Your messages stay on your phone."));
        // The text's layout is no taller than the view, so no line is cut off.
        assertTrue("text cut off", body.getLayout().getHeight() <= body.getHeight());
        // The body ends exactly at the scroll view's height minus its bottom margin, so in
        // portrait there is nothing to scroll.
        assertEquals("nothing to scroll in portrait", body.getBottom(), ((View) body.getParent()).getHeight()
                - ((ScrollView.LayoutParams) body.getLayoutParams()).bottomMargin);
        assertEquals(context().getString(R.string.close), ((TextView) dialog.findViewById(R.id.position)).getText().toString());
        dialog.findViewById(R.id.position).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w640dp-h360dp-land")
    public void onALandscapeScreenThePrivacyPolicyScrollsToItsLastLineWithTheCloseButtonInView() {
        tap(open(false), R.string.key_privacy_policy_credits);
        Dialog dialog = shownDialog();
        TextView body = dialog.findViewById(R.id.body);
        ScrollView scroll = (ScrollView) body.getParent();
        assertTrue("the policy fits without scrolling", scroll.getHeight() < body.getHeight());
        // Scrolling by the full body height goes as far as the scroll view allows, and the last
        // line must then be inside the visible window.
        scroll.scrollTo(0, body.getHeight());
        int lastLineBottom = body.getTop() + body.getLayout().getLineBottom(body.getLineCount() - 1);
        assertTrue("last line out of view", lastLineBottom <= scroll.getScrollY() + scroll.getHeight());
        View close = dialog.findViewById(R.id.position);
        Rect shown = new Rect();
        // The close button must be visible at its whole height, not hidden or clipped by the
        // scrolled content.
        assertTrue(close.getGlobalVisibleRect(shown));
        assertEquals(close.getHeight(), shown.height());
        close.performClick();
        assertFalse(dialog.isShowing());
    }

    // Log-size rules (SettingsActivity.setupMaxNotifications, AppUtils.getMaxNotifications).

    @Test
    public void aValueOutsideTheListIsRefused() {
        PreferenceFragment fragment = open(true);
        // 33 is not one of the list's values, so it is refused even for a pro user, and silently:
        // the maximum stays at 40 and no dialog opens.
        choose(fragment, "33");
        assertEquals(40, AppUtils.getMaxNotifications(context()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theDefaultLogSizeOf40LimitsTheLoadedMessages() {
        // A free user with 45 messages in one chat and no log size chosen gets only 40 back.
        TestSupport.finishIntro(false);
        for (int i = 0; i < 45; i++) {
            TestSupport.store("Ann", "message " + i, 1000000L + i);
        }
        NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context());
        assertEquals(40, helper.loadNotifications(context(), "com.ixdevex.wadeleteforeveryone.all").size());
        helper.close();
    }
}
