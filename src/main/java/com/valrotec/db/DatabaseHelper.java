/*
 * Wraps one SQLite table of text messages looked up by type. insert always adds a new row. update
 * rewrites version and string on every row of that type and changes nothing when none exists, so
 * callers query with getCursor first to keep a single row per type. Any version change drops the
 * table and its contents.
 */
package com.valrotec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 服务器下发的文字信息（系统消息、分享内容、资费说明等），每个 type 一行：版本号 version 与内容 string。
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TABLE = "msg";

	public DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, version TEXT, string TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public Cursor getCursor(int type) {
		// No order is given, so when one type has several rows their order is up to SQLite.
		return getReadableDatabase().query(TABLE, new String[] { "version", "string" }, "type=?",
				new String[] { String.valueOf(type) }, null, null, null);
	}

	public void insert(int type, String version, String string) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("version", version);
		values.put("string", string);
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void update(int type, String version, String string) {
		ContentValues values = new ContentValues();
		values.put("version", version);
		values.put("string", string);
		getWritableDatabase().update(TABLE, values, "type=?", new String[] { String.valueOf(type) });
	}
}
