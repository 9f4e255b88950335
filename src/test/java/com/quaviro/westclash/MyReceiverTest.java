/*
 * Tests local notifications scheduled through the AlarmManager: a single reminder after some
 * seconds, daily reminders at 19:00 on set day offsets, and cancelAll. Alarms are fired through
 * the shadow and the main looper is idled, so each posted notification can be read back.
 */
package com.quaviro.westclash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.quaviro.westclash.CustomFirebaseMessagingReceiverTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    Context context = RuntimeEnvironment.getApplication();
    AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

    @Before
    public void setUp() {
        // At 12:30, today's 19:00 is still ahead, so day 0 is expected when startFromNextDay is
        // false.
        CustomFirebaseMessagingReceiverTest.setLocalTime(12);
        // Lets exact alarms be scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    List<ScheduledAlarm> alarms() {
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    /** Fires the alarm as the system does and takes the notification that it posts. */
    Notification fire(ScheduledAlarm alarm) {
        shadowOf(alarmManager).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        // Each fire is expected to post exactly one notification.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void singleShotFiresAfterTheSecondsWithItsText() {
        long now = System.currentTimeMillis();
        MyReceiver.add(context, "come back", 60);

        assertEquals(1, alarms().size());
        long delay = alarms().get(0).getTriggerAtMs() - now;
        // 60 seconds is 60000 ms; up to 2 s more allows for the time the call takes.
        assertTrue("delay " + delay, delay >= 60000 && delay < 62000);

        Notification notification = fire(alarms().get(0));
        // A single reminder takes the app name as its title and the given text as its body.
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("come back", text(notification));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // MainActivity.ReadNotificationIntent logs this extra as opened from a local notification.
        assertEquals("come back", open.getStringExtra("com.quaviro.westclash.notification.intent.key.local"));
    }

    @Test
    public void dailyRemindersAt19OnTheDayOffsets() {
        for (boolean startFromNextDay : new boolean[]{false, true}) {
            MyReceiver.add(context, startFromNextDay, 1, 14);

            // Still 6 on the second pass, so a new call replaces the earlier daily alarms instead
            // of adding to them.
            assertEquals(6, alarms().size());
            List<Long> days = new ArrayList<>();
            for (ScheduledAlarm alarm : alarms()) {
                long fromMidnight = alarm.getTriggerAtMs() - MyReceiver.todayZero();
                // Example: day 3 at 19:05 is 3 × 86400000 + 68700000 ms from todayZero(). That
                // gives minute 1145, inside 1140 to 1149, and day 3.
                long minute = fromMidnight % AlarmManager.INTERVAL_DAY / 60000;
                assertTrue("minute " + minute, minute >= 19 * 60 && minute < 19 * 60 + 10);
                days.add(fromMidnight / AlarmManager.INTERVAL_DAY);
            }
            long next = startFromNextDay ? 1 : 0;
            // Day offsets 0, 1, 2, 3, 6 and 13 are expected, each moved by one when starting from
            // the next day.
            assertTrue(days.toString(), days.containsAll(Arrays.asList(next, 1 + next, 2 + next, 3 + next, 6 + next, 13 + next)));
        }

        Notification notification = fire(alarms().get(0));
        // A daily reminder's text is expected to be one of MyReceiver.text.
        assertTrue(text(notification), Arrays.asList(MyReceiver.text).contains(text(notification)));
    }

    @Test
    public void cancelAllLeavesNoNotificationAndNoAlarm() {
        MyReceiver.add(context, "come back", 60);
        fire(alarms().get(0));
        MyReceiver.add(context, "come back", 60);
        MyReceiver.add(context, false, 1, 14);
        // The fired alarm no longer counts, so 7 is the new single alarm plus 6 daily ones.
        assertEquals(7, alarms().size());

        MyReceiver.cancelAll(context);

        // Both the alarms and the posted notification are expected to be gone.
        assertTrue(alarms().isEmpty());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }
}
