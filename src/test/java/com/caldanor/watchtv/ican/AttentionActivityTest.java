/*
 * Tests the follows screen against the app's database. The follow helper stores four programs
 * through AttentionManager, one of them not followed. The screen, reached from the phone home
 * screen's More menu, must list only the followed ones, lowest score first. The test then opens a
 * row's details, tries delete mode with one check and cancel, and finally selects all and deletes,
 * checking that the database no longer marks the program followed.
 */
package com.caldanor.watchtv.ican;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.util.DB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttentionActivityTest {

	@After
	public void tearDown() {
		Host.shutdown();
	}

	/**
	 * Liked is set to "0" so every stored row has a value there; the entity is returned so a test
	 * can query its state later.
	 */
	private static ProgramDetailEntity follow(SQLiteDatabase db, String id, String name, String score, boolean follow) {
		ProgramDetailEntity entity = new ProgramDetailEntity();
		entity.setProgramID(id);
		entity.setProgramName(name);
		entity.setScore(score);
		entity.setProgramLiked("0");
		entity.setFollow(follow);
		AttentionManager.insertProgram(db, entity);
		return entity;
	}

	/**
	 * Builds a fresh view for every adapter position and reads its title, so the result follows
	 * the adapter's data and not the rows laid out on screen.
	 */
	private static List<String> titles(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.attention_item_title)).getText().toString());
		return out;
	}

	@Test
	public void followsListByScoreOpenAndUnfollow() throws Exception {
		// DB opens the app's own database, the one the follows screen reads.
		SQLiteDatabase db = new DB(Host.app()).getWritableDatabase();
		ProgramDetailEntity ocean = follow(db, "1009", "Ocean Deep", "9.1", true);
		follow(db, "1004", "Kitchen Rivals", "7.1", true);
		follow(db, "1007", "Paper Moons", "8.9", true);
		follow(db, "1008", "Iron Valley", "6.8", false);

		Activity home = MorePopWindowTest.phoneHome();
		MorePopWindowTest.tapMoreRow(home, R.id.more_relative_follow);
		Activity follows = Host.follow();
		GridView grid = (GridView) follows.findViewById(R.id.attention_list);
		// Iron Valley, stored with follow false, is absent, and the rest come in score order 7.1,
		// 8.9, 9.1.
		assertEquals(Arrays.asList("Kitchen Rivals", "Paper Moons", "Ocean Deep"), titles(grid));

		// Position 1 is Paper Moons in that order, so its id 1007 and its name go into the details
		// intent.
		grid.performItemClick(null, 1, 1);
		Intent details = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ProgramDetailActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1007", details.getStringExtra("programID"));
		assertEquals("Paper Moons", details.getStringExtra("programName"));

		follows.findViewById(R.id.relativeLayout_title_right_button).performClick();
		assertEquals(View.VISIBLE, follows.findViewById(R.id.attention_btns).getVisibility());
		TextView delete = (TextView) follows.findViewById(R.id.attention_btn_delete);
		View box = grid.getAdapter().getView(2, null, grid).findViewById(R.id.attention_item_checkbox);
		assertEquals(View.VISIBLE, box.getVisibility()); // a row first made in delete mode, as on a scroll
		box.performClick();
		// The delete label ends with the number of checked rows in parentheses.
		assertTrue(delete.getText().toString().endsWith("(1)"));
		// Cancel leaves delete mode and deletes nothing, so all three rows remain.
		follows.findViewById(R.id.attention_btn_cancel).performClick();
		assertEquals(View.GONE, follows.findViewById(R.id.attention_btns).getVisibility());
		assertEquals(3, grid.getAdapter().getCount());

		follows.findViewById(R.id.relativeLayout_title_right_button).performClick();
		follows.findViewById(R.id.attention_btn_select_all).performClick();
		assertTrue(delete.getText().toString().endsWith("(3)"));
		delete.performClick();
		// The refresh after deleting is let run before the adapter is read as empty.
		Host.idle();
		assertEquals(0, grid.getAdapter().getCount());
		assertFalse(AttentionManager.isFollowed(db, ocean));
	}
}
