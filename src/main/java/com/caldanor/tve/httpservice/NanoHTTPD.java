/*
 * Handles a single HTTP request from the set-top box on one accepted socket. run reads the request
 * line, the headers and the body by hand, and serve routes on the path without its query string.
 * The parsed result leaves through HttpService's static send methods. HttpService.context must be
 * set before a request arrives, as serve reads the files directory from it. Each instance owns its
 * socket and closes it when run ends, so one instance serves one request.
 */
package com.caldanor.tve.httpservice;

import android.util.Log;
import android.util.Xml;

import com.caldanor.tve.ChannelEntity;
import com.caldanor.tve.ChannelTypeEntity;
import com.caldanor.tve.EpgEntity;
import com.caldanor.tve.ReadChannelXML;
import com.caldanor.tve.ReadEpgXML;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Serves one request that the STB posts to the app's callback port: an XML body to /STBInfo,
 * /channellist or /epgs, which is parsed and passed on through HttpService's broadcasts.
 *
 * Bodies: /STBInfo carries the STB info as the attributes of a <STBInfo> element
 * (transcode, tveprotocol, tveport, TVEStartWithChannelNoAble); /channellist carries
 * <Channel .../> elements (see ReadChannelXML) and the channel types as
 * <ChannelType id=".." name=".." icon=".."/> elements; /epgs carries tsid="" sid="" date=""
 * and <epg .../> elements (see ReadEpgXML).
 */
public class NanoHTTPD implements Runnable {
	private static final String TAG = "NanoHTTPD";

	private static final String ACTION_STB_INFO = "com.caldanor.tve.action.stbinfo";
	private static final String ACTION_CHANNEL_LIST = "com.caldanor.tve.action.channellist";
	private static final String ACTION_CHANNEL_TYPE_LIST = "com.caldanor.tve.action.channeltypelist";
	private static final String ACTION_EPG_DATA = "com.caldanor.tve.action.epgdata";

	private Socket mySocket;

	public NanoHTTPD(Socket s) {
		mySocket = s;
	}

	/**
	 * Reads the request line and the headers, then Content-Length bytes of body, or up to the end
	 * of the stream when there is no Content-Length. Always answers 200 and closes.
	 */
	@Override
	public void run() {
		try {
			InputStream in = mySocket.getInputStream();
			String requestLine = readLine(in);
			// Stays -1 when no Content-Length header is seen, which makes the body loop read until
			// the peer closes.
			int contentLength = -1;
			String line;
			// Header reading stops at the first empty line, or at the end of the stream; header
			// names are matched case-insensitively.
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
					// A non-numeric value throws NumberFormatException, which the outer catch
					// logs; then no reply is written and only the socket is closed.
					contentLength = Integer.parseInt(line.substring(colon + 1).trim());
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (contentLength < 0 || body.size() < contentLength) {
				// Never reads past the declared length, so bytes after the body stay unread; with
				// Content-Length 5000 the reads are 4096 and then 904.
				int max = contentLength < 0 ? buf.length : Math.min(buf.length, contentLength - body.size());
				int n = in.read(buf, 0, max);
				// A peer that closes early leaves a short body, which is still served.
				if (n == -1)
					break;
				body.write(buf, 0, n);
			}
			Log.i(TAG, requestLine);
			// The path is the second space-separated token, as in "POST /epgs HTTP/1.1"; a request
			// line without a space throws, and the outer catch logs it.
			serve(requestLine.split(" ")[1], body.toString("UTF-8"));

			OutputStream out = mySocket.getOutputStream();
			// Reached even when the body could not be parsed, because serve catches its own
			// errors.
			out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
			out.flush();
		} catch (Exception e) {
			Log.e(TAG, "request failed: " + e);
		}
		// Runs after both success and failure, so the socket is always closed.
		stop();
	}

	public void stop() {
		try {
			mySocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void serve(String uri, String body) {
		int q = uri.indexOf('?');
		// "/epgs?x=1" is routed as "/epgs".
		String path = q < 0 ? uri : uri.substring(0, q);
		try {
			// The parsed files go to the app's own files directory.
			String dir = HttpService.context.getFilesDir().getPath() + "/";
			if (path.equalsIgnoreCase("/STBInfo")) {
				HashMap<String, String> params = new HashMap<String, String>();
				// Several STBInfo elements merge into one map, and a later element's attribute
				// replaces an earlier one with the same name.
				for (HashMap<String, String> attrs : readElements(body, "STBInfo")) {
					params.putAll(attrs);
				}
				HttpService.sendSTBInfoBroadcast(ACTION_STB_INFO, params);
			} else if (path.equalsIgnoreCase("/channellist")) {
				// The list returned by writeFileSdcard is what gets broadcast; the same body is
				// parsed again below for the types.
				ArrayList<ChannelEntity> channels = ReadChannelXML.writeFileSdcard(dir + "Channel.xml", body);
				ArrayList<ChannelTypeEntity> types = new ArrayList<ChannelTypeEntity>();
				for (HashMap<String, String> attrs : readElements(body, "ChannelType")) {
					ChannelTypeEntity type = new ChannelTypeEntity();
					// An absent attribute leaves that field null.
					type.setTypeID(attrs.get("id"));
					type.setTypeName(attrs.get("name"));
					type.setTypeIcon(attrs.get("icon"));
					types.add(type);
				}
				// The type list is sent even when empty, and before the channels, so it is in place
				// when the channel list is announced.
				HttpService.sendChannelTypeBroadcast(ACTION_CHANNEL_TYPE_LIST, types);
				HttpService.sendChannelBroadcast(ACTION_CHANNEL_LIST, channels);
			} else if (path.equalsIgnoreCase("/epgs")) {
				// The file name is derived from the body itself, so each channel and date can get
				// its own file.
				String name = ReadEpgXML.epgFileName(body);
				ArrayList<EpgEntity> epgs = ReadEpgXML.writeFileSdcard(dir + name, body);
				HttpService.senEpgBroadcase(ACTION_EPG_DATA, epgs, name);
			} else {
				Log.e(TAG, "unknown path " + path);
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot parse " + path + ": " + e);
		}
	}

	/**
	 * The attributes of every element with the given name, one map per element.
	 */
	private static ArrayList<HashMap<String, String>> readElements(String xml, String name) throws Exception {
		// Each call parses the whole document from the start, so asking for two element names
		// costs two passes.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			// Matching is on the exact, case-sensitive element name at any depth.
			if (event == XmlPullParser.START_TAG && name.equals(parser.getName())) {
				HashMap<String, String> attrs = new HashMap<String, String>();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					// Attributes are keyed by their raw names; a repeated name keeps the last
					// value.
					attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				list.add(attrs);
			}
			event = parser.next();
		}
		return list;
	}

	/**
	 * One header line without its CR LF (or bare LF), or null at the end of the stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		// Reads one byte at a time and stops at the LF, so the stream is left exactly at the start
		// of the next line or of the body.
		while ((c = in.read()) != -1 && c != '\n') {
			line.write(c);
		}
		// A last line without LF is still returned; null comes only when not a single byte was
		// left.
		if (c == -1 && line.size() == 0)
			return null;
		String s = line.toString("UTF-8");
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}
}
