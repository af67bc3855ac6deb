/*
 * Stores set-top-box addresses in the private "STB" preferences file, reads the phone's Wi-Fi IP
 * and MAC address, and checks typed IPv4 addresses and numeric codes. Both save methods clear the
 * whole file before writing. As a result the custom address and the searched address never exist
 * together: saving one erases the other.
 */
package com.caldanor.tve;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.regex.Pattern;

public class IpUtil {
	private static String localIP; // 本地IP

	/**
	 * 保存机顶盒的自定义地址到文件中
	 * 
	 * @param context
	 * @param customAdd
	 */
	public static void saveCustomAddress(Context context, String customAdd) {
		customAdd.equals("");
		// 将自定义地址保存到配置文件中，覆盖之前的旧值
		SharedPreferences sp = context.getSharedPreferences("STB", Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.putString("web_add", customAdd);
		editor.commit();
	}

	/**
	 * 获取机顶盒自定义地址
	 * 
	 * @return
	 */

	public static String getCustomAdd(Context context) {
		SharedPreferences sp = context.getSharedPreferences("STB", Context.MODE_PRIVATE);
		// Returns an empty string, never null, when no custom address is stored.
		String WebAdd = sp.getString("web_add", "");
		if (WebAdd.equals("")) {
			return "";
		}
		return WebAdd;
	}

	/**
	 * 获取机顶盒地址
	 */
	public static String getSTBIP(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"STB", Context.MODE_PRIVATE);
		// Null when no searched address is stored, which includes after saveCustomAddress has
		// cleared the file.
		String ipString = sharedPreferences.getString("stbip", null);
		return ipString;
	}

	/**
	 * 将搜索到的机顶盒地址保存到文件中
	 */
	public static void saveSTBIP(Context ctx, String stb_ip) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("STB",
				Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor sharedEditor = sharedPreferences
				.edit();
		sharedEditor.clear();
		sharedEditor.putString("stbip", stb_ip);
		sharedEditor.commit();

	}

	/**
	 * 获取Mac地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getLocalMacAddress(Context context) {
       WifiManager wifi = (WifiManager)
       context.getSystemService(Context.WIFI_SERVICE);
       WifiInfo info = wifi.getConnectionInfo();
       return info.getMacAddress();

	}

	/**
	 * 获取本地IP地址
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getLocalIPAddress(Context ctx) {
		return getIp(ctx);
	}

	/**
	 * 检测IP地址是否合法
	 * 
	 * @param IP
	 * @return
	 */
	public static boolean checkIP(String IP) {
		// Valid only with four dot-separated parts, each of one to three digits and at most 255.
		String[] num = IP.split("\\.", -1);
		boolean flag = num.length == 4;
		
		Pattern pattern = Pattern.compile("[0-9]{1,3}");
		for(int i = 0; i<num.length ; i++){
			if (!pattern.matcher(num[i]).matches() || Integer.parseInt(num[i]) > 255) {
				flag = false;
			return flag;
			}
		
		}
		return flag;
	}

	/**
	 * 检测验证码是否合法
	 * 
	 * @param verfiCode
	 * @return
	 */
	public static boolean checkverfiCode(String verfiCode) {
		// The pattern allows zero digits, so an empty string passes.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(verfiCode).matches();
	}

	/***************************** 以下为私有方法 ******************************/
	/**
	 * 用于获取手机的ip
	 */
	private static String getIp(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);

		if (!wifiManager.isWifiEnabled()) {
			localIP = null;
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip = intToIp(ipAddress);
		System.out.println("Local IP IS :" + localIP);
		localIP = ip;
		return ip;
	}

	/**
	 * Reads the int low byte first: 0x0101A8C0 gives 192.168.1.1. The & 0xFF after each shift
	 * drops sign-extended bits.
	 */
	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}
}
