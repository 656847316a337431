/*
 * Displays jokes in a ViewPager with tab labels for latest and random plus a hidden recommend
 * label, a sliding underline under the selected tab, and a refresh button that acts on the current
 * page. onCreate builds the page views, registers them and this activity with Setting for
 * day/night read-mode changes, and registers a Main_XIAOHUA command that refreshes the latest
 * list. Page changes drive currentPage, and currentPage in turn picks the underline animation, the
 * highlighted label, the image manager type and the refresh target. onResume logs the visit and
 * reapplies view state, and onDestroy undoes the registrations made in onCreate.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.RalveRix.ClientLog;
import com.RalveRix.NetworkUtils;
import com.RalveRix.ZLog;
import com.renletia.XiaoNiMei.fragment.RandomTextJokeFragment;
import com.renletia.XiaoNiMei.fragment.RecommendTextJokeFragment;
import com.renletia.XiaoNiMei.fragment.TextJokeFragment;
import com.renletia.XiaoNiMei.ui.custom.PullToRefreshListView;
import com.renletia.XiaoNiMei.view.adapter.JokeViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Main_XiaoHuaActivity extends Activity implements Setting.ISettingReadMode,
		MainActivity.JokeDataChangedCallback {

	public static final String TAG = "Main_XiaoHuaActivity";
	public final static String FRAGMENT_FLAG = "flag";

	/**
	 * These values are both ViewPager item indices and values of currentPage; ON_LASTEST and
	 * ON_RANDOM match the order the views are added to mViewList.
	 */
	public final static int ON_LASTEST = 0;
	public final static int ON_RANDOM = 1;
	public final static int ON_RECOMMEND = -1;

	/** 点击刷新时，用于选择刷新哪个界面的fragment */
	public interface IRefreshData {
		public void refresh();
	}

	/**
	 * The view the refresh button calls; it starts as page 0 and is replaced in onPageSelected
	 * only when a tab switch animation was chosen.
	 */
	private IRefreshData mRefreshData;
	private IRefreshData mRefreshRandomData;

	private PullToRefreshListView mJokeList = null;
	private PullToRefreshListView mJokeList1 = null;
	private JokeListAdapter jokeAdapter = null;
	private JokeListAdapter jokeAdapter1 = null;

	/**
	 * Kept in sync by onReadModeChange and read by onPageSelected to choose day or night label
	 * backgrounds.
	 */
	private int readMode = Setting.READ_MODE_DAY; // 阅读模式：0表示白天
	private int mReadMode;
	// 需要更换背景色和字体颜色的view
	private ImageView customTextView;
	private View line;
	private View mViewTitle;
	private View mMoveLayout;
	private View mJokeView;
	private View mJokeView1;
	private TextView mLatestText;
	private TextView mRandomText;
	private TextView recommend;
	private ImageView mMoveView;
	private ImageView mBtnRefresh;
	private View mViewLabel;
	private ViewPager mViewPager;

	private TextJokeFragment mLatestJoke;
	private RandomTextJokeFragment mRandomJoke;
	private RecommendTextJokeFragment recommendTextJokeFragment;
	/**
	 * The tab last highlighted; it picks the underline animation on the next switch, the label
	 * onReadModeChange highlights, and the type setTypeByFlag gives the image manager.
	 */
	private int currentPage;
	private JokeViewAdapter mJokeViewAdapter;
	private List<View> mViewList;
	private List<String> mTitleList;

	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_joke);

		// 点击发送 Main_RESIDE 命令
		customTextView = (ImageView)findViewById(R.id.reside_random);
		// The home icon sends Main_RESIDE with argument 1 through the application object.
		customTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainApp mainApp = (MainApp) getApplication();
				mainApp.sendEmptyCommand(CommandType.Main_RESIDE, 1);
			}
		});
		//标签父布局
		mViewLabel = findViewById(R.id.rl_tab_bg);
		//标签
		mViewTitle = findViewById(R.id.rl_tab);
		//移动线所在布局
		mMoveLayout = findViewById(R.id.move_line_layout);
		//viewPager
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		//移动的横线
		mMoveView = (ImageView) findViewById(R.id.move_line);
		//刷新按钮
		mBtnRefresh = (ImageView) findViewById(R.id.btn_refresh);
		//最新标签
		mLatestText = (TextView) findViewById(R.id.text_latest);
		//随机标签
		mRandomText = (TextView) findViewById(R.id.text_random);
		line = findViewById(R.id.line);
		recommend = (TextView) findViewById(R.id.recommend);
		recommend.setVisibility(View.INVISIBLE);

		mReadMode = Setting.READ_MODE_DAY;

		// All three labels share one listener type, which routes the click through jump by view
		// id.
		mLatestText.setOnClickListener(new LableCheckListener());
		mRandomText.setOnClickListener(new LableCheckListener());
		recommend.setOnClickListener(new LableCheckListener());

		// These classes are used as Views here: they go into a List<View> and are shown as pager
		// pages.
		mLatestJoke = new TextJokeFragment(this);
		mRandomJoke = new RandomTextJokeFragment(this);
		recommendTextJokeFragment = new RecommendTextJokeFragment(this);
		// Registering with Setting lets this activity and each page view receive onReadModeChange
		// calls.
		Setting.getIntence().addReadViewSetting(this);
		Setting.getIntence().addReadViewSetting(mLatestJoke);
		Setting.getIntence().addReadViewSetting(mRandomJoke);
		Setting.getIntence().addReadViewSetting(recommendTextJokeFragment);

		mViewList = new ArrayList<View>();
		mTitleList = new ArrayList<String>();
		// Only two pages are added, so the adapter holds item 0 (latest) and item 1 (random).
		mViewList.add(mLatestJoke);
		mViewList.add(mRandomJoke);
		mLatestText.setTextColor(getResources().getColor(R.color.lab_check_true));
		mRandomText.setTextColor(getResources().getColor(R.color.lab_check_false));
		recommend.setTextColor(getResources().getColor(R.color.lab_check_false));

		jokeAdapter = null;
		mJokeViewAdapter = new JokeViewAdapter(mViewList);
		// Each page view must implement IRefreshData, or this cast and the one in onPageSelected
		// throw ClassCastException.
		mRefreshData = (IRefreshData) mViewList.get(ON_LASTEST);
		mViewPager.setAdapter(mJokeViewAdapter);

		MainApp mainApp = (MainApp) getApplication();
		mainApp.registerCommand(CommandType.Main_XIAOHUA,
				new Command() {

					@Override
					public void doEmptyCommand(int commandType) {
						// The Main_XIAOHUA command only refreshes the latest view's list; it is
						// unregistered in onDestroy.
						mLatestJoke.notifyDataSetChanged();
					}
				});

		// currentPage must be set before the read-mode broadcast below, because onReadModeChange
		// uses it to choose which label to highlight.
		currentPage = ON_LASTEST;

		// Pushes the stored read mode to every registered listener, this activity included, so the
		// first colors are applied right after registration.
		Setting.getIntence().notifyReadModeChange(
				Setting.getIntence().getReadMode());

		// The page change listener is attached only afterwards, so this call does not run the tab
		// switch logic.
		mViewPager.setCurrentItem(ON_LASTEST);

		mBtnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refresh runs only when none of the three views reports that it is scrolling;
				// otherwise the click is ignored.
				if (!mLatestJoke.isScoll() && !mRandomJoke.isScoll() && !recommendTextJokeFragment.isScoll()) {
					mRefreshData.refresh();
				}
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				getBaseContext().getResources();
				// All label backgrounds are reset first; the branch below then highlights only the
				// newly selected label.
				if(readMode == Setting.READ_MODE_DAY){
					recommend.setBackgroundResource(R.color.title_bar_bg);
					mLatestText.setBackgroundResource(R.color.title_bar_bg);
					mRandomText.setBackgroundResource(R.color.title_bar_bg);
				}else{
					recommend.setBackgroundResource(R.color.tab_night);
					mLatestText.setBackgroundResource(R.color.tab_night);
					mRandomText.setBackgroundResource(R.color.tab_night);
				}
				// Each branch picks the underline animation from the previous page to the new one;
				// if the new index equals currentPage, no animation is loaded, and text colors,
				// image type and currentPage stay unchanged.
				if(ON_RECOMMEND == index){
					MobclickAgent.onEvent(Main_XiaoHuaActivity.this, "xiaohua_recommend");
					if (currentPage == ON_LASTEST) {
						animation = AnimationUtils.loadAnimation(
								Main_XiaoHuaActivity.this, R.anim.move_left);
					} else if (currentPage == ON_RANDOM) {
						animation = AnimationUtils.loadAnimation(
								Main_XiaoHuaActivity.this, R.anim.move_left3);
					} else {
						animation = null;
					}
					if(animation != null){
						MainApp.imageMgr.setType(3);
						mLatestText.setTextColor(getResources().getColor(R.color.lab_check_false));
						mRandomText.setTextColor(getResources().getColor(R.color.lab_check_false));
						recommend.setTextColor(getResources().getColor(R.color.lab_check_true));
						if(readMode == Setting.READ_MODE_DAY){
							recommend.setBackgroundResource(R.color.move_background);
						}else{
							recommend.setBackgroundResource(R.color.move_background_night);
						}
						Log.d("currentPage", currentPage + "");
						currentPage = ON_RECOMMEND;
					}
				}else if (index == ON_LASTEST) {
					MobclickAgent.onEvent(Main_XiaoHuaActivity.this, "xiaohua_lastest");
					if (currentPage == ON_RECOMMEND) {
						animation = AnimationUtils.loadAnimation(
								Main_XiaoHuaActivity.this, R.anim.move_right);
					} else if (currentPage == ON_RANDOM) {
						animation = AnimationUtils.loadAnimation(
								Main_XiaoHuaActivity.this, R.anim.move_left2);
					} else {
						animation = null;
					}

					if (animation != null) {
						MainApp.imageMgr.setType(1);
						mLatestText.setTextColor(getResources().getColor(R.color.lab_check_true));
						mRandomText.setTextColor(getResources().getColor(R.color.lab_check_false));
						recommend.setTextColor(getResources().getColor(R.color.lab_check_false));
						if(readMode == Setting.READ_MODE_DAY){
							mLatestText.setBackgroundResource(R.color.move_background);
						}else{
							mLatestText.setBackgroundResource(R.color.move_background_night);
						}
						Log.d("currentPage", currentPage + "");
						currentPage = ON_LASTEST;
					}

				} else if (ON_RANDOM == index) {
					MobclickAgent.onEvent(Main_XiaoHuaActivity.this, "xiaohua_text_random");
					if (currentPage == ON_RECOMMEND) {
						animation = AnimationUtils.loadAnimation(
								Main_XiaoHuaActivity.this, R.anim.move_right3);
					} else if (currentPage == ON_LASTEST) {
						animation = AnimationUtils.loadAnimation(
								Main_XiaoHuaActivity.this, R.anim.move_right2);
					} else {
						animation = null;
					}

					if (animation != null) {
						MainApp.imageMgr.setType(2);
						mLatestText.setTextColor(getResources().getColor(R.color.lab_check_false));
						mRandomText.setTextColor(getResources().getColor(R.color.lab_check_true));
						recommend.setTextColor(getResources().getColor(R.color.lab_check_false));
						if(readMode == Setting.READ_MODE_DAY){
							mRandomText.setBackgroundResource(R.color.move_background);
						}else{
							mRandomText.setBackgroundResource(R.color.move_background_night);
						}
						Log.d("currentPage", currentPage + "");
						currentPage = ON_RANDOM;
					}

				} else {
					animation = null;
				}
				if (animation != null) {
					// setFillAfter keeps the underline at the animation's end position instead of
					// snapping back.
					animation.setFillAfter(true);
					mMoveView.startAnimation(animation);
					// The refresh button now acts on the view of the selected page.
					mRefreshData = (IRefreshData) (mViewList.get(index));
					if (index == ON_RECOMMEND) {
						ZLog.v("ClientLog", "start");
						final SharedPreferences settings = getSharedPreferences("joke_point_tab", MODE_PRIVATE);
						// Until test_finished is true in joke_point_tab, each switch to the
						// recommend tab records source 1 in jokePointTestSource and sends a
						// jptest/invite log with sr=tab; commit writes synchronously.
						if (!settings.getBoolean("test_finished", false)) {
							SharedPreferences sr = getSharedPreferences("jokePointTestSource", MODE_PRIVATE);
							SharedPreferences.Editor editor = sr.edit();
							editor.putInt("source", 1);
							editor.commit();
							ClientLog.createLog().setDatatype("jptest").setDataitem("invite").setAttrs("sr", "tab").send(true);
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
        super.onResume();
		// The visit log is sent only when a network connection is reported.
		if(NetworkUtils.isConnectInternet(getApplicationContext())){
		    ClientLog.createLog().setDatatype("actsave").setDataitem("xiaohua").send(true);
		}
		MobclickAgent.onResume(this);
		// Each page view is told to update its view on every resume.
		mRandomJoke.viewChange();
		mLatestJoke.viewChange();
		recommendTextJokeFragment.viewChange();
		// Brings the shared image manager type back in line with currentPage.
		setTypeByFlag();
        final SharedPreferences settings = getSharedPreferences("joke_point_tab", MODE_PRIVATE);
        boolean test_finished = settings.getBoolean("test_finished", false);
        // The recommend view is made visible only once the test_finished flag has been stored as
        // true.
        if (test_finished) {
        	recommendTextJokeFragment.visualize();
        }
	}

	@Override
	protected void onDestroy() {
		// The latest view's position is saved before teardown.
		mLatestJoke.savePosition();
		Setting.getIntence().removeScreenSetting(this); // the screen, its views, list rows and list adapters
		((MainApp) getApplication()).unRegisterCommand(CommandType.Main_XIAOHUA);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		 // MainApp.close is called on each stop, before the superclass handling.
		 MainApp.close();
		super.onStop();
	}

	@Override
	public void onReadModeChange(int readMode) {
		this.readMode = readMode;
		if (readMode == Setting.READ_MODE_DAY) {
			mMoveLayout.setBackgroundResource(R.drawable.title_read_mode_day);
			mViewTitle.setBackgroundResource(R.drawable.title_read_mode_day);
			customTextView.setImageResource(R.drawable.reside_home);
			//更换标签文字背景
			recommend.setBackgroundResource(R.color.title_bar_bg);
			mLatestText.setBackgroundResource(R.color.title_bar_bg);
			mRandomText.setBackgroundResource(R.color.title_bar_bg);
			//更换标签布局背景
			mViewLabel.setBackgroundResource(R.color.all_background_color);
			mMoveView.setBackgroundResource(R.color.move_line_s);
			line.setBackgroundResource(R.color.move_line_l);
			if(currentPage == ON_RECOMMEND){
				recommend.setBackgroundResource(R.color.move_background);
			}else if(currentPage == ON_LASTEST){
				mLatestText.setBackgroundResource(R.color.move_background);
			}else{
				mRandomText.setBackgroundResource(R.color.move_background);
			}
		} else {
			mMoveLayout.setBackgroundResource(R.color.tab_night);
			mViewTitle.setBackgroundResource(R.color.tab_night);
			customTextView.setImageResource(R.drawable.reside_home_night);
			//更换标签文字背景
			recommend.setBackgroundResource(R.color.tab_night);
			mLatestText.setBackgroundResource(R.color.tab_night);
			mRandomText.setBackgroundResource(R.color.tab_night);
			//更换标签布局背景
			mViewLabel.setBackgroundResource(R.color.all_background_color_night);
			mMoveView.setBackgroundResource(R.color.move_line_s_night);
			line.setBackgroundResource(R.color.move_line_l_night);
			if(currentPage == ON_RECOMMEND){
				recommend.setBackgroundResource(R.color.move_background_night);
			}else if(currentPage == ON_LASTEST){
				mLatestText.setBackgroundResource(R.color.move_background_night);
			}else{
				mRandomText.setBackgroundResource(R.color.move_background_night);
			}
		}
	}

	@Override
	public void jumpToRandomPage() {
		jump(mRandomText);
	}

	private final class LableCheckListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			jump(v);
		}
	}

	/**
	 * Maps a label's id to its pager index; an unknown id only logs an error and leaves the page
	 * unchanged.
	 */
	private void jump(View v) {
		switch (v.getId()) {
			case R.id.text_random:
				mViewPager.setCurrentItem(ON_RANDOM);
				break;
			case R.id.recommend:
				mViewPager.setCurrentItem(ON_RECOMMEND);
				break;
			case R.id.text_latest:
				mViewPager.setCurrentItem(ON_LASTEST);
				break;
			default:
				ZLog.d(TAG, "jump#Error");
				break;
		}
	}

	/**
	 * 获得tab标签栏底部相对父布局的y值
	 */
	public int getBottomPositionOfMViewTitle() {
		// getBottom is in pixels relative to the parent and stays 0 until the title has been laid
		// out.
		return mViewTitle.getBottom();
	}

	/** 根据当前页设置图片管理器的type */
	private void setTypeByFlag() {
		// Mapping: latest (0) gives type 1, random (1) gives type 2 and recommend (-1) gives type
		// 3; any other value only logs.
		if (currentPage == ON_LASTEST) {
			MainApp.imageMgr.setType(1);
		} else if (currentPage == ON_RANDOM) {
			MainApp.imageMgr.setType(2);
		} else if(currentPage == ON_RECOMMEND){
			MainApp.imageMgr.setType(3);
		}else {
			ZLog.d(TAG, "setTypeByFlag#Error");
		}
	}

}
