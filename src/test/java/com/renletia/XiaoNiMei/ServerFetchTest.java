/*
 * Drives the app's own fetch and parse code against the server that JokeServer starts: list
 * refreshes and load-more paging through ServerData, picture bytes through FLFile, the like and
 * share counters, comment posting and startid paging through HttpManager and PaserDataManager, and
 * joke uploads with status checks. Most tests call Start.launch first so that MainApp.dataManager
 * holds the app's lists. url() builds request URLs the way the app's URLManager subclasses do, and
 * it starts the server itself.
 */
package com.renletia.XiaoNiMei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.xml.sax.InputSource;

import android.graphics.BitmapFactory;

import com.RalveRix.File.FLFile;
import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.JokeData;
import com.renletia.XiaoNiMei.net.HttpManager;
import com.renletia.XiaoNiMei.net.URLManager;

import jokeserver.JokeServer;

/** The app's fetches against the replacement server (stubs/jokeserver), through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerFetchTest {
	HttpManager http = new HttpManager();
	PaserDataManager parser = new PaserDataManager();

	/** A URL as the app's URLManager subclasses build it (JokeComment, ViewComment, ViewUplodejoke, MyUplodeJokeActivity). */
	static String url(String path, final String accurate) {
		// Started here because the comment and upload tests build URLs without launching the app.
		JokeServer.ensureStarted();
		// The anonymous subclass supplies the query part through addAccurate, e.g.
		// "jokeid=1002&startid=0"; createUrl takes it together with the fields set below.
		URLManager u = new URLManager() {
			@Override
			public String addAccurate() {
				return accurate;
			}
		};
		u.setUrlPath(path);
		u.setAppname(ResValue.getAppNameEn());
		u.setVersion(RalveRix.getAppVersionName(RuntimeEnvironment.getApplication()));
		u.setOs("android");
		return u.createUrl();
	}

	/**
	 * Looks up a list by its DataManager name and reloads it from the start with ResetJoke(false);
	 * a failed reload fails the test, with the list's name as the message.
	 */
	static ServerData refreshed(String name) {
		ServerData d = MainApp.dataManager.getJokes().get(name);
		assertTrue(name, d.ResetJoke(false));
		return d;
	}

	/**
	 * Ids go into a set, so batches can be compared regardless of order.
	 */
	static Set<String> ids(List<JokeData> l) {
		Set<String> s = new HashSet<String>();
		for (JokeData j : l) {
			s.add(j.getId());
		}
		return s;
	}

	@Test
	public void latestListLoadsAndLoadMoreGivesTheNextOlderJokesTillNoneAreLeft() throws Exception {
		Start.launch();
		ServerData d = refreshed(DataManager.XIAOHUA_LASTEST);
		List<JokeData> first = new ArrayList<JokeData>(d.getJokeDataList());
		assertEquals(8, first.size());
		assertEquals("1001", first.get(0).getId());
		Set<String> seen = ids(first);
		// Timestamps are parsed as longs; every joke of a page must be strictly older than the
		// last joke of the page before.
		long oldest = Long.parseLong(first.get(7).getTimestamp());
		int pages = 0;
		// ResetJoke(true) asks for the next older page and returns false once nothing is left,
		// which ends the loop; getNew_list is expected to hold only the page just loaded.
		while (d.ResetJoke(true)) {
			for (JokeData j : d.getNew_list()) {
				// seen.add is false for an id already seen, so a repeat across pages fails just as
				// a joke that is not older does.
				assertTrue(j.getId(), seen.add(j.getId()) && Long.parseLong(j.getTimestamp()) < oldest);
				assertEquals("", j.getImgurl());
			}
			oldest = Long.parseLong(d.getNew_list().get(d.getNew_list().size() - 1).getTimestamp());
			pages++;
		}
		// 18 text jokes: two more pages, then the empty page the screen answers with "更多精彩请等待明天"
		assertEquals(2, pages);
		assertEquals(18, seen.size());
	}

	@Test
	public void everyListTheAppKeepsGetsItsSortAndThePicturesItNames() throws Exception {
		Start.launch();
		for (String name : new String[] { DataManager.XIAOTU_LASTEST, DataManager.XIAOTU_RANDOM }) {
			for (JokeData j : refreshed(name).getJokeDataList()) {
				// Each thumbnail is fetched from the server and must decode to a bitmap; native
				// graphics mode makes decodeByteArray do real decoding.
				byte[] b = FLFile.saveURL2Content(j.getThmurl());
				assertTrue(j.getThmurl(), b != null && BitmapFactory.decodeByteArray(b, 0, b.length) != null);
			}
		}
		boolean game = false, names = false;
		for (JokeData j : refreshed(DataManager.XIAOHUA_KUSO).getJokeDataList()) {
			// The |= operators keep each flag true once any joke matches: one joke with mark 3,
			// and one whose non-empty rm1 occurs in its text.
			game |= j.getMark() == 3;
			names |= j.getRm1().length() > 0 && j.getText().contains(j.getRm1());
		}
		assertTrue("kuso list with its game and names", game && names);
		for (JokeData j : refreshed(DataManager.XIAOHUA_ACTIVE).getJokeDataList()) {
			// Every joke of the active list must carry mark 2; the joke's text is the failure
			// message.
			assertEquals(j.getText(), 2, j.getMark());
		}
		ServerData random = refreshed(DataManager.XIAOHUA_RANDOM);
		Set<String> batch = ids(random.getJokeDataList());
		// Two refreshes in a row must return different sets of ids.
		assertFalse("next tryno, another batch", batch.equals(ids(refreshed(DataManager.XIAOHUA_RANDOM).getJokeDataList())));
		// an answer without jokes fails the refresh and leaves the shown batch
		batch = ids(random.getJokeDataList());
		// A jokes element with no children must make parseXML return false and leave the list as
		// it was.
		assertFalse(random.parseXML(new InputSource(new StringReader("<jokes>\n</jokes>\n")), false));
		assertEquals(batch, ids(random.getJokeDataList()));
	}

	@Test
	public void likeAndShareCountOnTheJoke() throws Exception {
		Start.launch();
		JokeData j = refreshed(DataManager.XIAOTU_LASTEST).getJokeDataList().get(0);
		// The query the app sends, with the joke id appended after id=.
		String q = "?appname=" + ResValue.getAppNameEn() + "&os=android&version="
				+ RalveRix.getAppVersionName(RuntimeEnvironment.getApplication()) + "&id=";
		assertNotNull(FLFile.saveURL2Content("http://joke.example/Joke/good.jsp" + q + j.getId()));
		assertNotNull(FLFile.saveURL2Content("http://joke.example/Joke/sharecount.jsp" + q + j.getId()));
		JokeData again = refreshed(DataManager.XIAOTU_LASTEST).getJokeDataList().get(0);
		// The refresh after the two requests must show each counter exactly one higher than
		// before.
		assertEquals(Integer.parseInt(j.getCommend()) + 1, Integer.parseInt(again.getCommend()));
		assertEquals(Integer.parseInt(j.getForward()) + 1, Integer.parseInt(again.getForward()));
		// a joke the server does not have: no reply, so the app counts nothing
		assertNull(FLFile.saveURL2Content("http://joke.example/Joke/good.jsp" + q + "42"));
	}

	@Test
	public void aPostedCommentReadsBackFirstAndCommentsPageByStartid() {
		// nanoTime makes the user name unique, so the first comment read back can only be this
		// run's.
		String user = "小测" + System.nanoTime();
		assertTrue(http.postComment(url("http://joke.example/Joke/PubComment", "jokeid=1002"), user, "笑\"死\"了", "qq",
				"http://joke.example/avatar/qq.png"));
		String json = http.downloadToJson(url("http://joke.example/Joke/GetComment", "jokeid=1002&startid=0"));
		List<Comment> l = new ArrayList<Comment>();
		assertTrue(parser.paserJsonToComment(l, json));
		assertEquals(user + " 笑\"死\"了 http://joke.example/avatar/qq.png",
				l.get(0).getPubUser() + " " + l.get(0).getContent() + " " + l.get(0).getUserHead());
		// Joke 1002 has no second page of comments.
		assertFalse(parser.paserHasMore(json));

		// joke 1006 holds 12 seeded comments: ten, then the older rest after the last id shown
		json = http.downloadToJson(url("http://joke.example/Joke/GetComment", "jokeid=1006&startid=0"));
		List<Comment> page = new ArrayList<Comment>();
		assertTrue(parser.paserJsonToComment(page, json) && parser.paserHasMore(json));
		assertEquals(10, page.size());
		// The last id of the first page becomes startid for the next request, and every comment
		// that comes back must have a lower id.
		int last = page.get(9).getID();
		json = http.downloadToJson(url("http://joke.example/Joke/GetComment", "jokeid=1006&startid=" + last));
		List<Comment> rest = new ArrayList<Comment>();
		assertTrue(parser.paserJsonToComment(rest, json));
		assertFalse(parser.paserHasMore(json));
		assertFalse(rest.isEmpty());
		for (Comment c : rest) {
			assertTrue(c.getID() < last);
		}
	}

	@Test
	public void anUploadGetsAnIdAndItsStatusBesideTheReviewedOnes() throws Exception {
		long id = http.uploadJoke(url("http://joke.jokeapp.example/Joke/api/UploadJoke", ""), "笑笑", "新写的笑话");
		// New ids come above 9002, the highest of the reviewed ids queried below.
		assertTrue(id > 9002);
		// The status query lists the new id, the two reviewed ids and 77, separated by commas.
		JSONArray st = http.CheckStatus(url("http://service.example/Joke/api/CheckJokeStatus", "id=" + id + ",9001,9002,77"));
		StringBuilder got = new StringBuilder();
		for (int i = 0; i < st.length(); i++) {
			got.append(st.getJSONObject(i).getString("id")).append(':').append(st.getJSONObject(i).get("status")).append(' ');
		}
		// the new one waits for review (0), which the app drops; 1 passed, 3 refused, 6 not found
		assertEquals("9001:1 9002:3 77:6 ", got.toString());
		// A second upload must get a larger id than the first.
		assertTrue(http.uploadJoke(url("http://joke.jokeapp.example/Joke/api/UploadJoke", ""), "笑笑", "又一条") > id);
	}
}
