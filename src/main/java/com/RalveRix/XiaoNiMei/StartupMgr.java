/*
 * Downloads the startup XML and parses it into a fresh StartupData and extra map. Both replace the
 * current results only after the whole parse succeeds, so a failed call leaves the previous
 * results in place. Inside alert, appshare or ratingurl, each child's text is stored under its
 * element name in that part. Each extra element is stored by its name attribute, and a
 * topicEnabled element outside the parts sets the int.
 */
package com.RalveRix.XiaoNiMei;

import com.RalveRix.File.FLFile;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * 读取服务器的启动配置 &lt;startup&gt;，见 StartupData
 */
public class StartupMgr {

	private StartupData mStartupData;
	private final Map<String, String> mExtraData = new HashMap<String, String>();

	public StartupData getStartupData() {
		return mStartupData;
	}

	/**
	 * Returns the live map, which a successful parse refills in place.
	 */
	public Map<String, String> getExtra_data() {
		return mExtraData;
	}

	/**
	 * 下载并解析；失败时抛出异常，已有数据不变
	 */
	public void ParseXMLFromURL(String url) throws Exception {
		byte[] content = FLFile.saveURL2Content(url);
		if (content == null) {
			throw new IOException("no content from " + url);
		}
		final StartupData data = new StartupData();
		final Map<String, String> extra = new HashMap<String, String>();
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(content), new DefaultHandler() {
			private StartupData.Part part;
			private String extraName;
			private StringBuilder text = new StringBuilder();

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				String name = JokeXMLHandler.name(localName, qName);
				text.setLength(0);
				if ("alert".equals(name)) {
					// A repeated part element replaces the earlier part object, so only the last
					// one is kept.
					part = data.alert = new StartupData.Alert();
				} else if ("appshare".equals(name)) {
					part = data.appShare = new StartupData.AppShare();
				} else if ("ratingurl".equals(name)) {
					part = data.ratingURL = new StartupData.RatingURL();
				} else if ("extra".equals(name)) {
					extraName = attributes.getValue("name");
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				String name = JokeXMLHandler.name(localName, qName);
				String v = text.toString().trim();
				text.setLength(0);
				// Closing a part ends collection, so later elements are not stored in it.
				if ("alert".equals(name) || "appshare".equals(name) || "ratingurl".equals(name)) {
					part = null;
				} else if ("extra".equals(name)) {
					// This check comes before the part check, so an extra element inside a part
					// still goes to the extra map. A missing name attribute gives a null key,
					// which HashMap accepts, and a repeated name keeps the last value.
					extra.put(extraName, v);
				} else if (part != null) {
					// Every other child inside a part is stored here, including one named
					// topicEnabled, which then does not set the top-level int.
					part.values.put(name, v);
				} else if ("topicEnabled".equals(name)) {
					data.topicEnabled = JokeXMLHandler.toInt(v);
				}
			}
		});
		mStartupData = data;
		// The map is cleared and refilled, not replaced, so a caller holding it from getExtra_data
		// sees the new entries.
		mExtraData.clear();
		mExtraData.putAll(extra);
	}
}
