/*
 * Turns native renderer callbacks into Java calls. The native side reports each remote action
 * through onDMRActionReflection, which passes it straight to whichever listener setListener stored
 * last.
 */
package com.dramevik.dlna;

/**
 * Entry point for the events of the native media renderer: the actions a remote control point
 * sent to the app's own renderer. The native side calls onDMRActionReflection, which hands them to
 * the one listener (the running renderer's DMRCenter).
 */
public class DramevikDLNADMRReflection {

	/**
	 * Only one listener is held; setting null stops delivery, and events without a listener are
	 * dropped.
	 */
	private static DMRActionReflectionListener mListener;

	/**
	 * Action codes, numbered like the DMC control commands (base 0x100). For SET_AV_URL, value is
	 * the CurrentURI and data the CurrentURIMetaData (DIDL-Lite). For the others, value is the
	 * InstanceID and data the action's argument: Play the Speed, Seek "Unit=Target" (for example
	 * "REL_TIME=0:01:30"), SetMute "1"/"0", SetVolume "0".."100"; Pause, Stop and GetVolume have
	 * none ("").
	 */
	private static final int DMR_ACTION_BASE = 0x100;
	public static final int DMR_ACTION_SET_AV_URL = DMR_ACTION_BASE+0x0000;
	public static final int DMR_ACTION_STOP = DMR_ACTION_BASE+0x0001;
	public static final int DMR_ACTION_PLAY = DMR_ACTION_BASE+0x0002;
	public static final int DMR_ACTION_PAUSE = DMR_ACTION_BASE+0x0003;
	public static final int DMR_ACTION_SEEK = DMR_ACTION_BASE+0x0004;
	public static final int DMR_ACTION_SETVOLUME = DMR_ACTION_BASE+0x0005;
	public static final int DMR_ACTION_SETMUTE = DMR_ACTION_BASE+0x0006;
	/**
	 * This code is not next in sequence: 0x100 + 0x1E gives 0x11E, while SETMUTE is 0x106.
	 */
	public static final int DMR_ACTION_GETVOLUME = DMR_ACTION_BASE+0x001E;

	public static interface DMRActionReflectionListener
	{
		public void onDMRActionInvoke(int cmd, String value, String data);
	}

	/**
	 * Runs on the calling native thread and returns at once. The listener decides where the work
	 * happens; DMRCenter does it by posting the work to the main thread.
	 */
	public static void onDMRActionReflection(int cmd, String value, String data)
	{
		if (mListener != null) {
			mListener.onDMRActionInvoke(cmd, value, data);
		}
	}

	/**
	 * Replaces any earlier listener rather than adding to it, so a second caller takes over every
	 * event.
	 */
	public static void setListener(DMRActionReflectionListener listener) {
		mListener = listener;
	}
}
