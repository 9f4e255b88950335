package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stand-in for the Facebook Audience Network SDK, which is not served here: what an interstitial
 * and a rewarded video share. An ad loads only with a bid; it is loaded from then until it is
 * shown or destroyed, and is invalidated an hour after it loaded. Answers come on the main looper.
 */
public abstract class Ad {
    static final long VALID_MILLIS = 3600 * 1000L;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private long loadedAt = -1;

    protected void load(String bid, Runnable onLoaded, Runnable onError) {
        handler.post(() -> {
            if (bid == null || bid.isEmpty()) {
                onError.run();
                return;
            }
            loadedAt = SystemClock.elapsedRealtime();
            onLoaded.run();
        });
    }

    protected void show(Runnable answers) {
        loadedAt = -1;
        handler.post(answers);
    }

    public boolean isAdLoaded() {
        return loadedAt >= 0;
    }

    public boolean isAdInvalidated() {
        return SystemClock.elapsedRealtime() - loadedAt >= VALID_MILLIS;
    }

    public void destroy() {
        loadedAt = -1;
        handler.removeCallbacksAndMessages(null);
    }
}
