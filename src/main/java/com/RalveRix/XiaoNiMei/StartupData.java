package com.RalveRix.XiaoNiMei;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动配置；服务器没有给出的部分为 null
 */
public class StartupData {

	int topicEnabled;
	AppShare appShare;
	Alert alert;
	RatingURL ratingURL;

	public int getTopicEnabled() { return topicEnabled; }
	public AppShare getAppShare() { return appShare; }
	public Alert getAlert() { return alert; }
	public RatingURL getRatingURL() { return ratingURL; }

	/**
	 * 一部分配置的各项文本，缺少的项为 "" 或 0
	 */
	static class Part {
		final Map<String, String> values = new HashMap<String, String>();

		String s(String key) {
			String v = values.get(key);
			return v == null ? "" : v;
		}

		int i(String key) {
			return JokeXMLHandler.toInt(s(key));
		}
	}

	/**
	 * 启动提示框
	 */
	public static class Alert extends Part {
		public String getEnabled() { return s("enabled"); }
		public String getId() { return s("id"); }
		public String getTitle() { return s("title"); }
		public String getMessage() { return s("message"); }
		public String getJumpURL() { return s("jumpURL"); }
		public String getnActiveGt() { return s("nActiveGt"); }
		public String getIntervalSec() { return s("intervalSec"); }
		public String getShowOnceMore() { return s("showOnceMore"); }
		public String getActionBtnTxt() { return s("actionBtnTxt"); }
		public String getCancelBtnTxt() { return s("cancelBtnTxt"); }
	}

	/**
	 * 分享关广告和推荐分享
	 */
	public static class AppShare extends Part {
		public int getCloseaddur() { return i("closeaddur"); }
		public boolean getClosed() { return Boolean.parseBoolean(s("closed")); }
		public boolean getClosedRepeat() { return Boolean.parseBoolean(s("closedRepeat")); }
		public Boolean getRecommand() { return Boolean.valueOf(s("recommand")); }
		public String getRecommandtext() { return s("recommandtext"); }
		public String getRecommandtype() { return s("recommandtype"); }
		public int getRecommandthreshold() { return i("recommandthreshold"); }
		public int getRecommanddelay() { return i("recommanddelay"); }
	}

	/**
	 * 评分提示
	 */
	public static class RatingURL extends Part {
		public String getEnabled() { return s("enabled"); }
		public String getTimeSec() { return s("timeSec"); }
		public String getRequestCount() { return s("requestCount"); }
		public String getText() { return s("text"); }
		public String getAction() { return s("action"); }
		public String getIosurl() { return s("iosurl"); }
		public String getNextTime() { return s("nextTime"); }
		public String getNever() { return s("never"); }
	}
}
