/*
 * Checks where the splash screen goes after its delay. On a first run it starts nothing and shows
 * a disclaimer that leads to the intro. Later runs open the chats list, or all messages when group
 * chat names are off, only when the permission setup is recorded and both grants are still in
 * place; otherwise they open the permission screen. Each test fixes that state through laterRun
 * before calling launch(), which builds the splash, runs the delay and returns the one activity
 * started.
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ixdevex.wadeleteforeveryone.utils.AppUtils;
import ixdevex.wadeleteforeveryone.views.activities.IntroSliderActivity;
import ixdevex.wadeleteforeveryone.views.activities.SplashScreenActivity;
import ixdevex.wadeleteforeveryone.views.activities.WAContactsActivity;
import ixdevex.wadeleteforeveryone.views.activities.WAMessagesActivity;
import ixdevex.wadeleteforeveryone.views.activities.media.MediaPermissionActivity;

import static ixdevex.wadeleteforeveryone.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The other version's splash (views/): first-run disclaimer, then routing by setup and grants. */
@RunWith(RobolectricTestRunner.class)
public class ViewsLaunchTest {

    /**
     * Set by launch so a test can inspect the splash it started; a second launch replaces it.
     */
    private SplashScreenActivity splash;

    /** Starts the splash by an explicit intent and lets its delay run; returns what it opened. */
    private Intent launch() {
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // One second of main-looper time runs the delay; the result is null when the splash
        // started nothing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return TestSupport.nextStartedActivity();
    }

    /** Intro done, setup recorded or not, and the two grants as given. */
    private static void laterRun(boolean setupDone, boolean access, boolean storage) {
        // Intro finished as a free user, then the setup flag and grants as asked; storage false
        // just leaves the permissions ungranted.
        TestSupport.finishIntro(false);
        AppUtils.setPermissionSetupDone(context(), setupDone);
        TestSupport.setNotificationAccess(access);
        if (storage) TestSupport.grantStorage();
    }

    @Test
    public void firstRunShowsTheDisclaimerWhoseButtonOpensTheIntro() {
        // On a first run nothing starts after the delay, only the disclaimer shows.
        assertNull(launch());
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.app_limitations_you_should_know),
                ((TextView) disclaimer.findViewById(R.id.sub_title)).getText().toString());

        disclaimer.findViewById(R.id.position).performClick();
        Intent next = TestSupport.nextStartedActivity();
        assertEquals(IntroSliderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void setupDoneWithBothGrantsOpensTheChatsOrAllMessagesBySetting() {
        laterRun(true, true, true);
        Intent next = launch();
        assertEquals(context().getString(R.string.app_name),
                ((TextView) splash.findViewById(R.id.loading_message)).getText().toString());
        assertNull("no disclaimer once the intro is done", ShadowDialog.getLatestDialog());
        assertEquals(WAContactsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With the group-chat-names preference off, a fresh launch opens all messages instead,
        // tagged as coming from the splash.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(context().getString(R.string.key_group_chat_names), false).commit();
        next = launch();
        assertEquals(WAMessagesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("incoming_source_splash_screen", next.getStringExtra("incoming_source"));
    }

    @Test
    public void backOrARotationDuringTheDelayLeavesOneNextStep() {
        TestSupport.assertBackOrARotationDuringTheDelayLeavesOneNextStep(SplashScreenActivity.class,
                () -> laterRun(true, true, true), WAContactsActivity.class);
    }

    // Routing rule: the chats open only with the setup recorded and both grants still in place.

    @Test
    public void setupNeverRecordedOpensThePermissionScreen() {
        // Both grants present, but the setup flag false still sends to the permission screen.
        laterRun(false, true, true);
        assertEquals(MediaPermissionActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aGrantTakenBackSinceTheSetupOpensThePermissionScreen() {
        // First storage missing, then access missing with storage granted; either lost grant sends
        // back to the permission screen.
        laterRun(true, true, false);
        assertEquals(MediaPermissionActivity.class.getName(), launch().getComponent().getClassName());

        laterRun(true, false, true);
        assertEquals(MediaPermissionActivity.class.getName(), launch().getComponent().getClassName());
    }
}
