/*
 * Fetches random batches of jokes as XML from a separate endpoint and sends a try counter with
 * each request. parseJokeFromURL builds the URL via getURL and spliceXmlUrl, advances the counter,
 * opens the stream and passes it to parseXML, which merges the jokes into the lists from
 * ServerData. The counter and the start time of its period live in tryNo. They are stored in one
 * shared preferences file under fixed keys, so every instance, subclasses included, reads and
 * writes the same two values.
 */
package com.renletia.XiaoNiMei;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.JokeData;
import com.RalveRix.XiaoNiMei.JokeXMLHandler;
import com.RalveRix.ZLog;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ServerDataRandom extends ServerData {

	public ServerDataRandom(DataManager manager, String n, Type t) {
		super(manager, n, t);
		// Restores the counter and its start time from preferences, with defaults 1 and 0. If that
		// throws, a fresh counter starting at 1 with time 0 is used.
		try {
			tryNo = new AutoInteger(getNumberFromSharedPreferences(), getTimeFromSharedPreferences());
			Log.e("getNumberFromSharedPreferences", String.valueOf(tryNo
					.number));
			Log.e("tryno", "success");
		} catch (Exception e) {
			tryNo = new AutoInteger();
		}
	}

	public static final String TAG = "ServerDataRandom";
	protected AutoInteger tryNo;

	public AutoInteger getTryNo() {
		return tryNo;
	}

	public void setTryNo(AutoInteger tryNo) {
		this.tryNo = tryNo;
	}

	/**
	 * Mutable counter state: number is the value sent as tryno, and time is the millisecond clock
	 * value when the current count began at 1.
	 */
	protected static class AutoInteger {
		public int number;
		public long time;

		public AutoInteger() {
			number = 1;
			time = 0;
		}

		public AutoInteger(int n, long t) {
			number = n;
			time = t;
		}
	}

	@Override
	public boolean parseJokeFromURL(boolean morejoke) {
		boolean ret = true;
		String URL = getURL();
		String xmlURL = spliceXmlUrl(URL, morejoke);
		// The current number goes into the URL before it is advanced. Example: number 1 sends
		// tryno=1, stamps time with now, and leaves number at 2 for the next request.
		xmlURL += ("&tryno=" + tryNo.number);
		if (1 == tryNo.number) {
			tryNo.time = System.currentTimeMillis();
		}
		// The counter advances in memory even if the request below fails. It is written to
		// preferences only when the stream opens and closes without an exception.
		tryNo.number += 1;
		// restart the try counter once a day has passed
		if (DataManager.INIT_TEIME_COUNT < timeCount(tryNo.time)) {
			tryNo.number = 1;
		}
		try {
			URL url = new URL(xmlURL);
			Log.d(TAG, "随机一批" + url.toString());
			InputStream is = url.openStream();
			InputSource xmlSource = new InputSource(is);
			ret = parseXML(xmlSource, morejoke);
			is.close();
			if (ret) {
				nextPage++;
				editor.putInt(this.name + "page_tag", nextPage).commit();
			}
			// Both values are saved after every request whose stream did not throw, even if
			// parseXML returned false. The time saved is tryNo.time, not the current clock.
			saveNumberToSharedPreferences(false);
			saveTimeToSharedPreferences(true);
		} catch (Exception e) {
			Log.d("读取笑话出现异常", e.toString());
			ret = false;
		}
		return ret;

	}

	@Override
	protected String spliceXmlUrl(String url, boolean morejoke) {
		// Same paging as the latest feed but without the havegame flag. A refresh sends timestamp
		// 0 and page 0 and resets nextPage; a load-more sends firstTimeStamp and nextPage.
		if (morejoke == false) {
			try {
				url += ("&timestamp=" + URLEncoder.encode("0", "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			nextPage = 0;
			url += "&page=" + 0;

		} else {
			try {
				url += ("&timestamp=" + URLEncoder
						.encode(firstTimeStamp, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				return url;
			}
			url += "&page=" + nextPage;
		}
		return url;
	}

	@Override
	protected boolean parseXML(InputSource input, boolean morejoke) {
		boolean ret = true;
		try {
			JokeXMLHandler jokeXMLHandler = new JokeXMLHandler();
			List<JokeData> newlist = new ArrayList<JokeData>();
			jokeXMLHandler.setDataList(newlist);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xmlReader = sp.getXMLReader();
			xmlReader.setContentHandler(jokeXMLHandler);
			xmlReader.parse(input);
			ZLog.d("ServerDataRandomnewList", "newList的长度" + newlist.size());
			this.new_list_tmp = newlist;
			// On load more an empty page is not rejected, so the method returns true and the
			// caller still advances nextPage.
			if (morejoke) {
				for (int i = 0; i < newlist.size(); i++) {
					JokeData joke = newlist.get(i);
					AddJoke(joke, true);
				}
			} else {
				// On refresh an empty page returns false and leaves the current list and timestamp
				// unchanged.
				if (newlist.size() == 0) {
					return false;
				}
				for (int i = newlist.size(); i > 0; i--) {
					JokeData joke = newlist.get(i - 1);
					this.AddJoke(joke, false);
				}
				jokeDataList = newlist;
				// no page to append: a failed load-more would add the shown list to itself, then clear it
				this.new_list_tmp = null;
				ZLog.d(TAG, name + "长度：" + jokeDataList.size());
				firstTimeStamp = newlist.get(0).getTimestamp();
				editor.putString(name + "time_stamp_tag", firstTimeStamp)
						.commit();
			}
			if (isBuffered()) {
				bufferStore.write(jokeDataList, 1000);
			}
			ret = true;

		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	@Override
	protected String getURL() {
		String version = RalveRix.getAppVersionName(RalveRix.app);
		StringBuffer jokeURL = new StringBuffer(
				"http://joke.server.example/Joke/joke2_random.jsp");
		jokeURL.append("?appname=").append(ResValue.getAppNameEn())
				.append("&os=android&hardware=android").append("&version=")
				.append(version);
		// Only COMMEND, XIAOHUA, XIAOTU, VEDIO and FAVORITES are served here. XIAOTU always sends
		// sort 1, and every other type returns null.
		switch (type) {
		case COMMEND:
			// noop
			break;
		case XIAOHUA:
			jokeURL.append("&sort=" + ResValue.getSortOfXiaoHua());
			break;
		case XIAOTU:
			jokeURL.append("&sort=1");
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
		ZLog.d("应用初始化", "URL:" + jokeURL);
		return jokeURL.toString();
	}

	/**
	 * Milliseconds elapsed since time; with a stored time of 0 it equals the current clock value.
	 */
	protected long timeCount(long time) {
		return System.currentTimeMillis() - time;
	}

	/**
	 * Writes the current tryNo.number under number_tag in the shared file that the constructor
	 * reads back.
	 */
	public void saveNumberToSharedPreferences(boolean isSuccess) {
		SharedPreferences sharedPreferences = RalveRix.app
				.getApplicationContext().getSharedPreferences(
						"number_and_time_shared_preferences",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("number_tag", tryNo.number).commit();
		Log.e("saveNumberToSharedPreferencesg1", String.valueOf(tryNo.number));
	}

	public int getNumberFromSharedPreferences() {
		SharedPreferences sharedPreferences = RalveRix.app
				.getApplicationContext().getSharedPreferences(
						"number_and_time_shared_preferences",
						Context.MODE_PRIVATE);
		return sharedPreferences.getInt("number_tag", 1);

	}

	public void saveTimeToSharedPreferences(boolean isSuccess) {
		SharedPreferences sharedPreferences = RalveRix.app
				.getApplicationContext().getSharedPreferences(
						"number_and_time_shared_preferences",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// true stores the counter's own start time; false stores the current clock instead.
		if (isSuccess) {
			editor.putLong("time_tag", tryNo.time).commit();
		} else {
			editor.putLong("time_tag", System.currentTimeMillis()).commit();
		}
	}

	public long getTimeFromSharedPreferences() {
		SharedPreferences sharedPreferences = RalveRix.app
				.getApplicationContext().getSharedPreferences(
						"number_and_time_shared_preferences",
						Context.MODE_PRIVATE);
		return sharedPreferences.getLong("time_tag", 0);
	}

	public int getTryNO() {
		return tryNo.number;
	}

	/**
	 * Reports the elapsed milliseconds of the current period as text, not the count itself.
	 */
	public String getTryNOStr() {
		return "" + timeCount(tryNo.time);
	}
}
