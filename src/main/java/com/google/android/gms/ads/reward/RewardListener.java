package com.google.android.gms.ads.reward;

public interface RewardListener {

  void onAdLoaded(RewardInfo rewardInfo);

  /**
   * Load failures arrive only as an integer errorCode, without a RewardInfo.
   */
  void onAdFailedToLoad(int errorCode);

  void onAdOpened();

  void onAdClosed();


  void onRewarded();

  void onAdCompleted();

  void onAdLeftApplication();

  void onAdStarted();


}
