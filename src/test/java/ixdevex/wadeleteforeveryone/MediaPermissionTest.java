/*
 * Tests MediaPermissionActivity, which asks for notification access and storage permission
 * separately. Continue is refused with a toast until both are held. Each Allow button hides once
 * its permission is held. The storage request goes through Dexter, whose own activity the test
 * builds and answers by hand. A storage denial brings a dialog that opens this app's system
 * settings page, and the button state is refreshed when that page returns. A bottom sheet about
 * automatic downloads starts the messenger's data-usage settings.
 */
package ixdevex.wadeleteforeveryone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.ixdevex.wadeleteforeveryone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ixdevex.wadeleteforeveryone.utils.AppUtils;
import ixdevex.wadeleteforeveryone.views.activities.WAContactsActivity;
import ixdevex.wadeleteforeveryone.views.activities.media.MediaPermissionActivity;

import static ixdevex.wadeleteforeveryone.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other version's permission setup: notification access and storage (Dexter), then Continue. */
@RunWith(RobolectricTestRunner.class)
public class MediaPermissionTest {

    private MediaPermissionActivity open() {
        // The intro is marked done and access is revoked before the build, so the screen opens
        // with both Allow buttons showing.
        TestSupport.finishIntro(false);
        TestSupport.setNotificationAccess(false);
        return Robolectric.buildActivity(MediaPermissionActivity.class).setup().get();
    }

    /** Taps Allow and answers the system's storage request that Dexter's own activity makes. */
    private static void answerStorageRequest(MediaPermissionActivity screen, int result) {
        screen.findViewById(R.id.enable_storage_permission_button).performClick();
        // The request does not come from this screen itself: Dexter starts its own activity, so
        // the test takes that intent and builds it.
        Intent dexter = TestSupport.nextStartedActivity();
        assertEquals("com.karumi.dexter.DexterActivity", dexter.getComponent().getClassName());
        Activity request = Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, dexter).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        // Consumes the system request screen recorded by the permission call, so it is not
        // mistaken for a later started activity.
        shadowOf(request).getNextStartedActivityForResult(); // the system's request screen
        // Granting before delivery keeps the recorded permission state in line with the result
        // handed to Dexter.
        if (result == PackageManager.PERMISSION_GRANTED) TestSupport.grantStorage();
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{result, result});
        // Idling the main looper runs whatever the result handling posted there before the screen
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bothGrantsLetContinueRecordTheSetupAndOpenTheChats() {
        MediaPermissionActivity screen = open();
        View accessButton = screen.findViewById(R.id.enable_notification_access);
        View storageButton = screen.findViewById(R.id.enable_storage_permission_button);
        assertEquals(View.VISIBLE, accessButton.getVisibility());
        assertEquals(View.VISIBLE, storageButton.getVisibility());

        // Continue with neither permission held shows a toast and starts nothing.
        screen.findViewById(R.id.continue_button).performClick();
        assertEquals(context().getString(R.string.enable_both_permissions_to_continue), ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStartedActivity());

        accessButton.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.intent.getAction());
        TestSupport.setNotificationAccess(true);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // On the returned result the screen checks access again and hides its button.
        assertEquals(View.GONE, accessButton.getVisibility());

        answerStorageRequest(screen, PackageManager.PERMISSION_GRANTED);
        assertEquals(View.GONE, storageButton.getVisibility());
        // Holding both permissions is not enough on its own: the setup flag is set only by the
        // Continue tap below.
        assertFalse(AppUtils.isPermissionSetupDone(context()));

        screen.findViewById(R.id.continue_button).performClick();
        assertTrue(AppUtils.isPermissionSetupDone(context()));
        assertEquals(WAContactsActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void storageDeniedForGoodOffersTheAppSettingsAndRefreshesOnReturn() {
        MediaPermissionActivity screen = open();
        answerStorageRequest(screen, PackageManager.PERMISSION_DENIED);
        // A denied storage result shows both the toast and the settings dialog.
        assertEquals(context().getString(R.string.enable_store_permission_to_continue), ShadowToast.getTextOfLatestToast());
        Dialog denied = ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());

        ((android.support.v7.app.AlertDialog) denied).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult appSettings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.intent.getAction());
        // The data names this app's own package, so the system opens that app's details page.
        assertEquals("package:com.ixdevex.wadeleteforeveryone", appSettings.intent.getDataString());
        assertEquals(102, appSettings.requestCode);

        // The permission is granted while away and the page returns cancelled. The storage button
        // still hides, so the screen goes by the permission state and not by the result code.
        TestSupport.grantStorage();
        shadowOf(screen).receiveResult(appSettings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, screen.findViewById(R.id.enable_storage_permission_button).getVisibility());
    }

    @Test
    public void autoDownloadSheetOpensTheMessengersDataSettings() {
        MediaPermissionActivity screen = open();
        screen.findViewById(R.id.auto_download_top).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());

        sheet.findViewById(R.id.auto_download_button).performClick();
        Intent messenger = TestSupport.nextStartedActivity();
        // An explicit component in the messenger's package. Only the intent is inspected, so the
        // messenger need not be installed.
        assertEquals("com.whatsapp", messenger.getComponent().getPackageName());
        assertEquals("com.whatsapp.SettingsDataUsage", messenger.getComponent().getClassName());
        assertFalse(sheet.isShowing());
    }
}
