/*
 * Reports whether the device has network access by asking the system ConnectivityManager about the
 * Wi-Fi and mobile network types; checkNet accepts either one and isWifiConnected looks only at
 * Wi-Fi.
 */
package com.caldanor.watchtv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络监测工具
 */
public class NetWorkCheck {

    /**
     * 判断网络是否连接
     * 
     * @param context
     * @return
     */
    public static boolean checkNet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null for a network type the device does not have, which is why
        // each result is null-checked below.
        NetworkInfo mWifi = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMobile = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isconnected = false;
        // isConnectedOrConnecting also counts a network that is still being set up, so true does
        // not mean traffic can flow yet.
        if ((mWifi != null && mWifi.isConnectedOrConnecting())
                || (mMobile != null && mMobile.isConnectedOrConnecting())) {
            isconnected = true;
        }

        return isconnected;

    }

    /**
     * 判断无线网络是否成功连接
     * 
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
    	ConnectivityManager connectivityManager = (ConnectivityManager) context
    			.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo mWifi = connectivityManager
    			.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	boolean isconnected = false;
    	if (mWifi!= null && mWifi.isConnectedOrConnecting()) {
    		isconnected = true;
    	}
    	
    	return isconnected;
    	
    }

}
