/*
 * These Robolectric tests drive the kuso tab and its settings screen, the topic pager, the HTML
 * game pages, the joke-point quiz and the More tab through real clicks. They then check views,
 * toasts, started intents and the social service's shared state. The helpers from Start launch the
 * main screen, switch tabs, pump the looper and wait on conditions, while JokeServer serves the
 * data the screens load. Some tests swap a file in JokeServer.data and remove it in a finally
 * block, so later tests get the default file back. Static state outlives each test, so a test that
 * changes OauthHelper.uids, SOCIAL.shareContent or the MainApp flags resets or restores it.
 */
package com.renletia.XiaoNiMei;

import static com.renletia.XiaoNiMei.Start.idle;
import static com.renletia.XiaoNiMei.Start.waitFor;
import static com.renletia.XiaoNiMei.Start.tab;
import static com.renletia.XiaoNiMei.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renletia.XiaoNiMei.dialog.ShowDialog;
import com.renletia.XiaoNiMei.fragment.GameJokeFragment;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.utils.OauthHelper;

import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import jokeserver.JokeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Kuso tab and settings, topics, games, the joke-point quiz, the More tab and the more-apps list. */
@RunWith(RobolectricTestRunner.class)
public class KusoQuizMoreTest {
	@Before
	public void loggedOut() {
		// Each test starts logged out, whatever an earlier test in the same process did. The
		// More-tab test, for one, logs in through the login_weixin button.
		OauthHelper.uids.clear();
	}

	/**
	 * Share clicks leave their text in shareContent, and tests read it back from there. One test
	 * sets it to null to prove that a later message shares nothing.
	 */
	static final UMSocialService SOCIAL = UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");

	/**
	 * Takes the next started-activity intent and resolves its class. When nothing was started,
	 * getNextStartedActivity returns null and the chained getComponent call throws.
	 */
	static Class<?> started(Activity a) throws ClassNotFoundException {
		return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Types the names into the settings screen the app started and saves them. */
	static Activity saveNames(Intent settings, String hero, String actress) {
		// Robolectric records a started activity but does not run it, so the settings screen is
		// built here from the intent the app fired. setup runs it through resume, so the edit
		// fields exist before text is typed.
		Activity set = Robolectric.buildActivity(KusoSettingActivity.class, settings).setup().get();
		((TextView) set.findViewById(R.id.kuso_hero_edit)).setText(hero);
		((TextView) set.findViewById(R.id.kuso_actress_edit)).setText(actress);
		// With at least one name, saving shows a toast and finishes the screen. With both names
		// empty, it warns and stays open.
		set.findViewById(R.id.save_btn).performClick();
		return set;
	}

	/**
	 * The adapter count includes one header row and the footer, so two are taken off. A first page
	 * of 8 jokes gives a count of 10, and rows returns 0 while no adapter is set yet.
	 */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	@Test
	public void kusoTabIntroThenSettingsThenListWithNames() throws Exception {
		// Tab index 2 is the kuso tab. Until names are saved it shows the intro panel in place of
		// the list.
		Activity kuso = tab(Start.launch(), 2);
		View intro = kuso.findViewById(R.id.first_kuso_content);
		ListView list = (ListView) kuso.findViewById(R.id.main_kuso_list);
		assertTrue(intro.isShown());
		assertFalse(list.isShown());
		kuso.findViewById(R.id.kuso_pressstart).performClick();
		Intent intent = shadowOf(kuso).getNextStartedActivity();
		assertEquals(KusoSettingActivity.class.getName(), intent.getComponent().getClassName());

		// The settings screen previews a sample joke, and the preview already uses the names as
		// they are typed, with no save needed.
		Activity set = Robolectric.buildActivity(KusoSettingActivity.class, intent).setup().get();
		assertTrue(text(set, R.id.list_row_joke_text).startsWith("小明立志减肥"));
		((TextView) set.findViewById(R.id.kuso_hero_edit)).setText("阿强");
		((TextView) set.findViewById(R.id.kuso_actress_edit)).setText("阿珍");
		assertTrue(text(set, R.id.list_row_joke_text).startsWith("阿强立志减肥"));
		assertTrue(text(set, R.id.list_row_joke_text1).contains("现在阿珍单身了"));
		set.findViewById(R.id.save_btn).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());

		// Saving makes the kuso list load its first page of 8 jokes, and the intro then gives way
		// to the list.
		waitFor(() -> rows(list) == 8);
		assertFalse(intro.isShown());
		assertTrue(list.isShown());
		// Position 1 is the first joke after the header, with both typed names filled in.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("阿强对阿珍说：“我想给你写首诗。”憋了半天：“床前明月光……后面忘了。”", text(row, R.id.list_row_joke_text));
		// Clicking the footer (the last adapter position) loads the next page, taking the rows
		// from 8 to 16.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> rows(list) == 16);
		assertEquals(16, rows(list));
		// 18 kuso jokes: the last two, then nothing more, and the footer stops loading
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		waitFor(() -> rows(list) == 18);
		footer.performClick();
		// Once all 18 jokes are loaded, one more footer click shows the end toast and hides the
		// footer's progress bar.
		waitFor(() -> "更多精彩请等待明天".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("更多精彩请等待明天", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
	}

	@Test
	public void bothNamesEmptyWarnsAndKeepsTheIntro() throws Exception {
		// Only the server is started here, because the settings and kuso screens are built
		// directly, with no main screen.
		JokeServer.ensureStarted();
		Activity set = saveNames(new Intent(), "", "");
		assertEquals("请在上方输入你要调戏的好友名字", ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());
		// The default passed to getBoolean is true, so reading false proves that "edited" was
		// stored as false.
		assertFalse(set.getSharedPreferences("KusoSettingActivity", 0).getBoolean("edited", true));

		// A fresh kuso screen still shows the intro, because the empty save stored nothing usable.
		Activity kuso = Robolectric.buildActivity(KusoActivity.class).setup().get();
		assertTrue(kuso.findViewById(R.id.first_kuso_content).isShown());
		assertFalse(kuso.findViewById(R.id.main_kuso_list).isShown());
		kuso.findViewById(R.id.kuso_pressstart).performClick();
		assertEquals(KusoSettingActivity.class, started(kuso));
	}

	@Test
	public void kusoScreenLoadsMoreTillNoneAreLeftAndTheFooterStops() throws Exception {
		Start.launch();
		saveNames(new Intent(), "阿强", "阿珍");
		Activity kuso = Robolectric.buildActivity(KusoActivity.class).setup().get();
		ListView list = (ListView) kuso.findViewById(R.id.main_kuso_list);
		waitFor(() -> rows(list) > 0);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// Clearing toasts removes the save toast, so the loop ends only on the end-of-list toast
		// or after 5 footer clicks.
		ShadowToast.reset();
		for (int i = 0; i < 5 && ShadowToast.getTextOfLatestToast() == null; i++) {
			int before = rows(list);
			footer.performClick();
			// Each click waits until the list has grown or a toast has appeared, so a click that
			// loads nothing still ends its wait.
			waitFor(() -> rows(list) > before || ShadowToast.getTextOfLatestToast() != null);
		}
		assertEquals("更多精彩请等待明天", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
	}

	@Test
	public void topicPageListsTopicsOnlyWhenEnabled() throws Exception {
		Activity kuso = tab(Start.launch(), 2);
		ViewPager pager = (ViewPager) kuso.findViewById(R.id.kuso_viewpage);
		// While topics are enabled, the pager holds a random page and a topic page. Clicking
		// text_active moves to page 1, colours that label and clears the other label's background.
		assertEquals(2, pager.getAdapter().getCount());
		kuso.findViewById(R.id.text_active).performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(kuso.getResources().getColor(R.color.move_background), ((ColorDrawable) kuso.findViewById(R.id.text_active).getBackground()).getColor());
		assertNull(kuso.findViewById(R.id.text_random).getBackground());
		ListView topics = (ListView) pager.getChildAt(1).findViewById(R.id.main_kuso_list);
		waitFor(() -> rows(topics) > 0);
		assertEquals("话题：你做过最糗的一件事是什么？", text(topics.getAdapter().getView(1, null, topics), R.id.list_row_joke_text));

		// Reads the startup file, drops its first line, and serves a copy with topicEnabled
		// switched from 1 to 0. A new launch then reads it, and the finally block removes it
		// again.
		String startup = new String(Files.readAllBytes(Paths.get("stubs/data/startup.xml")), "UTF-8");
		JokeServer.data.put("startup.xml", startup.substring(startup.indexOf('\n') + 1).replace("<topicEnabled>1", "<topicEnabled>0"));
		try {
			kuso = tab(Start.launch(), 2);
		} finally {
			JokeServer.data.remove("startup.xml");
		}
		// With topics off, the pager keeps a single page and the topic label is hidden.
		assertEquals(1, ((ViewPager) kuso.findViewById(R.id.kuso_viewpage)).getAdapter().getCount());
		assertFalse(kuso.findViewById(R.id.text_active).isShown());
	}

	/** Start panel, settings with the names, the game URL carrying them, and the page's share message. */
	static void playGame(Activity host, View game, String gameUrl) throws Exception {
		// The start panel covers the game until names are saved, and nothing is loaded into the
		// WebView before then.
		WebView web = (WebView) game.findViewById(R.id.game_webview);
		assertTrue(game.findViewById(R.id.parent_relat).isShown());
		assertNull(shadowOf(web).getLastLoadedUrl());
		game.findViewById(R.id.kuso_pressstart).performClick();
		Intent settings = shadowOf(host).getNextStartedActivity();
		// The game's start button opens the settings screen with the "game" extra set to true, and
		// in that mode the settings screen hides its bottom_content.
		assertTrue(settings.getBooleanExtra("game", false));
		Activity set = saveNames(settings, "阿强", "阿珍");
		assertEquals(View.GONE, set.findViewById(R.id.bottom_content).getVisibility());

		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(gameUrl + "?exp="));
		// The exp value sits between "exp=" and "&version_code=300". URL-decoding it and then
		// Base64-decoding it gives "m1=阿强&f1=阿珍".
		String exp = url.substring(url.indexOf("exp=") + 4, url.indexOf("&version_code=300"));
		assertEquals("m1=阿强&f1=阿珍", new String(Base64.decode(URLDecoder.decode(exp, "UTF-8"), Base64.DEFAULT), "UTF-8"));
		assertFalse(game.findViewById(R.id.parent_relat).isShown());

		// The page talks to the app through the JavaScript interface registered as "game".
		GameActivity.JavaInterface page = (GameActivity.JavaInterface) shadowOf(web).getJavascriptInterface("game");
		// A success message with data shares that data with its newline removed, after the
		// game-share prefix.
		page.clickToSendMessage("{\"status\":\"success\",\"data\":\"阿强和阿珍的\\n默契结果：88分！\"}");
		idle();
		assertTrue(SOCIAL.shareContent, SOCIAL.shareContent.startsWith("[游戏分享]\n阿强和阿珍的默契结果：88分！\n[打开连接] "));
		assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());
		// A failed message shares the default game text.
		page.clickToSendMessage("{\"status\":\"fail\",\"data\":\"\"}");
		idle();
		assertTrue(SOCIAL.shareContent.startsWith("[游戏分享]\n我在这里玩了一款好玩的游戏，快来试试\n"));
		SOCIAL.shareContent = null;
		// A success message with no data shares nothing, so shareContent stays null.
		page.clickToSendMessage("{\"status\":\"success\"}");
		idle();
		assertNull(SOCIAL.shareContent);
		// a page the game links to is shown, but gets no share through the game's bridge
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://joke.example/Joke/sharepage/appshare.html");
		page.clickToSendMessage("{\"status\":\"success\",\"data\":\"88分\"}");
		idle();
		assertNull(SOCIAL.shareContent);
	}

	@Test
	public void gameActivityLoadsTheGameWithTheNamesAndShares() throws Exception {
		JokeServer.ensureStarted();
		// The extra "game" = 2 picks the hafo game URL, while the fragment below loads the plain
		// index.jsp.
		Activity game = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("game", 2)).setup().get();
		playGame(game, game.getWindow().getDecorView(), "http://games.example/Joke/html5/hafo/index.jsp");
		WebView web = (WebView) game.findViewById(R.id.game_webview);
		// The share button asks the page for its result by loading javascript:phoneGetMessage().
		game.findViewById(R.id.share_game_btn).performClick();
		assertEquals("javascript:phoneGetMessage()", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void gameFragmentLoadsTheGameWithTheNames() throws Exception {
		Activity kuso = tab(Start.launch(), 2);
		// GameJokeFragment is itself a View built on the activity, and it hides its own
		// head_title.
		GameJokeFragment game = new GameJokeFragment(kuso);
		assertEquals(View.GONE, game.findViewById(R.id.head_title).getVisibility());
		kuso.setContentView(game); // the app builds this page but adds it to no pager: shown here to be seen
		playGame(kuso, game, "http://games.example/Joke/html5/index.jsp");
	}

	@Test
	public void quizDrawsEightAskedJokesAndClassesByScore() {
		Context app = InstrumentationRegistry.getInstrumentation().getTargetContext();
		// Indexed by score from 0 to 8: scores 0–2 give class A, 3–4 give B, 5–6 give C and 7–8
		// give D.
		String[] classes = {"A", "A", "A", "B", "B", "C", "C", "D", "D"};
		for (int score = 0; score <= 8; score++) {
			// A new manager for each score, so every run draws its own 8 questions.
			JokePointTestManager quiz = new JokePointTestManager(app);
			for (int i = 0; i < 8; i++) {
				assertNull(quiz.getJokePointClass());
				int id = Integer.parseInt(quiz.next().getId());
				// The first 5 questions come from ids 1–35 and the last 3 from ids 36–50. The
				// class stays null until all 8 are scored, and next() returns null afterwards.
				assertTrue("" + id, i < 5 ? id >= 1 && id <= 35 : id >= 36 && id <= 50);
				quiz.addScore(i < score ? 1 : 0);
			}
			assertEquals(classes[score], quiz.getJokePointClass());
			assertNull(quiz.next());
		}
	}

	@Test
	public void quizResultIsStoredSharedAndShownInTheApp() throws Exception {
		Activity main = Start.launch();
		Activity intro = Robolectric.buildActivity(JokePointMainActivity.class).setup().get();
		intro.findViewById(R.id.to_test_button).performClick();
		// The test button starts the quiz only after a delay, so the test waits for the intent.
		// The intro screen finishes itself at the same time.
		waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
		assertTrue(intro.isFinishing());
		Activity quiz = Robolectric.buildActivity(JokePointActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
		for (int i = 1; i <= 8; i++) {
			assertEquals("No." + i, text(quiz, R.id.number));
			assertFalse(text(quiz, R.id.content).isEmpty());
			View image = quiz.findViewById(R.id.image);
			assertTrue(image.getVisibility() == View.GONE || ((android.widget.ImageView) image).getDrawable() != null);
			// step_it scores 0 and commend_it scores 1. Three steps then five commends give a
			// score of 5, which is class C.
			quiz.findViewById(i <= 3 ? R.id.step_it : R.id.commend_it).performClick();
		}
		assertTrue(quiz.isFinishing());
		Intent toResult = shadowOf(quiz).getNextStartedActivity();
		assertEquals("C", toResult.getStringExtra("class"));

		Activity result = Robolectric.buildActivity(JokePointResultActivity.class, toResult).setup().get();
		assertEquals("您的笑点测试结果类型:  C型", text(result, R.id.joke_test_result));
		assertEquals(JokePointResultActivity.C, text(result, R.id.joke_point_analysis));
		result.findViewById(R.id.to_share).performClick();
		assertEquals("我在搞笑妹子中进行笑点测试的结果为C型--" + JokePointResultActivity.C
				+ "http://share.example/Joke/sharepage/download_meizi.jsp", SOCIAL.shareContent);

		// Pausing and resuming the main screen makes its tabs read back the stored quiz result.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		idle();
		// Both recommend pages are built but kept out of their pagers, so they are read from their fields.
		View recommend = ReflectionHelpers.getField(tab(main, 0), "recommendTextJokeFragment");
		// With a result stored, the quiz entry on both recommend pages is hidden.
		assertEquals(View.GONE, recommend.findViewById(R.id.joke_test).getVisibility());
		recommend = ReflectionHelpers.getField(tab(main, 1), "recommendImageJokeFragment");
		assertEquals(View.GONE, recommend.findViewById(R.id.joke_test).getVisibility());
		Activity more = tab(main, 3);
		assertTrue(more.findViewById(R.id.more_menu_item_joke_result).isShown());
		assertEquals("测试结果：C型", text(more, R.id.joke_result));
	}

	@Test
	public void aQuickDoubleTapOpensOneQuizAndRotationsKeepTheQuizAndResult() throws Exception {
		Start.launch();
		Activity intro = Robolectric.buildActivity(JokePointMainActivity.class).setup().get();
		View go = intro.findViewById(R.id.to_test_button);
		for (int tap = 0; tap < 2; tap++) {
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
				go.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
			}
			idle();
		}
		waitFor(intro::isFinishing);
		// The real sleep and idle let any delayed second start fire before the test checks that
		// only one quiz intent exists.
		Thread.sleep(1000);
		idle();
		Intent toQuiz = shadowOf(intro).getNextStartedActivity();
		assertNull(shadowOf(intro).getNextStartedActivity());

		ActivityController<JokePointActivity> quiz = Robolectric.buildActivity(JokePointActivity.class, toQuiz).setup();
		quiz.get().findViewById(R.id.commend_it).performClick();
		String second = text(quiz.get(), R.id.content);
		// After recreation the quiz is still on question 2, showing the same content.
		quiz.recreate();
		assertEquals("No.2", text(quiz.get(), R.id.number));
		assertEquals(second, text(quiz.get(), R.id.content));
		// Eight commends in total give a score of 8, which is class D.
		for (int i = 2; i <= 8; i++) {
			quiz.get().findViewById(R.id.commend_it).performClick();
		}
		Intent toResult = shadowOf(quiz.get()).getNextStartedActivity();
		assertEquals("D", toResult.getStringExtra("class"));

		ActivityController<JokePointResultActivity> result = Robolectric.buildActivity(JokePointResultActivity.class, toResult).setup();
		// Recreating the result screen must not start anything.
		result.recreate();
		assertNull(shadowOf(result.get()).getNextStartedActivity());
		boolean mainUp = MainApp.isMainCreate;
		// With the main screen marked as not created, to_joke starts MainActivity and sets
		// fromResult.
		MainApp.isMainCreate = false; // the main screen is not up yet
		result.get().findViewById(R.id.to_joke).performClick();
		result.destroy();
		MainApp.isMainCreate = mainUp;
		boolean fromResult = MainApp.fromResult;
		MainApp.fromResult = false; // static: no later start of MainActivity in this sandbox opens on the picture tab
		assertEquals(MainActivity.class, started(result.get()));
		assertNull(shadowOf(result.get()).getNextStartedActivity());
		assertTrue(fromResult);
	}

	@Test
	public void moreTabRowsOpenTheirScreens() throws Exception {
		Activity main = Start.launch();
		Activity more = tab(main, 3);
		// Parallel arrays: each row id at index i must start the screen at the same index.
		int[] rows = {R.id.login_button, R.id.more_menu_item_favorite, R.id.more_menu_item_commend,
				R.id.more_menu_item_uplodejoke, R.id.more_menu_item_kuso, R.id.ads_of_baidu_layout};
		Class<?>[] screens = {ShareLoginView.class, FavoritesActivity.class, MyCommendActivity.class,
				MyUplodeJokeActivity.class, KusoSettingActivity.class, AdsOfBaiDuActivity.class};
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			assertEquals(screens[i], started(more));
		}
		// After the ads screen has been built, the More tab's hint carries the close-ads text but
		// stays hidden.
		Robolectric.buildActivity(AdsOfBaiDuActivity.class).setup();
		assertEquals("可以关闭广告3天", text(more, R.id.text_hint));
		assertFalse("no ad SDK, nothing to close", more.findViewById(R.id.text_hint).isShown());

		more.findViewById(R.id.recommend_to_friends_layout).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShowDialog && ShadowDialog.getLatestDialog().isShowing());

		// Three clicks on the More tab's title area open the version dialog with name, code and
		// channel.
		for (int i = 0; i < 3; i++) {
			more.findViewById(R.id.rl_tab_more).performClick();
		}
		String version = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertEquals("版本名称： 3.0.0\n版本号码： 300\n渠道名称： JokeMarket", version);
	}

	@Test
	public void moreTabLoginLogoutNightModeAndLargeText() throws Exception {
		Activity main = Start.launch();
		Activity kuso = tab(main, 2);
		Activity more = tab(main, 3);
		assertEquals("登录", text(more, R.id.login_button0));
		// Logging in through the login screen's login_weixin button.
		more.findViewById(R.id.login_button).performClick();
		Robolectric.buildActivity(ShareLoginView.class, shadowOf(more).getNextStartedActivity()).setup().get()
				.findViewById(R.id.login_weixin).performClick();
		idle();
		// Leaving the More tab and coming back makes it refresh the user name and platform after
		// login.
		Activity jokes = tab(main, 0);
		tab(main, 3);
		waitFor(() -> "笑友".equals(text(more, R.id.user_name)));
		assertEquals("退出登录", text(more, R.id.login_button0));
		assertEquals("来自微信", text(more, R.id.user_platform));
		more.findViewById(R.id.login_button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出登录？", shadowOf(ask).getMessage());
		// Confirming the logout dialog puts the button text and platform label back to their
		// logged-out values.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("登录", text(more, R.id.login_button0));
		assertEquals("暂无登录", text(more, R.id.user_platform));

		// Night mode recolours the More tab and the kuso tab together. A second click turns read
		// mode back to 0.
		more.findViewById(R.id.check_read_mode).performClick();
		int night = more.getResources().getColor(R.color.tab_night);
		assertEquals(night, ((ColorDrawable) more.findViewById(R.id.rl_tab_more).getBackground()).getColor());
		assertEquals(night, ((ColorDrawable) kuso.findViewById(R.id.rl_tab).getBackground()).getColor());
		more.findViewById(R.id.check_read_mode).performClick();
		assertEquals(0, Setting.getIntence().getReadMode());

		TextView name = (TextView) more.findViewById(R.id.user_name);
		more.findViewById(R.id.check_read_enlarge).performClick();
		// Enlarge mode sets the user name to 20sp, which is 20 times scaledDensity in pixels. A
		// second click turns it back off.
		assertEquals(20 * more.getResources().getDisplayMetrics().scaledDensity, name.getTextSize(), 0.01);
		more.findViewById(R.id.check_read_enlarge).performClick();
		assertEquals(0, Setting.getIntence().getEnlargeMode());

		// closed screens, and the tabs of an app left and opened again, with their lists and rows,
		// get no more read-mode changes
		Activity[] closed = {Robolectric.buildActivity(FavoritesActivity.class).setup().destroy().get(),
				Robolectric.buildActivity(MessageActivity.class).setup().destroy().get(),
				Robolectric.buildActivity(KusoActivity.class).setup().destroy().get(), main, jokes, kuso, more};
		Start.close(main);
		// Closing the app drops the command of the latest joke list from the application's
		// "commands" map.
		assertNull("the latest list's command", ReflectionHelpers.<Map<?, ?>>getField(main.getApplication(), "commands").get(CommandType.Main_XIAOHUA));
		Activity again = tab(Start.launch(), 3);
		// Turning night mode on from a fresh launch must leave the old kuso and More tabs in the
		// day colour.
		again.findViewById(R.id.check_read_mode).performClick();
		int day = more.getResources().getColor(R.color.title_bar_bg);
		assertEquals(day, ((ColorDrawable) kuso.findViewById(R.id.rl_tab).getBackground()).getColor());
		assertEquals(day, ((ColorDrawable) more.findViewById(R.id.rl_tab_more).getBackground()).getColor());
		Start.assertLetGo(closed);
		// A fourth click turns read mode back off.
		again.findViewById(R.id.check_read_mode).performClick();
	}

	@Test
	public void moreAppsListOpensLinksOrShowsTheServerError() throws Exception {
		JokeServer.ensureStarted();
		Activity apps = Robolectric.buildActivity(Main_MoreActivity.class).setup().get();
		ListView list = (ListView) apps.findViewById(R.id.list_view_more_app);
		// The list is set up only after the app list has loaded, so the test waits for an adapter.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Each item is a map holding a title and an already-loaded Bitmap. Clicking an item opens
		// its link with ACTION_VIEW.
		Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("每日冷知识", first.get("title"));
		assertTrue(first.get("img") instanceof Bitmap);
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://share.example/Joke/sharepage/download_meizi.jsp", open.getDataString());

		// An unfinished XML body makes loading fail, and the screen shows the network-error dialog
		// instead of a list.
		JokeServer.data.put("moreapps.xml", "<apps><app>");
		try {
			Robolectric.buildActivity(Main_MoreActivity.class).setup();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "网络异常，更新失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		} finally {
			JokeServer.data.remove("moreapps.xml");
		}
		assertEquals("网络异常，更新失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
