/*
 * Checks the programme guide from end to end: the phone EPGListActivity opened from a channel row,
 * and the tablet EPGFragment side pane. It also covers each row's controls for playing, reserving
 * and opening details, and a guide fetched from a SetTopBox that Host starts and pairs. The static
 * helpers row, channels, guide and onNow are also used by the other test classes in this package.
 * row forces a layout so that a child view exists for the asked position, and channels and guide
 * poll until their adapters are filled. setUp points Host at this machine and reads the
 * reservation list before each test.
 */
package com.caldanor.watchtv.ican;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.util.CustomFileUtility;
import com.caldanor.watchtv.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.videolan.vlc.VideoPlayerActivity;

import standin.stb.SetTopBox;

/** The programme guide: phone EPGListActivity, tablet side pane, and its rows. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Before
	public void setUp() throws Exception {
		Host.pointAtThisMachine();
		CustomFileUtility.getCustomFileUtility().getMyYuyueArray();
	}

	@After
	public void tearDown() {
		Host.shutdown();
	}

	/** The ListView's child showing an adapter position (laid out as the screen shows it). */
	static View row(ListView list, int position) {
		// Measures and lays out at 480 by 8000 pixels so that the rows have child views.
		// getChildAt counts from the first visible position, so with position 0 visible, position
		// 5 is child 5. Laying out again on every call also picks up rows rebuilt after a click. A
		// position past the laid-out rows gives null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Opens a screen whose channel list loads from the data server and waits for the rows. */
	static ListView channels(Activity screen) {
		final ListView channels = (ListView) screen.findViewById(R.id.listView_channel_list);
		// Needs more than two channel rows beyond the headers, so a list holding only headers or a
		// partial load keeps the wait going for up to forty seconds.
		assertTrue(Host.waitFor(() -> channels.getAdapter() != null
				&& channels.getAdapter().getCount() > channels.getHeaderViewsCount() + 2, 40000));
		return channels;
	}

	static ListView guide(View root) {
		final ListView guide = (ListView) root.findViewById(R.id.listView_day_list);
		// Ends the wait only when at least one programme is listed. Callers use it again after
		// switching day tabs, to wait for that day's rows.
		assertTrue(Host.waitFor(() -> guide.getAdapter().getCount() > 0, 40000));
		return guide;
	}

	/** The guide rows marked as on now. */
	static List<Integer> onNow(ListView guide) {
		List<Integer> rows = new ArrayList<Integer>();
		// Collects every position whose current-programme flag is visible. Each row is laid out
		// through row, so the scan covers the whole day.
		for (int i = 0; i < guide.getAdapter().getCount(); i++)
			if (row(guide, i).findViewById(R.id.view_epg_current_flag).getVisibility() == View.VISIBLE)
				rows.add(i);
		return rows;
	}

	/** Opens the phone guide of the first channel from the channel list. */
	static Activity openPhoneGuide() {
		Activity home = Host.open(new Intent(Host.app(), ChannelListActivity.class));
		ListView list = channels(home);
		// The position equal to the header count is the first channel. Tapping its channel area
		// starts EPGListActivity, which Host.follow opens.
		row(list, list.getHeaderViewsCount()).findViewById(R.id.relativeLayout_pindao).performClick();
		Activity epg = Host.follow();
		assertEquals(EPGListActivity.class, epg.getClass());
		return epg;
	}

	@Test
	public void phoneChannelAreaOpensSevenDaysFromTheServer() {
		Activity epg = openPhoneGuide();
		assertTrue(Host.texts(epg.getWindow().getDecorView()).contains("WTV News"));
		ListView guide = guide(epg.getWindow().getDecorView());
		List<String> tabs = Host.texts(epg.findViewById(R.id.linear_day));
		// Seven day tabs are expected, and the first one must be labelled today and be selected.
		assertEquals(7, tabs.size());
		assertTrue(tabs.get(0), tabs.get(0).startsWith(epg.getString(R.string.day_today)));
		assertTrue(epg.findViewById(R.id.epg_day_0).isSelected());
		// The server's first day holds seventeen programmes, the first at midnight.
		assertEquals(17, guide.getAdapter().getCount());
		assertEquals("[00:00, Night News]", Host.texts(row(guide, 0)).toString());
		List<Integer> playing = onNow(guide);
		// Exactly one row is on now, and every row before it must use the out-of-date colour.
		assertEquals(1, playing.size());
		int now = playing.get(0);
		// the rows before the one on now are past (none just after midnight)
		int past = epg.getResources().getColor(R.color.epg_out_of_date_program);
		for (int i = 0; i < now; i++)
			assertEquals(past, ((TextView) row(guide, i).findViewById(R.id.textView_time)).getCurrentTextColor());

		// On the next day's tab the first row is still to come, so it must use the plain programme
		// colour.
		epg.findViewById(R.id.epg_day_1).performClick();
		guide = guide(epg.getWindow().getDecorView());
		assertTrue(epg.findViewById(R.id.epg_day_1).isSelected());
		int coming = epg.getResources().getColor(R.color.epg_program);
		assertEquals(coming, ((TextView) row(guide, 0).findViewById(R.id.textView_time)).getCurrentTextColor());
	}

	@Test
	public void connectedGuideComesFromTheBoxAndTheRowOnNowPlays() throws Exception {
		// The box is stopped in finally, so a failing assert does not leave it running.
		SetTopBox box = Host.startSetTopBox();
		try {
			// Pairs the box and starts the services before the list opens, so the wait below can
			// see the box connected.
			Host.pairBeforehand(box, Host.STB_ADDRESS);
			Host.runServices();
			Activity home = Host.open(new Intent(Host.app(), ChannelListActivity.class));
			assertTrue(Host.waitFor(() -> STBConnectHelper.isBoxConnected(), 10000));
			ListView list = channels(home);
			row(list, list.getHeaderViewsCount()).findViewById(R.id.relativeLayout_pindao).performClick();
			Activity epg = Host.follow();
			// the box is asked after five seconds
			Host.idleFor(5000);
			ListView guide = guide(epg.getWindow().getDecorView());
			// The box logs each request it receives. A getEpgs line shows that the guide came from
			// the box.
			assertTrue(Host.waitFor(() -> box.lines().stream().anyMatch(l -> l.startsWith("getEpgs: sent")), 5000));
			assertEquals("[00:00, Night News]", Host.texts(row(guide, 0)).toString());
			int now = onNow(guide).get(0);
			row(guide, now).performClick();
			View open = row(guide, now);
			// the box's guide has no programme ids: no details
			assertEquals(View.GONE, open.findViewById(R.id.swoohButton_detail).getVisibility());
			open.findViewById(R.id.swoohButton_playontv).performClick();
			// Idles a second on each poll so the key press can reach the box. The box logs ENTER
			// together with the channel it switched to.
			assertTrue(Host.waitFor(() -> {
				Host.idleFor(1000);
				return box.lines().contains("key 28 (ENTER): channel 1 WTV News");
			}, 5000));
			row(guide, now).findViewById(R.id.swoohButton_playonphone).performClick();
			// Idles 2.5 seconds before polling the box log for the playChannel request. The next
			// started activity must then be the video player.
			Host.idleFor(2500);
			assertTrue(Host.waitFor(() -> box.lines().contains("playChannel: channel 1 WTV News"), 5000));
			assertEquals(VideoPlayerActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		} finally {
			Host.stopSetTopBox(box);
		}
	}

	@Test
	public void upcomingRowReservesAndCancelsDetailOpens() {
		Activity epg = openPhoneGuide();
		guide(epg.getWindow().getDecorView());
		epg.findViewById(R.id.epg_day_1).performClick();
		ListView guide = guide(epg.getWindow().getDecorView());
		// A row's views are rebuilt on click, so first is fetched again through row after each tap
		// before its controls are checked.
		View first = row(guide, 0);
		first.performClick();
		first = row(guide, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.relativeLayout_control).getVisibility());
		// A programme still to come cannot be played on the TV, so that button is gone while the
		// control bar shows.
		assertEquals(View.GONE, first.findViewById(R.id.swoohButton_playontv).getVisibility());
		first.findViewById(R.id.swoohButton_order).performClick();
		first = row(guide, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.imageButton_cancel_alarm).getVisibility());
		// After ordering, one reservation is stored and the cancel-alarm icon marks the row as
		// reserved.
		assertEquals(1, CustomFileUtility.getCustomFileUtility().getMyYuyueArray().size());

		// the same channel and time on the next day is a second reservation
		epg.findViewById(R.id.epg_day_2).performClick();
		guide = guide(epg.getWindow().getDecorView());
		row(guide, 0).performClick();
		row(guide, 0).findViewById(R.id.swoohButton_order).performClick();
		assertEquals(2, CustomFileUtility.getCustomFileUtility().getMyYuyueArray().size());
		row(guide, 0).findViewById(R.id.imageButton_cancel_alarm).performClick();
		// Cancelling the second reservation brings the count back to one. The icon is then hidden
		// as INVISIBLE rather than GONE.
		assertEquals(1, CustomFileUtility.getCustomFileUtility().getMyYuyueArray().size());
		assertEquals(View.INVISIBLE, row(guide, 0).findViewById(R.id.imageButton_cancel_alarm).getVisibility());

		// a row with a programme id opens its details
		row(guide, 0).performClick();
		row(guide, 0).findViewById(R.id.swoohButton_detail).performClick();
		// Pops the intent started by the detail tap. Its extras carry the programme name and the
		// server's programme id.
		Intent detail = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ProgramDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Night News", detail.getStringExtra("programName"));
		assertNotNull(detail.getStringExtra("programID"));
	}

	@Test
	public void guideTitleButtonTogglesFavourite() {
		Activity epg = openPhoneGuide();
		assertFalse(SharedPreferenceUtil.isHasFavChannel("WTV News"));
		// The title's right button toggles the favourite, so two taps return the channel to not
		// being a favourite.
		epg.findViewById(R.id.relativeLayout_title_right_button).performClick();
		assertTrue(SharedPreferenceUtil.isHasFavChannel("WTV News"));
		epg.findViewById(R.id.relativeLayout_title_right_button).performClick();
		assertFalse(SharedPreferenceUtil.isHasFavChannel("WTV News"));
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletChannelShowsTheGuideInTheSidePane() {
		FragmentActivity tv = (FragmentActivity) Host.open(new Intent(Host.app(), ChannelListHDActivity.class));
		ListView list = channels(tv);
		// Tapping the first channel puts an EPGFragment in fragment_channelList. Pending
		// transactions are run before the pane is looked up.
		row(list, list.getHeaderViewsCount()).findViewById(R.id.relativeLayout_pindao).performClick();
		Host.idle();
		tv.getSupportFragmentManager().executePendingTransactions();
		EPGFragment pane = (EPGFragment) tv.getSupportFragmentManager().findFragmentById(R.id.fragment_channelList);
		assertNotNull(pane);
		assertEquals("[00:00, Night News]", Host.texts(row(guide(pane.getView()), 0)).toString());
		// The second channel reuses the same pane. The wait ends only when the pane's first row
		// shows that channel's programme, so a guide left over from the first channel fails it.
		row(list, list.getHeaderViewsCount() + 1).findViewById(R.id.relativeLayout_pindao).performClick();
		Host.idle();
		tv.getSupportFragmentManager().executePendingTransactions();
		final ListView guide = (ListView) pane.getView().findViewById(R.id.listView_day_list);
		assertTrue(Host.waitFor(() -> guide.getAdapter().getCount() > 0
				&& Host.texts(row(guide, 0)).contains("The Long Road North"), 40000));
		assertTrue(pane.getView().isShown());
	}
}
