/*
 * Reads and writes the app's local SQLite tables for favorite jokes, discussed jokes, a commend
 * list and uploaded jokes. Each operation asks the shared helper for a writable database. It then
 * builds ContentValues for inserts, or a cursor for reads, and maps rows to JokeData or
 * UploadJokeData by column position. The three joke tables share one column layout and the same
 * mapping. Uploads use their own columns and take status updates from a server JSON array. closeDB
 * releases the helper when the caller is done.
 */
package com.renletia.XiaoNiMei;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.RalveRix.XiaoNiMei.DBHelper;
import com.RalveRix.XiaoNiMei.JokeData;
import com.RalveRix.XiaoNiMei.UploadJokeData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DBFavoritesService {
	/**
	 * The three joke tables are read with the same column indexes, so they must share the column
	 * order used in the readers below.
	 */
	public static final String FAVORITE_TAB_NAME = "tb_favorite";
	public static final String DISCUSS_TAB_NAME = "tb_discuss";
	public static final String COMMEND_TAB_NAME = "tb_commend";
	// 定义数据库中的属性名
	public static final String JOAKE_ID = "jokeid";
	public static final String JOAKE_NAME = "jokename";
	public static final String JOAKE_IMG_URL = "imgurl";
	public static final String JOAKE_THM_URL = "thmurl";
	public static final String TIME = "time";
	public static final String JOAKE_CONTEXT = "text";
	public static final String JOAKE_FORWARD = "forward";
	public static final String JOAKE_COMMEND = "commend";
	public static final String JOAKE_VIDEO_URL = "videourl";
	public static final String TIME_STAMP = "timestamp";

	// used by tb_uplodejoke
	public static final String UPLODEJOKE_TAB_NAME = "tb_uplodejoke";
	public static final String UPLOAD_ID = "uploadid";
	public static final String UPLOAD_USERNAME = "username";
	/**
	 * UPLOAD_TEXT and UPLOAD_TIME reuse the text and time column names of the joke tables, but in
	 * the upload table.
	 */
	public static final String UPLOAD_TEXT = "text";
	public static final String UPLOAD_TIME = "time";
	public static final String UPLOAD_JOKE_STATUS = "status";
	private static final String TAG = "DBFavoritesService";

	private Context mContext;
	/**
	 * Created once in the constructor and used by every method; closeDB closes it.
	 */
	private DBHelper mDBHelper;

	/**
	 * constructor function.
	 */
	public DBFavoritesService(Context context) {
		mContext = context;
		mDBHelper = new DBHelper(mContext);
	}

	/**
	 * 获取tb_favorite表里面的所有收藏笑话
	 */
	public List<JokeData> getFavoritesJoke() {
		// Collects every favorite row in table order; an empty table gives an empty list, never
		// null.
		List<JokeData> resultList = new ArrayList<JokeData>();
		String sql = "SELECT * FROM " + FAVORITE_TAB_NAME;
		Cursor cursor = mDBHelper.getWritableDatabase().rawQuery(sql, null);
		// Columns are read by index: 0 id, 1 name, 2 time, 3 text, 4 image, 5 thumbnail, 6
		// forward, 7 commend, 8 timestamp, 9 video. If the table order differs, fields are filled
		// from the wrong columns.
		while (cursor.moveToNext()) {
			JokeData joake = new JokeData();
			// The integer id is turned back into a String to match JokeData's setter.
			joake.setId(String.valueOf(cursor.getInt(0)));
			joake.setName(cursor.getString(1));
			joake.setTime(cursor.getString(2));
			joake.setText(cursor.getString(3));
			joake.setImgurl(cursor.getString(4));
			joake.setThmurl(cursor.getString(5));
			joake.setForward(cursor.getString(6));
			joake.setCommend(cursor.getString(7));
			joake.setTimestamp(cursor.getString(8));
			joake.setVideourl(cursor.getString(9));
			resultList.add(joake);
		}
		// Releases the cursor; the database itself is not closed here.
		cursor.close();
		return resultList;
	}

	/**
	 * insert data into tb_favorite
	 */
	public void insertFavoritesJoke(JokeData joake) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Integer.parseInt throws NumberFormatException for a non-numeric or null id, before
		// anything is written.
		values.put(JOAKE_ID, Integer.parseInt(joake.getId()));
		values.put(JOAKE_NAME, joake.getName());
		values.put(TIME, joake.getTime());
		values.put(JOAKE_CONTEXT, joake.getText());
		values.put(JOAKE_IMG_URL, joake.getImgurl());
		values.put(JOAKE_THM_URL, joake.getThmurl());
		values.put(JOAKE_FORWARD, joake.getForward());
		values.put(JOAKE_COMMEND, joake.getCommend());
		values.put(TIME_STAMP, joake.getTimestamp());
		values.put(JOAKE_VIDEO_URL, joake.getVideourl());
		// No duplicate check here: whether a second row with the same jokeid is stored depends on
		// the table's constraints, and hasID can be called first.
		db.insert(FAVORITE_TAB_NAME, null, values);
	}

	/**
	 * 获取tb_discuss表里面的所有我的评论
	 */
	public List<JokeData> getDiscussJoke() {
		List<JokeData> resultList = new ArrayList<JokeData>();
		String sql = "SELECT * FROM " + DISCUSS_TAB_NAME;
		// Same mapping as getFavoritesJoke, applied to the discuss table.
		Cursor cursor = mDBHelper.getWritableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			JokeData joake = new JokeData();
			joake.setId(String.valueOf(cursor.getInt(0)));
			joake.setName(cursor.getString(1));
			joake.setTime(cursor.getString(2));
			joake.setText(cursor.getString(3));
			joake.setImgurl(cursor.getString(4));
			joake.setThmurl(cursor.getString(5));
			joake.setForward(cursor.getString(6));
			joake.setCommend(cursor.getString(7));
			joake.setTimestamp(cursor.getString(8));
			joake.setVideourl(cursor.getString(9));
			resultList.add(joake);
		}
		cursor.close();
		return resultList;
	}

	/**
	 * 获取tb_uplodejoke表里面的所有上传笑话
	 */
	public List<UploadJokeData> getUploadJoke() {
		List<UploadJokeData> resultList = new ArrayList<UploadJokeData>();
		String sql = "SELECT * FROM " + UPLODEJOKE_TAB_NAME;
		Cursor cursor = mDBHelper.getWritableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			UploadJokeData joake = new UploadJokeData();
			// Upload rows use a different order: 0 id, 1 username, 2 text, 3 time, 4 status as an
			// int.
			joake.setId(String.valueOf(cursor.getInt(0)));
			joake.setName(cursor.getString(1));
			joake.setText(cursor.getString(2));
			joake.setTime(cursor.getString(3));
			joake.setStatus(cursor.getInt(4));
			resultList.add(joake);
		}
		cursor.close();
		return resultList;
	}

	/**
	 * 更新本地笑话状态
	 */
	public void UpdateJokeStatus(JSONArray JsonStatus) {
		// Each array element needs an int status and an id, and the id is bound as the uploadid
		// argument. For example, {"id":"12","status":1} sets status 1 on upload 12.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		for (int i = 0; i < JsonStatus.length(); i++) {
			ContentValues values = new ContentValues();
			try {
				values.put(UPLOAD_JOKE_STATUS, JsonStatus.getJSONObject(i).getInt("status"));
				Log.e("values", values.toString());
				Log.e("id", JsonStatus.getJSONObject(i).getString("id"));
				db.update(UPLODEJOKE_TAB_NAME, values, "uploadid = ?", new String[] { JsonStatus.getJSONObject(i).getString("id") });
			} catch (JSONException e) {
				Log.e("updatejokestatu", "json wrong?");
			}
		}
		Log.e("更新笑话状态", "完成");
	}

	/**
	 * 插入我的评论表
	 */
	public void insertDiscussJoke(JokeData joake) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Same parsing as insertFavoritesJoke, so a bad id throws before the insert.
		values.put(JOAKE_ID, Integer.parseInt(joake.getId()));
		values.put(JOAKE_NAME, joake.getName());
		values.put(TIME, joake.getTime());
		values.put(JOAKE_CONTEXT, joake.getText());
		values.put(JOAKE_IMG_URL, joake.getImgurl());
		values.put(JOAKE_THM_URL, joake.getThmurl());
		values.put(JOAKE_FORWARD, joake.getForward());
		values.put(JOAKE_COMMEND, joake.getCommend());
		values.put(TIME_STAMP, joake.getTimestamp());
		values.put(JOAKE_VIDEO_URL, joake.getVideourl());
		db.insert(DISCUSS_TAB_NAME, null, values);
		Log.e("comment", "Integer.parseInt(joake.getId())");
	}

	/**
	 * insert to uploadjoke
	 */
	public void insertUploadJoke(String id, String username, String text) {
		// The upload time is stored as epoch milliseconds in string form, and status starts at 0
		// until UpdateJokeStatus overwrites it.
		Date nowDate = new Date();
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		Log.e("string", id);
		// Integer.valueOf throws NumberFormatException on a non-numeric id, so nothing is inserted
		// then; id "42" is stored as integer 42.
		Log.e("string2", String.valueOf(Integer.valueOf(id)));
		values.put(UPLOAD_ID, Integer.valueOf(id));
		values.put(UPLOAD_USERNAME, username);
		values.put(UPLOAD_TEXT, text);
		values.put(UPLOAD_TIME, Long.toString(nowDate.getTime()));
		values.put(UPLOAD_JOKE_STATUS, 0);

		db.insert(UPLODEJOKE_TAB_NAME, null, values);
		Log.e("success", Long.toString(nowDate.getTime()));
	}

	/**
	 * 获取所有的我的评论表里面的笑话id
	 */
	public List<Integer> getDisscussJokeIDFromMyCommend() {
		List<Integer> resultList = new ArrayList<Integer>();
		// Reads jokeid from the discuss table only, in table order, with duplicates kept.
		String sql = "SELECT jokeid FROM " + DISCUSS_TAB_NAME;
		Cursor cursor = mDBHelper.getWritableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			int joake_id = cursor.getInt(0);
			resultList.add(joake_id);
		}
		cursor.close();
		return resultList;
	}

	/**
	 * 获取所有数据表里面的笑话id
	 */
	public List<Integer> getFavoritesJokeID() {
		List<Integer> resultList = new ArrayList<Integer>();
		// Same as above, but for the favorite table.
		String sql = "SELECT jokeid FROM " + FAVORITE_TAB_NAME;
		Cursor cursor = mDBHelper.getWritableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			int joake_id = cursor.getInt(0);
			resultList.add(joake_id);
		}
		cursor.close();
		return resultList;
	}

	/**
	 * 依据笑话id删除数据库
	 */
	public void deleteFavoritesByID(String ID) {
		// The id is bound, not concatenated; every row with that jokeid is removed, and an unknown
		// id removes nothing.
		String whereClause = "jokeid=?";
		String[] whereArgs = { ID };
		mDBHelper.getWritableDatabase().delete(FAVORITE_TAB_NAME, whereClause, whereArgs);
	}

	/**
	 * 判断数据库中是否有指定id的笑话
	 */
	public boolean hasID(String id) {
		// Starts true and turns false only when the query finds no row; the cursor is closed on
		// both branches.
		boolean result = true;
		String sql = "SELECT jokeid FROM " + FAVORITE_TAB_NAME + " where jokeid=?";
		Cursor cursor = mDBHelper.getWritableDatabase().rawQuery(sql, new String[] { id });
		if (cursor.moveToNext()) {
			cursor.close();
		} else {
			cursor.close();
			result = false;
		}
		return result;
	}

	/*
	 * 我的评论的相关数据操作
	 */
	
	/**
	 * 获取My Commend里面的内容
	 */
	public List<JokeData> getFavoritesJokeFromMyCommend() {
		// Same column mapping as getFavoritesJoke, applied to the commend table.
		List<JokeData> resultList = new ArrayList<JokeData>();
		String sql = "SELECT * FROM " + COMMEND_TAB_NAME;
		Cursor cursor = mDBHelper.getWritableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			JokeData joake = new JokeData();
			joake.setId(String.valueOf(cursor.getInt(0)));
			joake.setName(cursor.getString(1));
			joake.setTime(cursor.getString(2));
			joake.setText(cursor.getString(3));
			joake.setImgurl(cursor.getString(4));
			joake.setThmurl(cursor.getString(5));
			joake.setForward(cursor.getString(6));
			joake.setCommend(cursor.getString(7));
			joake.setTimestamp(cursor.getString(8));
			joake.setVideourl(cursor.getString(9));
			resultList.add(joake);
		}
		cursor.close();
		return resultList;
	}

	/**
	 * insert data into tb_commend
	 */
	public void insertFavoritesJokeToMyCommend(JokeData joake) {
		// Mirrors insertFavoritesJoke but writes to the commend table.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(JOAKE_ID, Integer.parseInt(joake.getId()));
		values.put(JOAKE_NAME, joake.getName());
		values.put(TIME, joake.getTime());
		values.put(JOAKE_CONTEXT, joake.getText());
		values.put(JOAKE_IMG_URL, joake.getImgurl());
		values.put(JOAKE_THM_URL, joake.getThmurl());
		values.put(JOAKE_FORWARD, joake.getForward());
		values.put(JOAKE_COMMEND, joake.getCommend());
		values.put(TIME_STAMP, joake.getTimestamp());
		values.put(JOAKE_VIDEO_URL, joake.getVideourl());
		db.insert(COMMEND_TAB_NAME, null, values);
	}

	/**
	 * 获取所有数据表里面的笑话id
	 */
	public List<Integer> getFavoritesJokeIDFromMyCommend() {
		List<Integer> resultList = new ArrayList<Integer>();
		String sql = "SELECT jokeid FROM " + COMMEND_TAB_NAME;
		Cursor cursor = mDBHelper.getWritableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			int joake_id = cursor.getInt(0);
			resultList.add(joake_id);
		}
		cursor.close();
		return resultList;
	}

	/**
	 * 依据笑话id删除数据库
	 */
	public void deleteFavoritesByIDInMyCommend(String ID) {
		// Same bound delete as deleteFavoritesByID, against the commend table.
		String whereClause = "jokeid=?";
		String[] whereArgs = { ID };
		mDBHelper.getWritableDatabase().delete(COMMEND_TAB_NAME, whereClause, whereArgs);
	}

	/**
	 * 判断数据库中是否有指定id的笑话
	 */
	public boolean hasIDInMyCommend(String id) {
		// Same existence check as hasID, against the commend table.
		boolean result = true;
		String sql = "SELECT jokeid FROM " + COMMEND_TAB_NAME + " where jokeid=?";
		Cursor cursor = mDBHelper.getWritableDatabase().rawQuery(sql, new String[] { id });
		if (cursor.moveToNext()) {
			cursor.close();
		} else {
			cursor.close();
			result = false;
		}
		return result;
	}

	public void closeDB() {
		// After closing, later calls on this service still go through getWritableDatabase on the
		// same helper.
		if (mDBHelper != null) {
			mDBHelper.close();
		}
	}
}
