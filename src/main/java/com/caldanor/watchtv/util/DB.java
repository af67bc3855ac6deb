/*
 * Creates and upgrades the SQLite file that holds programme rows. The table name and column names
 * come from ProgramDetailEntity, so the schema follows those constants.
 */
package com.caldanor.watchtv.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldanor.watchtv.ican.ProgramDetailEntity;

/**
 * SQLite helper for the followed/liked programmes table used by AttentionManager. Columns are in
 * ProgramDetailEntity.COLUMNS order; follow holds "true"/"false" as text.
 */
public class DB extends SQLiteOpenHelper {

	private static final String DB_NAME = "watchtv.db";
	/**
	 * Raising this makes the next open run onUpgrade, which drops every stored row.
	 */
	private static final int DB_VERSION = 1;

	public DB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Called only when the database file does not yet exist, and only on first use of a readable
	 * or writable database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// "like" is an SQL keyword; SQLite accepts it as a column name, and AttentionManager
		// uses it unquoted.
		db.execSQL("CREATE TABLE " + ProgramDetailEntity.TABLE + " ("
				+ ProgramDetailEntity.ProgramColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ProgramDetailEntity.ProgramColumns.ID + " TEXT, "
				+ ProgramDetailEntity.ProgramColumns.NAME + " TEXT, "
				+ ProgramDetailEntity.ProgramColumns.POSTER + " TEXT, "
				+ ProgramDetailEntity.ProgramColumns.SCORE + " TEXT, "
				+ ProgramDetailEntity.ProgramColumns.LIKE + " TEXT, "
				+ ProgramDetailEntity.ProgramColumns.FOLLOW + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is dropped and rebuilt empty, so followed and liked programmes do not survive
		// an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + ProgramDetailEntity.TABLE);
		onCreate(db);
	}
}
