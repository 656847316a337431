/*
 * Decides, inside its constructor, whether to pop up a share prompt through a caller-supplied
 * callback, using startup settings. Two trigger types are checked: usage time against a threshold,
 * or an open count judged by the app object. Either way the recommend flag must be true.
 */
package com.renletia.XiaoNiMei;

import android.content.Context;

import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.StartupData;
import com.RalveRix.ZLog;
import com.umeng.analytics.MobclickAgent;

public class AppShareRecommend {

private int RECONVERSION = 60;
	
	private StartupData.AppShare appShare;
	private ShowRecommendWin shareWin = null;
	private Context context;

	
	public AppShareRecommend(StartupData.AppShare appshare, ShowRecommendWin showShare, Context context){
		this.appShare = appshare;
		this.shareWin = showShare;
		this.context = context;
		
		shareCommit();
	}
	
	
	private void shareCommit(){
		
		Boolean isShowRecommand = appShare.getRecommand();
		if(isShowRecommand){
			ZLog.v("commandShare", "??????????");
		}
		else{
			ZLog.v("commandShare", "????????????");
		}
		
		ZLog.v("commandShare", "???????????\u0436???????" + appShare.getRecommandtype());
		if(appShare.getRecommandtype().equals("time")){
			// 使用时长分享
			ZLog.v("commandShare", "?????????????????" + appShare.getRecommandthreshold() + "min");
			int threadhold = appShare.getRecommandthreshold();
			
			ZLog.v("commandShare", "threadhold" + RECONVERSION * threadhold + "getDuringTime" + ((MainApp)RalveRix.app).getDuringTime());
			// With threshold 5 the target is 300; if getDuringTime returns 320, showDuring is -20
			// and the prompt is shown.
			long showDuring  = RECONVERSION * threadhold  - ((MainApp)RalveRix.app).getDuringTime(); // overtime
			ZLog.v("commandShare", "showDuring" + showDuring);
			
			if(isShowRecommand){
				if(showDuring <= 0){
					ZLog.v("commandShare", "enterenter");
					MobclickAgent.onEvent(context, "share_autoAlert");
					shareWin.show(appShare.getRecommanddelay());
				}
			}
		}
		
		// Checked separately from the time branch, so the type string alone decides which branch
		// runs.
		if(appShare.getRecommandtype().equals("open")){
			// 打开次数
			ZLog.v("commandShare","??????\u03ba???????" + appShare.getRecommandthreshold());	
			Boolean isShow = ((MainApp)RalveRix.app).judgeOpenTime(appShare.getRecommandthreshold());
			if(isShow && isShowRecommand){
				MobclickAgent.onEvent(context, "share_autoAlert");
				shareWin.show(appShare.getRecommanddelay());
			}
		}
		
	}
	
	
	
	/**
	 * Implemented by the caller; show receives the delay from the settings.
	 */
	public interface ShowRecommendWin{
		public void show(int showdelay);
	}
}
