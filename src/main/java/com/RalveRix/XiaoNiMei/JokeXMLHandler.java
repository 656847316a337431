/*
 * A SAX handler that builds one JokeData per joke element and appends it to the list given by
 * setDataList, which must be called before parsing. Each element's text is gathered across
 * characters calls and trimmed when the element closes. Known child names are copied into the
 * current joke, and other names are ignored. name and toInt are shared with the app-list, startup
 * and StartupData parsers.
 */
package com.RalveRix.XiaoNiMei;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.List;

/**
 * 解析笑话列表：&lt;jokes&gt;&lt;joke&gt;&lt;id/&gt;...&lt;/joke&gt;&lt;/jokes&gt;，每条追加到 setDataList 给出的列表
 */
public class JokeXMLHandler extends DefaultHandler {

	private List<JokeData> mList;
	private JokeData mJoke;
	private StringBuilder mText = new StringBuilder();

	public void setDataList(List<JokeData> list) {
		mList = list;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Resetting at each start keeps a parent's leading whitespace out of a child's value.
		mText.setLength(0);
		if ("joke".equals(name(localName, qName))) {
			mJoke = new JokeData();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = name(localName, qName);
		String v = mText.toString().trim();
		mText.setLength(0);
		// Elements outside a joke, such as the root, are skipped here.
		if (mJoke == null) {
			return;
		}
		if ("joke".equals(name)) {
			// The joke is appended only when its element closes, so a joke whose close tag never
			// arrives is not added.
			mList.add(mJoke);
			mJoke = null;
		} else if ("id".equals(name)) {
			mJoke.setId(v);
		} else if ("name".equals(name)) {
			mJoke.setName(v);
		} else if ("time".equals(name)) {
			mJoke.setTime(v);
		} else if ("text".equals(name)) {
			mJoke.setText(v);
		} else if ("imgurl".equals(name)) {
			mJoke.setImgurl(v);
		} else if ("thmurl".equals(name)) {
			mJoke.setThmurl(v);
		} else if ("videourl".equals(name)) {
			mJoke.setVideourl(v);
		} else if ("forward".equals(name)) {
			mJoke.setForward(v);
		} else if ("commend".equals(name)) {
			mJoke.setCommend(v);
		} else if ("commentcount".equals(name)) {
			mJoke.setCommentCount(toInt(v));
		} else if ("timestamp".equals(name)) {
			mJoke.setTimestamp(v);
		} else if ("mark".equals(name)) {
			mJoke.setMark(toInt(v));
		} else if ("ishot".equals(name)) {
			mJoke.setIsHot(toInt(v));
		} else if ("rf1".equals(name)) {
			mJoke.setRf1(v);
		} else if ("rm1".equals(name)) {
			mJoke.setRm1(v);
		}
	}

	/**
	 * Uses qName when the parser filled it and falls back to localName otherwise.
	 */
	static String name(String localName, String qName) {
		return qName != null && qName.length() > 0 ? qName : localName;
	}

	static int toInt(String v) {
		// Empty text gives 0. Any other non-integer text throws NumberFormatException out of the
		// parser callback, which stops the parse.
		return v.length() == 0 ? 0 : Integer.parseInt(v);
	}
}
