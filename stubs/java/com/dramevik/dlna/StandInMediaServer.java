package com.dramevik.dlna;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the native DLNA stand-in (see NativeStandIn): one media server of the modelled network.
 * It shares a folder: ObjectID "0" is the folder, every other id is a path relative to it
 * ("Music", "Music/song.mp3"). Folders and media files (audio, video, image by extension) are
 * listed; the files are served over http on 127.0.0.1 by one HttpServer for all servers.
 */
class StandInMediaServer extends NativeStandIn.Device implements HttpHandler {
	private static final Map<String, String> MIME = new HashMap<String, String>();
	static {
		String[] pairs = ("mp3 audio/mpeg m4a audio/mp4 aac audio/aac wav audio/wav ogg audio/ogg flac audio/flac "
				+ "wma audio/x-ms-wma amr audio/amr mid audio/midi mp4 video/mp4 m4v video/mp4 3gp video/3gpp "
				+ "mkv video/x-matroska avi video/x-msvideo mov video/quicktime wmv video/x-ms-wmv flv video/x-flv "
				+ "ts video/mp2t mpg video/mpeg mpeg video/mpeg webm video/webm jpg image/jpeg jpeg image/jpeg "
				+ "png image/png gif image/gif bmp image/bmp webp image/webp").split(" ");
		for (int i = 0; i < pairs.length; i += 2)
			MIME.put(pairs[i], pairs[i + 1]);
	}
	private static HttpServer http;
	private static int count;

	final File root;
	private final String path;

	StandInMediaServer(String name, String uuid, File root) throws IOException {
		super(name, uuid);
		this.root = root;
		synchronized (StandInMediaServer.class) {
			if (http == null) {
				http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				// started from a daemon thread, so its dispatcher thread is one too
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						http.start();
					}
				});
				t.setDaemon(true);
				t.start();
				try {
					t.join();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
			path = "/dms" + (++count) + "/";
			http.createContext(path, this);
		}
	}

	/** Ends the sharing: the server's URLs answer 404 from now on. */
	void close() {
		synchronized (StandInMediaServer.class) {
			http.removeContext(path);
		}
	}

	/** Media type of a file name by its extension, or null when it is no media file. */
	static String mimeOf(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? null : MIME.get(fileName.substring(dot + 1).toLowerCase());
	}

	/** UPnP class of a media file by its name, or "" when it is none. */
	static String upnpClass(String fileName) {
		String mime = mimeOf(fileName);
		return mime == null ? "" : mime.startsWith("audio/") ? "object.item.audioItem.musicTrack"
				: mime.startsWith("video/") ? "object.item.videoItem.movie" : "object.item.imageItem.photo";
	}

	/** The file for an ObjectID, or null when there is none inside the shared folder. */
	File resolve(String id) {
		try {
			File f = "0".equals(id) ? root : new File(root, id);
			String r = root.getCanonicalPath();
			String p = f.getCanonicalPath();
			return f.exists() && (p.equals(r) || p.startsWith(r + File.separator)) ? f : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** The listed children of a folder: folders first, then media files, each by name. */
	static List<File> children(File dir) {
		File[] files = dir.listFiles();
		List<File> list = new ArrayList<File>();
		for (File f : files == null ? new File[0] : files)
			if (!f.isHidden() && (f.isDirectory() || mimeOf(f.getName()) != null))
				list.add(f);
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory())
					return a.isDirectory() ? -1 : 1;
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		return list;
	}

	/** BrowseDirectChildren of an ObjectID: the entries in the format of notes §1.5c, or null. */
	JSONArray browse(String id) throws JSONException {
		File dir = resolve(id);
		if (dir == null || !dir.isDirectory())
			return null;
		JSONArray array = new JSONArray();
		for (File f : children(dir)) {
			String cls = f.isDirectory() ? "object.container.storageFolder" : upnpClass(f.getName());
			JSONArray res = new JSONArray();
			if (!f.isDirectory())
				res.put(new JSONObject().put("m_Resources_m_Uri", url(f)));
			array.put(new JSONObject()
					.put("id", "0".equals(id) ? f.getName() : id + "/" + f.getName())
					.put("name", f.getName())
					.put("iscontainer", f.isDirectory() ? "1" : "0")
					.put("childrencount", "" + (f.isDirectory() ? children(f).size() : 0))
					.put("m_ObjectClass_type", cls)
					.put("mediaobject", new JSONObject()
							.put("m_ObjectClass", new JSONObject().put("m_ObjectClass_type", cls))
							.put("m_Resources", res)));
		}
		return array;
	}

	String url(File f) {
		String rel = f.getAbsolutePath().substring(root.getAbsolutePath().length()).replace(File.separatorChar, '/');
		try {
			return new URI("http", null, "127.0.0.1", http.getAddress().getPort(), path + rel.substring(1), null, null)
					.toASCIIString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The DIDL-Lite metadata of one item, as a control point sends it with SetAVTransportURI. */
	static String didl(String id, String title, String upnpClass, String url) {
		String mime = mimeOf(url);
		return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
				+ " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"" + xml(id) + "\" parentID=\"-1\" restricted=\"1\">"
				+ "<dc:title>" + xml(title) + "</dc:title><upnp:class>" + xml(upnpClass) + "</upnp:class>"
				+ "<res protocolInfo=\"http-get:*:" + (mime == null ? "*" : mime) + ":*\">" + xml(url) + "</res></item></DIDL-Lite>";
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Serves GET and HEAD of the shared media files. */
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String rel = exchange.getRequestURI().getPath().substring(path.length());
			File f = rel.length() == 0 ? null : resolve(rel);
			if (f == null || !f.isFile() || mimeOf(f.getName()) == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", mimeOf(f.getName()));
			boolean head = "HEAD".equals(exchange.getRequestMethod());
			exchange.sendResponseHeaders(200, head || f.length() == 0 ? -1 : f.length());
			if (!head) {
				InputStream in = new FileInputStream(f);
				OutputStream out = exchange.getResponseBody();
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
				} finally {
					in.close();
				}
			}
		} finally {
			exchange.close();
		}
	}
}
