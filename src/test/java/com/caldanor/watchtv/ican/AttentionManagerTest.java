/*
 * Checks AttentionManager's follow, like and unfollow operations on the app's own database.
 * Inserting a program that is already stored, now with liked "1", makes isLike report the new
 * value, and unFollow clears only the follow mark: the program stays stored and keeps its like.
 */
package com.caldanor.watchtv.ican;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.util.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttentionManagerTest {

	private static ProgramDetailEntity program(String id, String score, boolean follow) {
		ProgramDetailEntity entity = new ProgramDetailEntity();
		entity.setProgramID(id);
		entity.setProgramName("Programme " + id);
		entity.setScore(score);
		entity.setProgramLiked("0");
		entity.setFollow(follow);
		return entity;
	}

	@Test
	public void followUnfollowAndLikeOnTheRealDatabase() {
		SQLiteDatabase db = new DB(Host.app()).getWritableDatabase();
		ProgramDetailEntity high = program("p1", "9", true);
		AttentionManager.insertProgram(db, high);
		AttentionManager.insertProgram(db, program("p2", "7", true));
		assertTrue(AttentionManager.isFollowed(db, high));

		Cursor followed = AttentionManager.queryFollowed(db);
		assertEquals(2, followed.getCount());
		followed.moveToFirst();
		// p2, score 7, comes before p1, score 9, so followed programs are listed lowest score
		// first; column 1 holds the program id.
		assertEquals("p2", followed.getString(1));
		followed.close();

		high.setProgramLiked("1");
		AttentionManager.insertProgram(db, high);
		assertEquals("1", AttentionManager.isLike(db, high));

		AttentionManager.unFollow(db, "p1");
		assertFalse(AttentionManager.isFollowed(db, high));
		// After unFollow the program is still stored, and its like is unchanged.
		assertTrue(AttentionManager.isExitProgram(db, high));
		assertEquals("1", AttentionManager.isLike(db, high));
		// A program that was never stored gives the empty string, not null.
		assertEquals("", AttentionManager.isLike(db, program("p3", "5", false)));
	}
}
