/*
 * Runs one pro-version purchase or restore: onCreate reads the extra and hands a listener to
 * AppStoreBilling, and the listener's answer goes to onBillingResult, which saves an owned result,
 * shows a toast, logs the outcome and closes the screen. The restore field, set once in onCreate,
 * steers both the request and the texts shown afterwards.
 */
package ixdevex.wadeleteforeveryone.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.vending.billing.AppStoreBilling;
import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

/**
 * Screen without a layout that buys or restores the pro version through the app store, stores
 * the result and finishes. The incoming_source extra picks restore
 * (incoming_source_restore_purchase) or buy (anything else, incoming_source_buy_pro_version).
 */
public class InAppBillingActivity extends AppCompatActivity {

    private static final String PRO_VERSION_PRODUCT_ID = "pro_version";

    Context context;
    boolean restore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        // Comparing from the constant side means a missing extra gives false, so it becomes a buy
        // rather than an exception.
        restore = "incoming_source_restore_purchase".equals(getIntent().getStringExtra("incoming_source"));

        AppStoreBilling.Listener listener = new AppStoreBilling.Listener() {
            @Override
            public void onResult(String productId, boolean owned) {
                onBillingResult(owned);
            }
        };
        AppUtils.logEvent("InAppBillingActivity", "Viewing", restore ? "Restore Purchase" : "Buy Pro Version");

        // The store answers through the listener, which finishes this screen.
        AppStoreBilling billing = new AppStoreBilling(context);
        if (restore)
            billing.restorePurchases(PRO_VERSION_PRODUCT_ID, listener);
        else
            billing.purchase(this, PRO_VERSION_PRODUCT_ID, listener);
    }

    /**
     * Only an owned answer unlocks pro; otherwise the stored flag is left as it was.
     */
    private void onBillingResult(boolean owned) {
        int message;
        if (owned) {
            NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context);
            helper.updateProVersion(true);
            helper.close();
            message = restore ? R.string.pro_version_restored : R.string.pro_version_activated;
        } else {
            message = restore ? R.string.no_purchase_to_restore : R.string.purchase_not_completed;
        }
        // The application context is used, so the toast still shows after finish() closes this
        // screen.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        AppUtils.logEvent("InAppBillingActivity", restore ? "Restore Purchase" : "Buy Pro Version",
                owned ? "Owned" : "Not owned");
        // Reached only once an answer arrives, so the screen stays open while the store flow is in
        // progress.
        finish();
    }
}
