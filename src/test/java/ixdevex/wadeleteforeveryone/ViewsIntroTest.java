/*
 * Walks the intro from a fresh install with notification access off, using IntroTest's helpers for
 * the slides and the access request. The grant is set before the activity's result arrives, which
 * changes the button to continue. Continuing must leave the state later launches rely on: the
 * welcome notification, application row 1, the configuration flag and the start of the permission
 * screen.
 */
package ixdevex.wadeleteforeveryone;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Button;

import com.ixdevex.wadeleteforeveryone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.utils.AppUtils;
import ixdevex.wadeleteforeveryone.views.activities.IntroSliderActivity;
import ixdevex.wadeleteforeveryone.views.activities.media.MediaPermissionActivity;

import static ixdevex.wadeleteforeveryone.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other version's intro (views/): five slides, the access step, then the permission screen. */
@RunWith(RobolectricTestRunner.class)
public class ViewsIntroTest {

    @Test
    public void fiveSlidesThenAccessThenContinueOpensThePermissionScreen() {
        // Access starts off, so the access step has to wait for the grant.
        TestSupport.setNotificationAccess(false);
        IntroSliderActivity intro = Robolectric.buildActivity(IntroSliderActivity.class).setup().get();
        Button button = intro.findViewById(R.id.button_permission);
        IntroTest.assertNextArrowMovesThroughFiveSlides(intro);

        // Asking starts the listener settings but must not finish the intro, which still has to
        // receive the result.
        ShadowActivity.IntentForResult request = IntroTest.askForAccess(intro);
        assertFalse(intro.isFinishing());

        // Access is on before RESULT_OK arrives, so the button then reads continue.
        TestSupport.setNotificationAccess(true);
        shadowOf(intro).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(context().getString(R.string.continue_intro_slider), button.getText().toString());
        button.performClick();

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The welcome notification is looked up by its id, 23.
        assertNotNull("welcome notification", shadowOf(manager).getNotification(23));
        NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context());
        assertEquals(1, helper.loadApplicationInfo(1).size());
        helper.close();
        assertTrue(AppUtils.isInitialConfigurationDone(context()));
        assertEquals(MediaPermissionActivity.class.getName(),
                TestSupport.nextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
