/*
 * Tests the channel list screens against the data server on this machine: rows, icons, pull to
 * refresh, the type menu, the failure tip and the answer cache, and also the parsers and the HTTP
 * helper directly. setUp redirects the app and clears preferences, and tearDown shuts the host
 * down and clears them again, so a saved region or server URL never passes between tests. Where a
 * load must fail, a second DataServer on a free port is set as the server URL and then stopped.
 */
package com.caldanor.watchtv.ican;

import static com.caldanor.watchtv.personality.RegionSelectTest.rows;
import static com.caldanor.watchtv.personality.RegionSelectTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.personality.RegionSelectHelper;
import com.caldanor.watchtv.personality.RegionSelectTest;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.CustomHTTPURLUtility;
import com.caldanor.watchtv.util.ParseDataFunctionUtility;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.DataServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelListServerTest {

	/** A row: the channel's name, the time and title on now, the time and title next. */
	private static final String NOW_AND_NEXT = " \\d\\d:\\d\\d .+ \\d\\d:\\d\\d .+";

	@Before
	public void setUp() throws Exception {
		Host.pointAtThisMachine();
		RegionSelectTest.forgetPreferences();
	}

	@After
	public void tearDown() {
		Host.shutdown();
		RegionSelectTest.forgetPreferences();
	}

	private static Activity phone() {
		return Host.open(new Intent(Host.app(), ChannelListActivity.class));
	}

	private static ListView channels(Activity activity) {
		return (ListView) activity.findViewById(R.id.listView_channel_list);
	}

	/** Pulls a channel list down to refresh it. */
	public static void pullDown(ListView list) {
		// Down at y 0, a move to y 2000 and up, 100 ms apart with one down time, so the list sees
		// one long downward drag at x 10.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 2000, 0));
	}

	private static String tip(Activity activity) {
		View tip = activity.findViewById(R.id.tip_relativeLayout);
		// Gives "" whenever the tip layout is not VISIBLE, so a hidden tip with old text counts as
		// no tip.
		return tip.getVisibility() == View.VISIBLE ? ((TextView) activity.findViewById(R.id.tip_data_get_textView)).getText().toString() : "";
	}

	@Test
	public void phoneListShowsIconNameNowAndNextAndRefreshesOnPull() throws Exception {
		Activity main = phone();
		ListView list = channels(main);
		// 13 rows are expected; entry 1 must be WTV News and entry 12 Eastfen Local.
		List<String> rows = rows(list, 13);
		assertTrue(rows.get(1), rows.get(1).matches("WTV News" + NOW_AND_NEXT));
		assertTrue(rows.get(12), rows.get(12).matches("Eastfen Local" + NOW_AND_NEXT));
		// The icon is checked on a view built from the wrapped adapter at position 0, without the
		// list's header adapter.
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		ImageView icon = (ImageView) row.findViewById(R.id.imageView_taibiao);
		// The icon arrives later, so this polls for up to 15000 ms until it is a bitmap 64 pixels
		// wide.
		assertTrue(Host.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64, 15000));

		// Region 311 is saved, and after the pull the list must hold 11 rows instead of 13.
		RegionSelectHelper.saveRegion("311", "Greywater TV");
		pullDown(list);
		assertEquals(11, rows(list, 11).size());
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletListShowsNowAndNext() throws Exception {
		Activity tv = Host.open(new Intent(Host.app(), ChannelListHDActivity.class));
		List<String> rows = rows(channels(tv), 13);
		assertTrue(rows.get(1), rows.get(1).matches("WTV News" + NOW_AND_NEXT));
		assertTrue(((HeaderViewListAdapter) channels(tv).getAdapter()).getWrappedAdapter() instanceof ChannelListHDAdapter);
	}

	@Test
	public void failedLoadShowsTheTipAndTheCachedAnswerServesNextTime() throws Exception {
		// Port 0 picks a free port; this server's URL becomes the app's server URL so the test can
		// stop it.
		DataServer other = DataServer.start(0, Host.WORLD, null);
		Host.app().getSharedPreferences(Constant.preference_file_name, Context.MODE_PRIVATE).edit()
				.putString(Constant.server_url_header_preference_key, other.url()).commit();
		rows(channels(phone()), 13);
		other.stop();
		Activity again = phone();
		rows(channels(again), 13);
		// The condition is never true, so this waits a full second and a late tip has time to
		// show.
		Host.waitFor(() -> false, 1000);
		// With the server gone the second screen still gets 13 rows and shows no tip, so the first
		// answer was kept for this region.
		assertEquals("", tip(again));

		// A new region has no kept answer, so its load fails, the tip shows the failure text, and
		// the adapter count is 1.
		RegionSelectHelper.saveRegion("311", "Greywater TV");
		Activity uncached = phone();
		assertTrue(Host.waitFor(() -> tip(uncached).equals(Host.app().getString(R.string.data_get_faild)), 15000));
		assertEquals(1, channels(uncached).getAdapter().getCount());
	}

	@Test
	public void typeMenuFromTheServerReloadsTheList() throws Exception {
		Activity main = phone();
		rows(channels(main), 13);
		main.findViewById(R.id.textView_channel_name).performClick();
		// The type menu is a popup window; its list is taken from the latest popup Robolectric
		// recorded.
		ListView types = (ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.gridview_channel_type);
		assertEquals(Arrays.asList("All channels", "News", "Entertainment", "Sports", "Movies", "Favourites"), rows(types, 6));
		tap(types, 1);
		assertEquals("News", ((TextView) main.findViewById(R.id.textView_channel_name)).getText().toString());
		// Choosing News, row 1, renames the title and reloads the list to 5 rows.
		assertEquals(5, rows(channels(main), 5).size());

		main.findViewById(R.id.textView_channel_name).performClick();
		types = (ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.gridview_channel_type);
		rows(types, 6);
		// Row 5 is Favourites; here it only shows the fav_no_tip toast and the title stays News.
		tap(types, 5);
		assertEquals(Host.app().getString(R.string.fav_no_tip), ShadowToast.getTextOfLatestToast());
		assertEquals("News", ((TextView) main.findViewById(R.id.textView_channel_name)).getText().toString());
	}

	@Test
	public void typeMenuKeepsTheCachedTypesWhenTheServerFails() throws Exception {
		DataServer other = DataServer.start(0, Host.WORLD, null);
		Host.app().getSharedPreferences(Constant.preference_file_name, Context.MODE_PRIVATE).edit()
				.putString(Constant.server_url_header_preference_key, other.url()).commit();
		Activity main = phone();
		main.findViewById(R.id.textView_channel_name).performClick();
		rows((ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.gridview_channel_type), 6);
		// The first menu is dismissed before the server stops, so the second click opens it again
		// while the server is down.
		shadowOf(Host.app()).getLatestPopupWindow().dismiss();
		other.stop();
		main.findViewById(R.id.textView_channel_name).performClick();
		ListView types = (ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.gridview_channel_type);
		String error = Host.app().getString(R.string.channel_type_update_error);
		// The update error toast comes from the failed request, yet the six types from the first
		// load are still listed.
		assertTrue(Host.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertEquals(Arrays.asList("All channels", "News", "Entertainment", "Sports", "Movies", "Favourites"), rows(types, 6));
	}

	@Test
	public void aMissingKeyDropsTheWholeList() throws Exception {
		// One EPG entry with an empty programID, used as both the current and the next programme.
		String epg = "{\"epgId\":\"1\",\"duration\":\"60\",\"startTime\":\"10:00\",\"programName\":\"P\",\"programID\":\"\"}";
		String item = "{\"channelId\":\"1\",\"channelName\":\"A\",\"icon\":\"i\",\"currNextEpg\":{\"currentEpg\":" + epg + ",\"nextEpg\":" + epg + "}}";
		ParseDataFunctionUtility parser = ParseDataFunctionUtility.getInstance();
		// Two complete items give a content list of size 2 in the first map of the result.
		assertEquals(2, ((List<?>) parser.getCurrentAndNextPlayEpgList(new ByteArrayInputStream(("[" + item + "," + item + "]").getBytes()))
				.get(0).get("content")).size());
		try {
			// The second item lacks "icon"; the parser throws JSONException for the whole array
			// instead of skipping that item.
			parser.getCurrentAndNextPlayEpgList(new ByteArrayInputStream(("[" + item + "," + item.replace("\"icon\":\"i\",", "") + "]").getBytes()));
			throw new AssertionError("parsed");
		} catch (JSONException expected) {
			// the list is dropped, the screen keeps what it shows
		}
	}

	@Test
	public void aStreamThatBreaksOffGivesAnEmptyResult() throws Exception {
		ParseDataFunctionUtility parser = ParseDataFunctionUtility.getInstance();
		// Every parser gets a partial array that ends in an IOException, and each must return an
		// empty collection instead of throwing.
		assertTrue(parser.getSearchResultJson(breaking()).isEmpty());
		assertTrue(parser.getCurrentAndNextPlayEpgList(breaking()).isEmpty());
		assertTrue(parser.getProgramDetailChannelList(breaking()).isEmpty());
		assertTrue(parser.getEPGContentMap(breaking()).isEmpty());
		assertTrue(parser.getHotSearchListFromJson(breaking()).isEmpty());
		assertTrue(parser.getPushNotificationJson(breaking()).isEmpty());
	}

	/** The start of an answer, then a failed read. */
	private static InputStream breaking() {
		// SequenceInputStream serves the partial JSON first; reading the second stream then throws
		// on its first byte.
		return new SequenceInputStream(new ByteArrayInputStream("[{\"id\":".getBytes()), new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		});
	}

	@Test
	public void cancelGetDropsALateAnswer() throws Exception {
		// A plain HTTP server on a free loopback port answers "[]" after 500 ms, leaving time to
		// cancel the request first.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// answer at once
			}
			// The content length of 2 matches the two bytes of "[]".
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("[]".getBytes());
			exchange.close();
		});
		slow.start();
		AtomicInteger answers = new AtomicInteger();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				answers.incrementAndGet();
			}
		};
		String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
		CustomHTTPURLUtility.get(url, null, handler);
		// Cancelled at once, before the answer can arrive after 500 ms.
		CustomHTTPURLUtility.cancelGet(Host.app());
		// The wait is always the full 1500 ms, past the server's delay, so a late onSuccess would
		// have been counted.
		Host.waitFor(() -> false, 1500);
		assertEquals(0, answers.get());
		// A new request after the cancel must still get through, and onSuccess must then run once
		// within 3000 ms.
		CustomHTTPURLUtility.get(url, null, handler);
		assertTrue(Host.waitFor(() -> answers.get() == 1, 3000));
		slow.stop(0);
	}
}
