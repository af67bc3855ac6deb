/*
 * Covers the recommendation screens. On the phone, the screen is reached from the more menu, and
 * its titles grid and ViewPager show one category per page. On the tablet, the home pane has a
 * banner Gallery that advances by itself, with indicator dots beneath it. Tapping a programme in
 * either place must open ProgramDetailActivity with an id that the World data resolves to the
 * category and name shown. The helpers read state without drawing: shownPage finds the current
 * page by its left edge, poster tells a loaded bitmap from a resource placeholder, and litDot
 * finds the dot drawn with the select icon.
 */
package com.caldanor.watchtv.ican;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.World;

@RunWith(RobolectricTestRunner.class)
public class HotRecomTest {

	@After
	public void tearDown() {
		Host.shutdown();
	}

	private static GridView titles(Activity screen) {
		return (GridView) screen.findViewById(R.id.hot_grid_title_type);
	}

	/** The grid of the pager's current page (where its scroll ends; no frames are drawn here). */
	private static GridView shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pages sit side by side, one pager width apart, so the current page is the child
			// whose left edge equals currentItem times width; page 2 at width 480 starts at 960.
			// The method returns null when no child is at that offset.
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth())
				return (GridView) page.findViewById(R.id.hot_grid);
		}
		return null;
	}

	/** Taps a programme of a grid and returns the programme id the details screen was opened with. */
	private static String tapProgramme(GridView grid, int position) {
		// Clicks by position with no view, then takes the started intent from the shadow
		// application, so each call uses up one started activity.
		grid.performItemClick(null, position, position);
		Intent details = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ProgramDetailActivity.class.getName(), details.getComponent().getClassName());
		return details.getStringExtra("programID");
	}

	/** The poster a row shows once it has loaded, or null while it shows a placeholder. */
	private static Bitmap poster(View row) {
		Drawable shown = ((ImageView) row.findViewById(R.id.hot_recom_item_pic)).getDrawable();
		// A resource id of -1 means the bitmap was not made from a resource, so it is a loaded
		// poster. Any drawable made from a resource counts as a placeholder and gives null.
		return shown instanceof BitmapDrawable && shadowOf(shown).getCreatedFromResId() == -1 ? ((BitmapDrawable) shown).getBitmap() : null;
	}

	private static int selectedTitleColour(Activity screen) {
		// The default colour of the selected-title colour list, which is compared with the title
		// text's current colour.
		return screen.getResources().getColorStateList(R.color.detail_text_select).getDefaultColor();
	}

	@Test
	public void phoneMoreShowsTheWeeksCategoriesAsPages() throws Exception {
		Activity home = MorePopWindowTest.phoneHome();
		MorePopWindowTest.tapMoreRow(home, R.id.more_relative_recommend);
		Activity hot = Host.follow();
		final ViewPager pager = (ViewPager) hot.findViewById(R.id.viewPager);
		assertTrue(Host.waitFor(() -> pager.getAdapter() != null, 10000));
		Host.idle();
		final ImageView poster = (ImageView) shownPage(pager).getChildAt(0).findViewById(R.id.hot_recom_item_pic);
		// Waits for the first poster of the shown page to replace default_background, so loading
		// has finished before the pages are walked.
		assertTrue(Host.waitFor(() -> poster.getDrawable() != null
				&& shadowOf(poster.getDrawable()).getCreatedFromResId() != R.drawable.default_background, 10000));

		World world = World.load(Host.WORLD);
		List<String> categories = Host.texts(titles(hot));
		assertTrue(categories.size() > 1);
		assertEquals(categories.size(), pager.getAdapter().getCount());
		List<String> seen = new ArrayList<String>();
		for (int page = 0; page < categories.size(); page++) {
			// Even pages are reached by setting the pager, as a swipe would, and odd ones by
			// tapping their title, so both paths must move the pager and highlight the title.
			if (page % 2 == 0) {
				pager.setCurrentItem(page); // a swipe
			} else {
				titles(hot).performItemClick(titles(hot).getChildAt(page), page, page); // a tap on the title
			}
			Host.idleFor(1000);
			assertEquals(page, pager.getCurrentItem());
			TextView title = (TextView) titles(hot).getChildAt(page).findViewById(R.id.hot_grid_title_type_textView);
			assertEquals(selectedTitleColour(hot), title.getCurrentTextColor());
			GridView grid = shownPage(pager);
			assertTrue(grid.getCount() > 0);
			for (int i = 0; i < grid.getCount(); i++) {
				// Looks up each tapped id in the World data. The programme's fourth column must
				// name a progtype whose third column is this page's title, and its third column
				// must appear in the row's texts.
				String[] programme = world.byId("programme", tapProgramme(grid, i));
				assertEquals(categories.get(page), world.byId("progtype", programme[3])[2]);
				assertTrue(Host.texts(grid.getAdapter().getView(i, null, grid)).contains(programme[2]));
				seen.add(programme[1]);
			}
		}
		// No value from the programmes' second column is seen twice, so no programme appears on
		// two category pages.
		assertEquals(seen.size(), new java.util.HashSet<String>(seen).size());

		// a row view reused for another programme (as on a scroll) shows that one's poster
		GridView first = (GridView) pager.getChildAt(0).findViewById(R.id.hot_grid);
		GridView second = (GridView) pager.getChildAt(1).findViewById(R.id.hot_grid);
		final View row = first.getAdapter().getView(0, null, first), other = second.getAdapter().getView(0, null, second);
		assertTrue(Host.waitFor(() -> poster(row) != null && poster(other) != null, 10000));
		// Rebinds row, a view from the first page, to the second page's first programme. The
		// identity check passes only once it shows the same Bitmap object as other.
		second.getAdapter().getView(0, row, second);
		assertTrue(Host.waitFor(() -> poster(row) == poster(other), 10000));
	}

	/** The index of the lit dot under the banner. */
	private static int litDot(Activity screen) {
		ViewGroup dots = (ViewGroup) screen.findViewById(R.id.ll_focus_indicator_container);
		// Returns -1 if no dot uses the select icon; if several did, the last one would win.
		int lit = -1;
		for (int i = 0; i < dots.getChildCount(); i++)
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.ic_focus_select)
				lit = i;
		return lit;
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletHomePaneHasALoopingBannerThatOpensItsProgramme() throws Exception {
		Host.pointAtThisMachine();
		final Activity tv = Host.open(new Intent(Host.app(), ChannelListHDActivity.class));
		final Gallery banner = (Gallery) tv.findViewById(R.id.banner_gallery);
		assertTrue(Host.waitFor(() -> banner.getAdapter() != null, 10000));
		assertTrue(Host.waitFor(() -> ((ViewPager) tv.findViewById(R.id.viewPager)).getAdapter() != null, 10000));
		assertTrue(Host.waitFor(() -> Host.texts(titles(tv)).size() > 1, 10000));

		// Five dots are expected, one per poster. The gallery position keeps growing as the banner
		// loops, so the lit dot is the position modulo five; position 7 lights dot 2.
		int posters = ((ViewGroup) tv.findViewById(R.id.ll_focus_indicator_container)).getChildCount();
		assertEquals(5, posters);
		int start = banner.getSelectedItemPosition();
		assertEquals(start % posters, litDot(tv));
		int last = start;
		// Idles a second at a time for up to forty seconds and stops once the position passes
		// start plus five. At each step the banner must stay where it is or move on by exactly
		// one.
		for (int second = 0; second < 40 && last <= start + posters; second++) {
			Host.idleFor(1000); // a poster every five seconds
			int now = banner.getSelectedItemPosition();
			assertTrue(now == last || now == last + 1);
			last = now;
			assertEquals(last % posters, litDot(tv));
		}
		assertEquals(start + posters + 1, last); // past the last poster and on round again

		// Clicks the selected banner item. The name extra of the started intent must match the
		// World name for its programme id.
		banner.performItemClick(banner.getSelectedView(), banner.getSelectedItemPosition(), 0);
		Intent details = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ProgramDetailActivity.class.getName(), details.getComponent().getClassName());
		String[] programme = World.load(Host.WORLD).byId("programme", details.getStringExtra("programID"));
		assertEquals(programme[2], details.getStringExtra("programName"));

		// Returning home must rebuild the titles grid with more than one category.
		tv.findViewById(R.id.top_bar_home).performClick();
		assertTrue(Host.waitFor(() -> titles(tv) != null && Host.texts(titles(tv)).size() > 1, 10000));
	}
}
