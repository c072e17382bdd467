/*
 * Shows the app's settings as a list of headers, each of which opens one of three preference
 * fragments: text messages, media messages, and about/help. onBuildHeaders loads the headers from
 * XML and may drop one. setListAdapter wraps that same list in HeaderAdapter so each row gets an
 * icon, title and optional summary. Each fragment's onCreate writes the static currentSection,
 * which onBackPressed reads. When leaving the text-messages section after the contacts-view
 * setting has changed, the activity clears the task and restarts into the matching main screen.
 */
package ixdevex.wadeleteforeveryone.views.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.b.FancyAlertDialog;
import ixdevex.wadeleteforeveryone.b.FancyAlertDialog.TextGravity;
import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.notification.PrivacyPolicyDialog;
import ixdevex.wadeleteforeveryone.activities.InAppBillingActivity;
import ixdevex.wadeleteforeveryone.utils.AppUtils;
import ixdevex.wadeleteforeveryone.utils.MediaFileDeleter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity {

    /**
     * Shared by the activity and all three fragments: each onCreate overwrites it, and
     * onBackPressed compares it against exactly "text messages". Any other value skips the restart
     * check.
     */
    public static String currentSection = "Settings";
    /**
     * Set to true when back navigation restarts the task; this class only ever writes it.
     */
    public static boolean restartRequired = false;
    /**
     * The contacts-view setting as read in onCreate, compared on back navigation with the current
     * value to detect a change made while settings were open.
     */
    boolean contactsModeAtStart;
    public ActionBar actionBar;

    Activity activity;
    Context appContext;
    /**
     * The header list used by both onBuildHeaders and setListAdapter. Holding the same list object
     * means a header removed in onBuildHeaders is also missing from the adapter.
     */
    private List<Header> headers;

    /**
     * Masks out the screen size class from screenLayout and compares it against the extra-large
     * size class.
     */
    private static boolean isLargeScreen(Context context) {
        // The mask leaves only the size class, so normal, large and xlarge screens give increasing
        // values. For example, a large screen yields the large class, which is below xlarge, so
        // onIsMultiPane returns false and headers and fragments are shown one at a time.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Set up the {@link ActionBar}, if the API is available.
     */
    private void setupActionBar() {
        // getSupportActionBar returns null when the theme provides no action bar, so the up arrow
        // is only enabled when one exists.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // The platform only lets a preference activity load fragments whose class names pass this
        // check. A header naming any other fragment class is refused, so a new section fragment
        // must be added here as well as in the headers XML.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || TextMessagesPreferenceFragment.class.getName().equals(fragmentName)
                || MediaMessagesPreferenceFragment.class.getName().equals(fragmentName)
                || AboutPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onBackPressed() {
        // Only the text-messages section holds the contacts-view setting, so the comparison is
        // skipped when leaving the other sections.
        if (currentSection.equals("text messages")) {
            boolean contactsModeNow = AppUtils.isGroupChatNamesEnabled(activity);
            // contactsModeAtStart is captured in onCreate. If the contacts-view setting changed while
            // settings were open, the task is cleared and restarted into the matching main screen,
            // so a screen built for the old mode is never resumed.
            if (contactsModeAtStart != contactsModeNow) {
                restartRequired = true;
                // Because of operator precedence, the putExtra call belongs to the
                // WAMessagesActivity branch only. The contacts screen starts without the
                // incoming_source extra.
                Intent intent = (contactsModeNow) ? new Intent(appContext, WAContactsActivity.class) :
                        new Intent(appContext, WAMessagesActivity.class)
                                .putExtra("incoming_source", "incoming_source_splash_screen");

                // NEW_TASK together with CLEAR_TASK removes every activity of the existing task
                // before the new screen starts. That includes the main screen that was behind
                // settings.
                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        }
        // Runs in both cases, so normal back handling still happens after a restart has been
        // launched.
        super.onBackPressed();
    }

    @TargetApi(11)
    @Override
    public void onBuildHeaders(List<Header> target) {
        // Keeps a reference to the list the framework supplied rather than a copy, so the later
        // removal changes what is actually displayed.
        headers = target;
        loadHeadersFromResource(R.xml.pref_headers, headers);
        try {
            if (AppUtils.isLatestNotificationEnabled(getApplicationContext())) {
                // When the isLatestNotificationEnabled flag is true, the third header from
                // pref_headers (index 2) is removed. If the XML defines fewer than three headers,
                // the remove throws; the catch below only logs it, and all headers stay visible.
                headers.remove(2);
            }
        } catch (Exception e) {
            AppUtils.logEvent("Settings Activity", "Error", "Hiding pro version " + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this;
        this.appContext = getApplicationContext();
        setupActionBar();
        // Captured once per activity creation; onBackPressed later compares it with the live
        // value.
        contactsModeAtStart = AppUtils.isGroupChatNamesEnabled(this.activity);
        // Resets the shared section marker so a value left by an earlier fragment does not trigger
        // the restart check.
        currentSection = "settings";
    }

    @Override
    public boolean onIsMultiPane() {
        // Two-pane layout (header list beside the fragment) only on xlarge screens.
        return isLargeScreen(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow is routed through onBackPressed so it gets the same contacts-mode restart
        // check as the hardware back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the default header list adapter with a {@link HeaderAdapter},
     * collecting the headers from the given adapter if none were built yet.
     *
     * @see HeaderAdapter
     * @see Header
     */
    @Override
    public void setListAdapter(ListAdapter adapter) {
        // Normally onBuildHeaders has already filled headers. This fallback rebuilds the list from
        // whatever adapter the framework passes, casting each item to Header.
        if (headers == null) {
            headers = new ArrayList<Header>();
            int cnt = adapter.getCount();
            for (int i = 0; i < cnt; i++) {
                Header header = (Header) adapter.getItem(i);
                headers.add(header);
            }
        }

        // showIcons is true, so headers without an icon resource get their icon view hidden rather
        // than left blank.
        HeaderAdapter headerAdapter = new HeaderAdapter(this, headers,
                R.layout.custom_preference_header_item, true);
        super.setListAdapter(headerAdapter);
    }

    /**
     * Settings for stored text notifications: the maximum log size, gated by the
     * isLatestNotificationEnabled flag, and a confirmed wipe of all stored notifications.
     */
    @TargetApi(11)
    public static class TextMessagesPreferenceFragment extends PreferenceFragment {

        /**
         * Result of AppUtils.isLatestNotificationEnabled, read once in onCreate. It decides which
         * log-size choices are offered and whether index 5 may be picked.
         */
        boolean isPro = false;
        Context appContext;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_text_messages);
            setHasOptionsMenu(true);
            // Must be read before bindMessageLogSize, which picks the entry arrays from this flag.
            isPro = AppUtils.isLatestNotificationEnabled(getActivity().getApplicationContext());
            appContext = getActivity().getApplicationContext();

            bindMessageLogSize();
            bindClearNotifications();

            // Marks this section so that leaving the activity from here runs the contacts-mode
            // check in onBackPressed.
            currentSection = "text messages";
        }

        private void bindMessageLogSize() {
            @SuppressWarnings("deprecation")
            final ListPreference logSizePreference = (ListPreference)
                    findPreference(getString(R.string.key_maximum_notifications));

            // With the flag set, both the visible labels and the stored values are swapped for the
            // _pro arrays. The two arrays are replaced together so label index and value index
            // stay aligned.
            if (isPro) {
                logSizePreference.setEntries(getResources().
                        getStringArray(R.array.pref_maximum_notifications_entries_pro));
                logSizePreference.setEntryValues(getResources().
                        getStringArray(R.array.pref_maximum_notifications_values_pro));
            }

            logSizePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    AppUtils.logEvent("Settings Activity", "Clicked", "Message Log Size");
                    ListPreference listPreference = (ListPreference) preference;
                    // findIndexOfValue returns -1 when the chosen value is not among the current
                    // entry values. The listener then returns false at the end, so the preference
                    // keeps its old value.
                    int prefIndex = logSizePreference.findIndexOfValue(value.toString());
                    if (prefIndex != -1) {
                        // Index 5 is the choice the code logs as "Unlimited". For example, a user
                        // without the flag who picks it gets the pro dialog, and returning false
                        // leaves the stored size unchanged. With the flag set, the summary shows
                        // entry 5 and the change is accepted.
                        if (prefIndex == 5) {
                            AppUtils.logEvent("Settings Activity", "Clicked", "Message Log Size: Unlimited");
                            if (isPro) {
                                // Set the summary to reflect the new value.
                                preference.setSummary(
                                        (prefIndex >= 0)
                                                ? listPreference.getEntries()[prefIndex]
                                                : null);
                                return true;
                            } else {
                                showProDialog();
                                return false;
                            }
                        }

                        // Set the summary to reflect the new value.
                        preference.setSummary(
                                (prefIndex >= 0)
                                        ? listPreference.getEntries()[prefIndex]
                                        : null);
                        AppUtils.logEvent("Settings Activity", "Clicked", listPreference.getEntries()[prefIndex].toString());
                        return true;
                    }
                    return false;
                }
            });
        }


        /**
         * Builds a centered, cancelable dialog from string resources. Its positive button opens
         * InAppBillingActivity tagged with an incoming_source extra. The event is logged when the
         * dialog is shown, not when the user acts on it.
         */
        private void showProDialog() {
            FancyAlertDialog.Builder dialogBuilder = new FancyAlertDialog.Builder(getActivity());
            dialogBuilder.setIconDrawable(AppCompatResources.getDrawable(getActivity().getApplicationContext(),
                    R.drawable.ic_pro)).setTitle(getResources()
                    .getString(R.string.get_pro_version)).setSubTitle(getResources()
                    .getString(R.string.only_for_pro_users)).setBody(getResources()
                    .getString(R.string.pro_version_features_popup)).setPositiveText(getResources()
                    .getString(R.string.buy_pro_version)).setPositiveTextColor(R.color.colorPrimaryDark)
                    .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                        @Override
                        public void onClick(View v, Dialog dialog) {
                            startActivity(new Intent(getActivity(), InAppBillingActivity.class)
                                    .putExtra("incoming_source", "incoming_source_buy_pro_version"));
                            AppUtils.logEvent("Settings Activity", "Clicked", "InAppBillingActivity");
                        }
                    })
                    .setBodyGravity(TextGravity.CENTER)
                    .setTitleGravity(TextGravity.CENTER)
                    .setSubTitleGravity(TextGravity.CENTER)
                    .setCancelable(true)
                    .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER)
                    .show();
            AppUtils.logEvent("Settings Activity", "Clicked", "Pro Version Only");
        }

        /**
         * Tapping the clear entry only opens a confirmation dialog. Stored notifications are
         * deleted only from its positive button; the negative button logs the cancel and
         * dismisses.
         */
        private void bindClearNotifications() {
            findPreference(getString(R.string.key_clear_notifications)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppUtils.logEvent("Settings Activity", "Clicked", "Clear Messages");
                    new FancyAlertDialog.Builder(getActivity())
                            .setIconDrawable(AppCompatResources.getDrawable(getActivity().getApplicationContext(),
                                    R.drawable.ic_trash)).setTitle(getResources()
                            .getString(R.string.are_you_sure)).setSubTitle(getResources()
                            .getString(R.string.this_will_clear_all_stored_notifications)).setBody("")
                            .setPositiveText(getResources().getString(R.string.delete)).setPositiveTextColor(R.color.colorPrimaryDark)
                            .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                                @Override
                                public void onClick(View v, Dialog dialog) {
                                    // A new database helper is created per confirmed tap and
                                    // closed right after the delete, so no connection stays open
                                    // between taps.
                                    NotificationDatabaseHelper messageDatabase = new NotificationDatabaseHelper(getActivity().getApplicationContext());
                                    messageDatabase.deleteAllNotifications();
                                    messageDatabase.close();
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            getResources().getString(R.string.all_messages_cleared), Toast.LENGTH_SHORT).show();
                                    AppUtils.logEvent("Settings Activity", "Message", "All messages cleared");
                                }
                            })
                            .setNegativeText(getResources().getString(R.string.cancel)).setNegativeTextColor(R.color.colorMaterialBlack)
                            .setNegativeListener(new FancyAlertDialog.NegativeListener() {
                                @Override
                                public void onClick(View v, Dialog dialog) {
                                    AppUtils.logEvent("Settings Activity", "Message", "Clear messages Cancelled");
                                    dialog.dismiss();
                                }
                            })
                            .setTitleGravity(TextGravity.CENTER)
                            .setSubTitleGravity(TextGravity.CENTER)
                            .setCancelable(true)
                            .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER)
                            .show();
                    return true;
                }
            });
        }
    }

    /**
     * Media settings: per-type preference icons, a dialog that deletes chosen media folders, and a
     * shortcut to another app's data-usage settings screen.
     */
    @TargetApi(11)
    public static class MediaMessagesPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_media_messages);
            setHasOptionsMenu(true);

            bindClearDeletedMedia();

            // Set before the bindings that follow, so back navigation from here skips the
            // contacts-mode check.
            currentSection = "media messages";

            bindOpenWhatsApp();

            // set preference icons
            setMediaIcons();
        }

        /**
         * Every lookup uses a key string resource from the same preferences XML. A key missing
         * from that XML yields null, and setIcon would then throw. Drawables go through
         * AppCompatResources so vector icons also resolve on older platform versions.
         */
        private void setMediaIcons() {
            Preference prefImages = findPreference(getString(R.string.key_media_type_images));
            Preference prefVideos = findPreference(getString(R.string.key_media_type_videos));
            Preference prefAudio = findPreference(getString(R.string.key_media_type_audio));
            Preference prefVoiceNotes = findPreference(getString(R.string.key_media_type_voice_notes));
            Preference prefGifs = findPreference(getString(R.string.key_media_type_gif));
            Preference prefDocs = findPreference(getString(R.string.key_media_type_documents));
            Preference prefClearDeletedMedia = findPreference(getString(R.string.key_clear_deleted_media));

            prefImages.setIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_empty_media_images));
            prefVideos.setIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_empty_media_video));
            prefAudio.setIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_empty_media_audio));
            prefVoiceNotes.setIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_empty_media_voice_notes));
            prefGifs.setIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_empty_media_gif));
            prefDocs.setIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_empty_media_documents));
            prefClearDeletedMedia.setIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_trash));
        }

        private void bindOpenWhatsApp() {
            findPreference(getString(R.string.key_open_whatsapp)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent();
                    // Targets a specific activity by package and class name rather than using an
                    // action. If that package is absent, startActivity throws
                    // ActivityNotFoundException.
                    intent.setClassName("com.whatsapp", "com.whatsapp.SettingsDataUsage");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), R.string.can_not_open_whatsapp_settings,
                                Toast.LENGTH_LONG).show();
                        AppUtils.logEvent("Settings Activity", "Error", "WhatsApp Settings - Activity not found");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), R.string.can_not_open_whatsapp_settings,
                                Toast.LENGTH_LONG).show();
                        AppUtils.logEvent("Settings Activity", "Error", "WhatsApp Settings " + e.getMessage());
                    }
                    // Logged whether or not the launch succeeded, because it follows both catch
                    // blocks.
                    AppUtils.logEvent("Settings Activity", "Clicked", "Open WhatsApp");
                    return true;
                }
            });
        }

        private void bindClearDeletedMedia() {
            findPreference(getString(R.string.key_clear_deleted_media)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showDeleteMediaDialog();
                    return true;
                }
            });
        }

        /**
         * Inflates a layout holding one checkbox per media type plus cancel and delete buttons.
         * The click handlers capture the dialog and the inflated view, so the checkbox states are
         * read at click time, not when the dialog is built.
         */
        private void showDeleteMediaDialog() {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog is not yet shown, so there is no parent to inflate into;
            // AlertDialog.Builder.setView attaches the view later.
            final View view = inflater.inflate(R.layout.popup_media_delete_options, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            final AlertDialog dialog = builder.create();

            // initialize dialog views
            final Button cancel = (Button) view.findViewById(R.id.cancel);
            final Button delete = (Button) view.findViewById(R.id.delete);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each checked box deletes one hidden folder under storageRoot and appFolder.
                    // For example, with only images checked, the path deleted is storageRoot,
                    // separator, appFolder, separator, ".Images". The six checks are independent,
                    // so several folders can go in one tap.
                    MediaFileDeleter deleter = new MediaFileDeleter(getActivity());
                    String output = "Not Media Selected";
                    // Becomes true as soon as any checkbox is checked. It picks the toast and
                    // whether the dialog closes.
                    boolean status = false;
                    // Check for selected media's and delete them
                    if (((CheckBox) view.findViewById(R.id.images)).isChecked()) {
                        deleter.deleteDirectory(
                                MediaFileDeleter.storageRoot
                                        + File.separator
                                        + MediaFileDeleter.appFolder
                                        + File.separator
                                        + ".Images");
                        status = true;
                        AppUtils.logEvent("Settings Activity", "Delete Media", "Images Deleted");
                    }
                    if (((CheckBox) view.findViewById(R.id.videos)).isChecked()) {
                        deleter.deleteDirectory(
                                MediaFileDeleter.storageRoot
                                        + File.separator
                                        + MediaFileDeleter.appFolder
                                        + File.separator
                                        + ".Video");
                        status = true;
                        AppUtils.logEvent("Settings Activity", "Delete Media", "Videos Deleted");
                    }
                    if (((CheckBox) view.findViewById(R.id.audio)).isChecked()) {
                        deleter.deleteDirectory(
                                MediaFileDeleter.storageRoot
                                        + File.separator
                                        + MediaFileDeleter.appFolder
                                        + File.separator
                                        + ".Audio");
                        status = true;
                        AppUtils.logEvent("Settings Activity", "Delete Media", "Audio Deleted");
                    }
                    if (((CheckBox) view.findViewById(R.id.voice_notes)).isChecked()) {
                        deleter.deleteDirectory(
                                MediaFileDeleter.storageRoot
                                        + File.separator
                                        + MediaFileDeleter.appFolder
                                        + File.separator
                                        + ".Voice Notes");
                        status = true;
                        AppUtils.logEvent("Settings Activity", "Delete Media", "Voice notes Deleted");
                    }
                    if (((CheckBox) view.findViewById(R.id.gif)).isChecked()) {
                        deleter.deleteDirectory(
                                MediaFileDeleter.storageRoot
                                        + File.separator
                                        + MediaFileDeleter.appFolder
                                        + File.separator
                                        + ".Animated Gifs");
                        status = true;
                        AppUtils.logEvent("Settings Activity", "Delete Media", "GIF Deleted");
                    }
                    if (((CheckBox) view.findViewById(R.id.documents)).isChecked()) {
                        deleter.deleteDirectory(
                                MediaFileDeleter.storageRoot
                                        + File.separator
                                        + MediaFileDeleter.appFolder
                                        + File.separator
                                        + ".Documents");
                        status = true;
                        AppUtils.logEvent("Settings Activity", "Delete Media", "Documents Deleted");
                    }

                    // Show a toast
                    if (status) {
                        // Show a toast that the selected media has been deleted successfully
                        Toast msg = Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.selected_directories_deleted_successfully),
                                Toast.LENGTH_SHORT);
                        // Centers the toast vertically so it appears over the dialog area.
                        msg.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        msg.show();
                        // Only dismissed after a deletion. With nothing checked, the dialog stays
                        // open so the user can tick a type and tap delete again.
                        dialog.dismiss();
                        output = "Files Deleted";
                    } else {
                        // Show a toast here that No media was selected Please select one
                        Toast msg = Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_one_to_delete),
                                Toast.LENGTH_SHORT);
                        msg.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        msg.show();
                    }

                    // Logs "Files Deleted" after a deletion, or the initial "Not Media Selected"
                    // when no box was checked.
                    AppUtils.logEvent("Settings Activity", "Delete Media", output);
                }
            });

            // Listeners are attached before show, so the buttons work from the first frame.
            dialog.show();
            AppUtils.logEvent("Settings Activity", "Message", "Delete Media Clicked");
        }
    }

    /**
     * About and help entries: version summary, feedback email, store rating, the social page, and
     * the privacy policy dialog.
     */
    @TargetApi(11)
    public static class AboutPreferenceFragment extends PreferenceFragment {

        boolean isPro = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_about_help);
            setHasOptionsMenu(true);

            // Read before updateVersionSummary, which uses it right away to build the summary
            // text.
            isPro = AppUtils.isLatestNotificationEnabled(getActivity().getApplicationContext());

            bindSendFeedback();
            bindRateApp();
            bindFacebookPage();
            bindPrivacyPolicy();

            currentSection = "about";
            updateVersionSummary();
        }

        private void updateVersionSummary() {
            // Appends " (Pro Version)" to the version string when the flag is set. This runs on
            // every creation of the fragment, so the logged event fires each time the section
            // opens.
            Preference appVersionPref = findPreference(getString(R.string.key_app_version));
            appVersionPref.setSummary((isPro) ? getString(R.string.app_version)
                    + " (Pro Version)" : getString(R.string.app_version));
            AppUtils.logEvent("Settings Activity", "Clicked", "Version number");
        }

        /**
         * @param appContext  Context used to send the feedback
         * @param activity    Activity from where you are calling
         * @param ispProUsers Check for Pro Version User
         */
        public static void sendFeedback(Context appContext, Activity activity, boolean ispProUsers) {
            AppUtils.sendFeedbackEmail(appContext, ispProUsers);
        }

        private void bindSendFeedback() {
            findPreference(getString(R.string.key_send_feedback)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The activity is passed as both the context and the activity argument. isPro
                    // is read at click time, so the flag value set in onCreate applies.
                    sendFeedback(getActivity(), getActivity(), isPro);
                    AppUtils.logEvent("Settings Activity", "Clicked", "Send Feedback");
                    return true;
                }
            });
        }

        private void bindRateApp() {
            findPreference(getString(R.string.key_rate_app)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Passes this app's own package id so the store page of this app opens.
                    AppUtils.openPlayStore(getActivity().getApplicationContext(),
                            "com.ixdevex.wadeleteforeveryone", getResources());
                    AppUtils.logEvent("Settings Activity", "Clicked", "Rate Application");
                    return true;
                }
            });
        }

        private void bindPrivacyPolicy() {
            findPreference(getString(R.string.key_privacy_policy_credits)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog();
                    // The dialog receives both the application context and the activity.
                    privacyPolicyDialog.show(getActivity().getApplicationContext(), getActivity());
                    AppUtils.logEvent("Settings Activity", "Clicked", "Privacy Policy");
                    return true;
                }
            });
        }

        private void bindFacebookPage() {
            findPreference(getString(R.string.key_facebook_page_like)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    /*
                        If the Facebook app is installed the page is opened in the app,
                        otherwise (or if that fails) in the browser
                     */
                    boolean isFacebookAppInstalled = AppUtils.isAppInstalled(getActivity(), "com.facebook.katana");
                    if (isFacebookAppInstalled) {
                        try {
                            // The page is first opened through the native app's URI scheme. If
                            // that launch throws, the catch retries with the web address.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000")));
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example-page-100000000000000/")));
                        }
                    } else {
                        // Without the native app installed, the web address is opened directly in
                        // whatever handles https links.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example-page-100000000000000/")));
                    }
                    AppUtils.logEvent("Settings Activity", "Clicked", "Facebook Page");
                    return true;
                }
            });
        }
    }

    /**
     * Renders header rows with the custom layout, reusing recycled row views through a holder
     * stored in the view tag so the child views are looked up only once.
     */
    private static class HeaderAdapter extends ArrayAdapter<Header> {

        private LayoutInflater inflater;
        private int layoutResId;
        private boolean showIcons;

        public HeaderAdapter(Context context, List<Header> objects,
                             int resource, boolean showIcons) {
            // Passes 0 as the resource id because getView is overridden and inflates layoutResId
            // itself; ArrayAdapter's own inflation never runs.
            super(context, 0, objects);

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutResId = resource;
            this.showIcons = showIcons;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            HeaderViewHolder holder;

            // A new row is inflated and its child views are cached in a holder only when there is
            // no recycled view. Otherwise the holder comes from the recycled view's tag.
            if (convertView == null) {
                view = inflater.inflate(layoutResId, parent, false);
                holder = new HeaderViewHolder();
                holder.icon = (AppCompatImageView) view.findViewById(R.id.icon);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.summary = (TextView) view.findViewById(R.id.summary);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HeaderViewHolder) view.getTag();
            }

            if (showIcons) {
                Header header = getItem(position);
                // A header without an icon has iconRes 0, so its icon view is hidden. Both
                // branches set visibility because a recycled row may come from a header in the
                // other state.
                if (header.iconRes == 0) {
                    holder.icon.setVisibility(View.GONE);
                } else {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(header.iconRes);
                }
            } else {
                // With icons disabled the resource is applied as is, without any visibility
                // change.
                holder.icon.setImageResource(getItem(position).iconRes);
            }
            holder.title.setText(getItem(position).getTitle(getContext().getResources()));
            CharSequence summary = getItem(position).getSummary(getContext().getResources());
            // TextUtils.isEmpty treats null and "" alike, so a header with no summary collapses
            // the summary line instead of leaving an empty gap.
            if (!TextUtils.isEmpty(summary)) {
                holder.summary.setVisibility(View.VISIBLE);
                holder.summary.setText(summary);
            } else {
                holder.summary.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Holds the three row views found once at inflation time, then reused via the view tag on
         * every later getView call for that row.
         */
        private static class HeaderViewHolder {
            AppCompatImageView icon;
            TextView title;
            TextView summary;
        }
    }
}
