/*
 * Hosts three swipeable video joke pages (recommend, latest, random) in a ViewPager, with
 * clickable tab labels, a sliding indicator under the tabs and a refresh button. onCreate builds
 * the page views, registers itself and the pages with Setting for day/night changes, and starts on
 * the latest page. When a page is selected, the listener animates the indicator from the old tab
 * to the new one, recolors the tabs, switches the shared MainApp.imageMgr type and points the
 * refresh button at the new page. The field currentPage is shared state read by the listener,
 * onReadModeChange and setTypeByFlag, so it must always hold the index of the highlighted tab.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.content.Context;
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
import com.renletia.XiaoNiMei.fragment.RandomVedioJokeFragment;
import com.renletia.XiaoNiMei.fragment.RecommendVedioJokeFragment;
import com.renletia.XiaoNiMei.fragment.VedioJokeFragment;
import com.renletia.XiaoNiMei.ui.custom.PullToRefreshListView;
import com.renletia.XiaoNiMei.view.adapter.JokeViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Setting's read-mode callback so tab colors follow day/night mode, and MainActivity's
 * data callback so other code can switch this screen to the random page.
 */
public final class Main_VedioActivity extends Activity implements Setting.ISettingReadMode,
        MainActivity.JokeDataChangedCallback {
    public static final String TAG = "Main_VedioActivity";
    //切换比较
    public static final int ON_RECOMMEND = 0;
    /**
     * These indices are both ViewPager positions and indices into mViewList, so they must match
     * the order in which onCreate adds the pages: recommend 0, latest 1, random 2.
     */
    public static final int ON_LASTEST = 1;
    public static final int ON_RANDOM = 2;
    private PullToRefreshListView mJokeList = null;
    /**
     * Set true in onResume and false in onPause.
     */
    private boolean updateView = false;
    private Handler msgHandler = null;
    /**
     * Starts as day mode and is overwritten by onReadModeChange; onPageSelected reads it to pick
     * the unselected tab background.
     */
    private int readMode = Setting.READ_MODE_DAY;
    private View mViewTitle;
    private View mViewLabel;

    /**
     * Index of the tab last highlighted; onPageSelected compares it with the new position to
     * choose the indicator animation.
     */
    private int currentPage;

    private ImageView customTextView;

    private VedioJokeFragment mLatestJoke;
    private RandomVedioJokeFragment mRandomJoke;
    private RecommendVedioJokeFragment recommendVedioJokeFragment;
    private JokeViewAdapter mJokeViewAdapter;

    private List<String> mTitleList;
    private List<View> mViewList;

    private View mMoveLayout;
    private ImageView mMoveView;  //移动的滑动块
    /**
     * Reused for every page switch; null means the selection was not a move between two different
     * tabs, and the listener then skips all tab updates.
     */
    private Animation animation;

    private TextView recommend;
    private TextView mLatestText;
    private TextView mRandomText;
    private View line;

    /**
     * Target of the refresh button, always the view at currentPage cast to IRefreshData.
     */
    private Main_XiaoHuaActivity.IRefreshData mRefreshData;
    private ViewPager mViewPager;
    private View mJokeView;
    private ImageView mBtnRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_joke);
        customTextView = (ImageView) findViewById(R.id.reside_random);
        customTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainApp app = (MainApp) getApplication();
                // Sends the Main_RESIDE command with argument 1 to the application object.
                app.sendEmptyCommand(CommandType.Main_RESIDE, 1);
            }
        });

        mViewLabel = (View) findViewById(R.id.rl_tab_bg);
        mViewTitle = (View) findViewById(R.id.rl_tab);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mMoveView = (ImageView) findViewById(R.id.move_line);
        mMoveLayout = (View) findViewById(R.id.move_line_layout);
        mBtnRefresh = (ImageView) findViewById(R.id.btn_refresh);

        mLatestText = (TextView) findViewById(R.id.text_latest);
        mRandomText = (TextView) findViewById(R.id.text_random);
        line = (View) findViewById(R.id.line);

        //初始化推荐界面
        recommend = (TextView) findViewById(R.id.recommend);

        mLatestText.setOnClickListener(new LableCheckListener());
        mRandomText.setOnClickListener(new LableCheckListener());
        recommend.setOnClickListener(new LableCheckListener());

        // Registered before notifyReadModeChange below, so this activity receives the initial mode
        // and highlights its starting tab.
        Setting.getIntence().addReadViewSetting(this);
        mLatestJoke = new VedioJokeFragment(this);
        recommendVedioJokeFragment = new RecommendVedioJokeFragment(this);
        mRandomJoke = new RandomVedioJokeFragment(this);
        Setting.getIntence().addReadViewSetting(mLatestJoke);
        Setting.getIntence().addReadViewSetting(mRandomJoke);
        Setting.getIntence().addReadViewSetting(recommendVedioJokeFragment);
        mViewList = new ArrayList<View>();
        mTitleList = new ArrayList<String>();
        // The add order fixes each page's index and must match ON_RECOMMEND, ON_LASTEST and
        // ON_RANDOM.
        mViewList.add(recommendVedioJokeFragment);
        mViewList.add(mLatestJoke);
        mViewList.add(mRandomJoke);
        mJokeViewAdapter = new JokeViewAdapter(mViewList);
        mViewPager.setAdapter(mJokeViewAdapter);
        // The cast requires every page view to implement Main_XiaoHuaActivity.IRefreshData, or a
        // ClassCastException is thrown here or in onPageSelected.
        mRefreshData = (Main_XiaoHuaActivity.IRefreshData)mViewList.get(ON_LASTEST);
        currentPage = ON_LASTEST;
        // The page-change listener is attached only further down, so this initial selection does
        // none of the tab, analytics or image-type work; onReadModeChange, called next, gives the
        // latest tab its highlight.
        mViewPager.setCurrentItem(ON_LASTEST);
        // Pushes the stored mode to every registered listener, including this activity and the
        // three pages, so the first layout matches the saved mode.
        Setting.getIntence().notifyReadModeChange(
                Setting.getIntence().getReadMode());

        mBtnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A refresh request is ignored while any of the three pages reports it is
                // scrolling.
                if(!mLatestJoke.isScoll() && !mRandomJoke.isScoll() && !recommendVedioJokeFragment.isScoll())
                    mRefreshData.refresh();
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                getBaseContext().getResources();

                // All three tabs are first reset to the unselected background; the branch below
                // then highlights only the new tab.
                if (readMode == Setting.READ_MODE_DAY) {
                    recommend.setBackgroundResource(R.color.title_bar_bg);
                    mLatestText.setBackgroundResource(R.color.title_bar_bg);
                    mRandomText.setBackgroundResource(R.color.title_bar_bg);
                } else {
                    recommend.setBackgroundResource(R.color.tab_night);
                    mLatestText.setBackgroundResource(R.color.tab_night);
                    mRandomText.setBackgroundResource(R.color.tab_night);
                }

                // Example: moving from latest (1) to recommend (0) loads move_left, from random
                // (2) loads move_left3; if currentPage is already 0 the animation is null and
                // nothing below changes.
                if(arg0 == ON_RECOMMEND){
                    MobclickAgent.onEvent(Main_VedioActivity.this, "xiaovideo_recommend");
                    if(currentPage == ON_LASTEST){
                        animation = AnimationUtils.loadAnimation(
                                Main_VedioActivity.this, R.anim.move_left);
                    }else if(currentPage == ON_RANDOM){
                        animation = AnimationUtils.loadAnimation(
                                Main_VedioActivity.this, R.anim.move_left3);
                    }else{
                        animation = null;
                    }
                    // currentPage is logged and then updated last, after the old value has chosen
                    // the animation.
                    if(animation != null){
                        MainApp.imageMgr.setType(RecommendVedioJokeFragment.CALL_ABLE_RECOMMEND_VEDIO);
                        mLatestText.setTextColor(getResources().getColor(R.color.lab_check_false));
                        mRandomText.setTextColor(getResources().getColor(R.color.lab_check_false));
                        recommend.setTextColor(getResources().getColor(R.color.lab_check_true));
                        recommend.setBackgroundResource(R.color.move_background);
                        Log.d("currentPage", currentPage + "");
                        currentPage = ON_RECOMMEND;
                    }
                }else{
                    //定义动态画动画
                    if(ON_LASTEST == arg0){
                        MobclickAgent.onEvent(Main_VedioActivity.this, "xiaovideo_lastest");
                        // From recommend the indicator moves right with move_right; from random it
                        // moves left with move_left2.
                        if(currentPage == ON_RECOMMEND){
                            animation = AnimationUtils.loadAnimation(
                                    Main_VedioActivity.this, R.anim.move_right);
                        }else if(currentPage == ON_RANDOM){
                            animation = AnimationUtils.loadAnimation(
                                    Main_VedioActivity.this, R.anim.move_left2);
                        }else{
                            animation = null;
                        }
                        if(animation != null){
                            MainApp.imageMgr.setType(VedioJokeFragment.VEDIO_CALL_ABLE_NORMAL);
                            mLatestText.setTextColor(getResources().getColor(R.color.lab_check_true));
                            mRandomText.setTextColor(getResources().getColor(R.color.lab_check_false));
                            recommend.setTextColor(getResources().getColor(R.color.lab_check_false));
                            mLatestText.setBackgroundResource(R.color.move_background);
                            Log.d("currentPage", currentPage + "");
                            currentPage = ON_LASTEST;
                        }
                    }else {
                        if(ON_RANDOM == arg0){
                            MobclickAgent.onEvent(Main_VedioActivity.this, "xiaovideo_random");
                            // Moving to random slides right, with move_right3 from recommend (two
                            // tabs) and move_right2 from latest (one tab).
                            if(currentPage == ON_RECOMMEND){
                                animation = AnimationUtils.loadAnimation(
                                        Main_VedioActivity.this, R.anim.move_right3);
                            }else if(currentPage == ON_LASTEST){
                                animation = AnimationUtils.loadAnimation(
                                        Main_VedioActivity.this, R.anim.move_right2);
                            }else {
                                animation = null;
                            }
                            if(animation != null){
                                MainApp.imageMgr.setType(RandomVedioJokeFragment.VEDIO_CALL_ABLE_RANDOM);
                                mLatestText.setTextColor(getResources().getColor(R.color.lab_check_false));
                                mRandomText.setTextColor(getResources().getColor(R.color.lab_check_true));
                                recommend.setTextColor(getResources().getColor(R.color.lab_check_false));
                                mRandomText.setBackgroundResource(R.color.move_background);
                                Log.d("currentPage", currentPage + "");
                                currentPage = ON_RANDOM;
                            }
                        }else{
                            // Any position outside 0 to 2 leaves the indicator and tabs untouched.
                            animation = null;
                        }
                    }
                }
                if(animation != null){
                    // The refresh button is repointed only when the tab really changed, keeping
                    // mRefreshData in step with currentPage.
                    animation.setFillAfter(true);// True:设置图片停留在动画结束位置
                    mMoveView.startAnimation(animation);//开始动画
                    mRefreshData = (Main_XiaoHuaActivity.IRefreshData)mViewList.get(arg0);

                    // While the "test_finished" flag in "joke_point_tab" is unset, each arrival on
                    // the recommend tab writes source 1 to "jokePointTestSource" and sends a
                    // "jptest"/"invite" log with sr=tab; nothing here sets the flag, so this
                    // repeats on later visits.
                    if(arg0 == ON_RECOMMEND){
                        ZLog.v("ClientLog","start");
                        SharedPreferences pointtab = getSharedPreferences(
                                "joke_point_tab", Context.MODE_PRIVATE);
                        boolean testFinished = pointtab.getBoolean("test_finished",
                                false);

                        if (testFinished == false) {
                            SharedPreferences source = getSharedPreferences("jokePointTestSource", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = source.edit();
                            editor.putInt("source", 1); //加载推荐tab为新功能测试入口
                            editor.commit();

                            ClientLog.createLog().setDatatype("jptest").setDataitem("invite")
                                    .setAttrs("sr","tab")
                                    .send(true);
                        }
                    }
                }

            }
        });

    }


    @Override
    protected void onDestroy() {
        // Only the latest page saves its position before the activity unregisters from Setting.
        mLatestJoke.savePosition();
        Setting.getIntence().removeScreenSetting(this); // the screen, its views, list rows and list adapters
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Flag is raised before super.onResume, the reverse of the order onPause uses.
        updateView = true;
        super.onResume();
        if (NetworkUtils.isConnectInternet(getApplicationContext())) {
            // The "actsave"/"video" log is sent only when NetworkUtils reports an internet
            // connection.
            ClientLog.createLog().setDatatype("actsave").setDataitem("video").send(true);
        }
        // MainApp.imageMgr is shared through a static field, so its type is reset from currentPage
        // whenever this screen comes back to the front.
        setTypeByFlag();
        MobclickAgent.onResume(this);
        // Each page is told to refresh its view on every resume.
        mLatestJoke.viewChange();
        mRandomJoke.viewChange();
        recommendVedioJokeFragment.viewChange();

        SharedPreferences pointtab = getSharedPreferences("joke_point_tab",
                Context.MODE_PRIVATE);
        boolean testFinished = pointtab.getBoolean("test_finished", false);

        // Once the test flag is set, the recommend page is shown through visualize.
        if (testFinished == true) {
            recommendVedioJokeFragment.visualize();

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
        // MainApp.close() runs on every stop, before the superclass call.
        MainApp.close();
        super.onStop();
    }

    @Override
    public void onReadModeChange(int mode) {
        // Stored so later page switches pick the right unselected tab color.
        readMode = mode;
        if (mode == Setting.READ_MODE_DAY) {
            // Day mode uses a drawable for the title and indicator bars, while night mode uses the
            // tab_night color for all five views.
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

        // The reset above clears the highlight, so it is put back on the current tab; any
        // currentPage other than 0 or 1 falls into the random branch.
        if(currentPage == ON_RECOMMEND)
            recommend.setBackgroundResource(R.color.move_background);
        else if(currentPage == ON_LASTEST)
            mLatestText.setBackgroundResource(R.color.move_background);
        else
            mRandomText.setBackgroundResource(R.color.move_background);
    }

    /**
     * Returns the bottom edge of the tab title bar in its parent's pixel coordinates.
     */
    public int getBottomPositionOfMViewTitle() {
        return mViewTitle.getBottom();
    }

    //跳转随机页
    @Override
    public void jumpToRandomPage() {
        jump(mRandomText);
    }

    private final class LableCheckListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            jump(v);
        }

    }

    /**
     * Maps a tab label's view id to its page index; ViewPager.setCurrentItem then fires
     * onPageSelected when the page actually changes, and an unknown id only logs an error.
     */
    private void jump(View v){
        switch (v.getId()) {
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
     * Applies the same image type per tab that onPageSelected sets, so a resume and a page switch
     * leave imageMgr in the same state.
     */
    private void setTypeByFlag(){
        Log.d(TAG,"currentPage" + currentPage);
        if(currentPage == ON_LASTEST){
            MainApp.imageMgr.setType(VedioJokeFragment.VEDIO_CALL_ABLE_NORMAL);
        }else if(currentPage == ON_RANDOM){
            MainApp.imageMgr.setType(RandomVedioJokeFragment.VEDIO_CALL_ABLE_RANDOM);
        }else if(currentPage == ON_RECOMMEND){
            MainApp.imageMgr.setType(RecommendVedioJokeFragment.CALL_ABLE_RECOMMEND_VEDIO);
        }else{
            ZLog.d(TAG,"setTypeByFlag#Error");
        }
    }
}
