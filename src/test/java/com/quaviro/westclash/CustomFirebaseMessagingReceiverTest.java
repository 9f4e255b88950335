/*
 * Tests the push service against a text table written to the app's external files dir. A push's
 * extra holds a title key, a text key and format arguments, split by "$". The tests cover the
 * looked-up texts, the open intent, the raw-resource fallback, delivery to a game in front, quiet
 * hours, tokens, the table cache and the language index.
 */
package com.quaviro.westclash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CustomFirebaseMessagingReceiverTest {
    /**
     * Columns are mark, key, redirect, note and one text per language. t1 redirects to t2, whose
     * English text is "Gift"; s1 is quoted because its text holds a comma.
     */
    static final String TABLE = "mark,key,redirect,note,zh_cn,en\n"
            + "*,t1,t2,redirected,,\n"
            + "*,t2,,title,,Gift\n"
            + "*,s1,,text,,\"You got %s %s, come back!\"\n";

    Context context = RuntimeEnvironment.getApplication();
    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    CustomFirebaseMessagingReceiver service;

    /** Sets the default time zone so that the local time is now hour:30. */
    static void setLocalTime(int hour) {
        // Example: at UTC 03:10, utcMinutes is 190, and for hour 12 the offset is 750 - 190 = 560,
        // giving GMT+09:20 and a local time of 12:30. A negative difference wraps: hour 1 at UTC
        // 10:00 gives -510, then 930, GMT+15:30. Half past keeps the hour steady during a short
        // test.
        int utcMinutes = (int) (System.currentTimeMillis() / 60000 % 1440);
        int offset = ((hour * 60 + 30 - utcMinutes) % 1440 + 1440) % 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
    }

    @Before
    public void setUp() throws IOException {
        setLocalTime(12);
        // Starts with no game, so a push posts a notification unless the test builds the activity.
        MainActivity.mainActivity = null;
        // Drops the table an earlier test read, since the service keeps it until ClearMap.
        CustomFirebaseMessagingReceiver.ClearMap();
        writeTable(TABLE);
        service = Robolectric.setupService(CustomFirebaseMessagingReceiver.class);
    }

    void writeTable(String table) throws IOException {
        try (FileWriter writer = new FileWriter(new File(context.getExternalFilesDir(""), "pushtextdata.txt"))) {
            writer.write(table);
        }
    }

    void push(String extra) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "own title");
        data.put("body", "own body");
        data.put("extra", extra);
        // The data's own title and body differ from the notification's; they are the texts kept
        // when the keys are unknown.
        service.onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("n", "b")));
    }

    List<Notification> posted() {
        return shadowOf(notificationManager).getAllNotifications();
    }

    static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    /** Pushes in the background and takes the one notification that the push posts. */
    Notification pushOne(String extra) {
        push(extra);
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        // Cancelled so that the next pushOne sees only its own notification.
        notificationManager.cancelAll();
        return notification;
    }

    @Test
    public void pushInBackgroundPostsLookedUpText() {
        Notification notification = pushOne("t1$s1$5$gold");

        assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You got 5 gold, come back!", text(notification));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // MainActivity.ReadNotificationIntent hands this extra to OnFirebaseMessageReceived.
        assertEquals("You got 5 gold, come back!", open.getStringExtra("com.quaviro.westclash.notification.intent.key.push"));

        // With one argument for two %s, the text is expected unformatted while the title is still
        // looked up.
        Notification tooFewArguments = pushOne("t1$s1$5");
        assertEquals("Gift", tooFewArguments.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You got %s %s, come back!", text(tooFewArguments));
    }

    @Test
    public void tableFallsBackToRawResourceAndUnknownKeysKeepOwnTexts() {
        // Without the file, the texts are expected to come from the table in the raw resources.
        new File(context.getExternalFilesDir(""), "pushtextdata.txt").delete();
        Notification fromRaw = pushOne("title_event$text_gift$7");
        Notification unknown = pushOne("nokey$nokey");

        assertEquals("Your gift is ready", fromRaw.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You got 7 coins, come and collect them!", text(fromRaw));
        assertEquals("own title", unknown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("own body", text(unknown));
    }

    @Test
    public void pushWhileGameInFrontOnlyReachesTheGame() {
        // Building the activity sets mainActivity and, through onResume, isActive.
        Robolectric.buildActivity(MainActivity.class).setup();
        push("t1$s1$5$gold");

        assertTrue(posted().isEmpty());
        // The push is expected to reach the game instead of the tray, with nothing after the
        // prefix.
        assertEquals("OnFirebaseMessageReceived: ", lastLog("doodle"));
    }

    @Test
    public void pushInQuietHoursIsDropped() {
        // 23:30 falls in the quiet hours of MainActivity.CheckPushTime.
        setLocalTime(23);
        push("t1$s1$5$gold");

        assertTrue(posted().isEmpty());
    }

    @Test
    public void newTokenReachesActiveGame() {
        // With no activity, the token is expected to be logged nowhere.
        service.onNewToken("token-1");
        assertTrue(ShadowLog.getLogsForTag("doodle").isEmpty());

        Robolectric.buildActivity(MainActivity.class).setup();
        service.onNewToken("token-2");
        assertEquals("OnFirebaseNewTokenReceived: token-2", lastLog("doodle"));
    }

    @Test
    public void clearMapReloadsChangedTable() throws IOException {
        pushOne("t1$s1$5$gold");
        writeTable(TABLE.replace("You got %s %s, come back!", "Now %s %s"));
        // The rewritten file is not read yet, because the table is kept from before.
        assertEquals("You got 5 gold, come back!", text(pushOne("t1$s1$5$gold")));

        CustomFirebaseMessagingReceiver.ClearMap();
        assertEquals("Now 5 gold", text(pushOne("t1$s1$5$gold")));
    }

    Context withLocale(Locale locale) {
        Configuration configuration = new Configuration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @Test
    public void languageIndexTellsSimplifiedChineseApart() {
        // Chinese is expected to get different indexes for China and Taiwan; "in", Java's old code
        // for Indonesian, gets its own index too.
        assertEquals(0, service.GetlangageIndex(withLocale(new Locale("zh", "CN"))));
        assertEquals(2, service.GetlangageIndex(withLocale(new Locale("zh", "TW"))));
        assertEquals(8, service.GetlangageIndex(withLocale(new Locale("in", "ID"))));
        assertEquals(1, service.GetlangageIndex(withLocale(new Locale("nl", "NL"))));
    }
}
