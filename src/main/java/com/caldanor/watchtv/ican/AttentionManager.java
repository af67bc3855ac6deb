/*
 * Static helpers over the program table: they insert or update a program's details, test whether
 * it is followed or stored, read its like value, list the followed programs and unfollow by id.
 * follow is stored as the text "true" or "false", built by concatenating the boolean with "", and
 * queries match follow = 'true'. insertProgram, updateProgram and unFollow also report to
 * UserActionCollection.recordAttention, with "1" for follow and "0" otherwise. Methods returning a
 * Cursor leave closing it to the caller; the others close their own cursor.
 */
package com.caldanor.watchtv.ican;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AttentionManager {
	
	public static void insertProgram(SQLiteDatabase db, ProgramDetailEntity entity) {
		// A row already stored under this pid sends the call to updateProgram instead of inserting
		// again.
		boolean exit = isExitProgram(db, entity);
		if (!exit) {
			ContentValues values = new ContentValues();
			values.put("pid", entity.getProgramID());
			values.put("name", entity.getProgramName());
			values.put("poster", entity.getPoster());
			values.put("score", entity.getScore());
			values.put("like", entity.getProgramLiked());
			// Concatenating the boolean with "" gives "true" or "false", which is the text the
			// follow = 'true' queries match.
			values.put("follow", entity.isFollow() + "");
			db.insert("program", null, values);
			
			String action = "1";
			if (!entity.isFollow()) {
				action = "0";
			}
			UserActionCollection.recordAttention(entity.getProgramID(), action);
		} else {
			updateProgram(db, entity);
		}
	}
	
	public static boolean isFollowed(SQLiteDatabase db, ProgramDetailEntity entity) {
		boolean result = false;
		if (entity != null) {
			Cursor cursor = db.query(false, "program", ProgramDetailEntity.COLUMNS, "pid = ? and follow = 'true'", new String[]{entity.getProgramID()}, null, null, null, null);
			if (cursor.getCount() > 0) {
				result = true;
				cursor.moveToFirst();
			}
			cursor.close();
		}
		return result;
	}
	
	public static Cursor queryFollowed(SQLiteDatabase db) {
		// Returned open and ordered by ascending score; AttentionActivity closes it through the
		// adapter.
		Cursor cursor = db.query(false, "program", ProgramDetailEntity.COLUMNS, "follow = 'true'", null, null, null, "score asc", null);
		return cursor;
	}
	
	public static boolean isExitProgram(SQLiteDatabase db, ProgramDetailEntity entity) {
		boolean result = false;
		if (entity != null) {
			Cursor cursor = db.query(true, "program", new String[]{"pid"}, "pid = ?", new String[]{entity.getProgramID()}, null, null, null, null);
			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}
	
	public static String isLike(SQLiteDatabase db, ProgramDetailEntity entity) {
		// Stays "" when entity is null or no row has this pid with a nonzero like; otherwise it is
		// column index 5 of ProgramDetailEntity.COLUMNS.
		String result = "";
		if (entity != null) {
			Cursor cursor = db.query(false, "program", ProgramDetailEntity.COLUMNS, "pid = ? and like!= 0", new String[]{entity.getProgramID()}, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = cursor.getString(5);
			}
			cursor.close();
		}
		return result;
	}
	
	public static void updateProgram(SQLiteDatabase db, ProgramDetailEntity entity) {
		ContentValues values = new ContentValues();
		values.put("pid", entity.getProgramID());
		values.put("like", entity.getProgramLiked());
		values.put("name", entity.getProgramName());
		values.put("poster", entity.getPoster());
		values.put("score", entity.getScore());
		values.put("follow", entity.isFollow() + "");
		// Matches by pid; if no row exists nothing changes, but the action below is still
		// recorded.
		db.update("program", values, "pid = ?", new String[]{entity.getProgramID()});
		
		String action = "1";
		if (!entity.isFollow()) {
			action = "0";
		}
		UserActionCollection.recordAttention(entity.getProgramID(), action);
	}
	
	private static void deleteProgram(SQLiteDatabase db, String pid) {
		db.delete("program", "pid = ?", new String[]{pid});
	}
	
	private static void deleteProgram(SQLiteDatabase db, ProgramDetailEntity entity) {
		db.delete("program", "pid = ?", new String[]{entity.getProgramID()});
	}
	
	public static void unFollow(SQLiteDatabase db, String pid) {
		ContentValues values = new ContentValues();
		values.put("follow", "false");
		// Only follow is changed, so the row and its other data stay and queryFollowed simply
		// stops returning it.
		db.update("program", values, "pid = ?", new String[]{pid});
		
		//取消关注  行为收集
		UserActionCollection.recordAttention(pid, "0");
	}
	
	public static Cursor query(SQLiteDatabase db) {
		// Returns every row whatever its follow value, unsorted, and left open for the caller.
		Cursor cursor = db.query("program", ProgramDetailEntity.COLUMNS, null, null, null, null, null, null);
		return cursor;
	}
}
