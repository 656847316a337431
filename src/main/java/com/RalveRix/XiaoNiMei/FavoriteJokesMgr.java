/*
 * Stores liked jokes in DBHelper's like table and mirrors their ids in a synchronized in-memory
 * set, so hasFavJoke needs no query. init loads the set from the table and must run before
 * addFavorite or deleteFavorite, which use mDBHelper. Each write changes the table first and the
 * set after.
 */
package com.RalveRix.XiaoNiMei;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.RalveRix.ZLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 本地喜欢（赞过）的笑话，存于数据库表 tb_like，id 另存内存中供快速查询
 */
public class FavoriteJokesMgr {

	private final static String TAG = "FavoriteJokesMgr";
	private static FavoriteJokesMgr instance = new FavoriteJokesMgr();

	private DBHelper mDBHelper;
	private Set<String> mIds = Collections.synchronizedSet(new HashSet<String>());

	public static class FavItem {
		public String jokeid;
		public String content;
		public String picurl;
	}

	public static FavoriteJokesMgr instance() {
		return instance;
	}

	public static FavItem createFavItem() {
		return new FavItem();
	}

	/**
	 * The set is cleared before loading, so a repeated init leaves no stale ids. Any exception is
	 * logged and gives false.
	 */
	public boolean init(Context context) {
		try {
			mDBHelper = new DBHelper(context);
			Cursor cursor = mDBHelper.getWritableDatabase().rawQuery("SELECT jokeid FROM " + DBHelper.LIKE_TAB_NAME, null);
			mIds.clear();
			while (cursor.moveToNext()) {
				mIds.add(cursor.getString(0));
			}
			cursor.close();
			return true;
		} catch (Exception e) {
			ZLog.e(TAG, "init", e);
			return false;
		}
	}

	public boolean hasFavJoke(String jokeid) {
		return mIds.contains(jokeid);
	}

	/**
	 * A row with an existing jokeid is replaced, so liking the same joke twice keeps one row. The
	 * id joins the set only when the insert succeeds.
	 */
	public boolean addFavorite(FavItem item) {
		ContentValues values = new ContentValues();
		values.put("jokeid", item.jokeid);
		values.put("content", item.content);
		values.put("picurl", item.picurl);
		if (mDBHelper.getWritableDatabase().insertWithOnConflict(DBHelper.LIKE_TAB_NAME, null, values,
				SQLiteDatabase.CONFLICT_REPLACE) == -1) {
			return false;
		}
		mIds.add(item.jokeid);
		return true;
	}

	/**
	 * The id is removed from the set even when no row matched.
	 */
	public void deleteFavorite(FavItem item) {
		mDBHelper.getWritableDatabase().delete(DBHelper.LIKE_TAB_NAME, "jokeid=?", new String[] { item.jokeid });
		mIds.remove(item.jokeid);
	}
}
