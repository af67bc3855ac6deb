/*
 * Exercises favourite channels and the play history on the phone ChannelListActivity, the tablet
 * ChannelListHDActivity and HistoryActivity. Each test drives the screens by clicks and reads the
 * stored result back from SharedPreferenceUtil. setUp points Host at this machine so the channel
 * lists load from the local data server, and tearDown empties both stored lists so no entry
 * carries into the next test. The helpers work together: row turns a channel index into the
 * on-screen child past any header rows, showFavourites switches the list to the favourites type,
 * and rows polls until the list holds a given number of channels.
 */
package com.caldanor.watchtv.ican;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.util.SharedPreferenceUtil;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Favourite channels and the watch history. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesHistoryTest {

	@Before
	public void setUp() throws Exception {
		Host.pointAtThisMachine();
	}

	@After
	public void tearDown() {
		Host.shutdown();
		// Stored names outlive a test, so each history and favourite name is deleted one at a
		// time. The for-each reads each array once before deleting, and an empty store skips its
		// loop.
		for (String name : SharedPreferenceUtil.getHistoryStringArray())
			SharedPreferenceUtil.deleteHistory(name);
		for (String name : SharedPreferenceUtil.getFavStringArray())
			SharedPreferenceUtil.deleteFavChannel(name);
	}

	private static View row(ListView list, int i) {
		// Offsets by the header count so that index 0 is the first channel rather than a header;
		// with one header, i = 2 asks GuideTest.row for adapter position 3.
		return GuideTest.row(list, list.getHeaderViewsCount() + i);
	}

	private static void showFavourites(Activity screen) {
		// The list changes type on this broadcast rather than on a click. It carries the localized
		// favourites label and an empty id, and Host.idle lets the receiver run before the caller
		// looks at the list.
		Intent type = new Intent("com.stb.action.channel_type");
		type.putExtra("name", screen.getString(R.string.channel_type_fav));
		type.putExtra("id", "");
		screen.sendBroadcast(type);
		Host.idle();
	}

	private static boolean rows(ListView list, int count) {
		// Counts channel rows only, which is the adapter count minus the headers. It gives up
		// after twenty seconds and returns false, so the caller's assertTrue fails instead of
		// hanging.
		return Host.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == count, 20000);
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletStarAddsFavouritesAndTheTypeShowsExactlyThem() {
		Activity tv = Host.open(new Intent(Host.app(), ChannelListHDActivity.class));
		final ListView list = GuideTest.channels(tv);
		// Stars rows 0 and 2, tapping the channel area of each before its star button. Each button
		// is found through row again, which lays the list out afresh.
		for (int i : new int[] { 0, 2 }) {
			row(list, i).findViewById(R.id.relativeLayout_pindao).performClick();
			row(list, i).findViewById(R.id.ImageButton_shoucans).performClick();
		}
		String[] favourites = SharedPreferenceUtil.getFavStringArray();
		Arrays.sort(favourites);
		// Sorted so the check does not depend on the order in which favourites were stored.
		assertEquals(Arrays.asList("WTV News", "WTV Sport"), Arrays.asList(favourites));
		showFavourites(tv);
		assertTrue(rows(list, 2));
		// Needs the WTV News row to show a time and a following programme, which arrive after the
		// rows themselves; the text is polled for this before the asserts run.
		final String newsNowAndNext = ".*WTV News, \\d\\d:\\d\\d, .*";
		Host.waitFor(() -> (Host.texts(row(list, 0)).toString() + Host.texts(row(list, 1))).matches(newsNowAndNext), 20000);
		String shown = Host.texts(row(list, 0)).toString() + Host.texts(row(list, 1));
		assertTrue(shown, shown.contains("WTV News") && shown.contains("WTV Sport") && !shown.contains("WTV One"));
		assertTrue(shown, shown.matches(newsNowAndNext));

		// Starring a row that is already a favourite removes it, so one of the two favourites is
		// left.
		row(list, 0).findViewById(R.id.relativeLayout_pindao).performClick();
		row(list, 0).findViewById(R.id.ImageButton_shoucans).performClick();
		Host.idle();
		assertEquals(1, SharedPreferenceUtil.getFavStringArray().length);
	}

	@Test
	public void phoneRowButtonRemovesAFavourite() {
		SharedPreferenceUtil.addFavChannel("WTV One");
		Activity home = Host.open(new Intent(Host.app(), ChannelListActivity.class));
		ListView list = GuideTest.channels(home);
		showFavourites(home);
		assertTrue(rows(list, 1));
		// The phone row shows its delete button only after the row itself has been tapped.
		row(list, 0).performClick();
		View remove = row(list, 0).findViewById(R.id.swoohButton_delete_collect);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		Host.idle();
		assertFalse(SharedPreferenceUtil.isHasFavChannel("WTV One"));
		assertTrue(rows(list, 0));
	}

	@Test
	public void playingAddsHistoryThatCanBeDeleted() {
		Activity home = Host.open(new Intent(Host.app(), ChannelListActivity.class));
		ListView list = GuideTest.channels(home);
		// Playing the second channel on the phone records it in the history. The history starts
		// empty here because tearDown cleared it.
		row(list, 1).performClick();
		row(list, 1).findViewById(R.id.swoohButton_playonphone).performClick();
		assertEquals(Arrays.asList("WTV One"), Arrays.asList(SharedPreferenceUtil.getHistoryStringArray()));

		home.findViewById(R.id.relativeLayout_title_right_button).performClick();
		// The title button opens a popup menu, and the shadow application hands back the latest
		// popup so its history row can be tapped.
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.more_relative_history).performClick();
		Activity history = Host.follow();
		assertEquals(HistoryActivity.class, history.getClass());
		ListView shown = (ListView) history.findViewById(R.id.listView_channel_list);
		assertTrue(rows(shown, 1));
		assertTrue(Host.texts(shown).contains("WTV One"));

		// Enters delete mode, selects every row and deletes. Host.idle then lets the list reload
		// before its count is checked.
		history.findViewById(R.id.history_top_bar_delete).performClick();
		history.findViewById(R.id.history_del_button_select_all).performClick();
		history.findViewById(R.id.history_del_button_del).performClick();
		Host.idle();
		assertFalse(Arrays.asList(SharedPreferenceUtil.getHistoryStringArray()).contains("WTV One"));
		assertTrue(rows(shown, 0));
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletHistoryButtonAndItsGuidePane() {
		FragmentActivity tv = (FragmentActivity) Host.open(new Intent(Host.app(), ChannelListHDActivity.class));
		tv.findViewById(R.id.top_bar_history).performClick();
		// With an empty history the button shows a toast and nothing else. The null next-started
		// activity proves that no screen was launched.
		assertEquals(tv.getString(R.string.tip_no_history), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());

		SharedPreferenceUtil.addPlayHistory("WTV Sport");
		tv.findViewById(R.id.top_bar_history).performClick();
		FragmentActivity history = (FragmentActivity) Host.follow();
		ListView list = (ListView) history.findViewById(R.id.listView_channel_list);
		assertTrue(rows(list, 1));
		row(list, 0).findViewById(R.id.relativeLayout_pindao).performClick();
		Host.idle();
		// The fragment change is committed asynchronously, so pending transactions are run before
		// the history_fragment pane is looked up.
		history.getSupportFragmentManager().executePendingTransactions();
		EPGFragment pane = (EPGFragment) history.getSupportFragmentManager().findFragmentById(R.id.history_fragment);
		assertNotNull(pane);
		// guide asserts that the pane's day list fills with programmes.
		GuideTest.guide(pane.getView());
	}
}
