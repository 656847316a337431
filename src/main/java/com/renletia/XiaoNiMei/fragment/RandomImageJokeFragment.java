/*
 * Shows the shared "xiaoTuRandom" joke data set from the app's data manager in a pull-to-refresh
 * XListView, which is inflated into this FrameLayout at construction. A pull, or refresh(), runs a
 * background AsyncTask that calls ResetJoke(false). Load-more does the same with ResetJoke(true).
 * Each task then updates the adapter and list state in onPostExecute on the UI thread. After a
 * refresh, the first joke id from before the reset is compared with the new first id to pick the
 * banner text, and a delayed message hides the banner two seconds later. Image downloads reported
 * through imageMgr reach msgHandler, which redraws the list and fires the static callable.
 */
package com.renletia.XiaoNiMei.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.ImageMgr;
import com.RalveRix.XiaoNiMei.JokeData;
import com.renletia.XiaoNiMei.JokeListAdapter;
import com.renletia.XiaoNiMei.MainApp;
import com.renletia.XiaoNiMei.Main_XiaoHuaActivity;
import com.renletia.XiaoNiMei.R;
import com.renletia.XiaoNiMei.RatingURLControl;
import com.renletia.XiaoNiMei.ServerData;
import com.renletia.XiaoNiMei.Setting;
import com.renletia.XiaoNiMei.view.listview.XListView;

import java.util.List;

public class RandomImageJokeFragment extends FrameLayout implements
		Main_XiaoHuaActivity.IRefreshData, Setting.ISettingReadMode {

	/**
	 * Key under which this view's image download callback is registered with imageMgr; the text
	 * variant registers under 2.
	 */
	public static int CALL_ABLE_RANDOM = 5;
	private XListView mJokeList;
	private JokeListAdapter mJokeAdapter = null;
	private Handler handler;
	private Handler msgHandler = null;
	protected static final int RANDOM_CROSS = 0;
	protected static final int LAST_THROUGH = 1;
	private Activity mContext;
	/**
	 * Static, so one callback is shared by every instance; notifyPictureDownloaded skips it while
	 * it is null.
	 */
	public static ImageJokeFragment.PictureDownloadedCallable callable;
	private TextView randomCross;
	private TextView lastThrough;

	private View mRefreshWait;
	/**
	 * True from a touch scroll until the list goes idle; the fling state falls to the default
	 * case, so a fling after a drag leaves it true.
	 */
	private boolean isScoll;// 是否在滚动

	public RandomImageJokeFragment(Activity context) {
		super(context);

		// Must be assigned before initView, because initJokeList passes mContext to the
		// JokeListAdapter it creates.
		mContext = context;

		initView(context);
	}

	public RandomImageJokeFragment(Activity context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		initView(context);
	}

	public RandomImageJokeFragment(Activity context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;

		initView(context);
	}

	private void initView(Context context) {
		// Attaching to this view is what lets the findViewById calls below find the list and
		// banner views.
		LayoutInflater.from(context).inflate(R.layout.list_joke, this, true);

		mJokeList = (XListView) findViewById(R.id.main_joke_list);
		mJokeList.setPullLoadEnable(true);
        mJokeList.setEmptyView(new LinearLayout(context));
		mRefreshWait = findViewById(R.id.refresh_wait);
		randomCross = (TextView) findViewById(R.id.random_show);
		lastThrough = (TextView) findViewById(R.id.last_through);
		initJokeList();

		mJokeList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					// The field initializers run when the task is constructed on the UI thread, so
					// list holds the jokes from before ResetJoke runs.
					String jokeId;
					List<JokeData> list = ((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoTuRandom")
							.getJokeDataList();

					@Override
					protected Void doInBackground(Void... params) {
						Log.d("随机测试ID", "" + list.size());
						// An empty list leaves jokeId null, and onPostExecute then shows no banner
						// at all.
						if (list.size() > 0)
							jokeId = list.get(0).getId();
						((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoTuRandom")
								.ResetJoke(false);

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						
						// Re-read after the reset so that the adapter gets whatever list the data
						// set holds now, not the reference captured at construction.
						list = ((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoTuRandom").getJokeDataList();
						mJokeAdapter.setItemList(list);
						mJokeAdapter.notifyDataSetChanged();
						mJokeList.stopRefresh();
						if (jokeId != null) {
							// If the top id is unchanged, the banner is shown with the layout's
							// text. Otherwise the text becomes "更新成功" and a refresh action is
							// recorded.
							if (list.get(0).getId().equals(jokeId)) {

								randomCross.setText(R.string.random_show_text);
								randomCross.setVisibility(View.VISIBLE);
								Message message = new Message();
								message.what = RANDOM_CROSS;
								// Handled by handler, which sets the banner to GONE after 2000 ms.
								handler.sendMessageDelayed(message, 2000);
								// Scrolls back to the top so the refreshed first item is what the
								// user sees.
								mJokeList.setSelection(0);

							} else {
								randomCross.setText("更新成功");
								randomCross.setVisibility(View.VISIBLE);
								Message message = new Message();
								message.what = RANDOM_CROSS;
								handler.sendMessageDelayed(message, 2000);
								mJokeList.setSelection(0);
								
								// 设置刷新的action
								RatingURLControl.getInstance().setRefreshAction(getContext());
							}
						}
					}

				}.execute();
			}

			@Override
			public void onLoadMore() {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						((MainApp)RalveRix.app).dataManager.getJokes()
								.get("xiaoTuRandom").ResetJoke(true);

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Runs on the UI thread, so moving items into the adapter's list here does
						// not race with the adapter reading it.
						ServerData dataManager = ((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoTuRandom");

						if (dataManager.getNew_list() != null
								&& dataManager.getNew_list().size() > 0) {
							dataManager.getJokeDataList()
									.addAll(dataManager
											.getNew_list());
							// Emptied once copied, so a later load-more does not append the same
							// items again if the new list is not replaced.
							dataManager.getNew_list().clear();
						}
						mJokeAdapter.notifyDataSetChanged();
						// Ends the footer loading state only after the adapter has been told about
						// the appended items.
						mJokeList.stopLoadMore();
						
						// 设置刷新的action
						RatingURLControl.getInstance().setRefreshAction(getContext());
					}

				}.execute();
			}
		});
		mJokeList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isScoll = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isScoll = false;
					break;

				default:
					break;
				}

			}

			// Reports the visible range to the data set on every scroll callback; for example,
			// firstVisibleItem 3 with 4 visible items passes 3 and 7.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoTuRandom")
						.SetItemVisibility(firstVisibleItem,
								firstVisibleItem + visibleItemCount);
			}
		});
		// A Handler built with no looper uses the looper of the thread running initView, so
		// handleMessage runs there even when onImageDownloaded is called from a download thread.
		msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Guards the case of initJokeList finding no list, which leaves the adapter unset.
				if (mJokeAdapter != null) {
					mJokeAdapter.notifyDataSetChanged();
					notifyPictureDownloaded();
				}
				super.handleMessage(msg);
			}
		};
		((MainApp)RalveRix.app).imageMgr.addImageDownloadCallable(CALL_ABLE_RANDOM,
				new ImageMgr.ImageDownloadCallable() {
					@Override
					public void onImageDownloaded(String imgKey) {
						msgHandler.sendEmptyMessage(0);
					}
				});
		((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoTuRandom")
				.SetItemVisibility(mJokeList.getFirstVisiblePosition(),
						mJokeList.getLastVisiblePosition());

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// LAST_THROUGH has no break, so it hides lastThrough and then also randomCross;
				// RANDOM_CROSS hides only randomCross.
				switch (msg.what) {
				case LAST_THROUGH:
					lastThrough.setVisibility(View.GONE);

				case RANDOM_CROSS:
					randomCross.setVisibility(View.GONE);

					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * Reuses the adapter when one exists and swaps in the current list; otherwise it creates the
	 * adapter and attaches it. A null list leaves both untouched.
	 */
	private void initJokeList() {
		List<JokeData> jokes = ((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoTuRandom")
				.getJokeDataList();

		if (jokes != null) {
			if (mJokeAdapter != null) {
				mJokeAdapter.setItemList(jokes);
			} else {
				mJokeAdapter = new JokeListAdapter(mContext, jokes, null);
				mJokeList.setAdapter(mJokeAdapter);
			}
		}
		mJokeList.setSelection(1);

	}

	@Override
	public void refresh() {
		// Follows the same flow as the pull-to-refresh listener but also shows mRefreshWait, which
		// onPostExecute hides once the reset is done.
		mRefreshWait.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Void>() {

			String jokeId;
			List<JokeData> list = ((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoTuRandom")
					.getJokeDataList();

			@Override
			protected Void doInBackground(Void... params) {

				if (list.size() > 0)
					jokeId = list.get(0).getId();
				((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoTuRandom")
						.ResetJoke(false);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				list = ((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoTuRandom").getJokeDataList();
				mJokeAdapter.setItemList(list);
				mJokeAdapter.notifyDataSetChanged();
				mJokeList.stopRefresh();
				mRefreshWait.setVisibility(View.GONE);
				if (jokeId != null) {
					if (list.get(0).getId().equals(jokeId)) {

						randomCross.setText(R.string.random_show_text);
						randomCross.setVisibility(View.VISIBLE);
						Message message = new Message();
						message.what = RANDOM_CROSS;
						handler.sendMessageDelayed(message, 2000);
						mJokeList.setSelection(0);
					} else {
						randomCross.setText("更新成功");
						randomCross.setVisibility(View.VISIBLE);
						Message message = new Message();
						message.what = RANDOM_CROSS;
						handler.sendMessageDelayed(message, 2000);
						mJokeList.setSelection(0);
						
						// 设置刷新的action
						RatingURLControl.getInstance().setRefreshAction(getContext());
					}
				}
			}

		}.execute();

	}

	/**
	 * READ_MODE_DAY selects the day background; every other mode value gets the night color.
	 */
	@Override
	public void onReadModeChange(int mode) {
		if (mode == Setting.READ_MODE_DAY) {
			mJokeList.setBackgroundResource(R.color.all_background_color);
		} else {
			mJokeList
					.setBackgroundResource(R.color.all_background_color_night);
		}
	}

	public void viewChange() {
		mJokeAdapter.notifyDataSetChanged();

	}

	public boolean isScoll() {
		return isScoll;
	}

	/**
	 * Static because callable is static; called from msgHandler after the adapter has been
	 * notified.
	 */
	private static void notifyPictureDownloaded() {
		if (callable != null) {
			callable.callback();
		}
	}

}
