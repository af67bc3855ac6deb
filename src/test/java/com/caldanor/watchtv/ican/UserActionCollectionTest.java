/*
 * Robolectric tests that user actions reach the data server, shown by lines in that server's log
 * file. setUp notes the log's length so logged() reads only the text written after it; logged()
 * looks for one line that holds all the given words, and waitLogged polls that for up to 15 s. The
 * tests drive login, play on TV and phone, follow, score, reservation and the tablet's favourite
 * star through the real screens, and send a channel name with reserved characters straight through
 * UserActionCollection.
 */
package com.caldanor.watchtv.ican;

import static com.caldanor.watchtv.personality.RegionSelectTest.rows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.personality.RegionSelectTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UserActionCollectionTest {

	/**
	 * The log is shared by every test that runs while the server is up, hence the offset in start.
	 */
	private static final File LOG = new File("target/data-server.log");
	private long start;

	@Before
	public void setUp() throws Exception {
		Host.pointAtThisMachine();
		RegionSelectTest.forgetPreferences();
		// Lines written by earlier tests come before this offset.
		start = LOG.length();
	}

	@After
	public void tearDown() {
		Host.shutdown();
		RegionSelectTest.forgetPreferences();
	}

	/** Whether the server logged, since the test began, a statistic with these words. */
	private boolean logged(String... words) {
		try {
			// start is a byte count used as a character index, which lines up while the earlier
			// log text is single-byte characters.
			String text = new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8).substring((int) start);
			for (String line : text.split("\n")) {
				boolean all = true;
				for (String word : words)
					all &= line.contains(word);
				if (all)
					return true;
			}
		} catch (Exception e) {
			// not written yet
		}
		return false;
	}

	private void waitLogged(String... words) {
		assertTrue(String.join(" ", words), Host.waitFor(() -> logged(words), 15000));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void loginPlayFollowScoreAndReservationReachTheServer() throws Exception {
		Host.launch();
		waitLogged("insertLoginLogs", "status=1");

		Activity main = Host.open(new Intent(Host.app(), ChannelListActivity.class));
		ListView list = (ListView) main.findViewById(R.id.listView_channel_list);
		rows(list, 13);
		// The list has header views, so positions are taken from the wrapped adapter, where they
		// start at the first channel.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		int position = 0;
		// Skips channels whose current programme has an empty program_id, so the detail screen
		// opened below has a programme to follow and score.
		while (((HashMap<String, String>) ((HashMap<String, Object>) adapter.getItem(position)).get("currentEpg")).get("program_id").length() == 0)
			position++;
		View row = adapter.getView(position, null, list);
		String name = ((TextView) row.findViewById(R.id.textView_channel_name)).getText().toString();
		row.performClick();
		row.findViewById(R.id.swoohButton_playontv).performClick();
		Host.idle();
		waitLogged("insertTransferTV", "channelName=" + name, "areaId=0");
		row.findViewById(R.id.swoohButton_playonphone).performClick();
		Host.idle();
		waitLogged("insertViewTV", "channelName=" + name);

		row.findViewById(R.id.swoohButton_detail).performClick();
		Activity detail = Host.follow();
		// The score appears when the detail data has loaded, and the follow and like taps below
		// are made only after that.
		assertTrue(Host.waitFor(() -> {
			TextView score = (TextView) detail.findViewById(R.id.tv_program_score);
			return score != null && score.getText().length() > 0;
		}, 15000));
		String programId = detail.getIntent().getStringExtra("programID");
		detail.findViewById(R.id.program_detail_follow_rl).performClick();
		waitLogged("insertFavorProg", "programId=" + programId, "action=1");
		detail.findViewById(R.id.program_detail_like_rl).performClick();
		waitLogged("insertScoreData", "programId=" + programId, "score=1");

		// a reservation from the list of this week's showings
		ListView week = (ListView) detail.findViewById(R.id.listView_programdetail_channellist);
		// The list must hold more than one row, because row 1 is the showing that is reserved.
		assertTrue(Host.waitFor(() -> week.getAdapter().getCount() > 1, 15000));
		week.getAdapter().getView(1, null, week).findViewById(R.id.swoohButton_order).performClick();
		Host.idle();
		waitLogged("insertOrderTv", "epgid=");
	}

	@Test
	public void aNameWithReservedCharactersReachesTheServerWhole() {
		UserActionCollection.recordSave("Food & Travel #1", "1");
		// The log must hold the name whole, followed by &action=1, so the & and # in it must not
		// split or cut the request.
		waitLogged("insertFavorChannel", "channelId=Food & Travel #1&action=1");
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void aFavouriteStarReachesTheServer() throws Exception {
		Activity tv = Host.open(new Intent(Host.app(), ChannelListHDActivity.class));
		ListView list = (ListView) tv.findViewById(R.id.listView_channel_list);
		rows(list, 13);
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		// The tablet's star on the first row, WTV News, is logged as favouring that channel with
		// action=1.
		row.findViewById(R.id.ImageButton_shoucans).performClick();
		Host.idle();
		waitLogged("insertFavorChannel", "channelId=WTV News", "action=1");
	}
}
