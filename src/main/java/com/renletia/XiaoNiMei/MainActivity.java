/*
 * Runs the app's main tabbed screen. onCreate first checks that shared data is loaded, then builds
 * the side drawer and the tab bar, starts reading the startup configuration through
 * ReadServerConfig, and sets up social sharing and the banner ad. Startup data reaches the
 * activity in two ways: the ReadServerConfig success callback, or message 0 posted by
 * ReadServerRun to the handler. The handler then shows channel, alert and recommendation dialogs,
 * starts APK downloads and displays the downloaded avatar. Login state comes from MainApp's
 * UserInfo queue and OauthHelper. The running flag, set in onStart and onResume and cleared in
 * onStop, decides whether a delayed dialog may still appear.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.RalveRix.Ad.BannerAd;
import com.RalveRix.RalveRix;
import com.RalveRix.File.FLFile;
import com.RalveRix.NetworkUtils;
import com.RalveRix.XiaoNiMei.JokeListItem;
import com.RalveRix.XiaoNiMei.StartupData;
import com.RalveRix.XiaoNiMei.StartupMgr;
import com.RalveRix.ZLog;
import com.RalveRix.server.ReadServerConfig;
import com.baidu.mobads.AdView;
import com.renletia.XiaoNiMei.ad.AFPBannerAd;
import com.renletia.XiaoNiMei.ad.AppOnForeground;
import com.renletia.XiaoNiMei.dialog.ShowDialog;
import com.renletia.XiaoNiMei.dialog.ShowOwnDialog;
import com.renletia.XiaoNiMei.ui.custom.PullToRefreshListView;
import com.renletia.XiaoNiMei.user.UserInfo;
import com.renletia.XiaoNiMei.utils.AutoInstall;
import com.renletia.XiaoNiMei.view.WResideView;
import com.nordenia.pulltorefreshadm;
import com.tencent.weibo.sdk.android.component.sso.tools.MD5Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class MainActivity extends TabActivity 
	implements AppShareRecommend.ShowRecommendWin, Setting.ISettingReadMode{

	public static final String JOKE_POINT_TAB = "joke_point_tab";
	
	AdView adView;
	
	/**
	 * Static, so other code can read the current tab state without an activity reference; the tab
	 * click listeners and onResume write it.
	 */
	public static MainActivityState  mainState;
	private TabHost tabHost=null; 
	/**
	 * Time of the last back press that only showed the exit hint; dispatchKeyEvent compares each
	 * new back press against it.
	 */
	private Time lastBackTime = null;
	private SocializeListeners.SnsPostListener snsListener = null;
	private int lastPushTs = 0;
	/**
	 * Every tab indicator view that addTab inflates, kept so that onReadModeChange can recolour
	 * all of them at once.
	 */
	private List<View> nightViews=new ArrayList<View>();
	private AFPBannerAd afpBannerAd = new AFPBannerAd();
	/**
	 * Set on each onResume and passed to RatingURLControl, so the stored time is the start of the
	 * latest foreground period.
	 */
	private long enterTime = 0;
	/**
	 * True between onStart/onResume and onStop; the delayed recommendation TimerTask checks it so
	 * the dialog is not shown once the activity has stopped.
	 */
	private boolean running = false;

	/**
	 * Values stored in mainState by the tab click listeners, one per tab role.
	 */
	enum MainActivityState{
		MAS_XIAOHUA,	
		MAS_XIAOTU,		
		MAS_VEDIO,			
		MAS_FAVORITE,
		MAS_MORE,
	}

	/**
	 * Share and recommendation settings from the startup data; case 0 and the ReadServerConfig
	 * success callback set it, and case 1 needs it to be non-null before showing anything.
	 */
	private StartupData.AppShare appShare = null;

	/**
	 * Created on the thread that builds the activity (the main thread). Messages posted from
	 * ReadServerRun, the portrait thread and show(int) therefore run here on the UI thread: 0
	 * means startup data is ready, 1 means schedule the recommendation dialog, 2 means a portrait
	 * is available.
	 */
	private Handler handler = new Handler() 
	 {
		 @Override
		 public void handleMessage(Message msg) {
			 switch(msg.what) 
			 {
			 case 0:   // 读取服务器的启动配置成功
				 //判断是否为AB2版本,如果是第一次进入，需弹出提示框
				 ApplicationInfo info= null;
				 try {
					 // GET_META_DATA is needed so that info.metaData holds the manifest entries,
					 // including the channel read on the next line.
					 info = getPackageManager().getApplicationInfo(getPackageName(),
							 PackageManager.GET_META_DATA);
				 } catch (PackageManager.NameNotFoundException e) {
				 }
				 String channel = info.metaData.getString("UMENG_CHANNEL");
				 // For this one channel only, a ShowOwnDialog appears on first launch. The "first"
				 // flag in the "own" preferences is committed as false before the dialog opens, so
				 // it never appears twice.
				 if("com.zaijiawan.AB2".equals(channel)){  
					 SharedPreferences sP = getSharedPreferences("own", Context.MODE_PRIVATE);
					 boolean flag = sP.getBoolean("first", true);
					 if(flag){
						 SharedPreferences.Editor it =sP.edit();
						 it.putBoolean("first", false);
						 it.commit();
						 (new ShowOwnDialog(MainActivity.this)).show();
					 }
				 }

				 // Handles the startup data the same way the ReadServerConfig success callback
				 // does: share settings, ad close parameters, the recommend window and the rating
				 // URL, and in addition the server alert dialog.
				 if(MainApp.startupMgr != null && MainApp.startupMgr.getStartupData() != null){//第一次启动读取配置信息，处理启动信息
					 StartupData l_sd = MainApp.startupMgr.getStartupData();
					 if (l_sd != null) 
					 {
						 ZLog.d("startup", l_sd.toString());
						 appShare = l_sd.getAppShare();
						 if (appShare!= null) {
							 ZLog.v("startup",appShare.toString());
							 // The server's close parameters must reach AdOCManager before
							 // commandShare is called, because commandShare runs with these
							 // values.
							 AdOCManager.getInstance().setParaFromServer(appShare.getCloseaddur(), appShare.getClosed(),appShare.getClosedRepeat());
							 AdOCManager.getInstance().commandShare(false, false);
							 // This activity is passed as the ShowRecommendWin callback; its
							 // show(int) posts message 1, which schedules the recommendation
							 // dialog.
							 AppShareRecommend appRecom = new AppShareRecommend(l_sd.getAppShare(),MainActivity.this,MainActivity.this);
							 ZLog.v("startup_apr", l_sd.getAlert().toString());
						 }
						 //控制apr alert弹出方式
						 boolean l_bShow = l_sd.getAlert().getEnabled().equals("1");
						 final String url=l_sd.getAlert().getJumpURL();
						 // The MD5 of the jump URL becomes the local APK file name. Each distinct
						 // URL gets its own file, and the file existing on disk means that URL was
						 // already downloaded.
						 final String md5_url = MD5Tools.getMD5String(url.getBytes());
						 // Non-negative only when the URL contains ".apk"; only then can the alert
						 // download or install a package locally instead of opening the URL.
						 final int index = url.lastIndexOf(".apk");
						 if (l_bShow)//若启用
						 {
							 //读配置
							 //判断活跃度
							 Boolean isToOpenTime = ((MainApp)RalveRix.app).judgeOpenTime(Integer.parseInt(l_sd.getAlert().getnActiveGt()));
							 //判断正常时间 
							 long sec_time = Integer.parseInt(l_sd.getAlert().getIntervalSec())*1000;
							 // Time in milliseconds when an alert was last shown, stored by
							 // setDuringTime after the dialog below.
							 long last_time = ((MainApp)RalveRix.app).getDuringTime();
							 long nowtime = new Date().getTime();
							 Boolean isToUseDuring = false;
							 // How "due" is decided. With an interval of 0 the alert is always
							 // due. With a nonzero interval it is due only if a previous show time
							 // exists; for example, an interval of 3600 and a last show at T gives
							 // sec_time 3,600,000 and due once now >= T + 3,600,000. With a
							 // nonzero interval and no stored time, it is never due.
							 if(last_time > 0 && sec_time != 0){ 
								 isToUseDuring = nowtime >= last_time + sec_time ; 
							 }else if(sec_time ==0){
								 isToUseDuring = true; 
							 }
							 if(isToOpenTime && isToUseDuring){
							 }
							 //不同时间弹出方式
							 if(l_sd.getAlert().getShowOnceMore().equals("1") && isToUseDuring){
								 // With showOnceMore set to "1", a due alert is shown again no
								 // matter whether its id was already shown.
								 l_bShow =true;
							 }else{
								 // Otherwise the alert appears at most once per alert id, and only
								 // when judgeOpenTime reports enough activity for the configured
								 // threshold.
								 l_bShow = false;
								 if(MainApp.userJokeMgr !=null){
									 //读该弹出框是否已经弹出过						
									 int l_iAlertID  = Integer.parseInt(l_sd.getAlert().getId());
									 // The stored alert id is the one last shown; a different
									 // server id counts as a new, unseen alert.
									 if(((MainApp)RalveRix.app).getAlertID() != l_iAlertID && isToOpenTime){//未弹出过且活跃度足够
										 //下载apk
										 File inFile = new File(Environment.getExternalStorageDirectory(), md5_url+ ".apk");
										 boolean l_bMounted= false;
										 String state = Environment.getExternalStorageState();
										 if(state.equals(Environment.MEDIA_MOUNTED)){
											 l_bMounted = true ;
										 }
										 boolean wify = NetworkUtils.isConnectWifi(MainActivity.this.getApplicationContext());
										 boolean exist = inFile.exists();
										 // The APK is downloaded in the background instead of
										 // showing the dialog only when the URL is an APK, the
										 // file is missing, Wi-Fi is connected and external
										 // storage is mounted. The alert id is not saved on this
										 // path, so a later startup repeats the check. Once the
										 // file exists, the else branch shows the dialog and the
										 // positive button can install locally.
										 if(index >= 0 && !exist && wify && l_bMounted){
											 
											 // DownFileService receives the source URL and the
											 // target absolute path as the "url" and "file"
											 // extras.
											 final Intent intent = new Intent(MainActivity.this, DownFileService.class);
											 intent.putExtra("url", url);
											 intent.putExtra("file", inFile.getAbsolutePath());
											 MainActivity.this.startService(intent);
										 }else{
											 //弹出
											 l_bShow =true;
											 //设置弹出状态并保存
											 ((MainApp)RalveRix.app).setAlertID(Integer.parseInt(l_sd.getAlert().getId()));
											 // The shown alert id is saved through userJokeMgr to
											 // the "usermassagedb" file, so the once-per-id rule
											 // holds across restarts.
											 MainApp.userJokeMgr.saveToFile(getFileStreamPath("usermassagedb"));
										 }

									 }

								 }
							 }
						 }
						 ZLog.v("startup_apr", l_bShow+"");
						 
						 if(l_bShow)
						 {
							//AlertDialog
							 MobclickAgent.onEvent(MainActivity.this, "system_autoAlert");
							AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this);
							ZLog.v("startup_apr", "enter");
							 alertBuilder.setTitle(l_sd.getAlert().getTitle());
							 
							 alertBuilder.setMessage(l_sd.getAlert().getMessage());
							 
							 alertBuilder.setPositiveButton(l_sd.getAlert().getActionBtnTxt(), new DialogInterface.OnClickListener() 
							 {
								 @Override
								 public void onClick(DialogInterface dialog, int which) 
								 {
									 // The same MD5-named file is rebuilt here. If a downloaded
									 // APK exists it is installed; otherwise the jump URL is
									 // opened in whatever app handles it.
									 File inFile = new File(Environment.getExternalStorageDirectory(), md5_url+ ".apk");
									 if(index >= 0 &&  inFile.exists()){
										 AutoInstall.setUrl(inFile.getAbsolutePath());
										 AutoInstall.install(MainActivity.this);
									 }else{
										 Uri uri=Uri.parse(l_sd.getAlert().getJumpURL());
										 Intent intent=new Intent(Intent.ACTION_VIEW,uri);
										
										 // startActivity is called only when at least one activity
										 // resolves the VIEW intent, because with no handler
										 // startActivity throws ActivityNotFoundException.
										 List<ResolveInfo> localList = getPackageManager().queryIntentActivities(intent,PackageManager.GET_RESOLVED_FILTER);
										 
										Boolean isHasApp;
										 
										 if (localList == null ||localList.size() <=0)
											 isHasApp = false;
										 else
											 isHasApp = true;
										 
										 if (isHasApp)
										 {
											 startActivity(intent);
										 }
									 }
								 }
							 });
							 
							 alertBuilder.setNegativeButton(l_sd.getAlert().getCancelBtnTxt(), new DialogInterface.OnClickListener()
							 {
								 @Override
								 public void onClick(DialogInterface dialog, int which) 
								 {
									 dialog.dismiss();
								 }
							 });
							 
							 // The show time is stored right after the dialog opens; this is the
							 // last_time read by the interval check on the next startup.
							 alertBuilder.show();
							 //保存弹出时间
							long leaveTime = new Date().getTime();
							((MainApp)RalveRix.app).setDuringTime(leaveTime);
							ZLog.v("startup_apr", "end");
						 }
						 
						 // The rating URL settings are passed to RatingURLControl whenever
						 // present, whether or not an alert was shown.
						 StartupData.RatingURL ratingurl=l_sd.getRatingURL();
						 if (ratingurl!=null)
						 {
							 RatingURLControl.initData(ratingurl);
							 ZLog.v("ratingURL", ratingurl.toString());
						 }
					 }
					 else
					 {
						 ZLog.d("startup", "NULL");
					 }
				 }

				 break;

			 case 1:   // 推广分享
				 ZLog.v("commandShare", "enterhandler");
				 ZLog.v("commandShare", "(appShare)"+ (appShare !=null)+"getIsShowAgain"+((MainApp) RalveRix.app).getIsShowAgain());
				 // The dialog is only built when share data exists and the app-level "show again"
				 // setting allows it.
				 if(appShare!=null &&  ((MainApp) RalveRix.app).getIsShowAgain()){
					 ZLog.v("commandShare", "enterif");
					 userClickDialog = new ShowDialog(MainActivity.this," "+ appShare.getRecommandtext(),false,true);
					 // One-shot timer: the delay is arg1 seconds (arg1 = 5 gives 5000 ms). The
					 // TimerTask runs on the timer's own thread, so it posts to handler1, created
					 // here on the UI thread, which then shows the dialog. timer.cancel() ends the
					 // timer thread after its single run.
					 final Timer timer =new  Timer ();//获取定时器
					 final Handler handler1 = new Handler()
					 { @Override public void handleMessage(Message msg1) { switch (msg1.what) { case 0: ZLog.v("commandShare", "enterschechual"); userClickDialog.show(); break; default: break; } } };

					 // 创建一个 TimerTask 
					 TimerTask task=new  TimerTask ()
					 { @Override public void run() { Message message =  new  Message (); message.what =  0 ; 
					 // The message is skipped if the activity has stopped in the meantime, so a
					 // stopped screen never pops the dialog.
					 if(running)
						 handler1.sendMessage(message);
					 timer.cancel(); } } ; 
						 //  延迟指定秒数后执行一次
						 timer.schedule(task,  msg.arg1*1000 );
				 }
				 break;

			 case 2:  // 获取到了用户的头像
				 // 显示头像到界面当中
				 Bitmap portrait = ((MainApp)RalveRix.app).portrait;
				 // The portrait stays null when its download failed, and then the current image is
				 // left unchanged.
				 if(portrait != null){
					 avatar_img.setImageBitmap(portrait);
				 }
				 break;

			 default:
			 }
		 }
	} ;

	final int sdk = Build.VERSION.SDK_INT;

	/**
	 * Called through Setting when the read mode changes; only the day and night constants change
	 * the tab backgrounds, and any other value leaves them as they are.
	 */
	@Override
	public void onReadModeChange(int readMode){
		for (View view :nightViews) {
			switch (readMode) {
			case Setting.READ_MODE_DAY:
				view.setBackgroundResource(R.drawable.tab_indicator);
				break;
			case Setting.READ_MODE_NIGHT:
				view.setBackgroundResource(R.drawable.tab_indicator_night);
				break;

			}
		}
	}
	
	/**
	 * Push messages arrive with a "text" extra and a "pushts" timestamp. The text is stored in
	 * MainApp.popMsg for onResume to show, unless the timestamp equals the last one handled.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		ZLog.d("MainActivity", "onNewIntent");
		super.onNewIntent(intent);
		String msg = intent.getStringExtra("text");
		int ts = intent.getIntExtra("pushts", 0);
		if(msg != null){
			// Delivering the same push twice (same ts) does not queue it again. A push without
			// "pushts" reads as 0.
			if(ts != MainApp.lastPopMsgTs){
				MainApp.popMsg = msg;
				MainApp.lastPopMsgTs = ts;
			}
		}
	}
	
	@Override
	public void onResume() {
		ZLog.d("????", "MainActivity.onResume");
		super.onResume();
		
        AppOnForeground.onResume(this,WelcomeActivity.class);
        
		running = true;
		// Login display has an order. A queued UserInfo wins and its name is shown. Otherwise
		// isOauthed decides; note that it also starts a profile request when a platform is
		// authorised.
		if (!MainApp.userInfoQueue.isEmpty()){
			userName.setText(((MainApp) RalveRix.app).userInfoQueue.element().getName());
			loginButtonText.setText(R.string.yes_login);
			judgePlatform();
		}
		else if(!isOauthed()){//judge if already oauth 
			userName.setText(R.string.user_side_name);
			loginButtonText.setText(R.string.no_login);
		}else{
			loginButtonText.setText(R.string.yes_login);
			judgePlatform();
		}

		// The current read mode is saved to "read_mode_tab" on each resume; onCreate reads this
		// value to restore the mode.
		SharedPreferences readModePrefs = RalveRix.app.getSharedPreferences("read_mode_tab",MODE_PRIVATE);
		readModePrefs.edit().putInt("read_mode", Setting.getIntence().getReadMode()).commit();
		// A pending push message opens MessageActivity once; clearing popMsg keeps it from
		// reopening on the next resume.
		if(MainApp.popMsg != null){
			Intent i = new Intent(this, MessageActivity.class);
			i.putExtra("text", MainApp.popMsg);
			startActivity(i);
			MainApp.popMsg = null;
		}

		// fromResult is a one-time app-level request to land on tab 1; it is reset as soon as it
		// is used.
		if(((MainApp) RalveRix.app).fromResult){
			this.tabHost.setCurrentTab(1);
			mainState = MainActivityState.MAS_XIAOTU;
	        ((MainApp) RalveRix.app).fromResult =false;
		}
		enterTime = new Date().getTime();
		RatingURLControl.getInstance().setEnterTime(enterTime);
	}


	/**
	 * Requests the profile of the first authorised platform, checked in the order WEIXIN, QQ,
	 * SINA. CustomDataListener then adds the result to the user queue. If the request throws, the
	 * user is logged out of every platform and the queue is cleared.
	 */
	private void judgePlatform(){

		if(OauthHelper.isAuthenticated(this,SHARE_MEDIA.WEIXIN)){//judge wexin auth
			//user info
			try {
				controller.getPlatformInfo(this,SHARE_MEDIA.WEIXIN,new CustomDataListener("weixin"));
			} catch (Exception e) {
				logout();
				((MainApp) RalveRix.app).userInfoQueue.clear();
			}
		}else if(OauthHelper.isAuthenticated(this,SHARE_MEDIA.QQ)){//judge qq auth
			try {
				controller.getPlatformInfo(this,SHARE_MEDIA.QQ,new CustomDataListener("qq"));
			} catch (Exception e) {
				logout();
				((MainApp) RalveRix.app).userInfoQueue.clear();
			}
		}else if(OauthHelper.isAuthenticated(this,SHARE_MEDIA.SINA)){//sina
			try {
				controller.getPlatformInfo(this,SHARE_MEDIA.SINA,new CustomDataListener("sina"));
			} catch (Exception e) {
				logout();
				((MainApp) RalveRix.app).userInfoQueue.clear();
			}
		}
	
	}
	
	/**
	 * Copies RatingURLControl's refresh time and shown flag to MainApp whenever the screen leaves
	 * the foreground.
	 */
	@Override
	public void onPause() {
		ZLog.d("????", "MainActivity.onPause");
		super.onPause();

		ZLog.v("MainActivity(apr)", "pause"+ ((MainApp)RalveRix.app).getDuringTime());
		
		ZLog.v("refreshTime",RatingURLControl.getInstance().refreshTime+"(set)");
		((MainApp)RalveRix.app).setRefreshTime(RatingURLControl.getInstance().refreshTime);
		((MainApp)RalveRix.app).setRatingURLShow(RatingURLControl.getInstance().isShow);


		
	}

	/**
	 * Reports whether the side drawer is currently shown; false before initWResideView has run.
	 */
	public boolean isShow(){
		return wResideView != null ? wResideView.isShow() : false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ZLog.d("MainActivity1", "onCreate");
		super.onCreate(savedInstanceState);

        MainApp.isMainCreate = true;

        // The activity registers for read-mode callbacks before the saved mode is applied, so the
        // restored mode also reaches it.
        Setting.getIntence().addReadViewSetting(this);
        SharedPreferences readModePrefs = getApplication().getSharedPreferences("read_mode_tab",MODE_PRIVATE);
		Setting.getIntence().setReadMode(readModePrefs.getInt("read_mode", Setting.READ_MODE_DAY));

        

		// Same push-message handling as onNewIntent, for a launch that carries the message in its
		// starting intent.
		Intent intent = getIntent();
		String msg = intent.getStringExtra("text");
		int ts = intent.getIntExtra("pushts", 0);
		if(msg != null){
			if(ts != MainApp.lastPopMsgTs){
				MainApp.popMsg = msg;
				MainApp.lastPopMsgTs = ts;
			}
		}
		// Without loaded data the screen cannot work, so it returns to WelcomeActivity. The early
		// return skips all of the setup below.
		if (MainApp.dataManager == null){
			ZLog.w("MainActivity",
					"onCreate get null jokeMgr, return to WelcomeActivity");
			Intent i = new Intent(this, WelcomeActivity.class);
			startActivity(i);
			finish();
			return;
		}
		
		// The same descriptor string is used again in onDestroy and onActivityResult to look up
		// the social service.
		controller= UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");

		MainApp.restartCheck(this);
		lastBackTime = new Time();

		// The layout must be set before initWResideView and InitTabHost, which look up views in
		// it.
		setContentView(R.layout.main);

        initWResideView();

        Log.d("MainActivity", "banner");

		this.readServerConfig= new ReadServerConfig(this, ResValue.getAppNameEn(), "all");

		// Stores the fetched StartupMgr globally and applies the rating and share settings. It
		// also saves three server flags into "applistData"; the banner_hide check at the end of
		// onCreate reads whatever value that file holds at that moment.
		readServerConfig.init(new ReadServerConfig.ReadServerListener(){

			@Override
			public void success(StartupMgr startupMgr, Map<String, String> extra_data) {
				MainApp.startupMgr = startupMgr ;

				StartupData.RatingURL ratingurl=startupMgr.getStartupData().getRatingURL();
				if (ratingurl!=null)
				{
					RatingURLControl.initData(ratingurl);
					ZLog.v("ratingURL", ratingurl.toString());
				}
				appShare = startupMgr.getStartupData().getAppShare();
				if (appShare!= null) {
					ZLog.v("startup",appShare.toString());
					AdOCManager.getInstance().setParaFromServer(appShare.getCloseaddur(), appShare.getClosed(),appShare.getClosedRepeat());
					AdOCManager.getInstance().commandShare(false, false);

					AppShareRecommend appRecom = new AppShareRecommend(startupMgr.getStartupData().getAppShare(),MainActivity.this,MainActivity.this);
					ZLog.v("startup_apr", startupMgr.getStartupData().getAlert().toString());
				}

				SharedPreferences spf 
				= getSharedPreferences("applistData",Context.MODE_PRIVATE);

				SharedPreferences.Editor localEditor = spf.edit();
				localEditor.putString("banner_hide", extra_data.get("banner_hide"));
				localEditor.putString("splashEnable", extra_data.get("splashEnable"));
				localEditor.putString("isAdHide", extra_data.get("isAdHide"));
				localEditor.commit();
			}

		});

		// Each dialog event reported by ReadServerConfig becomes an analytics event tagged with
		// the alert id, plus yes or no for button clicks.
		readServerConfig.setShowDialogListener(new ReadServerConfig.ShowDialogListener(){

			@Override
			public void satisfied(String alertId) {
				Map<String,String> map = new HashMap<String,String>();
				map.put("alertId", alertId);
				MobclickAgent.onEvent(getCurrentActivity(), "satisfied_show_dialog",map);
			}

			@Override
			public void show(StartupMgr mgr) {
				Map<String,String> map = new HashMap<String,String>();
				// The event is sent only when both the global StartupMgr and the passed manager's
				// data exist.
				if(MainApp.startupMgr != null){
					if(mgr.getStartupData() != null){
						map.put("alertId", mgr.getStartupData().getAlert().getId());
						MobclickAgent.onEvent(getCurrentActivity(), "show_dialog",map);
					}
				}
			}

			@Override
			public void alert(String alertId, boolean yes) {
				Map<String,String> map = new HashMap<String,String>();
				map.put("alertId", alertId);
				if(yes){
					map.put("dialog", "yes");
				}else{
					map.put("dialog", "no");
				}
				MobclickAgent.onEvent(getCurrentActivity(), "show_dialog_click",map);
			}

		});

		InitTabHost();

		SocializeConfig config = controller.getConfig();	
		// closeToast is called to turn off the library's toasts; the share location is disabled,
		// SMS and mail are enabled and RENREN is removed from the share platforms.
		controller.getConfig().closeToast();
		config.setDefaultShareLocation(false);
		config.setShareSms(true);
		config.setShareMail(true);
		config.removePlatform(SHARE_MEDIA.RENREN);
		// On a successful share (code 200) the sharing is reported to the server with the app
		// name, version and item id. If a response comes back, the item's forward count goes up by
		// one in memory.
		snsListener = new SocializeListeners.SnsPostListener() {	
			@Override
			public void onStart() {}
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				if(eCode == 200) {
					String itemID = entity.mCustomID;
					String version = RalveRix.getAppVersionName(MainActivity.this);
					StringBuffer fUrl = new StringBuffer("http://joke.example/Joke/sharecount.jsp");
					fUrl.append("?appname=").append(ResValue.getAppNameEn())
					.append("&os=android&version=").append(version)
					.append("&id=").append(itemID);

					byte[] b = FLFile.saveURL2Content(fUrl.toString());
					if(b != null){
						JokeListItem jli = MainApp.dataManager.getJokeItem(itemID);
						// The forward count is kept as a string, so it is parsed, incremented and
						// written back; "12" becomes "13".
						Integer i = Integer.valueOf(jli.getJokeData().getForward());
						jli.getJokeData().setForward(String.valueOf(i+1));
						int tabid = MainActivity.this.tabHost.getCurrentTab();
						if( tabid== 0 || tabid ==1){
							Context ctx = MainActivity.this.getCurrentActivity();

							PullToRefreshListView view = (PullToRefreshListView)((Activity)ctx).findViewById(R.id.main_joke_list);
						}
					}
				}
			}
		};
		// Registered here and unregistered in onDestroy, so the listener lives exactly as long as
		// this activity.
		controller.registerListener(snsListener);
		new FeedbackAgent(this);	
		// Called on create so a platform that is already authorised fills the user queue and the
		// portrait without any user action.
		judgePlatform(); 

		//ad sdk
		pulltorefreshadm adonline = pulltorefreshadm.getInstance(getApplicationContext());
		adonline.init(getString(R.string.ningmengPublisher_id), false);

		//banner ad
		SharedPreferences perference = getSharedPreferences("applistData", Context.MODE_PRIVATE);
		// Defaults to "0" when the server flags were never saved; the banner is set up only when
		// the stored value parses to 1.
		String bannerHide = perference.getString("banner_hide", "0");
		View nat =findViewById(R.id.bannerParent);
		// AdOCManager is given the banner container before any banner is placed in it.
		AdOCManager.getInstance().init(nat);
		ViewGroup viewGroup =  (ViewGroup) nat;
		String slotId = getString(R.string.banner_id);
		if(Integer.parseInt(bannerHide)==1){
			afpBannerAd.setupMMU(viewGroup,slotId,this);
		}

		Log.d("MainActivity", "banner");
	}

	private ImageView avatar_img;
	private TextView userName,loginButtonText;
	private WResideView wResideView;
	private ReadServerConfig readServerConfig;
	private UMSocialService controller;
	private ShowDialog userClickDialog;

	/**
	 * Wires the side drawer. It registers a Main_RESIDE command so other components can open the
	 * drawer through MainApp; onDestroy unregisters the command. It also attaches the shared click
	 * listener and keeps the views that show the login state.
	 */
	private void initWResideView() {
		wResideView = (WResideView)findViewById(R.id.reside);
		View view = findViewById(R.id.scrollview);
		wResideView.setChildView(view);
		MyOnclick m = new MyOnclick();
		MainApp mainApp = ((MainApp) getApplication());
		mainApp.registerCommand(CommandType.Main_RESIDE, new Command() {
			@Override
			public void doEmptyCommand(int paramInt) {
				wResideView.show();
			}
		});

		View collection = findViewById(R.id.my_collection_btn);
		collection.setOnClickListener(m);
		findViewById(R.id.my_comment_btn).setOnClickListener(m);
		// Only the XiaoNiMei variant shows the upload button; the active and game buttons are
		// hidden in both variants.
		if(SwitchVars.appid ==SwitchVars.Selector.XiaoNiMei){
			findViewById(R.id.my_uplodejoke_btn).setOnClickListener(m);
			findViewById(R.id.my_active_btn).setVisibility(View.GONE);
			findViewById(R.id.my_game1_btn).setVisibility(View.GONE);
			findViewById(R.id.my_game2_btn).setVisibility(View.GONE);
			findViewById(R.id.my_game3_btn).setVisibility(View.GONE);
		}else{
			findViewById(R.id.my_uplodejoke_btn).setVisibility(View.GONE);
			findViewById(R.id.my_active_btn).setVisibility(View.GONE);
			findViewById(R.id.my_game1_btn).setVisibility(View.GONE);
			findViewById(R.id.my_game2_btn).setVisibility(View.GONE);
			findViewById(R.id.my_game3_btn).setVisibility(View.GONE);
		}
		
		
		findViewById(R.id.reside_setting).setOnClickListener(m);
		findViewById(R.id.reside_mode).setOnClickListener(m);
		//login
		findViewById(R.id.reside_login_frame).setOnClickListener(m);
		loginButtonText = (TextView)findViewById(R.id.loginButtonText);
		//user name
		userName = (TextView)findViewById(R.id.avatar_name);
		avatar_img = (ImageView)findViewById(R.id.avatar_img);
	}
	
	/**
	 * Returns true only when a profile request for an authorised platform was issued without
	 * throwing; a throw logs the user out and returns false. Calling it therefore also starts a
	 * profile load.
	 */
	private boolean isOauthed(){
		boolean isOauth = false; 

		if(OauthHelper.isAuthenticated(MainActivity.this,SHARE_MEDIA.WEIXIN)||
				OauthHelper.isAuthenticated(MainActivity.this,SHARE_MEDIA.QQ)||
				OauthHelper.isAuthenticated(MainActivity.this,SHARE_MEDIA.SINA)){

			if(OauthHelper.isAuthenticated(MainActivity.this,SHARE_MEDIA.WEIXIN)){//judge wexin auth
				//user info
				try {
					controller.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new CustomDataListener("weixin"));
					isOauth =true;
				} catch (Exception e) {
					logout();
					((MainApp) RalveRix.app).userInfoQueue.clear();
				}
			}else if(OauthHelper.isAuthenticated(MainActivity.this,SHARE_MEDIA.QQ)){//judge qq auth
				try {
					controller.getPlatformInfo(this, SHARE_MEDIA.QQ, new CustomDataListener("qq"));
					isOauth =true;
				} catch (Exception e) {
					logout();
					((MainApp) RalveRix.app).userInfoQueue.clear();
				}
			}else if(OauthHelper.isAuthenticated(MainActivity.this,SHARE_MEDIA.SINA)){//sina
				try {
					controller.getPlatformInfo(this, SHARE_MEDIA.SINA, new CustomDataListener("sina"));
					isOauth =true;
				} catch (Exception e) {
					logout();
					((MainApp) RalveRix.app).userInfoQueue.clear();
				}
			}else{
				isOauth = OauthHelper.isAuthenticated(this,SHARE_MEDIA.WEIXIN)||
						OauthHelper.isAuthenticated(this,SHARE_MEDIA.QQ)||
						OauthHelper.isAuthenticated(this,SHARE_MEDIA.SINA);
			}

		}

		return isOauth;
	}


	/**
	 * One listener for all drawer buttons, told apart by view id.
	 */
	private class MyOnclick implements View.OnClickListener
	{
		@Override
		public void onClick(View v){
			switch(v.getId())
			{
			case R.id.my_collection_btn://我的收藏
			{
				Intent intent = new Intent(MainActivity.this, FavoritesActivity.class);
				startActivity(intent);
			}
			break;

			case R.id.my_comment_btn://我的评论按钮。
			{
				Intent intent = new Intent(MainActivity.this, MyCommendActivity.class);
				startActivity(intent);
			}
			break;

			case R.id.my_uplodejoke_btn://上传笑话按钮。
			{
				Intent intentafter1 = new Intent(MainActivity.this, MyUplodeJokeActivity.class);
				startActivity(intentafter1);
			}
			break;

			// Does nothing until startup data has loaded. With topics enabled (getTopicEnabled()
			// == 1) it opens tab 3 and sends KUSO_GAMEACTIVITY with argument 2; otherwise it shows
			// a toast.
			case R.id.my_active_btn:
			{
				if(MainApp.startupMgr != null ){
					StartupData startupData = MainApp.startupMgr.getStartupData();
					if(startupData != null && startupData.getTopicEnabled() == 1){
						wResideView.show();
						tabHost.setCurrentTab(3);
						MainApp mainApp = ((MainApp) getApplication());
						mainApp.sendEmptyCommand(CommandType.KUSO_GAMEACTIVITY, 2);
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.active_toast), Toast.LENGTH_SHORT).show();			
					}
				}
			}
			break;

			case R.id.my_game1_btn://游戏1
			{
				Intent intentafter1 = new Intent(MainActivity.this, GameActivity.class);
				intentafter1.putExtra("game", 1);
				startActivity(intentafter1);
			}
			break;

			case R.id.my_game2_btn://游戏2
			{
				Intent intentafter1 = new Intent(MainActivity.this, GameActivity.class);
				intentafter1.putExtra("game", 2);
				startActivity(intentafter1);
			}
			break;
			case R.id.my_game3_btn://游戏3
			{
				Intent intentafter1 = new Intent(MainActivity.this, GameActivity.class);
				intentafter1.putExtra("game", 3);
				startActivity(intentafter1);
			}
			break;

			// Settings share tab 3; the drawer's show() is called as well.
			case R.id.reside_setting://进入设置
			{
				wResideView.show();
				tabHost.setCurrentTab(3);
			}
			break;

			// A user who is not logged in goes to the login screen; a logged-in user is asked to
			// confirm logging out.
			case R.id.reside_login_frame://用户昵称，点击进入登陆界面
			{
				if(!isOauthed()){
					Intent intent = new Intent(MainActivity.this,ShareLoginView.class);
					startActivity(intent);

				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setIcon(R.drawable.ic_launcher);
					builder.setTitle(getResources().getString(R.string.app_name));
					builder.setMessage(R.string.yes_loginout);
					builder.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					});
					builder.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					});		
					builder.show();	

				}
			}
			break;

			case R.id.reside_mode:
			{
				// notifyReadModeChange is called before setReadMode. The button label is set to
				// the mode that a further tap would switch to.
				int mode = Setting.getIntence().getReadMode();
				if(mode == Setting.READ_MODE_DAY){
					((TextView) v).setText(getResources().getString(R.string.reside_day));
					Setting.getIntence().notifyReadModeChange(Setting.READ_MODE_NIGHT);
					Setting.getIntence().setReadMode(Setting.READ_MODE_NIGHT);
				}else{
					((TextView) v).setText(getResources().getString(R.string.reside_night));
					Setting.getIntence().notifyReadModeChange(Setting.READ_MODE_DAY);
					Setting.getIntence().setReadMode(Setting.READ_MODE_DAY);
				}
			}
			break;
			}
		}
	}


	/**
	 * Removes the authorisation of every authorised platform, not just the first; each completion
	 * goes to its own CustomSocializeClientListener.
	 */
	private void logout(){//log out
		if(OauthHelper.isAuthenticated(MainActivity.this,SHARE_MEDIA.WEIXIN)){
			controller.deleteOauth(MainActivity.this,SHARE_MEDIA.WEIXIN,new CustomSocializeClientListener());
		}
		if(OauthHelper.isAuthenticated(MainActivity.this,SHARE_MEDIA.QQ)){
			controller.deleteOauth(MainActivity.this,SHARE_MEDIA.QQ,new CustomSocializeClientListener());
		}
		if(OauthHelper.isAuthenticated(MainActivity.this,SHARE_MEDIA.SINA)){
			controller.deleteOauth(MainActivity.this,SHARE_MEDIA.SINA,new CustomSocializeClientListener());
		}
	}

	private class CustomSocializeClientListener implements SocializeListeners.SocializeClientListener{
		@Override
		public void onStart() {
		}
		@Override
		public void onComplete(int arg0, SocializeEntity arg1) {
			// On success the queue and the labels are reset and the cached portrait is recycled.
			// The field is set to null so handler case 2 never draws a recycled bitmap.
			if(arg0 == 200){//logout success 
				((MainApp) RalveRix.app).userInfoQueue.clear();//clear UserInfo
				userName.setText(getResources().getString(R.string.user_side_name));
				loginButtonText.setText(getResources().getString(R.string.no_login));
				avatar_img.setImageResource(R.drawable.avatar_logo);
				if(((MainApp)RalveRix.app).portrait != null){
					((MainApp)RalveRix.app).portrait.recycle();
					((MainApp)RalveRix.app).portrait = null;
				}
			}
		}
	}

	/**
	 * Undoes what onCreate registered (the drawer command, the read-mode callback, the share
	 * listener), destroys banner ads and saves the read mode once more.
	 */
	protected void onDestroy(){	
		ZLog.d("????", "MainActivity.onDestroy");
		MainApp mainApp = ((MainApp) getApplication());
		mainApp.unRegisterCommand(CommandType.Main_RESIDE);
		Setting.getIntence().removeReadViewSetting(this);
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");
		controller.unregisterListener(snsListener);

		BannerAd.GlobalDestroy();
		SharedPreferences readModePrefs = RalveRix.app.getSharedPreferences("read_mode_tab",MODE_PRIVATE);
		readModePrefs.edit().putInt("read_mode", Setting.getIntence().getReadMode()).commit();

        if (adView != null) {
            adView.destroy();
        }
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ZLog.v("returnto", "mainActivity"+resultCode);
		/**使用SSO授权必须添加如下代码 */
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");	
		// SSO logins return through this activity's result; the matching handler, looked up by
		// request code, finishes the authorisation.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			ZLog.v("returnto", "ssoHandlernull");

		}
		// Any recommendation dialog that is still open is dismissed when a result comes back.
		if(userClickDialog!=null){ userClickDialog.dismiss();} 
	}

	/**
	 * Receives a platform profile. The platform string passed in decides which keys hold the name
	 * and the avatar URL.
	 */
	private class CustomDataListener implements SocializeListeners.UMDataListener
	{
		private String platform=null;

		public CustomDataListener(String platform){
			this.platform=platform;
		}

		@Override
		public void onStart() {

		}
		@Override
		public void onComplete(int status, Map<String, Object> info) {
			// Works only on a 200 status with data. It switches on the first letter: 's' and 'q'
			// read screen_name and profile_image_url, and 'w' reads nickname and headimgurl. Any
			// other letter leaves the name and image unset.
			if(status == 200 && info != null){
				UserInfo userInfo=new UserInfo();
				userInfo.setId("");
				userInfo.setPlatform(platform);
				switch (platform.charAt(0)) {
				case 's'://sina
					userInfo.setName((String)info.get("screen_name"));
					userInfo.setImgHeard((String)info.get("profile_image_url"));
					break;
				case 'q'://qq
					userInfo.setName((String)info.get("screen_name"));
					userInfo.setImgHeard((String)info.get("profile_image_url"));
					break;
				case 'w':
					userInfo.setName((String)info.get("nickname"));
					userInfo.setImgHeard((String)info.get("headimgurl"));
					break;
				default:
					break;
				}
				//save in local queue
				((MainApp) RalveRix.app).userInfoQueue.add(userInfo);
				// element() returns the head of the queue, so the first user added is shown even
				// when this callback added a later one.
				userName.setText(((MainApp) RalveRix.app).userInfoQueue.element().getName());
				loginButtonText.setText(R.string.yes_login);
				//显示头像
				new Thread(new Runnable() {//download user portrait in new thread
					@Override
					public void run() {

						// 得到用户的头像地址。
						String urlPath = ((MainApp) RalveRix.app).userInfoQueue.element().getImgHeard();
						// 下载头像并保存到MainApp.portrait中。
						((MainApp) RalveRix.app).portrait = downloadPortrait(urlPath);

						// 发送一个空消息到消息队列，通知主线程，用户头像已经下载完毕。
						handler.sendEmptyMessage(2);
					}

					// Returns null if the URL is invalid, the connection fails or decoding fails;
					// the exception is only printed.
					private Bitmap downloadPortrait(String urlPath)
					{
						Bitmap bitmap = null;

						try
						{
							// 根据用户头像的地址获得一个URL对象。
							URL url = new URL(urlPath);

							// 得到URL连接对象。
							URLConnection conn = url.openConnection();

							// 从连接的输入流解码图片。
							BitmapFactory bf = new BitmapFactory();

							bitmap = bf.decodeStream(conn.getInputStream());
						} catch (Exception e)
						{
							e.printStackTrace();
						}

						return bitmap;
					}
				}).start();

			}else{
				Log.d("TestData","????????"+status);
			}
			return;
		}

	}

	

	/**
	 * The label text serves as both the tab tag and the indicator title. The indicator is inflated
	 * from tab_indicator and added to nightViews so read-mode changes reach it.
	 */
	private void addTab(String l_TabID, int res_id, Class<?> cls)
	{
		Intent l_Intent = (new Intent()).setClass(this , cls);
		Context l_Context= tabHost.getContext();
		
		View l_TabView = LayoutInflater.from(l_Context).inflate(R.layout.tab_indicator, null);		
		TextView tv = (TextView) l_TabView.findViewById(R.id.tab_title);
		tv.setText(l_TabID);

		ImageView iv = (ImageView) l_TabView.findViewById(R.id.tab_icon);
		iv.setImageResource(res_id);

		nightViews.add(l_TabView);
		
		TabHost.TabSpec l_TabSpec = tabHost.newTabSpec(l_TabID).setIndicator(l_TabView).setContent(l_Intent);

		tabHost.addTab(l_TabSpec);
	}
	
	/**
	 * Resolves a string resource id to the label, then delegates to the string overload.
	 */
	private void addTab(int l_TabID, int res_id, Class<?> cls)
	{
		String str = getString(l_TabID);
		addTab(str, res_id, cls);
	}
	
	/**
	 * Adds the tabs in a fixed order (jokes, pictures, kuso/game, more) and picks the start tab by
	 * app variant. In the XiaoNiMei variant it also replaces each tab's click handling so that
	 * mainState follows the selection.
	 */
	private void InitTabHost()
	{
		ZLog.d("??????", "?????TabHost");

		SharedPreferences localSPF 
		= getSharedPreferences("tab", 
				Context.MODE_PRIVATE);

		tabHost=getTabHost(); 
		tabHost.setup();
		// A click on the TabHost itself opens tab 3 and the side drawer.
		tabHost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTab(3);
				wResideView.show();
			}
		});

		addTab(R.string.xiaohua_tab_text, 
				R.drawable.main_tab_btn_xiaohua, Main_XiaoHuaActivity.class);
		addTab(R.string.xiaotu_tab_text, 
				R.drawable.main_tab_btn_xiaotu, Main_XiaoTuActivity.class);

		if(SwitchVars.appid==SwitchVars.Selector.XiaoNiMei){
			addTab(R.string.kuso_tab_text, 
					R.drawable.main_tab_btn_kuso_old, 
					Kuso_GameActivity.class);
		}else{
			addTab(R.string.kuso_tab_text, 
					R.drawable.main_tab_btn_kuso_old, 
					Kuso_GameActivity.class);
		}

		addTab(R.string.more_tab_text, 
				R.drawable.main_tab_btn_gengduo, MoreActivity.class);

		setDefaultTab(0);
		// Non-XiaoNiMei variants start on tab 0; the XiaoNiMei variant starts on tab 1.
		if(SwitchVars.appid!=SwitchVars.Selector.XiaoNiMei){
			tabHost.setCurrentTab(0);
		}else{
			tabHost.setCurrentTab(1);
			try{
				// The "new" badge on tab 3 stays visible until that tab has been tapped once; the
				// seen flag is stored in the "tab" preferences under the tab's label text.
				boolean flag = localSPF.getBoolean(this.getString(R.string.kuso_tab_text), false);
					if(!flag){
						tabHost.getTabWidget().getChildAt(3).findViewById(R.id.new_icon).setVisibility(View.VISIBLE);
					}else{
						tabHost.getTabWidget().getChildAt(3).findViewById(R.id.new_icon).setVisibility(View.INVISIBLE);
					}
			

			// These listeners replace the tab widget's default click handling, so each one must
			// switch the tab itself as well as update mainState.
			tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					mainState = MainActivityState.MAS_XIAOHUA;
					MainActivity.this.tabHost.setCurrentTab(0);
				}
			});

			tabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mainState = MainActivityState.MAS_XIAOTU;
					MainActivity.this.tabHost.setCurrentTab(1);
				}
			});

			if(SwitchVars.appid==SwitchVars.Selector.XiaoNiMei){
				tabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mainState = MainActivityState.MAS_VEDIO;
						MainActivity.this.tabHost.setCurrentTab(2);
					}
				});
			}
			else  {
				tabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mainState = MainActivityState.MAS_MORE;
						MainActivity.this.tabHost.setCurrentTab(2);
					}
				});
				
			}

			
			if(SwitchVars.appid==SwitchVars.Selector.XiaoNiMei){
				// The first tap on this tab marks it as seen and hides its badge; later taps only
				// switch to it.
				tabHost.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mainState = MainActivityState.MAS_MORE;
						SharedPreferences localSPF 
						= getSharedPreferences("tab", 
								Context.MODE_PRIVATE);
						boolean flag = localSPF.getBoolean(MainActivity.this.getString(R.string.kuso_tab_text), false);
						if(!flag){
							SharedPreferences.Editor it =localSPF.edit();
							it.putBoolean(MainActivity.this.getString(R.string.kuso_tab_text), true);
							it.commit();
						}

						((ImageView)v.findViewById(R.id.new_icon)).setVisibility(View.INVISIBLE);
						MainActivity.this.tabHost.setCurrentTab(3);
					}
				});

				tabHost.getTabWidget().getChildAt(4).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mainState = MainActivityState.MAS_MORE;
						MainActivity.this.tabHost.setCurrentTab(4);
					}
				});
			}else {
				tabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mainState = MainActivityState.MAS_MORE;
						MainActivity.this.tabHost.setCurrentTab(2);
					}
				});
			}
			
		}catch (Exception e) {
			// An exception thrown anywhere in the block above is caught and logged, so any
			// listeners after the failing step stay unattached.
			ZLog.d("??????", "TabHost???????");
		}
		}
		
		// The tab change listener is set but empty; tab state is tracked only by the click
		// listeners.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId) 
			{
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the server config reader, clears running so the timer will not show its dialog,
		// and drops any queued handler messages.
		AppOnForeground.onStop(this);
		readServerConfig.stop();
		running =false;
		handler.removeMessages(0);
		handler.removeMessages(1);
		handler.removeMessages(2);
	}
	@Override
	protected void onStart() {
		super.onStart();

		running = true;
	}
	/**
	 * Exit needs two back presses within 2000 ms. A press at 0 s shows the hint and records the
	 * time. A second press at 1.5 s (1500 < 2000) is passed on to the framework; one at 2.5 s
	 * shows the hint again and resets the time. Repeats from a held key and all other keys go
	 * straight through.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean ret = false;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			Time newTime = new Time();
			newTime.setToNow();
			if(newTime.toMillis(false) - lastBackTime.toMillis(false) < 2000){
				ret = super.dispatchKeyEvent(event);
			}else{
				RalveRix.showToast(getString(R.string.back_key_tip));
				lastBackTime.setToNow();
			}
		}else{
			ret = super.dispatchKeyEvent(event);
		}

		return ret;
	}

	/**
	 * Fetches the startup configuration with the app name, version, market "all" and device id.
	 * The global StartupMgr is replaced before parsing. Message 0 is posted after a successful
	 * parse and message 2 if an exception is thrown.
	 */
	public class ReadServerRun implements Runnable
	{

		@Override
		public void run() 
		{
			String version = RalveRix.getAppVersionName(MainActivity.this);
			try
			{
				StringBuffer l_strURL = new StringBuffer("http://config.example/Manager/st/StartupConfig");
				l_strURL.append("?appname=").append(ResValue.getAppNameEn());
				l_strURL.append("&version=").append(version)
				.append("&os=android&market=")
				.append("all")
				.append("&deviceid=").append(MainApp.deviceID);

				MainApp.startupMgr = new StartupMgr();

				MainApp.startupMgr.ParseXMLFromURL(l_strURL.toString());
				ZLog.d("appsettings","Alert"+l_strURL.toString());
				handler.sendEmptyMessage(0);
			}
			catch (Exception e)
			{
				handler.sendEmptyMessage(2);
			}
		}

	}

	/**
	 * ShowRecommendWin callback: passes the delay in seconds as arg1 of message 1, which handler
	 * case 1 turns into the delayed dialog.
	 */
	@Override
	public void show(int startTime) {
		Message message =  new  Message (); 
		message.what =  1; 
		message.arg1=startTime;
		handler.sendMessage(message);
	}

	/**
	 * Implemented by screens that can jump to a random page of jokes when the joke data changes.
	 */
	public interface JokeDataChangedCallback 
	{
		public void jumpToRandomPage();
	}

}
