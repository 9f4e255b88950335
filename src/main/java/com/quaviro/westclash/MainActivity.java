package com.quaviro.westclash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.doodlemobile.helper.AdsType;
import com.doodlemobile.helper.DAdsConfig;
import com.doodlemobile.helper.DoodleAdsListener;
import com.doodlemobile.helper.InterstitialManager;
import com.doodlemobile.helper.VideoAdsManager;

import java.util.Calendar;
import java.util.Locale;

/**
 * The game's activity. It hands pushes, tokens and ad results to the game, which logs them here,
 * and keeps the ad managers that the game shows ads through.
 */
public class MainActivity extends Activity implements DoodleAdsListener {

    /** The running activity, or null; the messaging service reaches the game through it. */
    public static MainActivity mainActivity = null;

    /** True while the activity is in front, from onResume to onPause. */
    public boolean isActive = false;

    public InterstitialManager interstitialManager;
    public VideoAdsManager videoAdsManager;

    DAdsConfig[] interstitialConfigs;
    DAdsConfig[] videoAdsConfigs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;

        interstitialConfigs = MakeConfigs(Var.FACEBOOK_Interstitial);
        videoAdsConfigs = MakeConfigs(Var.FACEBOOK_Video);
        interstitialManager = new InterstitialManager(this);
        videoAdsManager = new VideoAdsManager(this);

        ReadNotificationIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ReadNotificationIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        interstitialManager.destroy();
        videoAdsManager.destroy();
        if (mainActivity == this)
            mainActivity = null;
        super.onDestroy();
    }

    static DAdsConfig[] MakeConfigs(String id) {
        return Var.IsValid(id) ? new DAdsConfig[]{new DAdsConfig(id)} : new DAdsConfig[0];
    }

    /** The texts of the push or local notification that the activity was opened from. */
    void ReadNotificationIntent(Intent intent) {
        String pushText = intent.getStringExtra("com.quaviro.westclash.notification.intent.key.push");
        if (pushText != null)
            OnFirebaseMessageReceived(pushText);

        String localText = intent.getStringExtra("com.quaviro.westclash.notification.intent.key.local");
        if (localText != null)
            LogUtils.out("opened from local notification: " + localText);
    }

    /**
     * The language of the context's locale, as GetlangageIndex reads it: "zh_cn" for Chinese in
     * China. The language tag gives the current ISO code, "id" for Indonesian.
     */
    public static String GetLocalizationCode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.toLanguageTag().split("-")[0];
        if (language.equals("zh") && locale.getCountry().equals("CN"))
            return "zh_cn";
        return language;
    }

    /** False in quiet hours, 22:00 to 07:59 local time. */
    public static boolean CheckPushTime(Context context) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 8 && hour < 22;
    }

    public void OnFirebaseNewTokenReceived(String token) {
        LogUtils.out("OnFirebaseNewTokenReceived: " + token);
    }

    public void OnFirebaseMessageReceived(String text) {
        LogUtils.out("OnFirebaseMessageReceived: " + text);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public DAdsConfig[] getInterstitialConfigs() {
        return interstitialConfigs;
    }

    @Override
    public DAdsConfig[] getVideoAdsConfigs() {
        return videoAdsConfigs;
    }

    @Override
    public void onVideoShowStart(AdsType type) {
        LogUtils.out("onVideoShowStart: " + type);
    }

    @Override
    public void onVideoAdsReady(AdsType type) {
        LogUtils.out("onVideoAdsReady: " + type);
    }

    @Override
    public void onVideoAdsSkipped(AdsType type) {
        LogUtils.out("onVideoAdsSkipped: " + type + ", no reward");
    }

    @Override
    public void onVideoAdsClosed(AdsType type) {
        LogUtils.out("onVideoAdsClosed: " + type + ", reward");
    }
}
