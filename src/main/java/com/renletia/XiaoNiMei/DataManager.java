/*
 * Keeps one shared registry of joke, picture, video and topic feeds (ServerData objects keyed by
 * the name constants below), an index from joke id to list item, and a set of image URLs. The
 * constructor builds every feed, gives each recommend feed the try number of its matching random
 * feed, and starts a background thread. Every ten seconds that thread gathers the image URLs
 * inside each feed's visible range and, once any range has moved, passes them to the ImageMgr's
 * clearUselessCache. initJokes fills the feeds from stored files, then shared preferences, then
 * the server for feeds still empty.
 */
package com.renletia.XiaoNiMei;

import com.RalveRix.XiaoNiMei.ImageMgr;
import com.RalveRix.XiaoNiMei.JokeData;
import com.RalveRix.XiaoNiMei.JokeListItem;
import com.RalveRix.ZLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DataManager {
	/**
	 * Set lazily by getInstance; stays null until the first call.
	 */
	public static DataManager dataManager = null;

	/**
	 * The recycle loop runs only while this is false.
	 */
	private boolean recycleThreadExit = false;
	private ImageMgr imageMgr;
	/**
	 * Image URLs added through addUrlToQueue; every access locks on the set itself.
	 */
	private Set<String> urlQueue = new HashSet<String>();
	/**
	 * Keyed by JokeData id; every access locks on the map itself.
	 */
	private Map<String, JokeListItem> idJokeData = new HashMap<String, JokeListItem>();
	/**
	 * Filled once in the constructor and read afterwards by the recycle thread and the init
	 * methods.
	 */
	private Map<String, ServerData> jokes = new HashMap<String, ServerData>();

	private DataManager() {
		recycleThreadExit = false;
		// 添加各大数据
		jokes.put(XIAOHUA_KUSO, new ServerDataLastest(this, XIAOHUA_KUSO,
				ServerData.Type.KUSO));
		jokes.put(XIAOHUA_LASTEST, new ServerDataLastest(this, XIAOHUA_LASTEST,
				ServerData.Type.XIAOHUA));
		jokes.put(XIAOHUA_RANDOM, new ServerDataRandom(this, XIAOHUA_RANDOM,
				ServerData.Type.XIAOHUA));
		jokes.put(XIAOTU_LASTEST, new ServerDataLastest(this, XIAOTU_LASTEST,
				ServerData.Type.XIAOTU));
		jokes.put(XIAOTU_RANDOM, new ServerDataRandom(this, XIAOTU_RANDOM,
				ServerData.Type.XIAOTU));
		jokes.put(XIAO_HUA_RECOMMEND, new ServerDataRecommend(this,
				XIAO_HUA_RECOMMEND, ServerData.Type.XIAOHUA));
		
		jokes.put(XIAO_TU_RECOMMEND, new ServerDataRecommend(this,
				XIAO_TU_RECOMMEND, ServerData.Type.XIAOTU));
		
		// The topic feed is the only one whose URL is set here before it is registered.
		ServerDataLastest active_data = new ServerDataLastest(this, XIAOHUA_ACTIVE,
				ServerData.Type.ACTIVE);
		active_data.setUrl("http://api.example/Joke/jokeTopic.jsp");
		
		jokes.put(XIAOHUA_ACTIVE,active_data);
		jokes.put(VEDIO_LASTEST, new ServerDataLastest(this, VEDIO_LASTEST, ServerData.Type.VEDIO));
		jokes.put(VEDIO_RANDOM, new ServerDataRandom(this, VEDIO_RANDOM, ServerData.Type.VEDIO));
		jokes.put(VEDIO_RECOMMEND, new ServerDataRecommend(this, VEDIO_RECOMMEND, ServerData.Type.VEDIO));

		// 将换组的try no与random的同步
		((ServerDataRecommend) jokes.get(XIAO_HUA_RECOMMEND))
				.setTryNo(((ServerDataRandom) jokes.get(XIAOHUA_RANDOM))
						.getTryNo());
		
		// 将换组的try no与random的同步
				((ServerDataRecommend) jokes.get(XIAO_TU_RECOMMEND))
						.setTryNo(((ServerDataRandom) jokes.get(XIAOTU_RANDOM))
								.getTryNo());
		((ServerDataRecommend) jokes.get(VEDIO_RECOMMEND)).setTryNo(((ServerDataRandom) jokes.get(VEDIO_RANDOM)).getTryNo());

		if (SwitchVars.appid == SwitchVars.Selector.XiaoNiMei) {
		}

		// The thread starts before init(ImageMgr) can run, so init must set imageMgr before any
		// range change is seen; the thread calls it without a null check.
		Thread imageRecycle = new Thread(new ImageRecycle());
		imageRecycle.start();
	}

	/**
	 * Synchronized so concurrent first calls build only one instance and start only one recycle
	 * thread.
	 */
	public static synchronized DataManager getInstance() {
		if (dataManager == null) {
			dataManager = new DataManager();
		}
		return dataManager;
	}

	/**
	 * Wraps the joke in a fresh JokeListItem; an existing entry with the same id is replaced along
	 * with any state it held.
	 */
	public void addJokeInListItem(JokeData inDataItem) {
		JokeListItem data = new JokeListItem();
		data.setJokeData(inDataItem);
		synchronized (idJokeData) {
			idJokeData.put(inDataItem.getId(), data);
		}
	}

	/**
	 * Returns null when no item was added for that id.
	 */
	public JokeListItem getJokeItem(String inId) {
		synchronized (idJokeData) {
			return idJokeData.get(inId);
		}
	}

	public void init(ImageMgr inMgr) {
		imageMgr = inMgr;
	}

	/**
	 * Check and insert happen under one lock, so if two threads offer the same URL only one gets
	 * true; false means it was already queued.
	 */
	public boolean addUrlToQueue(String imgUrl) {
		boolean isAdded = true;
		synchronized (urlQueue) {
			if (urlQueue.contains(imgUrl)) {
				isAdded = false;
			} else {
				urlQueue.add(imgUrl);
			}

		}
		return isAdded;
	}

	/**
	 * Removing a URL lets addUrlToQueue accept it again; an absent URL is a no-op.
	 */
	public void removeUrlFormQueue(String url) {
		synchronized (urlQueue) {
			urlQueue.remove(url);
		}
	}

	public ImageMgr getImageMgr() {
		return imageMgr;
	}

	public boolean containKeyInIdJokeData(String key) {
		synchronized (idJokeData) {
			return this.idJokeData.containsKey(key);
		}
	}

	private class ImageRecycle implements Runnable {

		@Override
		public void run() {
			// Reused across passes and cleared at the start of each.
			Set<String> urls = new HashSet<String>();
			while (!recycleThreadExit) {
				urls.clear();
				boolean changed = false;
				ZLog.d("ImageCycle clear",
						"开始添加清除时间：" + System.currentTimeMillis());
				Iterator<Map.Entry<String, ServerData>> iterator = jokes.entrySet()
						.iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, ServerData> entry = iterator.next();
					ServerData data = entry.getValue();
					ZLog.v("scrollImageRecycle(Data_old)", data.
							visibilityRange.lastLow + "," + data.visibilityRange.lastHigh);
					ZLog.v("scrollImageRecycle(Data_new)", data.
							visibilityRange.low + "," + data.visibilityRange.high);

					// Every list's visible images are kept, but only a changed range (scrolling)
					// sets off a clearing.
					if (data.visibilityRange.lastLow != data.visibilityRange.low
							|| data.visibilityRange.lastHigh != data.visibilityRange.high) {
						// One moved range in any feed is enough to allow clearing for all of them.
						changed = true;
					}
					// A range is used only when low is at least zero and below high, so low equal
					// to high adds nothing. With low 3, high 7 and a list of 5 items, i takes 3
					// and 4, giving two URLs.
					if (data.visibilityRange.low < data.visibilityRange.high
							&& data.visibilityRange.low >= 0) {
						for (int i = data.visibilityRange.low; i <= data.visibilityRange.high
								&& i < data.jokeDataList.size(); i++) {
							String url = data.jokeDataList.get(i).getImgurl();

							urls.add(url);
						}
					}
					// Storing the current range as the last one means the next pass sees a change
					// only if scrolling happened in between.
					data.visibilityRange.lastLow = data.visibilityRange.low;
					data.visibilityRange.lastHigh = data.visibilityRange.high;
				}
				ZLog.d("ImageCycle clear",
						"结束添加清除时间：" + System.currentTimeMillis());

				// Clearing needs both a moved range and at least one kept URL, so if no feed has a
				// usable range nothing is cleared even after scrolling.
				if (changed && urls.size() > 0) {
					ZLog.d("ImageCycle clear", "添加了共" + urls.size() + "个图片");
					imageMgr.clearUselessCache(urls);
				}
				try {
					// Waits ten seconds between passes; an interrupt is swallowed and the loop
					// goes on.
					Thread.sleep(10 * 1000);
				} catch (Exception e) {
				}
			}
		}
	}

	public static final String NUMBER_AND_TIME_SHARED_PREFERENCES = "number_and_time_shared_preferences";
	public static final String TIME_STAMP_AND_PAGE_SHARED_PREFERENCES = "time_stamp_and_page_shared_preferences";
	public static final String XIAOHUA_KUSO = "xiaoHuaKuso";
	public static final String XIAOHUA_LASTEST = "xiaoHuaLastest";
	public static final String XIAOHUA_RANDOM = "xiaoHuaRandom";
	public static final String XIAO_HUA_RECOMMEND = "xiaoHuaRecommend";
	public static final String XIAOTU_LASTEST = "xiaoTuLastest";
	public static final String XIAOTU_RANDOM = "xiaoTuRandom";
	public static final String XIAO_TU_RECOMMEND = "xiaoTuRecommend";
	public static final String VEDIO_LASTEST = "vedioLastest";
	public static final String VEDIO_RANDOM = "vedioRandom";
	public static final String VEDIO_RECOMMEND = "vedioRecommend";
	public static final String XIAOHUA_ACTIVE = "xiaoHuaActive";
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, one day.
	 */
	public static final long INIT_TEIME_COUNT = 24 * 60 * 60 * 1000;
	public static final String NUMBER_TAG = "number_tag";
	public static final String TIME_STAMP_TAG = "time_stamp_tag";
	public static final String TIME_TAG = "time_tag";
	public static final String PAGE_TAG = "page_tag";

	/* 初始化数据 */
	public void initJokes() {
		// 从缓存文件中获取数据
		parseJokeFormStore();
		// 从ShareedPreferentce获得参数
		initedBySharedPreferences();
		// 从网络请求数据
		initByServer();
	}

	// 从缓存文件中读取joke数据
	private void parseJokeFormStore() {
		if (jokes.size() == 0) {
			return;
		}
		Iterator<Map.Entry<String, ServerData>> iterator = jokes.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ServerData> entry = iterator.next();
			ServerData data = entry.getValue();
			data.parseJokeFormStore();
		}
	}

	// 通过ShaerdPreferences获取数据
	private void initedBySharedPreferences() {
		if (jokes.size() == 0) {
			return;
		}
		Iterator<Map.Entry<String, ServerData>> iterator = jokes.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ServerData> entry = iterator.next();
			ServerData data = entry.getValue();
			data.initedBySharedPreferences();
		}
	}
	
	/*
	 * 从网络上请求数据
	 * 只有列表中没有内容时才进行此数据请求动作
	 */
	private void initByServer() {
		if (jokes.size() == 0) {
			return;
		}
		Iterator<Map.Entry<String, ServerData>> iterator = jokes.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ServerData> entry = iterator.next();
			ServerData data = entry.getValue();
			// parseJokeFromURL(false) is called only for feeds that stored files and preferences
			// left empty, since this step runs last in initJokes.
			if(data.jokeDataList.size() == 0){ //当joke中有数据时，不请求新的数据
				data.parseJokeFromURL(false);
			}
		}
	}

	/**
	 * Returns the live map, so changes made by callers are seen by the recycle thread.
	 */
	public Map<String, ServerData> getJokes() {
		return jokes;
	}

}
