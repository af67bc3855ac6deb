/*
 * Receives DLNA renderer callbacks and forwards shared media to the set-top box.
 * onRenderAvTransport parses the metadata, stores the model in the slot for its kind and records
 * that kind. onRenderPlay later reads the slot for the recorded kind, sends its URL through
 * DlnaAdapterTVEHelper and clears all three slots. onRenderStop sends the back key, and the other
 * render callbacks do nothing.
 */
package com.caldanor.watchtv.mediashare;

import android.content.Context;

import com.caldanor.watchtv.util.LogUtil;
import com.dramevik.dlna.dmr.center.DMRCenter;
import com.dramevik.dlna.dmr.center.DlnaMediaModel;
import com.dramevik.dlna.dmr.center.DlnaMediaModelFactory;
import com.dramevik.dlna.dmr.util.CommonLog;
import com.dramevik.dlna.dmr.util.DlnaUtils;
import com.dramevik.dlna.dmr.util.LogFactory;

public class DlnaAdapterCenter extends DMRCenter {
	
	private static final CommonLog log = LogFactory.createLog();

    private Context mContext;
	
	private DlnaMediaModel mMusicMediaInfo;
	private DlnaMediaModel mVideoMediaInfo;
	private DlnaMediaModel mImageMediaInfo;
	// 1 = audio, 2 = video, 3 = image
	private int mCurMediaInfoType = -1;
	
	public DlnaAdapterCenter(Context mContext) {
		super(mContext);
	}
	
	@Override
    public void onRenderAvTransport(String url, String metaData) {
		// Without metadata the media kind can't be found, so the call only logs.
		if(metaData == null){
			LogUtil.logInfo(getClass(), "meteData = null");
		}else{
			// URLs shorter than two characters are rejected and leave the stored state unchanged.
			if(url!=null && url.length()>=2){
				DlnaMediaModel mediainfo = DlnaMediaModelFactory.createFromMetaData(metaData);
				
				mediainfo.setUrl(url);
				// Audio is checked first, then video, then image, and the first match wins. An
				// item matching none of them leaves the previous type and slots in place.
				if(DlnaUtils.isAudioItem(mediainfo)){
					mMusicMediaInfo = mediainfo;
					mCurMediaInfoType = 1;
				}else if(DlnaUtils.isVideoItem(mediainfo)){
					mVideoMediaInfo = mediainfo;
					mCurMediaInfoType = 2;
				}else if(DlnaUtils.isImageItem(mediainfo)){
					mImageMediaInfo = mediainfo;
					mCurMediaInfoType = 3;
				}else{
					LogUtil.logInfo(getClass(), "unknow media type!!! mediainfo.objectclass = \n" + mediainfo.getObjectClass());
				}
			}else{
				LogUtil.logInfo(getClass(), "url = "+url+", it's invalid...");
			}
		}
	}
	 @Override
	 public void onRenderPlay(String instance, String speed){
		 // The initial type of -1 matches no case, so a play before any transport does nothing.
		 switch(mCurMediaInfoType){
		 case 1:
			 if(mMusicMediaInfo != null){
				 String url;
				 if((url = mMusicMediaInfo.getUrl()) != null && url.length() > 0){
					 DlnaAdapterTVEHelper.getDlnaAdapterTVEHelper().shareAudioToSTBWithUrl(url);
				 }
			 }
			 this.clearState();
			 break;
		 case 2:
			 if(mVideoMediaInfo != null){
				 String url;
				 if((url = mVideoMediaInfo.getUrl()) != null && url.length() > 0){
					 DlnaAdapterTVEHelper.getDlnaAdapterTVEHelper().shareVideoToSTBWithUrl(url);
				 }
			 }
			 this.clearState();
			 break;
		 case 3:
			 if(mImageMediaInfo != null){
				 String url;
				 if((url = mImageMediaInfo.getUrl()) != null && url.length() > 0){
					 DlnaAdapterTVEHelper.getDlnaAdapterTVEHelper().shareImageToSTBWithUrl(url);
				 }
			 }
			 this.clearState();
			 break;
		 }
	 }
	 @Override
	 public void onRenderPause(String instance, String speed){
	 }
	 @Override
	 public void onRenderStop(String instance, String speed){
		 // Stop ends the share by sending the set-top box's back key.
		 DlnaAdapterTVEHelper.getDlnaAdapterTVEHelper().sendBackToSTB();
	 }
	 @Override
	 public void onRenderSeek(String instance, String speed){
	 }
	 @Override
	 public void onRenderSetMute(String instance, String speed){
	 }
	 @Override
	 public void onRenderSetVolume(String instance, String speed){
	 }
	 @Override
	 public void onRenderGetVolume(String instance, String speed){
	 }
	 
	 /**
	  * Nulls all three slots but keeps mCurMediaInfoType. A second play without a new transport
	  * call then finds a null slot and sends nothing.
	  */
	 private void clearState(){
		 this.mMusicMediaInfo = null;
		 this.mVideoMediaInfo = null;
		 this.mImageMediaInfo = null;
	 }
}
