/*
 * Schedules and shows the game's local reminder notifications. One add sets a single alarm some
 * seconds ahead that carries its own body text; the other sets six evening alarms on fixed day
 * offsets. Both alarms broadcast back to onReceive, which checks MainActivity.CheckPushTime and
 * then posts a notification titled with the app name. cancelAll clears posted notifications and
 * these alarms, because makePendingIntent rebuilds intents with the same component, action and
 * request codes. getBitmapFromDrawable also supplies the push receiver's large icon.
 */
package com.quaviro.westclash;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class MyReceiver extends BroadcastReceiver {


    /**
     * Reminder texts that onReceive picks from at random when an alarm carries no body.
     */
    public static String[] text = {"Tap here to play the new level and have fun!", "The interesting challenge is waiting for you!", "Whatever the weather is, Match Master is always waiting here!", "Play Match Master and have a good time!", "Objects are ready for you to collect! ❤", "Happy Hour - incoming! \uD83D\uDC4D", "Come back and have a game! \uD83D\uDE0E", "Ready! Ready! I'm ready! \uD83C\uDF53", "\uD83D\uDCE2: Tap to start playing!", "Can you find the cat? \uD83D\uDC36\uD83D\uDC2F\uD83D\uDE3A", "What fragrant flowers! \uD83C\uDF3B\uD83C\uDF39\uD83C\uDF3C Don't you want to collect some?", "Choose your favorite fruit \uD83C\uDF4E\uD83C\uDF4D\uD83C\uDF47 to match it!", "Healthy vegetables \uD83C\uDF46\uD83C\uDF3D\uD83C\uDF44 are waiting for you to collect!", "Collect your favorite food! \uD83C\uDF54\uD83C\uDF55\uD83C\uDF66", "Hey, can you match all the balls? ⚽\uD83C\uDFC8\uD83C\uDFC0", "Which car \uD83D\uDE8C\uD83D\uDE91\uD83D\uDE92 should I choose to go to the hospital?", "There are many stars \uD83C\uDF4B\uD83C\uDF4B\uD83C\uDF4B→⭐ waiting for you to collect!"};
    /**
     * Day offsets from today's midnight for the six daily alarms: today, then 1, 2, 3, 6 and 13
     * days ahead. The daily add loops six times, and cancelAll loops over days.length.
     */
    static int[] days = {0, 1, 2, 3, 6, 13};
    /**
     * Both the request code of the single-shot alarm and the id of every local notification. A new
     * local notification therefore replaces a previous one still showing.
     */
    static int localNotificationID = 999;

    /**
     * Same channel id and name as the push receiver, so the channel created by either is reused.
     */
    String channelID = "WestClash_channel_01";
    String channelName = "WestClashChannelName";

    String BgColorStr = "#9a2846";
    String FillColorStr = "#9a2846";

    /**
     * Local midnight of the current day in epoch milliseconds, in the default time zone. The daily
     * add builds its schedule from this base.
     */
    static long todayZero() {
        Calendar calendar = Calendar.getInstance();
        Date currdate = new Date();
        calendar.setTime(currdate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Log.i("notification fbg ", "todayZero: " + currdate);
        Date d = calendar.getTime();
        return d.getTime();
    }

    /**
     * Current wall-clock time in epoch milliseconds. It is the base for the single-shot alarm.
     */
    static long GetCurrTime() {
        Calendar calendar = Calendar.getInstance();
        Log.i("notification fbg ", "GetCurrTime: " + calendar);
        return calendar.getTimeInMillis();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Every fired alarm passes this gate. When pushes are refused at this time, the alarm is
        // simply consumed and nothing is shown.
        if (MainActivity.CheckPushTime(context)==false)
        {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id, unlike the push receiver's random one.
        int notificationid = localNotificationID;
        String localTitle = context.getResources().getString(R.string.app_name);
        // Only the single-shot add puts "body". Alarms from the daily add carry only "id", so
        // they take one of the reminder texts at random.
        String localText = intent.getStringExtra("body");
        if (localText == null) {
            localText = text[new Random().nextInt(text.length)];
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // ANDROID VERSION 8
            NotificationChannel channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(context, channelID);

            Intent notificationIntent = new Intent(context, MainActivity.class);
            // Uses the .local extra key, whereas pushes use .push. The PendingIntent itself is
            // shared with pushes, since both use MainActivity, no action and request code 0.
            notificationIntent.putExtra("com.quaviro.westclash.notification.intent.key.local", localText);

            PendingIntent contentIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            builder.setSmallIcon(R.mipmap.app_icon_mipmap)
                    .setLargeIcon(getBitmapFromDrawable(context.getResources().getDrawable(R.mipmap.app_icon)))
                    .setContentIntent(contentIntent)
                    .setContentTitle(localTitle)
                    .setContentText(localText)
                    .setColor(Color.parseColor(FillColorStr));

            Notification notification = builder.build();

            notificationManager.notify(notificationid, notification);
        } else {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            Intent lintent = new Intent(context, MainActivity.class);
            lintent.putExtra("com.quaviro.westclash.notification.intent.key.local", localText);

            PendingIntent contentIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                contentIntent = PendingIntent.getActivity(context, 0, lintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(context, 0, lintent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Below Lollipop, no large icon or colour is set, and the small icon switches to
            // app_icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.mipmap.app_icon_mipmap)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon))
                        .setContentIntent(contentIntent)
                        .setContentTitle(localTitle)
                        .setContentText(localText)
                        .setColor(Color.parseColor(BgColorStr));
                notificationManager.notify(notificationid, builder.build());

            } else {

                builder.setSmallIcon(R.mipmap.app_icon)
                        .setContentIntent(contentIntent)
                        .setContentTitle(localTitle)
                        .setContentText(localText);
                notificationManager.notify(notificationid, builder.build());
            }
        }
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // Draws at the drawable's intrinsic size onto a new ARGB_8888 bitmap. A drawable without
        // an intrinsic size reports -1, which createBitmap rejects with an exception.
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        // The bounds span the whole bitmap, so the drawable fills it when drawn.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Cancels every notification of the app, push ones included, and every alarm: the single-shot
     * one (request code localNotificationID) and the daily ones (codes 0 to 5). Matching compares
     * component, action and request code, not extras.
     */
    public static void cancelAll(Context context) {
        NotificationManager notificationManager;

        // Any exception, such as a missing system service, is printed, and the cancels after it
        // are skipped.
        try {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The alarm is matched by component, action and request code, all of which
                // makePendingIntent reproduces from the single-shot add.
                alarmManager.cancel(makePendingIntent(context, localNotificationID, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } else {
                alarmManager.cancel(makePendingIntent(context, localNotificationID, PendingIntent.FLAG_CANCEL_CURRENT));
            }

            // Cancels request codes 0 to 5, the loop index used by the daily add, not its id
            // extra, which is i + 1.
            for (int i = 0; i < days.length; i++) {
                alarmManager.cancel(makePendingIntent(context, i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same component and action as both add methods, so the PendingIntent matches their
     * alarms. The id is both the request code and an extra.
     */
    public static PendingIntent makePendingIntent(Context context, int id, int nflags) {
        Intent intent = new Intent(context, MyReceiver.class)
                .setAction(MainActivity.class.getName())
                .putExtra("id", id);

        return PendingIntent.getBroadcast(context, id, intent, nflags);
    }

    /**
     * Sets one alarm duration seconds from now carrying localText as its body; for example, 3600
     * fires an hour later. It always uses request code localNotificationID with
     * FLAG_UPDATE_CURRENT, so a later call replaces the pending alarm instead of adding another.
     */
    public static void add(Context context, String localText, long duration) {
        try {
            // duration is in seconds. The product is computed in long, since duration is long.
            long triggerTime = GetCurrTime() + duration * 1000;

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, MyReceiver.class).setAction(MainActivity.class.getName()).putExtra("body", localText);

            PendingIntent alarmIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmIntent = PendingIntent.getBroadcast(context, localNotificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                alarmIntent = PendingIntent.getBroadcast(context, localNotificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // From Android 12, the alarm is set only when exact alarms are permitted. Without that
            // permission, this call schedules nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop before M, an alarm-clock entry is used. KitKat uses setExact,
                    // and older releases use plain set.
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerTime, alarmIntent), alarmIntent);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets six alarms, one for each days entry, at about 19:00 local time. startFromNextDay moves
     * every one of them a day later.
     */
    public static void add(Context context, boolean startFromNextDay, int id, int maxDays) {

        try {

            Random r = new Random();
            long startTime = todayZero();

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (int i = 0; i < 6; i++) {
                // 19:00 plus up to 9 random minutes on each scheduled day
                long triggerTime = startTime + (days[i] + (startFromNextDay ? 1 : 0)) * AlarmManager.INTERVAL_DAY + (19 * 3600 + r.nextInt(10) * 60) * 1000;

                // The id extra is i + 1 while the request code is i. cancelAll matches on the
                // request code.
                Intent intent = new Intent(context, MyReceiver.class).setAction(MainActivity.class.getName()).putExtra("id", i + 1);

                PendingIntent alarmIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code i with FLAG_UPDATE_CURRENT makes a repeated call replace each
                    // of the six alarms rather than stacking new ones.
                    alarmIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    alarmIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // Same version ladder as the single-shot add. From Android 12 without exact-alarm
                // permission, none of the six alarms is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (alarmManager.canScheduleExactAlarms()) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerTime, alarmIntent), alarmIntent);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
                        } else {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
