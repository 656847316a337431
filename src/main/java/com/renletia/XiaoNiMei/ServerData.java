/*
 * Base for a paged joke source: each subclass fetches, parses and builds its own url, while this
 * class holds the state they share. It keeps the in-memory joke list, a BufferStore cache named
 * after the source, paging and timestamp state that can be restored from SharedPreferences under
 * keys prefixed with the name, and a visibility window around the items on screen. Jokes from the
 * cache or from parsing are handed to the DataManager through addJokeInListItem.
 */
package com.renletia.XiaoNiMei;

import android.content.SharedPreferences;

import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.BufferStore;
import com.RalveRix.XiaoNiMei.JokeData;
import com.RalveRix.ZLog;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;

/**
 * 服务器数据
 */
public abstract class ServerData {

    public enum Type {
        XIAOTU, XIAOHUA, FAVORITES, COMMEND, KUSO, ACTIVE, VEDIO
    }

    // 服务器数据缓存
    protected BufferStore bufferStore;

    // 服务器数据管理器
    protected DataManager manager;

    // 笑话数据
    protected List<JokeData> jokeDataList;

    // 时间戳
    protected String firstTimeStamp;

    protected SharedPreferences sharedPreferences;

    protected SharedPreferences.Editor editor;

    // 是否有更多数据
    protected boolean hasMore;

    protected int nextPage;

    protected Type type;

    protected boolean buffered;

    protected String name;

    protected List<JokeData> new_list_tmp;

    protected VisibilityRange visibilityRange;

    /**
     * 构造函数
     */
    public ServerData(DataManager mgr, String res_name, Type pageType) {
        manager = mgr;
        // name must be set before initBufferStore runs below, since the default store is named
        // after it; a subclass override of initBufferStore runs before that subclass's own fields
        // are initialized.
        name = res_name;
        jokeDataList = new ArrayList<JokeData>();
        firstTimeStamp = "0";
        nextPage = 0;
        hasMore = true;
        type = pageType;
        buffered = true;
        // 初始化缓存文件 + 缓存目录
        bufferStore = initBufferStore();
        // All sources share one preferences file, so the name prefix on each key is what keeps
        // their values apart.
        sharedPreferences = RalveRix.app.getSharedPreferences("time_stamp_and_page_shared_preferences",
                0);
        editor = sharedPreferences.edit();
        visibilityRange = new VisibilityRange();
    }

    /**
     * 公开接口，解析缓存的JOKE数据
     */
    public void parseJokeFormStore() {
        // Replaces the in-memory list with the cached jokes and registers each with the manager;
        // jokes held earlier but not in the cache drop out of the list.
        List<JokeData> cached = bufferStore.read();
        jokeDataList.clear();
        for (JokeData j : cached) {
            jokeDataList.add(j);
            manager.addJokeInListItem(j);
        }
    }

    /**
     * 返回新添加的笑话集合
     */
    public List<JokeData> getNew_list() {
        // Not assigned in this class, so it stays null unless a subclass sets it.
        return new_list_tmp;
    }

    /**
     * 公开接口，强制刷新笑话
     */
    public boolean ResetJoke(boolean isRanking) {
        boolean isOk = false;
        try {
            // Any exception from the subclass's fetch or parse is caught here and reported as
            // false, the same as a plain failure.
            if (parseJokeFromURL(isRanking)) {
                isOk = true;
            }
        } catch (Exception e) {
            ZLog.d("应用初始化", "解析Joke数据异常");
            isOk = false;
        }
        return isOk;
    }

    public void initedBySharedPreferences() {
        // Restores paging state saved under name+"page_tag" and name+"time_stamp_tag", defaulting
        // to page 0 and timestamp "0" when nothing was saved.
        nextPage = sharedPreferences.getInt(name + "page_tag", 0);
        firstTimeStamp = sharedPreferences.getString(name + "time_stamp_tag", "0");
    }

    /**
     * 解析网络数据 连接网络失败或者解析失败将返回false
     */
    public abstract boolean parseJokeFromURL(boolean _byhand);

    /**
     * 解析XML文件 解析失败将返回false
     */
    protected abstract boolean parseXML(InputSource xml, boolean _byhand);

    /**
     * 拼接URL,并返回
     */
    protected abstract String spliceXmlUrl(String default_url, boolean _byhand);

    /**
     * 获取服务器Url
     */
    protected abstract String getURL();

    /**
     * 初始化缓存文件 + 缓存目录
     */
    protected BufferStore initBufferStore() {
        return new BufferStore<JokeData>(name, RalveRix.app.getApplicationContext());
    }

    /**
     * 添加笑话Item
     */
    protected void AddJoke(JokeData joke, boolean is_origin_data) {
        // A joke whose id is already in jokeDataList is skipped; otherwise it goes to the manager,
        // and is_origin_data only changes the log text.
        if (!IsDupJoke(jokeDataList, joke)) {
            if (is_origin_data) {
                ZLog.d(name, "Append Add");
                manager.addJokeInListItem(joke);
            } else {
                ZLog.d(name, "Not Append Add");
                manager.addJokeInListItem(joke);
            }
        }
    }

    /**
     * 判断笑话是否存在
     */
    protected boolean IsDupJoke(List<JokeData> jokes, JokeData joke) {
        // With a list, ids are compared with equals in a linear scan; with a null list the
        // manager's id lookup decides instead.
        if (jokes != null) {
            for (int i = 0; i < jokes.size(); i++) {
                if (jokes.get(i).getId().equals(joke.getId()))
                    return true;
            }
            return false;
        } else
            return manager.containKeyInIdJokeData(joke.getId());
    }

    /**
     * 设置显示范围，前后各扩展两项
     */
    public void SetItemVisibility(int first, int last) {
        // Widens the range by two on each side and clamps the low end at 0, e.g. 5..10 becomes
        // 3..12 and 1..4 becomes 0..6; the high end is not limited to the list size.
        first = first - 2;
        last = last + 2;
        if (first < 0)
            first = 0;
        ZLog.v("scrollImageRecycle(scroll)", first + "," + last);
        visibilityRange.Set(first, last);
    }

    /**
     * 判断是否在显示范围
     */
    public boolean ItemVisibility(int current) {
        return visibilityRange.In(current);
    }

    /**
     * 返回是否缓存
     */
    public boolean isBuffered() {
        return buffered;
    }

    /**
     * 设置是否缓存
     */
    public void setBuffered(boolean buffered) {
        this.buffered = buffered;
    }

    public List<JokeData> getJokeDataList() {
        return jokeDataList;
    }

    public String getFirstTimeStamp() {
        return firstTimeStamp;
    }

    public void setFirstTimeStamp(String firstTimeStamp) {
        this.firstTimeStamp = firstTimeStamp;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJokeDataList(List<JokeData> jokeDataList) {
        this.jokeDataList = jokeDataList;
    }

    public int getNextPage() {
        return nextPage;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public int getSize() {
        return jokeDataList.size();
    }

    public Type getType() {
        return type;
    }

    /**
     * 显示范围类
     */
    protected class VisibilityRange {
        /**
         * Starts at -1..-1, so before the first SetItemVisibility no index from 0 up counts as
         * visible.
         */
        public int low = -1, high = -1;

        public int lastLow = 0, lastHigh = 0;

        public void Set(int first, int last) {
            low = first;
            high = last;
        }

        public boolean In(int current) {
            // Both ends of the range are inclusive.
            if (current >= low && current <= high)
                return true;
            else
                return false;
        }
    }

}
