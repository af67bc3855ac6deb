/*
 * Drives the app's box control code against a local socket that plays the box. link() connects
 * TVEUtil's control link to a loopback listener and keeps the accepted end as peer, and reply()
 * writes lines there and makes the app read them as one reply. The tests check reply parsing, a
 * closed link, binding, POST framing, parsing of channel and guide XML, address checks and the
 * keys sent for a channel number. tearDown closes the link and resets static fields of
 * STBConnectHelper and STBChannelListHelper, because they outlive a test and would carry its
 * verification, channel list or change-in-progress flag into the next one.
 */
package com.caldanor.tve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldanor.tve.httpservice.HttpService;
import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.util.Constant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** The rules the box jobs rest on: control-link replies, the box's XML, channel-number keys, a closed link. */
@RunWith(RobolectricTestRunner.class)
public class SetTopBoxRulesTest {

	/**
	 * The loopback listener that link() opens; it stays null in a test that never links, which is
	 * why tearDown checks it before closing.
	 */
	private ServerSocket server;
	/**
	 * The accepted end of the app's control link: what the app sends arrives here, and what the
	 * test writes here is what the app reads as the box's reply.
	 */
	private Socket peer;

	@After
	public void tearDown() throws Exception {
		// The control link is reached through static TVEUtil calls, so it is closed here or the
		// next test would find it still open.
		TVEUtil.closeConnect();
		if (server != null)
			server.close();
		// channelNumberKeys sets these three static fields, so they go back to not verified, no
		// channel list and no change in progress.
		ReflectionHelpers.setStaticField(STBConnectHelper.class, "isSTBVerified", false);
		ReflectionHelpers.setStaticField(STBChannelListHelper.class, "localSTBChannelList", null);
		ReflectionHelpers.setStaticField(STBChannelListHelper.class, "programChanging", false);
	}

	/** Connects the app's control link to a plain socket that plays the box. */
	private void link() throws Exception {
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// The app connects first; its connection waits in the backlog of 5, so the accept below
		// returns at once.
		assertTrue(TVEUtil.socketTCP.connectSTB("127.0.0.1", server.getLocalPort()));
		peer = server.accept();
	}

	/**
	 * Writes CRLF-ended lines as the box would, then has the app read them on this thread, and
	 * returns recvFromStb's verdict.
	 */
	private boolean reply(String lines) throws Exception {
		OutputStream out = peer.getOutputStream();
		out.write(lines.getBytes("UTF-8"));
		out.flush();
		return TVEUtil.socketTCP.recvFromStb();
	}

	@Test
	public void controlLinkReplyRules() throws Exception {
		link();
		// A connect reply counts as a reply but does not mark a past connection; only the
		// verification reply sets isPastConnected.
		assertTrue(reply("Connect ok\r\n"));
		assertFalse(SocketTCP.isPastConnected);
		assertTrue(reply("Vefification ok\r\n"));
		assertTrue(SocketTCP.isPastConnected);
		// A SendMusic reply leaves "music" as the value that callers read through getRtnValue.
		assertTrue(reply("SendMusic ok\r\n"));
		assertEquals("music", TVEUtil.socketTCP.getRtnValue());
		// "OK" in capitals is not a reply; a GET line is taken from its last GET
		assertTrue(reply("HTTP/1.1 200 OK\r\nx GET /ChangeChannel?chno=3\r\n"));
		assertEquals("GET /ChangeChannel?chno=3", TVEUtil.socketTCP.getRtnValue());
		// a refusal without "ok" fails after the 5 s read timeout
		long start = System.currentTimeMillis();
		assertFalse(reply("Vefification failed\r\n"));
		// Checking for 4900 ms rather than 5000 ms leaves room for clock granularity between the
		// two readings.
		assertTrue(System.currentTimeMillis() - start >= 4900);
	}

	@Test
	public void whenTheBoxClosesTheLink() throws Exception {
		link();
		peer.close();
		// read: end of stream is no reply, at once; the wait for a channel change ends too
		long start = System.currentTimeMillis();
		assertFalse(TVEUtil.socketTCP.recvFromStb());
		// Under 5000 ms shows that the end of stream was seen directly and not waited out by the
		// read timeout.
		assertTrue(System.currentTimeMillis() - start < 5000);
		// isChanged runs on its own daemon thread, so a wait that never ended fails the join check
		// below instead of hanging the run.
		Thread changeWait = new Thread(TVEUtil.socketTCP::isChanged);
		changeWait.setDaemon(true);
		changeWait.start();
		changeWait.join(5000);
		assertFalse(changeWait.isAlive());
		// the link still counts as connected until a write fails; then it is dropped
		assertTrue(TVEUtil.isConnected());
		// A write to a closed peer can succeed once or twice while the local buffer takes it, so
		// up to 20 ENTER key sends, 50 ms apart, give the failure time to show.
		for (int i = 0; i < 20 && TVEUtil.isConnected(); i++) {
			TVEUtil.sendDataToSTBWithValue("/SendKey?KEY=28");
			Thread.sleep(50);
		}
		assertFalse(TVEUtil.isConnected());
	}

	@Test
	public void aBindThatGetsNoAnswerIsNotABinding() throws Exception {
		link();
		// Holds arg1 of the message the handler gets, with -1 meaning no message yet; it is an
		// array so the anonymous handler can write to it.
		final int[] code = { -1 };
		// The handler is on the main looper, so its message is only delivered while Host.waitFor
		// runs that looper.
		TVEUtil.bingStb(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				code[0] = msg.arg1;
			}
		});
		// The bind request reaches the box as a GET line carrying the device ID; closing right
		// after it gives the app no answer at all.
		assertTrue(new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine().startsWith("GET /ConnSTB?deviceID="));
		peer.close();
		// 8000 ms leaves room beyond the 5 s read timeout before the app reports.
		assertTrue(Host.waitFor(() -> code[0] != -1, 8000));
		assertEquals(0, code[0]); // 1 is "bound before"
	}

	/** One POST as an HTTP server reads it: request line, headers, then Content-Length characters. */
	private static String post(BufferedReader in, String path) throws Exception {
		// The request line must match exactly, including HTTP/1.1; headers follow up to the empty
		// line that ends them.
		assertEquals("POST /" + path + " HTTP/1.1", in.readLine());
		// Without a Content-Length header the length stays 0, so an undeclared body reads as
		// empty.
		int length = 0;
		for (String header = in.readLine(); !header.isEmpty(); header = in.readLine())
			if (header.startsWith("Content-Length:"))
				length = Integer.parseInt(header.substring(15));
		char[] body = new char[length];
		// read can return fewer characters than asked for, so the loop adds up what each call
		// returns until exactly length characters are in; the next POST then starts at its own
		// request line.
		for (int n = 0; n < length; n += in.read(body, n, length - n))
			;
		return new String(body);
	}

	@Test
	public void postsDeclareTheLengthOfTheirBodies() throws Exception {
		link();
		// A 5 s read timeout makes a missing or short body fail the test instead of blocking it.
		peer.setSoTimeout(5000);
		// back to back on the one link, as after pairing
		assertTrue(TVEUtil.requestSTBInfo(Host.app(), null) && TVEUtil.requestChannelList(Host.app(), null)
				&& TVEUtil.requestEPGList(Host.app(), null, "1", "11", "2026-12-16"));
		BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
		for (String path : new String[] { "getSTBInfo", "GetChannelList", "getEpgs" }) {
			String body = post(in, path);
			// Each body must be a whole XML document that ends with its message element; a wrong
			// length would cut it short or take in the next request line.
			assertTrue(body, body.startsWith("<?xml") && body.endsWith("</message>"));
		}
	}

	@Test
	public void theCallbackServiceTakesASecondStart() {
		ServiceController<HttpService> service = Robolectric.buildService(HttpService.class).create();
		try {
			// Start ids 1 and 2 on one created service; the test passes if the second start throws
			// nothing, and destroy runs either way.
			service.startCommand(0, 1).startCommand(0, 2);
		} finally {
			service.destroy();
		}
	}

	@Test
	public void aSearchThatCannotFindItsBroadcastAddressStops() {
		// A name under .invalid is reserved never to resolve, so the search cannot get its
		// broadcast address.
		Host.app().getSharedPreferences(Constant.preference_file_name, Context.MODE_PRIVATE).edit()
				.putString(Constant.stb_broadcast_address_preference_key, "no-such-network.invalid").commit();
		final boolean[] stopped = { false };
		AutoSearchSTBUtil search = AutoSearchSTBUtil.getAutoSearchSTBUtil();
		search.setAutoconnectStation(new AutoSearchSTBUtil.AutoconnectStation() {
			public void autoConnectStart() {
			}

			public void autoConnectUpdate() {
			}

			public void autoConnectStop() {
				stopped[0] = true;
			}
		});
		// The search does not run on the test thread, so waitFor polls for autoConnectStop, and
		// the UDP socket must then be closed.
		search.autoSearchSTB("127.0.0.1", 6023);
		assertTrue(Host.waitFor(() -> stopped[0], 5000));
		assertTrue(search.udpSocket.isClosed());
	}

	@Test
	public void addressCheck() {
		// Four dot-separated numbers from 0 to 255 pass; an empty string, letters, three parts,
		// 256 or a trailing dot each fail.
		assertTrue(IpUtil.checkIP("192.168.1.20"));
		for (String bad : new String[] { "", "1.a", "192.168.1", "192.168.1.256", "1.2.3.4." })
			assertFalse(bad, IpUtil.checkIP(bad));
	}

	@Test
	public void channelListXml() throws Exception {
		// A live channel (type 1) with every attribute, a type 2 channel, one with no type, and
		// one whose element name is lower case.
		String xml = "<message><body><ChannelType id=\"2\" name=\"Films\"/>"
				+ "<Channel id=\"11\" name=\"Music Box\" tsid=\"1\" sid=\"11\" type=\"1\" ChannelType=\"2\" icon=\"m.png\"/>"
				+ "<Channel id=\"90\" name=\"Radio One\" type=\"2\"/><Channel id=\"7\" name=\"No Type\"/>"
				+ "<channel id=\"5\" name=\"lower case\"/></body></message>";
		// The second argument changes which elements match: with 2 the live channel comes first,
		// and with 1 the first hit is the lower-case element.
		List<ChannelEntity> channels = ReadChannelXML.getChannel(xml, 2);
		assertEquals(2, channels.size()); // a type other than 1 (live TV) is left out
		ChannelEntity c = channels.get(0);
		assertEquals(Arrays.asList("11", "Music Box", "1", "11", "2", "m.png"), Arrays.asList(c.getChannelID(),
				c.getChannelName(), c.getChannelTsid(), c.getChannelSid(), c.getChannelChannelType(), c.getChannelIcon()));
		assertEquals("lower case", ReadChannelXML.getChannel(xml, 1).get(0).getChannelName());
		// written to a file first: control characters go, so attributes must be apart by spaces
		String file = Host.app().getFilesDir() + "/Channel.xml";
		// The parse goes through a file under the app's files directory, and the first channel
		// must come back the same as from the in-memory parse.
		assertEquals("Music Box", ReadChannelXML.writeFileSdcard(file, xml.replace("><", ">\n<")).get(0).getChannelName());
	}

	@Test
	public void guideXml() throws Exception {
		// "8:5" comes back padded as 08:05 and "20:30:00" is cut to 20:30, while duration stays
		// the raw seconds string.
		String xml = "<epgs tsid=\"1\" sid=\"11\" date=\"2026-12-15\"><epg starttime=\"8:5\" duration=\"1800\" program=\"News\"/>"
				+ "<epg starttime=\"20:30:00\" duration=\"3600\" program=\"Film\"/></epgs>";
		List<EpgEntity> epgs = ReadEpgXML.getEpgs(xml, 1);
		assertEquals(2, epgs.size());
		assertEquals(Arrays.asList("08:05", "1800", "News"), Arrays.asList(epgs.get(0).getStartTime(), epgs.get(0).getDuration(),
				epgs.get(0).getProgram()));
		assertEquals("20:30", epgs.get(1).getStartTime());
		// The name joins the root's tsid, sid and date with underscores.
		assertEquals("1_11_2026-12-15", ReadEpgXML.epgFileName(xml));
		// the request's own form (a space before '=') cannot name the file
		try {
			ReadEpgXML.epgFileName("<args tsid =\"1\" sid=\"11\" date=\"2026-12-15\"/>");
			// fail() throws an AssertionError, which is not a RuntimeException, so a name returned
			// here is not swallowed by the catch.
			fail();
		} catch (RuntimeException expected) {
		}
	}

	/** The keys the box got, read from the control link until ENTER. */
	private List<String> keysUntilEnter(BufferedReader in) throws Exception {
		List<String> keys = new ArrayList<String>();
		String line;
		// Lines other than key sends are skipped; at end of stream the keys read so far are
		// returned and then fail the comparison.
		while ((line = in.readLine()) != null) {
			if (line.startsWith("GET //SendKey?KEY=")) {
				// The box sees a doubled slash; "GET //SendKey?KEY=" is 18 characters, so the key
				// runs from index 18 up to the space before the HTTP version.
				keys.add(line.substring(18, line.indexOf(' ', 18)));
				// Key 28 is ENTER, which closes one channel change.
				if (keys.get(keys.size() - 1).equals("28"))
					break;
			}
		}
		return keys;
	}

	private static ChannelEntity channel(String id, String name) {
		ChannelEntity c = new ChannelEntity();
		c.setChannelID(id);
		c.setChannelName(name);
		return c;
	}

	@Test
	public void channelNumberKeys() throws Exception {
		link();
		// Marked as verified and given a channel list directly, so playOnTv works without pairing
		// or fetching a list; tearDown resets both.
		ReflectionHelpers.setStaticField(STBConnectHelper.class, "isSTBVerified", true);
		ReflectionHelpers.setStaticField(STBChannelListHelper.class, "localSTBChannelList",
				new ArrayList<ChannelEntity>(Arrays.asList(channel("7", "Seven"), channel("1204", "Long"), channel("TV1", "Text"))));
		BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
		android.app.Activity screen = Host.open(new android.content.Intent(Host.app(), android.app.Activity.class));
		// The name lookup ignores case, so "seven" finds "Seven"; its id 7 goes out as key 8, then
		// ENTER.
		assertTrue(STBChannelListHelper.playOnTv(screen, "seven"));
		// The keys go out on the main looper's clock, so that clock is advanced before the link is
		// read.
		Host.idleFor(1000);
		assertEquals(Arrays.asList("8", "28"), keysUntilEnter(in));
		// a change in progress ignores another; then at most three digits, 0 is key 11
		Host.idleFor(1000);
		// 1204 is cut to 1, 2 and 0, sent as keys 2, 3 and 11; a digit d from 1 to 9 is key d+1.
		assertTrue(STBChannelListHelper.playOnTv(screen, "Long"));
		Host.idleFor(1500);
		assertEquals(Arrays.asList("2", "3", "11", "28"), keysUntilEnter(in));
		// A name not in the list returns false; the next read expects only the keys for Text, so
		// it sent no keys.
		assertFalse(STBChannelListHelper.playOnTv(screen, "Unknown"));
		// an id with letters: only its digits are keys
		assertTrue(STBChannelListHelper.playOnTv(screen, "Text"));
		Host.idleFor(1000);
		assertEquals(Arrays.asList("2", "28"), keysUntilEnter(in));
	}
}
