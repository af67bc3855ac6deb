/*
 * Keeps a static cache of the set-top box's channel list and channel types, and uses it to switch
 * channels on the TV or on the phone stream by channel name. A list request registers one-shot
 * broadcast receivers, asks the box for the list, and may show a progress dialog. The list
 * receiver fills the cache, dismisses the dialog, posts the box's channel names to the server to
 * look up and save the region, and then notifies the caller's handler and other listeners. Lookups
 * that find the cache empty start a new request and return an empty result.
 */
package com.caldanor.tve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.ican.UserActionCollection;
import com.caldanor.watchtv.personality.RegionSelectHelper;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.UserInfoUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class STBChannelListHelper {
	
	/**
	 * Holds the handler from the latest requestChannelList call; a later call with null replaces
	 * it, so that earlier caller is no longer notified.
	 */
	private static Handler channelListReceivedHandler = null;
	
	public static final int CHANNELLISTGETSUCCESS = 5;
	
	static ChannelListReceiver channelListReceiver;
	static ChannelTypeListReceiver channelTypeListReceiver;
	private static final String	ACTION_CHANNEL_LIST			= "com.caldanor.tve.action.channellist";
	private static final String ACTION_CHANNEL_TYPE_LIST = "com.caldanor.tve.action.channeltypelist";
	private static ArrayList<ChannelEntity>	localSTBChannelList	= null;
	private static ArrayList<ChannelTypeEntity>	localSTBChannelTypeList	= null;
    /**
     * Created when the class loads, so the key-press runnables run on that thread's looper.
     */
    private static  Handler mHandler=new Handler();
    /**
     * Written by playOnPhone and read by its delayed runnables. A later call overwrites it before
     * earlier runnables fire.
     */
    static String changeChannelId;
    public static final String BROADCAST_ACTION_CHANNEL_LIST = "BROADCAST_ACTION_CHANNEL_LIST";
	
	private static Dialog getChannelDialog;

	/**
	 * Set by requestChannelList and cleared by the list receiver; it decides whether the "can
	 * change channel" toast is shown.
	 */
	private static boolean tipChannelListGetFlag = false;
    
	/**
	 * Receivers are registered before the connection check so a reply already on its way is still
	 * caught. The tip flag and dialog are set only when TVEUtil.requestChannelList returns true.
	 */
	public static void requestChannelList(Context ctx,boolean tipGetFlag,Handler msgHandler) {
		channelListReceivedHandler = msgHandler;
		registerBroadcastReceiver(ctx);
		if(!STBConnectHelper.getInstance(ctx).checkShouldConnectSTB(true))  return;
		if (TVEUtil.requestChannelList(ctx,null)) {
			tipChannelListGetFlag = tipGetFlag;
			if(tipGetFlag){
				tipGetting(ctx);
			}
		}
	}

	/**
	 * True when the cache is null or empty; one cached channel is enough to skip a request.
	 */
	public static boolean getShouldRequestChannelList(){
		if(localSTBChannelList != null && localSTBChannelList.size() > 0){
			return false;
		}
		return true;
	}
	
	/**
	 * Looking up the channel may itself start a list request when the cache is empty. The EPG
	 * request is sent only when the box check passes and a matching channel exists.
	 */
	public static void requestEPG(Context ctx,String channelName,String date){
		ChannelEntity channel = getSTBChannelEntityWithChannelName(ctx, channelName);
		if(STBConnectHelper.getInstance(ctx).checkShouldConnectSTB(true) && channel != null) {
			TVEUtil.requestEPGList(ctx, null,channel.getChannelTsid(),channel.getChannelSid(), date);
		}
	}

	public static ArrayList<ChannelEntity> getChannelList() {
		return localSTBChannelList;
	}
	
	/**
	 * Channels without a type, or a null type id, never match. If nothing matches, the whole
	 * cached list is returned, which may be null. For example, an unknown type id gives back every
	 * channel.
	 */
	public static ArrayList<ChannelEntity> getChannelList(String channelTypeId){
		ArrayList<ChannelEntity> achannelList=new ArrayList<ChannelEntity>();
		
		if(localSTBChannelList!=null&&localSTBChannelList.size()>0){
			for (ChannelEntity channel : localSTBChannelList) {
				if(channel.getChannelChannelType()!=null){
					if(channelTypeId!=null&&channel.getChannelChannelType().equalsIgnoreCase(channelTypeId)){
						achannelList.add(channel);
					}
				}
			}
		}
		if(achannelList==null||achannelList.size()==0){
			achannelList=getChannelList();
		}
		return achannelList;
	}
	
	public static ArrayList<ChannelTypeEntity> getLocalSTBChannelTypeList() {
		return localSTBChannelTypeList;
	}

	public static void setLocalSTBChannelTypeList(
			ArrayList<ChannelTypeEntity> localSTBChannelTypeList) {
		STBChannelListHelper.localSTBChannelTypeList = localSTBChannelTypeList;
	}


	/**
	 * The action is recorded before any check. The channel number is keyed in for every
	 * case-insensitive name match, not just the first. With an empty cache, a list request with a
	 * tip dialog starts and false is returned.
	 */
	public static boolean playOnTv(Context ctx,String channelName){
		boolean changeChannel = false;
		UserActionCollection.recordTvKan(RegionSelectHelper.getReginId(), channelName);
		if(!STBConnectHelper.getInstance(ctx).checkShouldConnectSTB(true)) return changeChannel;
		if (localSTBChannelList != null && localSTBChannelList.size() > 0) {
			for(ChannelEntity channelEntity : localSTBChannelList){
				if(channelEntity.getChannelName().equalsIgnoreCase(channelName)){
					RemoteControlChangePorgramByNum(ctx, channelEntity.getChannelID());
					changeChannel = true;
				}
			}
			if(!changeChannel){
				Toast.makeText(ctx, ctx.getString(R.string.tve_channel_not_found), Toast.LENGTH_SHORT).show();
			}
			return changeChannel;
		}
		requestChannelList(ctx,true,null);
		return changeChannel;
	}
	
	/**
	 * Matching works as in playOnTv, but the last match's number is stored in changeChannelId. The
	 * TVE stream is then stopped and restarted after one second. If the box takes a channel number
	 * at start, the number goes with the start; otherwise it is sent separately one second later.
	 */
	public static boolean playOnPhone(final Context ctx, final String channelName){
		boolean changeChannel = false;
		UserActionCollection.recordPhoneKan(RegionSelectHelper.getReginId(), channelName);
		if(!STBConnectHelper.getInstance(ctx).checkShouldConnectSTB(true)) return changeChannel;
		if (localSTBChannelList != null && localSTBChannelList.size() > 0) {
			for(ChannelEntity channelEntity : localSTBChannelList){
				if(channelEntity.getChannelName().equalsIgnoreCase(channelName)){
					changeChannelId =  channelEntity.getChannelID();
					changeChannel = true;
				}
			}
			// The box's stream is switched only for a channel found in its list.
			if (changeChannel) {
				STBConnectHelper.getInstance(ctx).sendTVEStop();
				if (STBConnectHelper.getTVEStartWithChannelNoAble()) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							STBConnectHelper.getInstance(ctx).sendTVEStart(changeChannelId);
						}
					}, 1 * 1000);
				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							STBConnectHelper.getInstance(ctx).sendTVEStart();
						}
					}, 1 * 1000);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							STBConnectHelper.getInstance(ctx).sendPlayChannelWithNumber(changeChannelId);
						}
					}, 2 * 1000);

				}
			}
			if(!changeChannel){
				Toast.makeText(ctx, ctx.getString(R.string.tve_channel_not_found), Toast.LENGTH_SHORT).show();
			}		
			return changeChannel;
		}
		requestChannelList(ctx,true,null);
		return changeChannel;
	}
	
	/**
	 * Returns the last matching channel's number, or an empty string when there is no match or the
	 * cache is empty.
	 */
	public static String getChannelNumberWithChannelName(Context ctx,String channelName){
		String channelNumber="";
		if(localSTBChannelList != null && localSTBChannelList.size() > 0){
			for(ChannelEntity channelEntity : localSTBChannelList){
				if(channelEntity.getChannelName().equalsIgnoreCase(channelName)){
					channelNumber =  channelEntity.getChannelID();
				}
			}
			return channelNumber;
		}
		requestChannelList(ctx,true,null);
		return channelNumber;		
	}

	/**
	 * Unlike the other lookups, this returns the first case-insensitive match.
	 */
	public static ChannelEntity getSTBChannelEntityWithChannelName(Context ctx,String channelName){
		ChannelEntity channelEntity = null;
		if(localSTBChannelList != null && localSTBChannelList.size() > 0){
			for(ChannelEntity channel : localSTBChannelList){
				if(channel.getChannelName().equalsIgnoreCase(channelName)){
					channelEntity = channel;
					return channelEntity;
				}
			}
		}else{
			requestChannelList(ctx, true, null);
		}
		return channelEntity;
	}
	
	/**
	 * Set while a number is being keyed in. Calls that arrive during that window are dropped, not
	 * queued.
	 */
	private static boolean programChanging = false;
	private static void RemoteControlChangePorgramByNum(final Context ctx, String numString){
		// key codes sent to the box for the digits 0-9
		final int[] codeArray = {STBRemoteControlHelper.KEYCODE_NUM0, STBRemoteControlHelper.KEYCODE_NUM1,
				STBRemoteControlHelper.KEYCODE_NUM2, STBRemoteControlHelper.KEYCODE_NUM3, STBRemoteControlHelper.KEYCODE_NUM4,
				STBRemoteControlHelper.KEYCODE_NUM5, STBRemoteControlHelper.KEYCODE_NUM6, STBRemoteControlHelper.KEYCODE_NUM7,
				STBRemoteControlHelper.KEYCODE_NUM8, STBRemoteControlHelper.KEYCODE_NUM9};
		// Only the first three characters are sent, 300 ms apart, followed by Enter. For "123",
		// digits go at 0, 300 and 600 ms, Enter at 900 ms, and the flag clears at (2+3)*300 = 1500
		// ms. For "7", Enter goes at 300 ms and the flag clears at 900 ms.
		if(!programChanging){
			final int nTimeInterval = 300;
			final int nChangePorgramDelayed = 900;
			programChanging = true;
			for (int i=0; i<numString.length() && i<3; i++) {
				char digitChar = numString.charAt(i);
				// -1 for a character that is not a digit, which sends no key
				final int digit = Character.digit(digitChar, 10);
				Runnable r = new Runnable() {
					@Override
					public void run() {
						if (digit >= 0)
							STBConnectHelper.getInstance(ctx).sendKeyCodeToStb(ctx, codeArray[digit]);
					}
				};
				Runnable r2 = new Runnable() {
					@Override
					public void run() {
						programChanging = false;
					}
				};
				Runnable runEnter = new Runnable() {
					@Override
					public void run() {
						// enter key code
						STBConnectHelper.getInstance(ctx).sendKeyCodeToStb(ctx, STBRemoteControlHelper.KEYCODE_ENTER);
					}
				};
				mHandler.postDelayed(r, i*nTimeInterval);
				// Fires on the last character sent, either the end of the string or the third
				// character.
				if( i==numString.length()-1 || i==2 ){
					mHandler.postDelayed(runEnter, ((i+1)*nTimeInterval));	
					mHandler.postDelayed(r2, (i+nChangePorgramDelayed/nTimeInterval)*nTimeInterval);
				}
			}
		}
	}
    
	/**
	 * Any dialog still showing is dismissed first, so only one progress dialog is open. The cancel
	 * button has an empty listener and only closes the dialog.
	 */
	private static void tipGetting(Context ctx) {
		if (getChannelDialog != null && getChannelDialog.isShowing()) {
			getChannelDialog.dismiss();
		}
		getChannelDialog = new AlertDialog.Builder(ctx)
				.setTitle(ctx.getString(R.string.tve_channel_getting_channels))
				.setView(
						new ProgressBar(ctx, null, android.R.attr.progressBarStyleSmall))
				.setPositiveButton(null, null)
				.setNegativeButton(ctx.getString(R.string.public_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
		getChannelDialog.show();
	}
	
	/**
	 * The null checks stop double registration. The fields are nulled again when each receiver
	 * unregisters itself, which allows the next request to register it again.
	 */
	public static void registerBroadcastReceiver(Context ctx) {
		if(channelListReceiver == null){
			channelListReceiver = new ChannelListReceiver();
			try {
				ctx.registerReceiver(channelListReceiver, new IntentFilter(ACTION_CHANNEL_LIST));
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		if(channelTypeListReceiver == null){
			channelTypeListReceiver = new ChannelTypeListReceiver();
			try {
				ctx.registerReceiver(channelTypeListReceiver, new IntentFilter(ACTION_CHANNEL_TYPE_LIST));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles a single list reply and then unregisters itself.
	 */
	static class ChannelListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_CHANNEL_LIST)) {
				localSTBChannelList = (ArrayList<ChannelEntity>) intent
						.getSerializableExtra("channellist");
				// Reads the cache just set above, so it must stay after the assignment.
				getLocationIdWithLocalChannelList();
				if (getChannelDialog != null) {
					getChannelDialog.dismiss();
				}
				if (tipChannelListGetFlag) {
					Toast.makeText(context,
							context.getString(R.string.tve_channel_can_change_channel), Toast.LENGTH_SHORT).show();
				}
				tipChannelListGetFlag = false;
				if (channelListReceiver != null) {
					try {
						context.unregisterReceiver(channelListReceiver);
						channelListReceiver = null;
					} catch (Exception e) {
						e.printStackTrace();
					}	
					
				}
				// The caller is told CHANNELLISTGETSUCCESS only while the box is connected. The
				// app-wide broadcast below is sent either way.
				if(channelListReceivedHandler != null && STBConnectHelper.isBoxConnected()){
					channelListReceivedHandler.sendEmptyMessage(CHANNELLISTGETSUCCESS);
				}
				Intent channelListBroadcastIntent = new Intent(BROADCAST_ACTION_CHANNEL_LIST);
				context.sendBroadcast(channelListBroadcastIntent);
			}
			
		}
		
	}
	
	/**
	 * Replaces the cached type list on the first reply, then unregisters itself.
	 */
	static class ChannelTypeListReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ACTION_CHANNEL_TYPE_LIST)){
				localSTBChannelTypeList = (ArrayList<ChannelTypeEntity>) intent
						.getSerializableExtra("channeltypelist");
				if(channelTypeListReceiver != null){
					try {
						context.unregisterReceiver(channelTypeListReceiver);
						channelTypeListReceiver = null;
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			}
		}
	}

	/**
	 * Joins the cached channel names into one comma-separated string with a trailing comma, e.g.
	 * "A,B,". If the cache is null, the exception is swallowed and an empty string is posted. The
	 * URL is formatted from the server header, the local MAC address and the user name.
	 */
	public static void getLocationIdWithLocalChannelList() {
		System.out.println("STB_GET_LOCATION_ID_WITH_LOCAL_CHANNELLIST");
		String urlFormatStr =MyApplication.getInstance().getResources().getString(R.string.STB_GET_LOCATION_ID_WITH_LOCAL_CHANNELLIST);
		RequestParams params = new RequestParams();
		String boxProgramList ="";
		ArrayList<String> boxlist=new ArrayList<String>();
		ArrayList<ChannelEntity> channelEntityList=getChannelList();
		try{
			Map<String,String> programListMap = new HashMap<String,String>();
			programListMap.put("date", "");
			for(int i=0;i<channelEntityList.size();i++){
				ChannelEntity ce = channelEntityList.get(i);
				boxProgramList =boxProgramList+ce.getChannelName()+",";				
			}
		}catch(Exception e){
		}
		params.put("channelNames", boxProgramList);
		String url_str = String.format(urlFormatStr,Constant.getServer_url_header(),UserInfoUtil.getLocalMacAddress(),UserInfoUtil.getUserName());
		AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				// response carries areaId and areaName
				JSONObject area = null;
				// A body that is not JSON leaves area null, and nothing is saved.
				try {
					area = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (area != null) {						
						try {
							RegionSelectHelper.saveRegion(MyApplication.getInstance(), area.getString("areaId"), area.getString("areaName"));							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		};
		// Without a network connection, no request is made and the saved region is left unchanged.
		boolean isNetConnect = STBConnectHelper.getInstance(MyApplication.getInstance()).checkNetworkState();
		if (isNetConnect) {
			// Not through CustomHTTPURLUtility: the list reload that this same box list triggers
			// (BROADCAST_ACTION_CHANNEL_LIST) cancels every request made there.
			new AsyncHttpClient().post(url_str,params,asyncHttpResponseHandler);
		}
	}

}
