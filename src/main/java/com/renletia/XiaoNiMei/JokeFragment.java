/*
 * Shows the jokes held in the shared data manager under "xiaoHuaLastest" in a pull-to-refresh
 * list. Pulling down calls ResetJoke(false) in the background and then re-reads the list into the
 * adapter. Reaching the end calls ResetJoke(true) and only refreshes the adapter, and initJokeList
 * creates the adapter once and afterwards only swaps its item list.
 */
package com.renletia.XiaoNiMei;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.JokeData;
import com.RalveRix.ZLog;
import com.renletia.XiaoNiMei.ui.custom.PullToRefreshListView;

import java.util.List;

/**
 * 笑话列表
 */
public class JokeFragment extends Fragment {
	
	private PullToRefreshListView mJokeList;
	private JokeListAdapter jokeAdapter=null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_joke, null);
		mJokeList = (PullToRefreshListView) view.findViewById(R.id.main_joke_list);
		initJokeList();
		mJokeList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						MainApp app = (MainApp)RalveRix.app;
						// Runs on a worker thread; the "xiaoHuaLastest" entry must exist, because
						// a missing key would fail on the next call.
						ServerData xh = app.dataManager.getJokes().get("xiaoHuaLastest");
						xh.ResetJoke(false);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Re-reads the list from the entry after the reset, and only then ends the
						// refresh indicator.
						initJokeList();
						if(jokeAdapter!=null)
							jokeAdapter.notifyDataSetChanged();
						mJokeList.onRefreshComplete();
					}
				}.execute();
			}
		});
		mJokeList.setOnDataMoreListener(new PullToRefreshListView.OnDataMoreListener() {
			
			@Override
			public void onDataMore() {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						MainApp app = (MainApp)RalveRix.app;
						ServerData xh = app.dataManager.getJokes().get("xiaoHuaLastest");
						xh.ResetJoke(true);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Unlike refresh, the list is not fetched from the entry again, so the
						// adapter shows whatever its current list now contains.
						if(jokeAdapter!=null)
							jokeAdapter.notifyDataSetChanged();
					}
				}.execute();
			}
		});
		return view;
	}



	/**
	 * Hands the list to the adapter, made and set on the list the first time. A null list is only logged.
	 */
	private void initJokeList() {
		ZLog.d("笑话","列表");
		MainApp app = (MainApp)RalveRix.app;
		List<JokeData> jokes = app.dataManager.getJokes().get("xiaoHuaLastest").getJokeDataList();
		if (jokes != null) {
			if(jokeAdapter!=null)
				jokeAdapter.setItemList(jokes);
			else {
				jokeAdapter = new JokeListAdapter(getActivity(), jokes, null);
				mJokeList.setAdapter(jokeAdapter);
			}
		} else {
			ZLog.e("笑话加载", "笑话加载内容为空");
		}

	}

}
