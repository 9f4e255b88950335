package com.doodlemobile.helper.bidding;

import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad sources ranked by price, highest first; an entry of equal price goes after those already in.
 */
public class WaterfallImpl implements Waterfall {
    private final List<WaterfallEntry> entries = new ArrayList<>();

    @Override
    public Iterable<WaterfallEntry> entries() {
        return entries;
    }

    @Override
    public Waterfall createWaterfallCopy() {
        WaterfallImpl copy = new WaterfallImpl();
        copy.entries.addAll(entries);
        return copy;
    }

    @Override
    public void insert(WaterfallEntry entry) {
        int i = 0;
        while (i < entries.size() && entries.get(i).getCPMCents() >= entry.getCPMCents())
            i++;
        entries.add(i, entry);
    }
}
