/*
 * Shows the shared "xiaoTuLastest" joke feed from the app's data manager in a pull-to-refresh list
 * hosted in a FrameLayout. Pull-to-refresh and refresh() note the id of the top joke, reload the
 * feed on a background thread, then rebind the adapter and compare the new top id to choose which
 * banner text appears. A delayed handler message hides that banner two seconds later. Load-more
 * appends the feed's new_list to its main list. Image downloads reach the list through msgHandler,
 * and the first visible row is saved to and restored from shared preferences.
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

public class ImageJokeFragment extends FrameLayout implements Main_XiaoHuaActivity.IRefreshData,
		Setting.ISettingReadMode {

	/**
	 * Preference key for the saved first visible row, stored in the "position_table" preferences
	 * by savePosition() and read by initPosition().
	 */
	public static final String POSITION = "image_joke_position";
	
	private JokeListAdapter mJokeAdapter = null;
	private XListView mJokeList;
	/**
	 * Receives the empty messages sent from the image-download callback and redraws the list on
	 * this handler's looper thread.
	 */
	private Handler msgHandler = null;
	/**
	 * Hides banners after a delay; see the message codes below.
	 */
	private Handler handler;
	private View mRefreshWait;
	private Activity mContext;
	private TextView lastThrough;
	private TextView randomCross;
	/**
	 * Message codes for handler: LAST_THROUGH hides both banners by falling through, while
	 * RANDOM_CROSS hides only randomCross.
	 */
	protected static final int RANDOM_CROSS = 0;
	protected static final int LAST_THROUGH = 1;
	private int mPosition;
	/**
	 * True after a touch scroll starts and false once the list is idle; a fling changes nothing,
	 * so it keeps the value from the touch that started it.
	 */
	private boolean isScoll;
	/**
	 * Static, so one callback is shared by every instance; it runs after each downloaded image has
	 * redrawn the list.
	 */
	public static PictureDownloadedCallable callable;
	
	public ImageJokeFragment(Activity context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	public ImageJokeFragment(Activity context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView(context);
	}
	
	public ImageJokeFragment(Activity context) {
	    super(context);
	    mContext = context;
	    initView(context);
    }
	
	/**
	 * Views must be inflated before findViewById, and initJokeList() must run before the listeners
	 * use mJokeAdapter. handler is assigned further down, but the listeners only use it in
	 * onPostExecute, after initView has finished.
	 */
	private void initView(Context context) {

		LayoutInflater.from(context).inflate(R.layout.list_joke, this, true);
		mJokeList = (XListView) findViewById(R.id.main_joke_list);
		mJokeList.setPullLoadEnable(true);
		mRefreshWait = findViewById(R.id.refresh_wait);
		lastThrough = (TextView) findViewById(R.id.last_through);
		randomCross = (TextView) findViewById(R.id.random_cross);
		initJokeList();
		mJokeList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {

					List<JokeData> list;
					String jokeId;

					{
						// The instance initializer runs on the thread that creates the task, so
						// the list is captured before doInBackground starts.
						list = ((MainApp) RalveRix.app).dataManager
								.getJokes().get("xiaoTuLastest")
								.getJokeDataList();
					}

					@Override
					protected Void doInBackground(Void... params) {

						// An empty feed leaves jokeId null, and onPostExecute then skips the
						// banner entirely.
						if (list.size() > 0) {
							jokeId = list.get(0).getId();
						}

						((MainApp) RalveRix.app).dataManager
								.getJokes().get("xiaoTuLastest").ResetJoke(false);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Read the list again after the reset, so the adapter is bound to whatever
						// list the feed holds now.
						list = ((MainApp) RalveRix.app).dataManager
								.getJokes().get("xiaoTuLastest")
								.getJokeDataList();
						mJokeAdapter.setItemList(list);
						mJokeAdapter.notifyDataSetChanged();
						mJokeList.stopRefresh();

						if (jokeId != null) {
							// If the top id is unchanged, nothing new arrived and the banner shows
							// its current text. If it changed, the banner reads "更新成功" and a
							// rating refresh action is recorded. In both cases the list jumps to
							// the top.
							if (list.get(0).getId().equals(jokeId)) {

								randomCross.setVisibility(View.VISIBLE);
								Message message = new Message();
								message.what = RANDOM_CROSS;
								// After 2000 ms handler receives RANDOM_CROSS and hides the
								// banner.
								handler.sendMessageDelayed(message, 2000);
								mJokeList.setSelection(0);
							} else {

								randomCross.setText("更新成功");
								randomCross.setVisibility(View.VISIBLE);
								Message message = new Message();
								message.what = RANDOM_CROSS;
								handler.sendMessageDelayed(message, 2000);
								mJokeList.setSelection(0);
								RatingURLControl.getInstance().setRefreshAction(getContext());
							}
						}
					}

				}.execute();

			}

			@Override
			public void onLoadMore() {
				// ResetJoke(true) fetches the next page on a background thread. onPostExecute then
				// moves that page from new_list onto the end of the displayed list.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						((MainApp) RalveRix.app).dataManager
								.getJokes().get("xiaoTuLastest")
								.ResetJoke(true);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {

						ServerData jokeList = ((MainApp) RalveRix.app).dataManager
								.getJokes().get("xiaoTuLastest");
						// When new_list is null or empty, nothing is appended, but loading still
						// stops and the list is redrawn.
						if (jokeList.getNew_list() != null
								&& jokeList.getNew_list().size() > 0) {

							jokeList.getJokeDataList().addAll(
									jokeList.getNew_list());
							// Clearing new_list keeps the same page from being appended again on
							// the next load.
							jokeList.getNew_list().clear();
						}

						mJokeList.stopLoadMore();
						mJokeAdapter.notifyDataSetChanged();
						RatingURLControl.getInstance().setRefreshAction(getContext());
					}
				}.execute();
			}
		});

		mJokeList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					isScoll = false;
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					isScoll = true;
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				((MainApp) RalveRix.app).dataManager
						.getJokes().get("xiaoTuLastest")
						.SetItemVisibility(firstVisibleItem, firstVisibleItem
								+ visibleItemCount);

			}

		});

		msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (mJokeAdapter != null) {
					mJokeAdapter.notifyDataSetChanged();
					notifyPictureDownloaded();
				}
				super.handleMessage(msg);
			}
		};

		// The callback is registered under CALL_ABLE_NORMAL. Each download sends message 0 to
		// msgHandler, so the redraw happens on that handler's thread and not on the thread that
		// did the download.
		MainApp.imageMgr.addImageDownloadCallable(
				CALL_ABLE_NORMAL, new ImageMgr.ImageDownloadCallable() {

					@Override
					public void onImageDownloaded(String url) {

						msgHandler.sendEmptyMessage(0);
					}
				});

		((MainApp) RalveRix.app).dataManager.getJokes().get(
				"xiaoTuLastest").SetItemVisibility(
				mJokeList.getFirstVisiblePosition(),
				mJokeList.getLastVisiblePosition());

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LAST_THROUGH:
					lastThrough.setVisibility(View.GONE);
					// falls through: randomCross is hidden as well
				case RANDOM_CROSS:
					randomCross.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};
		// The host Activity is cast to MainActivity.JokeDataChangedCallback, so a host that does
		// not implement it throws ClassCastException when the banner is tapped.
		randomCross.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.JokeDataChangedCallback callback = (MainActivity.JokeDataChangedCallback) mContext;
				callback.jumpToRandomPage();
				randomCross.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * The key this view uses to register its download callback with imageMgr.
	 */
	public static int CALL_ABLE_NORMAL = 4;

	public interface PictureDownloadedCallable{
		public void callback();
	}
	
	/**
	 * Does nothing while no callable is set.
	 */
	private static void notifyPictureDownloaded(){
		if(callable != null){
			callable.callback();
		}
	}
	
	/**
	 * On a repeated call the existing adapter gets the new list; a null feed list leaves the
	 * adapter as it was.
	 */
	private void initJokeList() {

		List<JokeData> jokes = ((MainApp) RalveRix.app).dataManager
				.getJokes().get("xiaoTuLastest")
				.getJokeDataList();
		if (jokes != null) {

			if (mJokeAdapter != null) {

				mJokeAdapter.setItemList(jokes);
			}

			else {

				mJokeAdapter = new JokeListAdapter(mContext, jokes, null);
				mJokeList.setAdapter(mJokeAdapter);
			}
		}
		// The saved position must be loaded before setSelection uses mPosition.
		initPosition();
		mJokeList.setSelection(mPosition);

		Setting.getIntence().addAdapterSetting(mJokeAdapter);
	}

	/**
	 * Same steps as pull-to-refresh, plus the refresh_wait overlay, which is shown before the task
	 * starts and hidden once it completes.
	 */
	@Override
	public void refresh() {

		mRefreshWait.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Void>() {

			List<JokeData> list;
			String jokeId;

			{
				list = ((MainApp) RalveRix.app).dataManager
						.getJokes().get("xiaoTuLastest")
						.getJokeDataList();
			}

			@Override
			protected Void doInBackground(Void... params) {

				if (list.size() > 0) {
					jokeId = list.get(0).getId();
				}

				((MainApp) RalveRix.app).dataManager
						.getJokes().get("xiaoTuLastest").ResetJoke(false);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				list = ((MainApp) RalveRix.app).dataManager
						.getJokes().get("xiaoTuLastest")
						.getJokeDataList();

				mJokeAdapter.setItemList(list);
				mJokeAdapter.notifyDataSetChanged();

				mJokeList.stopRefresh();
				mRefreshWait.setVisibility(View.GONE);

				if (jokeId != null) {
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
						RatingURLControl.getInstance().setRefreshAction(getContext());
					}
				}
			}

		}.execute();

	}

	@Override
	public void onReadModeChange(int mode) {
		// Any mode other than READ_MODE_DAY gets the night background.
		if (mode == Setting.READ_MODE_DAY) {
			mJokeList.setBackgroundResource(R.color.all_background_color);
		}

		else {
			mJokeList
					.setBackgroundResource(R.color.all_background_color_night);
		}
	}

	public void viewChange() {

		mJokeAdapter.notifyDataSetChanged();
	}

	public void showFloatTextRemind() {
	}

	/**
	 * A missing key defaults to 1, and a stored 0 is also turned into 1. For example, saving at
	 * row 0 restores to row 1.
	 */
	public void initPosition() {

		SharedPreferences positionSharedPreferences = mContext
				.getSharedPreferences("position_table", 108);
		mPosition = positionSharedPreferences.getInt(POSITION, 1);
		if (mPosition == 0) {
			mPosition = 1;
		}
	}

	public void savePosition() {

		// Only the first visible index is kept, not the pixel offset within that row.
		mPosition = mJokeList.getFirstVisiblePosition();
		SharedPreferences positionSharedPreferences = mContext
				.getSharedPreferences("position_table", 108);
		// commit() writes synchronously, so the value is on disk before this method returns.
		positionSharedPreferences.edit().putInt(POSITION, mPosition).commit();
	}

	public boolean isScoll() {
		return isScoll;
	}
}
