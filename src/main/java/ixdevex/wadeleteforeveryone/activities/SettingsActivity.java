/*
 * Shows the app's settings as a preference fragment inside a host activity. The activity records
 * whether group chat names mode is on when it opens, so that leaving the screen can restart the
 * matching home screen if that setting changed. The fragment inflates the settings XML and reads
 * the pro flag once. It then wires each preference: most open another screen (billing,
 * troubleshooting, more apps, the store listing, a social page, the privacy policy), one clears
 * stored notifications after a confirmation dialog, and one limits the message log size with one
 * choice kept for pro users. Each click handler passes an event to AppUtils.logEvent.
 */
package ixdevex.wadeleteforeveryone.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.v7.content.res.AppCompatResources;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ixdevex.moreappslib.views.activities.MoreAppsLibraryActivity;
import com.ixdevex.wadeleteforeveryone.R;
import ixdevex.wadeleteforeveryone.b.FancyAlertDialog;
import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.utils.AppUtils;
import ixdevex.wadeleteforeveryone.notification.PrivacyPolicyDialog;

/**
 * Host activity that sets up the action bar, loads the fragment into the content area and checks
 * the mode on exit; all preference handling lives in the fragment.
 */
public class SettingsActivity extends DelegateActivity {

    private static final String TAG = "SettingsActivity";

    /**
     * Group chat names setting as read in onCreate; onBackPressed compares it with the current
     * value to tell whether it was changed on this screen.
     */
    boolean contactsMode;
    /**
     * Application context stored in onCreate and used for the setting reads and for building the
     * restart intents.
     */
    Context context;

    @SuppressWarnings("WeakerAccess")
    public static void sendFeedback(Context context, Activity activity, boolean isProVersion) {
        AppUtils.sendFeedbackEmail(context, isProVersion);
    }

    @Override
    public void onBackPressed() {

        // Reread the setting now; if it differs from the snapshot, the home screen below this one
        // was built for the old mode. Example: opened with the mode on (true), switched off here
        // (false), so the messages screen is started instead of the contacts screen.
        boolean newContactsMode = AppUtils.isGroupChatNamesEnabled(this.context);
        if (contactsMode != newContactsMode) {
            // Defaults to the contacts screen and swaps in the messages screen, tagged with the
            // splash-screen source, when the mode is now off; this is the same routing
            // SplashScreenActivity uses.
            Intent intent = new Intent(context, WAContactsActivity.class);
            if (!newContactsMode) {
                intent = new Intent(context, WAMessagesActivity.class);
                intent.putExtra("incoming_source", "incoming_source_splash_screen");
            }
            // NEW_TASK together with CLEAR_TASK wipes the existing task, so the home screen built
            // for the old mode does not stay underneath the new one.
            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getSupportActionBar comes from DelegateActivity; any exception here, such as from a
            // missing action bar, is swallowed so the screen still opens without the up arrow and
            // title.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Settings");
        } catch (Exception e) {
        }

        context = getApplicationContext();
        // Snapshot taken once per creation, before any preference can change, so that
        // onBackPressed has a baseline to compare against.
        contactsMode = AppUtils.isGroupChatNamesEnabled(this.context);
        // The fragment fills the whole content area; the activity sets no layout of its own.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the up arrow through onBackPressed so that the mode check and restart also run
        // when the user leaves that way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static nested fragment, as the framework requires for fragments it recreates without an
     * instance of the outer activity.
     */
    public static class SettingsFragment extends PreferenceFragment {

        /**
         * Read once in onCreate; it decides which log size lists are shown, the version suffix,
         * whether the purchase entries are removed and whether the gated log size is accepted.
         */
        boolean isProVersion = false;
        PreferenceCategory generalCategory;
        /**
         * Kept as fields because setupGoPro removes restorePurchasePref from generalCategory, so
         * both must be found before the setup calls run.
         */
        Preference restorePurchasePref, moreAppsPref;
        /**
         * Application resources used by the listeners and dialogs for strings; assigned before any
         * setup method registers a listener.
         */
        Resources resources;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.settings);
            // Must be set before setupMaxNotifications and setupGoPro, which both branch on it.
            isProVersion = AppUtils.isLatestNotificationEnabled(getActivity().getApplicationContext());
            resources = getActivity().getApplicationContext().getResources();

            AppUtils.logEvent("Settings Activity", "isProVersion", String.valueOf(isProVersion));

            restorePurchasePref = findPreference(getString(R.string.key_restore_purchase));
            moreAppsPref = findPreference(getString(R.string.key_more_apps));
            generalCategory = (PreferenceCategory) findPreference(getString(R.string.key_general));

            // The lookups above feed setupGoPro, setupRestorePurchase and setupMoreApps, so they
            // must come first; the other setups find their own preference.
            setupMaxNotifications();

            setupClearNotifications();

            setupGoPro();

            setupTroubleshooting();

            setupRestorePurchase();

            setupMoreApps();

            setupSendFeedback();

            setupRateApp();

            setupFacebookPageLike();

            updateVersionSummary();

            setupPrivacyPolicy();

        }

        private void setupPrivacyPolicy() {
            Preference privacyPolicyPref = findPreference(getString(R.string.key_privacy_policy_credits));
            privacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // A new dialog object is created on each click and receives both the
                    // application context and the activity.
                    PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog();
                    privacyPolicyDialog.show(getActivity().getApplicationContext(), getActivity());

                    AppUtils.logEvent("Settings Activity", "Clicked", "Privacy Policy");
                    return true;
                }
            });
        }

        private void updateVersionSummary() {
            Preference versionPref = findPreference(getString(R.string.key_app_version));
            // Pro users see the version string with " (Pro Version)" appended; everyone else sees
            // it unchanged.
            String appVersion = isProVersion ? getString(R.string.app_version) + " (Pro Version)" : getString(R.string.app_version);
            versionPref.setSummary(appVersion);

            // Runs once when the summary is set during onCreate, not when the version entry is
            // tapped.
            AppUtils.logEvent("Settings Activity", "Clicked", "Version number");
        }

        private void setupFacebookPageLike() {
            Preference facebookPageLikePref = findPreference(getString(R.string.key_facebook_page_like));
            facebookPageLikePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The same page Id feeds both the app URI and the web URL.
                    String Id = "100000000000000";
                    String URL = "https://www.facebook.com/Example-Page-" + Id + "/";

                    // Open the page in the Facebook app when installed, otherwise in the browser
                    if (AppUtils.isAppInstalled(getActivity(), "com.facebook.katana")) {
                        // Starting the app URI can still throw even when the package is installed;
                        // any exception from it falls back to the web URL.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + Id)));
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
                        }
                    } else {
                        // Without the app, the web URL goes to whatever handles ACTION_VIEW for
                        // it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
                    }

                    AppUtils.logEvent("Settings Activity", "Clicked", "Facebook Page");
                    return true;
                }
            });
        }

        private void setupRateApp() {
            Preference rateAppPref = findPreference(getString(R.string.key_rate_app));
            rateAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the store listing for this package name; the fragment's resources are
                    // passed on to AppUtils.openPlayStore.
                    AppUtils.openPlayStore(getActivity().getApplicationContext(), "com.ixdevex.wadeleteforeveryone", resources);

                    AppUtils.logEvent("Settings Activity", "Clicked", "Rate Application");
                    return true;
                }
            });
        }

        private void setupSendFeedback() {
            Preference sendFeedbackPref = findPreference(getString(R.string.key_send_feedback));
            sendFeedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Passes the host activity rather than the application context, plus the pro
                    // flag read in onCreate.
                    sendFeedback(getActivity(), getActivity(), isProVersion);
                    AppUtils.logEvent("Settings Activity", "Clicked", "Send Feedback");
                    return true;
                }
            });
        }

        private void setupMoreApps() {
            moreAppsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), MoreAppsLibraryActivity.class));
                    AppUtils.logEvent("Settings Activity", "Clicked", "More Apps");
                    return true;
                }
            });
        }

        private void setupRestorePurchase() {
            restorePurchasePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the same billing screen as Go Pro and the pro-only dialog; only the
                    // incoming_source value differs.
                    startActivity(new Intent(getActivity(), InAppBillingActivity.class).putExtra("incoming_source", "incoming_source_restore_purchase"));
                    AppUtils.logEvent("Settings Activity", "Clicked", "Restore Purchase");
                    return true;
                }
            });
        }

        private void setupTroubleshooting() {
            Preference troubleshootingPref = findPreference(getString(R.string.key_troubleshooting));
            troubleshootingPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Started through the host activity, with incoming_source set to the settings
                    // source.
                    getActivity().startActivity(new Intent(getActivity(), TroubleshootingActivity.class).putExtra("incoming_source", "incoming_source_settings"));
                    AppUtils.logEvent("Settings Activity", "Clicked", "Troubleshooting");
                    return true;
                }
            });
        }

        private void setupGoPro() {

            Preference goProPref = findPreference(getString(R.string.key_go_pro));

            // For pro users, both purchase entries are taken out of the general category so they
            // are not shown.
            if (isProVersion) {
                generalCategory.removePreference(goProPref);
                generalCategory.removePreference(restorePurchasePref);
            }
            goProPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), InAppBillingActivity.class).putExtra("incoming_source", "incoming_source_buy_pro_version"));
                    AppUtils.logEvent("Settings Activity", "Clicked", "Pro Version");
                    return true;
                }
            });
        }

        private void setupClearNotifications() {
            Preference clearNotificationPref = findPreference(getString(R.string.key_clear_notifications));
            clearNotificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    AppUtils.logEvent("Settings Activity", "Clicked", "Clear Messages");

                    // The dialog only asks for confirmation; nothing is deleted until the positive
                    // button is pressed.
                    FancyAlertDialog.Builder builder = new FancyAlertDialog.Builder(getActivity())
                            .setIconDrawable(AppCompatResources.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_trash))
                            .setTitle(resources.getString(R.string.are_you_sure))
                            .setSubTitle(resources.getString(R.string.this_will_clear_all_stored_notifications))
                            .setBody("")
                            .setPositiveText(resources.getString(R.string.delete))
                            .setPositiveTextColor(R.color.colorPrimaryDark)
                            .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                                @Override
                                public void onClick(View view, Dialog dialog) {

                                    // A short-lived helper: it is opened, used for
                                    // deleteAllNotifications and closed within the same click.
                                    NotificationDatabaseHelper db = new NotificationDatabaseHelper(getActivity()
                                            .getApplicationContext());
                                    db.deleteAllNotifications();
                                    db.close();

                                    Toast.makeText(getActivity().getApplicationContext(), resources.getString(R.string.all_messages_cleared), Toast.LENGTH_SHORT).show();
                                    AppUtils.logEvent("Settings Activity", "Message", "All messages cleared");
                                }
                            })
                            .setNegativeText(resources.getString(R.string.cancel))
                            .setNegativeTextColor(R.color.colorMaterialBlack)
                            .setNegativeListener(new FancyAlertDialog.NegativeListener() {
                                @Override
                                public void onClick(View view, Dialog dialog) {

                                    AppUtils.logEvent("Settings Activity", "Message", "Clear messages Cancelled");
                                    // The cancel button logs the choice and then dismisses the
                                    // dialog itself.
                                    dialog.dismiss();
                                }
                            })
                            .setTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                            .setSubTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                            .setCancelable(true)
                            .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER);

                    builder.show();

                    return true;
                }
            });
        }

        private void setupMaxNotifications() {

            // Declared final so the change listener below can capture it.
            final ListPreference maximumNotifications = (ListPreference) findPreference(getString(R.string
                    .key_maximum_notifications));
            // Pro users get the pro entry and value arrays before the listener is set, so
            // findIndexOfValue searches the same list the user sees.
            if (isProVersion) {
                maximumNotifications.setEntries(getResources().getStringArray(R.array
                        .pref_maximum_notifications_entries_pro));
                maximumNotifications.setEntryValues(getResources().getStringArray(R.array
                        .pref_maximum_notifications_values_pro));
            }

            maximumNotifications.setOnPreferenceChangeListener(new Preference
                    .OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    AppUtils.logEvent("Settings Activity", "Clicked", "Message Log Size");

                    ListPreference listPreference = (ListPreference) preference;
                    // Position of the chosen value in the current entry values, or -1 when it is
                    // absent; returning false then keeps the stored value unchanged.
                    int index = maximumNotifications.findIndexOfValue(newValue.toString());
                    if (index == -1) {
                        return false;
                    }

                    //ONLY FOR PRO VERSION
                    if (index == 5) {

                        AppUtils.logEvent("Settings Activity", "Clicked", "Message Log Size: Unlimited");

                        if (isProVersion) {
                            preference.setSummary(index >= 0
                                    ? listPreference.getEntries()[index]
                                    : null);
                        } else {
                            showProOnlyDialog();
                            return false;
                        }
                    } else {
                        // Any other choice sets the summary to the chosen entry's label and logs
                        // that label.
                        preference.setSummary(index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

                        AppUtils.logEvent("Settings Activity", "Clicked", listPreference.getEntries()[index].toString());
                    }
                    // Returning true lets ListPreference save the new value.
                    return true;
                }
            });
        }

        /**
         * Opened when a non-pro user picks the gated log size; its positive button opens the
         * billing screen with the buy-pro source, the same route the Go Pro preference takes.
         */
        private void showProOnlyDialog() {

            FancyAlertDialog.Builder builder = new FancyAlertDialog.Builder(getActivity())
                    .setIconDrawable(AppCompatResources.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_pro))
                    .setTitle(resources.getString(R.string.get_pro_version))
                    .setSubTitle(resources.getString(R.string.only_for_pro_users))
                    .setBody(resources.getString(R.string.pro_version_features_popup))
                    .setPositiveText(resources.getString(R.string.buy_pro_version))
                    .setPositiveTextColor(R.color.colorPrimaryDark)
                    .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                        @Override
                        public void onClick(View view, Dialog dialog) {

                            startActivity(new Intent(getActivity(), InAppBillingActivity.class).putExtra("incoming_source", "incoming_source_buy_pro_version"));
                            AppUtils.logEvent("Settings Activity", "Clicked", "InAppBillingActivity");
                        }
                    })
                    .setBodyGravity(FancyAlertDialog.TextGravity.CENTER)
                    .setTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                    .setSubTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                    .setCancelable(true)
                    .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER);

            builder.show();
            AppUtils.logEvent("Settings Activity", "Clicked", "Pro Version Only");
        }

    }

}
