package com.doodlemobile.helper;

/**
 * One rewarded video placement of a VideoAdsManager. depth is its index in the manager: a lower
 * depth has the higher priority.
 */
public abstract class VideoAdsBase {
    private static final String TAG = "VideoAdsBase";

    protected VideoAdsManager manager;
    protected DAdsConfig config;
    protected int depth;

    public abstract void init(DAdsConfig c, int depth, VideoAdsManager manager, DoodleAdsListener l);

    public abstract void load();

    public abstract boolean show();

    public abstract boolean isLoaded();

    public abstract void destroy();

    public boolean isAdsNeedReload() {
        return !isLoaded();
    }

    protected void onLoadFailed(AdsType type, int errorCode) {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onLoadFailed " + type + depth + " error_code=" + errorCode);
    }

    protected void reloadAllHigherPriorityAds() {
        if (manager != null)
            manager.load(depth);
    }
}
