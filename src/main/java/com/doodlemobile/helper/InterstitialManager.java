/*
 * Keeps one interstitial for each listener config and tries them in depth order. When show() finds
 * none loaded, it sets showOnLoaded and loads every ad that needs it. While that flag stays set,
 * checkShowOnLoaded shows the ad at a given depth. The other callbacks only write a log line.
 */
package com.doodlemobile.helper;

import com.doodlemobile.helper.bidding.InterstitialFacebookBiddingAds;

/**
 * The game's interstitials: one ad for each interstitial config of the listener, its depth the
 * config's index. A show() while none is loaded asks for the first ad that loads to be shown.
 */
public class InterstitialManager {
    private static final String TAG = "InterstitialManager";

    final InterstitialBase[] ads;
    /**
     * Set only by a show() that found nothing to show, and cleared only by clearShowOnLoaded.
     */
    private boolean showOnLoaded = false;

    public InterstitialManager(DoodleAdsListener listener) {
        DAdsConfig[] configs = listener.getInterstitialConfigs();
        ads = new InterstitialBase[configs.length];
        for (int i = 0; i < configs.length; i++) {
            // Every depth gets a bidding interstitial. With no configs, ads stays empty and show()
            // always returns false.
            ads[i] = new InterstitialFacebookBiddingAds();
            ads[i].create(configs[i], i, listener, this);
        }
    }

    public boolean show() {
        for (InterstitialBase ad : ads) {
            // A loaded ad whose show() returns false lets the loop go on to the next depth.
            if (ad.isLoaded() && ad.show())
                return true;
        }
        showOnLoaded = true;
        // Using ads.length as the bound covers every depth: with 3 ads, load(3) visits depths 0, 1
        // and 2.
        load(ads.length);
        return false;
    }

    /** Loads each ad of a depth below the given one that needs it. */
    void load(int depth) {
        // The bound is exclusive, so load(2) touches only depths 0 and 1, the ads above the
        // caller; it must not exceed ads.length.
        for (int i = 0; i < depth; i++) {
            if (ads[i].isAdsNeedReload())
                ads[i].load();
        }
    }

    public void checkShowOnLoaded(int depth) {
        // The flag is not cleared here, and the result of show() is ignored.
        if (showOnLoaded)
            ads[depth].show();
    }

    public void clearShowOnLoaded() {
        showOnLoaded = false;
    }

    public void destroy() {
        for (InterstitialBase ad : ads)
            ad.destroy();
    }

    public void onInterstitialAdShowed(AdsType type) {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onInterstitialAdShowed " + type);
    }

    public void onInterstitialAdEcpm(AdsType type, float ecpm, String encrypedEcpm, String currency, String placement) {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onInterstitialAdEcpm " + type + " " + ecpm + " " + encrypedEcpm + " " + currency + " " + placement);
    }

    public void onFacebookInterstitialDisplayed() {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onFacebookInterstitialDisplayed");
    }

    public void onInterstitialAdClosed() {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onInterstitialAdClosed");
    }

    public void onFacebookInterstitialDismissed() {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onFacebookInterstitialDismissed");
    }

    public void onFacebookLoggingImpression(AdsType type, float ecpm, String encrypedEcpm, String currency, String placement) {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onFacebookLoggingImpression " + type + " " + ecpm + " " + encrypedEcpm + " " + currency + " " + placement);
    }

    public void onAdLoadFailed(AdsType type, int errorCode, int depth) {
        // Type and depth are joined with no space between them, as in "onAdLoadFailed
        // FacebookBidder0 error_code=3".
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onAdLoadFailed " + type + depth + " error_code=" + errorCode);
    }
}
