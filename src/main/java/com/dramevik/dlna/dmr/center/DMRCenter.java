/*
 * Receives renderer actions on the native thread, moves each one onto the main looper and picks
 * the onRender method by action code. The base methods only log, so a subclass overrides the ones
 * it supports; codes missing from the switch are logged and dropped.
 */
package com.dramevik.dlna.dmr.center;

import android.content.Context;
import android.os.Handler;

import com.dramevik.dlna.DramevikDLNADMRReflection;
import com.dramevik.dlna.dmr.util.CommonLog;
import com.dramevik.dlna.dmr.util.LogFactory;

/**
 * Receives the actions that the native renderer got from a remote control point and dispatches
 * them, on the main thread, to the onRender* methods. Subclasses say what each action does.
 */
public class DMRCenter implements DramevikDLNADMRReflection.DMRActionReflectionListener {
	/**
	 * One shared logger from LogFactory, so every class here logs under the same tag.
	 */
	private static final CommonLog log = LogFactory.createLog();

	private Handler mHandler;

	public DMRCenter(Context context) {
		// Bound to the main looper whatever thread builds the center, so every onRender call runs
		// on the UI thread.
		mHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Called on the native thread; the action runs later on the main thread.
	 */
	@Override
	public void onDMRActionInvoke(final int cmd, final String value, final String data) {
		// One Handler runs its messages in turn, so posting keeps the actions in the order the
		// native side sent them.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (cmd) {
				case DramevikDLNADMRReflection.DMR_ACTION_SET_AV_URL:
					onRenderAvTransport(value, data);
					break;
				case DramevikDLNADMRReflection.DMR_ACTION_PLAY:
					onRenderPlay(value, data);
					break;
				case DramevikDLNADMRReflection.DMR_ACTION_PAUSE:
					onRenderPause(value, data);
					break;
				case DramevikDLNADMRReflection.DMR_ACTION_STOP:
					onRenderStop(value, data);
					break;
				case DramevikDLNADMRReflection.DMR_ACTION_SEEK:
					onRenderSeek(value, data);
					break;
				case DramevikDLNADMRReflection.DMR_ACTION_SETMUTE:
					onRenderSetMute(value, data);
					break;
				case DramevikDLNADMRReflection.DMR_ACTION_SETVOLUME:
					onRenderSetVolume(value, data);
					break;
				case DramevikDLNADMRReflection.DMR_ACTION_GETVOLUME:
					onRenderGetVolume(value, data);
					break;
				default:
					log.d("unknown renderer action " + cmd);
					break;
				}
			}
		});
	}

	/**
	 * The first argument is the URI and the second the DIDL-Lite metadata, which
	 * DlnaMediaModelFactory can parse.
	 */
	public void onRenderAvTransport(String url, String metaData) {
		log.d("onRenderAvTransport url = " + url);
	}

	public void onRenderPlay(String instance, String speed) {
		log.d("onRenderPlay");
	}

	public void onRenderPause(String instance, String speed) {
		log.d("onRenderPause");
	}

	public void onRenderStop(String instance, String speed) {
		log.d("onRenderStop");
	}

	/**
	 * Whatever the parameter names say, for seek the second argument is the "Unit=Target" string,
	 * for mute it is "1" or "0", and for volume it is the level.
	 */
	public void onRenderSeek(String instance, String speed) {
		log.d("onRenderSeek " + speed);
	}

	public void onRenderSetMute(String instance, String speed) {
		log.d("onRenderSetMute " + speed);
	}

	public void onRenderSetVolume(String instance, String speed) {
		log.d("onRenderSetVolume " + speed);
	}

	public void onRenderGetVolume(String instance, String speed) {
		log.d("onRenderGetVolume");
	}
}
