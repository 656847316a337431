/*
 * End-to-end Robolectric tests of the comment, upload, favourite, login and share screens. Each
 * test launches the app through Start, reaches screens by clicking and then taking the next
 * started intent, and waits on background work with waitFor and idle. Server replies come from
 * JokeServer and can be replaced per key through JokeServer.data; tests that do so remove the key
 * in a finally block so later tests see the defaults. Shares are checked through the shared SOCIAL
 * service and logins through OauthHelper.uids, which is cleared before each test.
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
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.RalveRix.RalveRix;
import com.renletia.XiaoNiMei.dialog.ShowDialog;
import com.renletia.XiaoNiMei.dialog.ShowOwnDialog;
import com.renletia.XiaoNiMei.fragment.TextJokeFragment;
import com.renletia.XiaoNiMei.view.adapter.ShareItemAdapter;
import com.renletia.XiaoNiMei.net.HttpManager;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jokeserver.JokeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Comments and the comment editor, uploads and their status, favourites, my comments, login, share dialogs. */
@RunWith(RobolectricTestRunner.class)
public class CommentsUploadsTest {
	/**
	 * Looked up with the app's package name; the assertions read the last share content, media and
	 * entity from it, which holds only if the app obtains the same service for that key.
	 */
	static final UMSocialService SOCIAL = UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");

	@Before
	public void loggedOut() {
		// Every test starts logged out, so actions that need a login first route to the login
		// screen.
		OauthHelper.uids.clear();
	}

	static int drawn(Activity a, int id) {
		// Robolectric records the resource id a drawable was created from, so toggles are checked
		// against R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the next started intent off the queue, checks its target class and builds that
		// activity through setup, so each call consumes one started intent.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	static void resume(Activity a) {
		// Pausing then resuming makes the code in onResume run again.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		idle();
	}

	/** The row of the latest text jokes that starts with this text. */
	static View jokeRow(Activity main, String start) throws Exception {
		// Reads the private mLatestJoke field of the first tab by reflection.
		TextJokeFragment latest = ReflectionHelpers.getField(tab(main, 0), "mLatestJoke");
		ListView list = (ListView) latest.findViewById(R.id.main_joke_list);
		// More than 3 rows means the first page has loaded.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a new row each time, independent of the rows
			// the list has laid out.
			View row = list.getAdapter().getView(i, null, list);
			// Rows without the joke text view are skipped.
			if (row.findViewById(R.id.list_row_joke_text) != null && text(row, R.id.list_row_joke_text).startsWith(start))
				return row;
		}
		throw new AssertionError(start);
	}

	/** Taps the view of the joke's row and returns the comment screen it opens, once it has loaded. */
	static JokeComment comments(Activity main, String joke, int tap) throws Exception {
		jokeRow(main, joke).findViewById(tap).performClick();
		JokeComment jc = next(main, JokeComment.class);
		ListView list = (ListView) jc.findViewById(R.id.comment_list);
		waitFor(() -> list.getAdapter() != null);
		return jc;
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Scrolls to the last row and lets the list come to rest, as a finger does. */
	static void toEnd(JokeComment jc, ListView list) {
		// setSelection alone lays out nothing; a 480 by 4000 layout makes the last row count as
		// visible before the screen is told the scroll has stopped, after which the tests expect
		// the next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		list.layout(0, 0, 480, 4000);
		jc.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static ViewComment editor(JokeComment jc, View button) {
		button.performClick();
		// The editor is opened for a result with request code 0, then built from that same intent.
		ShadowActivity.IntentForResult r = shadowOf(jc).getNextStartedActivityForResult();
		assertEquals(0, r.requestCode);
		return Robolectric.buildActivity(ViewComment.class, r.intent).setup().get();
	}

	@Test
	public void commentsPageOnAndRepliesOpenTheEditorPrefilled() throws Exception {
		Activity main = Start.launch();
		// n is the comment count shown on the joke's own row.
		int n = Integer.parseInt(text(jokeRow(main, "同事问我周末"), R.id.list_row_joke_comment));
		JokeComment jc = comments(main, "同事问我周末", R.id.list_row_joke_text);
		ListView list = list(jc, R.id.comment_list);
		assertTrue(text(row(list, 0), R.id.list_row_joke_text).startsWith("同事问我周末"));
		assertEquals("评论（ " + n + " ）", text(row(list, 1), R.id.text_list_comment_title));
		// The first page holds 12 rows: the joke, the count header and 10 comments.
		assertEquals(12, list.getAdapter().getCount());
		toEnd(jc, list);
		// After paging every comment is loaded: n comments plus the two leading rows, so the last
		// comment sits at index n + 1.
		waitFor(() -> list.getAdapter().getCount() == n + 2);
		assertEquals("时间管理大师", text(row(list, n + 1), R.id.list_row_content));

		// a portrait that arrives redraws the rows
		int[] redrawn = {0};
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				redrawn[0]++;
			}
		});
		// The nanoTime query makes a URL never requested before, so a real download runs and its
		// arrival must notify the adapter.
		MainApp.imageMgr.putUrlRequest("http://joke.server.example/img/head.png?" + System.nanoTime(), false);
		waitFor(() -> redrawn[0] > 0);
		assertTrue(redrawn[0] > 0);

		// Rows 2 and 3 are the first two comments.
		View first = row(list, 2), second = row(list, 3);
		ViewComment reply = editor(jc, first.findViewById(R.id.comment_button));
		String to = "@" + text(first, R.id.list_row_user_name) + ": ";
		assertEquals(to, text(reply, R.id.edit_comment_content));
		// The prefill counts against the limit: with a 4-character user name the prefix is 7
		// characters and the counter shows 140 - 7 = 133, 140 being the empty-editor count checked
		// further down.
		assertEquals("还可输入" + (ViewComment.MAX_CHARACTERS_AMOUNT - to.length()) + "个字", text(reply, R.id.counter));
		ViewComment quote = editor(jc, second.findViewById(R.id.quote_button));
		assertEquals(" //引用@" + text(second, R.id.list_row_user_name) + ": " + text(second, R.id.list_row_content),
				text(quote, R.id.edit_comment_content));

		// forwarding: the QQ toggle logs in first, then the post is shared with the joke's link
		assertEquals(R.drawable.qq_off, drawn(reply, R.id.forwarding_bar_qq));
		reply.findViewById(R.id.forwarding_bar_qq).performClick();
		idle();
		assertEquals(R.drawable.qq_on, drawn(reply, R.id.forwarding_bar_qq));
		((TextView) reply.findViewById(R.id.edit_comment_content)).append("同感");
		reply.findViewById(R.id.commit_comment_text).performClick();
		// The editor finishes asynchronously after the post, with JokeComment's RESULT_DIFINE as
		// its result.
		waitFor(reply::isFinishing);
		assertEquals(JokeComment.RESULT_DIFINE, shadowOf(reply).getResultCode());
		// The share text is the assertion message, so a failure prints it.
		assertTrue(SOCIAL.shareContent, SOCIAL.shareContent.endsWith("[阅读原文] http://joke.example/Joke/jokeforweixin/android/1006/" + MainApp.deviceID));

		// a blocked comment hides its buttons
		ListView blocked = list(comments(main, "我问妈妈", R.id.comment_layout), R.id.comment_list);
		View row = row(blocked, 3);
		assertEquals("发言被屏蔽！", text(row, R.id.list_row_content));
		// isShown also needs every ancestor visible; here it shows the reply button is hidden.
		assertFalse(row.findViewById(R.id.comment_button).isShown());
	}

	@Test
	public void postedCommentReloadsTheCommentsAndIsListedInMyComments() throws Exception {
		Activity main = Start.launch();
		JokeComment jc = comments(main, "同事问我周末", R.id.comment_layout);
		ListView list = list(jc, R.id.comment_list);
		String header = text(row(list, 1), R.id.text_list_comment_title);
		// Strips every non-digit from the header to get the count n.
		int n = Integer.parseInt(header.replaceAll("\\D", ""));

		ViewComment vc = editor(jc, jc.findViewById(R.id.write_comment_layout));
		TextView edit = (TextView) vc.findViewById(R.id.edit_comment_content);
		edit.setText(" 好 ");
		vc.findViewById(R.id.commit_comment_text).performClick();
		// A single character padded with spaces is refused while three characters pass later, so
		// the length check ignores surrounding spaces.
		assertEquals("评论内容不足两个字！", ShadowToast.getTextOfLatestToast());
		edit.setText("哈".repeat(150));
		// 150 characters are cut to MAX_CHARACTERS_AMOUNT and the counter reaches 0; three
		// characters then leave 137, which puts the limit at 140.
		assertEquals(ViewComment.MAX_CHARACTERS_AMOUNT, edit.length());
		assertEquals("还可输入0个字", text(vc, R.id.counter));
		edit.setText("真好笑");
		assertEquals("还可输入137个字", text(vc, R.id.counter));
		vc.findViewById(R.id.commit_comment_text).performClick();
		waitFor(vc::isFinishing);
		assertEquals(JokeComment.RESULT_DIFINE, shadowOf(vc).getResultCode());

		ListAdapter before = list.getAdapter();
		// Delivers the editor's result to JokeComment as if it had returned; the reload installs a
		// new adapter, hence the wait on adapter identity.
		shadowOf(jc).receiveResult(new Intent(jc, ViewComment.class), JokeComment.RESULT_DIFINE, null);
		waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
		// The header now shows n + 1 and the new comment is the first comment row.
		assertEquals("评论（ " + (n + 1) + " ）", text(row(list, 1), R.id.text_list_comment_title));
		assertEquals("真好笑", text(row(list, 2), R.id.list_row_content));
		assertTrue(text(row(list, 2), R.id.list_row_user_name).startsWith("游客"));
		// The new row's reply button still opens an editor for a result with request code 0.
		editor(jc, row(list, 2).findViewById(R.id.comment_button));
		toEnd(jc, list);
		// n + 1 comments plus the joke and header rows give n + 3.
		waitFor(() -> list.getAdapter().getCount() == n + 3);
		assertEquals(n + 3, list.getAdapter().getCount());
		Start.close(jc); // nothing keeps the closed screen: neither adapter, nor the joke row
		Start.assertLetGo(jc);
		assertNull(TextJokeFragment.callable);

		main.findViewById(R.id.my_comment_btn).performClick();
		ListView mine = list(next(main, MyCommendActivity.class), R.id.favorites_joke_list);
		// The joke commented on is the only entry.
		assertEquals(1, mine.getAdapter().getCount());
		assertTrue(text(row(mine, 0), R.id.list_row_joke_text).startsWith("同事问我周末"));
	}

	@Test
	public void editorStartedWithTheJokeIdAlonePostsToThatJoke() throws Exception {
		Activity main = Start.launch();
		ViewComment.startFormJokeComment(main, "1006");
		ViewComment vc = next(main, ViewComment.class);
		// Only a joke id was passed; the empty editor shows the full 140.
		assertEquals("还可输入140个字", text(vc, R.id.counter));
		((TextView) vc.findViewById(R.id.edit_comment_content)).setText("只凭编号也能评论");
		vc.findViewById(R.id.commit_comment_text).performClick();
		waitFor(vc::isFinishing);
		assertEquals(JokeComment.RESULT_DIFINE, shadowOf(vc).getResultCode());
		// Fetches the joke's comments straight from the server to show the post reached joke 1006.
		assertTrue(new HttpManager().downloadToJson("http://joke.example/Joke/GetComment?jokeid=1006&startid=0").contains("只凭编号也能评论"));
	}

	static MyUplodeJokeActivity uploads(Activity main) throws Exception {
		Activity more = tab(main, 3);
		shadowOf(more).setParent(main);
		more.findViewById(R.id.more_menu_item_uplodejoke).performClick();
		MyUplodeJokeActivity mine = next(more, MyUplodeJokeActivity.class);
		// wait_getstatus hides once the status check is over, so the returned screen's rows show
		// checked statuses.
		waitFor(() -> !mine.findViewById(R.id.wait_getstatus).isShown());
		return mine;
	}

	static String status(MyUplodeJokeActivity mine, int i) {
		// In upload rows the list_row_joke_name view holds the review status text.
		return text(row(list(mine, R.id.uplode_joke_list), i), R.id.list_row_joke_name);
	}

	@Test
	public void uploadAsksForLoginThenIsStoredWithItsIdAndPending() throws Exception {
		Activity main = Start.launch();
		MyUplodeJokeActivity mine = uploads(main);
		// With no stored uploads the empty text shows.
		assertTrue(mine.findViewById(R.id.text_has_no_uplode).isShown());
		mine.findViewById(R.id.uplode_joke_layout).performClick();
		// Uploading needs a login: the first tap only shows the toast and opens the login screen.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(mine, ShareLoginView.class).findViewById(R.id.login_qq).performClick();
		idle();
		mine.findViewById(R.id.uplode_joke_layout).performClick();
		ShadowActivity.IntentForResult r = shadowOf(mine).getNextStartedActivityForResult();
		ViewUplodejoke up = Robolectric.buildActivity(ViewUplodejoke.class, r.intent).setup().get();
		idle();
		up.findViewById(R.id.commit_uploadjoke_text).performClick();
		assertEquals("笑话内容不足两个字！", ShadowToast.getTextOfLatestToast());
		((TextView) up.findViewById(R.id.edit_uploadjoke_content)).setText("我的新笑话");
		// Five characters leave 135 of 140.
		assertEquals("还可输入135个字", text(up, R.id.counter));
		// a refused upload keeps the screen and the text, and is neither stored nor reported done
		JokeServer.data.put("UploadJoke", "{\"result\":\"error\"}");
		try {
			up.findViewById(R.id.commit_uploadjoke_text).performClick();
			waitFor(() -> !up.findViewById(R.id.wait_uploadjoke).isShown());
		} finally {
			JokeServer.data.remove("UploadJoke");
		}
		assertFalse(up.isFinishing());
		assertTrue(new DBFavoritesService(up).getUploadJoke().isEmpty());
		// The latest toast text is still the earlier too-short one.
		assertEquals("笑话内容不足两个字！", ShadowToast.getTextOfLatestToast());
		up.findViewById(R.id.commit_uploadjoke_text).performClick();
		waitFor(up::isFinishing);
		// The upload screen returns 101, which the test then delivers to the list screen.
		assertEquals(101, shadowOf(up).getResultCode());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The activity that handles the result is read from the controller held on the list
		// screen's shadow, and the test waits until that activity's list has an adapter.
		ActivityController<?> shown = ReflectionHelpers.getField(shadowOf(mine), "controller");
		shadowOf(mine).receiveResult(r.intent, 101, null);
		waitFor(() -> shown.get() != null && list(shown.get(), R.id.uplode_joke_list).getAdapter() != null);
		assertEquals("我的新笑话", text(row(list(shown.get(), R.id.uplode_joke_list), 0), R.id.list_row_joke_text));

		String id = new DBFavoritesService(up).getUploadJoke().get(0).getId();
		// The stored id must exceed 9002, the largest id this class inserts by hand.
		assertTrue(id, Integer.parseInt(id) > 9002);
		assertTrue(SOCIAL.shareContent, SOCIAL.shareContent.startsWith("[我写的笑话]\n我的新笑话\n[阅读原文] http://joke.jokeapp.example/Joke/jokeforweixin/android/" + id + "/"));
		// Reopening runs a fresh status check; the new upload shows the pending status.
		mine = uploads(main);
		assertEquals("待审核", status(mine, 0));
		assertEquals("我的新笑话", text(row(list(mine, R.id.uplode_joke_list), 0), R.id.list_row_joke_text));
	}

	@Test
	public void statusIsCheckedInBatchesAndAServerErrorKeepsTheList() throws Exception {
		Activity main = Start.launch();
		DBFavoritesService db = new DBFavoritesService(main);
		db.insertUploadJoke("9001", "笑笑", "计划");
		db.insertUploadJoke("9002", "阿乐", "没通过");
		// Thirteen uploads: 9001, 9002 and ids 1 to 11; rows keep insert order, so row 12 is id
		// 11.
		for (int i = 1; i <= 11; i++)
			db.insertUploadJoke("" + i, "阿乐", "第" + i + "条");
		MyUplodeJokeActivity mine = uploads(main);
		assertEquals("通过审核", status(mine, 0));
		assertEquals("未通过审核", status(mine, 1));
		assertEquals("未找到笑话", status(mine, 12));
		assertEquals(13, list(mine, R.id.uplode_joke_list).getAdapter().getCount());

		// An HTML reply replaces the status answer; the screen must still show the list and keep
		// the stored statuses.
		JokeServer.data.put("CheckJokeStatus", "<html>网络不可用</html>");
		try {
			mine = uploads(main);
		} finally {
			JokeServer.data.remove("CheckJokeStatus");
		}
		assertTrue(list(mine, R.id.uplode_joke_list).isShown());
		assertEquals("未找到笑话", status(mine, 12));
	}

	@Test
	public void backDuringTheStatusCheckStillStoresTheStatus() throws Exception {
		Activity main = Start.launch();
		new DBFavoritesService(main).insertUploadJoke("9001", "笑笑", "计划");
		// the check's first status write waits until the screen is gone
		CountDownLatch writing = new CountDownLatch(1), gone = new CountDownLatch(1);
		// Log lines go to this stream; the first one containing /values: opens writing and blocks
		// its own thread for up to 10 s until gone opens, and once gone is open no line blocks.
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			public void println(String line) {
				if (line.contains("/values: ") && gone.getCount() > 0) {
					writing.countDown();
					try {
						gone.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
			}
		};
		try {
			ActivityController<MyUplodeJokeActivity> mine = Robolectric.buildActivity(MyUplodeJokeActivity.class).setup();
			// The write has begun; the screen is now backed out and destroyed before the write may
			// go on.
			assertTrue(writing.await(10, TimeUnit.SECONDS));
			mine.get().onBackPressed();
			mine.pause().stop().destroy();
			gone.countDown();
			waitFor(() -> new DBFavoritesService(main).getUploadJoke().get(0).getStatus() != 0);
		} finally {
			// Released again in case the try failed early, so the blocked thread is not left
			// waiting; the log stream goes back to the default.
			gone.countDown();
			ShadowLog.stream = null;
		}
		// Upload 9001 ends with status 1 even though its screen was destroyed mid-check.
		assertEquals(1, new DBFavoritesService(main).getUploadJoke().get(0).getStatus());
	}

	@Test
	public void favoritesShowTheEmptyTextThenTheFavouredJoke() throws Exception {
		Activity main = Start.launch();
		main.findViewById(R.id.my_collection_btn).performClick();
		// Nothing favoured yet, so the empty text shows.
		assertTrue(next(main, FavoritesActivity.class).findViewById(R.id.text_has_no_favorites).isShown());
		View favour = jokeRow(main, "我问妈妈").findViewById(R.id.check_favorites);
		favour.performClick();
		// Favouring needs a login; the first tap only prompts.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(main, ShareLoginView.class).findViewById(R.id.login_weixin).performClick();
		idle();
		favour.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.my_collection_btn).performClick();
		ListView list = list(next(main, FavoritesActivity.class), R.id.favorites_joke_list);
		assertTrue(list.isShown());
		assertTrue(text(row(list, 0), R.id.list_row_joke_text).startsWith("我问妈妈"));
	}

	@Test
	public void loginFromTheSideMenuShowsTheUserAndLogoutClearsIt() throws Exception {
		Activity main = Start.launch();
		main.findViewById(R.id.reside_login_frame).performClick();
		ShareLoginView login = next(main, ShareLoginView.class);
		login.findViewById(R.id.login_sina).performClick();
		idle();
		// A successful login toasts and closes the login screen.
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		// The side menu's name updates only after main resumes.
		resume(main);
		waitFor(() -> "笑友".equals(text(main, R.id.avatar_name)));
		assertEquals("笑友", text(main, R.id.avatar_name));
		Activity more = tab(main, 3);
		waitFor(() -> "来自新浪微博".equals(text(more, R.id.user_platform)));
		assertEquals("来自新浪微博", text(more, R.id.user_platform));

		main.findViewById(R.id.reside_login_frame).performClick();
		// With a user logged in the same frame asks to log out; the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(main.getString(R.string.user_side_name), text(main, R.id.avatar_name));
		// Logout removes the stored uid for that platform.
		assertFalse(OauthHelper.uids.containsKey(com.umeng.socialize.bean.SHARE_MEDIA.SINA));
	}

	@Test
	public void recommendDialogSharesAndOpensTheAdFreeWindow() throws Exception {
		String startup = new String(Files.readAllBytes(Paths.get("stubs/data/startup.xml")), "UTF-8");
		// Skips the file's first line and turns the recommend prompt on with threshold and delay
		// 0, so it shows right at launch; the key is removed once launch is done.
		JokeServer.data.put("startup.xml", startup.substring(startup.indexOf('\n') + 1)
				.replace("<recommand>false", "<recommand>true").replace("<recommandthreshold>3", "<recommandthreshold>0")
				.replace("<recommanddelay>10", "<recommanddelay>0"));
		Activity main;
		try {
			main = Start.launch();
		} finally {
			JokeServer.data.remove("startup.xml");
		}
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(" 好东西要和朋友分享，把这个笑话应用推荐给朋友吧！", text(d.getWindow().getDecorView(), R.id.hint_text0));
		d.findViewById(R.id.check_item_recommand).performClick();
		// The check item records that the prompt should not show again.
		assertFalse(((MainApp) RalveRix.app).getIsShowAgain());
		long now = System.currentTimeMillis() / 1000;
		d.findViewById(R.id.weixin_button).performClick();
		assertFalse(d.isShowing());
		idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AdOCManager.getInstance().isCloseAd);
		assertEquals(View.GONE, main.findViewById(R.id.bannerParent).getVisibility());
		// The open-ad date is three days ahead: now + 3 × 86400 = now + 259200 s, allowing 2 s of
		// drift.
		assertEquals(now + 3 * 86400, ((MainApp) RalveRix.app).getOpenAdDate(), 2);
		// The manager from getInstance keeps this flag beyond this test, so it is reset here.
		AdOCManager.getInstance().isCloseAd = false;

		Activity more = tab(main, 3);
		int[] buttons = {R.id.weixin_button, R.id.wcircle_button, R.id.qq_button, R.id.qzone_button};
		Class<?>[] media = {WeiXinShareContent.class, CircleShareContent.class, QQShareContent.class, QZoneShareContent.class};
		// Each of the four buttons in the tab's recommend dialog must pick its own share media
		// class; this dialog hides the item_recommand check.
		for (int i = 0; i < 4; i++) {
			more.findViewById(R.id.recommend_to_friends_layout).performClick();
			d = ShadowDialog.getLatestDialog();
			assertFalse(d.findViewById(R.id.item_recommand).isShown());
			d.findViewById(buttons[i]).performClick();
			assertEquals(media[i], SOCIAL.shareMedia.getClass());
		}

		// a list of share rows: a recycled row shows the share type of its new position
		ShareItemAdapter rows = new ShareItemAdapter(more, Arrays.asList(ShareItemView.QZONE_SHARE, ShareItemView.CIRCLE_SHARE), false);
		// Row 0 is built fresh, then passed back as convertView for position 1; the recycled row
		// must show CIRCLE, not the QZONE text.
		assertEquals(ShareItemView.CIRCLE, text(rows.getView(1, rows.getView(0, null, null), null), R.id.share_list_item_text));
	}

	@Test
	public void ownDialogSharesTheTestJokeAndAMessageShowsItsText() throws Exception {
		Activity main = Start.launch();
		ShowOwnDialog own = new ShowOwnDialog(main);
		own.show();
		own.findViewById(R.id.share_btn).performClick();
		// Sharing closes the dialog.
		assertFalse(own.isShowing());
		assertTrue(SOCIAL.shareContent, SOCIAL.shareContent.startsWith("[笑话分享]\n"));
		assertTrue(SOCIAL.shareContent.endsWith("[阅读原文] http://joke.share.example/Joke/jokeforweixin/android/1440406/" + MainApp.deviceID));
		// The share entity's custom id is the shared joke's id, the same one as in the link.
		assertEquals("1440406", SOCIAL.getEntity().mCustomID);

		MainApp.popMsg = "今晚八点更新";
		// A pending popMsg is shown on resume by starting MessageActivity.
		resume(main);
		MessageActivity msg = next(main, MessageActivity.class);
		assertEquals("今晚八点更新", text(msg, R.id.message_activity_content));
		msg.findViewById(R.id.message_activity_image2).performClick();
		// Tapping message_activity_image2 closes the message screen.
		assertTrue(msg.isFinishing());
	}
}
