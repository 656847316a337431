/*
 * Wraps the ad SDK's banner. setupMMU attaches a stretched, auto-refreshing banner inside the
 * given container, keeps its controller and shows it at once. showBanner, hideBanner and
 * AFPonBackPressed then act on that controller, and the listener only logs SDK events.
 */
package com.renletia.XiaoNiMei.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.alimama.listener.MMUListener;
import com.alimama.mobile.sdk.MMUSDK;
import com.alimama.mobile.sdk.config.BannerController;
import com.alimama.mobile.sdk.config.BannerProperties;
import com.alimama.mobile.sdk.config.MMUSDKFactory;
import com.alimama.mobile.sdk.config.system.MMLog;

public class AFPBannerAd {

	/**
	 * Null until setupMMU runs. showBanner and hideBanner use it unchecked, so setupMMU must come
	 * first.
	 */
	public BannerController<?> mController;

    /**
     * 展示广告
     */
    public void showBanner(){
        mController.show();
    }

    /**
     * 隐藏/关闭广告
     */
    public void hideBanner(){
        mController.close();
    }

	private MMUSDK mmuSDK;
	private BannerProperties properties;

	public void setupMMU(ViewGroup nat,String slotId,Activity parent){
		mmuSDK = MMUSDKFactory.getMMUSDK();
		// MMUSDK需要用到Activity的getApplication()
		mmuSDK.init(parent.getApplication());
		 properties=new BannerProperties(parent, slotId,nat);
		properties.setStretch(true);
		properties.setManualRefresh(false);
		properties.setMMUListener(adsMogoListener);
		mmuSDK.attach(properties);
		mController = properties.getController();
        showBanner();
	}

	MMUListener adsMogoListener = new MMUListener() {
		@Override
		public void onRequestAd() {
			MMLog.i("横幅广告开始请求");
		}

		@Override
		public void onReceiveAd(ViewGroup adRootView) {
			MMLog.i("横幅广告请求成功");
		}

		@Override
		public void onInitFinish() {
			MMLog.i("横幅广告初始化完成");
		}

		@Override
		public void onFailedReceiveAd() {
			MMLog.i("横幅广告请求失败");
		}

		@Override
		public boolean onCloseAd() {
			return false;
		}

		@Override
		public void onClickAd() {
			MMLog.i("横幅广告被点击");
		}
	};


	// 表示activity在onBackPressed是调用此处
	public  void AFPonBackPressed(){
        // Does nothing until setupMMU has produced a controller.
        if (mController != null)
            mController.onBackPressed();
	}
}
