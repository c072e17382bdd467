package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Stand-in for the Google Mobile Ads SDK's entry point, which no registry here serves: nothing to
 * initialise, and rewarded videos that load at once and play instantly.
 */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad on each call here, while the real SDK hands back one shared instance, so the
        // listener and load state are not shared between callers.
        return new InstantRewardedVideoAd();
    }

    /** Loads and shows are posted to the main looper; the listener is read when they run. */
    private static final class InstantRewardedVideoAd implements RewardedVideoAd {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener listener;
        private boolean loaded;
        private boolean destroyed;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest adRequest) {
            // The ad unit ID is ignored, and every load succeeds.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    loaded = true;
                    if (listener != null) {
                        listener.onRewardedVideoAdLoaded();
                    }
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RewardedVideoAdListener current = listener;
                    if (destroyed || current == null) {
                        return;
                    }
                    // All callbacks fire in one pass with no video. The real ad plays one and
                    // calls onRewarded only when the user has watched it, with the type and amount
                    // set for the ad unit rather than a fixed "reward" and 1.
                    current.onRewardedVideoAdOpened();
                    current.onRewardedVideoStarted();
                    current.onRewardedVideoCompleted();
                    current.onRewarded(new RewardItem() {
                        @Override
                        public String getType() {
                            return "reward";
                        }

                        @Override
                        public int getAmount() {
                            return 1;
                        }
                    });
                    current.onRewardedVideoAdClosed();
                }
            });
        }

        /** Nothing plays in the background, so there is nothing to pause. */
        @Override
        public void pause(Context context) {
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void destroy(Context context) {
            destroyed = true;
            loaded = false;
            listener = null;
        }
    }
}
