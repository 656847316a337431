/*
 * Shows the SDK's full-screen welcome ad over a given activity and finishes that activity when the
 * ad closes. setupMMU stores the activity, initializes the SDK and attaches welcome settings built
 * around a container inflated from layoutId. The listener mostly just logs.
 * YYNaccountServiceHandleResult needs setupMMU to have run, because mmuSDK and activity are both
 * set there.
 */
package com.renletia.XiaoNiMei.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.alimama.config.MMUAdInfo;
import com.alimama.listener.MMUWelcomeListener;
import com.alimama.mobile.sdk.MMUSDK;
import com.alimama.mobile.sdk.config.MMUSDKFactory;
import com.alimama.mobile.sdk.config.MmuProperties;
import com.alimama.mobile.sdk.config.WelcomeProperties;
import com.alimama.mobile.sdk.config.system.MMLog;
import com.renletia.XiaoNiMei.R;

public class AFPSplashAd {

	private Activity activity;
	private MMUSDK mmuSDK;

	public void setupMMU(Activity context, String slotId, int layoutId) {
		this.activity = context;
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
			// Only closes the host activity. Unlike WelcomeActivity's listener, it starts nothing
			// next.
			activity.finish();
		}

		@Override
		public void onRequestAdSuccess(MMUAdInfo adInfo) {
			MMLog.i("开屏广告请求成功，使用数据接口时adInfo数据对象");
			
		}
	};
	
    /**
     * Returns true when the SDK consumed the result, so the caller can skip its own handling.
     * Passes along the host activity stored by setupMMU.
     */
    public boolean YYNaccountServiceHandleResult(int requestCode, int resultCode, Intent data) {
     	return mmuSDK.accountServiceHandleResult(requestCode, resultCode, data, activity);
    }
    
}
