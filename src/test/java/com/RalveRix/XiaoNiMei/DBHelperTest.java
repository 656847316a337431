/*
 * Robolectric tests of the app's local storage: the DBHelper config store, the favourite and
 * upload tables of DBFavoritesService, and the persisted likes of FavoriteJokesMgr. Assertions on
 * row positions assume each test starts with empty tables.
 */
package com.RalveRix.XiaoNiMei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.renletia.XiaoNiMei.DBFavoritesService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBHelperTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void configIsSetReadAndOverwritten() {
		DBHelper dbh = new DBHelper(ctx);
		assertTrue(dbh.checkTables(null));
		assertNull(dbh.getConfig("shortcut"));
		assertTrue(dbh.setConfig("pushtime", "100"));
		// Writing an existing key must succeed and replace the value; reading through a new
		// DBHelper shows the value was stored, not just held by the first instance.
		assertTrue(dbh.setConfig("pushtime", "200"));
		assertEquals("200", new DBHelper(ctx).getConfig("pushtime"));
	}

	@Test
	public void favoritesKeepTheColumnOrderTheServiceReads() {
		DBFavoritesService dsh = new DBFavoritesService(ctx);
		JokeData joke = new JokeData();
		joke.setId("42");
		joke.setName("n");
		joke.setTime("t");
		joke.setText("x");
		joke.setImgurl("i");
		joke.setThmurl("th");
		joke.setForward("3");
		joke.setCommend("4");
		joke.setTimestamp("99");
		joke.setVideourl("v");
		dsh.insertFavoritesJoke(joke);
		JokeData back = dsh.getFavoritesJoke().get(0);
		// Every field carries a distinct value, so a column order that differs between insert and
		// read shows up as swapped fields in this string.
		assertEquals("42|n|t|x|i|th|3|4|99|v", back.getId() + "|" + back.getName() + "|" + back.getTime() + "|"
				+ back.getText() + "|" + back.getImgurl() + "|" + back.getThmurl() + "|" + back.getForward() + "|"
				+ back.getCommend() + "|" + back.getTimestamp() + "|" + back.getVideourl());
		assertTrue(dsh.hasID("42"));
		dsh.deleteFavoritesByID("42");
		assertFalse(dsh.hasID("42"));
		dsh.closeDB();
	}

	@Test
	public void uploadStatusIsUpdatedById() throws Exception {
		DBFavoritesService dsh = new DBFavoritesService(ctx);
		dsh.insertUploadJoke("7", "me", "joke");
		dsh.insertUploadJoke("8", "me", "other");
		// Only the id named in the JSON array changes; upload 7 keeps its initial status 0, and
		// rows come back in insert order.
		dsh.UpdateJokeStatus(new JSONArray("[{\"id\":\"8\",\"status\":2}]"));
		List<UploadJokeData> ups = dsh.getUploadJoke();
		assertEquals("7 joke 0", ups.get(0).getId() + " " + ups.get(0).getText() + " " + ups.get(0).getStatus());
		assertEquals(2, ups.get(1).getStatus());
	}

	@Test
	public void likesSurviveARestartUntilDeleted() {
		FavoriteJokesMgr mgr = FavoriteJokesMgr.instance();
		assertTrue(mgr.init(ctx));
		FavoriteJokesMgr.FavItem item = FavoriteJokesMgr.createFavItem();
		item.jokeid = "5";
		assertTrue(mgr.addFavorite(item));
		// Calling init again reloads from storage, so a like that survives it was written; the
		// singleton carries its state between calls.
		assertTrue(mgr.init(ctx));
		assertTrue(mgr.hasFavJoke("5"));
		mgr.deleteFavorite(item);
		assertTrue(mgr.init(ctx));
		assertFalse(mgr.hasFavJoke("5"));
	}
}
