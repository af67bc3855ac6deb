/*
 * Reports seven kinds of user action to the server, one HTTP GET per report, through one endpoint
 * each. Each action has two forms: the short form reads the MAC address and user name from
 * UserInfoUtil and calls the full form, which builds the query string with urlParam, putting "?"
 * before the first key and "&" before the rest. The full form then starts a new thread that sends
 * the request through its own DefaultHttpClient, ignores the response and only prints exceptions.
 * Callers never block and never learn whether a report arrived.
 */
package com.caldanor.watchtv.ican;

import android.annotation.SuppressLint;
import android.util.Log;

import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.UserInfoUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 统计用户使用信息
 */
public class UserActionCollection {
	/**
	 * Tag for the debug log of each request URL.
	 */
	static String TAG = "UserActionCollection" ;
	
	/**
	 * Endpoint paths; each record method puts the server header in effect at that moment in front.
	 */
	private static final String TV_KAN = "AppInterface/insertTransferTV.ashx" ;
	private static final String PHONE_KAN = "AppInterface/insertViewTV.ashx" ;
	private static final String LOGIN_OUT = "AppInterface/insertLoginLogs.ashx" ;
	private static final String BOOK = "AppInterface/insertOrderTv.ashx" ;
	private static final String SCORE = "AppInterface/insertScoreData.ashx" ;
	private static final String SAVE = "AppInterface/insertFavorChannel.ashx" ;
	private static final String ATTENTION = "AppInterface/insertFavorProg.ashx" ;
	
	/**
	 * Query key names for each endpoint. Interface fields are implicitly public static final, so
	 * these are compile-time constants sent exactly as written, including their case, for example
	 * "username" against "areaId".
	 */
	interface PARAMS_TV_KAN{
		String AREA_ID = "areaId" ;
		String CHANNEL_NAME = "channelName" ;
		String MAC = "mac" ;
		String USER_NAME = "username" ;
		String WATCH_TIME = "watchTime" ;
	}
	
	/**
	 * The same key strings as PARAMS_TV_KAN, used only by recordPhoneKan.
	 */
	interface PARAMS_PHONE_KAN{
		String AREA_ID = "areaId" ;
		String CHANNEL_NAME = "channelName" ;
		String MAC = "mac" ;
		String USER_NAME = "username" ;
		String WATCH_TIME = "watchTime" ;
	}
	
	/**
	 * The status value is passed through as the caller gives it and is not checked here.
	 */
	interface PARAMS_LOG{
		String STATUS = "status" ;
		String MAC = "mac" ;
		String USER_NAME = "username" ;
	}
	
	interface PARAMS_BOOK{
		String EPG_ID = "epgid" ;
		String AREA_ID = "areaId" ;
		String MAC = "mac" ;
		String USER_NAME = "username" ;
	}
	
	interface PARAMS_SCORE{
		String CHANNEL_ID = "channelId" ;
		String PROGRAM_ID = "programId" ;
		String SCORE = "score" ;
		String MAC = "mac" ;
		String USER_NAME = "username" ;
	}
	
	interface PARAMS_SAVE{
		String CHANNEL_ID = "channelId" ;
		String ACTION = "action" ;
		String MAC = "mac" ;
		String USER_NAME = "username" ;
	}
	
	interface PARAMS_ATTENTION{
		String PROGRAM_ID = "programId" ;
		String ACTION = "action" ;
		String MAC = "mac" ;
		String USER_NAME = "username" ;
	}
	
	//电视看点击
	public static void recordTvKan( String areaId,  String channelName){
		// MAC and user name are looked up on the calling thread, before any network work, and
		// handed to the full form.
		String mac = UserInfoUtil.getLocalMacAddress() ;
		String username = UserInfoUtil.getUserName() ;
		recordTvKan(areaId, channelName, mac, username) ;
	}

	//电视看点击
	@SuppressLint("SimpleDateFormat")
	public static void recordTvKan( String areaId,  String channelName, String mac, String username){
		// The time is taken when the method is called, not when the thread sends the report, and
		// it is formatted in the device's default time zone.
		Date watchDate = new Date() ;
		// The pattern has two spaces between date and time. Encoded by urlParam, the value carries
		// "%20%20" between them.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss") ;
		String watchTime = f.format(watchDate) ;
		
		// Parameters go in a fixed order: areaId, channelName, mac, username, watchTime. A null
		// argument becomes the text "null" in its slot.
		StringBuilder sb = new StringBuilder(Constant.getServer_url_header() + TV_KAN) ;
		urlParam(sb, "?", PARAMS_TV_KAN.AREA_ID, areaId) ;
		urlParam(sb, "&", PARAMS_TV_KAN.CHANNEL_NAME, channelName) ;
		urlParam(sb, "&", PARAMS_TV_KAN.MAC, mac) ;
		urlParam(sb, "&", PARAMS_TV_KAN.USER_NAME, username) ;
		urlParam(sb, "&", PARAMS_TV_KAN.WATCH_TIME, watchTime) ;
		
		final String url = sb.toString() ;
		
		// A new thread per report that is never joined, so the call returns at once and several
		// reports can be in flight with no order between them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient() ;
				HttpGet httpGet = null ;
				try {
					// HttpGet throws on a malformed URI; the exception is printed and the send is
					// skipped, but the client is still shut down below.
					httpGet = new HttpGet(url) ;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Logs the full URL at debug level, including the MAC and user name.
				Log.d(TAG, url.toString()) ;
				if(httpGet!=null){
					try {
						// The response is neither read nor checked, so any HTTP status is treated
						// like success.
						httpClient.execute(httpGet) ;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Closes the client's connection, so no socket is left open per record.
				httpClient.getConnectionManager().shutdown() ;
			}
		}).start();
	}
	
	//手机看点击
	public static void recordPhoneKan( String areaId,  String channelName){
		String mac = UserInfoUtil.getLocalMacAddress() ;
		String username = UserInfoUtil.getUserName() ;
		recordPhoneKan(areaId, channelName, mac, username) ;
	}
	
	//手机看点击
	@SuppressLint("SimpleDateFormat")
	public static void recordPhoneKan( String areaId,  String channelName, String mac, String username){
		// The same steps as recordTvKan, sent to PHONE_KAN with the PARAMS_PHONE_KAN keys and the
		// same two-space timestamp pattern.
		Date watchDate = new Date() ;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss") ;
		String watchTime = f.format(watchDate) ;
		
		StringBuilder sb = new StringBuilder(Constant.getServer_url_header() + PHONE_KAN) ;
		urlParam(sb, "?", PARAMS_PHONE_KAN.AREA_ID, areaId) ;
		urlParam(sb, "&", PARAMS_PHONE_KAN.CHANNEL_NAME, channelName) ;
		urlParam(sb, "&", PARAMS_PHONE_KAN.MAC, mac) ;
		urlParam(sb, "&", PARAMS_PHONE_KAN.USER_NAME, username) ;
		urlParam(sb, "&", PARAMS_PHONE_KAN.WATCH_TIME, watchTime) ;
		
		final String url = sb.toString() ;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient() ;
				HttpGet httpGet = null ;
				try {
					httpGet = new HttpGet(url) ;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Log.d(TAG, url.toString()) ;
				if(httpGet!=null){
					try {
						httpClient.execute(httpGet) ;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached whether or not the request was built or sent, as in recordTvKan.
				httpClient.getConnectionManager().shutdown() ;
			}
		}).start();
	}
	
	//登录或登出
	public static void recordLoginOrLogout( String status){
		String mac = UserInfoUtil.getLocalMacAddress() ;
		String username = UserInfoUtil.getUserName() ;
		recordLoginOrLogout(status, mac, username) ;
	}
	
	//登录或登出
	public static void recordLoginOrLogout( String status, String mac, String username){
		// No timestamp here: the query carries only status, mac and username, in that order.
		StringBuilder sb = new StringBuilder(Constant.getServer_url_header() + LOGIN_OUT) ;
		urlParam(sb, "?", PARAMS_LOG.STATUS, status) ;
		urlParam(sb, "&", PARAMS_LOG.MAC, mac) ;
		urlParam(sb, "&", PARAMS_LOG.USER_NAME, username) ;
		
		final String url = sb.toString() ;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Here creation, sending and shutdown share one try block and nothing is logged,
				// so any exception is printed and ends the thread at the step that threw it.
				try{
					HttpClient httpClient = new DefaultHttpClient() ;
					HttpGet httpGet = new HttpGet(url) ;
					httpClient.execute(httpGet) ;
					httpClient.getConnectionManager().shutdown() ;
				}catch(Exception e){
					e.printStackTrace() ;
				}
			}
		}).start();
	}
	
	//预约
	public static void recordBook( String epgid,  String areaId){
		String mac = UserInfoUtil.getLocalMacAddress() ;
		String username = UserInfoUtil.getUserName() ;
		recordBook(epgid, areaId, mac, username) ;
	}
	
	//预约
	public static void recordBook( String epgid,  String areaId, String mac, String username){
		// Query order is epgid, areaId, mac, username.
		StringBuilder sb = new StringBuilder(Constant.getServer_url_header() + BOOK) ;
		urlParam(sb, "?", PARAMS_BOOK.EPG_ID, epgid) ;
		urlParam(sb, "&", PARAMS_BOOK.AREA_ID, areaId) ;
		urlParam(sb, "&", PARAMS_BOOK.MAC, mac) ;
		urlParam(sb, "&", PARAMS_BOOK.USER_NAME, username) ;
		
		final String url = sb.toString() ;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient() ;
				HttpGet httpGet = null ;
				try {
					httpGet = new HttpGet(url) ;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Log.d(TAG, url.toString()) ;
				if(httpGet!=null){
					try {
						httpClient.execute(httpGet) ;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				httpClient.getConnectionManager().shutdown() ;
			}
		}).start();
	}
	
	//评分
	public static void recordScore( String channelId,  String programId, String score) {
		String mac = UserInfoUtil.getLocalMacAddress() ;
		String username = UserInfoUtil.getUserName() ;
		recordScore(channelId, programId, score, mac, username) ;
	}
	
	//评分
	public static void recordScore( String channelId,  String programId, String score, String mac, String username) {
		// The score is a string and is encoded like any other value: "4.5" goes out unchanged as
		// score=4.5, because URLEncoder leaves digits and "." as they are.
		StringBuilder sb = new StringBuilder(Constant.getServer_url_header() + SCORE) ;
		urlParam(sb, "?", PARAMS_SCORE.CHANNEL_ID, channelId) ;
		urlParam(sb, "&", PARAMS_SCORE.PROGRAM_ID, programId) ;
		urlParam(sb, "&", PARAMS_SCORE.SCORE, score) ;
		urlParam(sb, "&", PARAMS_SCORE.MAC, mac) ;
		urlParam(sb, "&", PARAMS_SCORE.USER_NAME, username) ;
		
		final String url = sb.toString() ;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient() ;
				HttpGet httpGet = null ;
				try {
					httpGet = new HttpGet(url) ;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Log.d(TAG, url.toString()) ;
				if(httpGet!=null){
					try {
						httpClient.execute(httpGet) ;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				httpClient.getConnectionManager().shutdown() ;
			}
		}).start();
	}
	
	//频道收藏
	public static void recordSave( String channelId,  String action) {
		String mac = UserInfoUtil.getLocalMacAddress() ;
		String username = UserInfoUtil.getUserName() ;
		recordSave(channelId, action, mac, username) ;
	}
	
	//频道收藏
	public static void recordSave( String channelId,  String action, String mac, String username) {
		// The action value is passed through as given and is not checked against any fixed set of
		// values.
		StringBuilder sb = new StringBuilder(Constant.getServer_url_header() + SAVE) ;
		urlParam(sb, "?", PARAMS_SAVE.CHANNEL_ID, channelId) ;
		urlParam(sb, "&", PARAMS_SAVE.ACTION, action) ;
		urlParam(sb, "&", PARAMS_SAVE.MAC, mac) ;
		urlParam(sb, "&", PARAMS_SAVE.USER_NAME, username) ;
		
		final String url = sb.toString() ;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient() ;
				HttpGet httpGet = null ;
				try {
					httpGet = new HttpGet(url) ;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Log.d(TAG, url.toString()) ;
				if(httpGet!=null){
					try {
						httpClient.execute(httpGet) ;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				httpClient.getConnectionManager().shutdown() ;
			}
		}).start();
	}
	
	//节目关注
	public static void recordAttention( String programid,  String action) {
		String mac = UserInfoUtil.getLocalMacAddress() ;
		String username = UserInfoUtil.getUserName() ;
		recordAttention(programid, action, mac, username) ;
	}
	
	//节目关注
	public static void recordAttention( String programid,  String action, String mac, String username) {
		// Same shape as recordSave, but keyed by programId and sent to the ATTENTION endpoint.
		StringBuilder sb = new StringBuilder(Constant.getServer_url_header() + ATTENTION) ;
		urlParam(sb, "?", PARAMS_ATTENTION.PROGRAM_ID, programid) ;
		urlParam(sb, "&", PARAMS_ATTENTION.ACTION, action) ;
		urlParam(sb, "&", PARAMS_ATTENTION.MAC, mac) ;
		urlParam(sb, "&", PARAMS_ATTENTION.USER_NAME, username) ;
		
		final String url = sb.toString() ;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient() ;
				HttpGet httpGet = null ;
				try {
					httpGet = new HttpGet(url) ;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Log.d(TAG, url.toString()) ;
				if(httpGet!=null){
					try {
						httpClient.execute(httpGet) ;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				httpClient.getConnectionManager().shutdown() ;
			}
		}).start();
	}
	
	/**
	 * Appends prefix, key, "=" and the value URL-encoded in UTF-8, with a space as %20. For
	 * example, (sb, "?", "name", "A & B") appends "?name=A%20%26%20B". A null value appends the
	 * text "null".
	 */
	public static void urlParam(StringBuilder sb, String prefix, String key, String value){
		sb.append(prefix) ;
		sb.append(key) ;
		sb.append('=') ;
		try {
			// URLEncoder turns a space into "+", and the replace turns that into %20. A literal
			// "+" in the value has already become %2B, so it is not affected: "a+b c" becomes
			// "a%2Bb+c" and then "a%2Bb%20c".
			sb.append(URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20")) ;
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run; if it did, the value would be appended unencoded.
			sb.append(value) ;
		}
	}
}
