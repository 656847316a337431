/*
 * Shows the newest video jokes from the data manager's "vedioLastest" entry in a pull-to-refresh
 * XListView, using the same layout and banners as the text list. initView builds the adapter,
 * restores the saved row and wires the refresh, load-more and scroll listeners. The scroll
 * listener reports the visible row range to the data entry through SetItemVisibility. Refresh runs
 * ResetJoke(false) on a worker thread and compares the top id before and after, while load-more
 * runs ResetJoke(true) and appends the pending new list. Thumbnail downloads send an empty message
 * to msgHandler, which redraws the list and fires the static callable.
 */
package com.renletia.XiaoNiMei.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.renletia.XiaoNiMei.MainActivity;
import com.renletia.XiaoNiMei.MainApp;
import com.renletia.XiaoNiMei.Main_XiaoHuaActivity;
import com.renletia.XiaoNiMei.R;
import com.renletia.XiaoNiMei.RatingURLControl;
import com.renletia.XiaoNiMei.ServerData;
import com.renletia.XiaoNiMei.Setting;
import com.renletia.XiaoNiMei.view.listview.XListView;

import java.util.List;

/**
 * fragment, 用来盛放笑话列表
 */
public class VedioJokeFragment extends FrameLayout implements Main_XiaoHuaActivity.IRefreshData,
		Setting.ISettingReadMode {

	/**
	 * Only hides the banners, in response to the delayed RANDOM_CROSS messages sent by both
	 * refresh paths.
	 */
	private Handler handler;
	private boolean isScoll;

	/**
	 * Key for this list's row in "position_table", kept separate from the text list's key in the
	 * same file.
	 */
	public static final String POSITION = "image_joke_position";// 首次进入默认显示的位置

	/**
	 * Key used to register the thumbnail callback with MainApp.imageMgr. It is a mutable static,
	 * so its value at construction time decides the registration.
	 */
	public static int VEDIO_CALL_ABLE_NORMAL = 7; // 默认调用方式 - 视频笑话

	private XListView mJokeList;// 笑话列表
	private View mRefreshWait;// 菊花图
	private int mPosition;// 列表显示的开始位置

	private JokeListAdapter mJokeAdapter = null;// 适配器

	protected static final int RANDOM_CROSS = 0, LAST_THROUGH = 1;

	private TextView lastThrough, randomCross; // 随机穿越，和最后穿越

	/**
	 * Handles any message the same way, so the empty message from the download callback is enough
	 * to trigger a redraw.
	 */
	private Handler msgHandler = null;
	private Activity mContext;

	/**
	 * Static and shared by all instances; its type is the interface declared at the end of this
	 * class.
	 */
	public static PictureDownloadedCallable callable; // 图片的回调接口

	/**
	 * 执行该方法以通知图片下载完毕
	 * 
	 */
	private static void notifyPictureDownloaded() {
		if (callable != null)
			callable.callback();
	}

	/********************************* 构造方法 ********************************/

	public VedioJokeFragment(Activity context) {
		// mContext is set before initView because initJokeList and initPosition both use it.
		super(context);
		this.mContext = context;
		initView(context);
	}

	public VedioJokeFragment(Activity context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(context);
	}

	public VedioJokeFragment(Activity context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		initView(context);
	}

	/********************************* 初始化 ********************************/

	/**
	 * 初始化视图
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.list_joke, this, true);

		// 实例化列表和刷新动画
		mJokeList = (XListView) findViewById(R.id.main_joke_list);
		mJokeList.setPullLoadEnable(true); // 打开上拉加载更多功能
		mRefreshWait = findViewById(R.id.refresh_wait);
		lastThrough = (TextView) findViewById(R.id.last_through);// 最后穿越
		randomCross = (TextView) findViewById(R.id.random_cross);

		initJokeList();// 初始化笑话列表

		// 设置监听reresh监听器
		mJokeList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {// 刷新
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					String jokeId;
					// Taken when the task is built, so the id read in doInBackground is the top
					// joke before the reset.
					List<JokeData> list = ((MainApp) RalveRix.app).dataManager
							.getJokes().get("vedioLastest")
							.getJokeDataList();

					@Override
					protected Void doInBackground(Void... params) {
						if (list.size() > 0) {
							jokeId = list.get(0).getId();
						}
						((MainApp) RalveRix.app).dataManager
								.getJokes()
								.get("vedioLastest")
								.ResetJoke(false);
						return null;
					}

					// The adapter gets the list as it is after the reset, and the comparison below
					// reads its first item.
					protected void onPostExecute(Void result) {
						mJokeAdapter
								.setItemList(((MainApp) RalveRix.app).dataManager
										.getJokes()
										.get("vedioLastest")
										.getJokeDataList());
						mJokeAdapter.notifyDataSetChanged();
						mJokeList.stopRefresh();
						if (jokeId != null) {
							// If the top id is unchanged, the banner shows and a hide is queued
							// for 5000 ms, without scrolling. If it changed, the list scrolls to
							// the top and the refresh is counted, with no banner.
							if (((JokeData) mJokeAdapter.getItem(0)).getId().equals(jokeId)) {
								randomCross.setVisibility(View.VISIBLE);
								Message message = new Message();
								message.what = RANDOM_CROSS;
								handler.sendMessageDelayed(message, 5000);
							} else {
								mJokeList.setSelection(0);
								RatingURLControl.getInstance().setRefreshAction(
										getContext());// 调用计数统计
							}
						}
					}
				};
				task.execute();
			}

			@Override
			public void onLoadMore() {// 加载更多
				// The outer task does no background work. Its onPostExecute starts the real load
				// from the UI thread, so ResetJoke(true) runs in the inner task's doInBackground.
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						return null;
					}

					protected void onPostExecute(Void result) {
						AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								((MainApp) RalveRix.app).dataManager
										.getJokes()
										.get("vedioLastest")
										.ResetJoke(true);
								return null;
							}

							protected void onPostExecute(Void result) {
								ServerData data = ((MainApp) RalveRix.app).dataManager
										.getJokes().get("vedioLastest");
								List<JokeData> thisList = data
										.getJokeDataList();
								List<JokeData> new_lists = data
										.getNew_list();
								// new_list is cleared after appending so a later load-more cannot
								// add the same items twice; a null or empty new list changes
								// nothing.
								if (new_lists != null && new_lists.size() > 0) {
									thisList.addAll(new_lists);
									new_lists.clear();
								}
								mJokeList.stopLoadMore();
								mJokeAdapter.notifyDataSetChanged();
								RatingURLControl.getInstance().setRefreshAction(
										getContext());// 调用计数统计
							}
						};
						task.execute();

					}
				};
				task.execute();

			}
		});

		mJokeList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fling states keep the value set by the drag, so isScoll stays true until the
				// list is idle.
				switch (scrollState) {
				case SCROLL_STATE_TOUCH_SCROLL:
					isScoll = true;
					break;
				case SCROLL_STATE_IDLE:
					isScoll = false;
					break;
				default:
					break;
				}
			}

			// Called on each scroll with an end index of first plus count; for example, first 3
			// with 4 visible rows reports 3 to 7.
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				((MainApp) RalveRix.app).dataManager
						.getJokes()
						.get("vedioLastest")
						.SetItemVisibility(firstVisibleItem,
								firstVisibleItem + visibleItemCount);

			}
		});

		// 更新UI线程
		msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The redraw waits until the adapter exists, and the message content is ignored.
				if (mJokeAdapter != null) {
					mJokeAdapter.notifyDataSetChanged();

					notifyPictureDownloaded();
				}
				super.handleMessage(msg);
			}
		};

		// 更新缩率图
		MainApp.imageMgr.addImageDownloadCallable(VEDIO_CALL_ABLE_NORMAL,
				new ImageMgr.ImageDownloadCallable() {
					// Routes the redraw to msgHandler's looper thread, whichever thread reports
					// the download.
					public void onImageDownloaded(String url) {
						msgHandler.sendEmptyMessage(0);
					}
				});

		// 设置当前可见条目范围
		((MainApp) RalveRix.app).dataManager
				.getJokes()
				.get("vedioLastest")
				.SetItemVisibility(mJokeList.getFirstVisiblePosition(),
						mJokeList.getLastVisiblePosition());
		// Created after the listeners that post to it; it is in place before any refresh task can
		// finish on this thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LAST_THROUGH:
					lastThrough.setVisibility(View.GONE);
				case RANDOM_CROSS:
					randomCross.setVisibility(View.GONE);
					break;
				}
			}
		};
		// 随机穿越
		randomCross.setOnClickListener(new OnClickListener() {
			// The hosting Activity must implement MainActivity.JokeDataChangedCallback, or the
			// cast below throws ClassCastException.
			@Override
			public void onClick(View v) {
				// 跳到随机笑话页
				((MainActivity.JokeDataChangedCallback) mContext).jumpToRandomPage();
				randomCross.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 初始化笑话列表
	 */
	private void initJokeList() {
		// If this list is null, mJokeAdapter stays null, and viewChange, which has no null check,
		// would then fail.
		List<JokeData> thisList = ((MainApp) RalveRix.app).dataManager
				.getJokes().get("vedioLastest").getJokeDataList();

		if (thisList != null)
			// 第一次进来Adapter是空的，之后直接更新数据
			if (mJokeAdapter != null)
				mJokeAdapter.setItemList(thisList);
			else {
				// The adapter is created and attached only on the first call; later calls just
				// hand it the current list.
				mJokeAdapter = new JokeListAdapter(mContext, thisList, null);
				mJokeList.setAdapter(mJokeAdapter);
			}

		// 恢复上一次的浏览位置
		initPosition();
		// Jumps to the row restored by initPosition, which is 1 when nothing has been saved.
		mJokeList.setSelection(mPosition);

		// 屏幕调整
		Setting.getIntence().addAdapterSetting(mJokeAdapter);
	}

	/********************************* 接口方法 ********************************/

	/**
	 * 接口实现 - IRefreshData 实现列表刷新
	 */
	@Override
	public void refresh() {
		// The spinner is shown only for refreshes started by the host, and onPostExecute hides it.
		mRefreshWait.setVisibility(View.VISIBLE);

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			String jokeId;
			List<JokeData> list = ((MainApp) RalveRix.app).dataManager
					.getJokes().get("vedioLastest")
					.getJokeDataList();

			@Override
			protected Void doInBackground(Void... params) {
				if (list.size() > 0) {
					jokeId = list.get(0).getId();
				}
				((MainApp) RalveRix.app).dataManager.getJokes()
				.get("vedioLastest")
				.ResetJoke(false);
				return null;
			}

			protected void onPostExecute(Void result) {
				mJokeAdapter.setItemList(((MainApp) RalveRix.app).dataManager.getJokes().get("vedioLastest").getJokeDataList());
				mJokeAdapter.notifyDataSetChanged();
				mJokeList.stopRefresh();
				mRefreshWait.setVisibility(View.GONE);

				if (jokeId != null) {
					// Unlike pull-down refresh, this path also scrolls to the top when the top id
					// is unchanged. A changed id scrolls to the top and counts the refresh,
					// without a banner.
					if (((JokeData) mJokeAdapter.getItem(0)).getId().equals(jokeId)) {
						randomCross.setVisibility(View.VISIBLE);
						Message message = new Message();
						message.what = RANDOM_CROSS;
						handler.sendMessageDelayed(message, 5000);
						mJokeList.setSelection(0);
					} else {
						mJokeList.setSelection(0);
						RatingURLControl.getInstance().setRefreshAction(
								getContext());// 调用计数统计
					}
				}

			}
		};
		task.execute();
	}

	/**
	 * 接口实现 - ISettingReadMode 日夜间模式切换
	 */
	@Override
	public void onReadModeChange(int readMode) {
		// Any value other than READ_MODE_DAY gives the night background.
		if (readMode == Setting.READ_MODE_DAY) // 日间模式
			mJokeList.setBackgroundResource(R.color.all_background_color);
		else
			// 夜间模式
			mJokeList.setBackgroundResource(R.color.all_background_color_night);
	}

	/********************************* 公共方法 ********************************/

	/**
	 * 笑话列表刷新样式
	 */
	public void viewChange() {
		// Has no null check, so it needs the adapter to exist.
		mJokeAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化列表位置
	 */
	public void initPosition() {
		SharedPreferences initPosition = mContext.getSharedPreferences(
				"position_table", 108);
		// Examples: no saved value gives 1, a saved 0 becomes 1, and a saved 7 stays 7.
		mPosition = initPosition.getInt(POSITION, 1);

		if (mPosition == 0)
			mPosition = 1;
	}

	/**
	 * 记录列表当前位置
	 */
	public void savePosition() {
		// Saves the first visible row under this class's own key; commit() writes the preferences
		// synchronously.
		mPosition = mJokeList.getFirstVisiblePosition();

		SharedPreferences save = mContext.getSharedPreferences(
				"position_table", 108);
		save.edit().putInt(POSITION, mPosition).commit();
	}

	public boolean isScoll() {
		return isScoll;
	}

	/**
	 * Has an empty body, so calling it has no effect.
	 */
	public void showFloatTextRemind() {
	}

	/**
	 * The callback of the static callable runs after each thumbnail redraw triggered by
	 * msgHandler.
	 */
	public interface PictureDownloadedCallable {
		public void callback();
	}
}
