package com.facebook.biddingkit.waterfall;

import com.facebook.biddingkit.gen.Bid;

/**
 * Stand-in for the Facebook bidding kit, which is not served here: one ad source of a waterfall,
 * its price in cents and, for a bidder's entry, the bid.
 */
public class WaterfallEntry {
    private final String entryName;
    private final double cpmCents;
    private final Bid bid;

    public WaterfallEntry(String entryName, double cpmCents, Bid bid) {
        this.entryName = entryName;
        this.cpmCents = cpmCents;
        this.bid = bid;
    }

    public String getEntryName() {
        return entryName;
    }

    public double getCPMCents() {
        return cpmCents;
    }

    public Bid getBid() {
        return bid;
    }
}
