/*
 * Checks TroubleshootingActivity when opened from settings: its status rows, the action button
 * that leads first to the notification-access screen and later to a further sheet, and its FAQ and
 * contact links. open finishes the intro as a free user, sets notification access through
 * TestSupport and builds the activity with the settings source extra. The first test changes the
 * state between steps, granting access and making the service appear running in the
 * ActivityManager shadow. It then delivers an activity result, after which the status rows show
 * the new state.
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
import android.widget.TextView;

import com.ixdevex.wadeleteforeveryone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import ixdevex.wadeleteforeveryone.service.WADeleteForEveryOneService;
import ixdevex.wadeleteforeveryone.views.activities.TroubleshootingActivity;

import static ixdevex.wadeleteforeveryone.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other version's troubleshooting, opened from its settings. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTroubleshootingTest {

    private static TroubleshootingActivity open(boolean access) {
        TestSupport.finishIntro(false);
        // Access is set before setup, since the status rows checked straight after building
        // already show it.
        TestSupport.setNotificationAccess(access);
        return Robolectric.buildActivity(TroubleshootingActivity.class,
                new Intent().putExtra("incoming_source", "incoming_source_settings")).setup().get();
    }

    private static String text(Activity activity, int id) {
        // A missing view gives a NullPointerException here, and a view that is not a TextView a
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void statusRowsLeadTheActionButtonAndBackReturnsToSettings() {
        TroubleshootingActivity activity = open(false);
        assertEquals(context().getString(R.string.notification_access_permission_not_enabled), text(activity, R.id.permission_status_textview));
        assertEquals(context().getString(R.string.problem_detected), text(activity, R.id.final_status_textview));
        // With access off, the button starts the access settings for a result with request code
        // 323; that result is replayed below once the state has changed.
        activity.findViewById(R.id.troubleshooting_button).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(323, settings.requestCode);

        TestSupport.setNotificationAccess(true);
        // A RunningServiceInfo for WADeleteForEveryOneService in this process makes the service
        // look running to code that asks ActivityManager for its running services.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(context(), WADeleteForEveryOneService.class);
        service.pid = Process.myPid();
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
        // Returning from the settings screen with RESULT_OK makes the activity refresh, so the
        // service row reads running and the summary reads no problems.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(context().getString(R.string.service_is_running), text(activity, R.id.service_status_textview));
        assertEquals(context().getString(R.string.no_problems_detected), text(activity, R.id.final_status_textview));
        activity.findViewById(R.id.troubleshooting_button).performClick();
        // With nothing wrong, the button opens a sheet through posted work, hence the idle; the
        // sheet's continue button starts another screen for a result with code 325.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.continue_button).performClick();
        assertEquals(325, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Clearing the started activities first lets the null check show that back, on a screen
        // opened from settings, only finishes it and starts nothing.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        activity.onBackPressed();
        assertNull(TestSupport.nextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void faqOpensItsPageAndContactSupportTheMailChooserFromTheActivity() {
        TroubleshootingActivity activity = open(false);
        // FAQ and contact start their intents from the activity itself, so they are read from the
        // activity's shadow rather than the application's.
        activity.findViewById(R.id.faq_textview).performClick();
        assertEquals("https://support.example/faq", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.contact_textview).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail body carries the status report, including the notification-access line marked
        // not enabled.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Notification Access Permission: Not Enabled"));
    }
}
