package com.doodlemobile.helper;

import android.util.Log;

/**
 * Settings and logging shared by the ad helper.
 */
public class DoodleAds {
    public static String LogMainTitle = "DoodleAds";

    /** When set, every load() runs a new auction, even while an ad is loading or loaded. */
    public static boolean ForceBiddingEveryTime = false;

    public static void logInfo(String title, String tag, String message) {
        Log.i(title, tag + ": " + message);
    }
}
