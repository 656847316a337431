/*
 * Shows the launch screen, runs one-time setup on a background thread, then moves on to
 * MainActivity. onCreate starts the worker thread (run) and reads the stored splashEnable flag to
 * decide whether to attach a full-screen welcome ad; isJump records that choice. When run
 * finishes, it posts to JumpHandler on the main thread, which opens MainActivity only when isJump
 * is 1. When the ad is shown, isJump stays 0 and the ad listener's onWelcomeClose opens
 * MainActivity instead. Both paths add push text to the Intent when hasPushContent is set, then
 * finish this activity.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.RalveRix.ClientLog;
import com.RalveRix.RalveRix;
import com.RalveRix.NetworkUtils;
import com.RalveRix.XiaoNiMei.DBHelper;
import com.RalveRix.ZLog;
import com.alimama.config.MMUAdInfo;
import com.alimama.listener.MMUWelcomeListener;
import com.alimama.mobile.sdk.MMUSDK;
import com.alimama.mobile.sdk.config.MMUSDKFactory;
import com.alimama.mobile.sdk.config.MmuProperties;
import com.alimama.mobile.sdk.config.WelcomeProperties;
import com.alimama.mobile.sdk.config.system.MMLog;
import com.renletia.XiaoNiMei.ad.AppOnForeground;
import com.melvirex.common.ReceiveResult;

public final class WelcomeActivity extends Activity implements Runnable {

	public static final String    JOKE_POINT_TAB = "joke_point_tab";
	/**
	 * 1 means JumpHandler opens MainActivity once run is done. 0 means the handler does nothing
	 * and the welcome ad's close callback opens it. onCreate sets it from splashEnable.
	 */
	private int isJump = 0;
	/**
	 * Push text from a ReceiveResult in onResume, sent to MainActivity as the "text" extra only
	 * when hasPushContent is true.
	 */
	private String content;

	private MMUSDK mmuSDK;

	/**
	 * Builds welcome-ad settings around a container inflated from layoutId and hands them to the
	 * SDK. The SDK reports back through adsMogoWelcomeListener.
	 */
	public void setupMMU(Activity context, String slotId, int layoutId) {
		mmuSDK = MMUSDKFactory.getMMUSDK();
		// MMUSDK需要用到Activity的getApplication()
		mmuSDK.init(context.getApplication());
		WelcomeProperties properties = new WelcomeProperties(context, slotId, 1000, 3000, adsMogoWelcomeListener);
		properties.setStyle(R.style.welcome_dialog_style);
		properties.setAnimations(R.style.welcome_dialog_animation);
		ViewGroup handleContainer = (ViewGroup) context.getLayoutInflater().inflate(layoutId, null);
		properties.setWelcomeContainer(handleContainer);
		properties.setAcct(MmuProperties.ACCT.VIEW); // 使用视图联盟账号
		mmuSDK.attach(properties);
	}
	
	MMUWelcomeListener adsMogoWelcomeListener = new MMUWelcomeListener() {

		@Override
		public void onWelcomeClickAd() {
			MMLog.i("开屏广告被点击，只记录一次");
		}

		@Override
		public void onWelcomeRealClickAd() {
			MMLog.i("开屏广告被点击");			
		}

		@Override
		public void onWelcomeError(String error) {
			MMLog.i("开屏广告展示失败，error:" + error);
		}

		@Override
		public void onWelcomeSucceed() {
			MMLog.i("开屏广告展示成功");
		}

		@Override
		public void onWelcomeClose() {
			MMLog.i("开屏广告关闭");
			// On the ad path, isJump is 0, so this is the only place MainActivity gets started.
			Intent l_Intent = new Intent(WelcomeActivity.this, com.renletia.XiaoNiMei.MainActivity.class);
			if (hasPushContent) {
				// Copies the shared timestamp and sends it plus one, e.g. 5 becomes a pushts of 6.
				// MainApp.lastPopMsgTs itself is not changed.
				int i = MainApp.lastPopMsgTs;
				l_Intent.putExtra("text", content);
				l_Intent.putExtra("pushts", ++i);
			}
			startActivity(l_Intent);
			finish();
		}

		@Override
		public void onRequestAdSuccess(MMUAdInfo adInfo) {
			MMLog.i("开屏广告请求成功，使用数据接口时adInfo数据对象");
			
		}
	};
	
  @Override
  protected void onSaveInstanceState(Bundle paramBundle) {
    super.onSaveInstanceState(paramBundle);
  }

	/**
	 * Sends the launcher's install-shortcut broadcast for a home-screen icon that reopens this
	 * activity. run calls it only when the "shortcut" config row is absent.
	 */
	private void addShortcutToDesktop() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		shortcut.putExtra("duplicate", false); // prevent duplicate
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				new Intent(this, getClass()).setAction(Intent.ACTION_MAIN));

		sendBroadcast(shortcut);
	}

  @Override
  protected void onCreate(Bundle paramBundle) {
      super.onCreate(paramBundle);
      setContentView(R.layout.welcome);
      // Only for the NvShen build, caps both welcome images by screen density. The cast applies to
      // xdpi before the integer division, so an xdpi of 320.0 gives 320 / 100 = 3 pixels.
      if (SwitchVars.appid == SwitchVars.Selector.NvShen) {
	      ImageView img =(ImageView)findViewById(R.id.welcome_icon);
	      ImageView img1 =(ImageView)findViewById(R.id.welcome_logo);
	      DisplayMetrics dm = new DisplayMetrics(); 
	      getWindowManager().getDefaultDisplay().getMetrics(dm);
	      img.setMaxHeight((int) dm.xdpi/100);
	      img.setMaxWidth((int) dm.xdpi/100);
      }
      getApplicationContext();
      ApplicationInfo appInfo = null;
      try {
        appInfo =getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }

      appInfo.metaData.getString("UMENG_CHANNEL");

      // Created on the main thread, so messages posted from the worker thread are handled where
      // startActivity and finish run. It must exist before the worker thread below starts.
      handler = new JumpHandler();
      // Set before the worker starts, because run casts RalveRix.app to MainApp and calls init on
      // it.
      RalveRix.app = getApplication();
      MainApp.restart=false;
      MainActivity.mainState = MainActivity.MainActivityState.MAS_XIAOHUA;
      Thread l_tPreProc = new Thread(this);
      l_tPreProc.start();
      startService(new Intent(this, NotificationService.class));
		SharedPreferences listData = this.getSharedPreferences("applistData", Context.MODE_PRIVATE);
		// Defaults to "0" when nothing is stored, so the ad path is taken only for exactly 1.
		String splashEnable = listData.getString("splashEnable", "0");
		if (Integer.parseInt(splashEnable) == 1) {
			isJump = 0;
			setupMMU(this,getString(R.string.splash_id),R.layout.welcome);//第三个参数是开屏的自定义View，内存在xml文件中
		}
		else {
			isJump = 1;
		}
  }
  
  private JumpHandler handler = null;
  @Override
  public void run() {
    // Runs on the worker thread. It prepares the database, adds the shortcut once and initializes
    // MainApp, then pads the wait so the launch screen stays up about one second.
    DBHelper dbh = new DBHelper(this.getApplicationContext());
    
    if (!dbh.checkTables(null))
      ZLog.e("initialation", "initialization error!");

    // A stored "shortcut" row means the broadcast was already sent, so later launches skip it.
    boolean bCreated = dbh.getConfig("shortcut") != null;
    if (bCreated == false) {
      //create shortcut
      addShortcutToDesktop();
      //set shortcut created in table
      dbh.setConfig("shortcut", "created");
    }
    Time startTime = new Time();
    startTime.setToNow();
    ((MainApp)RalveRix.app).init();
    Time endTime = new Time();
    endTime.setToNow();
    // Each frame is 40 ms, so 25 frames make a one-second budget, minus the whole frames init
    // took. E.g. 300 ms of init gives 25 - 300/40 = 18, and the loop sleeps 19 times (it also runs
    // at 0), about 760 ms more. If init took a second or more, the count goes negative and nothing
    // is slept.
    int l_iFrames = 25;
    l_iFrames -= (endTime.toMillis(false) - startTime.toMillis(false))/40;
    while (l_iFrames >= 0) {
    	// An interrupted sleep skips the decrement, so that frame is slept again.
    	try {
    		Thread.sleep(40L);
    		l_iFrames--;
    	} catch (InterruptedException ie) {    		
    	}
    }
    handler.sendEmptyMessage(0);
  }
  
  class JumpHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // With isJump 0, the welcome ad's onWelcomeClose starts MainActivity, so nothing happens
      // here.
      if (isJump == 1) {
        Intent l_Intent = new Intent(WelcomeActivity.this, com.renletia.XiaoNiMei.MainActivity.class);
          if (hasPushContent) {
              int i = MainApp.lastPopMsgTs;
              l_Intent.putExtra("text", content);
              l_Intent.putExtra("pushts", ++i);
          }
        startActivity(l_Intent);
        finish();
      }
    }
  }
  @Override
  protected void onStart() {
    super.onStart();
  }
  @Override
  protected void onStop() {
      super.onStop();
      // Clears the shared foreground flag if the app went to the background.
      AppOnForeground.onStop(this);
  }
  @Override
  protected void onPause() {
    super.onPause();
  }
  private boolean hasPushContent = false;
  @Override
  protected void onResume() {
    ZLog.v("WelcomeActivity", "onResumt");
    super.onResume();
    // No target class is passed, so this only marks the app active.
    AppOnForeground.onResume(this,null);
    final ReceiveResult result = null;
      if (result != null) {
          content = result.content;
          hasPushContent = true;
          try {
              if (NetworkUtils.isConnectInternet(getApplicationContext()))
                  ClientLog.createLog().setDatatype("actsave").setDataitem("push")
                          .send(true);
          } catch (Exception e) {
              e.printStackTrace();
          }
      }
  }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     	// The ad SDK handles the result first, and default handling runs only when it returns
     	// false. Relies on mmuSDK, which only setupMMU assigns.
     	if (!mmuSDK.accountServiceHandleResult(requestCode, resultCode, data, this)) {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
}
