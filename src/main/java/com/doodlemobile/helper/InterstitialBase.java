package com.doodlemobile.helper;

/**
 * One interstitial placement of an InterstitialManager. depth is its index in the manager: a
 * lower depth has the higher priority.
 */
public abstract class InterstitialBase {
    protected InterstitialManager manager;
    protected DoodleAdsListener listener;
    protected DAdsConfig config;
    protected int depth;
    protected int state;

    public abstract void create(DAdsConfig c, int depth, DoodleAdsListener l, InterstitialManager manager);

    public abstract boolean isAdsNeedReload();

    public abstract void load();

    public abstract boolean show();

    public abstract boolean isLoaded();

    /** The manager is let go, so that callbacks still on their way reach it no more. */
    public void destroy() {
        manager = null;
    }

    protected void onInterstitialLoaded() {
        state = 2;
    }

    protected void reloadAllHigherPriorityAds() {
        if (manager != null)
            manager.load(depth);
    }
}
