package com.doodlemobile.helper;

import android.app.Activity;

/**
 * What the game gives the ad helper, and what it is told of rewarded videos.
 */
public interface DoodleAdsListener {
    Activity getActivity();

    DAdsConfig[] getInterstitialConfigs();

    DAdsConfig[] getVideoAdsConfigs();

    void onVideoShowStart(AdsType type);

    void onVideoAdsReady(AdsType type);

    /** The video was closed before it completed: no reward. */
    void onVideoAdsSkipped(AdsType type);

    /** The video was closed after it completed: reward. */
    void onVideoAdsClosed(AdsType type);
}
