/*
 * Drives the ad managers of a MainActivity whose ids are set, checking the ads' state and counted
 * log lines. It covers the show, close and reload cycle, the bid floor, a new auction after the
 * clock moves on, and reward against skip. AsyncTasks run inline and the main looper is idled, so
 * callbacks land before each assertion.
 */
package com.doodlemobile.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.doodlemobile.helper.bidding.VideoFacebookBiddingAds;
import com.facebook.ads.RewardedVideoAdListener;
import com.quaviro.westclash.MainActivity;
import com.quaviro.westclash.Var;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FacebookBiddingAdsTest {
    MainActivity activity;

    @Before
    public void setUp() {
        // Set before the activity is built, because onCreate makes one config from each valid id.
        Var.FACEBOOK_Interstitial = "1001_2002";
        Var.FACEBOOK_Video = "1001_3003";
        // Runs the AsyncTask background work on the calling thread instead of a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the queued main-thread work; interstitialShowsClosesAndShowsAgain expects the
        // interstitial to be loaded by then.
        idle();
    }

    @After
    public void tearDown() {
        // Puts back an id that Var.IsValid rejects, so later activities make no ads.
        Var.FACEBOOK_Interstitial = "XXXXXXXXXXXXXX";
        Var.FACEBOOK_Video = "XXXXXXXXXXXXXX";
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int count(String tag, String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches by substring, so lines with the type or prices appended still count.
            if (item.msg.contains(message))
                n++;
        }
        return n;
    }

    @Test
    public void interstitialShowsClosesAndShowsAgain() {
        InterstitialManager manager = activity.interstitialManager;
        InterstitialBase ad = manager.ads[0];
        assertTrue(ad.isLoaded());

        assertTrue(manager.show());
        idle();
        assertEquals(1, count("DoodleAds", "InterstitialManager: onInterstitialAdClosed"));
        assertFalse(ad.isLoaded());

        // Nothing is loaded after the close, so show() returns false, reloads, and asks for the
        // next loaded ad to be shown. The second counts of shows and closes expect exactly that.
        assertFalse(manager.show());
        idle();
        assertEquals(2, count("DoodleAds", "InterstitialManager: onInterstitialAdShowed"));
        assertEquals(2, count("DoodleAds", "InterstitialManager: onInterstitialAdClosed"));
    }

    @Test
    public void bidBelowTheFloorIsNotLoaded() {
        InterstitialBase ad = activity.interstitialManager.ads[0];
        activity.interstitialManager.show();
        idle();

        // A bid now passes only above 3. The new auction is expected to leave state 3 and no
        // second show.
        activity.getInterstitialConfigs()[0].ecpmUpLoad = -3f;
        assertFalse(activity.interstitialManager.show());
        idle();
        assertEquals(3, ad.state);
        assertEquals(1, count("DoodleAds", "InterstitialManager: onInterstitialAdShowed"));
    }

    @Test
    public void invalidatedInterstitialIsAuctionedAgainOnShow() {
        // After an hour the loaded ad is expected not to show, and a new auction is expected to
        // load and show one.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));

        assertFalse(activity.interstitialManager.show());
        idle();
        assertEquals(1, count("DoodleAds", "InterstitialManager: onInterstitialAdShowed"));
    }

    @Test
    public void videoCompletedEndsInReward() {
        assertTrue(activity.videoAdsManager.show());
        idle();
        assertEquals(1, count("doodle", "onVideoAdsClosed"));
        assertEquals(0, count("doodle", "onVideoAdsSkipped"));
    }

    @Test
    public void videoClosedBeforeCompletionIsSkipped() throws Exception {
        VideoFacebookBiddingAds video = (VideoFacebookBiddingAds) activity.videoAdsManager.ads[0];
        assertTrue(activity.videoAdsManager.show());
        // The private listener is reached by reflection, so the video can be closed before it
        // completes.
        Field listener = VideoFacebookBiddingAds.class.getDeclaredField("fbBidAdListener");
        listener.setAccessible(true);
        ((RewardedVideoAdListener) listener.get(video)).onRewardedVideoClosed();

        assertEquals(1, count("doodle", "onVideoAdsSkipped"));
        assertEquals(0, count("doodle", "onVideoAdsClosed"));
    }
}
