/*
 * Runs a Facebook bidding-kit auction for one interstitial slot and loads the winning bid into a
 * Facebook InterstitialAd. create stores the config and listeners, builds the waterfall and starts
 * a bid token task. onBidTokenReady then calls load, whose auction listener picks the Facebook
 * entry and hands its bid to initializeFBAdsWithBid. The state field (0 init, 1 loading, 2 loaded,
 * 3 failed) is shared by the auction callback, the ad listener and show, and it gates both load
 * and show. Price data written into config during the auction is reported to the manager on show
 * and on impression.
 */
package com.doodlemobile.helper.bidding;

import android.os.Build;

import com.doodlemobile.helper.AdsType;
import com.doodlemobile.helper.DAdsConfig;
import com.doodlemobile.helper.DoodleAds;
import com.doodlemobile.helper.DoodleAdsListener;
import com.doodlemobile.helper.InterstitialBase;
import com.doodlemobile.helper.InterstitialManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.biddingkit.auction.Auction;
import com.facebook.biddingkit.auction.AuctionListener;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

public class InterstitialFacebookBiddingAds extends InterstitialBase implements BidTokenCallback {
    private static final String TAG = "InterstitialFacebookBiddingAds";

    /**
     * Set by onBidTokenReady. Only a non-null, non-empty token triggers the first load, which
     * passes it to the Facebook bidder.
     */
    protected String mFacebookBidToken;
    protected WaterfallImpl waterfall;
    protected InterstitialAd fbBidAd;
    protected InterstitialAdListener fbBidAdListener;
    protected Auction auction;
    protected WaterfallEntry winnerEntry;

    public InterstitialFacebookBiddingAds() { }

    @Override
    public void create(DAdsConfig c, int depth, DoodleAdsListener l, InterstitialManager manager) {
        this.manager = manager;
        this.listener = l;
        config = c;
        this.depth = depth;
        this.state = 0;
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "create");

        // Below API 14, create returns before the listener, waterfall and token task exist, so no
        // auction is started for this slot and state stays 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "android sdk version is < 14"
                    + ", create facebook" + depth
                    + " failed, id=" + c.id);
            return;
        }

        initFacebookAdsListener();
        waterfall = FBBidderHelper.GetWaterfall(l.getInterstitialConfigs());
        // The token is fetched asynchronously with this object as the callback, so load is reached
        // through onBidTokenReady rather than directly from create.
        BidTokenTask task = new BidTokenTask(l.getActivity(), this);
        task.execute(new Boolean[]{false, true});
    }

    public void onBidTokenReady(String success, String token) {
        mFacebookBidToken = token;
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onBidTokenReady: " + mFacebookBidToken);
        if (mFacebookBidToken != null && !mFacebookBidToken.equals(""))
            load();
    }

    // states: 0 = init, 1 = loading, 2 = loaded, 3 = load failed
    @Override
    public boolean isAdsNeedReload() {
        return state == 0 || state == 3;
    }

    @Override
    public void load() {
        // Unless ForceBiddingEveryTime is set, an auction starts only from state 0 or 3, so a call
        // while loading or loaded is ignored. A null config always stops it.
        if ((!DoodleAds.ForceBiddingEveryTime && !isAdsNeedReload()) || config == null)
            return;
        // The price is cleared first, so a failed auction leaves no old eCPM in config.
        config.ecpm = 0.0f;
        state = 0;
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "FBBidding: runAuction: " + state);

        // The Facebook bidder is the only bidder, so its entry is looked up by name in the
        // resulting waterfall below.
        auction = new Auction.Builder()
                .addBidder(FBBidderHelper.GetFacebookBidder(config, mFacebookBidToken, FacebookAdBidFormat.INTERSTITIAL))
                .build();

        AuctionListener auctionListener = new AuctionListener() {
            public void onAuctionCompleted(Waterfall auctionWaterfall) {
                try {
                    DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " auctionDidCompleteWithWaterfall:" + auction + " waterfall:" + auctionWaterfall);

                    if(auctionWaterfall == null) {
                        state = 3;

                    } else {
                        boolean BidFacebook = false;
                        // Takes the first FACEBOOK_BIDDER entry that has a bid and clears the
                        // threshold, then stops. Entries with other names or without a bid are
                        // skipped.
                        for (WaterfallEntry entry : auctionWaterfall.entries()) {
                            String entryName = entry.getEntryName();
                            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " bidding result item:" + entryName);

                            Bid entryBid = entry.getBid();
                            if (entryBid != null && "FACEBOOK_BIDDER".equals(entryName)) {
                                winnerEntry = entry;
                                // The bid price is divided by 100. For example, a price of 250
                                // gives an eCPM of 2.5, which show later reports as 2.5 / 1000 =
                                // 0.0025.
                                float ecpm = (float) entryBid.getPrice() / 100.0f;

                                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " bidding result facebook price:" + entryBid.getPrice());

                                // The threshold is the negated ecpmUpLoad. With ecpmUpLoad 3, any
                                // eCPM above -3 passes, so a price of 0 still qualifies.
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

                        if (!BidFacebook) {
                            state = 3;
                        }
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }

            }
        };

        // A non-empty BiddingAwsServer switches to a remote auction on that server. Otherwise the
        // auction runs locally against the same waterfall.
        if (FBBidderHelper.BiddingAwsServer != null && !FBBidderHelper.BiddingAwsServer.equals("")) {
            auction.startRemoteAuction(FBBidderHelper.BiddingAwsServer, waterfall, auctionListener);
        } else {
            auction.startAuction(waterfall, auctionListener);
        }
    }

    public void initializeFBAdsWithBid(Bid bid) {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "initializeFBAdsWithBid");

        // Any earlier ad object is destroyed first, so only one InterstitialAd is held at a time.
        freeAd();
        // State 1 makes isAdsNeedReload false, so load ignores further calls until the ad listener
        // reports an error or the ad is shown and dismissed, unless bidding is forced.
        state = 1;

        // Create the ad object
        fbBidAd = new InterstitialAd(listener.getActivity(), bid.getPlacementId());

        // Load the ad!
        InterstitialAd.InterstitialLoadAdConfig config = fbBidAd.buildLoadAdConfig()
                .withAdListener(fbBidAdListener)
                .withBid(bid.getPayload())
                .build();
        // The load carries the bid payload from the auction. Its outcome arrives in
        // fbBidAdListener as onAdLoaded or onError.
        fbBidAd.loadAd(config);
    }

    @Override
    public boolean show() {
        if (fbBidAd != null && state == 2 && fbBidAd.isAdLoaded())
        {
            try {
                if(fbBidAd.isAdInvalidated()) {
                    DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show interstitial failed invalidated, facebook" + depth);
                    // Back to state 0, so that load() runs a new auction.
                    state = 0;
                    load();
                    return false;
                }

                auction.notifyDisplayWinner(winnerEntry);

                fbBidAd.show();

                if (manager != null) {
                    manager.onInterstitialAdShowed(AdsType.FacebookBidder);
                    manager.onInterstitialAdEcpm(AdsType.FacebookBidder, config.ecpm / 1000.0f, config.encryped_ecpm, config.currency, config.placement);
                }
            } catch (IllegalStateException ex) {
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "facebook" + depth + " show error on show()");
                return false;
            }

            // Reached only when show() did not throw.
            if (manager != null)
                manager.clearShowOnLoaded();

            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show interstitial success facebook" + depth);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isLoaded() {
        return state == 2;
    }

    void initFacebookAdsListener() {

        // Create listeners for the Interstitial Ad
        fbBidAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                if (manager != null)
                    manager.onFacebookInterstitialDisplayed();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The Interstitial Ad was dismissed.
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onInterstitialDismissed" + " facebook" + depth);
                // Back to state 0, which isAdsNeedReload accepts, so the next load runs a new
                // auction.
                state = 0;
                if (manager != null) {
                    manager.onInterstitialAdClosed();
                    manager.onFacebookInterstitialDismissed();
                }
                reloadAllHigherPriorityAds();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                state = 3;
                // State 3, set just above, lets load retry. The error code is forwarded to the
                // manager with this slot's depth.
                String errorMessage = adError.getErrorMessage();
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "result LoadFbAd" + depth + " failed! error_code="
                        + adError.getErrorCode() + " " + errorMessage);
                if (manager != null)
                    manager.onAdLoadFailed(AdsType.FacebookBidder, adError.getErrorCode(), depth);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onInterstitialLoaded" + " facebook" + depth);
                // The inherited onInterstitialLoaded handles the loaded transition. The manager is
                // then called through checkShowOnLoaded with this slot's depth.
                onInterstitialLoaded();
                if (manager != null)
                    manager.checkShowOnLoaded(depth);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                if (manager != null && config != null)
                    manager.onFacebookLoggingImpression(AdsType.FacebookBidder, config.ecpm / 1000.0f,
                            config.encryped_ecpm, config.currency, config.placement);
            }
        };
    }

    /**
     * Does nothing when no ad exists, so it can be called both before each new load and from
     * destroy.
     */
    private void freeAd() {
        if (fbBidAd != null) {
            fbBidAd.destroy();
            fbBidAd = null;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        freeAd();
    }
}
