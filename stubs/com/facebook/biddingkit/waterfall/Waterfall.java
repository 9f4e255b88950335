package com.facebook.biddingkit.waterfall;

/**
 * Stand-in for the Facebook bidding kit, which is not served here: the app's ranked ad sources,
 * which an auction copies and inserts bids into.
 */
public interface Waterfall {
    Iterable<WaterfallEntry> entries();

    Waterfall createWaterfallCopy();

    void insert(WaterfallEntry entry);
}
