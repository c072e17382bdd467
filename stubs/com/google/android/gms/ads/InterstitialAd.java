package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK's full-screen ad, which no registry here serves: a load
 * is served at once (posted to the main looper) and show() shows nothing.
 */
public final class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Every ad unit is served alike here. */
    public void setAdUnitId(String adUnitId) {
    }

    /** The listener is read when the post runs, so one set right after this call still hears it. */
    public void loadAd(AdRequest adRequest) {
        // Loads without an ad unit ID here; the real interstitial throws IllegalStateException
        // when loadAd runs before one is set.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows nothing; a loaded ad is used up by showing it. */
    public void show() {
        // Reports nothing to the listener, where the real ad reports its opening and closing.
        loaded = false;
    }
}
