package com.facebook.biddingkit.bidders;

import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

/**
 * Stand-in for the Facebook bidding kit, which is not served here: bids a fixed price for a
 * placement; the payload that the ad loads with names the app, format and bid token.
 */
public class FacebookBidder implements Bidder {
    static final double BID_PRICE_CENTS = 250;

    private final String appId;
    private final String placementId;
    private final FacebookAdBidFormat format;
    private final String bidToken;

    public FacebookBidder(String appId, String placementId, FacebookAdBidFormat format, String bidToken) {
        this.appId = appId;
        this.placementId = placementId;
        this.format = format;
        this.bidToken = bidToken;
    }

    public String getBidderName() {
        return "FACEBOOK_BIDDER";
    }

    public Bid requestBid() {
        return new Bid(BID_PRICE_CENTS, "USD", placementId, appId + ":" + format + ":" + bidToken);
    }
}
