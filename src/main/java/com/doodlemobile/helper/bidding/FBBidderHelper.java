package com.doodlemobile.helper.bidding;

import com.doodlemobile.helper.DAdsConfig;
import com.facebook.biddingkit.bidders.FacebookBidder;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

/**
 * Builds what a Facebook bidding auction needs from the ad configs.
 */
public class FBBidderHelper {
    /** Address of the remote auction server; empty runs the auction on the device. */
    public static String BiddingAwsServer = "";

    /** One entry per config, named by its id and priced in cents at its ecpm. */
    public static WaterfallImpl GetWaterfall(DAdsConfig[] configs) {
        WaterfallImpl waterfall = new WaterfallImpl();
        for (DAdsConfig config : configs)
            waterfall.insert(new WaterfallEntry(config.id, config.ecpm * 100.0, null));
        return waterfall;
    }

    /** A placement id reads "appId_placement": the app id is the part before "_". */
    public static FacebookBidder GetFacebookBidder(DAdsConfig config, String token, FacebookAdBidFormat format) {
        String appId = config.id.split("_")[0];
        return new FacebookBidder(appId, config.id, format, token);
    }
}
