/*
 * Drives the region picker through Robolectric, first from the phone's slide menu and then from
 * the tablet's area bar. It checks each level of the province, city and operator lists, the area
 * label on the channel screen, the stored region id and the channel list that shrinks once a
 * region is set. Every test opens a screen with Host, taps rows through tap and reads them back
 * with rows, which waits for an exact row count before reading. setUp and tearDown both wipe the
 * shared preferences, so a region or history left by one test never decides what the next test's
 * lists or channel counts show.
 */
package com.caldanor.watchtv.personality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.ican.ChannelListActivity;
import com.caldanor.watchtv.ican.ChannelListHDActivity;
import com.caldanor.watchtv.util.SharedPreferenceUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RegionSelectTest {

	/**
	 * The app keeps its preferences in a static that outlives a test: each test starts without
	 * them (no region, no region history, no favourites, no play history).
	 */
	public static void forgetPreferences() {
		((SharedPreferences) ReflectionHelpers.getStaticField(SharedPreferenceUtil.class, "preference")).edit().clear().commit();
	}

	@Before
	public void setUp() throws Exception {
		Host.pointAtThisMachine();
		// Cleared here as well as in tearDown, so state left by a test in another class that skips
		// the clearing cannot leak in.
		forgetPreferences();
	}

	@After
	public void tearDown() {
		Host.shutdown();
		forgetPreferences();
	}

	/** The rows of a list once it holds the given count (a header row counts). */
	public static List<String> rows(AdapterView<?> list, int count) {
		// Polls for up to 15 s until an adapter exists and its count equals count exactly; if that
		// never happens, the wait simply ends and the check below reports it.
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 15000);
		// Re-checks after the wait so that a timeout fails with the expected and actual counts,
		// where -1 means no adapter at all: rows(list, 3) with no adapter yet fails as expected 3
		// but was -1.
		assertEquals("rows", count, list.getAdapter() == null ? -1 : list.getAdapter().getCount());
		return Host.rows(list);
	}

	public static void tap(AdapterView<?> list, int position) {
		// Builds the row view anew with getView(position, null, list) instead of looking up a
		// child on screen, so any row of the adapter can be tapped; the position doubles as the
		// row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Lets the app's queued work run, such as filling in the next level, before the test reads
		// the list again.
		Host.idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the region screen from the phone's slide menu region bar. */
	private static Activity openRegion(Activity main) {
		// The left title button opens the slide menu, and the region bar inside it starts the
		// region screen, which Host.follow hands back.
		main.findViewById(R.id.relativeLayout_title_left_button).performClick();
		main.findViewById(R.id.relativeLayout_area_select).performClick();
		return Host.follow();
	}

	@Test
	public void phoneRegionBarPicksProvinceCityOperator() throws Exception {
		Activity main = Host.open(new Intent(Host.app(), ChannelListActivity.class));
		ListView channels = (ListView) main.findViewById(R.id.listView_channel_list);
		// With no region stored the channel list holds 13 rows; once a region has been picked the
		// same list is expected to hold 9.
		assertEquals(13, rows(channels, 13).size());
		Activity region = openRegion(main);
		ListView list = (ListView) region.findViewById(R.id.region_select_listview);
		assertEquals(Arrays.asList("Northmoor", "Southvale", "Eastfen"), rows(list, 3));
		// Tapping a province replaces the rows of the same ListView with its cities and puts the
		// province name in the title.
		tap(list, 0);
		assertEquals(Arrays.asList("Harbourton", "Millbridge"), rows(list, 2));
		assertEquals("Northmoor", text(region, R.id.textView_title_name));
		tap(list, 0);
		assertEquals(Arrays.asList("Harbourton Cable", "Harbourton Fibre"), rows(list, 2));
		// The left title button steps back one level, here from operators to cities, instead of
		// closing the screen.
		region.findViewById(R.id.relativeLayout_title_left_button).performClick();
		assertEquals(Arrays.asList("Harbourton", "Millbridge"), rows(list, 2));
		tap(list, 0);
		// Picking an operator, the last level, finishes the region screen and writes that
		// operator's name into the main screen's area label.
		tap(list, 1);
		assertTrue(region.isFinishing());
		assertEquals("Harbourton Fibre", text(main, R.id.textView_area_select));
		Host.returnTo(main);
		assertEquals(9, rows(channels, 9).size());

		// the next time: the current region on top, then a second choice makes the first one history
		region = openRegion(main);
		assertEquals("Harbourton Fibre", text(region, R.id.region_current_select_textview));
		list = (ListView) region.findViewById(R.id.region_select_listview);
		// Waits for the three provinces before tapping, because tap asks the adapter for a view at
		// that position.
		rows(list, 3);
		// Eastfen has a single city, which has a single operator, so both levels are awaited with
		// a count of 1.
		tap(list, 2);
		rows(list, 1);
		tap(list, 0);
		assertEquals(Arrays.asList("Greywater TV"), rows(list, 1));
		tap(list, 0);
		assertEquals("Greywater TV", text(main, R.id.textView_area_select));
		region = openRegion(main);
		// The history grid holds only earlier choices: after Harbourton Fibre and then Greywater
		// TV, it shows just Harbourton Fibre and not the current region.
		AdapterView<?> history = (AdapterView<?>) region.findViewById(R.id.region_history_selected_gridview);
		assertEquals(Arrays.asList("Harbourton Fibre"), Host.rows(history));
		// A history entry selects at once, without walking the levels, and restores that region's
		// id 112 together with its name.
		tap(history, 0);
		assertTrue(region.isFinishing());
		assertEquals("Harbourton Fibre", RegionSelectHelper.getReginName());
		assertEquals("112", RegionSelectHelper.getReginId());

		// back at province level leaves without a change
		region = openRegion(main);
		// At the province level, back finishes the screen and leaves the stored id as it was.
		region.findViewById(R.id.relativeLayout_title_left_button).performClick();
		Host.idle();
		assertTrue(region.isFinishing());
		assertEquals("112", RegionSelectHelper.getReginId());
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletRegionAreaPicksInAPopup() throws Exception {
		// the TV tab's activity (the tab host itself fails under Robolectric, whose TabActivity
		// shadow hands out a TabHost outside the window)
		Activity tv = Host.open(new Intent(Host.app(), ChannelListHDActivity.class));
		ListView channels = (ListView) tv.findViewById(R.id.listView_channel_list);
		rows(channels, 13);
		// On the tablet, the area bar opens the picker in a PopupWindow over the same activity, so
		// the latest popup Robolectric recorded is the picker.
		tv.findViewById(R.id.relativeLayout_area_select).performClick();
		PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.region_select_listview);
		rows(list, 3);
		tap(list, 1);
		assertEquals(Arrays.asList("Port Alder", "Kestrel Bay"), rows(list, 2));
		tap(list, 1);
		assertEquals(Arrays.asList("Kestrel Bay Cable", "Kestrel Bay Satellite"), rows(list, 2));
		// The operator tap closes the popup and applies the region straight away: the label, id
		// 222 and a channel list of 9 rows, with no screen to return from.
		tap(list, 1);
		assertTrue(!popup.isShowing());
		assertEquals("Kestrel Bay Satellite", text(tv, R.id.textView_area_select));
		assertEquals("222", RegionSelectHelper.getReginId());
		assertEquals(9, rows(channels, 9).size());
	}
}
