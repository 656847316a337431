/*
 * Shows the shared "vedioRecommend" video list, or the test panel while test_finished is false,
 * with the same refresh, load-more, image-callback and test-button flow as the text recommend
 * view. Its reloads remember the id of the top item before ResetJoke; if the top id is the same
 * afterwards, a randomCross banner shows and handler1 hides it after 5000 ms, otherwise the
 * refresh is reported to RatingURLControl. The scroll listener also tells the data source which
 * rows are on screen. Image and test messages go through msgHandler, and the banner timer goes
 * through handler1.
 */
package com.renletia.XiaoNiMei.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.RalveRix.ClientLog;
import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.ImageMgr;
import com.RalveRix.XiaoNiMei.JokeData;
import com.renletia.XiaoNiMei.JokeListAdapter;
import com.renletia.XiaoNiMei.JokePointActivity;
import com.renletia.XiaoNiMei.JokePointTestManager;
import com.renletia.XiaoNiMei.MainApp;
import com.renletia.XiaoNiMei.Main_XiaoHuaActivity;
import com.renletia.XiaoNiMei.R;
import com.renletia.XiaoNiMei.RatingURLControl;
import com.renletia.XiaoNiMei.ServerData;
import com.renletia.XiaoNiMei.Setting;
import com.renletia.XiaoNiMei.view.listview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 趣图--推荐--视频 vedioRecommend
 * 
 */
public class RecommendVedioJokeFragment extends FrameLayout implements Main_XiaoHuaActivity.IRefreshData, Setting.ISettingReadMode {
	
	/**
	 * Message codes for handler1; each hides one or more banners.
	 */
	protected static final int RANDOM_CROSS = 0;
	protected static final int LAST_THROUGH = 1;
	/**
	 * Public and not final, unlike the text view's key; it is read once, when initView registers
	 * the image callback.
	 */
	public static int CALL_ABLE_RECOMMEND_VEDIO = 9;

	public static ImageJokeFragment.PictureDownloadedCallable callable;

	private XListView mJokeList;
	private JokeListAdapter mJokeAdapter = null;
	/**
	 * Receives the delayed messages that hide randomCross or lastThrough.
	 */
	private Handler handler1;

	private Activity mContext;
	
	/**
	 * Null until initView assigns it, after the scroll listener is set and before the image
	 * callback is registered.
	 */
	private Handler msgHandler = null;
	private View mRefreshWait;
	private View main;
	private View jokeTest;
	private TextView jokeTestHint;
	private TextView jokeTestExplainImage1;
	private TextView jokeTestExplainImage2;
	private TextView jokeTestExplainImage3;
	
	private ImageView toTestButton;
	private TextView randomCross;
	private TextView lastThrough;
	private boolean isScoll;
	
	public RecommendVedioJokeFragment(Activity context) {
		super(context);
		mContext = context;
		initView(context);
	}
	
	public RecommendVedioJokeFragment(Activity context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}
	
	public RecommendVedioJokeFragment(Activity context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView(context);
	}
	
	private void initView(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.list_joke, this, true);
		mJokeList = (XListView) findViewById(R.id.main_joke_list);
		mJokeList.setPullLoadEnable(true);
		
		mRefreshWait = findViewById(R.id.refresh_wait);
		
		main = findViewById(R.id.main);
		
		jokeTest = findViewById(R.id.joke_test);
		if(Setting.getIntence().getReadMode() == Setting.READ_MODE_NIGHT){
			jokeTest.setBackgroundColor(getResources().getColor(R.color.all_background_color_night));
		}
		
		randomCross = (TextView) findViewById(R.id.random_show);
		lastThrough = (TextView) findViewById(R.id.last_through);

		jokeTestHint = (TextView) findViewById(R.id.joke_test_hint);
		jokeTestExplainImage1 = (TextView) findViewById(R.id.joke_test_explain_image1);
		jokeTestExplainImage2 = (TextView) findViewById(R.id.joke_test_explain_image2);
		jokeTestExplainImage3 = (TextView) findViewById(R.id.joke_test_explain_image3);
		
		toTestButton = (ImageView) findViewById(R.id.to_test_button);
		
		initJokeList();
		SharedPreferences sp = mContext.getSharedPreferences("joke_point_tab", Context.MODE_PRIVATE);
		// Unlike the text view there is no appid check: the test panel shows whenever
		// test_finished is false or missing.
		if(sp.getBoolean("test_finished", false)){
			main.setVisibility(View.VISIBLE);
			jokeTest.setVisibility(View.GONE);
		}else{
			main.setVisibility(View.GONE);
			jokeTest.setVisibility(View.VISIBLE);
		}
		
		mJokeList.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				new AsyncTask<Void,Void,Void>(){
					String jokeId;
					// Captured when the task is built on the UI thread, before ResetJoke runs, so
					// it holds the list reference from before the reload.
					List<JokeData> list = ((MainApp)RalveRix.app).dataManager.getJokes().get("vedioRecommend").getJokeDataList();
					@Override
					protected Void doInBackground(Void... params) {
						if(list.size()>0){
							// An empty list leaves jokeId null, and then onPostExecute skips both
							// the banner and the rating report.
							jokeId = list.get(0).getId();
						}
						((MainApp)RalveRix.app).dataManager.getJokes().get("vedioRecommend").ResetJoke(false);
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						mJokeAdapter.setItemList(((MainApp)RalveRix.app).dataManager.getJokes().get("vedioRecommend").getJokeDataList());
						mJokeAdapter.notifyDataSetChanged();
						mJokeList.stopRefresh();
						if(jokeId != null){
							// Compares the top of the captured list with the remembered id. If
							// ResetJoke refilled that same list and the top id is unchanged, no
							// new item came in at the top, so randomCross shows and a RANDOM_CROSS
							// message hides it 5000 ms later.
							if(list.get(0).getId().equals(jokeId)){
								randomCross.setVisibility(View.VISIBLE);
								Message message=new Message();
								message.what=RANDOM_CROSS;
								handler1.sendMessageDelayed(message, 5000);
							}else{
								RatingURLControl.getInstance().setRefreshAction(context);
							}
						}
					}
					
				}.execute();
			}
			
			@Override
			public void onLoadMore() {
				new AsyncTask<Void,Void,Void>(){

					@Override
					protected Void doInBackground(Void... params) {
						((MainApp)RalveRix.app).dataManager.getJokes().get("vedioRecommend").ResetJoke(true);
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						ServerData dataManager = ((MainApp)RalveRix.app).dataManager.getJokes().get("vedioRecommend");
						
						// Appends the new page to the main list and clears it, so the rows are not
						// appended twice; a null or empty page changes nothing.
						if(dataManager.getNew_list() != null && dataManager.getNew_list().size() > 0){
							dataManager.getJokeDataList().addAll(dataManager.getNew_list());
							dataManager.getNew_list().clear();
						}
						mJokeList.stopLoadMore();
						mJokeAdapter.notifyDataSetChanged();
						RatingURLControl.getInstance().setRefreshAction(context);
					}
					
				}.execute();
			}
		});
		
		mJokeList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isScoll = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isScoll = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				((MainApp)RalveRix.app).dataManager.getJokes().get("vedioRecommend").SetItemVisibility(firstVisibleItem,firstVisibleItem + visibleItemCount);
			}
		});
		
		// Case 0 checks mJokeAdapter for null before redrawing; case 10 is the last case, so it
		// has no break.
		msgHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					if(mJokeAdapter != null){
						mJokeAdapter.notifyDataSetChanged();
						notifyPictureDownloaded();
					}
					break;
				case 10://去做测试
					//友盟统计
                	MobclickAgent.onEvent(getContext(), "xiaovideo_recommend_btn_press");
					
					Intent intent = new Intent(mContext,JokePointActivity.class);
                	mContext.startActivity(intent);
				}
			}
			
		};
		// 添加图片下载事件
		MainApp.imageMgr.addImageDownloadCallable(CALL_ABLE_RECOMMEND_VEDIO,
				new ImageMgr.ImageDownloadCallable() {

					@Override
					public void onImageDownloaded(String src) {
						// Every image download, whatever its src, becomes message 0 on the UI
						// thread.
						msgHandler.sendEmptyMessage(0);
					}

				});
		
		((MainApp)RalveRix.app).dataManager.getJokes().get("vedioRecommend").SetItemVisibility(mJokeList.getFirstVisiblePosition(), mJokeList.getLastVisiblePosition());
		
		toTestButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled until viewChange re-enables it.
				toTestButton.setEnabled(false); // 连点两次只开一个测试
				new Thread(new Runnable(){

					@Override
					public void run() {
						// The manager is created on a worker thread only when the app field is
						// null, and message 10 then opens the activity on the UI thread.
						if(((MainApp)RalveRix.app).jokePointTestManager==null){
							((MainApp)RalveRix.app).jokePointTestManager = new JokePointTestManager(mContext.getApplicationContext());
						}
						msgHandler.sendEmptyMessage(10);
					}
					
				}).start();
				ClientLog.createLog()
				.setDatatype("jptest")
				.setDataitem("start")
				.setAttrs("sr", "tab")
				.send(true);
			}
		});
		
		// Assigned last in initView; it is used only from onPostExecute, after a reload has
		// finished.
		handler1=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// LAST_THROUGH has no break, so it hides lastThrough and then randomCross;
				// RANDOM_CROSS hides only randomCross.
				case LAST_THROUGH:
					 lastThrough.setVisibility(View.GONE);
				case RANDOM_CROSS:
					 randomCross.setVisibility(View.GONE);
					 break;
				}
			}
			
		};
	}
	
	/**
	 * Shows the list and hides the test panel.
	 */
	public void visualize(){
		main.setVisibility(View.VISIBLE);
		jokeTest.setVisibility(View.GONE);
	}
	
	/**
	 * When the shared list is null no adapter is built, yet setSelection(1) and addAdapterSetting
	 * still run.
	 */
	private void initJokeList() {
		List<JokeData> jokes = (((MainApp) RalveRix.app).dataManager.getJokes().get("vedioRecommend")).getJokeDataList();
		if (jokes != null) {
			if(mJokeAdapter != null){
				mJokeAdapter.setItemList(jokes);
			}else{
				mJokeAdapter = new JokeListAdapter(mContext,jokes,null) ;
				mJokeList.setAdapter(mJokeAdapter);
			}
		}
		mJokeList.setSelection(1);
		Setting.getIntence().addAdapterSetting(mJokeAdapter);
	}
	
	@Override
	public void refresh() {
		// Same reload as pull-to-refresh, with the wait view shown until it ends; it jumps to
		// position 0 only when the top item is unchanged.
		mRefreshWait.setVisibility(View.VISIBLE);
		new AsyncTask<Void,Void,Void>(){
			String jokeId;
			List<JokeData> list = ((MainApp)RalveRix.app).dataManager.getJokes().get("vedioRecommend").getJokeDataList();
			@Override
			protected Void doInBackground(Void... params) {
				if(list.size()>0){
					jokeId = list.get(0).getId();
				}
				((MainApp)RalveRix.app).dataManager.getJokes().get("vedioRecommend").ResetJoke(false);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				mJokeAdapter.setItemList(((MainApp)RalveRix.app).dataManager.getJokes().get("vedioRecommend").getJokeDataList());
				mJokeAdapter.notifyDataSetChanged();
				mJokeList.stopRefresh();
				mRefreshWait.setVisibility(View.GONE);
				if(jokeId != null){
					if(list.get(0).getId().equals(jokeId)){
						randomCross.setVisibility(View.VISIBLE);
						Message message=new Message();
						message.what=RANDOM_CROSS;
						handler1.sendMessageDelayed(message, 5000);
						// Jumps to position 0 so the unchanged top item and the banner are in
						// view.
						mJokeList.setSelection(0);
					}else{
						RatingURLControl.getInstance().setRefreshAction(RecommendVedioJokeFragment.this.getContext());
					}
				}
			}
			
		}.execute();
	}

	@Override
	public void onReadModeChange(int readMode) {
		// Any mode other than READ_MODE_DAY gets the night colors for both the list and the test
		// panel.
		if(readMode == Setting.READ_MODE_DAY){
			jokeTest.setBackgroundColor(getResources().getColor(R.color.all_background_color));
			mJokeList.setBackgroundResource(R.color.all_background_color);
		}else{
			mJokeList.setBackgroundResource(R.color.all_background_color_night);
			jokeTest.setBackgroundColor(getResources().getColor(R.color.all_background_color_night));
		}
		
	}

	/**
	 * Called when the test page closes, so the user can take the test again.
	 */
	public void viewChange() {
		mJokeAdapter.notifyDataSetChanged();
		toTestButton.setEnabled(true); // 测试页关闭回到这里，可再次去做测试
	}

	public boolean isScoll() {
		return isScoll;
	}

	/**
	 * Forwards a downloaded-image event to the shared static callable, if one is set.
	 */
	private static void notifyPictureDownloaded() {
		if (callable != null) {
			callable.callback();
		}
	}
	
}
