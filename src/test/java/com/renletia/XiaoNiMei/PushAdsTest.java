/*
 * These tests cover the push-polling service and its notification, the push wrapper's broadcasts
 * and click results, the ad receiver's download, install, notify and browse paths, and how
 * fullscreen ads respond to the ad-hide setting. NotificationService polls on its own thread,
 * which sleeps a real minute between rounds. The local waitFor finds that thread by its stack and
 * interrupts each sleep so rounds come quickly. JokeServer.data supplies the push and startup
 * files, and JokeServer.logs records requests, which the tests read through a locked copy. The ad
 * tests check their results through the shared-preference files, DownloadManager,
 * NotificationManager and AdTracker's events.
 */
package com.renletia.XiaoNiMei;

import static com.renletia.XiaoNiMei.Start.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.RalveRix.XiaoNiMei.DBHelper;
import com.melvirex.PushUtils;
import com.melvirex.callback.PushCallBack;
import com.melvirex.common.MessageListener;
import com.melvirex.common.PushCommon;
import com.melvirex.common.ReceiveResult;
import com.nordenia.AdTracker;
import com.nordenia.receivers.MyReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushTextMessage;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jokeserver.JokeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Push polling and notifications, the XG push wrapper, the ad SDK's receiver and the ads on their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushAdsTest {
	/**
	 * A push the server returns, with its timestamp and a text content under pushid 7.
	 */
	static final String PUSH = "{\"timestamp\":1733100000,\"content\":{\"pushid\":\"7\",\"type\":\"text\",\"content\":\"今晚有新笑话\"}}";

	/**
	 * The broadcast action the push wrapper's receiver listens for.
	 */
	static final String XG = "com.tencent.android.tpush.action.PUSH_MESSAGE";

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns the first live thread with a NotificationService$ServiceRunner frame anywhere on its
	 * stack, or null once no such thread is left.
	 */
	static Thread runner() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().endsWith("NotificationService$ServiceRunner")) {
					return t;
				}
			}
		}
		return null;
	}

	/** The poller sleeps a real minute between rounds: with tick, each interrupt ends one sleep (and nothing else). */
	static void waitFor(BooleanSupplier ok, boolean tick) throws InterruptedException {
		// The wait is bounded by 10 real seconds and fails nothing itself: on timeout it simply
		// returns, and the caller's asserts report the failure.
		for (long end = System.currentTimeMillis() + 10000; !ok.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread t = tick ? runner() : null;
			// Only a thread with a sleep method among its top 3 frames is interrupted, so an
			// interrupt never lands in network or database work.
			if (t != null && Arrays.stream(t.getStackTrace()).limit(3).anyMatch(e -> e.getMethodName().startsWith("sleep"))) {
				t.interrupt();
			}
			Thread.sleep(30);
		}
		// One last idle delivers any work posted to the main looper after the condition became
		// true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> logs() {
		synchronized (JokeServer.logs) {
			// Server threads append to the log list, so a copy is taken under its lock.
			return new ArrayList<String>(JokeServer.logs);
		}
	}

	@Test
	public void notificationServicePollsAndPostsPushThatOpensMessage() throws Exception {
		Start.launch();
		// Launching records a start of NotificationService but does not run it, so the service is
		// built from that same intent.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
		JokeServer.data.put("push.json", PUSH);
		ServiceController<NotificationService> svc = Robolectric.buildService(NotificationService.class, start).create();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		DBHelper db = new DBHelper(app());
		try {
			// The first round stores a pushtime one below the push's timestamp and posts no
			// notification. A later round posts the notification.
			waitFor(() -> db.getConfig("pushtime") != null, true);
			assertEquals("1733099999", db.getConfig("pushtime"));
			assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
			waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), true);
		} finally {
			JokeServer.data.remove("push.json");
			svc.destroy();
			// Destroying the service stops its thread, and the test waits until the thread is gone
			// so it cannot poll during later tests.
			waitFor(() -> runner() == null, true);
		}
		assertEquals("1733100000", db.getConfig("pushtime"));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
		assertEquals(app().getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("今晚有新笑话", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The next poll sends the timestamp of the push it posted.
		waitFor(() -> logs().stream().anyMatch(l -> l.endsWith("&action=getpush&pushtime=1733100000")), false);
		assertTrue(logs().stream().anyMatch(l -> l.endsWith("&action=startservice")));
		assertTrue(logs().stream().anyMatch(l -> l.endsWith("&action=getpush&pushtime=1733100000")));

		// Tapping the notification opens MainActivity, which forwards the push to MessageActivity.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		Activity again = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		Intent msg = shadowOf(again).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), msg.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(MessageActivity.class, msg).setup().get();
		assertEquals("今晚有新笑话", ((TextView) shown.findViewById(R.id.message_activity_content)).getText().toString());
	}

	@Test
	public void xgPushReachesListenerAndClickGivesResult() {
		final Map<String, Object> got = new HashMap<String, Object>();
		// After register, the callback's success receives XGPushManager.token.
		PushUtils push = PushUtils.getInstance().init(app(), PushCommon.XG_TAG, "2100123", "AKEY", new PushCallBack() {
			public void error(Object... o) {
				got.put("error", o[0]);
			}

			public void success(Object... o) {
				got.put("success", o[0]);
			}
		});
		push.register();
		// The proxy records each listener call by method name. Its value is the first element of
		// the call's last argument, taken to be a varargs array.
		push.setMessageListener((MessageListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MessageListener.class }, (p, m, a) -> got.put(m.getName(), ((Object[]) a[a.length - 1])[0])));
		Intent click = new Intent(XG).putExtra("xg_type", "click").putExtra("msgId", 9L).putExtra("title", "标题")
				.putExtra("content", "点开的消息");
		app().sendBroadcast(click);
		app().sendBroadcast(new Intent(XG).putExtra("xg_type", "text"));
		idle();
		assertEquals(XGPushManager.token, got.get("success"));
		assertEquals("点开的消息", ((XGPushClickedResult) got.get("onNotifactionClickedResult")).getContent());
		assertTrue(got.get("onTextMessage") instanceof XGPushTextMessage);
		// getResult reads the click's extras from the activity's intent, and returns null for an
		// activity started without them.
		Activity a = Robolectric.buildActivity(Activity.class, click).setup().get();
		ReceiveResult r = push.getResult(a);
		assertEquals("点开的消息", r.content);
		assertEquals("标题", r.title);
		assertEquals(9L, r.messageId);
		assertNull(push.getResult(Robolectric.buildActivity(Activity.class).setup().get()));
		push.stop(a);
	}

	static SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, 0);
	}

	@Test
	public void adReceiverDownloadsPromptsInstallAndTracksPackage() {
		Bundle p = new Bundle();
		p.putString("id", "ad5");
		p.putString("url", "http://apps.example/five.apk");
		p.putString("packagename", "com.game.five");
		p.putString("type", "banner");
		app().sendBroadcast(new Intent(MyReceiver.ACTION_START_DOWNLAOD).putExtra("download_params", p));
		idle();
		long id = 0;
		// The receiver stores each download under "download_id:<id>:ad_id". The id is taken from
		// the key, and the last matching key wins.
		for (String k : prefs("ningmob_downloads").getAll().keySet()) {
			id = k.matches("download_id:\\d+:ad_id") ? Long.parseLong(k.split(":")[1]) : id;
		}
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals("http://apps.example/five.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
		// A finished download opens the package installer for the saved apk and sets the ad's
		// status to 8.
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getDataString().endsWith("/com.game.five.apk"));
		assertEquals(8, prefs("ningmob_game_status").getInt("ad5", 0));
		// Robolectric's manifest receivers match actions only, so the system's package broadcasts are handed over directly
		new MyReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.five")));
		// Install sets the status to 16, and removal sets it to -1. Each step is recorded in
		// AdTracker as "type:event:id".
		assertEquals(16, prefs("ningmob_game_status").getInt("ad5", 0));
		new MyReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.game.five")));
		assertEquals(-1, prefs("ningmob_game_status").getInt("ad5", 0));
		assertTrue(AdTracker.getInstance().events.containsAll(Arrays.asList("banner:download_complete:ad5",
				"banner:install:ad5", "banner:uninstall:ad5")));
	}

	@Test
	public void adReceiverNotifiesDownloadWithIcon() throws Exception {
		JokeServer.ensureStarted();
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		// The download is enqueued directly, and the preferences are written in the same key
		// format the receiver uses.
		long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://apps.example/six.apk"))
				.setDestinationInExternalPublicDir("Download", "six.apk"));
		prefs("ningmob_downloads").edit().putString("download_id:" + id + ":ad_id", "ad6")
				.putString("download_id:" + id + ":ad_type", "push").putBoolean("isnotifydownload", true)
				.putString("title", "游戏六").putString("content_text", "下载完成，点击安装")
				.putString("icon", "http://joke.server.example/img/head.png").commit();
		// With isnotifydownload set, the receiver posts a notification instead of starting the
		// installer, and then clears the flag.
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), false);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("游戏六", n.extras.getString(Notification.EXTRA_TITLE));
		assertNotNull(n.getSmallIcon());
		assertNotNull(n.getLargeIcon());
		assertTrue(shadowOf(n.contentIntent).getSavedIntent().getDataString().endsWith("/six.apk"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(prefs("ningmob_downloads").getBoolean("isnotifydownload", true));
		// with no icon stored the notification is posted as it is
		nm.cancelAll();
		// With no icon stored, there is no icon to load, so idle alone is enough before checking
		// the notification.
		id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://apps.example/seven.apk"))
				.setDestinationInExternalPublicDir("Download", "seven.apk"));
		prefs("ningmob_downloads").edit().putString("download_id:" + id + ":ad_id", "ad7")
				.putString("download_id:" + id + ":ad_type", "push").putBoolean("isnotifydownload", true).remove("icon").commit();
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		assertTrue(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getDataString().endsWith("/seven.apk"));
	}

	@Test
	public void adReceiverBrowsesWebsiteWithShortcut() throws Exception {
		JokeServer.ensureStarted();
		Bundle p = new Bundle();
		p.putString("url", "http://apps.example/page.html");
		p.putBoolean("create_icon", true);
		p.putString("name", "好玩的");
		p.putString("icon", "http://joke.server.example/img/head.png");
		p.putString("id", "ad7");
		// A browse request opens the URL with ACTION_VIEW and records a click event. This ad gives
		// no type, and the event is recorded as "push".
		app().sendBroadcast(new Intent(MyReceiver.ACTION_BROWSE_WEBSITE).putExtra("web_params", p));
		idle();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://apps.example/page.html", web.getDataString());
		assertTrue(AdTracker.getInstance().events.contains("push:ad_click:ad7"));
		// The shortcut broadcast goes out only after the icon has loaded, so the test waits for
		// it.
		waitFor(() -> shortcut() != null, false);
		assertEquals("好玩的", shortcut().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(shortcut().getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
		// These two actions are only delivered: nothing is checked about them.
		app().sendBroadcast(new Intent(MyReceiver.ACTION_PUSH_NOTIFICATION));
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
	}

	/**
	 * Returns the first recorded launcher install-shortcut broadcast, or null if none was sent.
	 */
	static Intent shortcut() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (i.getAction().equals("com.android.launcher.action.INSTALL_SHORTCUT")) {
				return i;
			}
		}
		return null;
	}

	static Object screenAd() {
		// Opens the viewer as a video screen, whose native-ad container must stay empty, and
		// returns its "sad" field.
		Intent i = new Intent(app(), FullscreenPicviewActivity.class).putExtra("url", "http://joke.server.example/Joke/video.jsp?id=1005")
				.putExtra("video", true);
		Activity a = Robolectric.buildActivity(FullscreenPicviewActivity.class, i).setup().get();
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.nat)).getChildCount());
		return ReflectionHelpers.getField(a, "sad");
	}

	/** The interstitial (isAdHide 1) and the video's screen ad run on the stand-ins; a share's ad-free window holds the latter. */
	@Test
	public void fullscreenAdsRunOutsideTheAdFreeWindowAndShowNothing() throws Exception {
		String xml = Files.readString(Paths.get("stubs/data/startup.xml"));
		// A copy of the startup file with isAdHide set to 1 is served for both launches, and the
		// finally block removes it.
		JokeServer.data.put("startup.xml", xml.substring(xml.indexOf('\n') + 1).replace("isAdHide\">0", "isAdHide\">1"));
		MainApp app = (MainApp) app();
		try {
			// The open-ad date is in seconds. 600 seconds ahead keeps ads closed: the banner is
			// gone and "sad" stays null.
			app.setOpenAdDate(System.currentTimeMillis() / 1000 + 600);
			Activity main = Start.launch();
			waitFor(() -> AdOCManager.getInstance().isCloseAd && "1".equals(prefs("applistData").getString("isAdHide", null)), false);
			assertEquals(View.GONE, main.findViewById(R.id.bannerParent).getVisibility());
			assertNull(screenAd());
			// One second in the past lets ads run, so the banner shows and "sad" is set.
			app.setOpenAdDate(System.currentTimeMillis() / 1000 - 1);
			main = Start.launch();
			waitFor(() -> !AdOCManager.getInstance().isCloseAd, false);
			assertEquals(View.VISIBLE, main.findViewById(R.id.bannerParent).getVisibility());
			assertNotNull(screenAd());
		} finally {
			JokeServer.data.remove("startup.xml");
			// isCloseAd is static, so it is reset to keep later tests showing ads.
			AdOCManager.getInstance().isCloseAd = false;
		}
	}
}
