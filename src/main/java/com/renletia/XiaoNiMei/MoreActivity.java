/*
 * A settings screen that links menu rows to other activities and handles social login and logout
 * through the Umeng SDK. It also drives the day/night read mode and a larger-text option through
 * the Setting singleton, and it registers for read-mode callbacks in onCreate and removes itself
 * in onDestroy. Login state lives in the MainApp object's userInfoQueue and portrait bitmap, which
 * onResume, the login button and both SDK listener classes all read and change. Profile fetches
 * finish asynchronously; a background thread then downloads the avatar and signals the UI-thread
 * handler to display it.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.RalveRix.Ad.AdManager;
import com.RalveRix.ClientLog;
import com.RalveRix.RalveRix;
import com.RalveRix.ZLog;
import com.renletia.XiaoNiMei.dialog.ShowDialog;
import com.renletia.XiaoNiMei.user.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements ISettingReadMode so that Setting can call onReadModeChange on this activity whenever
 * the read mode is announced.
 */
public class MoreActivity extends Activity implements Setting.ISettingReadMode{
	
	private View moreRoot;
	private View menuFavorite;
	private View mViewReadMode;
	private View mViewTitle;
	private View mViewTitleLine;
	private View add_line;
	private View add_line1;
	
	private View add_line_kuso;
	private View add_line_game;
	private TextView text_kuso ;
	private TextView text_game ;
	private View more_menu_item_kuso;
	private View more_menu_item_game ;
	
	private CheckBox mCheakReadMode;
	private TextView mTextItemReadMode;
	
	private CheckBox mEnlargeReadMode;  //放大
	private TextView enlargeText;
	private TextView platformText;
	
	private TextView mTextMore; 	
	private TextView mTextFavorite;
	
	private View loginButton;
	private TextView loginButtonText;
	private TextView userName;
	private View myCommendLayout; // 我的评论
	private TextView myCommendText; // 我的评论文字
	private View myUplodeJokeLayout;
	private TextView myUploadJokeText;
	private ImageView portrait;
	
	private View firstOverlay;
	private View firstLine;

	private View secondOverlay;
	private View secondLine;

	private View thirdLine;

	private TextView jokeTest;
	private View jokeTestLayout;

	private View adsOfBaiduLayout;
	private View adsOfBaiduLine;
	private View recommendLayout;

	/**
	 * Static, so it points at the hint view of whichever instance ran onCreate last, and it
	 * outlives that instance.
	 */
	public static TextView textHint;
	private ShowDialog userClickDialog;
	private TextView recommendText;
	/**
	 * Tap counter for the title bar; it returns to zero only on the third tap, so taps are grouped
	 * in fixed sets of three.
	 */
	private int clickCounter = 0;
	private long firstClickTime = 0;
	private long thirdClickTime = 0;
	
	/**
	 * Built in onCreate, so handleMessage runs on the UI thread; the avatar download thread uses
	 * it to get back there before touching the ImageView.
	 */
	private Handler handler = null;
	private UMSocialService controller;
	
	/**
	 * Holds the eleven labels whose size follows the enlarge option: 20 when enlarged, 16
	 * otherwise. mTextMore and textHint are not in it, so their size never changes.
	 */
	private List<TextView> textViewList = new ArrayList<TextView>();
			

	/**
	 * Finds every view, wires the click and checkbox listeners, registers with Setting and applies
	 * the stored read mode and enlarge state. The checkboxes get their stored state before their
	 * listeners are attached, so that restoring the state does not fire the listeners.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		
		add_line_kuso = (View)findViewById(R.id.add_line_kuso);
		add_line_game = (View)findViewById(R.id.add_line_game);
		add_line1 = (View)findViewById(R.id.add_line1);
		
		text_kuso = (TextView)findViewById(R.id.text_kuso);
		text_game = (TextView)findViewById(R.id.text_game);
		more_menu_item_kuso = (View)findViewById(R.id.more_menu_item_kuso);
		more_menu_item_game = (View)findViewById(R.id.more_menu_item_game);
		more_menu_item_game.setVisibility(View.GONE);
		
		mViewTitle = (View)findViewById(R.id.rl_tab_more);
		myCommendText = (TextView)findViewById(R.id.text_item_commend);
		myUploadJokeText = (TextView)findViewById(R.id.text_item_uplodejoke);
		mViewTitleLine = (View)findViewById(R.id.rl_tab_more_line);
		loginButtonText = (TextView) findViewById(R.id.login_button0);
		// The title underline is shown only when the build selector is NvShen and is hidden for
		// every other selector.
		if (SwitchVars.appid == SwitchVars.Selector.NvShen) {
			mViewTitleLine.setVisibility(View.VISIBLE);
		}else {
			mViewTitleLine.setVisibility(View.GONE);	
		}
		
		mViewTitleLine = (View)findViewById(R.id.rl_tab_more_line);
		mViewTitleLine = (View)findViewById(R.id.rl_tab_more_line);
		
		moreRoot = (View)findViewById(R.id.more_root);
		mViewReadMode = (View)findViewById(R.id.item_read_mode);
		menuFavorite =(View)findViewById(R.id.more_menu_item_favorite);
		mCheakReadMode = (CheckBox)findViewById(R.id.check_read_mode);
		
		mEnlargeReadMode= (CheckBox)findViewById(R.id.check_read_enlarge);	//大图放大
		mTextItemReadMode = (TextView)findViewById(R.id.text_read_mode);
		
		mTextMore = (TextView)findViewById(R.id.text_recommend);
		mTextFavorite = (TextView)findViewById(R.id.text_item_favorite);
		loginButton = findViewById(R.id.login_button);
		userName = (TextView)findViewById(R.id.user_name);
		platformText = (TextView)findViewById(R.id.user_platform);
		myCommendLayout = findViewById(R.id.more_menu_item_commend);
		myUplodeJokeLayout = findViewById(R.id.more_menu_item_uplodejoke);
		portrait=(ImageView)findViewById(R.id.icon_portrait);
		// Uses the same service key as onActivityResult, so the SSO handler looked up there
		// belongs to this same service.
		controller = UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");
		
		firstOverlay = findViewById(R.id.first_overlay);
		firstLine = findViewById(R.id.first_line);
		secondOverlay = findViewById(R.id.second_overlay);
		secondLine = findViewById(R.id.second_line);
		jokeTest = (TextView)findViewById(R.id.joke_test);
		thirdLine = findViewById(R.id.third_line);
		jokeTestLayout = findViewById(R.id.more_menu_item_joke_test);
		jokeTestLayout.setVisibility(View.GONE);
		
		adsOfBaiduLayout = findViewById(R.id.ads_of_baidu_layout);
		adsOfBaiduLine = findViewById(R.id.ads_of_baidu_line);
		recommendLayout = findViewById(R.id.recommend_to_friends_layout);
		textHint = (TextView)findViewById(R.id.text_hint);
		
		enlargeText = (TextView)findViewById(R.id.text_read_enlarge);
		recommendText = (TextView)findViewById(R.id.text_recommend_to_friends);
		

		// The entries are resized together, so their order has no effect.
		textViewList.add(userName);
		textViewList.add(text_kuso);
		textViewList.add(text_game);
		textViewList.add(loginButtonText);
		textViewList.add(mTextFavorite);
		textViewList.add(myCommendText);
		textViewList.add(myUploadJokeText);
		textViewList.add(mTextItemReadMode);
		textViewList.add(enlargeText);
		textViewList.add(jokeTest);
		textViewList.add(recommendText);
		
		// The Baidu ads row and its divider are always made visible here.
		adsOfBaiduLayout.setVisibility(View.VISIBLE);
		adsOfBaiduLine.setVisibility(View.VISIBLE);
		// The dialog is kept in a field so that onActivityResult can dismiss it when a share
		// screen returns.
		recommendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MoreActivity.this,"recommend_friend");
				userClickDialog = new ShowDialog(MoreActivity.this, "觉得妹子很搞笑？快把我推荐给好友吧，独乐乐不如众乐乐！", true, false);
				userClickDialog.show();
			}
		});		
		adsOfBaiduLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, AdsOfBaiDuActivity.class);
				startActivity(intent);
			}
		});
		// The message content is ignored. When the download failed, the shared portrait is null,
		// the current image stays in place and nothing is drawn.
		handler = new Handler(){
			public void handleMessage (Message msg){
				if(((MainApp)RalveRix.app).portrait!=null){
					portrait.setImageBitmap(((MainApp)RalveRix.app).portrait);
				}
			}
		};
		// isOauthed is called on every click; besides answering, it starts a profile fetch for the
		// first authenticated platform. Logged out, the click opens the login screen; logged in,
		// it asks for confirmation before calling logout.
		loginButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!isOauthed()){
					Intent intent = new Intent(MoreActivity.this, ShareLoginView.class);
					startActivity(intent);
				}else{
					AlertDialog.Builder builder= new AlertDialog.Builder(MoreActivity.this);
					builder.setIcon(R.drawable.ic_launcher);
					builder.setTitle(getResources().getString(R.string.app_name));
					builder.setMessage("是否退出登录？");
					builder.setPositiveButton("退出", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
			}
		});

		more_menu_item_game.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MoreActivity.this,"play_game");
				Intent it = new Intent(MoreActivity.this,GameActivity.class);
				startActivity(it);
			}
		});
		
		more_menu_item_kuso.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MoreActivity.this,"xiaotu_kuso");
				Intent it = new Intent(MoreActivity.this,KusoSettingActivity.class);
				startActivity(it);
			}
		});
	
		
		myCommendLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Built with the parent activity as context, so this activity is expected to be
				// hosted inside another one.
				Intent intent = new Intent(getParent(), MyCommendActivity.class);
				startActivity(intent);
			}
		});
		
		myUplodeJokeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getParent(), MyUplodeJokeActivity.class);
				startActivity(intent);
			}
		});
		
		// Shows the version dialog when three taps fall within one second. Taps at 0, 400 and 900
		// ms give 900 < 1000 and open the dialog; taps at 0, 600 and 1200 ms give 1200 and nothing
		// happens. In both cases the counter resets and the next tap starts a new group.
		mViewTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZLog.d("version", firstClickTime + "");
				++clickCounter;
				if(clickCounter == 1){
					firstClickTime = System.currentTimeMillis();
				}else if (clickCounter == 3) {
					thirdClickTime = System.currentTimeMillis();
					if(thirdClickTime - firstClickTime<1000){
						showVersionDialog();
					}
					clickCounter = 0;
				}

			}
		});
		
		//注册阅读模式设置改变的监听
		Setting.getIntence().addReadViewSetting(this);
		//更新阅读模式选择
		Setting.getIntence().notifyReadModeChange(Setting.getIntence().getReadMode());
		// The notify call above has already coloured the views through onReadModeChange. The box
		// is set before its listener exists, so this does not trigger a second notify or save: day
		// means unchecked, and any other mode means checked.
		if(Setting.getIntence().getReadMode() == Setting.READ_MODE_DAY)
		{
			mCheakReadMode.setChecked(false);
		}
		else{
			mCheakReadMode.setChecked(true);
		}
		
		// 点击我的收藏
		menuFavorite.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getParent(), FavoritesActivity.class);
				startActivity(intent);

			}
		});	
		// Unchecked maps to day and checked to night, the same mapping used when the box is
		// restored. Listeners are notified first and the mode is saved afterwards.
		mCheakReadMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked)
				{
					Setting.getIntence().notifyReadModeChange(Setting.READ_MODE_DAY);
					Setting.getIntence().setReadMode(Setting.READ_MODE_DAY);
				}
				else{
					Setting.getIntence().notifyReadModeChange(Setting.READ_MODE_NIGHT);
					Setting.getIntence().setReadMode(Setting.READ_MODE_NIGHT);
				}
			}
		});
		
		// Only the value 1 counts as enlarged, and any other stored value shows unchecked. Enlarged
		// text is sized here, since the listener below is not attached yet.
		if (Setting.READ_MODE_Enlarge==Setting.getIntence().getEnlargeMode()) {
			mEnlargeReadMode.setChecked(true);			
			for (int i = 0; i < textViewList.size(); i++) {
				textViewList.get(i).setTextSize(20);
			}
		}else{
			mEnlargeReadMode.setChecked(false);
		}
		
		// Saves the choice, logs an analytics event, resizes every label in textViewList and then
		// asks Setting to notify its adapters, so that text elsewhere follows the new size.
		mEnlargeReadMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){
					MobclickAgent.onEvent(MoreActivity.this,"meizhi_Unenlarge");
					Setting.getIntence().setEnlargeMode(Setting.READ_MODE_Unenlarge);										
				}
				else{
					Setting.getIntence().setEnlargeMode(Setting.READ_MODE_Enlarge);
					MobclickAgent.onEvent(MoreActivity.this,"meizhi_Enlarge");
				}
				for (int i = 0; i < textViewList.size(); i++) {
					if (!isChecked){
						textViewList.get(i).setTextSize(16);
					} else {
						textViewList.get(i).setTextSize(20);
					}
				}
				Setting.getIntence().notifyAdapterChange();
			}
		});	
		// Besides opening the test, it sends a client log and synchronously commits source = 2
		// into the jokePointTestSource preferences.
		jokeTestLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MoreActivity.this,"jokeTest");
				Intent intent = new Intent(MoreActivity.this, JokePointMainActivity.class);
				startActivity(intent);
				ClientLog.createLog().setDatatype("jptest").setDataitem("invite").setAttrs("sr","more").send(true);
				SharedPreferences sp=getSharedPreferences("jokePointTestSource", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor=sp.edit();
				editor.putInt("source", 2);
				editor.commit();
			}
		});
	}
	
	
	/**
	 * Only READ_MODE_DAY gets the light scheme; every other value is treated as night. The title
	 * underline uses the same colour in both modes.
	 */
	@Override
	public void onReadModeChange(int mode) {		
		if (mode == Setting.READ_MODE_DAY){
			moreRoot.setBackgroundResource(R.color.all_background_color);
			firstOverlay.setBackgroundResource(R.drawable.list_title_read_mode_day);
			userName.setTextColor(Color.BLACK);
			loginButtonText.setTextColor(Color.WHITE);
			loginButtonText.setBackgroundResource(R.drawable.entire_circle_corner_blue);
			myCommendText.setTextColor(Color.BLACK);
			myUploadJokeText.setTextColor(Color.BLACK);
			loginButton.setBackgroundResource(R.drawable.list_title_read_mode_day);
			mViewTitle.setBackgroundResource(R.color.title_bar_bg);
			mViewTitleLine.setBackgroundResource(R.color.lab_check_true);
			mTextItemReadMode.setTextColor(Color.BLACK);
			jokeTest.setTextColor(Color.BLACK);
			mTextMore.setTextColor(Color.BLACK);
			text_kuso.setTextColor(Color.BLACK);
			text_game.setTextColor(Color.BLACK);
			mTextMore.setBackgroundResource(R.color.white);
			mTextFavorite.setTextColor(Color.BLACK);
			recommendText.setTextColor(Color.BLACK);
			enlargeText.setTextColor(Color.BLACK);
			textHint.setTextColor(Color.BLACK);
			firstLine.setBackgroundResource(R.color.gray);
			add_line_kuso.setBackgroundResource(R.color.gray);
			add_line_game.setBackgroundResource(R.color.gray);
			add_line1.setBackgroundResource(R.color.gray);
			secondOverlay.setBackgroundResource(R.drawable.list_title_read_mode_day);
			secondLine.setBackgroundResource(R.color.gray);
			thirdLine.setBackgroundResource(R.color.gray);
			mTextMore.setBackgroundResource(R.drawable.list_title_read_mode_day);
		}
		else{
			loginButtonText.setBackgroundResource(R.drawable.entire_circle_corner_purple);
			firstOverlay.setBackgroundResource(R.color.border_night);
			moreRoot.setBackgroundResource(R.color.all_background_color_night);
			userName.setTextColor(Color.WHITE);
			loginButtonText.setTextColor(Color.WHITE);
			myCommendText.setTextColor(Color.WHITE);
			myUploadJokeText.setTextColor(Color.WHITE);
			text_kuso.setTextColor(Color.WHITE);
			text_game.setTextColor(Color.WHITE);
			loginButton.setBackgroundResource(R.color.border_night);
			mViewTitle.setBackgroundResource(R.color.tab_night);
			mViewTitleLine.setBackgroundResource(R.color.lab_check_true);
			mTextItemReadMode.setTextColor(Color.WHITE);
			jokeTest.setTextColor(Color.WHITE);
			mTextMore.setTextColor(Color.WHITE);
			mTextFavorite.setTextColor(Color.WHITE);
			recommendText.setTextColor(Color.WHITE);
			enlargeText.setTextColor(Color.WHITE);
			textHint.setTextColor(Color.WHITE);
			secondOverlay.setBackgroundResource(R.color.border_night);
			secondLine.setBackgroundResource(R.color.white);
			thirdLine.setBackgroundResource(R.color.white);
			mTextMore.setBackgroundResource(R.color.border_night);
			firstLine.setBackgroundResource(R.color.white);
			add_line_kuso.setBackgroundResource(R.color.white);
			add_line_game.setBackgroundResource(R.color.white);
			add_line1.setBackgroundResource(R.color.white);
		}	
	}

	/**
	 * The SSO handler is looked up by request code; it is null for results that did not come from
	 * an SSO login, and those are not passed to the SDK. The recommend dialog is dismissed if one
	 * was ever created.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**使用SSO授权必须添加如下代码 */
		super.onActivityResult(requestCode, resultCode, data);
		
		ZLog.v("returnto", "moreActivity");
		UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.renletia.XiaoNiMei");
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		
		if(userClickDialog != null)
		{
			userClickDialog.dismiss();
		}
	}
	
	/**
	 * Shows the version name, version code and the UMENG_CHANNEL manifest meta-data. If the
	 * package lookup fails, or there is no meta-data so that metaData is null, the exception is
	 * caught and logged, and no dialog appears.
	 */
	private void showVersionDialog(){
		try {
			PackageManager packageManager = getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String version = packInfo.versionName;
			int versionCode = packInfo.versionCode;
			
			AlertDialog.Builder builder= new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(getResources().getString(R.string.app_name));
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
			String channel = info.metaData.getString("UMENG_CHANNEL");
			
	        builder.setMessage("版本名称： " + version + "\n版本号码： " + versionCode + "\n渠道名称： " + channel);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
			
		} catch (Exception e) {
			e.printStackTrace();
			ZLog.d("showVersionDialog", "显示版本号发生错误！");
		}
	}
	/**
	 * Returns false unless WEIXIN, QQ or SINA is authenticated. It checks them in that order and,
	 * for the first hit, starts an asynchronous profile fetch whose listener adds one more
	 * UserInfo to the shared queue. If starting the fetch throws, it logs out, clears the queue
	 * and returns false. Each call can therefore grow the queue, and readers use only its head.
	 */
	private boolean isOauthed(){
		if(OauthHelper.isAuthenticated(MoreActivity.this, SHARE_MEDIA.WEIXIN) || OauthHelper.isAuthenticated(this, SHARE_MEDIA.QQ) || OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)){
			boolean isOauthed = false;
			if(OauthHelper.isAuthenticated(MoreActivity.this, SHARE_MEDIA.WEIXIN)){
				try{
				controller.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new CustomDataListener("weixin"));
				isOauthed = true;
				}catch(Exception e){
					logout();
					((MainApp)RalveRix.app).userInfoQueue.clear();
				}
			}else  if(OauthHelper.isAuthenticated(MoreActivity.this, SHARE_MEDIA.QQ)){
				try{
				controller.getPlatformInfo(this, SHARE_MEDIA.QQ, new CustomDataListener("qq"));
				isOauthed = true;
				}catch(Exception e){
					logout();
					((MainApp)RalveRix.app).userInfoQueue.clear();
				}
			}else if(OauthHelper.isAuthenticated(MoreActivity.this, SHARE_MEDIA.SINA)){
				try{
				controller.getPlatformInfo(this, SHARE_MEDIA.SINA, new CustomDataListener("sina"));
				isOauthed = true;
				}catch(Exception e){
					logout();
					((MainApp)RalveRix.app).userInfoQueue.clear();
				}
			}else if(!OauthHelper.isAuthenticated(MoreActivity.this, SHARE_MEDIA.WEIXIN) && !OauthHelper.isAuthenticated(this, SHARE_MEDIA.QQ) && !OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)){
				isOauthed = false;
			}else{
				isOauthed = true;
			}
			return isOauthed;
		}else{
			return false;
		}
		
	}
	/**
	 * Three cases: a queued user shows the head entry's name; no authenticated platform shows the
	 * placeholder labels; otherwise only the button text is set here, and the name arrives later
	 * through CustomDataListener. judgePlatform starts a further profile fetch in both logged-in
	 * cases.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ClientLog.createLog().setDatatype("actsave").setDataitem("more").send(true);
		if(!((MainApp)RalveRix.app).userInfoQueue.isEmpty())
		{
			userName.setText(((MainApp)RalveRix.app).userInfoQueue.element().getName());
			loginButtonText.setText("退出登录");
			judgePlatform();
		}else if(!isOauthed()){
			userName.setText("用户名");
			loginButtonText.setText("登录");
		}else{
			loginButtonText.setText("退出登录");
			judgePlatform();
		}
		
    	// Once the test is finished, the stored result type is shown (defaulting to the test
    	// title) and the invite row is hidden in favour of the result row.
    	SharedPreferences sp = getSharedPreferences("joke_point_tab", Activity.MODE_PRIVATE);
    	ZLog.v("ClientLog", "more:" + sp.getBoolean("test_finished", false));
    	if(sp.getBoolean("test_finished", false)==true){
    		SharedPreferences choice = getSharedPreferences("isJokeTest", Activity.MODE_PRIVATE); 
			String result = choice.getString("type", "笑点测试");
			TextView more_text_joke_result = (TextView)findViewById(R.id.joke_result);
			
			more_text_joke_result.setText("测试结果：" + result);
			findViewById(R.id.more_menu_item_joke_result).setVisibility(View.VISIBLE);
			jokeTestLayout.setVisibility(View.GONE);
    	}
    	// The days count is written into the hint, which is then hidden; the block below decides
    	// whether it is shown. It stays hidden when ads are closed or there is no ad, and is
    	// visible otherwise.
    	if (null != MainApp.startupMgr && null != MainApp.startupMgr.getStartupData()
    			&& null != MainApp.startupMgr.getStartupData().getAppShare()) {
    		textHint.setText("可以关闭广告"+MainApp.startupMgr.getStartupData().getAppShare().getCloseaddur()+"天");
    		textHint.setVisibility(View.GONE);
    	} 
    	if (AdOCManager.getInstance().isCloseAd || !AdManager.isfHasAd()) {
    		textHint.setVisibility(View.GONE);
    	} else {
    		textHint.setVisibility(View.VISIBLE);
    	}
	}
	
	/**
	 * Checks QQ first, then WEIXIN, then SINA, which is not the order isOauthed uses, so with two
	 * platforms the two methods can pick different ones. Only a QQ failure clears the queue and
	 * resets the labels; WEIXIN and SINA failures only log out.
	 */
	private void judgePlatform(){
		if(OauthHelper.isAuthenticated(MoreActivity.this, SHARE_MEDIA.QQ)){
			try{
				controller.getPlatformInfo(this, SHARE_MEDIA.QQ, new CustomDataListener("qq"));
				platformText.setText("来自QQ");
				}catch(Exception e){
					logout();
					((MainApp)RalveRix.app).userInfoQueue.clear();
					userName.setText("用户名");
					loginButtonText.setText("登录");
				}
		}else if(OauthHelper.isAuthenticated(this, SHARE_MEDIA.WEIXIN)){
			try{
				controller.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new CustomDataListener("weixin"));
				platformText.setText("来自微信");
				}catch(Exception e){
					logout();
				}
		}else if(OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)){
			try{
				controller.getPlatformInfo(this, SHARE_MEDIA.SINA, new CustomDataListener("sina"));
				platformText.setText("来自新浪微博");
				}catch(Exception e){
					logout();
				}
		}
	}
	
	/**
	 * Revokes the login of every platform that is currently authenticated. The revocations
	 * complete asynchronously, and each one that reports status 200 resets the screen through
	 * CustomSocializeClientListener.
	 */
	private void logout(){
		if(OauthHelper.isAuthenticated(MoreActivity.this, SHARE_MEDIA.QQ)){
			controller.deleteOauth(this, SHARE_MEDIA.QQ, new  CustomSocializeClientListener()); 
		}
		
		if(OauthHelper.isAuthenticated(this, SHARE_MEDIA.WEIXIN)){
			controller.deleteOauth(this, SHARE_MEDIA.WEIXIN, new  CustomSocializeClientListener());
		}
		
		if(OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)){
			controller.deleteOauth(this, SHARE_MEDIA.SINA, new  CustomSocializeClientListener());
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Unregisters before teardown so that Setting no longer calls onReadModeChange on this
	 * activity's views.
	 */
	@Override
	protected void onDestroy() {
		Setting.getIntence().removeReadViewSetting(this);
		super.onDestroy();
	}
	
	/**
	 * On status 200 it clears the shared user queue and restores the logged-out labels and the
	 * default avatar. Any other status is ignored. The ImageView switches to the resource before
	 * the shared bitmap is recycled, so the view no longer draws a recycled bitmap.
	 */
	private class CustomSocializeClientListener  implements SocializeListeners.SocializeClientListener{
		@Override
		public void onStart() {
		}
		@Override
		public void onComplete(int status, SocializeEntity entity) {
			if(status==200){
			((MainApp)RalveRix.app).userInfoQueue.clear();
			userName.setText("用户名");
			loginButtonText.setText("登录");
			platformText.setText("暂无登录");
			portrait.setImageResource(R.drawable.avatar_logo);
			if(((MainApp)RalveRix.app).portrait!=null){
				((MainApp)RalveRix.app).portrait.recycle();
				((MainApp)RalveRix.app).portrait=null;
			}
			}
		}
	}
	/**
	 * 获取平台用户资料的监听器，保存用户信息并下载头像。
	 */
	private class CustomDataListener implements SocializeListeners.UMDataListener{
		/**
		 * One of "qq", "weixin" or "sina"; onComplete switches on the first character only.
		 */
		private String platform = null;
		public CustomDataListener(String platform){
			this.platform = platform;
		}
	    @Override
	    public void onStart() {
	    }
		@Override
		public void onComplete(int status, Map<String, Object> info) {
			// A null map or any status other than 200 is only logged. The id is set to empty, and
			// the profile keys depend on the platform: QQ and Sina use screen_name and
			// profile_image_url, WeChat uses nickname and headimgurl. Any other first letter
			// leaves the name and image unset.
			if(status == 200 && info != null){
				UserInfo userInfo = new UserInfo();
				userInfo.setId("");
				userInfo.setPlatform(platform);
				switch(platform.charAt(0)){
				case 'q':
					userInfo.setName((String)info.get("screen_name"));
					userInfo.setImgHeard((String)info.get("profile_image_url"));
					break;
				case 'w':
					userInfo.setName((String)info.get("nickname"));
					userInfo.setImgHeard((String)info.get("headimgurl"));
					break;
				case 's':
					userInfo.setName((String)info.get("screen_name"));
					userInfo.setImgHeard((String)info.get("profile_image_url"));
					break;
				default:
					break;
				}
				((MainApp)RalveRix.app).userInfoQueue.add(userInfo);
				// Shows the head of the queue, which is the earliest entry still queued and not
				// necessarily the one just added.
				userName.setText(((MainApp)RalveRix.app).userInfoQueue.element().getName());
				loginButtonText.setText("退出登录");
				// Downloads the head entry's avatar off the UI thread, stores it as the shared
				// portrait, then signals the handler. A failed download stores null, and the
				// handler then leaves the image unchanged.
				new Thread(new Runnable(){
					@Override
					public void run() {
						((MainApp)RalveRix.app).portrait=downloadPortrait(((MainApp)RalveRix.app).userInfoQueue.element().getImgHeard());
						handler.sendEmptyMessage(0);
					}
					// Any failure returns null instead of throwing, whether from a null or
					// malformed URL, a network error or undecodable data.
					private Bitmap downloadPortrait(String urlPath){
						Bitmap bitmap = null;
						try {
							URL url = new URL(urlPath);
							URLConnection conn = url.openConnection();
							InputStream in = conn.getInputStream();
							bitmap  = new BitmapFactory().decodeStream(in);
							in.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return bitmap;
					}
				}).start();
			}else{
				Log.d("TestData","发生错误："+status);
			}
		}
	}
}
