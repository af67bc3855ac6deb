/*
 * Robolectric tests of the search results screen, reached by typing a term on the search screen.
 * Four tabs show counts for channels, shows, cast and directors, which are filled in after the
 * screen opens. Channel rows open EPGListActivity, and grid items open ProgramDetailActivity; each
 * opened programme is checked against the World records. A new search typed on the results screen
 * updates the tabs in place and goes into history, and on a tablet a channel opens its guide as a
 * fragment on the same screen.
 */
package com.caldanor.watchtv.ican;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.World;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

	/**
	 * Tab header ids; GRIDS uses the same indexes, with 0 for tab 0 because the channel tab is a
	 * ListView and has no grid.
	 */
	private static final int[] TABS = { R.id.detail_text_0, R.id.detail_text_1, R.id.detail_text_2, R.id.detail_text_3 };
	private static final int[] GRIDS = { 0, R.id.gridView_search_result_program, R.id.gridView_search_result_actor,
			R.id.gridView_search_result_derector };

	@After
	public void tearDown() {
		Host.shutdown();
	}

	private static String tab(Activity results, int i) {
		return ((TextView) results.findViewById(TABS[i])).getText().toString();
	}

	private static void waitForTabs(final Activity results, final String channels) {
		// The counts arrive after the screen opens, so the channel tab's text is polled for up to
		// 10 s.
		assertTrue(Host.waitFor(() -> tab(results, 0).equals(channels), 10000));
	}

	@Test
	public void fourTabsWithCountsOpenChannelsAndProgrammes() throws Exception {
		Activity search = SearchActivityTest.searchFromMore();
		SearchActivityTest.type(search, "an");
		Activity results = Host.follow();
		waitForTabs(results, "Channels(2)");
		assertEquals(Arrays.asList("Channels(2)", "Shows(1)", "Cast(7)", "Directors(3)"),
				Arrays.asList(tab(results, 0), tab(results, 1), tab(results, 2), tab(results, 3)));

		ListView channels = (ListView) results.findViewById(R.id.listView_search_result);
		List<String> row = Host.texts(channels.getAdapter().getView(0, null, channels));
		assertEquals("Kids Planet", row.get(0));
		// Row 1 is "Planet Docs"; tapping its channel area starts the guide with the name as an
		// extra.
		channels.getAdapter().getView(1, null, channels).findViewById(R.id.relativeLayout_pindao).performClick();
		Intent guide = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(EPGListActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("Planet Docs", guide.getStringExtra("name"));

		World world = World.load(Host.WORLD);
		ViewPager pager = (ViewPager) results.findViewById(R.id.viewPager);
		for (int i = 1; i < 4; i++) {
			results.findViewById(TABS[i]).performClick();
			Host.idle();
			// Tapping a header moves the ViewPager to the same index.
			assertEquals(i, pager.getCurrentItem());
			GridView grid = (GridView) results.findViewById(GRIDS[i]);
			grid.performItemClick(null, 0, 0);
			Intent details = shadowOf(Host.app()).getNextStartedActivity();
			assertEquals(ProgramDetailActivity.class.getName(), details.getComponent().getClassName());
			String[] programme = world.byId("programme", details.getStringExtra("programID"));
			// The matched field depends on the tab: 2 for Shows, 5 for Cast and 6 for Directors.
			// Field 2 also has to equal the programName extra, so it holds the programme's name.
			assertTrue(programme[i == 1 ? 2 : i == 2 ? 5 : 6].toLowerCase().contains("an"));
			assertEquals(programme[2], details.getStringExtra("programName"));
		}

		// Searching again from the results screen must refresh the tabs in place.
		SearchActivityTest.type(results, "ra");
		waitForTabs(results, "Channels(2)"); // "Drama Max", "Sport Extra"
		// The directors count is polled on its own because each tab's count can change at a
		// different moment.
		assertTrue(Host.waitFor(() -> tab(results, 3).equals("Directors(8)"), 10000));
		assertEquals(Arrays.asList("Shows(0)", "Cast(2)"), Arrays.asList(tab(results, 1), tab(results, 2)));
		Host.returnTo(search);
		// The history's first entry shows that a search made on the results screen is recorded
		// too.
		assertEquals("ra", SearchActivityTest.terms((GridView) search.findViewById(R.id.search_history_gridview)).get(0));
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletTopBarSearchAndAChannelsGuidePane() throws Exception {
		Host.pointAtThisMachine();
		Activity tv = Host.open(new Intent(Host.app(), ChannelListHDActivity.class));
		tv.findViewById(R.id.top_bar_search).performClick();
		Activity search = Host.follow();
		SearchActivityTest.type(search, "an");
		Activity results = Host.follow();
		waitForTabs(results, "Channels(2)");

		ListView channels = (ListView) results.findViewById(R.id.listView_search_result);
		// On the tablet, tapping a channel row adds a fragment tagged "EPG" instead of starting
		// the guide activity.
		channels.getAdapter().getView(1, null, channels).findViewById(R.id.relativeLayout_pindao).performClick();
		Host.idle();
		Fragment guide = ((FragmentActivity) results).getSupportFragmentManager().findFragmentByTag("EPG");
		assertTrue(guide.isVisible());
		// The guide is hosted in the search_result_fragmetn container on the results screen.
		assertEquals(R.id.search_result_fragmetn, ((android.view.View) guide.getView().getParent()).getId());
		final ListView day = (ListView) guide.getView().findViewById(R.id.listView_day_list);
		// The day list gets its adapter only after the guide data loads, so it is polled for up to
		// 10 s.
		assertTrue(Host.waitFor(() -> day.getAdapter() != null && day.getAdapter().getCount() > 0, 10000));
	}
}
