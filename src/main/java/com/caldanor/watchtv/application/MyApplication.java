/*
 * Application class that holds the process-wide instance and sets up DLNA control, the TVE helper,
 * an optional locale override and the media database at start. When the "dlan" preference is on,
 * it starts the DMS service at launch, and its Wi-Fi receiver stops and restarts that service on
 * each connect broadcast. It tracks open activities so exit() can record a logout, finish them,
 * stop DMS and end the process. Static flags hold whether a newer app version exists and whether
 * that has been checked.
 */
package com.caldanor.watchtv.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.caldanor.tve.STBConnectHelper;
import com.caldanor.tve.TVEUtil;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.ican.UserActionCollection;
import com.caldanor.watchtv.util.LogUtil;
import com.caldanor.watchtv.util.SharedPreferenceUtil;
import com.caldanor.watchtv.util.SkinManager;
import com.dramevik.dlna.dmc.DMCCenter;
import com.dramevik.dlna.util.Utils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.videolan.vlc.BitmapCache;
import org.videolan.vlc.MediaDatabase;

public class MyApplication extends Application {

    public static final String SLEEP_INTENT = "org.videolan.vlc.SleepIntent";

    /**
     * Set in onCreate; the static accessors return null before that, and getAppResources alone
     * checks for it.
     */
    private static MyApplication instance;
    /**
     * Plain static flags, so they reset to false whenever the process restarts.
     */
    private static boolean hasNewVersion        = false;
    private static boolean newVersionChecked    = false;

    public static final String DLNAADAPTERSHAREBROADCASTIDENTIFIER = "DLNAADAPTERSHAREBROADCASTIDENTIFIER";
    private List<Activity> activityList = new LinkedList<Activity>();
    
    @Override
    public void onTerminate() {
       super.onTerminate();
       UserActionCollection.recordLoginOrLogout("0");
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 打开上次DLAN状态
     * 
     */
    private void openLastTimeDlan() {
        // The "dlan" preference defaults to false, so DMS is only touched once it has been turned
        // on.
        if (SharedPreferenceUtil.getPreferenceBooleanValueByDefault("dlan", false)) {
            startDMS();
        }
    }

    /**
     * 关闭此时DLAN状态
     * 
     */
    private void closeCurrentTimeDlan() {
        if (SharedPreferenceUtil.getPreferenceBooleanValueByDefault("dlan", false)) {
            stopDMS();
        }
    }

    /**
     * Bound to the looper of the thread that creates the application; senders must put the media
     * URL under the "urlStr" key of the message data, and it is forwarded to the box through
     * STBConnectHelper.
     */
    @SuppressLint("HandlerLeak")
    public Handler shareResiveHandler            = new Handler(Looper.myLooper()) {
                                                     @Override
                                                     public void handleMessage(Message msg) {
                                                         

                                                         super.handleMessage(msg);
                                                         String urlStr = msg.getData().getString("urlStr");
                                                         STBConnectHelper.getInstance(instance).sendShareMedia(urlStr);
                                                     }
                                                 };
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.setDlnaApplication(MyApplication.this);
        // The instance must be assigned before init(), which passes MyApplication.instance to
        // TVEUtil.
        instance = this;
        init();
        registBroadcastReceiver();
        
        SkinManager.init(this.getPackageName());
        openLastTimeDlan();
    }

    public static boolean isTablet() {
        return instance.getResources().getBoolean(R.bool.isTablet);
    }

    public void stopDMS() {
        Intent dmsintent = new Intent("com.caldanor.dms");
        stopService(dmsintent);
    }

    public void startDMS() {
        Intent dmsintent = new Intent("com.caldanor.dms");
        startService(dmsintent);
    }

    public void init() {

        // DMC is started every time, whatever the DLNA preference is.
        DMCCenter.getDMCCenter().startDMC(); // starts dmc no matter DLNA service start
        TVEUtil.init(MyApplication.instance);

        /*
         * Extract the preferred locale and override the default locale
         */
        Locale locale = null;
        Configuration config = null;
        // An empty tag means no override; otherwise e.g. "zh-TW" gives traditional Chinese,
        // "zh-HK" gives China (any other zh), "pt-BR" keeps its region, any "bn" gives bn_IN, and
        // "fr-CA" is cut to "fr" with no region.
        String localeTag = PreferenceManager.getDefaultSharedPreferences(this).getString("set_locale", "");
        if (localeTag != null && !localeTag.equals("")) {
            if (localeTag.equals("zh-TW"))
                locale = Locale.TRADITIONAL_CHINESE;
            else if (localeTag.startsWith("zh"))
                locale = Locale.CHINA;
            else if (localeTag.equals("pt-BR"))
                locale = new Locale("pt", "BR");
            else if (localeTag.equals("bn-IN") || localeTag.startsWith("bn"))
                locale = new Locale("bn", "IN");
            else {
                if (localeTag.contains("-")) {
                    localeTag = localeTag.substring(0, localeTag.indexOf('-'));
                }
                locale = new Locale(localeTag);
            }
            Locale.setDefault(locale);
            config = new Configuration();
            config.locale = locale;
            // Applies the chosen locale to the base context's resources as well as the JVM
            // default.
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
        MediaDatabase.getInstance(this);
    }

    BroadcastReceiver connectionReceiver;

    public void registBroadcastReceiver() {
        connectionReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the Wi-Fi network state is read; other network changes are ignored.
                ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (wifiInfo.isConnected()) {
                    LogUtil.logInfo(this.getClass(), "网络成功");
                    if (SharedPreferenceUtil.getPreferenceBooleanValueByDefault("dlan", false)) {
                        // Stop then start restarts DMS on each Wi-Fi connect while DLNA is on.
                        MyApplication.getInstance().stopDMS();
                        MyApplication.getInstance().startDMS();
                    }
                }
            }
        };
        // The filter listens for the Wi-Fi network state change action.
        IntentFilter intentFilter = new IntentFilter();
        // 监听网络变化
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        this.registerReceiver(connectionReceiver, intentFilter);
    }

    public void addActivity(Activity activity) {
        // Activities closed since (finishing) are dropped first, so the list keeps no closed
        // screen (and its views) for the whole session; exit() finishes the ones still open.
        for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        activityList.add(activity);
    }
    
    public void exit() {
       UserActionCollection.recordLoginOrLogout("0");
       // Every tracked activity is finished and DMS is stopped before System.exit(0) ends the
       // process, since nothing runs after that call.
       for (Activity activity : activityList) {
          activity.finish();
       }
       //检测dlna,如果开启，退出首先要停止dlna
       closeCurrentTimeDlan();
       System.exit(0);
    }

    
    public static  void setHasNewVersion(boolean bool){
       hasNewVersion=bool;
    }
    
    public static boolean getHasNewVersion(){
       return hasNewVersion;
    }
    
    public static void setNewVersionCheckedFlag(boolean bool){
       newVersionChecked=bool;
    }
    
    public static boolean getNewVersionCheckedFlag(){
       return newVersionChecked;
    }
    
    @Override
   public void onLowMemory() {
        super.onLowMemory();
        LogUtil.logInfo(this.getClass(), "System is running low on memory");
        
        // Drops cached bitmaps to free memory when the system reports it is low.
        BitmapCache.getInstance().clear();
   }

    public static Context getAppContext() {
        return instance;
    }

    public static Resources getAppResources() {
        // Returns null if called before onCreate has set the instance.
        return instance == null ? null : instance.getResources();
    }
}
