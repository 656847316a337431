/*
 * Shows the "xiaoTuRecommend" image joke list in an XListView, but hides it behind a test panel
 * until the "joke_point_tab" preferences record test_finished as true. Refresh and load-more reset
 * the data in a background task and rebind on the UI thread, and each completed refresh or load
 * then calls RatingURLControl.setRefreshAction. msgHandler carries two kinds of work onto the
 * constructing thread: code 0 from image downloads updates the adapter, and code 10 from the test
 * button opens JokePointActivity. visualize swaps the panel for the list, and viewChange
 * re-enables the test button.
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

public class RecommendImageJokeFragment extends FrameLayout implements Main_XiaoHuaActivity.IRefreshData, Setting.ISettingReadMode {
	
	
	private XListView mJokeList;
	private View mRefreshWait;
	private ImageView toTestButton;
	private View main;
	private View jokeTest;
	private TextView jokeTestHint;
	private TextView jokeTestExplainImage1;
	private TextView jokeTestExplainImage2;
	private TextView jokeTestExplainImage3;
	
	private Activity mContext;
	private JokeListAdapter mJokeAdapter=null;
	private Handler msgHandler=null;
	/**
	 * Static and shared by all instances; it is fired after each download-driven adapter update,
	 * but only when set.
	 */
	public static ImageJokeFragment.PictureDownloadedCallable callable;
    /**
     * Key for this view's download callback in imageMgr; the random video view uses 8.
     */
    public static int CALL_ABLE_RECOMMEND_IMAGE=6;
    /**
     * True from a touch scroll until the list goes idle; a fling keeps the previous value.
     */
    private boolean isScoll;
	public RecommendImageJokeFragment(Activity context) {
		super(context);
		mContext = context;
		initView(context);
	}
	public RecommendImageJokeFragment(Activity context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}
	public RecommendImageJokeFragment(Activity context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.list_joke, this, true);
		mJokeList = (XListView)findViewById(R.id.main_joke_list);
		mJokeList.setPullLoadEnable(true);
		mRefreshWait=findViewById(R.id.refresh_wait);
		main=findViewById(R.id.main);
		jokeTest=findViewById(R.id.joke_test);
		// Only night mode is applied here. In day mode the panel keeps its layout background until
		// onReadModeChange sets one.
		if (Setting.getIntence().getReadMode() == Setting.READ_MODE_NIGHT){
			jokeTest.setBackgroundColor(getResources().getColor(R.color.all_background_color_night));
		}
		jokeTestHint=(TextView) findViewById(R.id.joke_test_hint);
		jokeTestExplainImage1=(TextView) findViewById(R.id.joke_test_explain_image1);
		jokeTestExplainImage2=(TextView) findViewById(R.id.joke_test_explain_image2);
		jokeTestExplainImage3=(TextView) findViewById(R.id.joke_test_explain_image3);
		toTestButton=(ImageView) findViewById(R.id.to_test_button);
		
		initJokeList();
		
		
		// The test gate is read once, when the view is built. If the test is finished later, the
		// list appears only through visualize.
		SharedPreferences prefs=mContext.getSharedPreferences("joke_point_tab", Context.MODE_PRIVATE);
		boolean hasTested=prefs.getBoolean("test_finished", false);
		if(hasTested){
			main.setVisibility(View.VISIBLE);
			jokeTest.setVisibility(View.GONE);
		}
		else{
			main.setVisibility(View.GONE);
			jokeTest.setVisibility(View.VISIBLE);
		}
		
		mJokeList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						((MainApp) RalveRix.app).dataManager.getJokes().get("xiaoTuRecommend").ResetJoke(false);
						return null;
					}
					
				@Override
				protected void onPostExecute(Void result) {
					mJokeAdapter.setItemList(((MainApp) RalveRix.app).dataManager.getJokes().get("xiaoTuRecommend").getJokeDataList());
					mJokeAdapter.notifyDataSetChanged();
					mJokeList.stopRefresh();
					// Runs after the rebind, as it also does after load-more and refresh().
					RatingURLControl.getInstance().setRefreshAction(getContext());
				}
				}.execute();
				
			}
			
			@Override
			public void onLoadMore() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						((MainApp) RalveRix.app).dataManager.getJokes().get("xiaoTuRecommend").ResetJoke(true);
						return null;
					}
					
				@Override
				protected void onPostExecute(Void result) {
					ServerData server=((MainApp) RalveRix.app).dataManager.getJokes().get("xiaoTuRecommend");
					// A null or empty new_list leaves the list unchanged. Clearing it after the
					// append stops a later load from adding the same batch twice.
					if(server.getNew_list()!=null&&server.getNew_list().size()>0){
						server.getJokeDataList().addAll(server.getNew_list());
						server.getNew_list().clear();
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
				((MainApp) RalveRix.app).dataManager.getJokes().get("xiaoTuRecommend")
						.SetItemVisibility(firstVisibleItem, firstVisibleItem + visibleItemCount);
			}
		});
		
		// Handler() binds to the constructing thread's looper. Code 0 comes from image downloads
		// and code 10 from the test button's worker thread, so both the adapter update and
		// startActivity run on that looper. Any other code is ignored.
		msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					if (mJokeAdapter != null) {
						mJokeAdapter.notifyDataSetChanged();
						notifyPictureDownloaded();
					}
					break;
				case 10:
					MobclickAgent.onEvent(getContext(), "xiaotu_recommend_btn_press");
					Intent i=new Intent(mContext,JokePointActivity.class);
					mContext.startActivity(i);
					break;
				}
				
			}
		};
		
		((MainApp) RalveRix.app).imageMgr.addImageDownloadCallable(CALL_ABLE_RECOMMEND_IMAGE, new ImageMgr.ImageDownloadCallable() {
			@Override
			public void onImageDownloaded(String url) {
				msgHandler.sendEmptyMessage(0);
			}
		});
		
		((MainApp) RalveRix.app).dataManager.getJokes().get("xiaoTuRecommend")
		.SetItemVisibility(mJokeList.getFirstVisiblePosition(), mJokeList.getLastVisiblePosition());
		
		toTestButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toTestButton.setEnabled(false); // 连点两次只开一个测试
				// The shared jokePointTestManager is created off the UI thread, and only if it is
				// absent. The activity launch is then handed back to msgHandler as message 10.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(((MainApp)RalveRix.app).jokePointTestManager==null){
							((MainApp)RalveRix.app).jokePointTestManager=new JokePointTestManager(mContext.getApplicationContext());
						}
						msgHandler.sendEmptyMessage(10);
					}
				}).start();
				// The start log is sent at tap time, before the worker thread has finished or the
				// activity has opened.
				ClientLog.createLog().setDatatype("jptest").setDataitem("start").setAttrs("sr", "tab").send(true);
			}
		});	
		
	}
	
	/**
	 * Shows the list and hides the test panel; the preference is not read again here.
	 */
	public void visualize(){
		main.setVisibility(View.VISIBLE);
		jokeTest.setVisibility(View.GONE);
	}
	
	/**
	 * Reuses an existing adapter by swapping its list, or else creates one and attaches it; a null
	 * list binds nothing. The adapter is then registered with Setting.
	 */
	private void initJokeList(){
		List<JokeData> jokes = ((MainApp) RalveRix.app).dataManager.getJokes().get("xiaoTuRecommend").getJokeDataList();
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
		mRefreshWait.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				((MainApp) RalveRix.app).dataManager.getJokes().get("xiaoTuRecommend").ResetJoke(false);
				return null;
			}
			
		@Override
		protected void onPostExecute(Void result) {
			mJokeAdapter.setItemList(((MainApp) RalveRix.app).dataManager.getJokes().get("xiaoTuRecommend").getJokeDataList());
			mJokeAdapter.notifyDataSetChanged();
			mJokeList.stopRefresh();
			mRefreshWait.setVisibility(View.GONE);
			RatingURLControl.getInstance().setRefreshAction(getContext());
			mJokeList.setSelection(0);
		}
		}.execute();
		
	}

	/**
	 * Both the test panel and the list follow the mode; any mode other than day counts as night.
	 */
	@Override
	public void onReadModeChange(int mode) {
		if (mode == Setting.READ_MODE_DAY) {
			jokeTest.setBackgroundColor(getResources().getColor(R.color.all_background_color));
			mJokeList.setBackgroundResource(R.color.all_background_color);
		} else {
			jokeTest.setBackgroundColor(getResources().getColor(R.color.all_background_color_night));
			mJokeList.setBackgroundResource(R.color.all_background_color_night);
		}
	}
	
	public void viewChange(){
		mJokeAdapter.notifyDataSetChanged();
		toTestButton.setEnabled(true); // 测试页关闭回到这里，可再次去做测试
	}
	
	public boolean isScoll(){
		return isScoll;
	}
	
	/**
	 * Does nothing while callable is null.
	 */
	private static void notifyPictureDownloaded(){
		if(callable!=null){
			callable.callback();
		}
	}
}
