/*
 * Pairs a favorites database service with a social sharing controller, for sharing saved jokes.
 * onShareFavorite only records the context in mContext.
 */
package com.renletia.XiaoNiMei;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;

public class ShareFavorite {
	private DBFavoritesService mDss ; 
	private UMSocialService mController;
	private List<SHARE_MEDIA> mShare ;
	public static final int SHARE_PENGYOU = 0; 
	public static final int SHARE_QZONE = 1 ; 
	public static final int SHARE_SINA = 2 ; 
	public static final int SHARE_TENCENT = 3 ; 
	private static final String TAG = "ShareFavorite" ; 
	public ShareFavorite(DBFavoritesService dss , UMSocialService controller) {
		mDss  = dss ; 
		mController = controller ; 
		mShare = new ArrayList<SHARE_MEDIA>()  ;
	}	
	public Context mContext  ; 
	public void onShareFavorite(Context context){
		mContext  = context ; 
	}
	
	public void onSharePenyou(){
		// Fetches a sharing service keyed by MainActivity's class name and only sets its share
		// text; nothing is posted here.
		UMSocialService mMSocialService  = UMServiceFactory.getUMSocialService(MainActivity.class.getName());
		mMSocialService.setShareContent("友盟社会化组件可以让移动应用快速具备社会化分享");
	}
}
