package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the Google Mobile Ads SDK's rewarded video, which no registry here serves; the
 * instance MobileAds hands out loads at once and, when shown, plays instantly.
 */
public interface RewardedVideoAd {

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest adRequest);

    boolean isLoaded();

    /** When loaded: opened, started, completed, rewarded, closed, in that order; then not loaded. */
    void show();

    void pause(Context context);

    void resume(Context context);

    void destroy(Context context);
}
