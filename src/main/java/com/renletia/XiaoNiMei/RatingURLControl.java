/*
 * Decides, on each refresh, whether to show a rating prompt whose text, button labels, link and
 * thresholds come from the server data passed to initData. One shared instance keeps a refresh
 * counter, a show flag and an enter time; setEnterTime is meant for the start of a session and
 * setRefreshAction for each refresh, and nothing happens while initData has not supplied non-null
 * data. The dialog's handlers update isShow and isHasBuilder, which later calls read.
 */
package com.renletia.XiaoNiMei;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.StartupData;
import com.RalveRix.ZLog;

import java.util.Date;

public class RatingURLControl {
	
	/**
	 * Created lazily by getInstance; the second null check inside the lock keeps two threads from
	 * each building an instance.
	 */
	private static RatingURLControl ratingURLControl = null;
	
	private static Object objectLock = new Object();
	
	private long enterTime;
	
	private long leaveTime;
	
	/**
	 * Starting values are read from MainApp when the instance is created, so getInstance needs
	 * RalveRix.app to be set first.
	 */
	public int refreshTime = ((MainApp)RalveRix.app).getRefreshTime();
	
	public boolean isShow = ((MainApp)RalveRix.app).getRatingURLShow();
	
	/**
	 * Static, so it is shared by all callers and can be set before or after getInstance.
	 */
	private static StartupData.RatingURL ratingURL = null;
	
	private boolean isHasBuilder = false;
	
	public static void initData (StartupData.RatingURL serverData){
		ratingURL = serverData;
	}
	
	public static RatingURLControl getInstance (){
		if(ratingURLControl == null) {
			synchronized(objectLock) {
				if(ratingURLControl == null)
					ratingURLControl = new RatingURLControl();
			}
		}
		return ratingURLControl;
	}
	
	private RatingURLControl (){}
	
	public void setRefreshAction (Context a){
		
		if (ratingURL != null){
			Date enter = new Date();
			long enterTimestamp = enter.getTime();// 获取Unix时间戳,毫秒单位
			// Seconds since setEnterTime, truncated: entering at 1,000,000 ms and refreshing at
			// 1,045,500 ms gives 45.
			leaveTime =(enterTimestamp-enterTime)/1000;
			// Counted in memory only; this class does not write it back to MainApp.
			refreshTime++;
			final Context activity = a;
			ZLog.v("counetRating", "start");
			ZLog.v("counetRating", "enter");
			ZLog.v("refreshTime", refreshTime+"(get)");
			
		
			if (isShow){
				if (ratingURL.getEnabled().equals("1") == true) {
					
					ZLog.v("counetRating", ((MainApp)RalveRix.app).getDuringTime()+leaveTime+"a");
					ZLog.v("counetRating", Integer.parseInt(ratingURL.getTimeSec())+"b");
					ZLog.v("counetRating", refreshTime+"c");
					ZLog.v("counetRating", Integer.parseInt(ratingURL.getRequestCount())+"d");
					ZLog.v("counetRating", "enter");
					
					boolean useToTime = true;
					boolean countReached  =true;
					// Both thresholds must be met: e.g. a stored time of 200 plus 120 seconds this
					// session is 320, not under a limit of 300, and a refreshTime of 5 is not
					// under a count of 5, so both flags stay true. Limit strings that are not
					// numbers make parseInt throw out of this method.
					if (((MainApp)RalveRix.app).getDuringTime()+leaveTime < Integer.parseInt(ratingURL.getTimeSec())){
						useToTime = false;
					}
					if (refreshTime < Integer.parseInt(ratingURL.getRequestCount())){
						countReached = false;
					}
					// isHasBuilder stops a second dialog from stacking while one is open. Each
					// button, and a cancel, clears it.
					if (useToTime == true && countReached == true && isHasBuilder == false){
						AlertDialog.Builder builder = new AlertDialog.Builder(a);
						ZLog.v("startup_apr", "url_enter");
						builder.setMessage(ratingURL.getText());

						builder.setPositiveButton(ratingURL.getAction(),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Opens the getIosurl link with ACTION_VIEW and turns the
										// prompt off for this instance.
										Uri uri = Uri.parse(ratingURL.getIosurl());
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										activity.startActivity(intent);
										isShow = false;
										isHasBuilder = false;

									}
								});

						builder.setNeutralButton(ratingURL.getNextTime(),
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialoginterface, int i) {
										isShow = true;
										dialoginterface.dismiss();
										isHasBuilder = false;
									}
								});

						builder.setNegativeButton(ratingURL.getNever(),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// 点击不再提示后不再显示
										isShow = false;
										dialog.dismiss();
										isHasBuilder = false;
									}
								});
						// Back or a touch outside cancels the dialog without a button.
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								isHasBuilder = false;
							}
						});
						builder.show();
						isHasBuilder = true;
					}
				}
			}
			ZLog.v("counetRating", "end");
		}
	}
	

	
	public void setEnterTime (long t){
		enterTime = t;
	}
}
