/*
 * Turns incoming Firebase Cloud Messaging pushes into system notifications while the game activity
 * is not active, and hands token refreshes and messages to MainActivity when it is. The shown
 * title and body come from the message's data payload. An "extra" entry can name rows of a
 * comma-separated text table, and GetlangageIndex picks the localized column from those rows.
 * ReadPushTxtFile loads that table into the static PushTextMap whenever the map is empty, and
 * ClearMap empties it so the next message rereads the file. Tapping the notification opens
 * MainActivity with the final text as an intent extra.
 */
package com.quaviro.westclash;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CustomFirebaseMessagingReceiver extends FirebaseMessagingService {


    /**
     * Channel id and name for Android 8 and later. They match MyReceiver's, so push and local
     * notifications land in the same channel.
     */
    String channelID = "WestClash_channel_01";
    String channelName = "WestClashChannelName";

    /**
     * Accent colours for Color.parseColor. FillColorStr is used on the Android 8+ path and
     * BgColorStr on the compat path from Lollipop up.
     */
    String BgColorStr = "#9a2846";
    String FillColorStr = "#9a2846";

    /**
     * Looked up in getExternalFilesDir(""). When that file is absent, ReadPushTxtFile reads the
     * raw resource pushtextdata instead.
     */
    String PushDataName = "pushtextdata.txt";

    /**
     * Static, so it outlives each service instance. Each key is the second column of a '*' row,
     * and its value is the whole split row.
     */
    static Map<String, List<String>> PushTextMap = new HashMap<String, List<String>>();

    @Override
    public void onNewToken(String token) {
        Log.d("firebase new token:", "Refreshed token: " + token);

        super.onNewToken(token);

        // The token reaches the game only while the static activity exists and is flagged active.
        // Otherwise it is only logged here.
        if ( MainActivity.mainActivity != null && MainActivity.mainActivity.isActive == true ) {
            MainActivity.mainActivity.OnFirebaseNewTokenReceived( token );
        }


    }

    /**
     * Makes the next message that needs the table reread it, because onMessageReceived reloads
     * only when the map is empty.
     */
    public static void ClearMap()
    {
        if( PushTextMap.isEmpty() == false )
        {
            PushTextMap.clear();
        }
    }

    /**
     * Maps MainActivity's localization code to a column offset: zh_cn 0, en 1, zh 2, and so on up
     * to ms 15. An empty or unmatched code, or any exception while reading it, yields 1, the same
     * as en. Example: "es" gives 3, which onMessageReceived shifts to column 7.
     */
    public int GetlangageIndex(Context context)
    {
        int sysLang=1;
        try {
            String locStr = MainActivity.GetLocalizationCode(context);
            if (locStr.isEmpty() == false) {
                if (locStr.equals("zh_cn")) {
                    sysLang = 0;
                } else if (locStr.equals("en")) {
                    sysLang = 1;
                } else if (locStr.equals("zh")) {
                    sysLang = 2;
                } else if (locStr.equals("es")) {
                    sysLang = 3;
                } else if (locStr.equals("de")) {
                    sysLang = 4;
                } else if (locStr.equals("fr")) {
                    sysLang = 5;
                } else if (locStr.equals("it")) {
                    sysLang = 6;
                } else if (locStr.equals("pt")) {
                    sysLang = 7;
                } else if (locStr.equals("id")) {
                    sysLang = 8;
                } else if (locStr.equals("ja")) {
                    sysLang = 9;
                } else if (locStr.equals("ru")) {
                    sysLang = 10;
                } else if (locStr.equals("pl")) {
                    sysLang = 11;
                } else if (locStr.equals("tr")) {
                    sysLang = 12;
                } else if (locStr.equals("ko")) {
                    sysLang = 13;
                } else if (locStr.equals("th")) {
                    sysLang = 14;
                } else if (locStr.equals("ms")) {
                    sysLang = 15;
                }
            }
        }
        catch (Exception e) {
        }

        return sysLang;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // An active MainActivity gets an empty-string callback and no notification is shown.
        // Otherwise the push-time check must pass before the payload becomes a notification.
        super.onMessageReceived(remoteMessage);

        String Title = "";
        String Text = "";
        String Extra = "";

        // This block is only logged. The title and body shown come from the data payload.
        if (remoteMessage.getNotification() != null) {
            System.out.println("firebase fbg notification : " + remoteMessage.getNotification().getTitle() + "---" + remoteMessage.getNotification().getBody());
        }

        if ( MainActivity.mainActivity != null && MainActivity.mainActivity.isActive == true )  {
            MainActivity.mainActivity.OnFirebaseMessageReceived("");
            return;
        }

        Context mContext = getApplicationContext();

        // Returns without showing anything when MainActivity.CheckPushTime refuses pushes at this
        // time.
        if (MainActivity.CheckPushTime(mContext)==false)
        {
            return;
        }

        // The table is read lazily. After ClearMap, or on a fresh process, the first message that
        // gets this far fills it.
        if( PushTextMap.isEmpty() == true )
        {
            ReadPushTxtFile();
        }

        Map<String, String> data = remoteMessage.getData();

        // Keys other than title, body and extra are ignored. A missing title or body stays the
        // empty string.
        if (data != null && !data.isEmpty()) {
            for (String key:data.keySet()) {
                String value = data.get(key);
                System.out.println("firebase fbg data : "+ key + "=" + value);

                if( key.equals("title") ) {

                    Title = value;

                }
                else if( key.equals("body") ) {

                    Text = value;

                }
                else if( key.equals("extra") ) {

                    Extra = value;

                }
            }
        }

        // extra holds "titleKey$textKey" optionally followed by "$arg" values for the text format
        if(Extra != null && Extra.isEmpty()==false)
        {
            // split takes a regex, so the dollar is escaped. Example: "t1$s1$Bob" gives TitleKey
            // t1, StrKey s1 and one format argument, Bob. A trailing "$" adds no empty argument,
            // because split drops trailing empty strings.
            String[] extraSplits = Extra.split("\\$");

            System.out.println("extraSplits:"+extraSplits.length+":extra:"+Extra);

            // With fewer than two parts, the payload's own title and body are shown unchanged.
            if(extraSplits.length >= 2)
            {
                String TitleKey = extraSplits[0];
                String StrKey = extraSplits[1];

                int sysLang = GetlangageIndex(mContext);
                // localized texts start at column 4 of each row
                sysLang = sysLang+4;
                System.out.println("firebase fbg data : LangaugeIndex="+sysLang);

                // From Lollipop up, a non-empty third column redirects a key to another row. For
                // example, row t1 whose column 2 holds t1b makes the lookup below read row t1b.
                // Only one hop is followed, and if t1b has no row the payload title is kept.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    if( PushTextMap.containsKey( TitleKey ) == true ) {
                        List<String> textlist = PushTextMap.get(TitleKey);

                        if (textlist.size() >= 3) {
                            if (textlist.get(2).isEmpty() == false) {
                                TitleKey = textlist.get(2);
                            }
                        }
                    }

                    if( PushTextMap.containsKey( StrKey ) == true ) {
                        List<String> textlist = PushTextMap.get(StrKey);

                        if (textlist.size() >= 3) {
                            if (textlist.get(2).isEmpty() == false) {
                                StrKey = textlist.get(2);
                            }
                        }
                    }
                }

                if( PushTextMap.containsKey( TitleKey ) == true ) {
                    List<String> textlist = PushTextMap.get( TitleKey );

                    // The payload text is replaced only when the row reaches the language column
                    // and that cell is non-empty. For example, sysLang 7 needs at least 8 entries,
                    // since split dropped any trailing empty columns.
                    if (textlist.size() > sysLang) {
                        if (textlist.get(sysLang).isEmpty() == false) {
                            Title = textlist.get(sysLang);
                        }
                    }
                }

                if( PushTextMap.containsKey( StrKey ) == true ) {
                    List<String> textlist = PushTextMap.get( StrKey );

                    if (textlist.size() > sysLang) {
                        if (textlist.get(sysLang).isEmpty() == false) {
                            Text = textlist.get(sysLang);
                        }
                    }
                }

                // Every format argument is a String. A specifier without a matching argument, or
                // one that takes no String, leaves the localized text unformatted.
                if(extraSplits.length >= 3)
                {
                    // The arguments are the parts after the two keys, kept in order.
                    String[] formatArgs = new String[extraSplits.length - 2];

                    for(int i=2; i<extraSplits.length;i++)
                    {
                        formatArgs[i-2] = extraSplits[i];
                    }

                    try {
                        Text = String.format( Text , (Object[])formatArgs );
                    } catch (IllegalFormatException e) {
                    }
                    System.out.println("firebase fbg data : "+ Text);
                }
            }
        }


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A new random id per message, so successive pushes normally stack instead of replacing
        // each other.
        int NotifyId = new Random(System.currentTimeMillis()).nextInt();
        // Android 8+ needs a channel, so it is created before every build on that path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // ANDROID VERSION 8
            NotificationChannel channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(this, channelID);

            Intent notificationIntent = new Intent(this, MainActivity.class);
            // Request code 0 and an intent with no action mean every push, and MyReceiver's local
            // notifications too, share one PendingIntent. FLAG_UPDATE_CURRENT then puts the newest
            // extras into it.
            notificationIntent.putExtra("com.quaviro.westclash.notification.intent.key.push", Text);

            PendingIntent intent;
            // FLAG_IMMUTABLE is added only from M, where it exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // The large icon is drawn from the drawable through MyReceiver.getBitmapFromDrawable,
            // while the compat path decodes the resource with BitmapFactory.
            builder.setSmallIcon(R.mipmap.app_icon_mipmap)
                    .setLargeIcon(MyReceiver.getBitmapFromDrawable(getResources().getDrawable(R.mipmap.app_icon)))
                    .setContentIntent(intent)
                    .setContentTitle(Title)
                    .setContentText(Text)
                    .setColor(Color.parseColor(FillColorStr));

            Notification notification = builder.build();

            notificationManager.notify(NotifyId, notification);

        } else {

            // Before Android 8 there is no channel, so the compat builder is built without a
            // channel id.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            Intent lintent = new Intent(this, MainActivity.class);
            lintent.putExtra("com.quaviro.westclash.notification.intent.key.push", Text);

            PendingIntent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent = PendingIntent.getActivity(this, 0, lintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                intent = PendingIntent.getActivity(this, 0, lintent, PendingIntent.FLAG_UPDATE_CURRENT);
            }



            // Below Lollipop, no large icon or colour is set, and the small icon is app_icon
            // rather than app_icon_mipmap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.mipmap.app_icon_mipmap)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon))
                        .setContentIntent(intent)
                        .setContentTitle(Title)
                        .setContentText(Text)
                        .setColor(Color.parseColor(BgColorStr));
                notificationManager.notify(NotifyId, builder.build());

            } else {
                builder.setSmallIcon(R.mipmap.app_icon)
                        .setContentIntent(intent)
                        .setContentTitle(Title)
                        .setContentText(Text);
                notificationManager.notify(NotifyId, builder.build());
            }
        }

    }

    /**
     * Fills PushTextMap. It reads the raw resource when the external folder is unavailable, when
     * the path is a directory or when the file is missing, and the external file otherwise. Only
     * lines starting with '*' count as rows. Column 0 holds that marker and column 1 the key.
     */
    void ReadPushTxtFile() {
        // getExternalFilesDir can return null when shared storage is unavailable, which leaves
        // filename null and selects the raw resource.
        File folder = getExternalFilesDir("");
        File filename = null;
        if( folder != null ) {
            String path = folder.getAbsolutePath();
            if( path != null ) {
                filename = new File(path, PushDataName);
            }
        }

        try {

            InputStream inputStream = null;

            if( filename == null || filename.isDirectory() == true || filename.exists() != true )
            {
                Resources res =  getResources();
                inputStream = res.openRawResource(R.raw.pushtextdata);
            }
            else
            {
                inputStream = new FileInputStream(filename);
            }

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                while ((receiveString = bufferedReader.readLine()) != null) {

                    if( receiveString.startsWith("*") == false )
                    {
                        continue;
                    }

                    // split on commas that are outside double quotes
                    String[] textSplits = receiveString.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");

                    for(int i=0; i<textSplits.length;++i)
                    {
                        if( textSplits[i].isEmpty()==false&&textSplits[i].charAt(0) == '"' )
                        {
                            // Removes the surrounding quotes by dropping the first and last
                            // character.
                            textSplits[i] = textSplits[i].substring(1,textSplits[i].length()-1);
                        }
                    }
                    if(textSplits.length >= 2)
                    {
                        // Arrays.asList wraps the array as a fixed-size list. A later row with the
                        // same key overwrites the earlier one.
                        List<String> list = Arrays.asList(textSplits);
                        String key = list.get(1);

                        PushTextMap.put(key, list);
                    }
                }

                inputStream.close();
            }
        } catch (IOException e) {
            // Only IOException is caught here. Rows added before the failure stay in the map.
            Log.d("TestFile", e.getMessage());
        }
    }
}
