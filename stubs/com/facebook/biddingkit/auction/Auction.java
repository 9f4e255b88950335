package com.facebook.biddingkit.auction;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook bidding kit, which is not served here: asks each bidder for its bid
 * and answers with a copy of the waterfall that holds the bids under the bidders' names. There is
 * no auction server, so a remote auction is run here too.
 */
public class Auction {
    private final List<Bidder> bidders;

    private Auction(List<Bidder> bidders) {
        this.bidders = bidders;
    }

    public void startAuction(Waterfall waterfall, AuctionListener listener) {
        Waterfall result = waterfall.createWaterfallCopy();
        for (Bidder bidder : bidders) {
            Bid bid = bidder.requestBid();
            if (bid != null) {
                result.insert(new WaterfallEntry(bidder.getBidderName(), bid.getPrice(), bid));
            }
        }
        listener.onAuctionCompleted(result);
    }

    public void startRemoteAuction(String serverUrl, Waterfall waterfall, AuctionListener listener) {
        startAuction(waterfall, listener);
    }

    /** No server to tell: the winner is only known here. */
    public void notifyDisplayWinner(WaterfallEntry winner) {
    }

    public static class Builder {
        private final List<Bidder> bidders = new ArrayList<>();

        public Builder addBidder(Bidder bidder) {
            bidders.add(bidder);
            return this;
        }

        public Auction build() {
            return new Auction(bidders);
        }
    }
}
