/*
 * Shows a tabbed pager whose first page is always the kuso view. The second page, the active view,
 * is added only when startup data reports topics enabled. Tab taps and an application command
 * select pages. Each selection highlights its tab, clears the other tabs' backgrounds, and slides
 * a shared indicator from the offset saved in now_width to the new tab. The tab bar follows the
 * day or night read mode through Setting, and onDestroy unregisters the command that initView
 * registers.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RalveRix.XiaoNiMei.StartupData;
import com.renletia.XiaoNiMei.fragment.ActiveJokeFragment;
import com.renletia.XiaoNiMei.fragment.GameJokeFragment;
import com.renletia.XiaoNiMei.fragment.KusoJokeFragment;
import com.renletia.XiaoNiMei.view.adapter.JokeViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：Kuso_GameActivity
 * 
 * 类描述：用于展示搞笑和游戏的页面
 */
public class Kuso_GameActivity extends Activity implements Setting.ISettingReadMode,
		View.OnClickListener {
	// 展示内容的viewpage
	private ViewPager viewPager;
	// viewpage控件的适配器
	private JokeViewAdapter mJokeViewAdapter;
	// viewpage控件用于装载的view集合对象
	private List<View> views;

	// 搞笑和游戏的tab按钮
	private TextView kuso_txt, game_txt, text_active;
	// 游戏和搞笑共有的设置按钮
	private ImageView setting_btn_kuso;
	// 搞笑fragment对象
	private KusoJokeFragment kusoJokeFragment;
	// 游戏fragment对象
	private GameJokeFragment gameJokeFragment;

	/**
	 * Becomes page 1 only when getTopicEnabled() returns 1.
	 */
	private ActiveJokeFragment activeJokeFragment;
	// tab上面的背景view
	private View rl_tab;
	// 搞笑和游戏共同使用的ImageView，用于设置tab切换的排版
	private ImageView mMoveView;
	/**
	 * The indicator's current horizontal offset in pixels. Each animation starts here and stores
	 * its end point, so the next slide continues from the indicator's visible position.
	 */
	private int now_width = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kuso_game_layout);

		initView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onPageEnd("Kuso_GameActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Kuso_GameActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	/**
	 * 
	 * 方法描述：初始化视图控件 返回值：void
	 */
	private void initView() {
		// Registers with Setting; onReadModeChange is then called directly below to apply the
		// current mode at once.
		Setting.getIntence().addReadViewSetting(this);
		StartupData startupData = null;
		// startupMgr may be null. In that case startupData stays null, and the active page and its
		// tab are left out.
		if(MainApp.startupMgr != null){
			startupData = MainApp.startupMgr.getStartupData();
		}

		rl_tab = findViewById(R.id.rl_tab);
		setting_btn_kuso = (ImageView) findViewById(R.id.setting_btn_kuso);
		mMoveView = (ImageView) findViewById(R.id.move_line);
		viewPager = (ViewPager) findViewById(R.id.kuso_viewpage);
		kuso_txt = (TextView) findViewById(R.id.text_random);
		game_txt = (TextView) findViewById(R.id.text_game);
		text_active = (TextView) findViewById(R.id.text_active);
		kuso_txt.setOnClickListener(this);
		game_txt.setOnClickListener(this);
		game_txt.setVisibility(View.GONE);
		text_active.setOnClickListener(this);
		setting_btn_kuso.setOnClickListener(this);
		int mode = Setting.getIntence().getReadMode();
		onReadModeChange(mode);
		// A view's position in this list is its page index for onPageSelected, the tab clicks and
		// the command: 0 is kuso, and 1 is the active page when present.
		views = new ArrayList<View>();
		// 实例化搞笑fragment对象
		kusoJokeFragment = new KusoJokeFragment(this);

		// 实例化游戏fragement对象
		gameJokeFragment = new GameJokeFragment(this);
		activeJokeFragment = new ActiveJokeFragment(this);

		// 把搞笑Fragment对象添加到集合中
		views.add(kusoJokeFragment);
		if( startupData != null){
			if (startupData.getTopicEnabled() == 1) {
				text_active.setVisibility(View.VISIBLE);
				views.add(activeJokeFragment);
			}
		}
		
		// 使用对象集合实例化viewpage的适配器
		mJokeViewAdapter = new JokeViewAdapter(views);
		// 把适配器添加到viewpage上面
		viewPager.setAdapter(mJokeViewAdapter);
		// Highlights the first tab by hand, because the listener is attached after the adapter and
		// no selection event fires for the initial page 0.
		kuso_txt.setBackgroundColor(getResources().getColor(
				R.color.move_background));
		// 获取当前的系统api版本号，用于低版本清除背景
		final int sdk = Build.VERSION.SDK_INT;
		// viewpage event
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Called when a page is selected. View.setBackground exists only from API 16, so older
			// versions clear backgrounds through setBackgroundDrawable.
			@Override
			public void onPageSelected(int position) {
				Animation animation = null;
				switch (position) {
				case 0: // 当viewpage显示的为搞笑界面时
					MobclickAgent.onEvent(Kuso_GameActivity.this, "into_kuso");
					// 设置背景颜色
					kuso_txt.setBackgroundColor(getResources().getColor(
							R.color.move_background));
					// 用于清除低版本背景
					if (sdk < 16) {
						game_txt.setBackgroundDrawable(null);
						text_active.setBackgroundDrawable(null);
					} else {
						game_txt.setBackground(null);
						text_active.setBackground(null);
					}
					// 进行translateAnimation的动画设置;
					animation = new TranslateAnimation((float) now_width, (float) 0,
							0, 0);
					// Slides the indicator back to offset 0 in 200 ms and resets now_width to
					// match.
					animation.setDuration(200);
					now_width = 0;
					break;
				case 1:// The game page is never added, so page 1 is the active page (活动界面)

					MobclickAgent.onEvent(Kuso_GameActivity.this, "into_active");
					// 设置背景颜色
					text_active.setBackgroundColor(getResources().getColor(
							R.color.move_background));
					// 用于清除低版本背景
					if (sdk < 16) {
						kuso_txt.setBackgroundDrawable(null);
						game_txt.setBackgroundDrawable(null);
					} else {
						kuso_txt.setBackground(null);
						game_txt.setBackground(null);
					}
					// 在利用translateAnimation移动时，通过动态的设置移动的距离来达到上一个背景的效果
					int width = kuso_txt.getWidth();
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) game_txt.getLayoutParams();
					width += lp.leftMargin;
					// The target is the kuso tab width plus the left margin (the same for the game
					// and active tabs), where the active tab sits while the game tab is hidden. For
					// example, width 120 and margin 10 move the indicator to 130.
					animation = new TranslateAnimation((float) now_width, width, 0,
							0);
					now_width = width;
					animation.setDuration(200);
					break;
				case 2:

					MobclickAgent.onEvent(Kuso_GameActivity.this, "into_active");
					text_active.setBackgroundColor(getResources().getColor(
							R.color.move_background));
					int width2 = game_txt.getWidth();
					LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) game_txt.getLayoutParams();
					width2 += lp2.leftMargin;

					int game_tmp_width = game_txt.getWidth();
					LinearLayout.LayoutParams newLP2 = (LinearLayout.LayoutParams) game_txt
							.getLayoutParams();
					game_tmp_width += lp2.leftMargin;
					game_tmp_width += width2;
					animation = new TranslateAnimation((float) now_width,
							game_tmp_width, 0, 0);
					now_width = game_tmp_width;
					animation.setDuration(200);

					if (sdk < 16) {
						game_txt.setBackgroundDrawable(null);
						kuso_txt.setBackgroundDrawable(null);
					} else {
						game_txt.setBackground(null);
						kuso_txt.setBackground(null);
					}
					break;
				}

				// setFillAfter keeps the indicator drawn at the end offset. A TranslateAnimation
				// moves only the drawing, not the layout, so now_width must track where the
				// indicator appears.
				if (animation != null) {
					animation.setFillAfter(true);
					mMoveView.startAnimation(animation);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Lets other code choose a page by sending KUSO_GAMEACTIVITY, with the page index as the
		// argument.
		MainApp app = (MainApp) this.getApplication();
		app.registerCommand(CommandType.KUSO_GAMEACTIVITY, new Command() {

			@Override
			public void doEmptyCommand(int what) {
				viewPager.setCurrentItem(what);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApp app = (MainApp) this.getApplication();
		// Removes the command handler, so later commands do not reach this destroyed pager.
		app.unRegisterCommand(CommandType.KUSO_GAMEACTIVITY);
		Setting.getIntence().removeScreenSetting(this); // the screen, its views, list rows and list adapters
	}

	@Override
	public void onReadModeChange(int moudle) {
		switch (moudle) {
		case Setting.READ_MODE_DAY: // 当设置为白天模式时
			rl_tab.setBackgroundColor(this.getResources().getColor(
					R.color.title_bar_bg));
			break;
		case Setting.READ_MODE_NIGHT:// 当设置为黑夜模式时
			rl_tab.setBackgroundColor(this.getResources().getColor(
					R.color.tab_night));

			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_random: // 搞笑tab按钮，点击时
			viewPager.setCurrentItem(0);
			break;
		case R.id.kuso_pressstart:  //Press start按钮，点击时
			Intent intent = new Intent(this, KusoSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.text_game: // 游戏tab按钮，点击时
			viewPager.setCurrentItem(1);
			break;
		case R.id.setting_btn_kuso: // 设置按钮，点击时
			MainApp app = (MainApp) this.getApplication();
			// Passes the settings tap to the handler registered under Main_RESIDE, with argument
			// 1. This activity opens no screen of its own.
			app.sendEmptyCommand(CommandType.Main_RESIDE, 1);
			break;
		case R.id.text_active: //活动tab按钮点击时
			// The active page sits at index 1 whenever it is shown.
			viewPager.setCurrentItem(1);
		}
	}
}
