package ixdevex.wadeleteforeveryone.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.b.FancyAlertDialog;
import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.models.Toggle;
import ixdevex.wadeleteforeveryone.service.FileMonitoringService;
import ixdevex.wadeleteforeveryone.service.WADeleteForEveryOneService;
import ixdevex.wadeleteforeveryone.typeface.TypefaceSpan;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * This class holds all the application specific utility methods.
 */

public class AppUtils {

    /**
     * Millisecond units: 60,000 ms is one minute, 3,600,000 ms is 60 minutes, and 86,400,000 ms is
     * 24 hours.
     */
    private static final long MINUTE_MILLIS = 60000L;
    private static final long HOUR_MILLIS = 3600000L;
    private static final long DAY_MILLIS = 86400000L;

    /**
     * Gets the start of the day
     *
     * @param timeStamp epoch timestamp
     * @return long
     */
    public static long startOfDay(long timeStamp) {
        // Formatting to "dd-MM-yyyy" and parsing back drops the time of day. The result is local
        // midnight in the default time zone for the day containing timeStamp. If parsing fails, 1
        // ms past the epoch is returned instead of throwing.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        try {
            return sdf.parse(sdf.format(new Date(timeStamp))).getTime();
        } catch (ParseException e) {
            return 1L;
        }
    }

    /**
     * Method applying custom font styles to string
     *
     * @param message the message to be styled
     * @param context AppContext for initializing spannables
     * @return Spannable string with styled text
     */
    public static SpannableString applyCustomFont(String message, Context context) {
        // apply the span with latobold font
        SpannableString spannable = new SpannableString(message);
        // The span covers the whole string, from 0 to length. With SPAN_EXCLUSIVE_EXCLUSIVE, text
        // inserted at either edge is not styled. The font comes from the span's shared cache keyed
        // by asset name.
        spannable.setSpan(new TypefaceSpan(context, "latobold.ttf"), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The @SuppressWarnings annotations will suppress warnings thrown for using deprecated methods
     * Method for formatting text strings with html tags returning styled text
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_LEGACY gives the same result as the single-argument form, which is the
        // only overload available before Android N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Gets the name of the Android version the device is running.
     *
     * @return Returns the Android version name.
     */
    public static String getAndroidVersionName() {
        // The array is indexed by API level minus one, so the entry order must match the level
        // order. For example, API 26 gives index 25, which is "Android Oreo".
        String[] versionNames = {
                "Android Base",                         // API Level (1)
                "Android Base 1.1",                     // API Level (2)
                "Cupcake 1.5 ",                         // API Level (3)
                "Donut 1.6",                            // API Level (4)
                "Eclair 2.0",                           // API Level (5)
                "Eclair 2.0.1",                         // API Level (6)
                "Eclair 2.1",                           // API Level (7)
                "Froyo 2.2",                            // API Level (8)
                "Gingerbread 2.3",                      // API Level (9)
                "Gingerbread 2.3.3",                    // API Level (10)
                "Honeycomb 3.0",                        // API Level (11)
                "Honeycomb 3.1",                        // API Level (12)
                "Honeycomb 3.2",                        // API Level (13)
                "Ice cream Sandwich 4.0",               // API Level (14)
                "Ice cream Sandwich 4.0.4",             // API Level (15)
                "Android Jelly Bean",                   // API Level (16)
                "Andorid Jelly Bean",                   // API Level (17)
                "Android Jelly Bean",                   // API Level (18)
                "Android Kitkat",                       // API Level (19)
                "Android Kitkat 4.4.4W",                // API Level (20)
                "Android Lollipop",                     // API Level (21)
                "Android Lollipop",                     // API Level (22)
                "Android Marshmallow",                  // API Level (23)
                "Android Nougat",                       // API Level (24)
                "Android Nougat",                       // API Level (25)
                "Android Oreo",                         // API Level (26)
                "Android Oreo 8.1",                     // API Level (27)
        };
        // SDK_INT is at least 1, so the index is never negative. Any level past the last entry
        // (27) falls to the fixed "or higher" label.
        int index = Build.VERSION.SDK_INT - 1;
        if (index < versionNames.length)
            return versionNames[index];
        else
            return "Android P " + "or higher";
    }

    /**
     * Format date label.
     *
     * @param time the timestamp
     * @return format formatted text
     */
    public static String formatDateLabel(long time, Context context) {

        String dateText;
        // Local midnight at the start of the current day, used as the dividing line between today
        // and earlier.
        long todayStartEpoch = AppUtils.startOfDay(System.currentTimeMillis());

        // lets see if a timestamp belongs to today's date.
        if (todayStartEpoch < time) {
            // Anything after today's midnight shows as a clock time, for example "3:05 PM".
            dateText = formatDate(time, "h:mm a");
        } else if (time > (todayStartEpoch - DAY_MILLIS) && time < (todayStartEpoch - 1)) {
            // time belongs to yesterday
            dateText = context.getResources().getString(R.string.yesterday).toUpperCase();
        } else {
            // Both bounds of the yesterday test are exclusive. A time at exactly midnight, at 1 ms
            // before midnight, or at exactly 24 hours before midnight lands here and shows as a
            // "dd/MM/yy" date.
            dateText = formatDate(time, "dd/MM/yy");
        }
        return dateText;
    }

    /**
     * Format time ago.
     *
     * @param time the timestamp
     * @return format formatted text
     */
    public static String formatTimeAgo(long time, Resources resources) {

        // Formatted text
        String formatedText = null;

        // Values below 10^12 are treated as seconds and multiplied by 1000. For example,
        // 1,500,000,000 becomes 1,500,000,000,000 ms. Larger values are taken as milliseconds.
        long timeInMills;
        // If timestamp given in seconds, convert to millis
        if (time < 1000000000000L) {

            // if timestamp given in seconds, convert to millis
            timeInMills = time * 1000;
        } else {
            timeInMills = time;
        }

        // Epoch time
        long now = System.currentTimeMillis();

        // Future and non-positive times return null, so callers must handle a null label.
        if (timeInMills > now || timeInMills <= 0) {
            return null;
        }

        // Calculate difference between now a given time
        final long diff = now - timeInMills;

        // Buckets by elapsed time: under 1 minute, under 2 minutes, under 50 minutes (a minute
        // count), under 90 minutes, under 24 hours (an hour count), under 48 hours, then a day
        // count.
        if (diff < MINUTE_MILLIS) {
            formatedText = resources.getString(R.string.just_now);
        } else if (diff < 2 * MINUTE_MILLIS) {
            formatedText = resources.getString(R.string.a_minute_ago);
        } else if (diff < 50 * MINUTE_MILLIS) {
            if ((diff / MINUTE_MILLIS) > 1) {
                formatedText = (diff / MINUTE_MILLIS) + " " + resources.getString(R.string.minutes_ago);
            } else {
                formatedText = (diff / MINUTE_MILLIS) + " " + resources.getString(R.string.minute_ago);
            }
        } else if (diff < 90 * MINUTE_MILLIS) {
            // Any gap from 50 up to 90 minutes is rounded to a single hour.
            formatedText = resources.getString(R.string.an_hour_ago);
        } else if (diff < 24 * HOUR_MILLIS) {
            if ((diff / HOUR_MILLIS) > 1) {
                // Integer division truncates. 90 minutes (5,400,000 ms) gives 1 and uses the
                // singular label; 5.9 hours gives 5.
                formatedText = (diff / HOUR_MILLIS) + " " + resources.getString(R.string.hours_ago);
            } else {
                formatedText = (diff / HOUR_MILLIS) + " " + resources.getString(R.string.hour_ago);
            }
        } else if (diff < 48 * HOUR_MILLIS) {
            formatedText = resources.getString(R.string.yesterday);
        } else {
            if ((diff / HOUR_MILLIS) > 1) {
                // This branch is only reached at 48 hours or more, so the day count is at least 2.
                // For example, 259,200,000 ms gives "3" plus the days label.
                formatedText = (diff / DAY_MILLIS) + " " + resources.getString(R.string.days_ago);
            } else {
                formatedText = (diff / DAY_MILLIS) + " " + resources.getString(R.string.day_ago);
            }
        }

        return formatedText;
    }

    /**
     * Returns date in provided date format
     * according to provided epoch time
     *
     * @param epochTime time stamp
     * @param format    simple date format
     * @return return date time
     */
    public static String formatDate(long epochTime, String format) {

        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads. The output uses the device's default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
        df.setTimeZone(TimeZone.getDefault());

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(epochTime);
        return df.format(calendar.getTime());
    }

    /**
     * Open selected app.
     *
     * @param context     the context
     * @param packageName the package name
     */
    public static void openApp(final Context context, final String packageName) {
        // Any failure to start the app, including a package with no launch intent, ends in a short
        // toast instead of an exception.
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.unable_to_open_app), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Open play store.
     *
     * @param context     the context
     * @param packageName the package name
     */
    public static void openPlayStore(final Context context, String packageName, Resources resources) {
        // The market: URI is tried first. If starting it throws, the same chooser is built for the
        // https store page. An exception in that fallback is not caught.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is set on both the inner intent and the chooser so the call works from a
            // context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            intent = Intent.createChooser(intent, resources.getString(R.string.chooser_open_with));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent = Intent.createChooser(intent, resources.getString(R.string.chooser_open_with));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Set Facebook popup shown status.
     *
     * @param context            Application Context
     * @param facebookPopupShown Facebook popup status
     */
    public static void setFacebookPopupShown(Context context, boolean facebookPopupShown) {

        // All the popup and configuration flags share one private preferences file. apply() writes
        // asynchronously, so a read right after the call sees the in-memory value.
        SharedPreferences.Editor editor = context.getSharedPreferences(
                context.getResources().getString(R.string.shared_preference_initial_configuration),
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(context.getResources().getString(R.string.key_is_facebook_popup_shown),
                facebookPopupShown);
        editor.apply();

    }

    /**
     * Log a custom event with one attribute; every value is cut to 90 characters.
     *
     * @param tag message
     */
    public static void logEvent(String tag, String title, String subtitle) {

        // Each of the three strings is cut to at most 90 characters; shorter ones pass through
        // unchanged. None of them may be null, or length() throws.
        Answers.getInstance().logCustom(new CustomEvent(tag.substring(0, Math.min(tag.length(), 90)))
                .putCustomAttribute(title.substring(0, Math.min(title.length(), 90)),
                        subtitle.substring(0, Math.min(subtitle.length(), 90))));

    }

    /**
     * Check if network is available.
     *
     * @param mContext mContext
     * @return true if network is available
     */
    public static boolean isNetworkAvailable(Context mContext) {
        // Returns false if the manager throws or there is no active network. A network that is
        // still connecting counts as available.
        boolean networkIsAvailable = false;
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting()) {
                networkIsAvailable = true;
            }
        } catch (Exception e) {
            networkIsAvailable = false;
        }

        return networkIsAvailable;
    }

    /**
     * Capitalize string.
     *
     * @param inputString Input String
     * @return Capitalize string
     */
    public static String capitalize(final String inputString) {

        try {
            // Null and empty input both return "". Otherwise only the first character is
            // uppercased, in the default locale; for example, "hello world" becomes "Hello world".
            if (TextUtils.isEmpty(inputString)) {
                return "";
            } else {
                return inputString.substring(0, 1).toUpperCase() + inputString.substring(1);
            }
        } catch (IndexOutOfBoundsException exception) {
            return "";
        } catch (Exception exception) {
            return "";
        }

    }

    /**
     * Set Facebook popup "Later" button label.
     *
     * @param context  Application context
     * @param label Button label
     */
    public static void setFacebookPopupLaterLabel(Context context, String label) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                context.getResources().getString(R.string.shared_preference_initial_configuration),
                Context.MODE_PRIVATE).edit();
        editor.putString(context.getResources().getString(R.string.key_facebook_popup_button_later),
                label);
        editor.apply();
    }

    /**
     * Set Play Store review popup status.
     *
     * @param context           Application Context
     * @param playStoreReviewed status
     */
    public static void setPlayStoreReviewShown(Context context, boolean playStoreReviewed) {

        SharedPreferences.Editor editor = context.getSharedPreferences(
                context.getResources().getString(R.string.shared_preference_initial_configuration),
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(context.getResources().getString(R.string.key_is_play_store_review_popup_shown),
                playStoreReviewed);
        editor.apply();

    }

    /**
     * Check if last notification is enabled or not.
     *
     * @param context Application Context
     * @return true if enabled else false
     */
    public static boolean isLatestNotificationEnabled(Context context) {

        NotificationDatabaseHelper notificationSQLiteHelper = new NotificationDatabaseHelper(context);
        // The helper is closed before indexing, so the returned list must already be in memory.
        // The list must have at least one entry, or get(0) throws IndexOutOfBoundsException.
        List<Toggle> notifications = notificationSQLiteHelper.loadApplicationInfo(1);
        notificationSQLiteHelper.close();
        return notifications.get(0).isEnabled();

    }

    /**
     * Set Facebook popup "Like" button label.
     *
     * @param context Application Context
     * @param message Message to be set
     */
    public static void setFacebookPopupLikeLabel(Context context, String message) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                context.getResources().getString(R.string.shared_preference_initial_configuration),
                Context.MODE_PRIVATE).edit();
        editor.putString(context.getResources().getString(R.string.key_facebook_popup_button_like),
                message);
        editor.apply();
    }

    /**
     * mIsInitialConfigurationDone status.
     *
     * @param context                         Application Context
     * @param isInitialConfigurationCompleted mIsInitialConfigurationDone value
     */
    public static void setInitialConfigurationDone(Context context, boolean isInitialConfigurationCompleted) {

        SharedPreferences.Editor editor = context.getSharedPreferences(
                context.getResources().getString(R.string.shared_preference_initial_configuration),
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(context.getResources().getString(R.string.key_initial_configuration),
                isInitialConfigurationCompleted);
        editor.apply();

    }

    /**
     * Get Facebook popup shown status.
     *
     * @param context Application Context
     * @return Facebook popup status
     */
    public static boolean isFacebookPopupShown(Context context) {

        return context.getSharedPreferences(
                context.getResources().getString(R.string.shared_preference_initial_configuration),
                Context.MODE_PRIVATE).getBoolean(
                context.getResources().getString(R.string.key_is_facebook_popup_shown), false);

    }

    /**
     * Set Play Store review popup "Later" button label.
     *
     * @param context Application Context
     * @param message Message string
     */
    public static void setPlayStoreReviewLaterLabel(Context context, String message) {

        SharedPreferences.Editor editor = context.getSharedPreferences(
                context.getResources().getString(R.string.shared_preference_initial_configuration),
                Context.MODE_PRIVATE).edit();
        editor.putString(context.getResources().getString(R.string.key_playstore_review_popup_button_later),
                message);
        editor.apply();

    }

    /**
     * Set notification service permission granted.
     *
     * @param context    Application Context
     * @param permission Permission granted or not
     */
    public static void setNotificationServicePermission(Context context, boolean permission) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                context.getResources().getString(R.string.shared_preference_initial_configuration),
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(context.getResources()
                        .getString(R.string.key_notification_service_permission_status),
                permission);
        editor.apply();
    }

    /**
     * Get Play Store review popup shown status.
     *
     * @param context Application Context
     * @return true if the popup has been shown else false
     */
    public static boolean isPlayStoreReviewShown(Context context) {

        return context.getSharedPreferences(
                context.getResources().getString(R.string.shared_preference_initial_configuration),
                Context.MODE_PRIVATE).getBoolean(
                context.getResources().getString(R.string.key_is_play_store_review_popup_shown), false);

    }

    /**
     * Get the maximum limit of notifications configured by user from shared preferences
     *
     * @param context Application Context
     * @return the notification limit defined in shared preferences
     */
    public static int getMaxNotifications(Context context) {
        // The limit is stored as a string and parsed here, with "40" as the default. A non-numeric
        // stored value throws NumberFormatException.
        return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getResources().getString(R.string.key_maximum_notifications), "40"));
    }

    /**
     * Set Play Store review popup action button label.
     *
     * @param context Application Context
     * @param message Message string
     */
    public static void setPlayStoreReviewOpenLabel(Context context, String message) {

        SharedPreferences.Editor editor = context.getSharedPreferences(
                context.getResources().getString(R.string.shared_preference_initial_configuration),
                Context.MODE_PRIVATE).edit();
        editor.putString(context.getResources().getString(R.string.key_playstore_review_popup_button_open),
                message);
        editor.apply();

    }

    /**
     * Open email to send feedback.
     *
     * @param mContext Application context
     * @param isPro    is pro version, true if pro else false
     */
    public static void sendFeedbackEmail(Context mContext, boolean isPro) {

        String notificationAccessText;
        String serviceRunningText;
        String appVersionName;

        // Check if notification access is enabled or not
        notificationAccessText = AppUtils.isNotificationAccessEnabled(mContext) ?
                "Enabled" : "Not Enabled";

        // Check if service is running or not
        serviceRunningText = AppUtils.isServiceRunning(mContext) ?
                "Running" : "Not Running";

        // Build the app version label
        appVersionName = isPro ?
                mContext.getResources().getString(R.string.app_version) + " (Pro Version)" :
                mContext.getResources().getString(R.string.app_version);

        // The diagnostic block follows two blank lines so the user's own text goes above it in the
        // email.
        String email = "\n\n-----------------------------\nPlease don't remove this information\n " +
                "OS: Android " +
                "\n OS version: " +
                Build.VERSION.RELEASE +
                "\n App Version: " +
                appVersionName +
                "\n Device Brand: " +
                Build.BRAND +
                "\n Device Model: " +
                Build.MODEL +
                "\n Device Manufacturer: " +
                Build.MANUFACTURER +
                "\n Notification Access Permission: " +
                notificationAccessText +
                "\n Service status: " +
                serviceRunningText;

        // Create intent and set action
        Intent intent = new Intent(Intent.ACTION_SEND);

        // Set content type for attachment
        intent.setType("message/rfc822");

        // Set primary recipient
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{"support@feedback.example"});

        // Set subject
        intent.putExtra(Intent.EXTRA_SUBJECT,
                "Query/Feedback about WA Delete for Everyone");

        // Set other details
        intent.putExtra(Intent.EXTRA_TEXT, email);

        // Open email client
        mContext.startActivity(Intent
                .createChooser(intent, mContext.getString(R.string.choose_email_client)));

    }

    /**
     * Check if group chat names are enabled or not.
     *
     * @param context Application context
     * @return true or false
     */
    public static boolean isGroupChatNamesEnabled(Context context) {
        // Group chat names default to enabled when the preference has never been set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getResources().getString(R.string.key_group_chat_names), true);
    }

    /**
     * Checks if application is Installed or not
     *
     * @param context     the mContext
     * @param packageName the package name
     * @return true if app is installed otherwise false
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        // No launch intent means no launcher entry, which is treated as not installed.
        if (intent == null) {
            return false;
        }
        // Also requires that some activity actually resolves the launch intent.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !list.isEmpty();
    }

    /**
     * Check if initial configuration has been completed or not.
     *
     * @param context Application Context
     * @return isInitialConfigurationCompleted mIsInitialConfigurationDone value
     */
    public static boolean isInitialConfigurationDone(Context context) {

        // Defaults to false until setInitialConfigurationDone stores true.
        return context.getSharedPreferences(
                context.getResources().getString(R.string.shared_preference_initial_configuration),
                Context.MODE_PRIVATE).getBoolean(context.getResources().getString(R.string.key_initial_configuration), false);

    }

    /**
     * Check if app is having notification access or not.
     *
     * @param context Application Context
     * @return app is having notification access or not
     */
    public static boolean isNotificationAccessEnabled(Context context) {

        Set<String> notificationListenerSet = NotificationManagerCompat.getEnabledListenerPackages(context);
        for (String notificationListener : notificationListenerSet) {
            // Matches the enabled listener packages against this package literal, ignoring case.
            // Any match means access is granted.
            if (notificationListener.equalsIgnoreCase("com.ixdevex.wadeleteforeveryone")) {
                return true;
            }
        }

        return false;

    }

    /**
     * Check if saving of notifications is stopped or not.
     *
     * @param context Application context
     * @return true or false
     */
    public static boolean isStopSavingNotifications(Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getResources().getString(R.string.key_stop_saving_notifications), false);

    }

    /**
     * Check if the service is running or not.
     *
     * @param context Application Context
     * @return true if running else false
     */
    public static boolean isServiceRunning(Context context) {
        return isServiceRunning(context, new ComponentName(context, WADeleteForEveryOneService.class));
    }

    /**
     * The same check for any of this app's services.
     */
    public static boolean isServiceRunning(Context context, ComponentName service) {

        // Integer.MAX_VALUE asks for every running service. From Android 8.0 the list holds only
        // the caller's own services.
        List<ActivityManager.RunningServiceInfo> runningService = ((ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);

        boolean isServiceRunning = false;

        if (runningService == null) {
            return false;
        }

        for (ActivityManager.RunningServiceInfo serviceProcess : runningService) {
            // Both the component and the process id must match, so the service counts as running
            // only when it runs in this app's current process.
            if (serviceProcess.service.equals(service) && serviceProcess.pid == Process.myPid()) {
                isServiceRunning = true;
                break;
            }
        }

        return isServiceRunning;

    }


    /**
     * Both storage permissions the saved-media screens need.
     */
    public static boolean isStoragePermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the media permission screen recorded the setup (both grants) once.
     */
    public static boolean isPermissionSetupDone(Context context) {
        return context.getSharedPreferences(
                context.getResources().getString(R.string.shared_preference_initial_configuration),
                Context.MODE_PRIVATE).getBoolean(context.getResources().getString(R.string.key_permission_setup_done), false);
    }

    public static void setPermissionSetupDone(Context context, boolean done) {
        context.getSharedPreferences(
                context.getResources().getString(R.string.shared_preference_initial_configuration),
                Context.MODE_PRIVATE).edit().putBoolean(context.getResources().getString(R.string.key_permission_setup_done), done).apply();
    }

    /**
     * Media is kept unless every media type is switched off in the media settings.
     */
    public static boolean isFileMonitoringDisabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        for (int key : FileMonitoringService.KEYS) {
            if (preferences.getBoolean(context.getString(key), true)) return false;
        }
        return true;
    }

    /**
     * A shareable Uri of a saved media file (the FileProvider from API 24 on).
     */
    public static Uri getMediaUri(Context context, String mediaPath) {
        File file = new File(mediaPath);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            return FileProvider.getUriForFile(context, "com.ixdevex.wadeleteforeveryone.fileprovider", file);
        return Uri.fromFile(file);
    }

    /**
     * A dialog with the name, folder, size and date of a saved media file.
     */
    public static void showMediaInfo(Activity activity, Context context, String mediaPath) {
        File file = new File(mediaPath);
        String body = context.getString(R.string.media_info, TextUtils.htmlEncode(file.getName()),
                TextUtils.htmlEncode(String.valueOf(file.getParent())),
                Formatter.formatShortFileSize(context, file.length()),
                formatDate(file.lastModified(), "dd MMM yyyy hh:mm a"));
        new FancyAlertDialog.Builder(activity)
                .setTitle(context.getString(R.string.media_info_title))
                .setBody(body)
                .setBodyGravity(FancyAlertDialog.TextGravity.LEFT)
                .setPositiveText(context.getString(R.string.close))
                .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                    @Override
                    public void onClick(View view, Dialog dialog) {
                        // closing is all the button does; the dialog dismisses itself after this
                    }
                })
                .setCancelable(true)
                .show();
    }
}
