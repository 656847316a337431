/*
 * Shows the "vedioRandom" joke list from the app's shared data manager in an XListView and keeps
 * the view and that data in step. Pull-to-refresh and refresh() reset the list in a background
 * task and rebind the adapter on the UI thread. Load-more appends the data source's new_list to
 * its joke list. Scroll events report the visible range to the data source. Image downloads reach
 * the adapter through msgHandler, which also fires the static picture callback, and a second
 * handler hides the hint labels after a delay.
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
import com.renletia.XiaoNiMei.ServerData;
import com.renletia.XiaoNiMei.Setting;
import com.renletia.XiaoNiMei.view.listview.XListView;

import java.util.List;

public class RandomVedioJokeFragment extends FrameLayout implements Main_XiaoHuaActivity.IRefreshData, Setting.ISettingReadMode {
	
	
	private XListView mJokeList;
	private View mRefreshWait;
	private TextView randomCross;
	private TextView lastThrough;
	private Handler handler;
	/**
	 * Message codes for handler: LAST_THROUGH hides both hint labels, while RANDOM_CROSS hides
	 * only randomCross.
	 */
	protected static final int RANDOM_CROSS = 0;
	protected static final int LAST_THROUGH = 1;
	
	private Activity mContext;
	private JokeListAdapter mJokeAdapter=null;
	private Handler msgHandler=null;
	/**
	 * Static, so every instance shares it; notifyPictureDownloaded calls it after each
	 * download-driven adapter update, but only when it is set.
	 */
	public static ImageJokeFragment.PictureDownloadedCallable callable;
	/**
	 * Key under which this view registers its download callback with imageMgr; the recommend-image
	 * view registers under 6.
	 */
	public static int VEDIO_CALL_ABLE_RANDOM=8;
	
	/**
	 * True from a touch scroll until the list goes idle. A fling leaves it unchanged, so a touch,
	 * fling, idle sequence reads true, true, false.
	 */
	private boolean isScoll;
	
	public RandomVedioJokeFragment(Activity context) {
		super(context);
		mContext = context;
		initView(context);
	}
	public RandomVedioJokeFragment(Activity context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}
	public RandomVedioJokeFragment(Activity context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initView(context);
	}
	
	/**
	 * Order matters here: initJokeList binds the adapter before the listeners that use it are set,
	 * and msgHandler exists before the download callback that posts to it is registered.
	 */
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.list_joke, this, true);
		mRefreshWait=findViewById(R.id.refresh_wait);
		mJokeList = (XListView)findViewById(R.id.main_joke_list);
		mJokeList.setPullLoadEnable(true);
		
		initJokeList();	
		randomCross=(TextView) findViewById(R.id.random_show);
		lastThrough=(TextView) findViewById(R.id.last_through);
		
		mJokeList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Field initialisers run when the task is built on the UI thread, so list is the
				// list held before ResetJoke(false) runs in the background.
				new AsyncTask<Void, Void, Void>() {
					List<JokeData> list = ((MainApp) RalveRix.app).dataManager.getJokes().get(
							"vedioRandom").getJokeDataList();
					String jokeId=null;
					@Override
					protected Void doInBackground(Void... params) {
						((MainApp) RalveRix.app).dataManager.getJokes().get("vedioRandom").ResetJoke(false);
						// jokeId is the first id of that list, read after the reset; an empty list
						// leaves it null, and then no hint is shown.
						if (list.size() > 0) {
							jokeId = list.get(0).getId();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mJokeAdapter.setItemList(((MainApp) RalveRix.app).dataManager.getJokes().get("vedioRandom").getJokeDataList());
						mJokeAdapter.notifyDataSetChanged();
						mJokeList.stopRefresh();
						// If the first row after rebinding has that same id, the random-cross
						// label appears and a RANDOM_CROSS message hides it 5000 ms later.
						if (jokeId != null && ((JokeData) mJokeAdapter.getItem(0)).getId().equals(jokeId)) {
							randomCross.setVisibility(View.VISIBLE);
							Message message = new Message();
							message.what = RANDOM_CROSS;
 							handler.sendMessageDelayed(message, 5000);
 						} 
						
					}
				}.execute();
			}
			
			@Override
			public void onLoadMore() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						((MainApp) RalveRix.app).dataManager.getJokes().get("vedioRandom")
								.ResetJoke(true);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						ServerData server = ((MainApp) RalveRix.app).dataManager.getJokes().get(
								"vedioRandom");
						// A null or empty new_list leaves the list as it is. Clearing it after the
						// append stops a later load from adding the same batch twice.
						if (server.getNew_list() != null && server.getNew_list().size() > 0) {
							server.getJokeDataList().addAll(server.getNew_list());
							server.getNew_list().clear();
						}

						mJokeList.stopLoadMore();
						mJokeAdapter.notifyDataSetChanged();
					}
				}.execute();
			}
		});
		
		mJokeList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isScoll = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isScoll = true;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				((MainApp) RalveRix.app).dataManager.getJokes().get("vedioRandom")
						.SetItemVisibility(firstVisibleItem, firstVisibleItem + visibleItemCount);
			}
		});		
		
		// Handler() binds to the looper of the thread running the constructor, so download
		// callbacks from any thread become adapter updates on that thread.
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
		
		((MainApp) RalveRix.app).imageMgr.addImageDownloadCallable(VEDIO_CALL_ABLE_RANDOM, new ImageMgr.ImageDownloadCallable() {
			@Override
			public void onImageDownloaded(String url) {
				msgHandler.sendEmptyMessage(0);
			}
		});
		
		((MainApp) RalveRix.app).dataManager.getJokes().get("vedioRandom").SetItemVisibility(mJokeList.getFirstVisiblePosition(), mJokeList.getLastVisiblePosition());
	
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LAST_THROUGH:
					lastThrough.setVisibility(View.GONE);
					// falls through: hiding the last-through hint also hides the random hint
				case RANDOM_CROSS:
					randomCross.setVisibility(View.GONE);
				}
			}
		};
	}
	
	/**
	 * Reuses an existing adapter by swapping its list, or else creates one and attaches it to the
	 * list view; a null list binds nothing. The adapter is then registered with Setting.
	 */
	private void initJokeList(){
		List<JokeData> jokes = ((MainApp) RalveRix.app).dataManager.getJokes().get("vedioRandom").getJokeDataList();
		if (jokes != null) {
			if (mJokeAdapter != null) {
				mJokeAdapter.setItemList(jokes);
			} else {
				mJokeAdapter = new JokeListAdapter(mContext, jokes, null);
				mJokeList.setAdapter(mJokeAdapter);
			}
		}
		mJokeList.setSelection(1);
		Setting.getIntence().addAdapterSetting(mJokeAdapter);
	}
	
	@Override
	public void refresh() {
		
		new AsyncTask<Void, Void, Void>() {
			List<JokeData> list=((MainApp) RalveRix.app).dataManager.getJokes().get("vedioRandom").getJokeDataList();
			String jokeId=null;
			@Override
			protected Void doInBackground(Void... params) {
				((MainApp) RalveRix.app).dataManager.getJokes().get("vedioRandom").ResetJoke(false);
				if(list.size()>0){
					jokeId=list.get(0).getId();
				}
				return null;
			}
			
		@Override
		protected void onPostExecute(Void result) {
			mJokeAdapter.setItemList(((MainApp) RalveRix.app).dataManager.getJokes().get("vedioRandom").getJokeDataList());
			mJokeAdapter.notifyDataSetChanged();
			mJokeList.stopRefresh();
			mRefreshWait.setVisibility(View.GONE);
			if (jokeId != null && ((JokeData) mJokeAdapter.getItem(0)).getId().equals(jokeId)) {
				randomCross.setVisibility(View.VISIBLE);
				Message message = new Message();
				message.what = RANDOM_CROSS;
				handler.sendMessageDelayed(message, 5000);
				mJokeList.setSelection(0);
			} 
		}
		}.execute();
		
	}

	/**
	 * Any mode other than READ_MODE_DAY gets the night background.
	 */
	@Override
	public void onReadModeChange(int mode) {
		if (mode == Setting.READ_MODE_DAY) {
			mJokeList.setBackgroundResource(R.color.all_background_color);
		} else {
			mJokeList.setBackgroundResource(R.color.all_background_color_night);
		}
	}
	
	public void viewChange(){
		mJokeAdapter.notifyDataSetChanged();
	}
	
	public boolean isScoll(){
		return isScoll;
	}
	
	/**
	 * Static because callable is static; a null callable makes this a no-op.
	 */
	private static void notifyPictureDownloaded(){
		if(callable!=null){
			callable.callback();
		}
	}
}
