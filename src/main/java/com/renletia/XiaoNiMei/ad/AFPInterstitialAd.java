/*
 * Wraps the ad SDK's interstitial and passes its events on to every registered InsertListener.
 * setupInsertMMU attaches a masked, auto-refreshing interstitial and keeps its controller, and
 * showInterstitialAd then shows it. Each SDK callback logs, then forwards the same event to every
 * listener in the set. Both boolean callbacks return false to the SDK, whatever the listeners
 * answer.
 */
package com.renletia.XiaoNiMei.ad;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.alimama.listener.MMUInterstitialListener;
import com.alimama.mobile.sdk.MMUSDK;
import com.alimama.mobile.sdk.config.InsertController;
import com.alimama.mobile.sdk.config.InsertProperties;
import com.alimama.mobile.sdk.config.MMUSDKFactory;
import com.alimama.mobile.sdk.config.system.MMLog;

import java.util.HashSet;
import java.util.Set;

public class AFPInterstitialAd {


    /**
     * 展示插屏广告
     */
    public void showInterstitialAd() {
        // Needs setupInsertMMU first, since that is the only place the controller is set.
        mInsertController.show(true);
    }

	private InsertController<?> mInsertController;
	private MMUSDK mmuSDK;
	private InsertProperties insert;
	/**
	 * A HashSet, so a listener registered twice still gets each event once, and listeners are
	 * called in no fixed order. Nothing ever removes them.
	 */
	private Set<InsertListener> listeners  = new HashSet<InsertListener>();
	
	/**
	 * Same methods as the SDK's interstitial callbacks. The matching method of
	 * adsIntersMogoListener calls each one.
	 */
	public interface InsertListener{
		void onInitFinish();
 	    boolean onInterstitialStaleDated();
		void   onInterstitialCloseAd(boolean canVideoReward);
	    boolean onInterstitialClickCloseButton();
	    void    onInterstitialClickAd();
	    void    onShowInterstitialScreen();
	    void   onInterstitialReadyed();
	    void    onInterstitialFailed();
	}
	
	/**
	 * Adds rather than replaces, so earlier listeners keep receiving events.
	 */
	public void setListener(InsertListener l) {
		listeners.add(l);
	}
	
	public void setupInsertMMU(ViewGroup nat,String slotId,Activity activity){
		mmuSDK = MMUSDKFactory.getMMUSDK();
		// MMUSDK需要用到Activity的getApplication()
		mmuSDK.init(activity.getApplication());
		insert = new InsertProperties(activity, slotId);
		insert.setShowMask(true);
		insert.setCanThrough(false);
		insert.setManualRefresh(false);
		insert.setMMUInterstitialListener(adsIntersMogoListener);
		mmuSDK.attach(insert);
		mInsertController = insert.getController();
		// Logs the calling thread id under TREHAD. Each callback below logs its own id, so the log
		// shows which thread events arrive on.
		Log.i("TREHAD", Thread.currentThread().getId() + "");
	}

	
	MMUInterstitialListener adsIntersMogoListener = new MMUInterstitialListener(){

		@Override
		public void onShowInterstitialScreen() {
			MMLog.i("插屏广告展示在屏幕上");
			Log.i("TREHAD", Thread.currentThread().getId() + "");
			for (InsertListener listener : listeners) {
				listener.onShowInterstitialScreen();
			}
		}

		@Override
		public boolean onInterstitialStaleDated() {
			Log.i("TREHAD", Thread.currentThread().getId() + "");
			for (InsertListener listener : listeners) {
				listener.onInterstitialStaleDated();
			}
			// The listeners' return values are discarded here and in
			// onInterstitialClickCloseButton.
			return false;
		}

		@Override
		public void onInterstitialCloseAd(boolean canVideoReward){
			Log.i("TREHAD", Thread.currentThread().getId() + "");
			MMLog.i("插屏广告被关闭");
			for (InsertListener listener : listeners) {
				listener.onInterstitialCloseAd(canVideoReward);
			}
		}

		@Override
		public boolean onInterstitialClickCloseButton() {
			Log.i("TREHAD", Thread.currentThread().getId() + "");
			for (InsertListener listener : listeners) {
				listener.onInterstitialClickCloseButton();
			}
			return false;
		}

		@Override
		public void onInterstitialClickAd() {
			MMLog.i("插屏广告被点击");
			Log.i("TREHAD", Thread.currentThread().getId() + "");
			for (InsertListener listener : listeners) {
				listener.onInterstitialClickAd();
			}
			
		}

		@Override
		public void onInitFinish() {
			MMLog.i("插屏广告初始化完成");
			Log.i("TREHAD", Thread.currentThread().getId() + "");
			for (InsertListener listener : listeners) {
				listener.onInitFinish();
			}
			
		}

		@Override
		public void onInterstitialReadyed() {
			MMLog.i("插屏广告预加载成功");
			Log.i("TREHAD", Thread.currentThread().getId() + "");
			for (InsertListener listener : listeners) {
				listener.onInterstitialReadyed();
			}
			
		}
		@Override
		public void onInterstitialFailed() {
			MMLog.i("插屏广告请求失败");
			Log.i("TREHAD", Thread.currentThread().getId() + "");
			for (InsertListener listener : listeners) {
				listener.onInterstitialFailed();
			}
			
		}
	};

}
