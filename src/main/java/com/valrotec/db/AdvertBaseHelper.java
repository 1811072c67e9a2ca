/*
 * Wraps one SQLite table of ad rows grouped by type. Rows are added one at a time and read back by
 * type in _id order, so they come out in insertion order. A type's rows are cleared before a new
 * set is stored. A schema version change drops the table and recreates it, so every stored ad is
 * lost on upgrade.
 */
package com.valrotec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 广告图片库：每条广告一行，type（1 通话页，9 首页轮播等）、图片 bitmap 与点击链接 bitmap_link。
 */
public class AdvertBaseHelper extends SQLiteOpenHelper {
	private static final String TABLE = "advert";

	public AdvertBaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, bitmap BLOB, bitmap_link TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public Cursor queryByType(int type) {
		// Only bitmap and bitmap_link are selected, so cursor column 0 is the image bytes and
		// column 1 is the link.
		return getReadableDatabase().query(TABLE, new String[] { "bitmap", "bitmap_link" }, "type=?",
				new String[] { String.valueOf(type) }, null, null, "_id");
	}

	public void insert(int type, byte[] bitmap, String link) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("bitmap", bitmap);
		values.put("bitmap_link", link);
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void deleteByType(int type) {
		getWritableDatabase().delete(TABLE, "type=?", new String[] { String.valueOf(type) });
	}
}
