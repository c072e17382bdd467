/*
 * Checks how SplashScreenActivity routes after its delay. launch builds the splash, checks its
 * loading text, asserts nothing has started yet, then advances the main looper by one second. On a
 * first run a disclaimer dialog waits for its button before the intro opens. After the intro is
 * done, the splash goes straight to the chats list, or to all messages when group chat names are
 * off. Each started intent is then used to build its activity, so that screen's own startup runs
 * too.
 */
package ixdevex.wadeleteforeveryone;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ixdevex.wadeleteforeveryone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ixdevex.wadeleteforeveryone.activities.IntroSliderActivity;
import ixdevex.wadeleteforeveryone.activities.SplashScreenActivity;
import ixdevex.wadeleteforeveryone.activities.WAContactsActivity;
import ixdevex.wadeleteforeveryone.activities.WAMessagesActivity;

import static ixdevex.wadeleteforeveryone.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's splash screen, its first-run disclaimer and the routing of later runs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private SplashScreenActivity splash;

    /** Starts the launcher and checks the loading text it shows during the splash delay. */
    private void launch(int loadingText) {
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(context().getString(loadingText),
                ((TextView) splash.findViewById(R.id.loading_message)).getText().toString());
        // peek does not consume the intent, so nextActivity can still take the one started after
        // the delay.
        assertNull("nothing happens before the delay", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Runs the main looper's posted work up to one second of simulated time. A splash delay
        // longer than this would leave no started activity for the checks that follow.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static Intent nextActivity(Class<?> expected) {
        Intent next = TestSupport.nextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void firstRunShowsTheDisclaimerWhoseButtonOpensTheIntro() {
        launch(R.string.first_time_configuration);

        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        assertEquals(context().getString(R.string.app_limitations_you_should_know),
                ((TextView) disclaimer.findViewById(R.id.sub_title)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Tapping the dialog's button must start the intro, close the dialog and finish the
        // splash.
        disclaimer.findViewById(R.id.position).performClick();
        // Building the intro from the captured intent proves that intent can actually start it.
        Robolectric.buildActivity(IntroSliderActivity.class, nextActivity(IntroSliderActivity.class)).setup();
        assertFalse(disclaimer.isShowing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOrARotationDuringTheDelayLeavesOneNextStep() {
        // Shared TestSupport check. The lambda finishes the intro beforehand, and
        // WAContactsActivity is the screen expected as the single next step.
        TestSupport.assertBackOrARotationDuringTheDelayLeavesOneNextStep(SplashScreenActivity.class,
                () -> TestSupport.finishIntro(false), WAContactsActivity.class);
    }

    @Test
    public void laterRunOpensTheChatsList() {
        TestSupport.finishIntro(false);
        launch(R.string.app_name);

        // A null latest dialog means no dialog of any kind was shown during this launch.
        assertNull("no disclaimer once the intro is done", ShadowDialog.getLatestDialog());
        Robolectric.buildActivity(WAContactsActivity.class, nextActivity(WAContactsActivity.class)).setup();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunWithGroupChatNamesOffOpensAllMessages() {
        TestSupport.finishIntro(false);
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(context().getString(R.string.key_group_chat_names), false).commit();
        launch(R.string.app_name);

        Intent next = nextActivity(WAMessagesActivity.class);
        // The splash tags this start with its source extra. Building the screen with this intent
        // checks that it starts with it.
        assertEquals("incoming_source_splash_screen", next.getStringExtra("incoming_source"));
        Robolectric.buildActivity(WAMessagesActivity.class, next).setup();
    }
}
