package standin.stb;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.World;

/**
 * Stands in for the set-top box (STB), the device on the LAN that the app finds, pairs with and
 * drives. It listens on one loopback address (127.0.0.2) only: UDP 6023 answers discovery, TCP 8010
 * carries the control link. Its channels and daily schedule come from the world data file
 * (standin.World: type, channel and slot records). It pairs a phone with a code that it prints,
 * POSTs its STB info, channel list and guide as XML to the app's callback server at the link's
 * peer address (port and path from the request's responseUrl), and prints one line for each key,
 * channel change, TVE start/stop and shared media URL it receives.
 *
 * Run: java -cp target/classes standin.stb.SetTopBox stubs/world.txt [bind address]
 */
public class SetTopBox {

	static final int CONTROL_PORT = 8010;
	static final int DISCOVERY_PORT = 6023;
	/** What getSTBInfo reports: transcode choices (best first), TVE protocol and port. */
	static final String TRANSCODE = "1080p,720p,480p";
	static final String TVE_PROTOCOL = "http";
	static final String TVE_PORT = "8905";

	private static final Pattern RESPONSE_URL = Pattern.compile("responseUrl=\"http://[^\":/]*(?::(\\d+))?([^\"]*)\"");
	private static final Map<Integer, String> KEY_NAMES = new HashMap<Integer, String>();
	static {
		String[] names = ("28 ENTER 103 UP 108 DOWN 105 LEFT 106 RIGHT 14 RETURN 119 PLAY 102 MENU 124 VOLDOWN"
				+ " 125 VOLUP 87 REWIND 88 FORWARD 104 PAGEUP 109 PAGEDOWN 59 F1 60 F2 61 F3 62 F4 55 * 64 #"
				+ " 50 MUTE 67 CHANNELUP 12 CHANNELDOWN 20 ESC").split(" ");
		for (int i = 0; i < names.length; i += 2)
			KEY_NAMES.put(Integer.valueOf(names[i]), names[i + 1]);
	}

	private final String address;
	private final World world;
	private final ServerSocket server;
	private final DatagramSocket discovery;
	private final ExecutorService callbacks = Executors.newSingleThreadExecutor(r -> daemon("stb-callback", r));
	private final List<String> lines = new ArrayList<String>();
	private final Set<String> pairedDevices = new HashSet<String>();
	private final Random random = new Random();
	private Socket link;
	private String pendingDevice;
	private String code;
	private String channel;
	private String digits = "";
	private volatile boolean stopped;

	public static void main(String[] args) throws Exception {
		start(args.length > 1 ? args[1] : "127.0.0.2", new File(args[0]));
		Thread.currentThread().join();
	}

	/** Loads the world, binds both ports on the address and starts serving. */
	public static SetTopBox start(String address, File world) throws IOException {
		return new SetTopBox(address, World.load(world));
	}

	private SetTopBox(String address, World world) throws IOException {
		this.address = address;
		this.world = world;
		List<String[]> channels = world.all("channel");
		channel = channels.isEmpty() ? "" : channels.get(0)[2];
		InetAddress bind = InetAddress.getByName(address);
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(bind, CONTROL_PORT));
		// Set before binding, so the app's own discovery socket on port 6023 can share the port.
		discovery = new DatagramSocket(null);
		discovery.setReuseAddress(true);
		try {
			discovery.bind(new InetSocketAddress(bind, DISCOVERY_PORT));
		} catch (IOException e) {
			server.close();
			throw e;
		}
		daemon("stb-control", this::acceptLinks).start();
		daemon("stb-discovery", this::answerDiscovery).start();
		print("on " + address + " (control TCP " + CONTROL_PORT + ", discovery UDP " + DISCOVERY_PORT + "), "
				+ channels.size() + " channels, showing channel " + channel);
	}

	/** Closes every socket, so both ports are free again. */
	public void stop() {
		stopped = true;
		close(server);
		discovery.close();
		synchronized (this) {
			close(link);
		}
		callbacks.shutdownNow();
	}

	/** The number of the channel the box shows. */
	public synchronized String currentChannel() {
		return channel;
	}

	/** The last pairing code printed, or null. */
	public synchronized String pairingCode() {
		return code;
	}

	/** Every line printed so far. */
	public List<String> lines() {
		synchronized (lines) {
			return new ArrayList<String>(lines);
		}
	}

	private void print(String line) {
		synchronized (lines) {
			lines.add(line);
		}
		System.out.println("[STB] " + line);
	}

	private void acceptLinks() {
		while (!stopped) {
			try {
				final Socket s = server.accept();
				// One phone at a time: a new link replaces the old one.
				synchronized (this) {
					close(link);
					link = s;
				}
				daemon("stb-link", () -> serve(s)).start();
			} catch (IOException e) {
				// closed by stop
			}
		}
	}

	/** Reads pipelined requests: a GET ends at a blank line, a POST body after Content-Length bytes. */
	private void serve(Socket s) {
		String peer = s.getInetAddress().getHostAddress();
		print("link from " + peer);
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String request;
			while ((request = readLine(in)) != null) {
				if (request.length() == 0)
					continue;
				String header;
				int length = 0;
				while ((header = readLine(in)) != null && header.length() > 0)
					if (header.toLowerCase().startsWith("content-length:"))
						length = Integer.parseInt(header.substring(15).trim());
				String body = request.startsWith("POST ") ? read(in, length) : "";
				String reply = null;
				try {
					reply = handle(request, body, peer);
				} catch (RuntimeException e) {
					print("bad request " + request + ": " + e);
				}
				if (reply != null) {
					out.write((reply + "\r\n").getBytes("UTF-8"));
					out.flush();
				}
			}
		} catch (IOException e) {
			// the link was closed
		}
		close(s);
		print("link from " + peer + " closed");
	}

	/** Acts on one request; returns the line to answer, or null (only pairing is answered). */
	private synchronized String handle(String request, String body, String peer) {
		int from = request.indexOf(' ') + 1;
		int to = request.lastIndexOf(" HTTP/");
		// Paths may start with "//".
		String target = request.substring(from, to > from ? to : request.length()).replaceFirst("^/*", "");
		int q = target.indexOf('?');
		String name = q < 0 ? target : target.substring(0, q);
		String query = q < 0 ? "" : target.substring(q + 1);
		if (name.equalsIgnoreCase("ConnSTB")) {
			String device = param(query, "deviceID");
			if (pairedDevices.contains(device)) {
				print("device " + device + " is paired");
				return "Vefification ok";
			}
			pendingDevice = device;
			code = String.valueOf(1000 + random.nextInt(9000));
			print("pairing code for device " + device + ": " + code);
			return "Connect ok";
		} else if (name.equalsIgnoreCase("VeriPhone")) {
			String given = param(query, "VeriCode");
			if (code != null && code.equals(given)) {
				pairedDevices.add(pendingDevice);
				print("device " + pendingDevice + " paired");
				return "Vefification ok";
			}
			print("wrong pairing code " + given);
			return "Vefification failed";
		} else if (name.equalsIgnoreCase("getSTBInfo")) {
			callback(name, peer, body, "<STBInfo" + attr("transcode", TRANSCODE) + attr("tveprotocol", TVE_PROTOCOL)
					+ attr("tveport", TVE_PORT) + attr("TVEStartWithChannelNoAble", "") + "/>");
		} else if (name.equalsIgnoreCase("GetChannelList")) {
			callback(name, peer, body, channelList());
		} else if (name.equalsIgnoreCase("getEpgs")) {
			callback(name, peer, body, guide(arg(body, "\\btsid"), arg(body, "\\bsid"), arg(body, "\\bdate")));
		} else if (name.equalsIgnoreCase("SendKey")) {
			key(Integer.parseInt(param(query, "KEY").trim()));
		} else if (name.equalsIgnoreCase("playChannel")) {
			print("playChannel: " + tune(param(query, "chno")));
		} else if (name.equalsIgnoreCase("TVEStart")) {
			String chno = param(query, "chno");
			print("TVE start: streaming " + tune(chno == null ? channel : chno) + " over " + TVE_PROTOCOL
					+ " port " + TVE_PORT + (param(query, "transcode") == null ? "" : ", transcode " + param(query, "transcode")));
		} else if (name.equalsIgnoreCase("TVEStop")) {
			print("TVE stop");
		} else if (name.matches("(?i)Send(Music|Video|Image)")) {
			print("showing " + name.substring(4).toLowerCase() + " " + query.replaceFirst("^url=", "").replaceFirst("&pos=\\d*$", ""));
		} else {
			print("unknown request " + target);
		}
		return null;
	}

	private void key(int key) {
		if (key >= 2 && key <= 11) {
			digits += (key - 1) % 10;
			print("key " + key + " (" + (key - 1) % 10 + "), number so far " + digits);
		} else if (key == 28 && digits.length() > 0) {
			print("key 28 (ENTER): " + tune(digits));
			digits = "";
		} else if (key == 67 || key == 12) {
			List<String[]> all = world.all("channel");
			int i = all.indexOf(channel(channel));
			String[] next = all.isEmpty() ? null : all.get((i + (key == 67 ? 1 : all.size() - 1)) % all.size());
			print("key " + key + " (" + KEY_NAMES.get(key) + "): " + (next == null ? "no channels" : tune(next[2])));
		} else {
			digits = "";
			print("key " + key + " (" + (KEY_NAMES.containsKey(key) ? KEY_NAMES.get(key) : "unknown") + ")");
		}
	}

	/** Switches to the channel with this number, if there is one; says what the screen shows. */
	private String tune(String number) {
		String[] c = channel(number);
		if (c == null)
			return "no channel " + number + ", still channel " + channel;
		channel = c[2];
		return "channel " + c[2] + " " + c[3];
	}

	/** channel record: id, number, name, typeId, icon, regionIds; found by number (leading zeros ignored). */
	private String[] channel(String number) {
		String n = number == null ? "" : number.trim().replaceFirst("^0+(?=.)", "");
		for (String[] c : world.all("channel"))
			if (c[2].replaceFirst("^0+(?=.)", "").equals(n))
				return c;
		return null;
	}

	/** The channel types, then the channels; a channel's id is its number, tsid 1, sid its number. */
	private String channelList() {
		StringBuilder b = new StringBuilder();
		for (String[] t : world.all("type"))
			b.append("<ChannelType").append(attr("id", t[1])).append(attr("name", t[2])).append(attr("icon", t[3])).append("/>");
		for (String[] c : world.all("channel"))
			b.append("<Channel").append(attr("id", c[2])).append(attr("name", c[3])).append(attr("tsid", "1"))
					.append(attr("sid", c[2])).append(attr("type", "1")).append(attr("ChannelType", c[4]))
					.append(attr("icon", c[5])).append("/>");
		return b.toString();
	}

	/** The day's schedule of the channel whose sid is given (the same every day); durations in seconds. */
	private String guide(String tsid, String sid, String date) {
		StringBuilder b = new StringBuilder("<epgs").append(attr("tsid", tsid)).append(attr("sid", sid))
				.append(attr("date", date)).append(">");
		String[] c = channel(sid);
		for (String[] slot : world.all("slot"))
			if (c != null && slot[1].equals(c[1]))
				b.append("<epg").append(attr("starttime", slot[2]))
						.append(attr("duration", String.valueOf(Integer.parseInt(slot[3].trim()) * 60)))
						.append(attr("program", slot[5])).append("/>");
		return b.append("</epgs>").toString();
	}

	/** POSTs the answer, in a DOLPHIN message, to the peer at the port and path of responseUrl. */
	private void callback(final String action, String peer, String request, String content) {
		Matcher m = RESPONSE_URL.matcher(request);
		if (!m.find()) {
			print(action + ": no responseUrl");
			return;
		}
		final String url = "http://" + peer + ":" + (m.group(1) == null ? "80" : m.group(1)) + m.group(2);
		final String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><message module=\"DOLPHIN\" version=\"1.0\">"
				+ "<header action=\"" + action + "\" sequence=\"10000000001\" component-id=\"\"/><body>" + content
				+ "</body></message>";
		callbacks.execute(() -> {
			try {
				byte[] data = xml.getBytes("UTF-8");
				HttpURLConnection c = (HttpURLConnection) URI.create(url).toURL().openConnection();
				c.setConnectTimeout(5000);
				c.setReadTimeout(5000);
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
				c.setFixedLengthStreamingMode(data.length);
				OutputStream out = c.getOutputStream();
				out.write(data);
				out.close();
				int status = c.getResponseCode();
				c.disconnect();
				print(action + ": sent to " + url + " (HTTP " + status + ")");
			} catch (IOException e) {
				print(action + ": cannot send to " + url + ": " + e);
			}
		});
	}

	private void answerDiscovery() {
		byte[] buf = new byte[2000];
		while (!stopped) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				discovery.receive(p);
				String text = new String(p.getData(), 0, p.getLength(), "UTF-8");
				if (!text.contains("\"DiscoverSTB\"") || p.getSocketAddress().equals(discovery.getLocalSocketAddress()))
					continue;
				byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><message module=\"DOLPHIN\" version=\"1.0\">"
						+ "<header action=\"DiscoverSTB\" sequence=\"10000000001\" component-id=\"\"/><body><connection ipaddress=\""
						+ address + "\" port=\"" + CONTROL_PORT + "\" /></body></message>").getBytes("UTF-8");
				discovery.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
				print("discovery from " + p.getAddress().getHostAddress() + ":" + p.getPort() + ", answered " + address);
			} catch (IOException e) {
				// closed by stop
			}
		}
	}

	/** The value of key in a query string (values are not encoded), or null. */
	private static String param(String query, String key) {
		for (String part : query.split("&"))
			if (part.startsWith(key + "="))
				return part.substring(key.length() + 1);
		return null;
	}

	/** The value of an XML attribute in the request body, spaces around '=' allowed; "" if absent. */
	private static String arg(String body, String name) {
		Matcher m = Pattern.compile(name + "\\s*=\\s*\"([^\"]*)\"").matcher(body);
		return m.find() ? m.group(1) : "";
	}

	private static String attr(String name, String value) {
		return " " + name + "=\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;") + "\"";
	}

	/** One line without CR/LF, UTF-8; null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				line.write(c);
		return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
	}

	/** The next length bytes (fewer at the end of the stream), UTF-8. */
	private static String read(InputStream in, int length) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int c;
		while (body.size() < length && (c = in.read()) != -1)
			body.write(c);
		return body.toString("UTF-8");
	}

	private static Thread daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private static void close(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
