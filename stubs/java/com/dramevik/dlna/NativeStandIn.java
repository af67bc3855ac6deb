package com.dramevik.dlna;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the native DLNA library (libdramevik-dlna, a UPnP stack: control point, media
 * server and media renderer). The C stand-in in stubs/native hands every JNI function of
 * DramevikDLNAJniProxy over to the same-named static method here, which models a small home
 * network (notes dlna-vlc-voice-remote.md §1 is the contract):
 * <ul>
 * <li>media servers: one for each folder named in the system property {@code dlna.media.folders}
 * (paths separated by File.pathSeparator; read at each _startDMC), named "&lt;folder&gt; (home NAS)",
 * uuid "uuid:" + a name-based UUID of the path; and the app's own server between _startServer and
 * _stopServer (name = the prefix argument, uuid = the udn, sharing the folder given as url). Each
 * lists its real subfolders and media files (StandInMediaServer) with http URLs served on
 * 127.0.0.1;</li>
 * <li>renderers: the plain renderer "Living Room TV", which records and acknowledges what it is
 * told, and the app's own renderer between _startMediaRender and _stopMediaRender, which hands the
 * actions over to DramevikDLNADMRReflection (StandInRenderer);</li>
 * <li>the controller: device lists (266/268), the current server and renderer (267/269/270/271),
 * browsing (273, results only through callback 25), and the renderer commands, answered through
 * DramevikDLNADMCReflection from the stand-in's own thread; while a renderer plays, a timer
 * reports its position and duration (5, 4) every second, and state changes (24) as they
 * happen.</li>
 * </ul>
 * _startDMC starts a fresh network, as in a new app process: a test sets dlna.media.folders
 * before the app starts. The small test API at the end says what the plain renderer was told and
 * plays the part of another control point pushing to the app's renderer.
 */
public class NativeStandIn {
	public static final String PLAIN_RENDERER_NAME = "Living Room TV";

	private static final ScheduledExecutorService net = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "dlna-stand-in");
			t.setDaemon(true);
			return t;
		}
	});
	private static boolean log;
	private static volatile boolean dmcRunning;
	private static final List<StandInMediaServer> servers = new ArrayList<StandInMediaServer>();
	private static final List<StandInRenderer> renderers = new ArrayList<StandInRenderer>();
	private static StandInMediaServer ownServer;
	private static StandInRenderer plainRenderer, ownRenderer;
	private static volatile StandInMediaServer currentDms;
	private static volatile StandInRenderer currentDmr;
	private static String cwd = "0";
	private static Map<String, JSONObject> lastBrowse = new HashMap<String, JSONObject>();

	static {
		net.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (NativeStandIn.class) {
						for (StandInRenderer r : renderers)
							r.tick();
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}, 1, 1, TimeUnit.SECONDS);
	}

	static synchronized boolean _enableLogPrint(boolean enable) {
		log = enable;
		return true;
	}

	static synchronized int _startMediaRender(String friendName, String udn) {
		_stopMediaRender();
		ownRenderer = new StandInRenderer(friendName, udn, true);
		renderers.add(ownRenderer);
		emit(1, udn, "");
		return 0;
	}

	static synchronized int _stopMediaRender() {
		if (ownRenderer == null)
			return -1;
		renderers.remove(ownRenderer);
		if (currentDmr == ownRenderer)
			currentDmr = null;
		emit(1, ownRenderer.uuid, "");
		ownRenderer = null;
		return 0;
	}

	/** Icons are not modelled (no caller): devices have no icon url. */
	static int _MediaRenderAddIcon(String mimetype, int width, int height, int depth, String prefix, String icon, String httproot) {
		return 0;
	}

	/** No caller and no defined codes: the app's renderer reports no state of its own. */
	static boolean _responseGenaEvent(int cmd, byte[] action, byte[] msg) {
		return false;
	}

	static synchronized int _startDMC() {
		for (StandInMediaServer s : servers)
			s.close();
		servers.clear();
		renderers.clear();
		ownServer = null;
		ownRenderer = null;
		currentDms = null;
		currentDmr = null;
		cwd = "0";
		lastBrowse = new HashMap<String, JSONObject>();
		for (String path : System.getProperty("dlna.media.folders", "").split(File.pathSeparator)) {
			File folder = new File(path);
			if (path.length() > 0 && folder.isDirectory())
				servers.add(server(folder.getName() + " (home NAS)", "uuid:" + uuid("dms " + folder.getAbsolutePath()), folder));
		}
		plainRenderer = new StandInRenderer(PLAIN_RENDERER_NAME, "uuid:" + uuid("dmr " + PLAIN_RENDERER_NAME), false);
		renderers.add(plainRenderer);
		dmcRunning = true;
		// the devices answer the control point's search: one list change each
		for (StandInMediaServer s : servers)
			emit(0, s.uuid, "");
		emit(1, plainRenderer.uuid, "");
		return 0;
	}

	static synchronized int _stopDMC() {
		dmcRunning = false;
		currentDms = null;
		currentDmr = null;
		return 0;
	}

	static synchronized String _DMCControlEvent(int cmd, String action, String value) {
		if (log)
			System.out.println("dlna stand-in: command " + cmd + " " + action + " " + value);
		StandInRenderer r = currentDmr;
		try {
			switch (cmd) {
			case 266:
			case 268: {
				JSONArray array = new JSONArray();
				for (Device d : cmd == 266 ? servers : renderers)
					array.put(d.json());
				return array.toString();
			}
			case 267:
				currentDms = find(servers, action);
				cwd = "0";
				return "";
			case 269:
				currentDmr = find(renderers, action);
				return "";
			case 270:
			case 271: {
				Device d = cmd == 270 ? currentDms : currentDmr;
				return d == null ? "" : d.json().toString();
			}
			case 272:
				browse(action, cwd);
				return "";
			case 273:
				cwd = action;
				browse(action, action);
				return "";
			case 276:
				cwd = "0";
				return "";
			case 275:
				if (r != null)
					open(r, action);
				return "";
			}
			if (r != null) {
				switch (cmd) {
				case 257: r.stop(); break;
				case 258: r.play(); break;
				case 259: r.pause(); break;
				case 260: r.seek(action); break;
				case 261: r.setVolume(action); break;
				case 262: r.setMute(action); break;
				case 285: r.getMute(); break;
				case 286: r.getVolume(); break;
				}
			}
			return "";
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static synchronized int _startServer(String iconPath, String prefix, String udn, String url) {
		_stopServer();
		ownServer = server(prefix, udn, new File(url));
		servers.add(ownServer);
		emit(0, udn, "");
		return 0;
	}

	static synchronized int _stopServer() {
		if (ownServer == null)
			return -1;
		ownServer.close();
		servers.remove(ownServer);
		if (currentDms == ownServer)
			currentDms = null;
		emit(0, ownServer.uuid, "");
		ownServer = null;
		return 0;
	}

	/** Icons are not modelled (no caller): devices have no icon url. */
	static int _MediaServerAddIcon(String mimetype, int width, int height, int depth, String prefix, String icon, String httproot) {
		return 0;
	}

	/** Unreachable from Java (no wrapper). */
	static int _setHttpServerUrl(String url) {
		return 0;
	}

	private static StandInMediaServer server(String name, String uuid, File folder) {
		try {
			return new StandInMediaServer(name, uuid, folder);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String uuid(String seed) {
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
	}

	private static <T extends Device> T find(List<T> devices, String uuid) {
		for (T d : devices)
			if (d.uuid.equalsIgnoreCase(uuid))
				return d;
		return null;
	}

	/** Browses id on the current server; the result goes out as callback 25 with value. */
	private static void browse(String value, String id) throws JSONException {
		StandInMediaServer s = currentDms;
		JSONArray array = s == null ? null : s.browse(id);
		lastBrowse = new HashMap<String, JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++)
			lastBrowse.put(array.getJSONObject(i).getString("id"), array.getJSONObject(i));
		emit(25, value, array == null ? "[]" : array.toString());
	}

	/** OPEN_ITEM: an item id of the last browse result (or a URI) is set on the renderer. */
	private static void open(StandInRenderer r, String id) throws JSONException {
		JSONObject item = lastBrowse.get(id);
		String url = id, title = id, cls = StandInMediaServer.upnpClass(id);
		if (item != null) {
			JSONObject res = item.getJSONObject("mediaobject").getJSONArray("m_Resources").optJSONObject(0);
			url = res == null ? "" : res.getString("m_Resources_m_Uri");
			title = item.getString("name");
			cls = item.getString("m_ObjectClass_type");
		}
		if (url.startsWith("http://"))
			r.open(url, StandInMediaServer.didl(id, title, cls, url), cls);
		else
			report(r, 13, "714"); // no such resource
	}

	/** Runs a task on the stand-in's own thread. */
	static void later(Runnable task) {
		net.execute(task);
	}

	/** A callback to the controller, from the stand-in's own thread. */
	private static void emit(final int cmd, final String action, final String msg) {
		later(new Runnable() {
			@Override
			public void run() {
				deliver(cmd, action, msg);
			}
		});
	}

	private static void deliver(int cmd, String action, String msg) {
		if (!dmcRunning)
			return;
		if (log)
			System.out.println("dlna stand-in: callback " + cmd + " " + action + " " + msg);
		try {
			DramevikDLNADMCReflection.onDMCActionReflection(cmd, action, msg);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/** A renderer's answer or event; the controller hears only its current renderer. */
	static void report(final StandInRenderer r, final int cmd, final String value) {
		later(new Runnable() {
			@Override
			public void run() {
				if (r == currentDmr)
					deliver(cmd, value, "");
			}
		});
	}

	/** An action for the app's own renderer, handed over from the stand-in's own thread. */
	static void toApp(final int action, final String value, final String data) {
		later(new Runnable() {
			@Override
			public void run() {
				try {
					DramevikDLNADMRReflection.onDMRActionReflection(action, value, data);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}

	/** A device of the network, as the device lists and 270/271 give it (no icons modelled). */
	static class Device {
		final String name;
		final String uuid;

		Device(String name, String uuid) {
			this.name = name;
			this.uuid = uuid;
		}

		JSONObject json() throws JSONException {
			return new JSONObject().put("name", name).put("uuid", uuid).put("iconurl", "");
		}
	}

	// ---- test API ----

	/** What the plain renderer has been told since _startDMC: "open &lt;url&gt;", "play", "pause",
	 * "seek H:MM:SS", "volume N", "mute true|false", "stop". */
	public static List<String> plainRendererCommands() {
		StandInRenderer r = plainRenderer;
		return r == null ? new ArrayList<String>() : new ArrayList<String>(r.told);
	}

	/** Another control point sets url (DIDL built from title and upnpClass) on the app's renderer
	 * and plays it; false when the app's renderer is not running. */
	public static synchronized boolean pushToAppRenderer(String url, String title, String upnpClass) {
		if (ownRenderer == null)
			return false;
		ownRenderer.open(url, StandInMediaServer.didl("pushed", title, upnpClass, url), upnpClass);
		ownRenderer.play();
		return true;
	}

	/** Another control point stops the app's renderer; false when it is not running. */
	public static synchronized boolean stopAppRenderer() {
		if (ownRenderer == null)
			return false;
		ownRenderer.stop();
		return true;
	}
}
