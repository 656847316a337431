/*
 * Robolectric tests that drive the joke lists, row controls and fullscreen viewer against a joke
 * server, and check what the screens show against the XML the server returns for the same list.
 * Each test launches the tab activity afresh in start, and reset clears the stored login uids and
 * the enlarge mode so neither carries into the next test. The helpers find views by class in the
 * window tree, switch tabs, build rows and items straight from a list's adapter, and poll with
 * await. await runs the main looper through idle between checks, so asynchronous loads finish
 * inside a test.
 */
package com.renletia.XiaoNiMei;

import static com.renletia.XiaoNiMei.Start.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.RalveRix.File.FLFile;
import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.ImageMgr;
import com.RalveRix.XiaoNiMei.JokeData;
import com.renletia.XiaoNiMei.fragment.ImageJokeFragment;
import com.renletia.XiaoNiMei.fragment.RandomTextJokeFragment;
import com.renletia.XiaoNiMei.fragment.RandomVedioJokeFragment;
import com.renletia.XiaoNiMei.fragment.RecommendVedioJokeFragment;
import com.renletia.XiaoNiMei.fragment.TextJokeFragment;
import com.renletia.XiaoNiMei.fragment.VedioJokeFragment;
import com.renletia.XiaoNiMei.ui.custom.PullToRefreshListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.utils.OauthHelper;

/** Text, picture and video lists, the joke row and the fullscreen viewer, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JokeListsTest {
	/**
	 * Callers append the sort number and "&page=" with a page index; sort 0 is compared with the
	 * text tab's rows and sort 4 with the video list.
	 */
	static final String LIST = "http://joke.server.example/Joke/joke2.jsp?sort=";
	/**
	 * Tab host launched before each test; tab() switches its pages and started() reads the
	 * activities it records.
	 */
	TabActivity main;

	@Before
	public void start() throws Exception {
		// The rows share through the social service fetched with this same descriptor, so
		// listeners it gathered in an earlier test are cleared before the app launches again.
		UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei").getConfig().cleanListeners();
		main = (TabActivity) Start.launch();
	}

	@After
	public void reset() {
		// Removing every uid logs the user out, so the favourite test's first tap finds no login;
		// enlarge mode 0 undoes the checkbox one test sets.
		OauthHelper.uids.clear();
		Setting.getIntence().setEnlargeMode(0);
	}

	/**
	 * Polls every 20 ms for up to 10 s of wall-clock time and fails with "timed out" if the
	 * condition never holds. idle runs before each check, so a condition that is already true
	 * still costs one pass of the looper.
	 */
	static void await(BooleanSupplier done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}

	/**
	 * Starts at the decor view, so the search covers the whole window, not just the content area.
	 */
	static <T> T find(Activity a, Class<T> c) {
		return find(a.getWindow().getDecorView(), c);
	}

	/**
	 * Depth-first search that tests a view before its children and children in index order,
	 * returning the first match or null. Leaves skip the loop through the instanceof guard in its
	 * condition, and any non-null result is a View.
	 */
	@SuppressWarnings("unchecked")
	static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Clicks the tab indicator at index i and idles so the tab's activity is created before the
	 * current child activity is returned.
	 */
	Activity tab(int i) {
		main.getTabHost().getTabWidget().getChildAt(i).performClick();
		idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** A layout pass of the main window, as the screen would draw it. */
	void layout() {
		View root = main.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/**
	 * Each call takes one intent off main's queue, so a test that expects two launches calls it
	 * twice.
	 */
	Intent started() {
		return shadowOf((Activity) main).getNextStartedActivity();
	}

	static ListView list(Object page) {
		return (ListView) ((View) page).findViewById(R.id.main_joke_list);
	}

	/**
	 * The adapter holds two entries besides the jokes: a header at position 0 and the load-more
	 * footer last. For 8 jokes the count is 10, jokes sit at 1 to 8, and the footer at 9 is the
	 * one clicked to load more.
	 */
	static int size(ListView l) {
		return l.getAdapter().getCount() - 2;
	}

	/**
	 * Uses raw adapter positions, so n = 1 is the first joke, the same as row().
	 */
	static JokeData joke(ListView l, int n) {
		return (JokeData) l.getAdapter().getItem(n);
	}

	/** The row of joke n (1 = first) as the list's adapter builds it. */
	static JokeItemView row(ListView l, int n) {
		// A null convertView makes the adapter build a new row on each call. A row kept in a
		// variable and a later row() call are therefore different views.
		return (JokeItemView) l.getAdapter().getView(n, null, l);
	}

	static TextView tv(View v, int id) {
		return (TextView) v.findViewById(id);
	}

	static String text(View v, int id) {
		return tv(v, id).getText().toString();
	}

	/** A field of joke id in the server's list of the sort. */
	static String served(int sort, String id, String field) {
		// Fetches page 0 on every call, so the value reflects what the server holds after a like
		// or a share.
		String xml = new String(FLFile.saveURL2Content(LIST + sort + "&page=0"));
		// (?s) lets . cross newlines; the greedy prefix finds the id's last <id> tag and the lazy
		// .*? stops at the first tag of that field after it. For "<id>7</id><text>hi</text>" with
		// field text the result is "hi". If the id is absent nothing matches and the whole XML
		// comes back.
		return xml.replaceAll("(?s).*<id>" + id + "</id>.*?<" + field + ">([^<]*).*", "$1");
	}

	/**
	 * Sends a down and an up at (10,10), with the up stamped hold ms after the down and a real
	 * sleep in between. The fullscreen tests use a 20 ms and a 150 ms hold.
	 */
	static void tap(View v, long hold) throws Exception {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(hold);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + hold, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void textTabLoadsMoreRefreshesAndCrossesToRandom() throws Exception {
		Activity a = tab(0);
		TextJokeFragment page = find(a, TextJokeFragment.class);
		ListView l = list(page);
		assertEquals(8, size(l));
		assertEquals(text(row(l, 1), R.id.list_row_joke_text), served(0, joke(l, 1).getId(), "text"));
		// The last adapter position is the load-more footer; clicking the view it builds fetches
		// the next page.
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
		await(() -> size(l) == 16);
		a.findViewById(R.id.btn_refresh).performClick();
		// Refresh reloads only the first page, so the extra 8 jokes are dropped.
		await(() -> size(l) == 8);
		TextView cross = tv(page, R.id.random_cross);
		assertEquals(View.VISIBLE, cross.getVisibility());
		cross.performClick();
		idle();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals(a.getResources().getColor(R.color.lab_check_true), tv(a.getWindow().getDecorView(), R.id.text_random).getCurrentTextColor());
		assertNotNull(a.findViewById(R.id.move_line).getAnimation());
		ListView random = list(find(a, RandomTextJokeFragment.class));
		String top = joke(random, 1).getId();
		a.findViewById(R.id.btn_refresh).performClick();
		// Waits on the top id changing, which shows the random list was replaced.
		await(() -> !top.equals(joke(random, 1).getId()));
		assertEquals("更新成功", text(find(a, RandomTextJokeFragment.class), R.id.random_show));
	}

	@Test
	public void pictureTabPullsToRefreshAndShowsPlainThumbnailsUnderTheGifView() throws Exception {
		Activity a = tab(1);
		ListView l = list(find(a, ImageJokeFragment.class));
		layout();
		long t = SystemClock.uptimeMillis();
		// A down at y = 100, then moves from 160 to 460 in 60 px steps, six moves or 360 px in
		// total. The layout after each move applies the header's change before the next event; the
		// up at 460 releases the pull.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		for (int y = 160; y <= 460; y += 60) {
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
			layout();
		}
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 460, 0));
		JokeData first = joke(l, 1);
		// Compared by reference: a reload makes new JokeData objects even when the content
		// matches.
		await(() -> joke(l, 1) != first);
		int n = 1;
		// Finds the first row whose full image URL ends in .gif.
		while (!joke(l, n).getImgurl().endsWith(".gif")) {
			n++;
		}
		int gif = n;
		// Thumbnails load asynchronously; the drawable becomes a BitmapDrawable once the image has
		// arrived.
		await(() -> ((ImageView) row(l, gif).findViewById(R.id.list_row_joke_pic)).getDrawable() instanceof BitmapDrawable);
		JokeItemView r = row(l, gif);
		assertEquals(View.VISIBLE, r.findViewById(R.id.gifController).getVisibility());
		Bitmap b = MainApp.imageMgr.getImage(joke(l, gif).getThmurl(), ImageMgr.PicType.Thumbnail);
		// The gif marker is its own view, so the cached thumbnail's corner and centre pixels must
		// match, which shows no marker was painted into its middle.
		assertEquals(b.getPixel(1, 1), b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
		r.findViewById(R.id.list_row_joke_pic).performClick();
		Intent i = started();
		assertEquals(FullscreenPicviewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(joke(l, gif).getImgurl(), i.getStringExtra("url"));
		// The default of true makes a missing extra fail as well.
		assertFalse(i.getBooleanExtra("video", true));
	}

	@Test
	public void videoScreenListsVideosLoadsTheNextPageAndRefreshes() throws Exception {
		Activity a = Robolectric.buildActivity(Main_VedioActivity.class).setup().get();
		assertEquals(View.VISIBLE, find(a, RecommendVedioJokeFragment.class).findViewById(R.id.joke_test).getVisibility());
		ListView l = list(find(a, VedioJokeFragment.class));
		await(() -> size(l) == 8);
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
		await(() -> size(l) == 16);
		// The lazy regex takes the first id on page 1. After 8 jokes at positions 1 to 8, position
		// 9 holds the first joke of the second page.
		assertEquals(new String(FLFile.saveURL2Content(LIST + "4&page=1")).replaceAll("(?s).*?<id>([^<]*).*", "$1"), joke(l, 9).getId());
		a.findViewById(R.id.btn_refresh).performClick();
		await(() -> size(l) == 8);
		JokeItemView r = row(l, 1);
		// The play control appears only after the row's thumbnail work completes, so the check
		// polls freshly built rows.
		await(() -> row(l, 1).findViewById(R.id.playController).getVisibility() == View.VISIBLE);
		r.findViewById(R.id.list_row_joke_pic).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(joke(l, 1).getVideourl(), i.getStringExtra("url"));
		assertTrue(i.getBooleanExtra("video", false));
		a.findViewById(R.id.text_random).performClick();
		ListView random = list(find(a, RandomVedioJokeFragment.class));
		String top = joke(random, 1).getId();
		a.findViewById(R.id.btn_refresh).performClick();
		await(() -> !top.equals(joke(random, 1).getId()));
	}

	@Test
	public void jokeFragmentListsTheLatestJokesAndARefreshShowsTheReloadedList() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		JokeFragment page = new JokeFragment();
		// Added to the content root of a bare FragmentActivity; the idle that follows lets the
		// view be created and the first list load.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		idle();
		ListView l = list(page.getView());
		assertEquals(8, size(l));
		assertEquals(text(row(l, 1), R.id.list_row_joke_text), served(0, joke(l, 1).getId(), "text"));
		JokeData first = joke(l, 1);
		((PullToRefreshListView.OnRefreshListener) ReflectionHelpers.getField(l, "mRefreshListener")).onRefresh();
		await(() -> joke(l, 1) != first);
	}

	@Test
	public void likeReachesTheServerAndASecondTapUndoesIt() throws Exception {
		ListView l = list(find(tab(0), TextJokeFragment.class));
		JokeItemView r = row(l, 2);
		JokeData j = joke(l, 2);
		int likes = Integer.parseInt(served(0, j.getId(), "commend"));
		r.findViewById(R.id.commendLayout).performClick();
		TextView count = tv(r, R.id.list_row_joke_commend);
		// The count turning red marks the like as applied, which waits for the request to finish.
		await(() -> count.getCurrentTextColor() == Color.RED);
		assertEquals(String.valueOf(likes + 1), count.getText().toString());
		assertEquals(View.VISIBLE, r.findViewById(R.id.tv_one).getVisibility());
		assertEquals(String.valueOf(likes + 1), served(0, j.getId(), "commend"));
		r.findViewById(R.id.commendLayout).performClick();
		await(() -> count.getCurrentTextColor() != Color.RED);
		assertEquals(String.valueOf(likes), count.getText().toString());
		// The undo only changes the row: the server count stays at likes + 1.
		assertEquals(String.valueOf(likes + 1), served(0, j.getId(), "commend"));
	}

	@Test
	public void favouriteNeedsALoginThenLandsInTheDbAndLeavesIt() throws Exception {
		Activity a = tab(0);
		ListView l = list(find(a, TextJokeFragment.class));
		JokeItemView r = row(l, 3);
		String id = joke(l, 3).getId();
		r.findViewById(R.id.check_favorites).performClick();
		assertEquals(ShareLoginView.class.getName(), started().getComponent().getClassName());
		assertFalse(new DBFavoritesService(a).hasID(id));
		// Any entry in this map counts as a login for the favourite check; reset clears it.
		OauthHelper.uids.put(SHARE_MEDIA.QQ, "qq_user");
		r.findViewById(R.id.check_favorites).performClick();
		assertTrue(new DBFavoritesService(a).hasID(id));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		r.findViewById(R.id.check_favorites).performClick();
		assertFalse(new DBFavoritesService(a).hasID(id));
	}

	@Test
	public void shareBumpsTheForwardCount() throws Exception {
		ListView l = list(find(tab(0), TextJokeFragment.class));
		JokeData j = joke(l, 4);
		int before = Integer.parseInt(served(0, j.getId(), "forward")), shown = Integer.parseInt(j.getForward());
		row(l, 4).findViewById(R.id.forwardLayout).performClick();
		idle();
		assertEquals(String.valueOf(before + 1), served(0, j.getId(), "forward"));
		// Compared with > against the stored value because the row is rebuilt from the data.
		assertTrue(Integer.parseInt(text(row(l, 4), R.id.list_row_joke_forward)) > shown);
	}

	@Test
	public void textAndCommentAreaOpenTheComments() throws Exception {
		ListView l = list(find(tab(0), TextJokeFragment.class));
		JokeItemView r = row(l, 1);
		int comments = joke(l, 1).getCommentCount();
		r.findViewById(R.id.list_row_joke_text).performClick();
		Intent i = started();
		assertEquals(JokeComment.class.getName(), i.getComponent().getClassName());
		assertEquals(joke(l, 1).getId(), i.getStringExtra(JokeComment.JOKE_ID));
		// The same row object shows the comment count raised by one at once, before any reload.
		assertEquals(String.valueOf(comments + 1), text(r, R.id.list_row_joke_comment));
		r.findViewById(R.id.comment_layout).performClick();
		assertEquals(JokeComment.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void rowsSwapKusoNamesShowJokesOfNoListAndFollowNightAndLargeText() throws Exception {
		Activity a = tab(0);
		// rm1 and rf1 in these preferences hold the names that replace a joke's hero and heroine.
		main.getSharedPreferences("KusoSettingActivity", 0).edit().putString("rm1", "阿强").putString("rf1", "阿美").commit();
		ServerData kuso = MainApp.dataManager.getJokes().get(DataManager.XIAOHUA_KUSO);
		JokeData j = kuso.getJokeDataList().get(0);
		// Built outside any list: a null convertView and a null parent.
		JokeItemView r = (JokeItemView) new JokeListAdapter(a, kuso.getJokeDataList(), null).getView(0, null, null);
		assertEquals(j.getText().replace(j.getRm1(), "阿强").replace(j.getRf1(), "阿美"), text(r, R.id.list_row_joke_text));
		assertEquals(View.VISIBLE, r.findViewById(R.id.setting_btn_kuso).getVisibility());
		// a joke with a hero but no heroine shares with the hero's name swapped and nothing else
		JokeData hero = new JokeData();
		hero.setId("78");
		hero.setCommend("0");
		hero.setForward("0");
		hero.setRm1("小明");
		hero.setRf1("");
		hero.setText("小明想了想");
		new JokeListAdapter(a, Arrays.asList(hero), null).getView(0, null, null).findViewById(R.id.forwardLayout).performClick();
		String shared = UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei").shareContent;
		assertTrue(shared, shared.contains("\n阿强想了想\n"));
		JokeData stored = new JokeData();
		stored.setId("77");
		stored.setCommend("5");
		// A joke carrying only an id and a like count still renders that count.
		View lone = new JokeListAdapter(a, Arrays.asList(stored), null).getView(0, null, null);
		assertEquals("5", text(lone, R.id.list_row_joke_commend));
		main.findViewById(R.id.reside_mode).performClick();
		assertEquals(a.getResources().getColor(R.color.content_night), tv(r, R.id.list_row_joke_text).getCurrentTextColor());
		// The second click turns night mode off again for the checks that follow.
		main.findViewById(R.id.reside_mode).performClick();
		((CheckBox) tab(3).findViewById(R.id.check_read_enlarge)).setChecked(true);
		ListView l = list(find(tab(0), TextJokeFragment.class));
		// The delta allows for float rounding of the text size.
		assertEquals(22f, tv(row(l, 1), R.id.list_row_joke_text).getTextSize(), 0.01);
	}

	@Test
	public void latestPositionIsKept() throws Exception {
		ListView l = list(find(tab(0), TextJokeFragment.class));
		layout();
		l.setSelection(5);
		layout();
		// Passing true finishes the tab's activity, so a new one builds the list; moving to tab 1
		// first makes the later click on tab 0 actually switch.
		main.getLocalActivityManager().destroyActivity(main.getTabHost().getCurrentTabTag(), true);
		tab(1);
		ListView again = list(find(tab(0), TextJokeFragment.class));
		layout();
		assertEquals(5, again.getFirstVisiblePosition());
	}

	@Test
	public void theCachedListIsReadBackAndItsFileClosed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServerData latest = ((MainApp) RalveRix.app).dataManager.getJokes().get(DataManager.XIAOHUA_LASTEST);
		int shown = latest.getJokeDataList().size();
		assertTrue(shown > 0);
		latest.parseJokeFormStore();
		assertEquals(shown, latest.getJokeDataList().size());
		// toRealPath resolves links, so it matches the targets read from /proc; it also throws if
		// the cache file is missing.
		Path cache = new File(main.getCacheDir(), "buffer/" + DataManager.XIAOHUA_LASTEST).toPath().toRealPath();
		// Linux only: each entry in /proc/self/fd links to a file the process has open.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				assertNotEquals(cache, Files.readSymbolicLink(fd.toPath()));
			} catch (NoSuchFileException closedMeanwhile) {
			}
		}
	}

	@Test
	public void fullscreenShowsSavesAndClosesOnTap() throws Exception {
		String url = "http://joke.server.example/img/red.png";
		Activity a = Robolectric.buildActivity(FullscreenPicviewActivity.class,
				new Intent().putExtra("url", url).putExtra("video", false)).setup().get();
		// The save button shows once the image is downloaded.
		await(() -> a.findViewById(R.id.fullpic_save).getVisibility() == View.VISIBLE);
		WebView w = (WebView) a.findViewById(R.id.fullscreen_pic);
		assertEquals("file:///android_asset/index.html", shadowOf(w).getLastLoadedUrl());
		// The shadow WebView only records loads, so page-finished is called by hand; the viewer
		// then passes the cached file to the page's change function.
		shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
		// Cached files are named "_img" followed by the URL's MD5.
		File cached = a.getFileStreamPath("_img" + RalveRix.md5sum(url.getBytes()));
		assertEquals("javascript:change('" + cached + "')", shadowOf(w).getLastLoadedUrl());
		a.findViewById(R.id.fullpic_save).performClick();
		assertEquals("未安装SD卡！", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.fullpic_save).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "MeiZi/" + RalveRix.md5sum(url.getBytes()) + ".png");
		await(saved::isFile);
		assertEquals(cached.length(), saved.length());
		// A 20 ms tap leaves the viewer open and a 150 ms tap finishes it.
		tap(w, 20);
		assertFalse(a.isFinishing());
		tap(w, 150);
		assertTrue(a.isFinishing());

		String gone = "http://joke.server.example/img/gone.png";
		Activity b = Robolectric.buildActivity(FullscreenPicviewActivity.class,
				new Intent().putExtra("url", gone).putExtra("video", false)).setup().get();
		await(() -> "当前网络状况不佳，请客官稍后再试！".equals(text(b.getWindow().getDecorView(), R.id.warn)));
		assertEquals(View.GONE, b.findViewById(R.id.fullpicProgress).getVisibility());
		// A failed download leaves no cache file behind.
		assertFalse(b.getFileStreamPath("_img" + RalveRix.md5sum(gone.getBytes())).exists());
	}

	@Test
	public void fullscreenPlaysAVideoInTheWebView() throws Exception {
		String url = "http://joke.server.example/Joke/video.jsp?id=1005";
		Activity a = Robolectric.buildActivity(FullscreenPicviewActivity.class,
				new Intent().putExtra("url", url).putExtra("video", true)).setup().get();
		WebView w = (WebView) a.findViewById(R.id.fullscreen_pic);
		assertEquals(url, shadowOf(w).getLastLoadedUrl());
		// With video true the same 150 ms tap does not close the viewer, and the save button stays
		// hidden.
		tap(w, 150);
		assertFalse(a.isFinishing());
		assertEquals(View.GONE, a.findViewById(R.id.fullpic_save).getVisibility());
	}
}
