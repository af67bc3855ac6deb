/*
 * Supplies user details: getUserName always returns a fixed literal, and getLocalMacAddress
 * returns the MAC address reported by the Wi-Fi service, reached through the application instance.
 */
package com.caldanor.watchtv.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.caldanor.watchtv.application.MyApplication;

/**
 * 用户信息
 */
public class UserInfoUtil { 
    /**
     * 获取用户名
     * @return
     */
    public static String getUserName(){  
        return "username";
    }
    
    /**
     * 获取本机mac地址
     * @return
     */
    public static String getLocalMacAddress(){
    	WifiManager wifi = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);   
        WifiInfo info = wifi.getConnectionInfo();   
        return info.getMacAddress();
    }
}
