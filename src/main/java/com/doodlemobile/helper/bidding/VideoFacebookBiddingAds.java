/*
 * Runs a Facebook bidding-kit auction for one rewarded video slot and loads the winning bid into a
 * Facebook RewardedVideoAd. init stores the config, manager and app listener, builds the waterfall
 * from the video configs and starts a bid token task. onBidTokenReady calls load, whose auction
 * listener hands the qualifying Facebook bid to initializeFBAdsWithBid. The ad listener sets the
 * state field to 2 on load, 3 on error and 0 on close. It also records whether the video ran to
 * the end, so the close can be reported as skipped or as closed.
 */
package com.doodlemobile.helper.bidding;

import android.os.Build;

import com.doodlemobile.helper.AdsType;
import com.doodlemobile.helper.DAdsConfig;
import com.doodlemobile.helper.DoodleAds;
import com.doodlemobile.helper.DoodleAdsListener;
import com.doodlemobile.helper.VideoAdsBase;
import com.doodlemobile.helper.VideoAdsManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.biddingkit.auction.Auction;
import com.facebook.biddingkit.auction.AuctionListener;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

public class VideoFacebookBiddingAds extends VideoAdsBase implements BidTokenCallback {
    private static final String TAG = "VideoFacebookBiddingAds";

    protected String mFacebookBidToken;
    protected RewardedVideoAd fbBidAd;
    protected RewardedVideoAdListener fbBidAdListener;
    protected Auction auction;
    /**
     * True unless onRewardedVideoCompleted has fired since the last show. onRewardedVideoClosed
     * reads it to choose between the skipped and closed callbacks.
     */
    private boolean isSkipped = true;
    // states: 0 = init, 1 = loading, 2 = loaded, 3 = load failed
    protected int state = 0;
    protected WaterfallImpl waterfall;
    protected DoodleAdsListener listener;
    protected WaterfallEntry winnerEntry;

    public VideoFacebookBiddingAds() { }

    @Override
    public void init(DAdsConfig c, int depth, VideoAdsManager manager, DoodleAdsListener l) {
        this.manager = manager;
        listener = l;
        config = c;
        this.depth = depth;
        state = 0;
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "create ");

        // Below API 14, init returns early and leaves the ad listener, waterfall and token unset,
        // so no auction runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "android sdk version is < 14"
                    + ", create facebook" + depth
                    + " failed, id=" + c.id);
            return;
        }

        initFacebookAdsListener();
        waterfall = FBBidderHelper.GetWaterfall(l.getVideoAdsConfigs());
        // The token arrives asynchronously through onBidTokenReady, which triggers the first load
        // when the token is non-empty.
        BidTokenTask task = new BidTokenTask(l.getActivity(), this);
        task.execute(new Boolean[]{false, true});
    }

    public void onBidTokenReady(String success, String token) {
        mFacebookBidToken = token;
        if (mFacebookBidToken != null && !mFacebookBidToken.equals(""))
            load();
    }

    @Override
    public void load() {
        // Unless ForceBiddingEveryTime is set, the inherited isAdsNeedReload decides whether a new
        // auction may start. A null config always stops it.
        if ((!DoodleAds.ForceBiddingEveryTime && !isAdsNeedReload()) || config == null)
            return;
        config.ecpm = 0.0f;
        state = 0;
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " runAuction: " + state);

        // The Facebook bidder is built for the rewarded video format and is the only bidder in
        // this auction.
        auction = new Auction.Builder()
                .addBidder(FBBidderHelper.GetFacebookBidder(config, mFacebookBidToken, FacebookAdBidFormat.REWARDED_VIDEO))
                .build();

        AuctionListener auctionListener = new AuctionListener() {
            public void onAuctionCompleted(Waterfall auctionWaterfall) {
                try {
                    DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "auctionDidCompleteWithWaterfall");
                    if (auctionWaterfall == null) {
                        state = 3;

                    } else {
                        boolean BidFacebook = false;
                        for (WaterfallEntry entry : auctionWaterfall.entries()) {
                            String entryName = entry.getEntryName();
                            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " bidding result item:" + entryName);

                            Bid entryBid = entry.getBid();
                            // The first FACEBOOK_BIDDER entry with a bid above the threshold wins
                            // and ends the loop. Its price divided by 100 becomes the eCPM, so a
                            // price of 180 gives 1.8, and with ecpmUpLoad 2 the test is 1.8 > -2,
                            // which passes.
                            if (entryBid != null && "FACEBOOK_BIDDER".equals(entryName)) {
                                winnerEntry = entry;
                                float ecpm = (float) entryBid.getPrice() / 100.0f;

                                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " bidding result facebook price:" + entryBid.getPrice());

                                if (ecpm > -1 * config.ecpmUpLoad) {
                                    BidFacebook = true;
                                    config.ecpm = ecpm;
                                    config.encryped_ecpm = entryBid.getEncryptedCpm();
                                    config.currency = entryBid.getCurrency();
                                    initializeFBAdsWithBid(entryBid);
                                    break;
                                }
                            }
                        }

                        // With no qualifying Facebook bid, the slot is marked as failed.
                        if (!BidFacebook) {
                            state = 3;
                        }
                    }
                } catch(Exception ex) {
                }

            }
        };

        // A non-empty BiddingAwsServer runs the auction remotely on that server. Otherwise it runs
        // locally against the same waterfall.
        if (FBBidderHelper.BiddingAwsServer != null && !FBBidderHelper.BiddingAwsServer.equals("")) {
            auction.startRemoteAuction(FBBidderHelper.BiddingAwsServer, waterfall, auctionListener);
        } else {
            auction.startAuction(waterfall, auctionListener);
        }
    }

    public void initializeFBAdsWithBid(Bid bid) {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "initializeFBAdsWithBid");

        // Destroying the previous ad first keeps at most one RewardedVideoAd alive.
        freeAd();
        // State 1 marks the ad as loading until the listener sets 2 on success or 3 on error.
        state = 1;

        // Create the ad object
        fbBidAd = new RewardedVideoAd(listener.getActivity(), bid.getPlacementId());

        // Load the ad!
        RewardedVideoAd.RewardedVideoLoadAdConfig config = fbBidAd.buildLoadAdConfig()
                .withAdListener(fbBidAdListener)
                .withBid(bid.getPayload())
                .build();
        // The result of this load reaches fbBidAdListener as onAdLoaded or onError.
        fbBidAd.loadAd(config);
    }

    @Override
    public boolean show() {
        // Showing needs an ad object, state 2, and the SDK reporting the ad as loaded.
        if (fbBidAd != null && state == 2 && fbBidAd.isAdLoaded()) {
            try {
                if(fbBidAd.isAdInvalidated()) {
                    DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show interstitial failed invalidated, facebook" + depth);
                    load();
                    return false;
                }

                auction.notifyDisplayWinner(winnerEntry);

                if (listener != null)
                    listener.onVideoShowStart(AdsType.FacebookBidder);
                // Reset before each show, so a close without a completion callback counts as
                // skipped.
                this.isSkipped = true;
                fbBidAd.show();

                if (manager != null) {
                    manager.onVideoAdsShowed(AdsType.FacebookBidder);
                    // The reported eCPM is config.ecpm / 1000, so an auction eCPM of 1.8 is sent
                    // as 0.0018.
                    manager.onVideoAdsEcpm(AdsType.FacebookBidder, config.ecpm / 1000.0f, config.encryped_ecpm, config.currency, config.placement);
                }
            } catch (IllegalStateException ex) {
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "facebook" + depth + " show error on show()");
                return false;
            }

            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show interstitial success facebook" + depth);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isLoaded() {
        try {
            // Readiness comes from the SDK ad object rather than the state field. The ad must
            // exist, be loaded and not be invalidated, and any exception counts as not loaded.
            return fbBidAd != null && fbBidAd.isAdLoaded() && !fbBidAd.isAdInvalidated();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void destroy() {
        freeAd();
    }

    void initFacebookAdsListener() {

        // Create listeners for the Rewarded Video Ad
        fbBidAdListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                // Rewarded Video View Complete - the video has been played to the end.
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, depth + " onRewardedVideoCompleted");
                // Marks the video as watched to the end, so the following close is reported as
                // closed rather than skipped.
                isSkipped = false;
                if (manager != null)
                    manager.onFacebookVideoCompleted();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Rewarded Video View Logging Impression
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, depth + " onLoggingImpression");
                // Impression reports reuse the auction price from config, divided by 1000 as in
                // show.
                if (manager != null && config != null)
                    manager.onFacebookVideoLoggingImpression(AdsType.FacebookBidder, config.ecpm / 1000.0f,
                            config.encryped_ecpm, config.currency, config.placement);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Rewarded Video View Clicked

                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, depth + " onAdClicked");
            }

            @Override
            public void onError(Ad ad, AdError error) {

                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, depth + " onError：");
                // Rewarded Video failed to load
                state = 3;
                if (error != null)
                    DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, depth + " onError：code=" + error.getErrorCode() + "  msg=" + error.getErrorMessage());

                // The inherited onLoadFailed gets the SDK error code. With a null error it is not
                // called, though state is still 3.
                if (error != null)
                    onLoadFailed(AdsType.FacebookBidder, error.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, depth + " onAdLoaded");
                // Rewarded Video View is ready to be shown
                // call RewardedVideoAd.show() to display the ad
                state = 2;
                // State 2, set just above, is what show requires. The app listener is then told
                // that a Facebook bidder video is ready.
                if (listener != null)
                    listener.onVideoAdsReady(AdsType.FacebookBidder);
            }

            @Override
            public void onRewardedVideoClosed() {
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, depth + " onRewardedVideoClosed");
                // The Rewarded Video ad was closed
                state = 0;
                // isSkipped picks which of the two listener callbacks fires. The manager is
                // notified after that, whether or not the listener is set.
                if (listener != null) {
                    if (isSkipped)
                        listener.onVideoAdsSkipped(AdsType.FacebookBidder);
                    else
                        listener.onVideoAdsClosed(AdsType.FacebookBidder);
                }
                if (manager != null)
                    manager.onFacebookVideoClosed();
                reloadAllHigherPriorityAds();
            }
        };
    }

    /**
     * Does nothing without an ad, so it serves both initializeFBAdsWithBid and destroy.
     */
    private void freeAd() {
        if (fbBidAd != null) {
            fbBidAd.destroy();
            fbBidAd = null;
        }
    }
}
