/*
 * Shows the newest text jokes from the data manager's "xiaoHuaLastest" entry in a pull-to-refresh
 * XListView placed inside a FrameLayout. Each constructor calls initView, which inflates the
 * layout, builds the adapter through initJokeList, restores the saved scroll row and wires the
 * listeners. Pull-down refresh and the host's refresh() both run ResetJoke(false) on a worker
 * thread, then reload the list on the UI thread. They then compare the first joke's id with the
 * one seen before, show the randomCross banner and queue a delayed handler message. Load-more runs
 * ResetJoke(true) and appends the pending new list. Thumbnail downloads post a message that
 * redraws the list and fires the static callable.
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
public class TextJokeFragment extends FrameLayout implements Main_XiaoHuaActivity.IRefreshData,
		Setting.ISettingReadMode {

	/**
	 * Key under which savePosition writes, and initPosition reads, the first visible row in the
	 * "position_table" preferences.
	 */
	public static final String POSITION = "text_joke_position";// 首次进入默认显示的位置
	private XListView mJokeList;// 笑话列表
	private View mRefreshWait;// 菊花图
	private int mPosition;// 列表显示的开始位置
	public static final String TEXT_JOKE_FLAG= "text_joke_flag";
	/**
	 * Set to true when a drag starts and back to false when the list goes idle by the scroll
	 * listener; read through isScoll().
	 */
	private boolean isScoll;
	// 随机穿越，和最后穿越
	private TextView lastThrough, randomCross;
	/**
	 * Static, so every instance shares one hook. notifyPictureDownloaded calls it after a
	 * thumbnail redraw and skips it while it is null.
	 */
	public static ImageJokeFragment.PictureDownloadedCallable callable; // 图片的回调接口

	/**
	 * Values for message.what in handler; the refresh paths send RANDOM_CROSS delayed by 2000 ms
	 * to hide the banner.
	 */
	protected static final int RANDOM_CROSS = 0, LAST_THROUGH = 1;

	/**
	 * Created at the end of initView with the no-argument constructor, so it is bound to the
	 * looper of the thread that constructs this view.
	 */
	private Handler handler = null; // 消息处理
	private Activity mContext; // 父容器

	/** 默认调用方式 - 有图的文字笑话 */
	public static final int CALL_ABLE_NOMAL_TEXT = 1;

	/** 文字笑话的适配器 */
	private JokeListAdapter jokeAdapter = null;

	/**
	 * 执行刷新, 完成后回到列表顶部并显示提示
	 */
	private void onRefreshs() {
		// These field initializers run when the task object is created, before doInBackground. So
		// list holds the data as it was before the reset.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			List<JokeData> list = ((MainApp) RalveRix.app).dataManager
					.getJokes().get("xiaoHuaLastest")
					.getJokeDataList();
			String jokeId;

			@Override
			protected Void doInBackground(Void... params) {
				// An empty list leaves jokeId null, and onPostExecute then skips the whole banner
				// block.
				if (list.size() > 0) {
					jokeId = list.get(0).getId();
				}
				((MainApp) RalveRix.app).dataManager
						.getJokes()
						.get("xiaoHuaLastest")
						.ResetJoke(false);
				return null;
			}

			protected void onPostExecute(Void result) {
				// The list is read again after ResetJoke instead of reusing the snapshot taken at
				// creation, and the adapter gets this newer list.
				list = ((MainApp) RalveRix.app).dataManager
						.getJokes().get("xiaoHuaLastest")
						.getJokeDataList();
				jokeAdapter.setItemList(list);
				jokeAdapter.notifyDataSetChanged();
				mJokeList.stopRefresh();
				if (jokeId != null) {
					// If the first id is the same as before, the banner shows with its current
					// text, a hide is queued for 2000 ms and nothing is counted. Otherwise the
					// text becomes the success message, the same hide is queued and
					// RatingURLControl records the refresh. In both cases the list scrolls to the
					// top.
					if (list.get(0).getId().equals(jokeId)) {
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
						RatingURLControl.getInstance().setRefreshAction(
								getContext());// 调用计数统计
					}
				}
			}
		};
		// execute runs doInBackground on a worker thread and onPostExecute back on the UI thread.
		task.execute();
	}

	/**
	 * mContext is set before initView because initJokeList passes it to the adapter and
	 * initPosition opens preferences through it.
	 */
	public TextJokeFragment(Activity context) {
		super(context);
		this.mContext = context;
		initView(context);
	}

	public TextJokeFragment(Activity context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(context);
	}

	public TextJokeFragment(Activity context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView(context);
	}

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
		// Runs after mJokeList is looked up above, since it sets the adapter and selection on it.
		initJokeList();

		mJokeList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {// 刷新
				onRefreshs();
			}

			@Override
			public void onLoadMore() {// 加载更多
				// Load-more: ResetJoke(true) runs off the UI thread, and the merge of new items
				// into the shown list happens in onPostExecute.
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						((MainApp) RalveRix.app).dataManager
						.getJokes().get("xiaoHuaLastest")
						.ResetJoke(true);
						return null;
					}

					protected void onPostExecute(Void result) {
						ServerData data = ((MainApp) RalveRix.app).dataManager
								.getJokes().get("xiaoHuaLastest");
						List<JokeData> thisList = data.getJokeDataList();
						List<JokeData> new_lists = data.getNew_list();
						// new_list is cleared after appending so the next load-more does not
						// append the same items again. A null or empty new list leaves the data as
						// is, but the footer is still stopped and the action is still counted.
						if (new_lists != null && new_lists.size() > 0) {
							thisList.addAll(new_lists);
							new_lists.clear();
						}
						mJokeList.stopLoadMore();
						jokeAdapter.notifyDataSetChanged();
						RatingURLControl.getInstance().setRefreshAction(
								getContext());// 调用计数统计
					}
				};
				task.execute();

			}
		});

		mJokeList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fling states fall to default and keep the value set by the drag, so isScoll
				// stays true until the list becomes idle.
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

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// 最后一个穿越
		lastThrough.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Each thumbnail download under CALL_ABLE_NOMAL_TEXT posts code 291. The redraw then runs
		// on handler's thread, not on whichever thread reports the download.
		MainApp.imageMgr.addImageDownloadCallable(CALL_ABLE_NOMAL_TEXT,
				new ImageMgr.ImageDownloadCallable() {
					public void onImageDownloaded(String url) {
						Message msg = new Message();
						msg.what = 291; // 缩略图下载完毕
						handler.sendMessage(msg);
					}
				});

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

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case RANDOM_CROSS:// 延时隐藏提示
					randomCross.setVisibility(View.GONE);
				case LAST_THROUGH:
					lastThrough.setVisibility(View.GONE);
				// Code 291 is the value posted by the image download callback registered above.
				case 291:// 每条笑话的缩略图下载完毕后通知更新
					jokeAdapter.notifyDataSetChanged();

					notifyPictureDownloaded();
					break;
				}
			}
		};
	}

	/**
	 * 初始化笑话列表
	 */
	private void initJokeList() {
		// If this list is null, jokeAdapter stays null. Methods that use it without a check, such
		// as viewChange, then need a later successful call.
		List<JokeData> thisList = ((MainApp) RalveRix.app).dataManager.getJokes().get("xiaoHuaLastest").getJokeDataList();
		
		if (thisList != null)
			// 第一次进来Adapter是空的，之后直接更新数据
			if (jokeAdapter != null)
				jokeAdapter.setItemList(thisList);
			else {
				// The adapter is created and attached only on the first call; later calls just
				// hand it the current list.
				jokeAdapter = new JokeListAdapter(mContext, thisList, null);
				mJokeList.setAdapter(jokeAdapter);
			}

		// 恢复上一次的浏览位置
		initPosition();
		// Jumps to the row restored by initPosition, which is 1 when nothing has been saved.
		mJokeList.setSelection(mPosition);

		// 屏幕调整
		Setting.getIntence().addAdapterSetting(jokeAdapter);
	}

	/********************************* 接口方法 ********************************/

	/**
	 * 接口实现 - IRefreshData 实现列表刷新
	 */
	@Override
	public void refresh() {
		// The spinner is shown only for refreshes started by the host, and onPostExecute hides it
		// again.
		mRefreshWait.setVisibility(View.VISIBLE);
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			String jokeId;
			// This snapshot is taken when the task is built, so the id read in doInBackground is
			// the pre-reset top joke.
			List<JokeData> list = ((MainApp) RalveRix.app).dataManager.getJokes().get("xiaoHuaLastest").getJokeDataList();
			@Override
			protected Void doInBackground(Void... params) {
				if (list.size() > 0) {
					jokeId = list.get(0).getId();
				}
				((MainApp) RalveRix.app).dataManager.getJokes().get("xiaoHuaLastest").ResetJoke(false);
				return null;
			}

			protected void onPostExecute(Void result) {
				list = ((MainApp) RalveRix.app).dataManager.getJokes().get("xiaoHuaLastest").getJokeDataList();
					
				jokeAdapter.setItemList(list);
				jokeAdapter.notifyDataSetChanged();
				mJokeList.stopRefresh();

				mRefreshWait.setVisibility(View.GONE);
				if (jokeId != null) {
					// Same decision as in onRefreshs: an unchanged top id shows the plain banner,
					// and a new top id shows the success text and counts the refresh.
					if (list.get(0).getId().equals(jokeId)) {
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
		// Unlike notifyDataSetChanged, this has no null check, so it needs the adapter to exist.
		jokeAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化列表位置
	 */
	public void initPosition() {
		// Both position methods open the same preferences file with the same mode argument, so a
		// value written by savePosition is read back here.
		SharedPreferences initPosition = mContext.getSharedPreferences(
				"position_table", 108);
		// Examples: no saved value gives 1, a saved 0 is also changed to 1, and a saved 7 stays 7.
		mPosition = initPosition.getInt(POSITION, 1);

		if (mPosition == 0)
			mPosition = 1;

	}

	/**
	 * 记录列表当前位置
	 */
	public void savePosition() {
		// Saves the first visible row; commit() writes the preferences synchronously before
		// returning.
		mPosition = mJokeList.getFirstVisiblePosition();

		SharedPreferences save = mContext.getSharedPreferences(
				"position_table", 108);
		save.edit().putInt(POSITION, mPosition).commit();
	}

	public boolean isScoll() {
		return isScoll;
	}

	/**
	 * 执行该方法以通知图片下载完毕
	 * 
	 */
	private static void notifyPictureDownloaded() {
		// The static hook may be unset, in which case nothing happens.
		if (callable != null)
			callable.callback();
	}

	/**
	 * 文字或列表发生改变的时候需要执行该方法来刷新
	 */
	public void notifyDataSetChanged() {
		// Does nothing while the adapter has not yet been created.
		if (jokeAdapter != null) {
			jokeAdapter.notifyDataSetChanged();
		}
	}
}
