/*
 * Drives InAppBillingActivity through its buy and restore paths, with the store's paid flag set
 * per test. Each test then checks the toast and whether pro status reached the stored data.
 * AppStoreBilling.setPaid is static state shared across tests, so the @After resets it to unpaid;
 * without that reset, a paid test would turn later unpaid tests pro.
 */
package ixdevex.wadeleteforeveryone;

import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.AppStoreBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ixdevex.wadeleteforeveryone.R;
import ixdevex.wadeleteforeveryone.activities.InAppBillingActivity;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

import static ixdevex.wadeleteforeveryone.TestSupport.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @After
    public void unpay() {
        AppStoreBilling.setPaid("pro_version", false);
    }

    // AppUtils.isLatestNotificationEnabled reads isProVersion of applicationCriticalInfo row 1.

    /** Opens the billing screen as settings does, lets the store answer, and returns whether it finished. */
    private static boolean billing(String source) {
        TestSupport.finishIntro(false);
        InAppBillingActivity activity = Robolectric.buildActivity(InAppBillingActivity.class,
                new Intent().putExtra("incoming_source", source)).setup().get();
        // Runs everything queued on the main looper so the store's result is handled before the
        // finish state and the toast are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.isFinishing();
    }

    @Test
    public void unpaidPurchaseLeavesTheFreeVersion() {
        // Every outcome closes the screen, so the toast text and the pro check are what tell the
        // four cases apart.
        assertTrue(billing("incoming_source_buy_pro_version"));
        assertFalse(AppUtils.isLatestNotificationEnabled(context()));
        assertEquals(context().getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreWithoutPurchaseLeavesTheFreeVersion() {
        assertTrue(billing("incoming_source_restore_purchase"));
        assertFalse(AppUtils.isLatestNotificationEnabled(context()));
        assertEquals(context().getString(R.string.no_purchase_to_restore), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchaseMakesItPro() {
        // Marking the product paid before the activity starts means the store reports a completed
        // purchase.
        AppStoreBilling.setPaid("pro_version", true);
        assertTrue(billing("incoming_source_buy_pro_version"));
        assertTrue(AppUtils.isLatestNotificationEnabled(context()));
        assertEquals(context().getString(R.string.pro_version_activated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreOfAPaidPurchaseMakesItPro() {
        AppStoreBilling.setPaid("pro_version", true);
        assertTrue(billing("incoming_source_restore_purchase"));
        assertTrue(AppUtils.isLatestNotificationEnabled(context()));
        assertEquals(context().getString(R.string.pro_version_restored), ShadowToast.getTextOfLatestToast());
    }
}
