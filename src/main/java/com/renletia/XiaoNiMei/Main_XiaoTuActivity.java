/*
 * Hosts a swipeable image-joke screen whose ViewPager holds the latest and random fragment views,
 * driven by tab labels or swipes. Selecting a page recolors the tab labels, animates the underline
 * indicator, tells the shared image manager which feed type is active, and points the refresh
 * button at that page's fragment. The activity and its three fragments register with the Setting
 * singleton, so a read-mode change restyles the tab bar in day or night colors. currentPage is
 * read by page selection, read-mode restyling and onResume; it starts at ON_LASTEST and changes
 * only when a page switch plays an animation.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import com.renletia.XiaoNiMei.fragment.ImageJokeFragment;
import com.renletia.XiaoNiMei.fragment.RandomImageJokeFragment;
import com.renletia.XiaoNiMei.fragment.RecommendImageJokeFragment;
import com.renletia.XiaoNiMei.ui.custom.PullToRefreshListView;
import com.renletia.XiaoNiMei.view.adapter.JokeViewAdapter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Setting.ISettingReadMode so that Setting can push day and night changes into
 * onReadModeChange.
 */
public final class Main_XiaoTuActivity extends Activity implements Setting
                                            .ISettingReadMode, MainActivity.JokeDataChangedCallback {
    public static final String TAG = "Main_XiaoTuActivity";
    private PullToRefreshListView mJokeList = null;
    private ImageView mBtnRefresh;
    private JokeViewAdapter mJokeViewAdapter;
    /**
     * Pager pages in position order: index 0 is the latest fragment and index 1 the random
     * fragment, matching ON_LASTEST and ON_RANDOM when a page position is turned back into a
     * fragment.
     */
    private List<View> mViewList;
    private List<String> mTitleList;
    private View mJokeView;
    private boolean updateView = false;
    private Handler msgHandler = null;
    private TextView mLatestText;
    private TextView mRandomText;
    private TextView recommend;
    private View mViewTitle;
    private View mMoveLayout;
    private ViewPager mViewPager;
    private View line;
    private Animation animation;
    private ImageView mMoveView;
    private ImageJokeFragment mLatestJoke;
    private RandomImageJokeFragment mRandomJoke;
    private RecommendImageJokeFragment recommendImageJokeFragment;
    /**
     * Target of the refresh button. It is cast from a page in mViewList, so every page added there
     * must implement Main_XiaoHuaActivity.IRefreshData.
     */
    private Main_XiaoHuaActivity.IRefreshData mRefreshData;
    /**
     * Last mode received in onReadModeChange; onPageSelected reads it to pick the base tab color
     * before highlighting the selected tab.
     */
    private int readMode = Setting.READ_MODE_DAY;
    private ImageView customTextView;
    
    /**
     * Page indices shared by mViewList, currentPage and jump. The recommend fragment is not added
     * to mViewList, so only ON_LASTEST and ON_RANDOM are positions the adapter holds.
     */
    public static final int ON_LASTEST = 0;
    public static final int ON_RANDOM = 1;
    public static final int ON_RECOMMEND = -1;

    /**
     * Page whose tab is highlighted and whose type was last given to the image manager.
     */
    private int currentPage;

    private UMSocialService controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_joke);
        mViewTitle  = findViewById(R.id.rl_tab);
        customTextView = (ImageView) findViewById(R.id.reside_random);
        mViewPager  = (ViewPager)findViewById(R.id.view_pager);
        mMoveView   = (ImageView)findViewById(R.id.move_line);
        mMoveLayout = findViewById(R.id.move_line_layout);
        mBtnRefresh = (ImageView) findViewById(R.id.btn_refresh);
        mLatestText = (TextView) findViewById(R.id.text_latest);
        mRandomText = (TextView) findViewById(R.id.text_random);
        recommend = (TextView) findViewById(R.id.recommend);
        line = (View) findViewById(R.id.line);
        mLatestText.setOnClickListener(new LableCheckListener());
        mRandomText.setOnClickListener(new LableCheckListener());
        recommend.setOnClickListener(new LableCheckListener());
        
        // Registers this activity for read-mode callbacks before the fragments, so the broadcast
        // further down restyles the tab bar as well as each fragment.
        Setting.getIntence().addReadViewSetting(this);
        mLatestJoke   = new ImageJokeFragment(this);
        mRandomJoke   = new RandomImageJokeFragment(this);
        recommendImageJokeFragment = new RecommendImageJokeFragment(this);
        Setting.getIntence().addReadViewSetting(recommendImageJokeFragment);
        Setting.getIntence().addReadViewSetting(mLatestJoke);
        Setting.getIntence().addReadViewSetting(mRandomJoke);
        
        // The recommend label is hidden but still gets a click listener and read-mode styling.
        recommend.setVisibility(View.INVISIBLE);
       
        mViewList = new ArrayList<View>();
        mTitleList = new ArrayList<String>();
        
        mViewList.add(mLatestJoke);
        mViewList.add(mRandomJoke);
        mJokeViewAdapter = new JokeViewAdapter(mViewList);
        // The refresh target starts on the latest fragment, which agrees with currentPage being
        // set to ON_LASTEST.
        mRefreshData = (Main_XiaoHuaActivity.IRefreshData)mViewList.get(ON_LASTEST);
        mViewPager.setAdapter(mJokeViewAdapter);
        currentPage = ON_LASTEST;
        mViewPager.setCurrentItem(ON_LASTEST);
        // Pushes the current mode to every registered listener so the initial colors match the
        // setting. It must run after the views are found and the fragments are built, because
        // onReadModeChange touches them.
        Setting.getIntence().notifyReadModeChange(Setting.getIntence().getReadMode());
        customTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v){
                // Asks the application to handle CommandType.Main_RESIDE with argument 1; the
                // handling happens in MainApp.
                MainApp mainApp = (MainApp)getApplication();
                mainApp.sendEmptyCommand(CommandType.Main_RESIDE, 1);
            }
        });

        mBtnRefresh.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh is ignored while any of the three fragments reports isScoll, so a
                // reload never starts in the middle of a scroll.
                if (mLatestJoke.isScoll() || mRandomJoke.isScoll() || recommendImageJokeFragment.isScoll()) {
                    return;
                }
                mRefreshData.refresh();                

            }
        });

        // Kept so that onActivityResult can look up the social SSO handler for a request code.
        controller = UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int arg0) {
                getBaseContext().getResources();

                // Resets all three tab backgrounds to the base color of the current mode first,
                // which clears the highlight on the previous tab before the new tab gets
                // move_background.
                if (Main_XiaoTuActivity.this.readMode == Setting.READ_MODE_DAY) {
                    recommend.setBackgroundResource(R.color.title_bar_bg);
                    mLatestText.setBackgroundResource(R.color.title_bar_bg);
                    mRandomText.setBackgroundResource(R.color.title_bar_bg);
                } else {
                    recommend.setBackgroundResource(R.color.tab_night);
                    mLatestText.setBackgroundResource(R.color.tab_night);
                    mRandomText.setBackgroundResource(R.color.tab_night);
                }
                // Each branch logs an analytics event and then picks an indicator animation from
                // the old page to the new one. The animation stays null when the new page equals
                // currentPage, and then nothing else changes. For example, moving from latest (0)
                // to random (1) loads move_right2, sets CALL_ABLE_RANDOM, colors the random label
                // and sets currentPage to 1.
                if (ON_RECOMMEND == arg0){
                    MobclickAgent.onEvent(Main_XiaoTuActivity.this,"xiaotu_recommend");
                    if(currentPage == ON_LASTEST){
                        animation = AnimationUtils.loadAnimation(Main_XiaoTuActivity.this, R.anim.move_left);
                    }  else if(currentPage == ON_RANDOM){
                        animation = AnimationUtils.loadAnimation(Main_XiaoTuActivity.this, R.anim.move_left3); 
                    }
                    else{
                        animation = null;   
                    }
                    if (animation != null) {
                        MainApp.imageMgr.setType(RecommendImageJokeFragment.CALL_ABLE_RECOMMEND_IMAGE);
                        mLatestText.setTextColor(getResources().getColor(R.color.lab_check_false));
                        mRandomText.setTextColor(getResources().getColor(R.color.lab_check_false));
                        recommend.setTextColor(getResources().getColor(R.color.lab_check_true));
                        recommend.setBackgroundResource(R.color.move_background);
                        Log.d("currentPage", "" + currentPage);
                        currentPage = ON_RECOMMEND;
                    }
                } else if (ON_LASTEST == arg0){
                    MobclickAgent.onEvent(Main_XiaoTuActivity.this,"xiaotu_lastest");
                    if(currentPage == ON_RECOMMEND){
                        animation = AnimationUtils.loadAnimation(Main_XiaoTuActivity.this, R.anim.move_right);
                    } else if(currentPage == ON_RANDOM){
                        animation = AnimationUtils.loadAnimation(Main_XiaoTuActivity.this, R.anim.move_left2); 
                    }
                    else{
                        animation = null;   
                    }
                    if (animation != null) {
                        MainApp.imageMgr.setType(ImageJokeFragment.CALL_ABLE_NORMAL);
                        mLatestText.setTextColor(getResources().getColor(R.color.lab_check_true));
                        mRandomText.setTextColor(getResources().getColor(R.color.lab_check_false));
                        recommend.setTextColor(getResources().getColor(R.color.lab_check_false));
                        mLatestText.setBackgroundResource(R.color.move_background);
                        Log.d("currentPage", "" + currentPage);
                        currentPage = ON_LASTEST;
                    }
                } else if (ON_RANDOM == arg0){
                    MobclickAgent.onEvent(Main_XiaoTuActivity.this,"xiaotu_random");
                    if(currentPage == ON_RECOMMEND){
                        animation = AnimationUtils.loadAnimation(Main_XiaoTuActivity.this, R.anim.move_right3);
                    } else if(currentPage == ON_LASTEST){
                        animation = AnimationUtils.loadAnimation(Main_XiaoTuActivity.this, R.anim.move_right2); 
                    }
                    else{
                        animation = null;   
                    }
                    if (animation != null) {
                        MainApp.imageMgr.setType(RandomImageJokeFragment.CALL_ABLE_RANDOM);
                        mLatestText.setTextColor(getResources().getColor(R.color.lab_check_false));
                        mRandomText.setTextColor(getResources().getColor(R.color.lab_check_true));
                        recommend.setTextColor(getResources().getColor(R.color.lab_check_false));
                        mRandomText.setBackgroundResource(R.color.move_background);
                        Log.d("currentPage", "" + currentPage);
                        currentPage = ON_RANDOM;
                    }
                } else {
                    animation = null;   
                }
                // Runs only when the tab actually changed. setFillAfter keeps the underline at the
                // animation's end position instead of snapping back, and the refresh target
                // follows the page's entry in mViewList.
                if (animation != null) {
                    animation.setFillAfter(true);
                    mMoveView.startAnimation(animation);
                    mRefreshData = (Main_XiaoHuaActivity.IRefreshData)mViewList.get(arg0);

                    // On the recommend page, if the "test_finished" flag in "joke_point_tab" is
                    // not yet set, stores source 1 in "jokePointTestSource" with a synchronous
                    // commit and sends a "jptest"/"invite" client log tagged sr=tab.
                    if (arg0 == ON_RECOMMEND) {
                        ZLog.v("ClientLog", "start");
                        SharedPreferences mPref = getSharedPreferences("joke_point_tab", 0);
                        if(!mPref.getBoolean("test_finished",false)){	
                        	SharedPreferences jokePointPref = getSharedPreferences("jokePointTestSource", 0);
                        	SharedPreferences.Editor editor = jokePointPref.edit();
                        	editor.putInt("source", 1);
                        	editor.commit();
                        	ClientLog.createLog()
                        	         .setDatatype("jptest")
                        	         .setDataitem("invite")
                        	         .setAttrs("sr", "tab")
                        	         .send(true);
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
    protected void onDestroy() {
        // Saves the latest fragment's position before the activity unregisters from Setting.
        mLatestJoke.savePosition();
        Setting.getIntence().removeScreenSetting(this); // the screen, its views, list rows and list adapters
        super.onDestroy();
    }
    /**
     * All three tab labels share this listener; jump maps the clicked view's id to a pager
     * position.
     */
    private final class LableCheckListener implements View.OnClickListener {
        public void onClick(View v) {
            jump(v);
        }
    }
    
    @Override
    protected void onResume() {
        // Set true while the activity is resumed and cleared again in onPause.
        updateView = true;
        super.onResume();
        // The "actsave"/"xiaotu" client log is sent only when an internet connection is reported.
        if(NetworkUtils.isConnectInternet(getApplicationContext())){
        	ClientLog.createLog()
        	         .setDatatype("actsave")
        	         .setDataitem("xiaotu")
        	         .send(true);
        }
        // Reapplies the image-manager type for currentPage on every resume, using the same mapping
        // as onPageSelected.
        setTypeByFlag();
        MobclickAgent.onResume(this);
        mLatestJoke.viewChange();
        mRandomJoke.viewChange();
        recommendImageJokeFragment.viewChange();
        
        // Once "test_finished" is true, the recommend fragment's visualize is called on each
        // resume.
        SharedPreferences mPref = getSharedPreferences("joke_point_tab", 0);
        if(mPref.getBoolean("test_finished",false)){
        	recommendImageJokeFragment.visualize();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        updateView = false;
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        // MainApp.close runs on every stop, before the framework's own onStop.
        MainApp.close();
        super.onStop();
    }
    
    @Override
    public void onReadModeChange(int mode) {
        // Stored first so that later page selections use the new mode's base tab color.
        readMode = mode;
        if (mode == Setting.READ_MODE_DAY) {
            mMoveLayout.setBackgroundResource(R.drawable.title_read_mode_day);
            mViewTitle.setBackgroundResource(R.drawable.title_read_mode_day);
            recommend.setBackgroundResource(R.color.title_bar_bg);
            mLatestText.setBackgroundResource(R.color.title_bar_bg);
            mRandomText.setBackgroundResource(R.color.title_bar_bg);

        } else {
            mMoveLayout.setBackgroundResource(R.color.tab_night);
            mViewTitle.setBackgroundResource(R.color.tab_night);
            recommend.setBackgroundResource(R.color.tab_night);
            mLatestText.setBackgroundResource(R.color.tab_night);
            mRandomText.setBackgroundResource(R.color.tab_night);
        }
        // After the base colors are set, the tab for currentPage is given move_background again.
        // Any value other than recommend or latest falls through to the random tab.
        if (currentPage == ON_RECOMMEND) {
            recommend.setBackgroundResource(R.color.move_background);
        } else if(currentPage == ON_LASTEST) {
            mLatestText.setBackgroundResource(R.color.move_background);   
        } else {
            mRandomText.setBackgroundResource(R.color.move_background);
        }
    }
    /**
     *获取mViewTitle的下部
     */
    public int getBottomPositionOfMViewTitle() {
        // Bottom edge in pixels relative to the title view's parent; it reads as 0 until the view
        // has been laid out.
        return mViewTitle.getBottom(); 
    }

   
	/**
	 * Selects the random page through the same path as tapping the random label.
	 */
	public void jumpToRandomPage() {
		this.jump(mRandomText);
	}
	
    /**
     * Turns a label's view id into a pager position. Restyling is not done here: setCurrentItem
     * triggers onPageSelected when the position changes, and unknown ids are only logged.
     */
    private void jump(View v){
    	
        switch(v.getId()){
            case R.id.text_latest:
                mViewPager.setCurrentItem(ON_LASTEST);
                break;
            case R.id.text_random:
                mViewPager.setCurrentItem(ON_RANDOM);
                break;
            case R.id.recommend:
                mViewPager.setCurrentItem(ON_RECOMMEND);
                break;
            default:
                ZLog.d(TAG,"jump#Error");
                break;
        }
    }
    
    /**
     * Maps currentPage to the image manager's type, the same mapping onPageSelected applies. A
     * value outside the three page constants leaves the type unchanged.
     */
    private void setTypeByFlag() {
        if(currentPage == ON_RECOMMEND){
            MainApp.imageMgr.setType(RecommendImageJokeFragment.CALL_ABLE_RECOMMEND_IMAGE);
        } else if(currentPage == ON_LASTEST){
            MainApp.imageMgr.setType(ImageJokeFragment.CALL_ABLE_NORMAL);
        } else if(currentPage == ON_RANDOM){
            MainApp.imageMgr.setType(RandomImageJokeFragment.CALL_ABLE_RANDOM);
        }
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** 根据requestCode获取对应的SsoHandler */
        UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode);
        // Request codes that have no registered SSO handler are passed to the superclass only and
        // otherwise ignored.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
	

    
}
