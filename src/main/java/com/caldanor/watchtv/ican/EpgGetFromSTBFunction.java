/*
 * Polls the set-top box for a channel's program guide for one date and returns the result through
 * a caller's Handler. getEPGFromSTB stores the request in static fields, registers a receiver for
 * the guide broadcast, and starts a timer. The timer ticks every 5 seconds and sends at most two
 * requests. The first non-empty list received ends polling and is sent to the Handler as a parsed
 * map. endGetEPGFromSTB can be called at any time to cancel.
 */
package com.caldanor.watchtv.ican;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.caldanor.tve.EpgEntity;
import com.caldanor.tve.STBChannelListHelper;
import com.caldanor.watchtv.util.ParseDataFunctionUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 从STB获取节目单EPG
 */
public class EpgGetFromSTBFunction {
    /** EPG BroadCast */
    public final static String ACTION_EPG_DATA = "com.caldanor.tve.action.epgdata";

    /**
     * All request state is static and shared through the singleton, so a new request overwrites
     * the handler, channel, date and context of any earlier one.
     */
    private static EpgGetFromSTBFunction instance;
    private static Handler getEPGHandler;
    private static String channelNameStr;
    private static String dateStr;
    private static Context context;

    /**
     * With a limit of 3, the tick at 5 s sends request one (count 1) and the tick at 10 s sends
     * request two (count 2). The tick at 15 s reaches count 3 and ends polling without sending.
     */
    private final static int totalGetCount = 3; // 获取节目单的总次数
    private static int didGetEPGCount = 0; // 已经获取节目单的次数
    private static final int getSecondDistance = 5;// 每次获取相隔的时间间隔

    UIdataReceiver epgReveiverBroadcastReceiver = null;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler();

    Runnable runnable = new Runnable() {

        @Override
        public void run() {

            // Reposting before getEPG matters. When getEPG hits the limit and ends,
            // removeCallbacks cancels this just-posted tick; posting afterwards would keep the
            // timer running.
            handler.postDelayed(this, getSecondDistance * 1000); // 每5000ms执行一次runnable.
            getEPG();

        }
    };

    /**
     * Nothing from context is kept here. Broadcasts use the context passed to getEPGFromSTB.
     */
    public EpgGetFromSTBFunction(Context context) {
    }

    public static synchronized EpgGetFromSTBFunction getInstance(Context context) {
        if (instance == null) {
            synchronized (EpgGetFromSTBFunction.class) {
                if (instance == null) {
                    instance = new EpgGetFromSTBFunction(context);
                }
            }
        }
        return instance;
    }

    /**
     * 从STB获取EPG
     * 
     * @param context
     * @param handler
     * @param channelName
     * @param dateString
     */
    public void getEPGFromSTB(Context context, Handler handler, String channelName, String dateString) {
        // Ending first removes any pending runnable and registered receiver from an earlier
        // request. Without this, two timers could run. It runs before the new context is stored,
        // so the receiver is unregistered from the context that registered it.
        endGetEPGFromSTB();
        getEPGHandler = handler;
        channelNameStr = channelName;
        dateStr = dateString;
        EpgGetFromSTBFunction.context = context;
        
        didGetEPGCount = 0; // 已经获取节目单的次数清空
        
        startGetEPGFromSTB();
    }

    /**
     * 开始从STB获取EPG
     */
    private void startGetEPGFromSTB() {
        registerBroadcastReceiver(context);
        // The first request goes out only after one full interval, not at once.
        handler.postDelayed(runnable, getSecondDistance * 1000);// 打开定时器，开始执行runnable
    }

    /**
     * 从STB获取EPG
     */
    private void getEPG() {
        didGetEPGCount++;
        if (didGetEPGCount >= totalGetCount) { // 获取轮数达到上限
            endGetEPGFromSTB();
        } else {
            STBChannelListHelper.requestEPG(context, channelNameStr, dateStr);
        }
    }

    /**
     * 结束从STB获取EPG
     */
    public void endGetEPGFromSTB() {
        handler.removeCallbacks(runnable);// 关闭定时执行操作
        unregisterBroadcastReceiver(context);
    }

    /**
     * 注册用来接收从STB获取的节目单的广播
     * 
     * @param context
     */
    private void registerBroadcastReceiver(Context context) {
        // Skips registration when a receiver already exists, so the same receiver is never
        // registered twice.
        if (epgReveiverBroadcastReceiver == null) {
            epgReveiverBroadcastReceiver = new UIdataReceiver();
            context.registerReceiver(epgReveiverBroadcastReceiver, new IntentFilter(ACTION_EPG_DATA));
        }
    }

    // 注销广播接收器
    private void unregisterBroadcastReceiver(Context context) {
        if (epgReveiverBroadcastReceiver != null) {
            // Clearing the field after unregistering turns a second end call into a no-op for the
            // receiver. Unregistering goes through whatever context is currently stored.
            context.unregisterReceiver(epgReveiverBroadcastReceiver);
            epgReveiverBroadcastReceiver = null;
        }
    }

    // 从STB中获取到节目单数据
    private void didGetEPG(ArrayList<EpgEntity> epgArrList) {
        // A null or empty list is ignored and polling continues until the count limit. Only a
        // non-empty list ends the request.
        if (epgArrList != null && epgArrList.size() > 0) {
        
            HashMap<String, Object> dataHash = ParseDataFunctionUtility.getInstance().getEPGContentMapFromSTB(epgArrList,
                    channelNameStr, dateStr);
            endGetEPGFromSTB(); //结束从STB获取节目单
            if (getEPGHandler != null) {
                Message message = new Message();
                message.obj = dataHash;
                // The caller's Handler receives what = 2, with the parsed guide map in obj.
                message.what = 2;
                getEPGHandler.sendMessage(message);
            }
        }
    }

    class UIdataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Any exception while reading or handling the "epgdata" extra is swallowed. A bad
            // payload is therefore dropped and polling carries on.
            if (action.equals(ACTION_EPG_DATA)) {
                try {
                    @SuppressWarnings("unchecked")
                    ArrayList<EpgEntity> epgArrList = (ArrayList<EpgEntity>) intent.getSerializableExtra("epgdata");
                    didGetEPG(epgArrList);
                } catch (Exception e) {
                }
            }
        }
    }

}
