/*
 * Shows the shared "xiaoHuaRecommend" joke list, or a panel asking the user to take a test, as a
 * FrameLayout that other code drives through refresh, visualize and viewChange. Pull-to-refresh,
 * load-more and refresh all run ResetJoke on an AsyncTask worker thread and update the adapter and
 * list only in onPostExecute, on the UI thread. Image downloads and the test button's worker
 * thread reach the UI through one Handler: message 0x121 redraws the list and fires the static
 * callable, and message 10 opens JokePointActivity. The adapter is also registered with Setting so
 * it follows read-mode changes.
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
import com.renletia.XiaoNiMei.SwitchVars;
import com.renletia.XiaoNiMei.view.listview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 趣图--推荐--段子
 * 
 */
public class RecommendTextJokeFragment extends FrameLayout implements Main_XiaoHuaActivity.IRefreshData, Setting.ISettingReadMode {

	/**
	 * Key under which this view registers its image-download callback with MainApp.imageMgr; the
	 * video fragment registers under 9.
	 */
	public final static int CALL_ABLE_RECOMMEND_TEXT = 3;
	private final static String TEXT_RANDOM_JOKE_FLAG = "text_random";

	/**
	 * Static, so it is shared by every instance; it may be null, and notifyPictureDownloaded
	 * checks for that before calling it.
	 */
	public static ImageJokeFragment.PictureDownloadedCallable callable;

	private XListView mJokeList;
	private JokeListAdapter mJokeAdapter = null;

	private Activity mContext;
	
	private Handler handler;
	
	private View mRefreshWait;
	private View main;
	
	//做测试时需要用到
	private View jokeTest;
	private TextView jokeTestHint;
	private TextView jokeTestExplainImage1;
	private TextView jokeTestExplainImage2;
	private TextView jokeTestExplainImage3;
	
	private ImageView toTestButton;
	
	/**
	 * Set true on a touch scroll and false on idle; a fling leaves it unchanged, so it stays true
	 * while a drag turns into a fling.
	 */
	private boolean isScoll;

	/**
	 * Each constructor stores the Activity before calling initView, because initView reads
	 * mContext for the preferences, the adapter and the test activity.
	 */
	public RecommendTextJokeFragment(Activity context) {
		super(context);
		mContext = context;
		initView(context);
	}

	public RecommendTextJokeFragment(Activity context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	public RecommendTextJokeFragment(Activity context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView(context);
	}

	/**
	 * Runs once from each constructor: it inflates list_joke into this view, builds the adapter,
	 * picks the visible panel and wires every listener.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.list_joke, this, true);
		mJokeList = (XListView) findViewById(R.id.main_joke_list);
		mJokeList.setPullLoadEnable(true);
		
		mRefreshWait = findViewById(R.id.refresh_wait);
		
		main = findViewById(R.id.main);
		
		jokeTest = findViewById(R.id.joke_test);
		// Only night mode is set here; in day mode the test panel keeps its current background
		// until onReadModeChange runs.
		if(Setting.getIntence().getReadMode() == Setting.READ_MODE_NIGHT){
			jokeTest.setBackgroundColor(getResources().getColor(R.color.all_background_color_night));
		}
		jokeTestHint = (TextView) findViewById(R.id.joke_test_hint);
		jokeTestExplainImage1 = (TextView) findViewById(R.id.joke_test_explain_image1);
		jokeTestExplainImage2 = (TextView) findViewById(R.id.joke_test_explain_image2);
		jokeTestExplainImage3 = (TextView) findViewById(R.id.joke_test_explain_image3);
		
		toTestButton = (ImageView) findViewById(R.id.to_test_button);
		
		
		// Builds mJokeAdapter, which the refresh, load-more and handler code below use without a
		// null check.
		initJokeList();
		SharedPreferences sp = mContext.getSharedPreferences("joke_point_tab", Context.MODE_PRIVATE);
		// The test panel replaces the list only when appid is not SwitchVars.Selector.NvShen and
		// test_finished in joke_point_tab is false; a missing key counts as false.
		if(SwitchVars.appid != SwitchVars.Selector.NvShen && !sp.getBoolean("test_finished", false)){
			main.setVisibility(View.GONE);
			jokeTest.setVisibility(View.VISIBLE);
		}else{
			main.setVisibility(View.VISIBLE);
			jokeTest.setVisibility(View.GONE);
		}
		
		mJokeList.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() { 
				new AsyncTask<Void,Void,Void>(){

					@Override
					protected Void doInBackground(Void... params) {
						((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoHuaRecommend").ResetJoke(false);
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						// Reads the list again after ResetJoke instead of reusing the old
						// reference, so the adapter gets whatever list ServerData holds now.
						mJokeAdapter.setItemList(((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoHuaRecommend").getJokeDataList());
						mJokeAdapter.notifyDataSetChanged();
						mJokeList.stopRefresh();
						RatingURLControl.getInstance().setRefreshAction(RecommendTextJokeFragment.this.getContext());
					}
					
				}.execute();
			}
			
			@Override
			public void onLoadMore() {
				new AsyncTask<Void,Void,Void>(){

					@Override
					protected Void doInBackground(Void... params) {
						((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoHuaRecommend").ResetJoke(true);
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						ServerData dataManager = ((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoHuaRecommend");
						
						// Load-more results arrive in getNew_list; they are appended to the main
						// list and then cleared, so a second pass does not add them again. A null
						// or empty new list leaves the data as it is.
						if(dataManager.getNew_list() != null && dataManager.getNew_list().size() > 0){
							dataManager.getJokeDataList().addAll(dataManager.getNew_list());
							dataManager.getNew_list().clear();
						}
						mJokeList.stopLoadMore();
						mJokeAdapter.notifyDataSetChanged();
						RatingURLControl.getInstance().setRefreshAction(RecommendTextJokeFragment.this.getContext());
					}
					
				}.execute();
			}
		});
		// 添加图片下载事件
		MainApp.imageMgr.addImageDownloadCallable(CALL_ABLE_RECOMMEND_TEXT,
				new ImageMgr.ImageDownloadCallable() {

					@Override
					public void onImageDownloaded(String src) {
						// Any downloaded image, whatever its src, becomes one 0x121 message, and
						// the whole list is redrawn on the UI thread.
						Message msg = new Message();
						msg.what = 0x121;
						handler.sendMessage(msg);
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
				
			}
		});
		// Built inside initView, so it handles messages on the thread that ran the constructor;
		// the worker thread and the image callback post to it instead of touching views.
		handler = new Handler(){
			
			@Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0x121:
                    mJokeAdapter.notifyDataSetChanged();
                    notifyPictureDownloaded();
                	break;
                // Case 10 falls through to default, which only breaks, so the message ends once
                // the activity is started.
                case 10://去做测试
                	//友盟统计
                	MobclickAgent.onEvent(getContext(), "xiaohua_recommend_btn_press");
                	
                	Intent intent = new Intent(mContext,JokePointActivity.class);
                	mContext.startActivity(intent);
                default:
                	break;
                }
            }
		};
		toTestButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toTestButton.setEnabled(false); // 连点两次只开一个测试
				// The test manager is created off the UI thread, and only when the app field is
				// still null; message 10 then opens the activity back on the UI thread.
				new Thread(new Runnable(){

					@Override
					public void run() {
						if(((MainApp)RalveRix.app).jokePointTestManager==null){
							((MainApp)RalveRix.app).jokePointTestManager = new JokePointTestManager(mContext.getApplicationContext());
						}
						handler.sendEmptyMessage(10);
					}
					
				}).start();
				// The log is sent right after the thread starts, before the activity has opened.
				ClientLog.createLog()
				.setDatatype("jptest")
				.setDataitem("start")
				.setAttrs("sr", "tab")
				.send(true);
			}
		});
		
	}
	
	/**
	 * Switches from the test panel to the list, the reverse of the choice made in initView.
	 */
	public void visualize(){
		main.setVisibility(View.VISIBLE);
		jokeTest.setVisibility(View.GONE);
	}

	/**
	 * When the shared list is null no adapter is built, but setSelection(1) and addAdapterSetting
	 * still run.
	 */
	private void initJokeList() {
		List<JokeData> jokes = ((MainApp) RalveRix.app).dataManager.getJokes().get("xiaoHuaRecommend").getJokeDataList();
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
		mRefreshWait.setVisibility(View.VISIBLE);
		new AsyncTask<Void,Void,Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoHuaRecommend").ResetJoke(false);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				mJokeAdapter.setItemList(((MainApp)RalveRix.app).dataManager.getJokes().get("xiaoHuaRecommend").getJokeDataList());
				mJokeAdapter.notifyDataSetChanged();
				mJokeList.stopRefresh();
				mRefreshWait.setVisibility(View.GONE);
				RatingURLControl.getInstance().setRefreshAction(RecommendTextJokeFragment.this.getContext());
				mJokeList.setSelection(0);
			}
			
		}.execute();
		
	}

	private static void notifyPictureDownloaded() {
		if (callable != null) {
			callable.callback();
		}
	}


	@Override
	public void onReadModeChange(int readMode) {
		if(readMode == Setting.READ_MODE_DAY){
			jokeTest.setBackgroundColor(getResources().getColor(R.color.all_background_color));
			mJokeList.setBackgroundResource(R.color.all_background_color);
		}else{
			jokeTest.setBackgroundColor(getResources().getColor(R.color.all_background_color_night));
			mJokeList.setBackgroundResource(R.color.all_background_color_night);
		}
		
	}

	/**
	 * Redraws the list and re-enables the test button that onClick disabled.
	 */
	public void viewChange() {
		mJokeAdapter.notifyDataSetChanged();
		toTestButton.setEnabled(true); // 测试页关闭回到这里，可再次去做测试
	}

	/**
	 * Reports the flag kept by the scroll listener.
	 */
	public boolean isScoll() {
		return isScoll;
	}

}
