package com.doodlemobile.helper;

import com.doodlemobile.helper.bidding.VideoFacebookBiddingAds;

/**
 * The game's rewarded videos: one ad for each video config of the listener, its depth the
 * config's index. The listener is told when a video is ready and how it ended.
 */
public class VideoAdsManager {
    private static final String TAG = "VideoAdsManager";

    final VideoAdsBase[] ads;

    public VideoAdsManager(DoodleAdsListener listener) {
        DAdsConfig[] configs = listener.getVideoAdsConfigs();
        ads = new VideoAdsBase[configs.length];
        for (int i = 0; i < configs.length; i++) {
            ads[i] = new VideoFacebookBiddingAds();
            ads[i].init(configs[i], i, this, listener);
        }
    }

    /** Shows the first loaded video by depth; with none, loads those that need it. */
    public boolean show() {
        for (VideoAdsBase ad : ads) {
            if (ad.isLoaded() && ad.show())
                return true;
        }
        load(ads.length);
        return false;
    }

    /** Loads each video of a depth below the given one that needs it. */
    void load(int depth) {
        for (int i = 0; i < depth; i++) {
            if (ads[i].isAdsNeedReload())
                ads[i].load();
        }
    }

    public void destroy() {
        for (VideoAdsBase ad : ads)
            ad.destroy();
    }

    public void onVideoAdsShowed(AdsType type) {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onVideoAdsShowed " + type);
    }

    public void onVideoAdsEcpm(AdsType type, float ecpm, String encrypedEcpm, String currency, String placement) {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onVideoAdsEcpm " + type + " " + ecpm + " " + encrypedEcpm + " " + currency + " " + placement);
    }

    public void onFacebookVideoCompleted() {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onFacebookVideoCompleted");
    }

    public void onFacebookVideoLoggingImpression(AdsType type, float ecpm, String encrypedEcpm, String currency, String placement) {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onFacebookVideoLoggingImpression " + type + " " + ecpm + " " + encrypedEcpm + " " + currency + " " + placement);
    }

    public void onFacebookVideoClosed() {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onFacebookVideoClosed");
    }
}
