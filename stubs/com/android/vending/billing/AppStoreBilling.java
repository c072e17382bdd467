package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Play Store billing service, which cannot be reached here; it answers unpaid.
 * Answers are posted to the main looper; only a test's setPaid makes a product answer paid.
 */
public class AppStoreBilling {

    private static final Set<String> PAID = Collections.synchronizedSet(new HashSet<String>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Listener {
        void onResult(String productId, boolean owned);
    }

    /** The stand-in needs nothing from the context. */
    public AppStoreBilling(Context context) {
    }

    public void purchase(Activity activity, String productId, Listener listener) {
        answer(productId, listener);
    }

    public void restorePurchases(String productId, Listener listener) {
        answer(productId, listener);
    }

    public static void setPaid(String productId, boolean paid) {
        if (paid) {
            PAID.add(productId);
        } else {
            PAID.remove(productId);
        }
    }

    private void answer(final String productId, final Listener listener) {
        if (listener == null) {
            return;
        }
        final boolean owned = PAID.contains(productId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(productId, owned);
            }
        });
    }
}
