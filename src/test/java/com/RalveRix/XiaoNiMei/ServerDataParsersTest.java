/*
 * Tests the XML parsers and image downloads over real HTTP: before each test a JDK HttpServer on
 * loopback serves whatever bytes the served map holds for the request path and answers 404
 * otherwise, and after each test it is stopped. The handler reads the map on every request, so a
 * test can change a path's body between two fetches. JokeXMLHandler is fed straight through a SAX
 * reader, StartupMgr and MoreAppMgr fetch by URL, and ImageMgr downloads, caches in memory and on
 * disk, and reports to per-type callbacks.
 */
package com.RalveRix.XiaoNiMei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

/** The three parsers on the FORMATS.md forms and ImageMgr's downloads, served from a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerDataParsersTest {

	private final Map<String, byte[]> served = new HashMap<String, byte[]>();
	private HttpServer server;
	private String base;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port; a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = served.get(ex.getRequestURI().getPath());
			// A length of -1 tells the server there is no body; 0 would mean a chunked body of any
			// length.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream os = ex.getResponseBody()) {
					os.write(body);
				}
			}
			ex.close();
		});
		server.start();
		// Built from the port actually bound, not the 0 that was asked for.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// Stops without waiting for running exchanges to finish.
		server.stop(0);
	}

	private void put(String path, String xml) {
		served.put(path, xml.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void jokeListIsAppendedAsTheListViewsParseIt() throws Exception {
		String xml = "<jokes><joke><id>1001</id> <name>poster</name> <time>2026-12-01 10:00</time> <text>笑话 &amp; 图</text>"
				+ "<imgurl>http://h/p.gif</imgurl> <thmurl>http://h/t.jpg</thmurl> <videourl></videourl> <forward>2</forward>"
				+ "<commend>3</commend> <commentcount>4</commentcount> <timestamp>1733000000</timestamp> <mark>3</mark>"
				+ "<ishot>1</ishot> <rf1>小红</rf1> <rm1>小明</rm1></joke><joke><id>1002</id></joke></jokes>";
		JokeXMLHandler handler = new JokeXMLHandler();
		List<JokeData> list = new ArrayList<JokeData>();
		// The handler appends to the list it is given: the pre-existing entry stays at index 0 and
		// the two parsed jokes follow, 1 + 2 = 3.
		list.add(new JokeData());
		handler.setDataList(list);
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		assertEquals(3, list.size());
		JokeData j = list.get(1);
		// Checks that &amp; is decoded and that the empty videourl element reads as an empty
		// string (the double space), while whitespace between elements adds nothing to the fields.
		assertEquals("1001 poster 2026-12-01 10:00 笑话 & 图 http://h/p.gif http://h/t.jpg  2 3 1733000000 小红 小明",
				j.getId() + " " + j.getName() + " " + j.getTime() + " " + j.getText() + " " + j.getImgurl() + " "
						+ j.getThmurl() + " " + j.getVideourl() + " " + j.getForward() + " " + j.getCommend() + " "
						+ j.getTimestamp() + " " + j.getRf1() + " " + j.getRm1());
		assertEquals("4 3 1", j.getCommentCount() + " " + j.getMark() + " " + j.getIsHot());
		JokeData bare = list.get(2);
		// A joke with only an id: getId + getText + "|" + getThmurl + "|" + getMark gives 1002||0,
		// so missing text fields read as empty strings, not null, and mark as 0.
		assertEquals("1002||0", bare.getId() + bare.getText() + "|" + bare.getThmurl() + "|" + bare.getMark());
	}

	@Test
	public void startupConfigGivesTypedPartsAndExtras() throws Exception {
		put("/st", "<startup><topicEnabled>1</topicEnabled><alert><enabled>1</enabled> <id>7</id> <title>新版</title>"
				+ "<message/> <jumpURL>http://h/a.apk</jumpURL> <nActiveGt>2</nActiveGt> <intervalSec>60</intervalSec>"
				+ "<showOnceMore>0</showOnceMore> <actionBtnTxt>好</actionBtnTxt> <cancelBtnTxt>不</cancelBtnTxt></alert>"
				+ "<appshare><closeaddur>3</closeaddur> <closed>true</closed> <closedRepeat>false</closedRepeat>"
				+ "<recommand>true</recommand> <recommandtext>分享</recommandtext> <recommandtype>open</recommandtype>"
				+ "<recommandthreshold>5</recommandthreshold> <recommanddelay>10</recommanddelay></appshare>"
				+ "<ratingurl><enabled>1</enabled> <timeSec>30</timeSec> <requestCount>4</requestCount> <text>评分</text>"
				+ "<action>去</action> <iosurl>http://h/r</iosurl> <nextTime>下次</nextTime> <never>不再</never></ratingurl>"
				+ "<extra_data><extra name=\"banner_hide\">0</extra> <extra name=\"bgdownload\">no</extra></extra_data></startup>");
		StartupMgr mgr = new StartupMgr();
		mgr.ParseXMLFromURL(base + "/st");
		StartupData sd = mgr.getStartupData();
		assertEquals(1, sd.getTopicEnabled());
		StartupData.Alert a = sd.getAlert();
		// The self-closing message element reads as an empty string, hence the double space after
		// the title.
		assertEquals("1 7 新版  http://h/a.apk 2 60 0 好 不", a.getEnabled() + " " + a.getId() + " " + a.getTitle() + " "
				+ a.getMessage() + " " + a.getJumpURL() + " " + a.getnActiveGt() + " " + a.getIntervalSec() + " "
				+ a.getShowOnceMore() + " " + a.getActionBtnTxt() + " " + a.getCancelBtnTxt());
		StartupData.AppShare s = sd.getAppShare();
		assertEquals("3 true false true 分享 open 5 10", s.getCloseaddur() + " " + s.getClosed() + " "
				+ s.getClosedRepeat() + " " + s.getRecommand() + " " + s.getRecommandtext() + " "
				+ s.getRecommandtype() + " " + s.getRecommandthreshold() + " " + s.getRecommanddelay());
		StartupData.RatingURL r = sd.getRatingURL();
		assertEquals("1 30 4 评分 去 http://h/r 下次 不再", r.getEnabled() + " " + r.getTimeSec() + " "
				+ r.getRequestCount() + " " + r.getText() + " " + r.getAction() + " " + r.getIosurl() + " "
				+ r.getNextTime() + " " + r.getNever());
		// Extras are keyed by their name attribute and keep their text as a string.
		assertEquals("no", mgr.getExtra_data().get("bgdownload"));
		assertEquals("0", mgr.getExtra_data().get("banner_hide"));

		// Parsing a smaller document into the same manager must drop earlier state: absent
		// sections become null and the extras map is emptied.
		put("/st", "<startup><topicEnabled>0</topicEnabled></startup>");
		mgr.ParseXMLFromURL(base + "/st");
		assertNull(mgr.getStartupData().getAlert());
		assertNull(mgr.getStartupData().getAppShare());
		assertNull(mgr.getStartupData().getRatingURL());
		assertTrue(mgr.getExtra_data().isEmpty());
	}

	@Test
	public void failedFetchThrowsAndKeepsNoData() {
		// The server answers 404 for this path; the fetch must throw, and a manager that never
		// parsed keeps null data.
		StartupMgr mgr = new StartupMgr();
		try {
			mgr.ParseXMLFromURL(base + "/missing");
			fail();
		} catch (Exception expected) {
		}
		assertNull(mgr.getStartupData());
		try {
			new MoreAppMgr().ParseXMLFromURL(base + "/missing");
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void moreAppsAreListedInOrder() throws Exception {
		put("/apps", "<apps><app> <name>甲</name> <description>d1</description> <img>http://h/1.png</img> <link>http://h/1</link> </app>"
				+ "<app><name>乙</name></app></apps>");
		MoreAppMgr mgr = new MoreAppMgr();
		mgr.ParseXMLFromURL(base + "/apps");
		List<MoreAppData> apps = mgr.getAppDataList();
		// Apps keep document order; the second has no link, so the concatenation equals its name
		// alone and the link reads as an empty string.
		assertEquals(2, apps.size());
		MoreAppData a = apps.get(0);
		assertEquals("甲 d1 http://h/1.png http://h/1", a.getName() + " " + a.getDescription() + " " + a.getImg() + " " + a.getLink());
		assertEquals("乙", apps.get(1).getName() + apps.get(1).getLink());
	}

	/**
	 * Square w by w bitmap of one colour encoded as PNG; PNG is lossless, so the colour reads back
	 * exactly and the quality argument is ignored.
	 */
	private static byte[] png(int w, int color) {
		Bitmap b = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}

	@Test
	public void downloadReachesOnlyTheCurrentTypeAndIsCached() throws Exception {
		served.put("/t.jpg", png(10, Color.WHITE));
		served.put("/v.jpg", png(10, Color.WHITE));
		ImageMgr mgr = ImageMgr.getInstance();
		mgr.init(RuntimeEnvironment.getApplication());
		mgr.setIsXiaoNiMei(false); // rows of this app draw their own marks; others get them in the picture
		Bitmap play = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		play.eraseColor(Color.RED);
		mgr.setPlayOverlay(play);
		final List<String> other = new ArrayList<String>();
		// One count per URL, both expected on the type 2 callback.
		final CountDownLatch done = new CountDownLatch(2);
		mgr.addImageDownloadCallable(1, url -> other.add(url));
		mgr.addImageDownloadCallable(2, url -> done.countDown());
		// Only the callback registered under the current type should fire, so the type 1 list must
		// stay empty.
		mgr.setType(2);
		String t = base + "/t.jpg", v = base + "/v.jpg";
		assertNull(mgr.getImage(t, ImageMgr.PicType.Thumbnail));
		mgr.putUrlRequest(t, false);
		// v is requested with true and its thumbnail comes back with the red overlay over the
		// centre pixel (5,5) of the 10 by 10 picture, while t, requested with false, stays white.
		mgr.putUrlRequest(v, true);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertTrue(other.isEmpty());
		assertEquals(Color.WHITE, mgr.getImage(t, ImageMgr.PicType.Thumbnail).getPixel(5, 5));
		assertEquals(Color.RED, mgr.getImage(v, ImageMgr.PicType.Thumbnail).getPixel(5, 5));

		// Keeps only t in memory; v drops out of getImage but its file remains, so
		// getImageFromCache reads it back and getImage then finds it again, and the two downloads
		// leave one file each in the images directory.
		mgr.clearUselessCache(new HashSet<String>(Arrays.asList(t)));
		assertNotNull(mgr.getImage(t, ImageMgr.PicType.Thumbnail));
		assertNull(mgr.getImage(v, ImageMgr.PicType.Thumbnail));
		assertEquals(Color.RED, mgr.getImageFromCache(v, ImageMgr.PicType.Thumbnail).getPixel(5, 5));
		assertNotNull(mgr.getImage(v, ImageMgr.PicType.Thumbnail));
		assertEquals(2, new File(RuntimeEnvironment.getApplication().getCacheDir(), "images").list().length);
	}
}
