/*
 * Runs the app's start and the main screen's reactions to the server's startup config under
 * Robolectric. Tests that change the config call serve(), which puts an edited copy of
 * stubs/data/startup.xml into JokeServer.data before launch(). launch() waits until
 * MainApp.startupMgr has been replaced, that is, until the fetched config has been handled.
 * restore() runs after each test, drops the edited copy and resets RatingURLControl. await() polls
 * a condition while draining the main looper, and back() and click() drain it after their key or
 * button press; the assertions check dialogs, toasts, started intents, stored preferences and
 * recorded analytics events.
 */
package com.renletia.XiaoNiMei;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.DBHelper;
import com.RalveRix.XiaoNiMei.StartupMgr;
import com.renletia.XiaoNiMei.dialog.ShowDialog;
import com.renletia.XiaoNiMei.view.WResideView;
import com.umeng.analytics.MobclickAgent;

import jokeserver.JokeServer;

/** The start (WelcomeActivity to MainActivity) and the jobs the main screen and the server's startup config drive. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {

	/**
	 * These seed texts must match the served file exactly, or replace() changes nothing and the
	 * alert or rating prompt stays off.
	 */
	static final String ALERT_SEED = "<enabled>0</enabled> <id>1</id>", RATING_SEED = "<enabled>0</enabled> <timeSec>60</timeSec> <requestCount>3</requestCount>";

	/**
	 * Keeps one test's served config and rating state from carrying over into the next.
	 */
	@After
	public void restore() {
		JokeServer.data.remove("startup.xml");
		RatingURLControl.initData(null);
	}

	/** Serves stubs/data/startup.xml with the given pairs of (seed text, replacement). */
	static void serve(String... pairs) throws Exception {
		String s = new String(Files.readAllBytes(Paths.get("stubs/data/startup.xml")), UTF_8);
		// Drops the file's first line; the rest is served after the replacements.
		s = s.substring(s.indexOf('\n') + 1);
		// Pairs are applied in order, so a later pair sees the earlier replacements; an odd count
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2) {
			s = s.replace(pairs[i], pairs[i + 1]);
		}
		JokeServer.data.put("startup.xml", s);
	}

	/**
	 * Polls every 20 ms for up to 10 s, draining the main looper before each call. null and
	 * Boolean.FALSE both mean not yet, so the same helper serves lookups and boolean conditions.
	 * It returns null on timeout.
	 */
	static <T> T await(Callable<T> c) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = c.call();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
		}
		return null;
	}

	/** Launches the app and waits until the startup config it fetches has been handled. */
	static TabActivity launch() throws Exception {
		// The reference taken before launch lets await spot the new StartupMgr that appears once
		// the config is handled.
		StartupMgr old = MainApp.startupMgr;
		TabActivity main = (TabActivity) Start.launch();
		await(() -> MainApp.startupMgr != old);
		// The extra wait and drain give work queued after the swap time to run before the
		// assertions.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void welcomeSetsUpOnceAndOpensMainAfterTheSplashTime() throws Exception {
		JokeServer.ensureStarted();
		// Two runs: each must open MainActivity, but the shortcut broadcast is counted once below.
		for (int run = 0; run < 2; run++) {
			long t0 = System.currentTimeMillis();
			Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			Intent next = await(() -> shadowOf(welcome).getNextStartedActivity());
			// The splash time: the next activity must not start within 1000 ms.
			assertTrue(System.currentTimeMillis() - t0 >= 1000);
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(welcome.isFinishing());
		}
		List<Intent> sent = shadowOf(RalveRix.app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).collect(Collectors.toList());
		assertEquals(1, sent.size());
		assertEquals("搞笑妹子", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The shortcut flag is read back from the app's database.
		assertEquals("created", new DBHelper(RalveRix.app).getConfig("shortcut"));
	}

	@Test
	public void theFourTabsOpenTheirActivities() throws Exception {
		TabActivity main = (TabActivity) Start.launch();
		TabWidget tabs = main.getTabHost().getTabWidget();
		Class<?>[] want = {Main_XiaoHuaActivity.class, Main_XiaoTuActivity.class, Kuso_GameActivity.class, MoreActivity.class};
		String[] titles = {"笑话", "趣图", "恶搞", "更多"};
		// The first tab is current after launch, and its list must already hold jokes from the
		// server.
		ListView jokes = (ListView) main.getCurrentActivity().findViewById(R.id.main_joke_list);
		assertTrue(jokes.getAdapter().getCount() > 2);
		// Clicks run from the last tab back to the first, so every click changes tabs, including
		// the return to tab 0, which was current at the start.
		for (int i = 3; i >= 0; i--) {
			tabs.getChildTabViewAt(i).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(want[i], main.getCurrentActivity().getClass());
			assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_title)).getText());
		}
	}

	/** Open, the menu's items lie on screen left of the shrunk tabs and take a tap in their middle; closed, off screen; on three displays. */
	@Test
	public void theMenuButtonOpensAndClosesTheSideMenu() throws Exception {
		for (String display : new String[] {"w320dp-h470dp", "w480dp-h800dp", "w360dp-h640dp-xhdpi"}) {
			// Each qualifier string relaunches the app with another screen size or density.
			RuntimeEnvironment.setQualifiers(display);
			MainActivity main = (MainActivity) Start.launch();
			WResideView reside = (WResideView) main.findViewById(R.id.reside);
			View menu = main.getCurrentActivity().findViewById(R.id.reside_random);
			menu.performClick();
			// Idling for a second lets the opening run its course; computeScroll is called by hand
			// to apply the scroll position reached.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			reside.computeScroll();
			assertTrue(main.isShow());
			// Open means scrolled to a negative x, with the menu showing on the left.
			assertTrue(reside.getScrollX() < 0);
			int[] tabs = new int[2], at = new int[2];
			main.getTabHost().getLocationInWindow(tabs);
			int[] items = {R.id.reside_login_frame, R.id.my_collection_btn, R.id.my_comment_btn, R.id.reside_setting, R.id.reside_mode};
			for (int id : items) {
				View item = main.findViewById(id);
				item.getLocationInWindow(at);
				// Each item must lie wholly between the window's left edge and the left edge of
				// the tabs.
				assertTrue(display + " " + at[0], at[0] >= 0 && at[0] + item.getWidth() <= tabs[0]);
				View[] hit = {null};
				// The listener records which view took the touch, so a tap sent through the window
				// must reach the item itself and not a view in front of it.
				item.setOnTouchListener((v, e) -> (hit[0] = v) != null);
				long t = SystemClock.uptimeMillis();
				for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
					// The tap lands on the item's centre in window coordinates; down and up share
					// one timestamp.
					main.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + item.getWidth() / 2, at[1] + item.getHeight() / 2, 0));
				}
				assertSame(item, hit[0]);
			}
			menu.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			reside.computeScroll();
			// After 100 ms the closing is still under way, so scrollX is still negative and has
			// not jumped to 0.
			assertTrue("closing runs from the open side", reside.getScrollX() < 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			reside.computeScroll();
			assertFalse(main.isShow());
			assertEquals(0, reside.getScrollX());
			for (int id : items) { // closed, no part of them lies under the tabs
				main.findViewById(id).getLocationInWindow(at);
				assertTrue(display + " " + at[0], at[0] + main.findViewById(id).getWidth() <= 0);
			}
		}
	}

	@Test
	public void backOnceShowsTheTipTwiceWithinTwoSecondsExits() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // Time.setToNow reads this clock, at 1970 in Robolectric
		TabActivity main = (TabActivity) Start.launch();
		Activity tab = main.getCurrentActivity();
		back(main);
		assertEquals(main.getString(R.string.back_key_tip), ShadowToast.getTextOfLatestToast());
		// Moving 2.5 s ahead passes the two-second window, so the next press counts as a first one
		// again and shows the tip a second time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing() || tab.isFinishing());
		// This press comes within two seconds of the previous one, so MainActivity finishes.
		back(main);
		assertTrue(main.isFinishing());
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theServerAlertIsShownOnceAndItsActionOpensTheLink() throws Exception {
		// The alert is switched on with id 7, which the event check below expects.
		serve(ALERT_SEED, "<enabled>1</enabled> <id>7</id>");
		Activity main = launch();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("新版笑话更多更好笑，快来看看吧！", shadowOf(alert).getMessage());
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/Joke/sharepage/appshare.html"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Gives the link's VIEW intent a resolving activity before the positive button opens it.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(view, browser);
		click(alert, DialogInterface.BUTTON_POSITIVE);
		assertEquals(view.getData(), shadowOf(RalveRix.app).getNextStartedActivity().getData());
		// The recorded event holds both the answer and the alert id.
		assertTrue(MobclickAgent.events.contains("show_dialog_click{dialog=yes, alertId=7}"));
		// The second start with the same config must show no alert, since alert 7 has already been
		// shown.
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anAlertToShowOnceMoreComesEachStartAndCancels() throws Exception {
		// showOnceMore is set to 1, so the alert must come back on the next start.
		serve(ALERT_SEED, "<enabled>1</enabled> <id>8</id>", "<showOnceMore>0", "<showOnceMore>1");
		MobclickAgent.events.clear();
		for (int run = 0; run < 2; run++) {
			ShadowAlertDialog.reset();
			launch();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			click(alert, DialogInterface.BUTTON_NEGATIVE);
			assertFalse(alert.isShowing());
		}
		// Over both starts the satisfied event is recorded once, and the no-click event once for
		// each start.
		assertEquals(1, MobclickAgent.events.stream().filter("satisfied_show_dialog{alertId=8}"::equals).count());
		assertEquals(2, MobclickAgent.events.stream().filter("show_dialog_click{dialog=no, alertId=8}"::equals).count());
	}

	@Test
	public void theRatingPromptComesAfterARefreshAndOpensTheLink() throws Exception {
		// Rating is enabled with no wait and one request, so the first refresh should bring the
		// prompt.
		serve(RATING_SEED, "<enabled>1</enabled> <timeSec>0</timeSec> <requestCount>1</requestCount>");
		TabActivity main = launch();
		// Tapping the footer's parent makes the refresh that the prompt waits for.
		View footer = (View) main.getCurrentActivity().findViewById(R.id.xlistview_footer_content).getParent();
		footer.performClick();
		AlertDialog rating = await(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("喜欢就给个好评吧！", shadowOf(rating).getMessage());
		click(rating, DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://share.example/Joke/sharepage/appshare.html", shadowOf(RalveRix.app).getNextStartedActivity().getDataString());
		RatingURLControl.getInstance().isShow = true;
	}

	@Test
	public void theSharePromptComesUntilToldNotTo() throws Exception {
		// The share prompt is switched on, with threshold and delay at 0 so it comes at once on
		// this start.
		serve("<recommand>false", "<recommand>true", "<recommandthreshold>3</recommandthreshold> <recommanddelay>10", "<recommandthreshold>0</recommandthreshold> <recommanddelay>0");
		MobclickAgent.events.clear();
		launch();
		assertEquals(1, MobclickAgent.events.stream().filter("share_autoAlert"::equals).count()); // the config is handled once a start
		Dialog share = await(() -> ShadowDialog.getLatestDialog());
		assertTrue(share instanceof ShowDialog);
		assertTrue(share.isShowing());
		assertEquals(" 好东西要和朋友分享，把这个笑话应用推荐给朋友吧！", ((TextView) share.findViewById(R.id.hint_text0)).getText().toString());
		((CheckBox) share.findViewById(R.id.check_item_recommand)).setChecked(true);
		share.dismiss();
		ShadowDialog.reset();
		launch();
		// The extra wait and drain let a delayed dialog appear before the null check.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theServersAdSwitchesAreStoredAndTurnTheSplashAdOn() throws Exception {
		// banner_hide and splashEnable are both switched to 1 in the served config.
		serve("name=\"banner_hide\">0", "name=\"banner_hide\">1", "name=\"splashEnable\">0", "name=\"splashEnable\">1");
		Activity main = launch();
		assertEquals("1", main.getSharedPreferences("applistData", 0).getString("splashEnable", null));
		assertEquals("1", main.getSharedPreferences("applistData", 0).getString("banner_hide", null));
		// The current userJokeMgr, so the check below can see that the start through the splash ad
		// replaces it.
		Object users = MainApp.userJokeMgr;
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(welcome).getNextStartedActivity(); // at once: the splash ad's close opens it
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(MainActivity.class, next).setup().get().isFinishing());
		// await yields true, not null, once userJokeMgr has been replaced.
		assertNotNull(await(() -> MainApp.userJokeMgr != users));
	}
}
