/*
 * Fetches pages of jokes as XML from a server, parses them with a SAX handler and merges them into
 * the lists kept by ServerData. parseJokeFromURL builds the request from getURL and spliceXmlUrl,
 * then hands the stream to parseXML. Paging state carries over between calls. A refresh resets
 * nextPage to 0 and records the newest item's timestamp in firstTimeStamp, and each later
 * load-more sends that timestamp with the next page number. Both values are persisted through
 * editor under keys prefixed by name.
 */
package com.renletia.XiaoNiMei;

import android.util.Log;

import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.JokeData;
import com.RalveRix.XiaoNiMei.JokeXMLHandler;
import com.RalveRix.ZLog;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class ServerDataLastest extends ServerData {
	public static final String TAG = "ServerDataLastest";
	/**
	 * Base endpoint: getURL appends the query string to it, and setUrl replaces it for later
	 * requests.
	 */
	private String url = "http://joke.server.example/Joke/joke2.jsp";

	public ServerDataLastest(DataManager datamanager, String n, Type t) {
		super(datamanager, n, t);
	}

	@Override
	public boolean parseJokeFromURL(boolean morejoke) {
		boolean ret = true;
		String URL = getURL();
		String xmlURL = spliceXmlUrl(URL, morejoke);

		// The manager's queue guards the request. When addUrlToQueue returns false, no request is
		// made and true is returned, so the caller does not see a failure. Every path that did
		// enqueue removes the URL again, on success or in the catch.
		if (manager.addUrlToQueue(xmlURL)) {
			try {
				URL url = new URL(xmlURL);
				URLConnection conn = url.openConnection();
				// Connect within 3 seconds and read within 5; a timeout throws into the catch and
				// returns false.
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(5000);
				InputStream is = conn.getInputStream();
				InputSource xmlSource = new InputSource(is);
				ret = parseXML(xmlSource, morejoke);
				manager.removeUrlFormQueue(xmlURL);
				try {
					is.close();
				} catch (Exception e) {
				}
				// The page counter advances only after a page parsed with at least one joke.
				// Example: a refresh fetches page 0, nextPage becomes 1, and the next load-more
				// asks for page 1.
				if (ret) {
					nextPage++;
					editor.putInt(this.name + "page_tag", nextPage).commit();
				}
			} catch (Exception e) {
				manager.removeUrlFormQueue(xmlURL);
				ret = false;
			}
		} else {
			ret = true;
		}
		return ret;
	}

	@Override
	protected String spliceXmlUrl(String url, boolean morejoke) {
		// Refresh sends timestamp 0 and page 0, and resets nextPage so the count starts over.
		if (morejoke == false) {
			try {
				url += ("&timestamp=" + URLEncoder.encode("0", "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			nextPage = 0;
			url += "&page=" + 0;
			url += "&havegame=1";
		} else {
			// Load more sends the stored first timestamp plus nextPage; with nextPage 2 the URL
			// ends in &timestamp=<first timestamp>&page=2&havegame=1.
			try {
				url += ("&timestamp=" + URLEncoder
						.encode(firstTimeStamp, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				return url;
			}
			url += "&page=" + nextPage;
			url += "&havegame=1";
			Log.e("message", url);
		}
		return url;
	}

	@Override
	protected boolean parseXML(InputSource input, boolean morejoke) {
		boolean ret = false;
		try {
			JokeXMLHandler jokeXMLHandler = new JokeXMLHandler();
			List<JokeData> newlist = new ArrayList<JokeData>();
			jokeXMLHandler.setDataList(newlist);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xmlReader = sp.getXMLReader();
			xmlReader.setContentHandler(jokeXMLHandler);
			xmlReader.parse(input);
			ZLog.d("ServerDataLastestnewList", "newList\u951f\u4fa5\u7b79\u62f7\u951f\u65a4\u62f7"
					+ newlist.size());
			// An empty page returns false before any list or stored timestamp is touched.
			if (newlist.size() == 0) {
				return false;
			}
			this.new_list_tmp = newlist;
			// Load more passes each joke to AddJoke with true, in the order the server sent them.
			if (morejoke) {
				for (int i = 0; i < newlist.size(); i++) {
					JokeData joke = newlist.get(i);
					AddJoke(joke, true);
				}
			} else {
				// Refresh walks the page from its last item to its first. It then makes the new
				// page the whole list and stores its first item's timestamp for later load-more
				// requests.
				for (int i = newlist.size(); i > 0; i--) {
					JokeData joke = newlist.get(i - 1);
					this.AddJoke(joke, false);
				}
				jokeDataList = newlist;
				ZLog.d(name, name + "\u951f\u65a4\u62f7\u951f\u997a\uff4f\u62f7" + jokeDataList.size());
				firstTimeStamp = newlist.get(0).getTimestamp();
				editor.putString(name + "time_stamp_tag", firstTimeStamp)
						.commit();
			}
			// When buffering is on, the current list is written out with the value 1000.
			if (isBuffered()) {
				bufferStore.write(jokeDataList, 1000);
			}
			ret = true;

		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	public void setUrl(String jokeurl) {
		this.url = jokeurl;
	}

	@Override
	protected String getURL() {
		String version = RalveRix.getAppVersionName(RalveRix.app);
		StringBuffer jokeURL = new StringBuffer(url);
		jokeURL.append("?appname=").append(ResValue.getAppNameEn())
				.append("&os=android&hardware=android").append("&version=")
				.append(version);

		// Each category adds its own sort value. COMMEND and FAVORITES add none, and any other
		// type returns null instead of a URL.
		switch (type) {
		case COMMEND:
			// noop
			break;
		case XIAOHUA:
			jokeURL.append("&sort=" + ResValue.getSortOfXiaoHua());
			break;
		case KUSO:
			jokeURL.append("&sort=" + ResValue.getSortOfKuso());
			break;
		case XIAOTU:
			jokeURL.append("&sort=" + ResValue.getSortOfXiaoTu());
			break;
		case ACTIVE:
			jokeURL.append("&sort=" + ResValue.getSortOfActive());
			break;
		case VEDIO:
			jokeURL.append("&sort=" + ResValue.getSortOfVedio());
			break;
		case FAVORITES:
			// noop
			break;
		default:
			return null;
		}
		ZLog.d("\u5e94\u951f\u77eb\u7b79\u62f7\u59cb\u951f\u65a4\u62f7", "URL:" + jokeURL);
		return jokeURL.toString();
	}
}
