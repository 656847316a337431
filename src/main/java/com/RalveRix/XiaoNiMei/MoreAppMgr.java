/*
 * Downloads an app-list XML through FLFile and parses it with SAX, appending one MoreAppData per
 * app element to mApps. Repeated calls keep appending, so the list holds the apps of every call.
 * Apps parsed before a failure also stay in the list. A null download throws IOException before
 * any parsing.
 */
package com.RalveRix.XiaoNiMei;

import com.RalveRix.File.FLFile;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * 读取服务器的推荐应用列表 &lt;apps&gt;&lt;app&gt;...&lt;/app&gt;&lt;/apps&gt;
 */
public class MoreAppMgr {

	private final List<MoreAppData> mApps = new ArrayList<MoreAppData>();

	/**
	 * Returns the live list that each parse appends to.
	 */
	public List<MoreAppData> getAppDataList() {
		return mApps;
	}

	/**
	 * 下载并解析，结果追加到列表；失败时抛出异常
	 */
	public void ParseXMLFromURL(String url) throws Exception {
		byte[] content = FLFile.saveURL2Content(url);
		if (content == null) {
			throw new IOException("no content from " + url);
		}
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(content), new DefaultHandler() {
			private MoreAppData app;
			private StringBuilder text = new StringBuilder();

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// Text is reset only at element starts, so each child's value is the text gathered
				// since its own start tag.
				text.setLength(0);
				if ("app".equals(JokeXMLHandler.name(localName, qName))) {
					app = new MoreAppData();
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
				// Elements outside an app element, such as the root, are ignored.
				if (app == null) {
					return;
				}
				if ("app".equals(name)) {
					// The app is added only at its close tag; an unclosed app is not added.
					mApps.add(app);
					app = null;
				} else if ("name".equals(name)) {
					app.name = v;
				} else if ("description".equals(name)) {
					app.description = v;
				} else if ("img".equals(name)) {
					app.img = v;
				} else if ("link".equals(name)) {
					app.link = v;
				}
			}
		});
	}
}
