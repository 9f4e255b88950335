package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK, which is not served here: what a
 * RewardedVideoAd tells.
 */
public interface RewardedVideoAdListener {
    void onRewardedVideoCompleted();

    void onLoggingImpression(Ad ad);

    void onAdClicked(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onRewardedVideoClosed();
}
