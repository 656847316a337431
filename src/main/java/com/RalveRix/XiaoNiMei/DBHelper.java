/*
 * Opens the local SQLite database at schema version 1 and creates any missing tables from TABLES.
 * This happens on create, on upgrade, or on demand through checkTables. Three tables share one
 * joke column list; the like table is keyed on jokeid and the config table on key. getConfig and
 * setConfig read and upsert rows of that key/value table.
 */
package com.RalveRix.XiaoNiMei;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.RalveRix.ZLog;

/**
 * 本地数据库：收藏、我的评论、赞、上传的笑话、本地喜欢和配置项
 */
public class DBHelper extends SQLiteOpenHelper {

	private final static String TAG = "DBHelper";
	private final static String DB_NAME = "xiaonimei.db";
	/**
	 * Package-private because FavoriteJokesMgr queries and writes this table directly.
	 */
	static final String LIKE_TAB_NAME = "tb_like";
	private final static String CONFIG_TAB_NAME = "tb_config";
	// DBFavoritesService 按列位置读取，列的顺序不可改变
	private final static String JOKE_COLUMNS = " (jokeid INTEGER, jokename TEXT, time TEXT, text TEXT, imgurl TEXT,"
			+ " thmurl TEXT, forward TEXT, commend TEXT, timestamp TEXT, videourl TEXT)";
	/**
	 * Each entry is the text that follows CREATE TABLE IF NOT EXISTS. A table that already exists
	 * is left as it is, even when its columns differ from the list here.
	 */
	private final static String[] TABLES = {
		"tb_favorite" + JOKE_COLUMNS,
		"tb_discuss" + JOKE_COLUMNS,
		"tb_commend" + JOKE_COLUMNS,
		"tb_uplodejoke (uploadid INTEGER, username TEXT, text TEXT, time TEXT, status INTEGER)",
		LIKE_TAB_NAME + " (jokeid TEXT PRIMARY KEY, content TEXT, picurl TEXT)",
		CONFIG_TAB_NAME + " (key TEXT PRIMARY KEY, value TEXT)"
	};

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		checkTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only adds missing tables; existing tables are not altered or dropped.
		checkTables(db);
	}

	/**
	 * 建立缺少的表；db 为 null 时使用本库
	 */
	public boolean checkTables(SQLiteDatabase db) {
		// Any failing statement ends the loop, logs the error and returns false; tables created
		// before the failure remain.
		try {
			if (db == null) {
				db = getWritableDatabase();
			}
			for (String table : TABLES) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
			}
			return true;
		} catch (Exception e) {
			ZLog.e(TAG, "checkTables", e);
			return false;
		}
	}

	/**
	 * 读取配置项，没有时返回 null
	 */
	public String getConfig(String key) {
		// The key is bound as a query argument. The value of the first matching row is returned,
		// and the cursor is closed in finally.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM " + CONFIG_TAB_NAME + " WHERE key=?",
				new String[] { key });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 写入或覆盖配置项
	 */
	public boolean setConfig(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		// On the key primary key, CONFLICT_REPLACE swaps the old row for the new one, so setting
		// the same key twice leaves one row. The result is true unless the insert returns -1.
		return getWritableDatabase().insertWithOnConflict(CONFIG_TAB_NAME, null, values,
				SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}
}
