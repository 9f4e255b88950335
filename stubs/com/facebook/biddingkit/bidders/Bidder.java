package com.facebook.biddingkit.bidders;

import com.facebook.biddingkit.gen.Bid;

/**
 * Stand-in for the Facebook bidding kit, which is not served here: one bidder of an auction.
 */
public interface Bidder {
    String getBidderName();

    Bid requestBid();
}
