package com.google.android.gms.ads.reward;

/**
 * Stand-in for the Google Mobile Ads SDK type that RewardListener names, which no registry here
 * serves; nothing reads it, so it is empty.
 */
public interface RewardInfo {
}
