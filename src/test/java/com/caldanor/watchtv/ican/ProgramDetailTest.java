/*
 * Tests ProgramDetailActivity and the parts it is built from: the information block, the episode
 * strip, this week's airings, the comment and search web tabs, and following and liking a
 * programme. openDetail launches the screen with the programID and programName extras. Effects on
 * the server are checked by counting request lines in target/data-server.log. The counts are taken
 * before acting and compared afterwards, so the checks still hold however much earlier tests wrote
 * to the same log.
 */
package com.caldanor.watchtv.ican;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Programme details: the information, episodes, airings this week, web tabs, follow and like. */
@RunWith(RobolectricTestRunner.class)
public class ProgramDetailTest {

	@Before
	public void setUp() throws Exception {
		Host.pointAtThisMachine();
	}

	@After
	public void tearDown() {
		Host.shutdown();
	}

	static Activity openDetail(String id, String name) {
		Intent intent = new Intent(Host.app(), ProgramDetailActivity.class);
		intent.putExtra("programID", id);
		intent.putExtra("programName", name);
		return Host.open(intent);
	}

	static String log() throws Exception {
		// Rereads the whole log on every call, so a poll sees requests the app has only just
		// written.
		return new String(Files.readAllBytes(new File("target/data-server.log").toPath()), "UTF-8");
	}

	@Test
	public void detailShowsInformationEpisodesAiringsAndWebTabs() {
		final Activity detail = openDetail("1001", "The Lighthouse Keepers");
		final TextView name = (TextView) detail.findViewById(R.id.tv_program_name);
		// The name arrives from the server after launch, so it is polled before the airings and
		// texts are read.
		assertTrue(Host.waitFor(() -> name.getText().toString().contains("The Lighthouse Keepers"), 20000));
		final ListView airings = (ListView) detail.findViewById(R.id.listView_programdetail_channellist);
		Host.waitFor(() -> airings.getAdapter() != null && airings.getAdapter().getCount() > 0, 20000);
		String texts = Host.texts(detail.getWindow().getDecorView()).toString();
		for (String part : new String[] { "Series", "UK", "Anna Brook", "Mara Quill", "2021", "8.7",
				"Three keepers on a storm-bound island" })
			assertTrue(part + " in " + texts, texts.contains(part));
		TextView info = (TextView) detail.findViewById(R.id.tv_program_detail);
		// The information block must run to at least six lines and fit within the view's maxLines.
		assertTrue(info.getLineCount() + " lines", info.getLineCount() >= 6 && info.getLineCount() <= info.getMaxLines());
		assertTrue(shadowOf(((android.widget.ImageView) detail.findViewById(R.id.iv_program_pic)).getDrawable()) != null);

		// episodes: 24 and "all"; choosing one shows its plot
		ViewGroup episodes = (ViewGroup) detail.findViewById(R.id.program_detail_episode_ll);
		assertEquals(25, episodes.getChildCount());
		// Child 2 is the third episode button; tapping it loads that episode's plot.
		episodes.getChildAt(2).findViewById(R.id.program_episode_tv).performClick();
		final TextView plot = (TextView) detail.findViewById(R.id.program_detail_textview);
		assertTrue(Host.waitFor(() -> plot.getText().toString().contains("A ship that should not exist"), 20000));

		// this week's airings on channels, by day
		String week = "";
		// Rows beyond the laid-out area come back null from row and are skipped. The rest are
		// joined, starting with today's date row.
		for (int i = 0; i < airings.getAdapter().getCount(); i++)
			if (GuideTest.row(airings, i) != null)
				week += Host.texts(GuideTest.row(airings, i));
		assertTrue(week, week.startsWith("[" + detail.getString(R.string.day_today)));
		assertTrue(week, week.contains("[WTV One, 16:00, The Lighthouse Keepers]"));

		detail.findViewById(R.id.program_radio_comment).performClick();
		Host.idle();
		WebView comment = (WebView) detail.findViewById(R.id.webview_pinglun);
		detail.findViewById(R.id.program_radio_baidu).performClick();
		Host.idle();
		WebView search = (WebView) detail.findViewById(R.id.webview_search);
		// Each web tab is clicked before its WebView is read. Each URL must end with the programme
		// name as the query value.
		assertTrue(shadowOf(comment).getLastLoadedUrl().endsWith("atopic=The Lighthouse Keepers&dpc=1"));
		assertTrue(shadowOf(search).getLastLoadedUrl().endsWith("word=The Lighthouse Keepers"));
	}

	@Test
	public void pagesTurnWhenTheInfoCameBeforeTheFragmentWasAdded() {
		// A second fragment receives its info through setProgramInfo before it is added. Choosing
		// the comment tab must still turn its own pager to page 2.
		android.support.v4.app.FragmentActivity screen = (android.support.v4.app.FragmentActivity) openDetail("1002", "Harbour Lights");
		ProgramDetailFragment detail = new ProgramDetailFragment();
		detail.setProgramInfo("1001", "The Lighthouse Keepers", null, null, null);
		screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commit();
		screen.getSupportFragmentManager().executePendingTransactions();
		detail.getView().findViewById(R.id.program_radio_comment).performClick();
		Host.idle();
		assertEquals(2, ((android.support.v4.view.ViewPager) detail.getView().findViewById(R.id.viewPager)).getCurrentItem());
	}

	/** Airings: a day with none (no "epgs") keeps its date row; a programme whose start can't be read is listed, never placed. */
	@Test
	public void airingsWithAnEmptyDayAndAnUnreadableStart() {
		// A plain activity serves as the context, and the adapter is built straight from maps
		// shaped like the server's data.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<HashMap<String, Object>> days = new ArrayList<HashMap<String, Object>>();
		days.add(new HashMap<String, Object>(Map.of("date", "2000-01-01")));
		ArrayList<HashMap<String, Object>> airings = new ArrayList<HashMap<String, Object>>();
		// Two airings for today: one whose empty start time cannot be read, and one at midnight
		// lasting 86400 seconds, which covers the whole day.
		for (String start : new String[] { "", "00:00" })
			airings.add(new HashMap<String, Object>(Map.of("channel", new HashMap<String, String>(Map.of("channelName", "WTV One")),
					"epg", new HashMap<String, String>(Map.of("startTime", start, "duration", "86400", "programName", "Ocean Deep")))));
		days.add(new HashMap<String, Object>(Map.of("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "epgs", airings)));
		ProgramDetailChannelListAdapter adapter = new ProgramDetailChannelListAdapter(screen, days);
		// Two date rows plus two airing rows make four. Position 1 is today's date row, and
		// getItem returns that day's map. Position 3, the midnight airing, is reported as playing;
		// the unreadable start at position 2 is not.
		assertEquals(4, adapter.getCount());
		assertEquals(ProgramDetailChannelListAdapter.CHANNELLISTTYPE_DATE, adapter.getItemViewType(1));
		assertEquals(days.get(1), adapter.getItem(1));
		assertEquals(3, adapter.getCurrentPlayingPosition());
		// Builds every view with a fresh parent, so neither the empty day nor the unreadable start
		// may throw.
		for (int i = 0; i < adapter.getCount(); i++)
			adapter.getView(i, null, new FrameLayout(screen));
	}

	private static int count(String line) throws Exception {
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// exact number of matches; "a x a" split on "a" gives 3 pieces, so 2 matches. quote makes
		// the tab, ampersands and equals signs match literally.
		return log().split(java.util.regex.Pattern.quote(line), -1).length - 1;
	}

	@Test
	public void followAndLikeOnce() throws Exception {
		// Taken before opening, so later checks compare against the log as it stood beforehand.
		int followed = count("insertFavorProg\tprogramId=1002&action=1");
		int liked = count("insertScoreData\tchannelId=&programId=1002&score=1");
		final Activity detail = openDetail("1002", "Harbour Lights");
		// tapping before the details arrive does nothing harmful (ProgramDetailFragment :628/:682)
		detail.findViewById(R.id.program_detail_like_rl).performClick();
		detail.findViewById(R.id.program_detail_unlike_rl).performClick();
		final TextView name = (TextView) detail.findViewById(R.id.tv_program_name);
		assertTrue(Host.waitFor(() -> name.getText().toString().contains("Harbour Lights"), 20000));

		TextView follow = (TextView) detail.findViewById(R.id.program_detail_follow_text);
		assertEquals(detail.getString(R.string.program_detail_follow), follow.getText().toString());
		detail.findViewById(R.id.program_detail_follow_rl).performClick();
		assertEquals(detail.getString(R.string.program_detail_followed), follow.getText().toString());
		// The follow label changes at once, and the request is then looked for in the log. A
		// failed read counts as not yet written.
		assertTrue(Host.waitFor(() -> { try { return count("insertFavorProg\tprogramId=1002&action=1") > followed; }
				catch (Exception e) { return false; } }, 5000));

		detail.findViewById(R.id.program_detail_like_rl).performClick();
		assertTrue(Host.waitFor(() -> { try { return count("insertScoreData\tchannelId=&programId=1002&score=1") == liked + 1; }
				catch (Exception e) { return false; } }, 5000));
		// Once liked, an unlike tap only shows the already-liked toast. The count at the end shows
		// that no score=0 request was sent.
		detail.findViewById(R.id.program_detail_unlike_rl).performClick();
		assertEquals(detail.getString(R.string.program_detail_liked), ShadowToast.getTextOfLatestToast());

		// remembered on the next visit; unfollow
		Host.shutdown();
		// Reopening after Host.shutdown must restore the followed and liked state from the server,
		// so the like is still refused without a second request.
		Activity again = openDetail("1002", "Harbour Lights");
		final TextView name2 = (TextView) again.findViewById(R.id.tv_program_name);
		assertTrue(Host.waitFor(() -> name2.getText().toString().contains("Harbour Lights"), 20000));
		TextView follow2 = (TextView) again.findViewById(R.id.program_detail_follow_text);
		assertEquals(again.getString(R.string.program_detail_followed), follow2.getText().toString());
		again.findViewById(R.id.program_detail_unlike_rl).performClick();
		assertEquals(again.getString(R.string.program_detail_liked), ShadowToast.getTextOfLatestToast());
		again.findViewById(R.id.program_detail_follow_rl).performClick();
		assertEquals(again.getString(R.string.program_detail_follow), follow2.getText().toString());
		// Waits half a second with no condition so that requests from the taps reach the log. The
		// like count must still be exactly one more than at the start.
		Host.waitFor(() -> false, 500);
		assertEquals(liked + 1, count("insertScoreData\tchannelId=&programId=1002&score=1"));
		assertEquals(0, count("programId=1002&score=0"));
	}
}
