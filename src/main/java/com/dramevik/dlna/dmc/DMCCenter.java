package com.dramevik.dlna.dmc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dramevik.dlna.DramevikDLNADMCReflection;
import com.dramevik.dlna.DramevikDLNAJniProxy;
import com.dramevik.dlna.util.DLNAHelper;
import com.dramevik.dlna.util.MediaList;
import com.dramevik.dlna.util.Utils;

import org.json.JSONArray;

@SuppressLint("HandlerLeak")
public class DMCCenter implements DramevikDLNADMCReflection.DMCActionReflectionListener {
	// there are many message on this message type,judge which state according the msg.wht
    public static final int DMCDMSCONTROL_START_GET_MEDIALIST = 1;		// start get the medialist
    public static final int DMCDMSCONTROL_DID_GET_MEDIALIST = 2;		// succed get the medialist
    public static final int DMCDMSCONTROL_FAILD_GET_MEDIALIST = 3;		// get medialist faild for some error

    public static String CALDANOR_DLNA_DMC_INTENT = "caldanor.intent.action.dlna.dmcaction";
    
    /**
     * volatile is needed for the double-checked lock so another thread never sees a partly built
     * instance.
     */
    private static volatile DMCCenter dmcCenter;

    DmcBroadcastReceiver dmcBroadcastReceiver = null;
    
    /** the message handler when update medialist **/
    Handler mediaHandler;

    /** the listener for application */
    DMCCenterListener dmcCenterListener;
    
    /** the id of media according to which get the medialist from server **/
    String itemIdStr;
    
    public static DMCCenter getDMCCenter() {
        if (dmcCenter == null) {
            synchronized (DMCCenter.class) {
                if (dmcCenter == null) {
                	dmcCenter = new DMCCenter();
                }
            }
        }
        return dmcCenter;
    }
    
    /**
     * The handler is made here, so it binds to the Looper of the thread that first calls
     * getDMCCenter, and that thread must have one.
     */
    public DMCCenter() {
        DramevikDLNADMCReflection.setDMCActionInvokeListener(this);
        initHandler();
        
        initBroadcastReceiver();
        
        DramevikDLNAJniProxy.enableLogPrint(false);
    }
    
    /**
     * @param idStr
     * the itemIdStr for getting medialist from device
     */
    public void getDMSListWithId(String idStr) {
    	// The receiver keeps only replies whose value matches this id, so a newer call makes late
    	// replies for an older id be ignored.
    	itemIdStr = idStr;
    	
    	Runnable runnable = new Runnable() {
    	    @Override
    	    public void run() {
    	    	// The list is reset on the worker thread before the start state is sent, so
    	    	// listeners always see an empty list at state 1.
    	    	MediaList.initMediaListJsonArray();
    	    	mediaHandler.sendEmptyMessage(DMCDMSCONTROL_START_GET_MEDIALIST);
    	    	// get the medialist string
    	    	DLNAHelper.getMediaListString(itemIdStr);
    	    }
    	};

    	try{
    		new Thread(runnable).start();
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public String getItemIdStr() {
    	return itemIdStr;
    }
    
    public void setItemIdStr(String itemIdStr) {
    	this.itemIdStr = itemIdStr;
    }

    /**
     * init the handler
     */
    private void initHandler() {
    	mediaHandler = new Handler() {
     		   @Override
     		   public void handleMessage(Message msg) {
    			   Log.d("media", "media handler msg.what = " + msg.what);

				// The listener gets every state: 1 when loading starts, 2 after a chunk is
				// appended, 3 on an empty or unparsable reply.
				if (dmcCenterListener != null) {
					dmcCenterListener.dmcCenterGetMediaListState(msg.what);
				}
                
    			   switch (msg.what) {
    			   default:
    				   break;
    			   }
    		   }
     	};
    }

    private void initBroadcastReceiver() {
        if (dmcBroadcastReceiver == null) {
            dmcBroadcastReceiver = new DmcBroadcastReceiver();
        }
    }

    /**
     * start the dlna controller
     */
    public void startDMC() {
    	DramevikDLNAJniProxy.startDMC();
    }
    
    class DmcBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(CALDANOR_DLNA_DMC_INTENT)) {
            	int cmd = intent.getIntExtra("event", 0);
            	String value = intent.getStringExtra("value");
            	String data = intent.getStringExtra("data");
            	
            	Log.e("MEDIALIST", "CMD:"+cmd+" value :"+value+" itemIdStr :"+itemIdStr);
            	
            	switch (cmd) {
                case DramevikDLNADMCReflection.DLNA_DEVICE_OnMediaBroseNotification: {
                	// medialist data returned for the requested item id
                	if(itemIdStr != null && itemIdStr.equalsIgnoreCase(value)) {
	                    	JSONArray mediaJsonArray = DLNAHelper.parseMediaListString(data);
	                    	if (mediaJsonArray != null && mediaJsonArray.length() != 0) {
	                    		MediaList.appendMediaListJsonArray(mediaJsonArray);
                        	mediaHandler.sendEmptyMessage(DMCDMSCONTROL_DID_GET_MEDIALIST);
	                    	} else {
	                        	mediaHandler.sendEmptyMessage(DMCDMSCONTROL_FAILD_GET_MEDIALIST);
	                    	}
                	}
                	
                    break;
                }
                default:
                	break;
                }
            }
        }
    }

	public DMCCenterListener getDmcCenterListener() {
		return dmcCenterListener;
	}

	public void setDmcCenterListener(DMCCenterListener dmcCenterListener) {
		this.dmcCenterListener = dmcCenterListener;
	}

	@Override
	public void onDMCActionInvoke(int cmd, String value, String data) {
		final Intent intent = new Intent(CALDANOR_DLNA_DMC_INTENT);
		intent.putExtra("event", cmd);
		intent.putExtra("value", value);
		intent.putExtra("data", data);
		intent.setPackage(Utils.getDlnaApplication().getPackageName());
		// The center's own receiver is called directly on the handler's thread, so itemIdStr,
		// MediaList and the listener are only touched there; then the intent is broadcast to the
		// screens' receivers (device lists, renderer replies).
		mediaHandler.post(new Runnable() {
			@Override
			public void run() {
				dmcBroadcastReceiver.onReceive(Utils.getDlnaApplication(), intent);
				Utils.getDlnaApplication().sendBroadcast(intent);
			}
		});
	}
	
    /**
     * the DMCCenterListener for application to update the UI
     */
    public interface DMCCenterListener {
    	public void dmcCenterGetMediaListState(int state);
    }
}
