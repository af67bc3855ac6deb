/*
 * Builds request paths for the set-top box and queues each one on the application's
 * shareResiveHandler. The path goes in a Message bundle under the key "urlStr". Each public method
 * only chooses the path and query, and all of them share the sending step.
 */
package com.caldanor.watchtv.mediashare;

import android.os.Bundle;
import android.os.Message;

import com.caldanor.watchtv.application.MyApplication;

public class DlnaAdapterTVEHelper {
	private static volatile DlnaAdapterTVEHelper dlnaAdapterTVEHelper;
	
	/**
	 * Double-checked locking. The volatile field lets the unsynchronized first check see a fully
	 * built instance. The second check, under the lock, stops two threads from each creating one.
	 */
	public static DlnaAdapterTVEHelper getDlnaAdapterTVEHelper(){
		if(dlnaAdapterTVEHelper == null){
			synchronized(DlnaAdapterTVEHelper.class){
				if(dlnaAdapterTVEHelper == null){
					dlnaAdapterTVEHelper = new DlnaAdapterTVEHelper();
				}
			}
		}
		return dlnaAdapterTVEHelper;
	}
	public void shareImageToSTBWithUrl(String url){
		String urlStr = "/SendImage?url=" + url;
		sendShareToSTBWithUrl(urlStr);
	}
	

	public void shareAudioToSTBWithUrl(String url){
		String urlStr = "/SendMusic?url=" + url;
		sendShareToSTBWithUrl(urlStr);
	}
	public void shareVideoToSTBWithUrl(String url){
		String urlStr = "/SendVideo?url=" + url+"&pos=0";
		sendShareToSTBWithUrl(urlStr);
	}
	public void sendBackToSTB(){
		// key code 20 is the set-top box's back key
		String urlStr = "/SendKey?KEY=20";
		sendShareToSTBWithUrl(urlStr);
	}
	
	private void sendShareToSTBWithUrl(String urlStr){
		Message msg = new Message();
		Bundle bdl = new Bundle();
		bdl.putString("urlStr", urlStr);
		msg.setData(bdl);
		MyApplication.getInstance().shareResiveHandler.sendMessage(msg);
	}
}
