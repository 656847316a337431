/*
 * Carries out the share and like actions for one joke on behalf of a view. share builds a text
 * with a link containing the joke id and device id, picks an image, and opens the Umeng share
 * panel. praise checks whether the joke was already liked, then on a worker thread calls the
 * server, bumps the joke's like count and stores it locally as a favorite. Results the UI must
 * show go back as Messages to the handler given at construction, with what set to a
 * JokeItemView.HandlerWhat ordinal.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.RalveRix.RalveRix;
import com.RalveRix.File.FLFile;
import com.RalveRix.XiaoNiMei.FavoriteJokesMgr;
import com.RalveRix.XiaoNiMei.ImageMgr;
import com.RalveRix.XiaoNiMei.JokeData;
import com.RalveRix.XiaoNiMei.JokeListItem;
import com.RalveRix.ZLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * 分享、赞操作管理类
 */
public class OperatingManager {

	private static final String TAG = "OperatingManager";
	private	Activity		mContext;
	/**
	 * Receives the user-facing results of both actions; share and praise send to it without a null
	 * check, so it must not be null.
	 */
	private JokeItemView.ActionHandler	handler = null;
	
	public OperatingManager(Activity context, JokeItemView.ActionHandler handler) {
		mContext = context;
		this.handler = handler;
	}
	
	/**
	 * 分享
	 * @param itemInfo: 笑话数据
	 */
	public void share(final JokeData itemInfo) {
		/**Begin 组合 分享内容 **/
		StringBuffer urlbuf = new StringBuffer();
		//安卓的地址
		urlbuf.append("http://service.example/Joke/jokeforweixin/android/");
		// The link ends with the joke id and the device id joined by a slash, e.g. joke 123 on
		// device abc gives a link ending in 123/abc.
		urlbuf.append(itemInfo.getId()).append("/").append(MainApp.deviceID);
		String text = RalveRix.CutString(itemInfo.getText(), 96);
		// CutString may shorten the text; an ellipsis is added only when the result is shorter
		// than the original, so short jokes are shared whole.
		if (text.length() < itemInfo.getText().length())
			text += "...";
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("[笑话分享]\n").append(text).append("\n[阅读原文] ").append(urlbuf);
		
		final UMSocialService controller = UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");

        /**Begin 组合 分享内容 **/
        text = text.trim();
        // 设置分享内容
        controller.setShareContent(strbuf.toString());
        /**End 组合 分享内容 **/
        
        /**Begin 设置分享图 **/
        if (itemInfo.getImgurl()!=null && itemInfo.getImgurl().length()>0) {
        	// A joke with an image is shared with its thumbnail only if ImageMgr already returns
        	// it; otherwise the user is told to wait and the share panel is not opened.
        	Bitmap bmp = MainApp.imageMgr.getImage(itemInfo.getImgurl(), ImageMgr.PicType.Thumbnail);
        	if(bmp == null){
        		Message msg = new Message();
            	msg.obj = new String("等图片出来再分享吧!");
            	msg.what = JokeItemView.HandlerWhat.SHOW_MSG.ordinal();
            	handler.sendMessage(msg);
            	return;
        	}else{
        		UMImage shareImage = new UMImage(mContext,bmp);
                controller.setShareMedia(shareImage);
        	}
        } else {
			// A joke without an image url gets the app's share_ic_launcher drawable, so a
			// text-only share still carries a picture.
			Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_ic_launcher);
			UMImage shareImage = new UMImage(mContext, bmp);
			controller.setShareMedia(shareImage);
		}
        /**End 设置分享图 **/
        
        // 设置自定义ID为笑话ID
        controller.getEntity().mCustomID = itemInfo.getId();
        
        MobclickAgent.onEvent(mContext, "share_button_click");
        controller.openShare(mContext, false);
	}
	
	public void praise(final JokeData itemInfo) {
		JokeListItem jli = MainApp.dataManager.getJokeItem(itemInfo.getId());
		// First check, on the calling thread, against the joke's list entry; an already liked joke
		// stops here with a notice and no network call.
		if(jli.isEnjoyed()) {
			Message msg = new Message();
			msg.obj = new String("您已经赞过了！");
			msg.what = JokeItemView.HandlerWhat.SHOW_MSG.ordinal();
			handler.sendMessage(msg);
			return;
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				FavoriteJokesMgr mgr = FavoriteJokesMgr.instance();
				// Second check, against the favorites manager, runs inside the worker thread
				// before any request is made.
				if(mgr.hasFavJoke(itemInfo.getId())) {
					Message msg = new Message();
					msg.obj = new String("您已经赞过了！");
					msg.what = JokeItemView.HandlerWhat.SHOW_MSG.ordinal();
					handler.sendMessage(msg);
					return;
				}
				
				String version = RalveRix.getAppVersionName(RalveRix.app);
									
				/*第一步:请求服务器,更新喜欢的个数*/
				StringBuffer eUrl = new StringBuffer("http://service.example/Joke/good.jsp");
				eUrl.append("?appname=").append(ResValue.getAppNameEn()).append("&os=android&version=")
					.append(version).append("&id=").append(itemInfo.getId());
				ZLog.d("设置喜欢", "请求：" + eUrl);
				
				// A null response counts as failure: the user gets a failure notice and the method
				// returns before the local favorite is written, so a local favorite is added only
				// after the server request succeeded.
				byte[] content = FLFile.saveURL2Content(eUrl.toString());
				if (content != null) {
					MainApp.dataManager.getJokeItem(itemInfo.getId());
					//更新此条笑话的喜欢个数
					Integer commend = Integer.valueOf(itemInfo.getCommend());
					// The count is kept as a string, so it is parsed, incremented and written
					// back; e.g. "12" becomes "13".
					itemInfo.setCommend(String.valueOf(commend+1));
					
					// 通知已添加到喜欢中
					Message msg = new Message();
					msg.what = JokeItemView.HandlerWhat.ADD_FAVORITE.ordinal();
					msg.obj = new String(itemInfo.getId());
					// ADD_FAVORITE carries the joke id so the handler can tell which item changed.
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = JokeItemView.HandlerWhat.SHOW_MSG.ordinal();
					msg.obj = new String("操作失败！");
					handler.sendMessage(msg);
					return;
				}
				
				/*第二步：更新本地数据*/
				FavoriteJokesMgr.FavItem item = FavoriteJokesMgr.createFavItem();
				item.jokeid = itemInfo.getId();
				item.content = itemInfo.getText();
				item.picurl = itemInfo.getImgurl();
				
				// A failed local save is only logged; the updated count and the message already
				// sent stay as they are.
				if(!mgr.addFavorite(item)) {
					//添加到本地喜欢失败
					ZLog.e("设置喜欢", "添加本地喜欢失败！");
				}
				
			}
		}).start();
	}
	
}
