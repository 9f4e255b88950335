package com.facebook.biddingkit.gen;

/**
 * Stand-in for the Facebook bidding kit, which is not served here: the ad formats bid for.
 */
public enum FacebookAdBidFormat {
    INTERSTITIAL,
    REWARDED_VIDEO
}
