package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network SDK, which is not served here. Showing it answers
 * impression, completed and closed, as if the user watched it to the end.
 */
public class RewardedVideoAd extends Ad {
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
    }

    public RewardedVideoLoadAdConfig buildLoadAdConfig() {
        return new RewardedVideoLoadAdConfig();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        load(config.bid, () -> listener.onAdLoaded(this),
                () -> listener.onError(this, new AdError(AdError.NO_FILL, "no bid")));
    }

    public void show() {
        show(() -> {
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
    }

    public static class RewardedVideoLoadAdConfig {
        private RewardedVideoAdListener listener;
        private String bid;

        public RewardedVideoLoadAdConfig withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return this;
        }
    }
}
