/*
 * Shows or hides one ad banner view from server settings and a stored reopen time.
 * setParaFromServer supplies a day count and two flags, init supplies the view, and commandShare
 * decides visibility. After a share it may store a future reopen time in seconds and hide the
 * banner; otherwise it compares the current time with that stored time. The public isCloseAd flag
 * mirrors the outcome. Before init the view helpers do nothing, since both skip a null view.
 */
package com.renletia.XiaoNiMei;

import android.view.View;

import com.RalveRix.RalveRix;
import com.RalveRix.ZLog;

import java.util.Date;

/*****************************************************************
 * 广告条的显示与隐藏控制器
 * case1:可关闭：打开应用程序的时候判断，有无截止时间：---->有：显示或者隐藏，无：显示，分享之后：show/hide
 * case2:不可关闭：默认不分享关闭广告,不过圈子时，没有关闭广告功能----->显示，分享之后:show
 * case3: 服务端数据也没有，默认为（2）的提交
 *****************************************************************/
public class AdOCManager {
	
	/**
	 * Lazily created single instance; getInstance checks it outside and again inside the lock, so
	 * only one object is built.
	 */
	private static AdOCManager instance = null;
	private static Object instance_lock = new Object();
	
	public static String OPENADTIME = "openDateTime";
	public static int NOTECONVERSION = 1000;	// 1s
	
	public Boolean isCloseAd = false;
	
	private View adLayout;
	
	/**
	 * Days to keep the banner hidden after a share; -1 means no server value, and then no reopen
	 * time is stored.
	 */
	private int DIFFDAY = -1;
	public boolean isAllowedClosed = false;
	private boolean repeatClosed = true;
	/**
	 * Seconds per day: multiplied by DIFFDAY and added to the seconds timestamp.
	 */
	private int OPENADCONVERSION = 86400;
	
	public static AdOCManager getInstance(){
		if(instance == null){
			synchronized (instance_lock) {
				if(instance == null){
					instance = new AdOCManager();
				}
			}
		}
		
		return instance;
	}
	
	public void init(View view){
		adLayout = view;
	}

	private AdOCManager(){
		
	}
	
	private void openAdView(){
		if(adLayout != null){
			adLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void closeAdView(){
		if(adLayout == null){
			ZLog.v("adLayout", "null");
		}
		else if(adLayout != null){
			adLayout.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Stores all three settings that commandShare reads, so call it before commandShare.
	 */
	public void setParaFromServer(int diffday, boolean isAllowedClosed, boolean repeatClosed){
		this.DIFFDAY = diffday;
		this.isAllowedClosed = isAllowedClosed;
		this.repeatClosed = repeatClosed;
	}
	
	
	public void commandShare(Boolean isFromShareView, Boolean isFromServer_command){
		Date nowDate = new Date();
		
		if(isFromShareView){
			ZLog.v("commandShare", DIFFDAY + "," + isAllowedClosed + "," + repeatClosed);
			
			if(isFromServer_command){
				((MainApp)RalveRix.app).setIsShowAgain(false);
			}
			
			if(isAllowedClosed){
				ZLog.v("commandShare", "*************????????************");
				if(DIFFDAY == -1){
					ZLog.e("commandShare", "getServerData_no");
				}
				
				if(((MainApp)RalveRix.app).getOpenAdDate() == -1){
					// first time
					if(DIFFDAY != -1){
						ZLog.v("commandShare", "????????" + DIFFDAY + ",");
						((MainApp)RalveRix.app).setOpenAdDate(nowDate.getTime() / NOTECONVERSION + DIFFDAY * OPENADCONVERSION);
						
						closeAdView();
						isCloseAd = true;
						
						ZLog.v("commandShare", "??????????" + nowDate.getTime() / NOTECONVERSION + DIFFDAY * OPENADCONVERSION + "s");
					}
					
				}
				else{
					long openTime = ((MainApp)RalveRix.app).getOpenAdDate();
					ZLog.v("commandShare", "??????:" + (nowDate.getTime() / NOTECONVERSION) + "????????????" + openTime);
					
					// With repeatClosed false, a later share leaves the stored time and the banner
					// untouched.
					if(repeatClosed){
						if(DIFFDAY != -1){
							ZLog.v("commandShare", " ????????" + DIFFDAY + ",");
							((MainApp)RalveRix.app).setOpenAdDate(nowDate.getTime() / NOTECONVERSION + DIFFDAY * OPENADCONVERSION);
							
							closeAdView();
							isCloseAd = true;
						}
					}
				}
			}
			else{
				ZLog.v("commandShare", "*************??????????************(share)");
				openAdView();
				isCloseAd = false;
			}
		}
		else{
			if(isAllowedClosed){
				// With no stored time, the banner and isCloseAd are left as they are.
				if(((MainApp)RalveRix.app).getOpenAdDate() == -1){
					// first time
					ZLog.v("commandShare", "????????????");
				}
				else{
					long openTime = ((MainApp)RalveRix.app).getOpenAdDate();
					ZLog.v("commandShare", "??????:" + (nowDate.getTime() / NOTECONVERSION) + "????????????" + openTime + "(main)");
					
					// Seconds are compared with the stored value, so the banner returns once the
					// reopen time has passed and stays hidden until then.
					if((nowDate.getTime() / NOTECONVERSION) >= openTime){	// time meet
						openAdView();
						isCloseAd = false;
					}
					else{
						closeAdView();
						isCloseAd = true;
					}
				}
			}
			else{
				ZLog.v("commandShare", "*************??????????************(main)");
				openAdView();
				isCloseAd = false;
			}
			
		}
	}
}
