package com.facebook.ads;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the Facebook Audience Network SDK, which is not served here: a new bidder token
 * for each call.
 */
public class BidderTokenProvider {
    public static String getBidderToken(Context context) {
        return UUID.randomUUID().toString();
    }
}
