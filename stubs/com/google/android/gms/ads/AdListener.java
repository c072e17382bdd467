package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: the callbacks the app
 * overrides, doing nothing by default.
 */
public abstract class AdListener {

    /**
     * Only two callbacks exist here; the real AdListener also has onAdOpened, onAdClosed and
     * others.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
