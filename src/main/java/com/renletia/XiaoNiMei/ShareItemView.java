/*
 * Builds one row of a share list that, when tapped, posts a promotional text, a fixed link and the
 * launcher icon to either the Weixin circle or QQ Zone through the social SDK controller. The
 * constructor stores the target flag, then initComponent inflates the layout, sets the label for
 * that target, registers the QQ Zone SSO handler and attaches the click listener. The share
 * content is rebuilt on every tap, so each tap may carry a different text. MCallBackListener
 * receives the result and shows a toast; on success it reports the share together with the
 * server-command flag given to the constructor.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.RalveRix.ZLog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

public class ShareItemView extends LinearLayout{
	private View root;
	private Activity activity;
	/** 分享至QQ空间*/
	public static final int QZONE_SHARE=1;
	/** 分享至朋友圈*/
	public static final int CIRCLE_SHARE=0;
	
	/**
	 * Expected to be CIRCLE_SHARE or QZONE_SHARE. Any other value leaves the label unset, and a
	 * tap then sets the share content but posts nothing, because both switches match only these
	 * two values.
	 */
	private int shareFlag;
	/**
	 * Only passed on to AdOCManager.commandShare after a successful share.
	 */
	private Boolean isFromServer_command;//control to get a server command or not
	public static final String CIRCLE="分享到朋友圈";
	public static final String QZone="分享到QQ空间";
	/**
	 * Rebuilt on every click and holds only the fixed share-page link, which is appended after the
	 * text.
	 */
	private StringBuffer urlbuf;
	public ShareItemView(Activity context,int shareFlag,boolean isFromServer_command) {
		super(context);
		activity=context;
		this.shareFlag=shareFlag;
		this.isFromServer_command=isFromServer_command;
		initComponent();
	}
	
	private void initComponent(){
		inflate(getContext(), R.layout.list_share_view, this);
		root =findViewById(R.id.share_view_item_root);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// Both cases use the same launcher bitmap, so only the label differs.
		switch(shareFlag){
		case QZONE_SHARE:
			((TextView)findViewById(R.id.share_list_item_text)).setText(QZone);
			((ImageView)findViewById(R.id.share_list_item_image)).setImageBitmap(bitmap);
			break;
		case CIRCLE_SHARE:
			((TextView)findViewById(R.id.share_list_item_text)).setText(CIRCLE);
			((ImageView)findViewById(R.id.share_list_item_image)).setImageBitmap(bitmap);
			break;
		}
		// The controller is looked up by this descriptor string, and ShareLoginView asks for the
		// same descriptor.
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");
		// Registered once when the view is built, before any tap, so the QZONE branch can call
		// directShare with no further setup; the Weixin handler is instead created and registered
		// on each tap.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, ResValue.getQqID(), ResValue.getQqKey());
		qZoneSsoHandler.addToSocialSDK(); 
		root.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//share url and message
				urlbuf = new StringBuffer();
				urlbuf.append("http://share.example/Joke/sharepage/appshare.html");
				StringBuffer strbuf = new StringBuffer();
				String text="";
				// Math.random() is in [0,1), so scaling by 3 and truncating gives 0, 1 or 2. For
				// example, 0.74*3=2.22 becomes 2, which means text is never left empty.
				int randomNumber = (int)(Math.random()*3);//0-2,share 3 advertisement texts
				switch(randomNumber){
				case 0:
					text="不撒娇只搞笑 不冷场无节操 搞笑妹子让你欲罢不能！";
					break;
				case 1:
					text="你不知道搞笑妹子？！！哈哈哈哈哈哈哈哈哈哈哈哈哈....";
					break;
				case 2:
					text="搞笑妹子郑重提示：笑尿笑cry概不负责！";
					break;
				}
				// The content is the chosen text, a newline, then the link.
				strbuf.append(text+"\n")
					  .append(urlbuf);
				Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_launcher);
				UMImage shareImage = new UMImage(getContext(), bmp);
				// Set on the controller before the switch so both targets get the same text and
				// image. The circle branch also wraps them in CircleShareContent with a title.
				mController.setShareContent(strbuf.toString());
				mController.setShareImage(shareImage);
				switch(shareFlag){
				case CIRCLE_SHARE:
					UMWXHandler wxCircleHandler = new UMWXHandler(activity, ResValue.getWeixinID(), ResValue.getWeixinKey());
					// Marks this handler for the circle target, which matches
					// SHARE_MEDIA.WEIXIN_CIRCLE in the directShare call below.
					wxCircleHandler.setToCircle(true);
					wxCircleHandler.addToSocialSDK();
				    CircleShareContent circleShareContent = new CircleShareContent(shareImage);
				    circleShareContent.setShareContent(strbuf.toString());
				    circleShareContent.setTitle("搞笑妹子");
				    mController.setShareMedia(circleShareContent);
				    mController.directShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE, new MCallBackListener(mController));					
					break;
				case QZONE_SHARE:
					mController.directShare(activity, SHARE_MEDIA.QZONE, new MCallBackListener(mController));
					break;
				}
			}
			
		});
		
	}
	/**
	 * Keeps the controller so a failed share can clear its listeners; a new instance is created
	 * for each tap.
	 */
	private class MCallBackListener implements SocializeListeners.SnsPostListener{
		UMSocialService mController;
		public MCallBackListener(UMSocialService mController){
			this.mController=mController;
		}
		@Override
		public void onStart() {

		}
		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			// Only code 200 counts as success; every other code takes the failure branch.
			if(eCode == 200){
				Toast.makeText(activity,"分享成功" , Toast.LENGTH_LONG).show();
				ZLog.v("support1", "onComplete" + eCode + platform.name());
				// Only the success path reports the share, while the failure path clears the
				// controller's listeners instead.
				AdOCManager.getInstance().commandShare(true, isFromServer_command);
			}else{
				Toast.makeText(activity,"分享失败" , Toast.LENGTH_LONG).show();
				ZLog.v("support1", "onComplete" + eCode + platform.name());
				mController.getConfig().cleanListeners();
			}
		}
		
	}
}
