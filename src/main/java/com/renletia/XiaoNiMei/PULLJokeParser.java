/*
 * Reads an XML stream of joke elements with Android's pull parser and returns them in a map keyed
 * by id. The map is created on the start-document event, a new entity is started at each joke
 * start tag, the child tags id, type, icon_position, content and image_position fill its fields
 * through nextText, and the entity is stored when the joke end tag is reached.
 */
package com.renletia.XiaoNiMei;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class PULLJokeParser {

    private static final String TAG = "PULLJokeParser";

    public Map<String, JokeTestEntity> parse(InputStream is) {
        Map<String, JokeTestEntity> jokes = null;
        JokeTestEntity currentJoke = null;
        // 由android.util.Xml创建一个XmlPullParser实例
        XmlPullParser parser = Xml.newPullParser();
        try {
            // 设置输入流 并指明编码方式
            parser.setInput(is, "UTF-8");

            // 产生第一个事件
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                // The map exists only after this event, so the END_TAG branch relies on this event
                // coming first.
                case XmlPullParser.START_DOCUMENT:
                    // 判断当前事件是否为文档开始事件
                    jokes = new HashMap<String, JokeTestEntity>();// 初始化jokes集合
                    break;
                case XmlPullParser.START_TAG:
                    // 判断当前事件是否为标签元素开始事件
                    if (parser.getName().equals("joke")) {
                        // 判断开始标签元素是否是joke
                        currentJoke = new JokeTestEntity();
                    } else if (parser.getName().equals("id")) {
                        // Field tags fill whichever joke was started last; a field tag that
                        // appears before any joke tag hits a null entity, and the resulting
                        // exception ends the parse with null.
                        currentJoke.setId(parser.nextText());
                    } else if (parser.getName().equals("type")) {
                        currentJoke.setType(parser.nextText()); // 得到该元素开始标签的下一个文本元素
                    } else if (parser.getName().equals("icon_position")) {
                        currentJoke.setIconPosition(parser.nextText()); // 得到该元素开始标签的下一个文本元素
                    } else if (parser.getName().equals("content")) {
                        // Only content is trimmed; the other fields keep any surrounding
                        // whitespace.
                        currentJoke.setContent(parser.nextText().trim()); // 得到该元素开始标签的下一个文本元素
                    } else if (parser.getName().equals("image_position")) {
                        currentJoke.setImagePositon(parser.nextText()); // 得到该元素开始标签的下一个文本元素
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // 判断当前事件是否为标签元素结束事件
                    if (parser.getName().equals("joke")) {
                        // Keyed by id, so a later joke with the same id replaces the earlier one,
                        // and a joke without an id tag is stored under null.
                        jokes.put(currentJoke.getId(), currentJoke);// 将joke添加到jokes集合
                    }
                    break;
                }

                // 进入下一个元素并触发相应事件
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.d(TAG, "some errors in parser");
            // Any read or parse error discards everything collected so far and returns null rather
            // than a partial map.
            return null;
        }
        return jokes;
    }
}
