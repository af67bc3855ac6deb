/*
 * Defines integer codes for DLNA controller traffic in two directions, plus a single static hook
 * for incoming events. Event codes from 0x00 to 0x19 name results and notifications.
 * onDMCActionReflection passes each one, with its action and message strings, to whichever
 * listener setDMCActionInvokeListener stored last. Command codes start at 0x100, so they never
 * collide with event codes.
 */
package com.dramevik.dlna;

public class DramevikDLNADMCReflection {

	/**
	 * One listener for the whole process: setting another replaces it, and while it is null,
	 * events are discarded.
	 */
	private static DMCActionReflectionListener mListener;

	/**
	 * With the base at 0, each event code equals its offset.
	 */
	private static final int DLNA_REFLECTION_BASE = 0;
		// DMC 响应事件
	public static final int DLNA_DEVICE_DMS_LIST_CHANGE_REFLECTION = DLNA_REFLECTION_BASE+0x0000;
	public static final int DLNA_DEVICE_DMR_LIST_CHANGE_REFLECTION = DLNA_REFLECTION_BASE+0x0001;
	public static final int DLNA_DEVICE_OnGetCurrentTransportActionsResult = DLNA_REFLECTION_BASE+0x0002;
	public static final int DLNA_DEVICE_OnGetDeviceCapabilitiesResult = DLNA_REFLECTION_BASE+0x0003;
	public static final int DLNA_DEVICE_OnGetMediaInfoResult = DLNA_REFLECTION_BASE+0x0004;
	public static final int DLNA_DEVICE_OnGetPositionInfoResult = DLNA_REFLECTION_BASE+0x0005;
	public static final int DLNA_DEVICE_OnGetTransportInfoResult = DLNA_REFLECTION_BASE+0x0006;
	public static final int DLNA_DEVICE_OnGetTransportSettingsResult = DLNA_REFLECTION_BASE+0x0007;
	public static final int DLNA_DEVICE_OnNextResult = DLNA_REFLECTION_BASE+0x0008;
	public static final int DLNA_DEVICE_OnPauseResult = DLNA_REFLECTION_BASE+0x0009;
	public static final int DLNA_DEVICE_OnPlayResult = DLNA_REFLECTION_BASE+0x000A;
	public static final int DLNA_DEVICE_OnPreviousResult = DLNA_REFLECTION_BASE+0x000B;
	public static final int DLNA_DEVICE_OnSeekResult = DLNA_REFLECTION_BASE+0x000C;
	public static final int DLNA_DEVICE_OnSetAVTransportURIResult = DLNA_REFLECTION_BASE+0x000D;
	public static final int DLNA_DEVICE_OnSetPlayModeResult = DLNA_REFLECTION_BASE+0x000E;
	public static final int DLNA_DEVICE_OnStopResult = DLNA_REFLECTION_BASE+0x000F;
	/**
	 * 0x0010 is not assigned, so the codes run 0x00 to 0x0F and then continue at 0x11.
	 */
	public static final int DLNA_DEVICE_OnGetCurrentConnectionIDsResult = DLNA_REFLECTION_BASE+0x0011;
	public static final int DLNA_DEVICE_OnGetCurrentConnectionInfoResult = DLNA_REFLECTION_BASE+0x0012;
	public static final int DLNA_DEVICE_OnGetProtocolInfoResult = DLNA_REFLECTION_BASE+0x0013;
	public static final int DLNA_DEVICE_OnSetMuteResult = DLNA_REFLECTION_BASE+0x0014;
	public static final int DLNA_DEVICE_OnGetMuteResult = DLNA_REFLECTION_BASE+0x0015;
	public static final int DLNA_DEVICE_OnSetVolumeResult = DLNA_REFLECTION_BASE+0x0016;
	public static final int DLNA_DEVICE_OnGetVolumeResult = DLNA_REFLECTION_BASE+0x0017;
	public static final int DLNA_DEVICE_OnGetTransportState = DLNA_REFLECTION_BASE+0x0018;
	
	/**
	 * Written as a literal rather than from the base; with the base at 0 it comes to the same
	 * 0x19, one past OnGetTransportState.
	 */
	public static final int DLNA_DEVICE_OnMediaBroseNotification = 0x0019;
	
	public static interface DMCActionReflectionListener
	{
		/**
		 * Receives the code, action name and message exactly as onDMCActionReflection got them.
		 */
		public void onDMCActionInvoke(int cmd,String action , String msg);
	}
		
	/**
	 * Forwards on the caller's thread. With no listener set, the event is dropped without error.
	 */
	public static void onDMCActionReflection(int cmd,String action,String msg)
	{
		if (mListener != null) {
			mListener.onDMCActionInvoke(cmd,action,msg);
		}
	}
	public static void setDMCActionInvokeListener(DMCActionReflectionListener listener) {
		mListener = listener;
	}
	
	/**
	 * Command codes are this base plus an offset, so PLAY is 0x100 + 0x02 = 0x102.
	 */
	private static final int DMC_CONTROL_EVENT_MSG_BASE = 0x100;
	// DMC 控制方法
	public static final int DMC_CONTROL_EVENT_MSG_PLAY = DMC_CONTROL_EVENT_MSG_BASE+0x0002;
	/**
	 * Declared out of numeric order. The playback commands take 0x100 to 0x109 in this order:
	 * SET_AV_URL, STOP, PLAY, PAUSE, SEEK, SETVOLUME, SETMUTE, SETPLAYMODE, PRE and NEXT.
	 */
	public static final int DMC_CONTROL_EVENT_MSG_SET_AV_URL = DMC_CONTROL_EVENT_MSG_BASE+0x0000;
	public static final int DMC_CONTROL_EVENT_MSG_PRE = DMC_CONTROL_EVENT_MSG_BASE+0x0008;
	public static final int DMC_CONTROL_EVENT_MSG_NEXT = DMC_CONTROL_EVENT_MSG_BASE+0x0009;
	public static final int DMC_CONTROL_EVENT_MSG_PAUSE = DMC_CONTROL_EVENT_MSG_BASE+0x0003;
	public static final int DMC_CONTROL_EVENT_MSG_STOP = DMC_CONTROL_EVENT_MSG_BASE+0x0001;
	public static final int DMC_CONTROL_EVENT_MSG_SEEK = DMC_CONTROL_EVENT_MSG_BASE+0x0004;
	public static final int DMC_CONTROL_EVENT_MSG_SETVOLUME = DMC_CONTROL_EVENT_MSG_BASE+0x0005;
	public static final int DMC_CONTROL_EVENT_MSG_SETMUTE = DMC_CONTROL_EVENT_MSG_BASE+0x0006;
	public static final int DMC_CONTROL_EVENT_MSG_SETPLAYMODE = DMC_CONTROL_EVENT_MSG_BASE+0x0007;
	// DMC 控制方法
	
	// DMO 控制方法
	public static final int DMC_CONTROL_EVENT_MSG_GET_DMS_LIST = DMC_CONTROL_EVENT_MSG_BASE+0x000A;
	/**
	 * This group, with GET_DMS_LIST above, covers 0x10A to 0x114.
	 */
	public static final int DMC_CONTROL_EVENT_MSG_SET_DMS = DMC_CONTROL_EVENT_MSG_BASE+0x000B;
	public static final int DMC_CONTROL_EVENT_MSG_GET_DMR_LIST = DMC_CONTROL_EVENT_MSG_BASE+0x000C;
	public static final int DMC_CONTROL_EVENT_MSG_SET_DMR = DMC_CONTROL_EVENT_MSG_BASE+0x000D;
	public static final int DMC_CONTROL_EVENT_MSG_GET_CURRENT_DMS = DMC_CONTROL_EVENT_MSG_BASE+0x000E;
	public static final int DMC_CONTROL_EVENT_MSG_GET_CURRENT_DMR = DMC_CONTROL_EVENT_MSG_BASE+0x000F;

	public static final int DMC_CONTROL_EVENT_MSG_LS_CDS = DMC_CONTROL_EVENT_MSG_BASE+0x0010;
	public static final int DMC_CONTROL_EVENT_MSG_CD_CDS = DMC_CONTROL_EVENT_MSG_BASE+0x0011;
	public static final int DMC_CONTROL_EVENT_MSG_CDUP_CDS = DMC_CONTROL_EVENT_MSG_BASE+0x0012;
	public static final int DMC_CONTROL_EVENT_MSG_OPEN_ITEM  = DMC_CONTROL_EVENT_MSG_BASE+0x0013;
	public static final int DMC_CONTROL_EVENT_MSG_CDROOT_CDS  = DMC_CONTROL_EVENT_MSG_BASE+0x0014;
	// DMO 控制方法
	
	
	//UPNP基本控制
	public static final int DMC_CONTROL_EVENT_MSG_GetCurrentTransportActions = DMC_CONTROL_EVENT_MSG_BASE+0x0015;
	/**
	 * This group, with GetCurrentTransportActions above, covers 0x115 to 0x122, declared out of
	 * order: GetMute 0x11D, GetVolume 0x11E, GetProtocolInfoSink 0x11F, GetTransportState 0x120,
	 * GetVolumeState 0x121 and GetCurrentMediaList 0x122.
	 */
	public static final int DMC_CONTROL_EVENT_MSG_GetDeviceCapabilities = DMC_CONTROL_EVENT_MSG_BASE+0x0016;
	public static final int DMC_CONTROL_EVENT_MSG_GetMediaInfo = DMC_CONTROL_EVENT_MSG_BASE+0x0017;
	public static final int DMC_CONTROL_EVENT_MSG_GetPositionInfo = DMC_CONTROL_EVENT_MSG_BASE+0x0018;
	public static final int DMC_CONTROL_EVENT_MSG_GetTransportInfo = DMC_CONTROL_EVENT_MSG_BASE+0x0019;
	public static final int DMC_CONTROL_EVENT_MSG_GetTransportSettings = DMC_CONTROL_EVENT_MSG_BASE+0x001A;
	public static final int DMC_CONTROL_EVENT_MSG_SetNextAVTransportURI = DMC_CONTROL_EVENT_MSG_BASE+0x001B;
	/**
	 * SetPlayMode (0x11C) is a different code from SETPLAYMODE (0x107), so the two names are not
	 * interchangeable.
	 */
	public static final int DMC_CONTROL_EVENT_MSG_SetPlayMode = DMC_CONTROL_EVENT_MSG_BASE+0x001C;
	public static final int DMC_CONTROL_EVENT_MSG_GetCurrentMediaList = DMC_CONTROL_EVENT_MSG_BASE+0x0022;
	public static final int DMC_CONTROL_EVENT_MSG_GetProtocolInfoSink = DMC_CONTROL_EVENT_MSG_BASE+0x001F;
	public static final int DMC_CONTROL_EVENT_MSG_GetMute = DMC_CONTROL_EVENT_MSG_BASE+0x001D;
	public static final int DMC_CONTROL_EVENT_MSG_GetVolume = DMC_CONTROL_EVENT_MSG_BASE+0x001E;
	public static final int DMC_CONTROL_EVENT_MSG_GetVolumeState = DMC_CONTROL_EVENT_MSG_BASE+0x0021;
	public static final int DMC_CONTROL_EVENT_MSG_GetTransportState = DMC_CONTROL_EVENT_MSG_BASE+0x0020;
}
