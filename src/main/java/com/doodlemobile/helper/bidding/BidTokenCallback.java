package com.doodlemobile.helper.bidding;

/**
 * Told the Facebook bidder token once BidTokenTask has it.
 */
public interface BidTokenCallback {
    void onBidTokenReady(String success, String token);
}
