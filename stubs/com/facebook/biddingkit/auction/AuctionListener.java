package com.facebook.biddingkit.auction;

import com.facebook.biddingkit.waterfall.Waterfall;

/**
 * Stand-in for the Facebook bidding kit, which is not served here: told the waterfall that an
 * auction ends with.
 */
public interface AuctionListener {
    void onAuctionCompleted(Waterfall waterfall);
}
