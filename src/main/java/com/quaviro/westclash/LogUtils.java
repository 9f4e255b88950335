/*
 * Writes warning-level log lines under either a general tag or a purchase tag.
 */
package com.quaviro.westclash;

import android.util.Log;

public class LogUtils {
    public static void out(String content) {
        Log.w("doodle", content);
    }

    public static void purchase(String content) {
        Log.w("purchase", content);
    }
}
