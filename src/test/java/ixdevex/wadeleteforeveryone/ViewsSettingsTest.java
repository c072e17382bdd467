/*
 * Drives SettingsActivity under Robolectric through its preference headers and its text-message,
 * media-message and about sections, checking the intents, dialogs, toasts, stored rows and files
 * that each tap produces. Each test first calls open, which runs TestSupport.finishIntro with the
 * pro flag, builds the activity and returns the one fragment the chosen section shows. pref and
 * tap then find and click preferences in that fragment. tap idles the main looper afterwards, so
 * posted work such as a dialog has already run when the assertions look. Started activities are
 * read back in order through TestSupport.nextStartedActivity.
 */
package ixdevex.wadeleteforeveryone;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixdevex.wadeleteforeveryone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ixdevex.wadeleteforeveryone.activities.InAppBillingActivity;
import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.utils.AppUtils;
import ixdevex.wadeleteforeveryone.views.activities.SettingsActivity;
import ixdevex.wadeleteforeveryone.views.activities.TroubleshootingActivity;
import ixdevex.wadeleteforeveryone.views.activities.WAMessagesActivity;

import static ixdevex.wadeleteforeveryone.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other version's settings: headers, text and media messages, about and help. */
@RunWith(RobolectricTestRunner.class)
public class ViewsSettingsTest {

    /**
     * Prefix of the paths given to TestSupport.writeFile in the media test, which puts one file
     * under each of its .Images, .Documents and .Video subfolders.
     */
    private static final String SAVED = "WA Delete for Everyone/";

    /**
     * Set by open and replaced in the header test when the activity is rebuilt; headerTitle and
     * the back-press step read it.
     */
    private SettingsActivity activity;

    /** Opens settings at the given section (null: the headers). */
    private PreferenceFragment open(Class<?> section, boolean pro) {
        TestSupport.finishIntro(pro);
        Intent intent = new Intent();
        // EXTRA_SHOW_FRAGMENT takes the fragment's class name, so PreferenceActivity opens that
        // section directly instead of the header list.
        if (section != null) intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, section.getName());
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The shown section is taken to be the first fragment the FragmentManager holds; with no
        // section the caller reads the headers from the activity instead.
        return section == null ? null : (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    private static Preference pref(PreferenceFragment fragment, int key) {
        // Preference keys are string resources, so the resource id is turned into its string
        // before the lookup; a key that is not in the section gives null from findPreference.
        return fragment.findPreference(context().getString(key));
    }

    private static void tap(PreferenceFragment fragment, Preference preference) {
        // A preference with a click listener set is driven through that listener directly; any
        // other preference is clicked through its preference screen, as a user tap would be.
        if (preference.getOnPreferenceClickListener() != null) {
            preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        } else {
            preference.performClick(fragment.getPreferenceScreen());
        }
        // Runs whatever the click posted to the main looper, such as showing a dialog, before the
        // test reads ShadowDialog or the started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int storedRows() {
        // Opens its own helper and closes it after counting, so each call reads the table as it is
        // now; the long count is cast to int.
        NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context());
        int rows = (int) helper.countNotifications();
        helper.close();
        return rows;
    }

    private String headerTitle(int position) {
        // Header titles are resolved against the activity's resources, since a header may hold its
        // title as a resource id rather than as text.
        return ((PreferenceActivity.Header) activity.getListAdapter().getItem(position)).getTitle(activity.getResources()).toString();
    }

    @Test
    public void headersOfferGoProToFreeUsersOnly() {
        // A free user sees four headers, with go-pro third (position 2); clicking it starts
        // InAppBillingActivity tagged with the buy-pro source.
        open(null, false);
        ListAdapter headers = activity.getListAdapter();
        assertEquals(4, headers.getCount());
        assertEquals(context().getString(R.string.pref_go_pro_title), headerTitle(2));
        activity.onHeaderClick((PreferenceActivity.Header) headers.getItem(2), 2);
        Intent buy = TestSupport.nextStartedActivity();
        assertEquals(InAppBillingActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("incoming_source_buy_pro_version", buy.getStringExtra("incoming_source"));

        // Marking the database as pro and building a fresh activity, which has no section extra
        // and so shows headers, leaves three headers, none titled as go-pro.
        NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context());
        helper.updateProVersion(true);
        helper.close();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(3, activity.getListAdapter().getCount());
        for (int i = 0; i < 3; i++) assertFalse(context().getString(R.string.pref_go_pro_title).equals(headerTitle(i)));
    }

    @Test
    public void textMessagesKeepUnlimitedForProClearAllAndRestartIntoMessagesAfterANamesChange() {
        PreferenceFragment fragment = open(SettingsActivity.TextMessagesPreferenceFragment.class, false);
        ListPreference logSize = (ListPreference) pref(fragment, R.string.key_maximum_notifications);
        // As a free user, choosing "9999", the size the test name calls unlimited, is refused: the
        // listener returns false, so the stored value stays, and it shows a get-pro dialog
        // instead.
        assertFalse(logSize.getOnPreferenceChangeListener().onPreferenceChange(logSize, "9999"));
        Dialog proOnly = ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.get_pro_version), ((TextView) proOnly.findViewById(R.id.title)).getText().toString());
        assertEquals(InAppBillingActivity.class.getName(), clickAndGetStarted(proOnly).getComponent().getClassName());

        // One stored notification shows that clear-all acts only once its dialog is confirmed: the
        // row is still there after the tap and gone after the dialog's position button is clicked.
        TestSupport.store("Ann", "one", 1000L);
        tap(fragment, pref(fragment, R.string.key_clear_notifications));
        assertEquals(1, storedRows());
        ShadowDialog.getLatestDialog().findViewById(R.id.position).performClick();
        assertEquals(0, storedRows());

        // Toggling group chat names must turn the setting off; backing out afterwards restarts
        // WAMessagesActivity rather than only finishing settings.
        pref(fragment, R.string.key_group_chat_names).performClick(fragment.getPreferenceScreen());
        assertFalse(AppUtils.isGroupChatNamesEnabled(context()));
        activity.onBackPressed();
        Intent restart = TestSupport.nextStartedActivity();
        assertEquals(WAMessagesActivity.class.getName(), restart.getComponent().getClassName());
        // Both flags together mean the new messages screen replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    private static Intent clickAndGetStarted(Dialog dialog) {
        // The confirming button of the dialogs in these tests is the view R.id.position, so
        // clicking it and then reading the next started activity shows where the confirmation
        // leads.
        dialog.findViewById(R.id.position).performClick();
        return TestSupport.nextStartedActivity();
    }

    @Test
    public void mediaMessagesDeleteTheSavedMediaOfTheCheckedTypesOnlyAndOpenTheMessengersSettings() throws Exception {
        // Each file sits in its own media subfolder, so the test can tell that only the checked
        // types are deleted.
        File image = TestSupport.writeFile(SAVED + ".Images/IMG-1.jpg", 1000L);
        File document = TestSupport.writeFile(SAVED + ".Documents/report.pdf", 1000L);
        File video = TestSupport.writeFile(SAVED + ".Video/VID-1.mp4", 1000L);
        PreferenceFragment fragment = open(SettingsActivity.MediaMessagesPreferenceFragment.class, false);

        tap(fragment, pref(fragment, R.string.key_clear_deleted_media));
        Dialog options = ShadowDialog.getLatestDialog();
        // With no type checked, delete only toasts select_one_to_delete and keeps the dialog open.
        options.findViewById(R.id.delete).performClick();
        assertEquals(context().getString(R.string.select_one_to_delete), ShadowToast.getTextOfLatestToast());
        assertTrue(options.isShowing());
        ((CheckBox) options.findViewById(R.id.images)).setChecked(true);
        ((CheckBox) options.findViewById(R.id.documents)).setChecked(true);
        // With images and documents checked, those folders go (the document's parent folder too,
        // not just the file), the video under .Video stays, and the dialog is dismissed.
        options.findViewById(R.id.delete).performClick();
        assertEquals(context().getString(R.string.selected_directories_deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertFalse(image.exists());
        assertFalse(document.getParentFile().exists());
        assertTrue(video.exists());
        assertFalse(options.isShowing());

        tap(fragment, pref(fragment, R.string.key_open_whatsapp));
        // Opens an activity of another app, named by its component class.
        assertEquals("com.whatsapp.SettingsDataUsage", TestSupport.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutLeadsToTroubleshootingFeedbackAndThePrivacyPolicy() {
        PreferenceFragment fragment = open(SettingsActivity.AboutPreferenceFragment.class, false);
        assertEquals("1.0", pref(fragment, R.string.key_app_version).getSummary().toString());

        // Troubleshooting is found by position, as the screen's first preference, and starts
        // TroubleshootingActivity with the settings source, the same extra
        // ViewsTroubleshootingTest opens it with.
        tap(fragment, fragment.getPreferenceScreen().getPreference(0));
        Intent troubleshooting = TestSupport.nextStartedActivity();
        assertEquals(TroubleshootingActivity.class.getName(), troubleshooting.getComponent().getClassName());
        assertEquals("incoming_source_settings", troubleshooting.getStringExtra("incoming_source"));

        tap(fragment, pref(fragment, R.string.key_send_feedback));
        // Feedback and rating start chooser intents, so the intent inside is read from
        // EXTRA_INTENT: an rfc822 mail, and a market details link for the app's package.
        Intent mail = TestSupport.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        tap(fragment, pref(fragment, R.string.key_rate_app));
        Intent market = TestSupport.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=com.ixdevex.wadeleteforeveryone", market.getDataString());
        tap(fragment, pref(fragment, R.string.key_facebook_page_like));
        // The page link is started directly, not through a chooser.
        assertTrue(TestSupport.nextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));

        // Privacy policy and credits open a dialog titled with the privacy_policy string.
        tap(fragment, pref(fragment, R.string.key_privacy_policy_credits));
        assertEquals(context().getString(R.string.privacy_policy),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }
}
