/*
 * Drives the box connection flows through the real screens against a SetTopBox started for each
 * test: manual address and pairing code, automatic search, connecting at start to a stored box,
 * the channel list and type menu, and playing a channel on the TV or on the phone. Dialogs are
 * answered by handlers queued before the click that opens them, and asynchronous results are
 * awaited by polling with Host.waitFor. Each test checks both the app's state (STBConnectHelper
 * and the status bar text) and the lines the box printed.
 */
package com.caldanor.tve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.WatchTVMainTabActivity;
import com.caldanor.watchtv.ican.ChannelListActivity;
import com.caldanor.watchtv.ican.ChannelListServerTest;
import com.caldanor.watchtv.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.vlc.VideoPlayerActivity;

import standin.stb.SetTopBox;

/** The set-top box jobs from the phone's own screens, against the stand-in box on 127.0.0.2. */
@RunWith(RobolectricTestRunner.class)
public class SetTopBoxJobsTest {

	/**
	 * A fresh box for each test, stopped in tearDown; the pairing code and printed lines belong to
	 * this instance.
	 */
	private SetTopBox box;

	@Before
	public void setUp() throws Exception {
		Host.pointAtThisMachine();
		box = Host.startSetTopBox();
	}

	@After
	public void tearDown() {
		// Stops the automatic search and closes the connection before the app and the box shut
		// down, so no background work from one test reaches the next.
		AutoSearchSTBUtil.getAutoSearchSTBUtil().setShouldGetIp(false);
		TVEUtil.closeConnect();
		Host.shutdown();
		box.stop();
	}

	/** Types into the next input dialog and presses OK (the box's pairing code when text is null). */
	private void type(final String text) {
		// Only queues the answer, which runs when the next input dialog appears, so it must be
		// called before the action that opens that dialog.
		Host.whenInputDialogShows(d -> {
			((EditText) d.findViewById(R.id.input)).setText(text == null ? box.pairingCode() : text);
			d.findViewById(R.id.okBtn).performClick();
		});
	}

	/**
	 * The tests compare this status bar text to tell connected from not connected.
	 */
	private static String bar(Activity screen) {
		return ((TextView) screen.findViewById(R.id.textView_show_stb_connect_state)).getText().toString();
	}

	/** The phone's main screen; with no stored box it offers the connect chooser at once. */
	private static Activity home() {
		// Services run both before and after the screen opens, so startup work posted by either
		// side is done before the test goes on.
		Host.runServices();
		Activity screen = Host.open(new Intent(Host.app(), ChannelListActivity.class));
		Host.runServices();
		return screen;
	}

	private static AlertDialog chooserFromTheBar(Activity screen) {
		// The chooser is compared with the dialog shown before the click, so one already open at
		// start is not mistaken for the new one.
		Dialog atStart = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.relativeLayout_connectstb_state).performClick();
		Host.idle();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(chooser != atStart && chooser.isShowing());
		return chooser;
	}

	/**
	 * Scans every line the box has printed so far; a substring match is enough.
	 */
	private static boolean printed(SetTopBox box, String text) {
		for (String line : box.lines())
			if (line.contains(text))
				return true;
		return false;
	}

	@Test
	public void manualAddressPairsWithTheCodeAndTheBarFollowsTheBox() {
		Activity screen = home();
		assertEquals("No set-top box connected", bar(screen));
		AlertDialog chooser = chooserFromTheBar(screen);
		// The chooser's items in order: item 0 searches and item 1 asks for an address, which the
		// clickOnItem calls below rely on.
		assertEquals(Arrays.asList("How do you want to connect?", "Search automatically", "Enter the address", "Cancel"),
				Host.texts(chooser.getWindow().getDecorView()));

		// an empty address is refused, the dialog stays; then the box's address
		Host.whenInputDialogShows(d -> {
			d.findViewById(R.id.okBtn).performClick();
			assertTrue(d.isShowing());
			((EditText) d.findViewById(R.id.input)).setText(Host.STB_ADDRESS);
			d.findViewById(R.id.okBtn).performClick();
		});
		// Opens the address dialog, which the handler queued above fills in.
		shadowOf(chooser).clickOnItem(1);
		// Queued for the pairing dialog that follows the address; "1" is a wrong code.
		type("1");
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The code is not correct"), 8000));
		// The box logs the rejected code, which shows the request reached it.
		assertTrue(printed(box, "wrong pairing code 1"));
		assertFalse(STBConnectHelper.isBoxConnected());

		// the box's address is typed again, then the code it printed
		AlertDialog again = chooserFromTheBar(screen);
		// Two answers are queued in order: the address for the first input dialog, then the box's
		// own code for the pairing dialog.
		type(Host.STB_ADDRESS);
		shadowOf(again).clickOnItem(1);
		type(null);
		assertTrue(Host.waitFor(() -> STBConnectHelper.isBoxConnected() && STBConnectHelper.stbInfo != null, 8000));
		assertEquals("Set-top box connected", bar(screen));
		// The box's transcode formats arrive in stbInfo after pairing.
		assertEquals("1080p,720p,480p", STBConnectHelper.stbInfo.get("transcode"));
		// The play URL is built from the box's address with port 8905.
		assertEquals("http://" + Host.STB_ADDRESS + ":8905", STBConnectHelper.getTVEPlayUrl());

		// the next connection (to the stored address) needs no code
		STBConnectHelper.getInstance(screen).autoConnectSTB(true);
		// The box reports the phone as already paired, so no dialog answer is queued here.
		assertTrue(Host.waitFor(() -> printed(box, "is paired") && STBConnectHelper.isBoxConnected(), 8000));

		// the box goes away: the next writes fail and the bar says so
		box.stop();
		// Key 28 is sent on each poll because the loss shows only when a write fails; the loop
		// runs until the bar changes or 5 seconds pass.
		assertTrue(Host.waitFor(() -> {
			STBConnectHelper.getInstance(screen).sendKeyCodeToStb(screen, 28);
			return bar(screen).equals("No set-top box connected");
		}, 5000));
		assertFalse(STBConnectHelper.isBoxConnected());
	}

	@Test
	public void autoSearchListsTheBoxAndPickingItConnects() {
		Activity screen = home();
		// Item 0 starts the automatic search.
		shadowOf(chooserFromTheBar(screen)).clickOnItem(0);
		assertTrue(Host.waitFor(() -> {
			Dialog list = ShadowDialog.getLatestDialog();
			return list.isShowing() && Host.texts(list.getWindow().getDecorView()).contains(Host.STB_ADDRESS);
		}, 10000));
		// The box saw a discovery request, so the listed address came from the search.
		assertTrue(printed(box, "discovery from"));
		ListView found = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_search_stb_result);
		// The pairing answer is queued before the found box is picked, because picking it opens
		// the code dialog.
		type(null);
		shadowOf(found).performItemClick(0);
		assertTrue(Host.waitFor(STBConnectHelper::isBoxConnected, 8000));
		assertEquals("Set-top box connected", bar(screen));
	}

	/** Starts at the main screen with a paired box stored: the app connects to it at start. */
	private Activity homeConnected() throws Exception {
		// Stores a paired box before the app starts, so home() connects without the chooser or a
		// code.
		Host.pairBeforehand(box, Host.STB_ADDRESS);
		Activity screen = home();
		// Waits for the connection, the box's channel list and its info, which arrive separately.
		assertTrue(Host.waitFor(() -> STBConnectHelper.isBoxConnected() && STBChannelListHelper.getChannelList() != null
				&& STBConnectHelper.stbInfo != null, 10000));
		// Lets the posted UI updates run so the list shows the channels.
		Host.idle();
		return screen;
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletConnectsAtStartShowsTheBoxsChannelsAndOffersTheChooser() throws Exception {
		Host.pairBeforehand(box, Host.STB_ADDRESS);
		Host.runServices();
		TabActivity tabs = (TabActivity) Host.open(new Intent(Host.app(), WatchTVMainTabActivity.class));
		assertTrue(Host.waitFor(() -> STBConnectHelper.isBoxConnected() && STBChannelListHelper.getChannelList() != null, 10000));
		assertEquals("Set-top box connected", bar(tabs));
		Activity tv = Host.currentTab(tabs);
		ListView list = (ListView) tv.findViewById(R.id.listView_channel_list);
		// Twelve channels from the box's list, the last one at index 11.
		assertTrue(Host.waitFor(() -> names(list).size() == 12, 5000));
		assertEquals("Eastfen Local", names(list).get(11));

		AlertDialog chooser = chooserFromTheBar(tabs);
		assertTrue(Host.texts(chooser.getWindow().getDecorView()).contains("Search automatically"));
	}

	/**
	 * Only rows backed by a HashMap count, so other adapter items are left out; the names come
	 * back in adapter order.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof HashMap)
				names.add((String) ((HashMap<?, ?>) item).get("name"));
		}
		return names;
	}

	@Test
	public void theBoxsChannelsAndTypesFillTheListAndTheMenu() throws Exception {
		Activity screen = homeConnected();
		ListView list = (ListView) screen.findViewById(R.id.listView_channel_list);
		assertTrue(Host.waitFor(() -> names(list).size() == 12, 5000));
		assertEquals("Eastfen Local", names(list).get(11));

		screen.findViewById(R.id.textView_channel_name).performClick();
		Host.idle();
		// Tapping the channel name opens a popup, whose texts form the type menu.
		List<String> menu = Host.texts(shadowOf(Host.app()).getLatestPopupWindow().getContentView());
		// the box's types, in its order (the server's list starts with "All channels")
		assertEquals(Arrays.asList("News", "Entertainment", "Sports", "Movies", "Favourites", "All channels"), menu);
	}

	@Test
	public void pullAsksTheBoxAgainWhenItsListDidNotArrive() throws Exception {
		// The box is paired but services have not run, so the app connects without its callback
		// server.
		Host.pairBeforehand(box, Host.STB_ADDRESS);
		// the callback server is not running yet: the box cannot hand its list over
		Activity screen = Host.open(new Intent(Host.app(), ChannelListActivity.class));
		assertTrue(Host.waitFor(() -> STBConnectHelper.isBoxConnected() && printed(box, "GetChannelList: cannot send"), 10000));
		Host.runServices();
		ListView list = (ListView) screen.findViewById(R.id.listView_channel_list);
		// Before the pull, the box has not sent its list.
		assertFalse(printed(box, "GetChannelList: sent"));
		// A pull-down on the list must make the app ask the box again.
		ChannelListServerTest.pullDown(list);
		assertTrue(Host.waitFor(() -> printed(box, "GetChannelList: sent") && STBChannelListHelper.getChannelList() != null, 10000));
	}

	private View row(Activity screen, String name) {
		ListView list = (ListView) screen.findViewById(R.id.listView_channel_list);
		// indexOf gives the position among the channel rows, and adding the header count turns it
		// into the adapter position.
		int i = names(list).indexOf(name) + list.getHeaderViewsCount();
		// Builds a fresh row view so its buttons can be clicked without scrolling.
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void playOnTvSendsTheNumberAndEnter() throws Exception {
		Activity screen = homeConnected();
		row(screen, "Music Box").findViewById(R.id.swoohButton_playontv).performClick();
		// Gives the key sending time to run before polling starts.
		Host.idleFor(1000);
		// Playing on TV sends the channel number and then ENTER, which the box applies and logs.
		assertTrue(Host.waitFor(() -> box.currentChannel().equals("11"), 5000));
		assertTrue(printed(box, "key 28 (ENTER): channel 11 Music Box"));
		// The channel is also added to the play history.
		assertTrue(Arrays.asList(SharedPreferenceUtil.getHistoryStringArray()).contains("Music Box"));
	}

	@Test
	public void playOnThePhoneStartsTheBoxsStreamAndThePlayer() throws Exception {
		Activity screen = homeConnected();
		row(screen, "Drama Max").findViewById(R.id.swoohButton_playonphone).performClick();
		// Starting the stream takes longer, so more time is given before checking.
		Host.idleFor(2500);
		assertTrue(Host.waitFor(() -> printed(box, "playChannel: channel 8 Drama Max"), 5000));
		// The box's TVE stream is stopped and started again for the new channel.
		assertTrue(printed(box, "TVE stop") && printed(box, "TVE start"));
		// The next activity the app started should be the video player, opened with the box's
		// stream URL and the channel name.
		Activity player = Host.follow();
		assertTrue(player instanceof VideoPlayerActivity);
		assertEquals("http://" + Host.STB_ADDRESS + ":8905", player.getIntent().getStringExtra(VideoPlayerActivity.EXTRA_LOCATION));
		assertEquals("Drama Max", player.getIntent().getStringExtra(VideoPlayerActivity.EXTRA_TITLE));
	}
}
