/*
 * Callbacks one rewarded video ad reports to its host: load success or failure, opening, start,
 * completion, earned reward, leaving the app and closing.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

  void onRewardedVideoAdLoaded();

  /**
   * Load failures arrive only as an integer errorCode.
   */
  void onRewardedVideoAdFailedToLoad(int errorCode);

  void onRewardedVideoAdOpened();

  void onRewardedVideoAdClosed();


  void onRewarded(RewardItem rewardItem);

  void onRewardedVideoCompleted();

  void onRewardedVideoAdLeftApplication();

  void onRewardedVideoStarted();


}
