package com.google.android.gms.ads.reward;

/**
 * Stand-in for the Google Mobile Ads SDK's reward, which no registry here serves; the stand-in
 * rewarded video hands out one reward of amount 1.
 */
public interface RewardItem {

    String getType();

    int getAmount();
}
