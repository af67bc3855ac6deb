/*
 * Connects the phone to a set-top box and then sends it commands over TVEUtil, as one shared
 * instance. A connection starts from autoConnectSTB, which reuses the stored box IP, or from the
 * connect-mode dialog, which offers an automatic search or manual IP entry. Every path ends in
 * TVEUtil.connectStb with socketHandler, which steps through connect, bind and an optional code
 * check, then sets the verified flag and requests box info. That info arrives by broadcast into
 * the static stbInfo map, which the static getters read for transcode options, the play URL and
 * channel-start support. The static context is replaced on each getInstance call, so dialogs and
 * preferences use the latest caller's context.
 */
package com.caldanor.tve;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.tve.view.DialogUtil;
import com.caldanor.tve.view.InputDialog;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 机顶盒连接辅助类
 * 
 */
public class STBConnectHelper implements AutoSearchSTBUtil.AutoconnectStation {
	/**
	 * Filled from the "stbinfo" extra by STBInfoBroadcastReceive and null until the first info
	 * broadcast arrives; the getters below read its keys "transcode", "tveprotocol", "tveport" and
	 * "TVEStartWithChannelNoAble".
	 */
	public static HashMap<String, String> stbInfo;

	/**
	 * Local address found by the last autoSearchStb and handed to the search as its starting
	 * point.
	 */
	private static String mPhoneip;

	private static final String STBINFOBROADCASTRECEVIER = "com.caldanor.tve.action.stbinfo";

	/**
	 * Last search-result dialog shown, kept so that picking an IP in the list can dismiss it.
	 */
	AlertDialog showIpListDialog;

	/**
	 * Static and overwritten by every getInstance call, so the caller that last fetched the helper
	 * owns the context for dialogs, inflation and preferences.
	 */
	private static Context context;

	private ConnectivityManager mConnectivityManager = null;
	private NetworkInfo mActiveNetInfo = null;

	private static volatile STBConnectHelper instance;
	
	private static String DIALOG_TITLE;

	/**
	 * Set to false when the helper is built and on every connect result, and set to true only
	 * after a bind or code check succeeds; isBoxConnected needs it and TVEUtil.isConnected to both
	 * be true.
	 */
	private static Boolean isSTBVerified = false;

	private STBInfoBroadcastReceive stbInfoBroadcastReceive = null;
	// The context the receiver was registered on; it is unregistered on the same one.
	private Context stbInfoReceiverContext = null;

	/**
	 * Inflated once in the constructor and reused by every search dialog, so it must be detached
	 * from its old dialog before it is shown again.
	 */
	private static View searchSTBIpView = null;
	/**
	 * Replaced with AutoSearchSTBUtil's list on search start and on each update; the adapter reads
	 * this field directly.
	 */
	ArrayList<String> searchSTBIpList = null;
	ListView searchSTBIpListView = null;
	SearchSTBIpListAdapter searchSTBIpListAdapter;

	/**
	 * Returns true only when an active network exists and reports itself available; with no active
	 * network it returns false.
	 */
	public boolean checkNetworkState() {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (manager.getActiveNetworkInfo() != null) {
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
		}

	/**
	 * The context is set before the null check because the constructor inflates views and builds
	 * the adapter with it.
	 */
	public static synchronized STBConnectHelper getInstance(Context ctx) {
		setContext(ctx);
		if (instance == null) {
			synchronized (STBConnectHelper.class) {
				if (instance == null) {
					instance = new STBConnectHelper();
				}
			}
		}
		return instance;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	public STBConnectHelper(){
		super();
		setIsSTBVerified(false);

		// The view is built with whichever context first created the instance and is not rebuilt
		// later.
		searchSTBIpView = LayoutInflater.from(context).inflate(R.layout.search_stb_result_list, null);
		searchSTBIpListView = (ListView) searchSTBIpView.findViewById(R.id.listView_search_stb_result);
		searchSTBIpListAdapter = new SearchSTBIpListAdapter();
		searchSTBIpListView.setAdapter(searchSTBIpListAdapter);
		// Picking an IP closes the dialog, stops the search from collecting more IPs (as the
		// cancel button also does) and connects; the result arrives at socketHandler.
		searchSTBIpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (showIpListDialog != null) {
					showIpListDialog.dismiss();
				}
				AutoSearchSTBUtil.getAutoSearchSTBUtil().setShouldGetIp(false);
				TVEUtil.connectStb(searchSTBIpList.get(position), context, socketHandler);
			}
		});
	}

	/**
	 * Also reloads DIALOG_TITLE from the new context's resources.
	 */
	private static void setContext(Context ctx) {
		context = ctx;
		DIALOG_TITLE  = ctx.getString(R.string.tve_connect_notice);
	}

	private static void setIsSTBVerified(Boolean isSTBVerified) {
		STBConnectHelper.isSTBVerified = isSTBVerified;
	}

	public static boolean isBoxConnected() {
		return TVEUtil.isConnected() && isSTBVerified;
	}

	public boolean isConnected() {
		return TVEUtil.isConnected() && isSTBVerified;
	}

	/**
	 * The flag is handed to AutoConnSTB, which stores it in its bool field.
	 */
	public void autoConnectSTB(boolean bool) {
		new AutoConnSTB().execute(bool);
	}

	public void manualSetIp() {
		// The context is cast to Activity, so this must be called while the shared context is an
		// Activity; it connects only when showDialog returns the value of getOK.
		InputDialog inputDialog = new InputDialog((Activity) context, context.getString(R.string.tve_connect_tip_enter_ip), "ip");
		if (inputDialog.showDialog() == inputDialog.getOK()) {
			TVEUtil.connectStb(inputDialog.getinputValue(), context, socketHandler);
		}
	}

	/**
	 * With no active network it shows an error; otherwise it registers this helper for the search
	 * callbacks and starts the search from the phone's IP, with 6023 as the second argument.
	 */
	public void autoSearchStb() {
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mActiveNetInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mActiveNetInfo == null) {
			DialogUtil.showDialog(context, DIALOG_TITLE, context.getString(R.string.tve_connect_network_error));
		} else {
			mPhoneip = IpUtil.getLocalIPAddress(context);
			LogUtil.logInfo(getClass(), "autoSearchStb mPhoneip:" + mPhoneip);

			AutoSearchSTBUtil.getAutoSearchSTBUtil().setAutoconnectStation(this);
			AutoSearchSTBUtil.getAutoSearchSTBUtil().autoSearchSTB(mPhoneip, 6023);
		}
	}

	/**
	 * Uses only TVEUtil.isConnected, not the verified flag. When connected it returns true and,
	 * unless ignoreConnected is set, offers a reconnect dialog; otherwise it returns false and
	 * opens the connect-mode dialog at once.
	 */
	public boolean checkShouldConnectSTB(boolean ignoreConnected) { //ignoreConnected 为true时，已连接则不弹框
		boolean isSTBConnected = true;
		if (TVEUtil.isConnected()) {
			if (!ignoreConnected) {
				new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.tve_connect_to_stb))
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("")
						.setPositiveButton(context.getString(R.string.tve_connect_reconnect), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								tipConnectDialog();
							}
						})
						.setNegativeButton(context.getString(R.string.public_cancel), null).show();
			}

		} else {
			isSTBConnected = false;
			tipConnectDialog();
		}
		return isSTBConnected;
	}

	/**
	 * Nothing is preselected (-1); choice index 0 starts the automatic search and index 1 asks for
	 * an IP. It always returns false.
	 */
	public boolean tipConnectDialog() {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.tve_connect_chose_connect_mod))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(new String[] {
						context.getString(R.string.tve_connect_connect_mod_auto), context.getString(R.string.tve_connect_connect_mod_manual) }, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								switch (which) {
								case 0:
									autoSearchStb();
									break;
								case 1:
									manualSetIp();
									break;
								default:
									break;
								}
							}
						}).setNegativeButton(context.getString(R.string.public_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.show();

		return false;
	}

	@Override
	public void autoConnectStart() {
		// Search callbacks: start opens the result dialog, and each update reloads the list into
		// the adapter.
		showSearchSTBAlertDialog();
	}

	@Override
	public void autoConnectUpdate() {
		searchSTBIpList = AutoSearchSTBUtil.getAutoSearchSTBUtil().getIpList();
		searchSTBIpListAdapter.notifyDataSetChanged();
	}

	@Override
	public void autoConnectStop() {
	}

	private void showSearchSTBAlertDialog() {
		// The shared view can have only one parent, so it is removed from the dialog that last
		// held it before being set on the new one.
		if (searchSTBIpView.getParent() != null) {
			((ViewGroup) searchSTBIpView.getParent()).removeAllViews();
		}
		searchSTBIpList = AutoSearchSTBUtil.getAutoSearchSTBUtil().getIpList();
		searchSTBIpListAdapter.notifyDataSetChanged();
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.tve_connect_ip_choice)).setView(searchSTBIpView)
				.setPositiveButton(null, null)
				.setNegativeButton(context.getString(R.string.public_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AutoSearchSTBUtil.getAutoSearchSTBUtil().setShouldGetIp(false);
					}
				}).create();
		dialog.show();
		showIpListDialog = dialog;
	}

	/**
	 * Drives the handshake: a connect result with arg1 0 shows an error, and any other value sends
	 * a bind. A bind result with arg1 0 asks for a code and sends it for checking, while any other
	 * value counts as verified. A code result with arg1 0 shows an error, and any other value
	 * counts as verified. Every verified case then requests box info.
	 */
	@SuppressLint("HandlerLeak")
	private Handler socketHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TVEUtil.CONNECT_STB_IDENTIFY:
				// Reset on every connect result so that a new link is not treated as verified
				// until a bind or code check succeeds.
				STBConnectHelper.setIsSTBVerified(false);

				if (msg.arg1 == 0) {
					DialogUtil.showDialog(context, DIALOG_TITLE, context.getString(R.string.tve_connect_ip_connot_connect));
				} else {
					TVEUtil.bingStb(socketHandler);
				}
				break;

			case TVEUtil.BING_STB_IDENTIFY:

				if (msg.arg1 == 0) {
					InputDialog verfiDialog = new InputDialog(context, context.getString(R.string.tve_connect_enter_confirm_code), "verfiCode");
					if (verfiDialog.showDialog() == verfiDialog.getOK()) {
						String mVerfiCode = verfiDialog.getinputValue();
						TVEUtil.verifyStb(mVerfiCode, socketHandler);
					} else {
						TVEUtil.closeConnect();
					}
				} else {
					Toast.makeText(context, context.getString(R.string.tve_connect_to_stb), Toast.LENGTH_SHORT).show();

					STBConnectHelper.setIsSTBVerified(true);
					requestSTBInfo();

				}
				break;

			case TVEUtil.VERIFY_STB_IDENTIFY:
				if (msg.arg1 == 0) {
					DialogUtil.showDialog(context, DIALOG_TITLE, context.getString(R.string.tve_connect_verficode_error));
				} else {
					Toast.makeText(context, context.getString(R.string.tve_connect_to_stb), Toast.LENGTH_SHORT).show();
					STBConnectHelper.setIsSTBVerified(true);
					requestSTBInfo();
				}
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	public void sendDataToSTBWithValue(String value){
		TVEUtil.sendDataToSTBWithValue(value);
	}

	/**
	 * 发送遥控器键值到STB
	 * 
	 * @param keycode
	 *            键值
	 * 
	 * 
	 */
	public void sendKeyCodeToStb(Context ctx, int keycode) {
		LogUtil.logInfo(getClass(), "sendtostb para =" + keycode);
		// The key code is written in decimal; for example, keycode 5 gives "/SendKey?KEY=5".
		String http_para = "/SendKey?KEY=" + keycode;
		TVEUtil.sendDataToSTBWithValue(http_para);
	}

	/**
	 * True only when stbInfo has a non-empty "transcode" value.
	 */
	public static Boolean getShouldShowTrancedeTypeSelect(){
		Boolean should = false;
		if(stbInfo != null){
			String transcodeStr = stbInfo.get("transcode");
			if(transcodeStr != null && transcodeStr.length() > 0){
				should = true;
			}
		}
		return should;
	} 
	
	public static final String SHAREDPREFERENCE_NAME_STBINFO = "SHAREDPREFERENCE_NAME_STBINFO";
	public static final String SHAREDPREFERENCE_KEY_STBINFO_TRANSCODE = "SHAREDPREFERENCE_STBINFO_TRANSCODE";
	public static final int transcodeTypeFluency = 0;
	public static final int transcodeTypeFffect = 1;
	
	/**
	 * Maps the saved transcode value to a type, using the box's comma-separated list, whose last
	 * entry means fluency and first entry means effect. With no list it returns effect. With an
	 * empty saved value it saves the last entry and returns fluency. With the list "a,b,c", a
	 * saved "c" or "b" gives fluency and a saved "a" gives effect; with a single entry, that entry
	 * counts as fluency.
	 */
	public static int getTranscodeType() {
		int transcodeType = transcodeTypeFluency;
		SharedPreferences userInfo = context.getSharedPreferences(SHAREDPREFERENCE_NAME_STBINFO, Context.MODE_PRIVATE);
		String transcodeSharedPreferencesStr = userInfo.getString(SHAREDPREFERENCE_KEY_STBINFO_TRANSCODE, "");
		String[] transcodeArray = null;
		if (stbInfo != null) {
			String transcodeStr = stbInfo.get("transcode");
			if (transcodeStr != null && transcodeStr.length() > 0) {
				transcodeArray = transcodeStr.split(",");
			}
		}
		if (transcodeArray != null && transcodeArray.length > 0) {
			if(transcodeSharedPreferencesStr != null && transcodeSharedPreferencesStr.length() > 0){
				if (!transcodeSharedPreferencesStr.equalsIgnoreCase(transcodeArray[transcodeArray.length - 1])) { //取得值是高效的，需要判断sharepf中保存的值是否是高效的
				    if(transcodeSharedPreferencesStr.equalsIgnoreCase(transcodeArray[0])){ //取得是高质的，跟sharpf中值比较
			            transcodeType = transcodeTypeFffect;	
				    }
			    }
		    }else{
			    //第一次 transcodeSharedPreferencesStr 为空，默认取最后一项,保存起来
				userInfo.edit().putString(SHAREDPREFERENCE_KEY_STBINFO_TRANSCODE, transcodeArray[transcodeArray.length - 1]).commit();
			}
		}else{ //transcodeArray为空，即默认为高质模式
			transcodeType = transcodeTypeFffect;
		}		
		return transcodeType;
	}
	
	/**
	 * Saves the list's last entry for fluency or its first entry for effect, and returns true only
	 * when the saved value actually changes. It returns false with no list or an unknown type. For
	 * example, with "a,b" and "b" saved, asking for effect saves "a" and returns true, and asking
	 * again returns false.
	 */
	public static Boolean selectTranscodeTypeWithType(int transcdeType,String channelName){
		Boolean changeSuccess = false;
		String[] transcodeArray = null;
		if (stbInfo != null) {
			String transcodeStr = stbInfo.get("transcode");
			if (transcodeStr != null && transcodeStr.length() > 0) {
				transcodeArray = transcodeStr.split(",");
			}
		}
		if (transcodeArray != null && transcodeArray.length > 0) {
			SharedPreferences userInfo = context.getSharedPreferences(SHAREDPREFERENCE_NAME_STBINFO, Context.MODE_PRIVATE);
			String transcodeStr = userInfo.getString(SHAREDPREFERENCE_KEY_STBINFO_TRANSCODE, "");
		switch (transcdeType) {
			case transcodeTypeFluency:
				if(!transcodeStr.equalsIgnoreCase(transcodeArray[transcodeArray.length - 1])){//请求的值是高效的，比较下保存的是否是高效的
					changeSuccess = true;
					userInfo.edit().putString(SHAREDPREFERENCE_KEY_STBINFO_TRANSCODE, transcodeArray[transcodeArray.length - 1]).commit();
				}
				break;
			case transcodeTypeFffect:
				if(!transcodeStr.equalsIgnoreCase(transcodeArray[0])){//是高质的,与当前保存的是否是高质的比较
					changeSuccess = true;
					userInfo.edit().putString(SHAREDPREFERENCE_KEY_STBINFO_TRANSCODE, transcodeArray[0]).commit();	
				}
				break;
			default:
				break;
			}
		}
		return changeSuccess;
	}
	
	/**
	 * Tests only that the value is present and non-empty, not its content, so any non-empty value
	 * enables it.
	 */
	public static boolean getTVEStartWithChannelNoAble(){
		boolean enable = false;
		if(stbInfo != null){
			String channelNoAbleStr = stbInfo.get("TVEStartWithChannelNoAble");
			if(channelNoAbleStr != null && channelNoAbleStr.length() > 0){
				enable = true;
			}
		}
		return enable;
	}
	
	/**
	 * 发送tveStart到STB
	 * 
	 */
	public void sendTVEStart() {
		sendTVEStart("");
	}
	/**发送请求stb信息*/
	public void requestSTBInfo(){
		// The receiver is registered before the request is sent so that the reply broadcast cannot
		// arrive unheard.
		registSTBInfoBroadcastReceiver();
		TVEUtil.requestSTBInfo(context,null);
	}
	
	/**
	 * 发送tveStop到STB
	 * 
	 * 返回值： 无
	 * 
	 */
	public void sendTVEStop() {
		String http_para = "/TVEStop";
		TVEUtil.sendDataToSTBWithValue(http_para);
	}
	
	
	/**
	 * 发送tveStart到STB
	 * 
	 * @param channelNo
	 *            频道号，如果为空或者空字符串，该参数不传
	 * 
	 */
	public void sendTVEStart(String channelNo) {
		ArrayList<Map<String, String>> args = new ArrayList<Map<String, String>>();
		// A null or empty channel number adds no chno parameter.
		if(channelNo != null && channelNo.length() > 0){
			Map<String, String> channelMap = new HashMap<String, String>();
			channelMap.put("name", "chno");
			channelMap.put("value", channelNo);
			args.add(channelMap);
		}
		
		// The transcode parameter carries the saved preference value and is omitted while nothing
		// has been saved; for example, channel "12" with "a" saved gives
		// "/TVEStart?chno=12&transcode=a".
		String transcodeStr = context.getSharedPreferences(SHAREDPREFERENCE_NAME_STBINFO, Context.MODE_PRIVATE).getString(SHAREDPREFERENCE_KEY_STBINFO_TRANSCODE, "");
		if(transcodeStr != null && transcodeStr.length() > 0){
			Map<String, String> transcodeMap = new HashMap<String, String>();
			transcodeMap.put("name", "transcode");
			transcodeMap.put("value", transcodeStr);
			args.add(transcodeMap);
		}
		
		sendTVEStart(args);
	}

	/**
	 * 发送tveStart到STB
	 * 
	 * @param args
	 *            参数列表，map中
	 *            name：参数名；
	 *            value：参数值
	 * 
	 */
	public void sendTVEStart(ArrayList<Map<String, String>> args) {
		String http_para = "/TVEStart";
		// The first parameter gets "?" and the rest get "&", in list order; names and values are
		// appended as they are, and an empty list sends "/TVEStart" alone.
		if (args.size() > 0) {
			for (int i = 0; i < args.size(); i++) {
				Map<String, String> map = args.get(i);
				if (i == 0) {
					http_para += "?";
				} else {
					http_para += "&";
				}
				http_para += map.get("name") + "=" + map.get("value");
			}
		}
		TVEUtil.sendDataToSTBWithValue(http_para);
	}
	
	/**
	 * 根据频道号请求直播视频
	 * 
	 * 输入参数：channelNumber 频道号
	 * 
	 */
	public void sendPlayChannelWithNumber(String channelNumber) {
		// The channel number is appended as it is, with no check.
		String http_para = "/playChannel?chno=" + channelNumber;
		TVEUtil.sendDataToSTBWithValue(http_para);
	}
	
	/**
	 * 发送分享媒体到STB
	 */
	public void sendShareMedia(String urlStr) {
		TVEUtil.sendDataToSTBWithValue(urlStr);
	}
	
	
	private void registSTBInfoBroadcastReceiver() {
		// Registers only while no receiver is held; the receiver clears the field when it
		// unregisters itself, so each info request after a reply registers afresh.
		if (stbInfoBroadcastReceive == null) {
			stbInfoBroadcastReceive = new STBInfoBroadcastReceive();
			IntentFilter intentFilter = new IntentFilter(STBINFOBROADCASTRECEVIER);
			try {
				context.registerReceiver(stbInfoBroadcastReceive, intentFilter);
				stbInfoReceiverContext = context;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void unregistSTBInfoBroadcastReceiver() {
		if (stbInfoBroadcastReceive != null) {
			try {
				stbInfoReceiverContext.unregisterReceiver(stbInfoBroadcastReceive);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even if unregistering throws, so the next requestSTBInfo can register again.
			stbInfoBroadcastReceive = null;
		}
	}
	
	/**
	 * 根据STB信息拼接TVE播放地址，默认udp协议、8905端口
	 */
	public static String getTVEPlayUrl() {
		String tvePlayUrlStr = "";
		String transport = "udp";
		String tvePort = "8905";
		if (stbInfo != null) {
			String stbInfoTransport = stbInfo.get("tveprotocol");
			if (stbInfoTransport != null && stbInfoTransport.length() > 0) {
				transport = stbInfoTransport;
			}
			String stbInfoTVEPort = stbInfo.get("tveport");
			if (stbInfoTVEPort != null && stbInfoTVEPort.length() > 0) {
				tvePort = stbInfoTVEPort;
			}
		}
		if (transport.equalsIgnoreCase("udp")) {
			tvePlayUrlStr = transport + "://@" + IpUtil.getLocalIPAddress(context) + ":" + tvePort;
		} else if (transport.equalsIgnoreCase("http")) {
			tvePlayUrlStr = transport + "://" + IpUtil.getSTBIP(context) + ":" + tvePort;
		}
		return tvePlayUrlStr;
	}
	
	/**
	 * Runs in the background: it closes any current link and reconnects to the stored box IP,
	 * returning 0. With no stored IP it returns 1, and onPostExecute then opens the connect-mode
	 * dialog on the UI thread, skipping the reconnect prompt.
	 */
	public class AutoConnSTB extends AsyncTask<Boolean, Void, Integer> {
		boolean bool;

		@Override
		protected Integer doInBackground(Boolean... params) {// STB connect
			bool = params[0];

			TVEUtil.closeConnect();

			String connectStbIp = IpUtil.getSTBIP(context);
			
			if (connectStbIp != null && connectStbIp.length() > 0) {
				TVEUtil.connectStb(connectStbIp, context, socketHandler);
				// Returning 0 means only that a connect was started; its outcome reaches
				// socketHandler.
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 1:
				STBConnectHelper.getInstance(context).checkShouldConnectSTB(true);
				break;
			default:
				break;
			}
		}
	}
	
	private class STBInfoBroadcastReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.logInfo(getClass(),"action:" + action);
			if (action.equals(STBINFOBROADCASTRECEVIER)) {
				// Takes the map from the "stbinfo" extra and then unregisters, so only the first
				// info broadcast after each request is kept.
				stbInfo = (HashMap<String, String>) intent.getExtras().get("stbinfo");
				unregistSTBInfoBroadcastReceiver();
				LogUtil.logInfo(getClass(),"stbInfo:" + stbInfo.toString());
				}
		}

	}

	class SearchSTBIpListAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public SearchSTBIpListAdapter() {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reports zero rows until a search has supplied a list.
			int count = 0;
			if (searchSTBIpList != null) {
				count = searchSTBIpList.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return searchSTBIpList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through a ViewHolder tag, so a row's TextView is looked up only
			// once.
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.search_stb_result_list_item, parent, false);
				vh.stbIpTextView = (TextView) convertView.findViewById(R.id.textView_ip);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.stbIpTextView.setText((String) getItem(position));
			return convertView;
		}

		class ViewHolder {
			TextView stbIpTextView;
		};
	}
}
