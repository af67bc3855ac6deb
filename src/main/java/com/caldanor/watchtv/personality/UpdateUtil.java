/*
 * Runs the same version check as the update screen, but without any UI, and keeps the answer in
 * hasNewVersion. init creates a Handler, so it must be called on a thread with a Looper. If the
 * app-wide checked flag is already set, the stored answer is reused and no request is made.
 * Otherwise a background thread fetches the JSON and posts 0, 1 or 2, and the handler updates
 * hasNewVersion and, for 0 and 1, the app-wide flags.
 */
package com.caldanor.watchtv.personality;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.CustomHttpClient;
import com.caldanor.watchtv.util.UserInfoUtil;
import com.caldanor.watchtv.util.Utils;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateUtil {
	
	/**
	 * Starts false and only turns true through message 1 or a stored true result, so it reads
	 * false until a check finishes.
	 */
	static boolean hasNewVersion=false;
	
	/**
	 * Replaced on every init; the check thread posts to whichever handler is current.
	 */
	private static Handler handler;
	
	static void init(final Context ctx){
		handler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		switch(msg.what){
	    		case 0:
	    			hasNewVersion=false;
	    			MyApplication.setNewVersionCheckedFlag(true);
					MyApplication.setHasNewVersion(false);
	    			break;
	    		case 1:
	    			hasNewVersion=true;
	    			MyApplication.setNewVersionCheckedFlag(true);
					MyApplication.setHasNewVersion(true);
	    			break;
	    		// An error leaves the app-wide flags unset, so the next init tries again.
	    		case 2:
	    			hasNewVersion=false;
	    			break;
	    		}
	    		super.handleMessage(msg);
	    	}
		};
		if(MyApplication.getNewVersionCheckedFlag()){
			hasNewVersion=MyApplication.getHasNewVersion();
		}else{
			new Thread (){
				@Override
				public void run() {
					super.run();
					checkUpadte(ctx.getResources().getString(
							R.string.STB_GET_UPDATE_VERSION,
							Constant.getServer_url_header(),
							Utils.getVersionCode(ctx), "1","common","1",
							UserInfoUtil.getLocalMacAddress(),
							UserInfoUtil.getUserName()));
				}
			}.start();
		}
		
	}
	/**
	 * versionName "0" posts 0, any other name that was read posts 1, and a failed read leaves
	 * strings[1] null and posts 2; the intro and URL are read but not used here.
	 */
	private static void checkUpadte(String... params){
		String []strings =new String[3];
		String result = CustomHttpClient.httpGet(params[0]);
		JSONTokener jsonParser = null;
		try {
			jsonParser = new JSONTokener(result);
			JSONObject jsonObject = (JSONObject)jsonParser.nextValue();
			strings[0] = jsonObject.getString("versionIntro");
			strings[1] = jsonObject.getString("versionName");
			strings[2] = jsonObject.getString("versionUrl");
		} catch (Exception e) {
			e.toString();
		}
		try {
			if(strings[1].equals("0")){
				handler.sendEmptyMessage(0);
				return;
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
			return;
		}
		handler.sendEmptyMessage(1);
	}
	
}
