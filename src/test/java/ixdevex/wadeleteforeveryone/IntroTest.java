/*
 * Exercises the first-run intro under Robolectric: paging with the arrows, the dots that follow
 * the current slide, and the notification-access round trip. askForAccess taps the button on the
 * last slide and returns the recorded settings request, so a test can feed back a result with
 * receiveResult. A grant turns the button into Continue, whose tap stores one application entry,
 * marks the initial configuration done, posts the welcome notification and opens the chats list. A
 * denial leaves all of that undone. The two static helpers are package-visible so other tests can
 * reuse them.
 */
package ixdevex.wadeleteforeveryone;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdevex.wadeleteforeveryone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ixdevex.wadeleteforeveryone.activities.IntroSliderActivity;
import ixdevex.wadeleteforeveryone.activities.WAContactsActivity;
import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

import static ixdevex.wadeleteforeveryone.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The five-slide intro, its notification-access request and the step to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    private IntroSliderActivity intro;
    private ViewPager pager;
    private Button permissionButton;

    @Before
    public void openIntro() {
        // Access is revoked before the activity is built, so the intro opens in its asking state.
        TestSupport.setNotificationAccess(false);
        intro = Robolectric.buildActivity(IntroSliderActivity.class).setup().get();
        pager = intro.findViewById(R.id.view_pager);
        permissionButton = intro.findViewById(R.id.button_permission);
    }

    /** Goes to the last slide of an intro (either version's) and taps the button that asks for notification access. */
    static ShadowActivity.IntentForResult askForAccess(Activity intro) {
        ((ViewPager) intro.findViewById(R.id.view_pager)).setCurrentItem(4);
        // Index 4 is the fifth slide, which holds the permission button checked here.
        Button permissionButton = intro.findViewById(R.id.button_permission);
        assertEquals(context().getString(R.string.enable_permission_intro_slider), permissionButton.getText().toString());
        permissionButton.performClick();
        // The settings screen must be started for a result, since the intro reacts to that result;
        // a plain start would not be returned here.
        ShadowActivity.IntentForResult request = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", request.intent.getAction());
        assertEquals(101, request.requestCode);
        return request;
    }

    /** An intro (either version's) has five slides and dots; the next arrow moves on and the dots follow. */
    static void assertNextArrowMovesThroughFiveSlides(Activity intro) {
        ViewPager pager = intro.findViewById(R.id.view_pager);
        LinearLayout dots = intro.findViewById(R.id.layoutDots);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());

        intro.findViewById(R.id.button_next_slide).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The dot for slide 1 must differ in colour from both of its neighbours. That shows the
        // highlight moved off slide 0.
        int current = ((TextView) dots.getChildAt(1)).getCurrentTextColor();
        assertNotEquals(current, ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        assertNotEquals(current, ((TextView) dots.getChildAt(2)).getCurrentTextColor());
    }

    @Test
    public void arrowsMoveThroughFiveSlidesAndTheDotsFollow() {
        assertNextArrowMovesThroughFiveSlides(intro);

        intro.findViewById(R.id.button_previous_slide).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void grantedAccessLetsTheIntroFinishIntoTheMainScreen() {
        ShadowActivity.IntentForResult request = askForAccess(intro);
        // Access is switched on before the result is delivered, as it would be for a user
        // returning from the settings screen having granted it.
        TestSupport.setNotificationAccess(true);
        shadowOf(intro).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(context().getString(R.string.continue_intro_slider), permissionButton.getText().toString());

        permissionButton.performClick();

        // A fresh helper on the same context reads what the Continue tap stored. It is closed
        // right after the query.
        NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context());
        assertEquals(1, helper.loadApplicationInfo(1).size());
        helper.close();
        assertTrue(AppUtils.isInitialConfigurationDone(context()));
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull("welcome notification", shadowOf(manager).getNotification(23));
        assertEquals(WAContactsActivity.class.getName(),
                TestSupport.nextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void deniedAccessKeepsAskingAndTheIntroOpen() {
        // The result comes back cancelled and access is still off. The intro must toast, keep its
        // asking text and stay open.
        shadowOf(intro).receiveResult(askForAccess(intro).intent, Activity.RESULT_CANCELED, null);

        assertEquals(context().getString(R.string.permission_disabled_slider), ShadowToast.getTextOfLatestToast());
        assertEquals(context().getString(R.string.enable_permission_intro_slider), permissionButton.getText().toString());
        assertFalse(AppUtils.isInitialConfigurationDone(context()));
        assertFalse(intro.isFinishing());
    }
}
