package com.dramevik.dlna;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the native DLNA stand-in (see NativeStandIn): one media renderer of the modelled
 * network, with an AVTransport state (NO_MEDIA_PRESENT, STOPPED, PLAYING, PAUSED_PLAYBACK), a
 * position, volume and mute. It records what it is told and answers with the DMC callback codes.
 * The plain renderer fetches the media it is given over http (its length gives the duration); the
 * app's own renderer (app = true) hands every action over to the app's DMRCenter instead.
 * Its methods run under the NativeStandIn lock.
 */
class StandInRenderer extends NativeStandIn.Device {
	final boolean app;
	final List<String> told = Collections.synchronizedList(new ArrayList<String>());

	private String uri;
	private String state = "NO_MEDIA_PRESENT";
	private long positionMs, durationMs, lastTick;
	private int volume = 50;
	private boolean mute;

	StandInRenderer(String name, String uuid, boolean app) {
		super(name, uuid);
		this.app = app;
	}

	/** SetAVTransportURI; answers 13 "0", or an UPnP error code when the media can't be had. */
	void open(final String url, String metaData, final String upnpClass) {
		told.add("open " + url);
		if (app) {
			NativeStandIn.toApp(DramevikDLNADMRReflection.DMR_ACTION_SET_AV_URL, url, metaData);
			opened(url, 0);
			return;
		}
		NativeStandIn.later(new Runnable() {
			@Override
			public void run() {
				long size = -1;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(3000);
					c.setReadTimeout(3000);
					if (c.getResponseCode() == 200)
						size = Math.max(0, c.getContentLengthLong());
					c.disconnect();
				} catch (Exception e) {
					// not reachable: size stays -1
				}
				synchronized (NativeStandIn.class) {
					if (size < 0) {
						report(13, "716"); // resource not found
					} else if (upnpClass.contains("imageItem")) {
						opened(url, 0); // a picture has no end
					} else {
						// nominal bit rates: 128 kbit/s for audio, 1 Mbit/s for anything else
						opened(url, Math.max(1000, size * 8000 / (upnpClass.contains("audioItem") ? 128000 : 1000000)));
					}
				}
			}
		});
	}

	private void opened(String url, long duration) {
		uri = url;
		durationMs = duration;
		positionMs = 0;
		report(13, "0");
		report(4, time(durationMs));
		setState("STOPPED");
	}

	void play() {
		told.add("play");
		if (app)
			NativeStandIn.toApp(DramevikDLNADMRReflection.DMR_ACTION_PLAY, "0", "1");
		if (uri == null) {
			report(10, "701"); // transition not available
			return;
		}
		report(10, "0");
		setState("PLAYING");
	}

	void pause() {
		told.add("pause");
		if (app)
			NativeStandIn.toApp(DramevikDLNADMRReflection.DMR_ACTION_PAUSE, "0", "");
		if (!"PLAYING".equals(state)) {
			report(9, "701");
			return;
		}
		advance();
		report(9, "0");
		setState("PAUSED_PLAYBACK");
	}

	void stop() {
		told.add("stop");
		if (app)
			NativeStandIn.toApp(DramevikDLNADMRReflection.DMR_ACTION_STOP, "0", "");
		if (uri != null) {
			positionMs = 0;
			setState("STOPPED");
		}
		report(15, "0");
	}

	/** target as the controller sends it, "h:m:s" without padding. */
	void seek(String target) {
		String[] p = target.split(":");
		long ms;
		try {
			ms = p.length == 3 ? (Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2])) * 1000 : -1;
		} catch (NumberFormatException e) {
			ms = -1;
		}
		told.add("seek " + (ms < 0 ? target : time(ms)));
		if (ms < 0 || uri == null) {
			report(12, "711"); // illegal seek target
			return;
		}
		if (app)
			NativeStandIn.toApp(DramevikDLNADMRReflection.DMR_ACTION_SEEK, "0", "REL_TIME=" + time(ms));
		positionMs = durationMs > 0 ? Math.min(ms, durationMs) : ms;
		lastTick = System.currentTimeMillis();
		report(12, "0");
		report(5, time(positionMs));
	}

	void setVolume(String value) {
		try {
			volume = Math.max(0, Math.min(100, Integer.parseInt(value.trim())));
		} catch (NumberFormatException e) {
			report(22, "600"); // argument value invalid
			return;
		}
		told.add("volume " + volume);
		if (app)
			NativeStandIn.toApp(DramevikDLNADMRReflection.DMR_ACTION_SETVOLUME, "0", "" + volume);
		report(22, "0");
	}

	void setMute(String value) {
		mute = "true".equalsIgnoreCase(value) || "1".equals(value);
		told.add("mute " + mute);
		if (app)
			NativeStandIn.toApp(DramevikDLNADMRReflection.DMR_ACTION_SETMUTE, "0", mute ? "1" : "0");
		report(20, "0");
	}

	void getVolume() {
		if (app)
			NativeStandIn.toApp(DramevikDLNADMRReflection.DMR_ACTION_GETVOLUME, "0", "");
		report(23, "" + volume);
	}

	void getMute() {
		report(21, mute ? "true" : "false");
	}

	/** Every second from the stand-in's timer: while playing, report position and duration. */
	void tick() {
		if (!"PLAYING".equals(state))
			return;
		advance();
		if (durationMs > 0 && positionMs >= durationMs) {
			positionMs = 0;
			setState("STOPPED");
		} else {
			report(5, time(positionMs));
			report(4, time(durationMs));
		}
	}

	private void advance() {
		long now = System.currentTimeMillis();
		positionMs += now - lastTick;
		lastTick = now;
	}

	private void setState(String s) {
		if (!s.equals(state)) {
			state = s;
			lastTick = System.currentTimeMillis();
			report(24, s);
		}
	}

	private void report(int cb, String value) {
		NativeStandIn.report(this, cb, value);
	}

	/** UPnP time "H:MM:SS". */
	static String time(long ms) {
		long s = ms / 1000;
		return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}
}
