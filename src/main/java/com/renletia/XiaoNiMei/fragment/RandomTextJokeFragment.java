/*
 * Shows the shared "xiaoHuaRandom" joke data set in a pull-to-refresh XListView inflated into this
 * FrameLayout. Refresh and load-more follow the same AsyncTask pattern as the image variant:
 * ResetJoke runs in the background, and the adapter is updated on the UI thread. Two handlers
 * split the work. handler turns image-download callbacks into a list redraw and a call to the
 * static callable. handler1 hides the refresh banners after their two-second delay. The adapter is
 * also registered with Setting, and the visible range is not reported while scrolling.
 */
package com.renletia.XiaoNiMei.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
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

public class RandomTextJokeFragment extends FrameLayout implements
		Main_XiaoHuaActivity.IRefreshData, Setting.ISettingReadMode {

	/**
	 * Registration key for this view's image download callback in imageMgr; the image variant uses
	 * 5.
	 */
	public static final int CALL_ABLE_RANDOM_TEXT = 2;
	private XListView mJokeList;
	private Handler handler;
	/**
	 * Set true on a touch scroll and false on idle; fling states leave it unchanged.
	 */
	private boolean isScoll;// 是否在滚动
	protected static final int RANDOM_CROSS = 0;
	protected static final int LAST_THROUGH = 1;
	private TextView randomCross;
	private TextView lastThrough;
	private View mRefreshWait;
	private Activity mContext;
	private Handler handler1;
	private JokeListAdapter mJokeAdapter = null;
	/**
	 * Shared by all instances of this class; notifyPictureDownloaded does nothing while it is
	 * null.
	 */
	public static ImageJokeFragment.PictureDownloadedCallable callable;
	private static final String TEXT_RANDOM_JOKE_FLAG = "text_random";

	public RandomTextJokeFragment(Activity context) {
		super(context);

		// Set before initView because initJokeList hands mContext to the adapter.
		mContext = context;

		initView(context);
	}

	public RandomTextJokeFragment(Activity context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		initView(context);
	}

	public RandomTextJokeFragment(Activity context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;

		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.list_joke, this, true);

		mJokeList = (XListView) findViewById(R.id.main_joke_list);
		mJokeList.setPullLoadEnable(true);
		mRefreshWait = findViewById(R.id.refresh_wait);
		randomCross = (TextView) findViewById(R.id.random_show);
		lastThrough = (TextView) findViewById(R.id.last_through);
		initJokeList();

		mJokeList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					String jokeId;
					// Initialized when the task is built on the UI thread, so it captures the
					// jokes from before ResetJoke(false).
					List<JokeData> list = ((MainApp)RalveRix.app).dataManager.getJokes()
							.get("xiaoHuaRandom").getJokeDataList();

					@Override
					protected Void doInBackground(Void... params) {
						// With an empty list jokeId stays null, and no banner is shown after the
						// refresh.
						if (list.size() > 0)
							jokeId = list.get(0).getId();
						((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoHuaRandom")
								.ResetJoke(false);

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Fetched again because the data set may hold a different list object
						// after the reset.
						list = ((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoHuaRandom")
								.getJokeDataList();
						mJokeAdapter.setItemList(list);
						mJokeAdapter.notifyDataSetChanged();
						mJokeList.stopRefresh();
						if (jokeId != null) {
							// If the top id is unchanged, the banner shows the layout's text again.
							// Otherwise it reads "更新成功" and a refresh action is recorded.
							if (list.get(0).getId().equals(jokeId)) {
								randomCross.setText(R.string.random_show_text);
								randomCross.setVisibility(View.VISIBLE);
								Message message = new Message();
								message.what = RANDOM_CROSS;
								// handler1 hides the banner 2000 ms later.
								handler1.sendMessageDelayed(message, 2000);
								mJokeList.setSelection(0);
							} else {
								randomCross.setText("更新成功");
								randomCross.setVisibility(View.VISIBLE);
								Message message = new Message();
								message.what = RANDOM_CROSS;
								handler1.sendMessageDelayed(message, 2000);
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
								.get("xiaoHuaRandom").ResetJoke(true);

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						ServerData dataManager = ((MainApp)RalveRix.app).dataManager
								.getJokes().get("xiaoHuaRandom");

						// Items left in the data set's new list are appended to the displayed list
						// on the UI thread and then cleared, so they are not added twice.
						if (dataManager.getNew_list() != null
								&& dataManager.getNew_list().size() > 0) {
							dataManager.getJokeDataList()
									.addAll(dataManager
											.getNew_list());
							dataManager.getNew_list().clear();
						}
						// Here the footer is stopped before the adapter is notified, the reverse
						// of the image variant's order.
						mJokeList.stopLoadMore();
						mJokeAdapter.notifyDataSetChanged();
						
						// 设置刷新的action
						RatingURLControl.getInstance().setRefreshAction(getContext());
					}

				}.execute();
			}
		});
		((MainApp)RalveRix.app).imageMgr.addImageDownloadCallable(CALL_ABLE_RANDOM_TEXT,
				new ImageMgr.ImageDownloadCallable() {
					@Override
					public void onImageDownloaded(String imgKey) {
						// 图片下载完成消息
						Message msg = new Message();
						// handler acts only on this what value and ignores all others.
						msg.what = 289;
						handler.sendMessage(msg);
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

			// Left empty, so this list never passes its visible range to the data set.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 289:
					mJokeAdapter.notifyDataSetChanged();
					notifyPictureDownloaded();
					break;
				default:
					break;
				}
			}
		};
		handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// LAST_THROUGH falls through into RANDOM_CROSS, so it hides both banners, while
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
	 * Binds the adapter to the current list, creating and attaching it on first use; a null list
	 * leaves the adapter as it was.
	 */
	private void initJokeList() {
		List<JokeData> jokes = ((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoHuaRandom")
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

		// Registers the adapter with Setting, which the image variant does not do.
		Setting.getIntence().addAdapterSetting(mJokeAdapter);
	}

	@Override
	public void refresh() {
		// Shows the wait indicator for the whole reset; onPostExecute hides it before any banner
		// logic runs.
		mRefreshWait.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Void>() {
			String jokeId;
			List<JokeData> list = ((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoHuaRandom")
					.getJokeDataList();

			@Override
			protected Void doInBackground(Void... params) {
				if (list.size() > 0)
					jokeId = list.get(0).getId();
				((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoHuaRandom")
						.ResetJoke(false);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				list = ((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoHuaRandom")
						.getJokeDataList();
				mJokeAdapter.setItemList(list);
				mJokeAdapter.notifyDataSetChanged();
				mJokeList.stopRefresh();
				mRefreshWait.setVisibility(View.GONE);
				if (jokeId != null) {
					// The same first id before and after means the reset brought no new top item,
					// so the layout's default text is shown instead of "更新成功".
					if (list.get(0).getId().equals(jokeId)) {
						randomCross.setText(R.string.random_show_text);
						randomCross.setVisibility(View.VISIBLE);
						Message message = new Message();
						message.what = RANDOM_CROSS;
						handler1.sendMessageDelayed(message, 2000);
						mJokeList.setSelection(0);
					} else {
						randomCross.setText("更新成功");
						randomCross.setVisibility(View.VISIBLE);
						Message message = new Message();
						message.what = RANDOM_CROSS;
						handler1.sendMessageDelayed(message, 2000);
						mJokeList.setSelection(0);
						
						// 设置刷新的action
						RatingURLControl.getInstance().setRefreshAction(getContext());
					}
				}
			}

		}.execute();
	}

	@Override
	public void onReadModeChange(int mode) {
		// Only READ_MODE_DAY gets the day color; any other value selects night.
		if (mode == Setting.READ_MODE_DAY) {
			mJokeList.setBackgroundResource(R.color.all_background_color);
		} else {
			mJokeList
					.setBackgroundResource(R.color.all_background_color_night);
		}
	}

	/**
	 * Makes the list redraw with the adapter's current items and settings.
	 */
	public void viewChange() {
		mJokeAdapter.notifyDataSetChanged();

	}

	public boolean isScoll() {
		return isScoll;
	}

	/**
	 * Called from handler after the redraw; static because callable is a static field.
	 */
	private static void notifyPictureDownloaded() {
		if (callable != null) {
			callable.callback();
		}
	}

}
