/*
 * Tests MainActivity's life cycle and the notification extras it reads. It also covers the
 * quiet-hours check, id validity and the two log tags.
 */
package com.quaviro.westclash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message))
                return true;
        }
        return false;
    }

    /** The app's start, as the launcher does it; its log lines are printed. */
    @Test
    public void startsFromLauncherAndReadsNotificationTexts() {
        // Also prints the log lines to standard output.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one activity of the package is expected to answer the launcher intent, and the
        // test starts it by that name.
        assertEquals(1, found.size());
        launcher.setClassName(context, found.get(0).activityInfo.name)
                .putExtra("com.quaviro.westclash.notification.intent.key.push", "pushed text");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = controller.get();
        assertSame(activity, MainActivity.mainActivity);
        assertTrue(activity.isActive);
        // onCreate reads the push extra and passes its text to OnFirebaseMessageReceived.
        assertTrue(logged("doodle", "OnFirebaseMessageReceived: pushed text"));
        // no placement id is set, so no ad is made
        assertEquals(0, activity.getInterstitialConfigs().length + activity.getVideoAdsConfigs().length);
        // With no ads, show() sets showOnLoaded, but load(0) has nothing to load, so it returns
        // false.
        assertFalse(activity.interstitialManager.show());

        // newIntent goes through onNewIntent, which reads the local-notification extra.
        controller.newIntent(new Intent(context, MainActivity.class)
                .putExtra("com.quaviro.westclash.notification.intent.key.local", "local text"));
        assertTrue(logged("doodle", "opened from local notification: local text"));

        controller.pause();
        assertFalse(activity.isActive);
        // onDestroy clears mainActivity only because it still points at this activity.
        controller.stop().destroy();
        assertNull(MainActivity.mainActivity);
    }

    @Test
    public void pushTimeExcludesQuietHours() {
        Context context = RuntimeEnvironment.getApplication();
        // Hours on both sides of each bound: at half past, 7 and 22 are quiet, while 8 and 21 are
        // allowed.
        int[] hours = {7, 8, 21, 22};
        boolean[] allowed = {false, true, true, false};
        for (int i = 0; i < hours.length; i++) {
            CustomFirebaseMessagingReceiverTest.setLocalTime(hours[i]);
            assertEquals("hour " + hours[i], allowed[i], MainActivity.CheckPushTime(context));
        }
    }

    @Test
    public void idIsValidOnlyWhenSet() {
        assertFalse(Var.IsValid(null));
        assertFalse(Var.IsValid(""));
        // This value is expected to be rejected, just like null and the empty string.
        assertFalse(Var.IsValid("XXXXXXXXXXXXXX"));
        assertTrue(Var.IsValid("1001_2002"));
    }

    @Test
    public void logLinesGoUnderTheTwoTags() {
        LogUtils.out("game line");
        LogUtils.purchase("purchase line");

        // LogUtils.out is expected to write at WARN level.
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("doodle").get(0).type);
        assertTrue(logged("doodle", "game line"));
        assertTrue(logged("purchase", "purchase line"));
    }
}
