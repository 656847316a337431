/*
 * Shows the "xiaoHuaActive" joke list from the app's data manager in an XListView, as a
 * RelativeLayout panel. Only the Activity constructor inflates the layout and sets up the list.
 * Pull-down refresh calls refresh(), which runs ResetJoke(false) in the background and then
 * rebinds the adapter. The load-more handler runs ResetJoke(true) and, on success, appends the
 * pending new list to the main list. Both paths work on the same ServerData entry that
 * initJokeList handed to the adapter.
 */
package com.renletia.XiaoNiMei.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.JokeData;
import com.renletia.XiaoNiMei.JokeListAdapter;
import com.renletia.XiaoNiMei.MainApp;
import com.renletia.XiaoNiMei.R;
import com.renletia.XiaoNiMei.RatingURLControl;
import com.renletia.XiaoNiMei.ServerData;
import com.renletia.XiaoNiMei.Setting;
import com.renletia.XiaoNiMei.view.listview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动Fragment
 */
public class ActiveJokeFragment extends RelativeLayout implements
		View.OnClickListener, Setting.ISettingReadMode {
	
	/**
	 * Set only in init(), so it stays null for every constructor except the Activity one.
	 */
	private XListView main_kuso_list;
	//列表数据
	private JokeListAdapter mJokeAdapter = null;
	//当前Activity
	private Activity activity;
	
	/**
	 * Does not call init(), so the views, adapter and activity stay null; refresh() then does
	 * nothing because mJokeAdapter is null.
	 */
	public ActiveJokeFragment(Context context) {
		super(context);
	}
	
	/**
	 * The only constructor that keeps the Activity and builds the panel. The Activity is needed
	 * for the adapter, the toast and the rating action.
	 */
	public ActiveJokeFragment(Activity context) {
		super(context);
		this.activity = context;
		
		init();
	}

	public ActiveJokeFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActiveJokeFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Inflating has to come first so that findViewById can find the list, and the list has to be
	 * found before initJokeList() attaches the adapter to it.
	 */
	private void init() {
		LayoutInflater layout = LayoutInflater.from(getContext());
		layout.inflate(R.layout.kuso_layout, this);
		// 隐藏设置文字
		findViewById(R.id.setting_text).setVisibility(View.GONE);
		main_kuso_list = (XListView) findViewById(R.id.main_kuso_list);
		initJokeList();
		// Pull-up loading is switched off here; the listener below still carries a load-more
		// handler.
		main_kuso_list.setPullLoadEnable(false);

		main_kuso_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				refresh();
			}

			@Override
			public void onLoadMore() {

				new AsyncTask<Void, Void, Void>() {
					// Written in doInBackground and read in onPostExecute; AsyncTask makes the
					// background write visible on the UI thread.
					private boolean flag = false;

					@Override
					protected Void doInBackground(Void... params) {
						MainApp app = (MainApp) RalveRix.app;
						ServerData dataManager = app.dataManager.getJokes()
								.get("xiaoHuaActive");
						// A false result means nothing more could be loaded, which leads to the
						// "wait until tomorrow" toast below.
						flag = dataManager.ResetJoke(true);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (flag == false) {
							Toast.makeText(
									activity.getApplicationContext(),
									"更多精彩请等待明天",
									Toast.LENGTH_SHORT).show();
							main_kuso_list.stopLoadMore();
						} else {
							// 更新数据列表
							MainApp app = (MainApp) RalveRix.app;
							ServerData dataManager = app.dataManager.getJokes()
									.get("xiaoHuaActive");
							// The new items are moved into the main list and then cleared, so a
							// later load cannot append the same batch twice.
							if (dataManager.getNew_list() != null) {
								dataManager.getJokeDataList().addAll(
										dataManager.getNew_list());
								dataManager.getNew_list().clear();
							}
							main_kuso_list.stopLoadMore();
							mJokeAdapter.notifyDataSetChanged();
							RatingURLControl.getInstance().setRefreshAction(activity);
						}
					}
				}.execute();
			}
		});
	}

	@Override
	public void onClick(View v) {

	}
	
	/**
	 * Does nothing until initJokeList() has created the adapter.
	 */
	public void refresh() {
		if (mJokeAdapter != null) {

			new AsyncTask<Void, Void, Void>() {

				// The id of the first joke before the reset; it stays null when the list is empty.
				String jokeId;
				List<JokeData> list;
				List<JokeData> lists;
				{
					MainApp app = (MainApp) RalveRix.app;
					list = app.dataManager.getJokes()
							.get("xiaoHuaActive")
							.getJokeDataList();
					lists = new ArrayList<JokeData>();
				}

				@Override
				protected Void doInBackground(Void... params) {
					if (list.size() > 0) {
						jokeId = list.get(0).getId();
					}
					MainApp app = (MainApp) RalveRix.app;
					app.dataManager.getJokes().get("xiaoHuaActive")
							.ResetJoke(false);

					app = (MainApp) RalveRix.app;
					// Read again after the reset, so the check in onPostExecute compares against
					// the list as it is now.
					list = app.dataManager.getJokes()
							.get("xiaoHuaActive")
							.getJokeDataList();

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Rebinds the adapter to whichever list the manager currently holds, not the
					// list captured earlier.
					mJokeAdapter.setItemList(MainApp.dataManager.getJokes()
							.get("xiaoHuaActive")
							.getJokeDataList());
					mJokeAdapter.notifyDataSetChanged();
					
					main_kuso_list.stopRefresh();
					// Example: the first id is "a" before the reset and "b" after it, so the
					// rating action fires; with the same id, an empty list, or no earlier id, it
					// does not.
					if (jokeId != null && list.size() > 0 && !list.get(0).getId().equals(jokeId)) {
		                RatingURLControl.getInstance().setRefreshAction(activity);
					}
				}

			}.execute();
		}
	}
	
	private void initJokeList() {
		MainApp app = (MainApp) RalveRix.app;
		List<JokeData> jokes = app.dataManager.getJokes()
				.get("xiaoHuaActive").getJokeDataList();

		// With a null list no adapter is created, and addAdapterSetting below then receives null.
		if (jokes != null) {

			if (mJokeAdapter != null) {
				mJokeAdapter.setItemList(jokes);
			} else {
				mJokeAdapter = new JokeListAdapter(
						activity, jokes, null);
				main_kuso_list.setAdapter(mJokeAdapter);
			}

		}
		// 让列表显示第二个item 可以加载更多
		main_kuso_list.setSelection(1);
		// The adapter is registered with Setting even when it was only updated rather than
		// created.
		Setting.getIntence().addAdapterSetting(mJokeAdapter);
	}

	@Override
	public void onReadModeChange(int current_mode) {

	}
}
