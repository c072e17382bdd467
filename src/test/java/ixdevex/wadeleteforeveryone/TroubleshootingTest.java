/*
 * Checks the troubleshooting screen's status rows and its one action button against preset
 * notification access, running service and device model. Each test fixes that state through open()
 * before the screen is built, because the rows are filled during setup. It then reads the rows or
 * clicks the button and inspects what was started. The button starts the listener settings, or a
 * restart sheet, each with its own request code, or a bug report page. The last two tests check
 * the AppUtils rules behind the rows directly.
 */
package ixdevex.wadeleteforeveryone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.design.widget.BottomSheetDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import com.ixdevex.wadeleteforeveryone.R;
import ixdevex.wadeleteforeveryone.activities.TroubleshootingActivity;
import ixdevex.wadeleteforeveryone.service.WADeleteForEveryOneService;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

import static ixdevex.wadeleteforeveryone.TestSupport.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TroubleshootingTest {

    /**
     * Same text as Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, written out so the assertions
     * compare against a literal.
     */
    private static final String LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    /**
     * servicePid null leaves no running service at all. A pid records one entry for the capture
     * service, letting a test choose this process or another.
     */
    private TroubleshootingActivity open(boolean permission, Integer servicePid) {
        TestSupport.finishIntro(false);
        TestSupport.setNotificationAccess(permission);
        if (servicePid != null) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(context(), WADeleteForEveryOneService.class);
            service.pid = servicePid;
            shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(Collections.singletonList(service));
        }
        // The extra marks the screen as opened from settings.
        return Robolectric.buildActivity(TroubleshootingActivity.class,
                new Intent().putExtra("incoming_source", "incoming_source_settings")).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickAction(Activity activity) {
        activity.findViewById(R.id.troubleshooting_button).performClick();
        // Idling runs work the click posted, so the started activity or the shown sheet is on
        // record when the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Continue in the restart sheet opens the listener settings with the request code given. */
    private static void continueInSheet(Activity activity, int requestCode) {
        // The sheet must be the newest dialog and a showing BottomSheetDialog. Continue must both
        // start the listener settings for a result and dismiss it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.findViewById(R.id.continue_button).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LISTENER_SETTINGS, settings.intent.getAction());
        assertEquals(requestCode, settings.requestCode);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void permissionOffAsksToEnableItAndRefreshesOnReturn() {
        TroubleshootingActivity activity = open(false, null);
        assertEquals(context().getString(R.string.notification_access_permission_not_enabled), text(activity, R.id.permission_status_textview));
        assertEquals(context().getString(R.string.problem_detected), text(activity, R.id.final_status_textview));
        assertEquals(context().getString(R.string.enable_permission), text(activity, R.id.troubleshooting_button));

        clickAction(activity);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LISTENER_SETTINGS, settings.intent.getAction());
        // Each action has its own request code: 323 here, 324 for the restart, 325 for enabling
        // again.
        assertEquals(323, settings.requestCode);

        // Access is switched on before the result arrives, and the result is RESULT_CANCELED. So
        // the refresh rests on reading the setting again, not on the result code.
        TestSupport.setNotificationAccess(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(context().getString(R.string.notification_access_permission_enabled), text(activity, R.id.permission_status_textview));
        // Access now on but no service entry recorded, so the action becomes a restart.
        assertEquals(context().getString(R.string.restart_service), text(activity, R.id.troubleshooting_button));
    }

    @Test
    public void serviceNotRunningOffersARestartThroughTheSheet() {
        // Access on, but open was given no pid, so no service is listed as running.
        TroubleshootingActivity activity = open(true, null);
        assertEquals(context().getString(R.string.service_is_not_running), text(activity, R.id.service_status_textview));
        assertEquals(context().getString(R.string.restart_service), text(activity, R.id.troubleshooting_button));

        clickAction(activity);
        continueInSheet(activity, 324);
    }

    @Test
    public void allFineOffersToEnableThePermissionAgain() {
        // The service entry carries this process's pid, which counts as running.
        TroubleshootingActivity activity = open(true, Process.myPid());
        assertEquals(context().getString(R.string.your_device_is_supported), text(activity, R.id.device_support_textview));
        assertEquals(context().getString(R.string.service_is_running), text(activity, R.id.service_status_textview));
        assertEquals(context().getString(R.string.no_problems_detected), text(activity, R.id.final_status_textview));
        assertEquals(context().getString(R.string.enable_permission_again), text(activity, R.id.troubleshooting_button));

        clickAction(activity);
        continueInSheet(activity, 325);
    }

    @Test
    public void unsupportedDeviceOffersABugReport() {
        // Set before open, because the device row is computed while the screen is built. With
        // access and service fine, this device alone turns the final status into a problem.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("Redmi Note 5");
        TroubleshootingActivity activity = open(true, Process.myPid());
        assertEquals(context().getString(R.string.your_device_is_not_supported), text(activity, R.id.device_support_textview));
        assertEquals(context().getString(R.string.problem_detected), text(activity, R.id.final_status_textview));
        assertEquals(context().getString(R.string.report_bug), text(activity, R.id.troubleshooting_button));

        clickAction(activity);
        // The bug report action starts a view of the report page.
        assertEquals("https://support.example/report-bug", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void faqOpensItsPage() {
        TroubleshootingActivity activity = open(true, null);
        activity.findViewById(R.id.faq_textview).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://support.example/faq", intent.getDataString());
    }

    @Test
    public void contactSupportOpensTheMailChooserFromTheActivity() {
        TroubleshootingActivity activity = open(false, null);
        activity.findViewById(R.id.contact_textview).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped inside the chooser under EXTRA_INTENT; its body carries the
        // permission status, not enabled here since open was given false.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Notification Access Permission: Not Enabled"));
    }

    // Rules the status rows rest on (AppUtils).

    @Test
    public void serviceCountsAsRunningOnlyInThisProcess() {
        // An entry for the right component but another pid must not count, so the check compares
        // the pid as well as the component.
        open(true, Process.myPid() + 1);
        assertFalse(AppUtils.isServiceRunning(context()));
    }

    @Test
    public void accessOfAnotherListenerIsNotThisAppsAccess() {
        // Only another app's listener in the setting must not count as access; switching this
        // app's on afterwards shows the same setting is read.
        TestSupport.setNotificationAccess(false);
        android.provider.Settings.Secure.putString(context().getContentResolver(), "enabled_notification_listeners",
                "com.example.other/com.example.other.Listener");
        assertFalse(AppUtils.isNotificationAccessEnabled(context()));
        TestSupport.setNotificationAccess(true);
        assertTrue(AppUtils.isNotificationAccessEnabled(context()));
    }
}
