/*
 * Robolectric tests of the search screen, which is reached from the phone's More popup. type()
 * fills the box and sends the keyboard's search action, and terms() reads a grid by building a
 * view for every adapter position. assertResultsFor takes the next started intent off the queue,
 * so each call checks the next search in turn. searchFromMore, type and terms are shared with the
 * results tests.
 */
package com.caldanor.watchtv.ican;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.util.CustomFileUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@After
	public void tearDown() {
		Host.shutdown();
	}

	static Activity searchFromMore() throws Exception {
		Activity home = MorePopWindowTest.phoneHome();
		MorePopWindowTest.tapMoreRow(home, R.id.more_relative_search);
		// The screen that the More row started, taken through Host.follow.
		return Host.follow();
	}

	/** Types into the box (empty text for none) and presses the keyboard's search key. */
	static void type(Activity screen, String text) {
		EditText box = (EditText) screen.findViewById(R.id.editText_search);
		box.requestFocus();
		shadowOf(screen).setCurrentFocus(box); // Robolectric's activity reports focus only when told
		box.setText(text);
		// Sends the search action the same way the keyboard's search key would; Host.idle then
		// runs what the listener posted.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.idle();
	}

	/**
	 * Makes each view from the adapter and not from on-screen children, so rows that are not laid
	 * out are read as well.
	 */
	static List<String> terms(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.addAll(Host.texts(grid.getAdapter().getView(i, null, grid)));
		return out;
	}

	private static void assertResultsFor(String term) {
		// getNextStartedActivity takes the intent off the queue, so a later call sees only later
		// starts.
		Intent next = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(term, next.getExtras().getString("search"));
	}

	@Test
	public void boxHotTermsAndHistoryOpenResults() throws Exception {
		Activity search = searchFromMore();
		final GridView hot = (GridView) search.findViewById(R.id.search_hot_gridview);
		GridView history = (GridView) search.findViewById(R.id.search_history_gridview);
		assertTrue(Host.waitFor(() -> hot.getAdapter().getCount() > 0, 10000));
		assertEquals(12, hot.getAdapter().getCount());
		assertEquals("Lighthouse", terms(hot).get(0));
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_tip_no_history).getVisibility());

		type(search, "");
		// An empty box starts nothing.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		type(search, "Anna");
		assertResultsFor("Anna");
		// Position 3 of the hot grid is "Ocean Deep"; a tapped hot term goes into the history like
		// a typed one.
		hot.performItemClick(null, 3, 3);
		assertResultsFor("Ocean Deep");
		Host.returnTo(search);
		// History lists the newest term first.
		assertEquals(Arrays.asList("Ocean Deep", "Anna"), terms(history));
		assertEquals(View.GONE, search.findViewById(R.id.search_tip_no_history).getVisibility());

		// Position 1 is "Anna"; searching it again moves it to the front instead of adding a
		// second entry.
		history.performItemClick(null, 1, 1);
		assertResultsFor("Anna");
		Host.returnTo(search);
		assertEquals(Arrays.asList("Anna", "Ocean Deep"), terms(history));

		search.findViewById(R.id.search_history_clear_view).performClick();
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_tip_no_history).getVisibility());
	}

	@Test
	public void historyShowsTheSixNewestOnceEach() throws Exception {
		Activity search = searchFromMore();
		for (int i = 1; i <= 8; i++)
			type(search, "term" + i);
		// Before this line the six newest are term8 down to term3; TERM3 goes first and term3 is
		// no longer shown, which these six hold whether term3 drops as the oldest or as a match of
		// TERM3.
		type(search, "TERM3");
		Host.returnTo(search);
		assertEquals(Arrays.asList("TERM3", "term8", "term7", "term6", "term5", "term4"),
				terms((GridView) search.findViewById(R.id.search_history_gridview)));
	}

	@Test
	public void rereadingTheHistoryLeavesNoFileOpen() {
		// One item is stored first so there is a history file to read.
		CustomFileUtility.getCustomFileUtility().addSearchHistoryItem("Anna");
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 100; i++)
			CustomFileUtility.getCustomFileUtility().getSearchHistoryArray();
		assertTrue(new File("/proc/self/fd").list().length < open + 50);
	}
}
