/*
 * Shows a share dialog whose title comes from the constructor, and routes the close button and the
 * WeChat Moments, Qzone, QQ and WeChat buttons to one click handler. Each click first builds share
 * text from one of three random slogans plus a fixed app-share page link, with the launcher icon
 * as the share image. It then registers the chosen platform's handler on the shared social
 * service, sets that platform's content, sends directly without a chooser, and dismisses the
 * dialog. The post listener shows a toast, and on code 200 it reports the share to AdOCManager
 * together with the server-command flag.
 */
package com.renletia.XiaoNiMei.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.RalveRix.RalveRix;
import com.RalveRix.ZLog;
import com.renletia.XiaoNiMei.AdOCManager;
import com.renletia.XiaoNiMei.MainApp;
import com.renletia.XiaoNiMei.R;
import com.renletia.XiaoNiMei.ResValue;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShowDialog extends Dialog {

	/**
	 * Text placed in hint_text0 when the dialog is created.
	 */
	private String title;
	private Activity activity;
	/**
	 * When true, the recommendation row with the "don't show again" checkbox is hidden. It is
	 * unboxed in onCreate, so null throws NullPointerException there.
	 */
	private Boolean isFromShare;
	private ListView shareList;
	/**
	 * One social service per dialog, looked up by the app package string. The click handler writes
	 * share content and media into it, and the post listener clears its listeners after a failed
	 * share.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.renletia.XiaoNiMei");
	/**
	 * Passed unchanged to AdOCManager.commandShare after a successful share.
	 */
	private Boolean isFromServer_command;

	/**
	 * Only stores the arguments; views are inflated and wired later, in onCreate.
	 */
	public ShowDialog(Activity context, String title, Boolean isFromShare,
			Boolean isFromServer_command) {
		super(context, R.style.ShowDialogStyle);
		this.activity = context;
		this.title = title;
		this.isFromShare = isFromShare;
		this.isFromServer_command = isFromServer_command;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyOnclick m = new MyOnclick();

		setContentView(R.layout.show_dialog);

		((TextView) findViewById(R.id.hint_text0)).setText(title);

		if (isFromShare) {
			findViewById(R.id.item_recommand).setVisibility(View.GONE);
		} else {
			findViewById(R.id.item_recommand).setVisibility(View.VISIBLE);
		}

		CheckBox check=(CheckBox)findViewById(R.id.check_item_recommand);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// A checked box means "don't show again", so the stored flag is the inverse:
				// checking stores false and unchecking stores true.
				Boolean isShowAgain =!isChecked;
				((MainApp) RalveRix.app).setIsShowAgain(isShowAgain);

			}
		});
		
		// All buttons share one MyOnclick instance, which tells them apart by view id.
		findViewById(R.id.close).setOnClickListener(m);

		findViewById(R.id.wcircle_button).setOnClickListener(m);
		findViewById(R.id.qzone_button).setOnClickListener(m);
		findViewById(R.id.qq_button).setOnClickListener(m);
		findViewById(R.id.weixin_button).setOnClickListener(m);
	}

	/**
	 * getContext() and dismiss() inside this class resolve to the enclosing ShowDialog, because
	 * Activity declares neither method.
	 */
	private class MyOnclick extends Activity implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The link and text are built on every click, including close, before the view id is
			// examined.
			StringBuffer urlbuf = new StringBuffer();
			urlbuf.append("http://joke.share.example/Joke/sharepage/appshare.html");
						
			StringBuffer strbuf = new StringBuffer();
			
			String str="";
			// pick one of the three share texts at random
			int randomNumber=(int)(Math.random()*3);
			switch(randomNumber){
			case 0:
				str = "不撒娇只搞笑 不冷场无节操 搞笑妹子让你欲罢不能！";
				break;
			case 1:
				str = "你不知道搞笑妹子？！哈哈哈哈哈哈哈哈哈哈哈哈哈....";
				break;
			case 2:
				str = "搞笑妹子郑重提示：笑尿笑cry概不负责！";
				break;
			default:break;
			}
			
			// The final text is the slogan, a newline, then the page URL.
			strbuf.append(str);
			strbuf.append("\n");
			strbuf.append(urlbuf);
			
			Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(),
			R.drawable.ic_launcher);
			UMImage umIamge=new UMImage(getContext(),bmp);
			
			// The plain text and image are set as the general share content before a
			// platform-specific media object is set.
			mController.setShareContent(strbuf.toString());
			mController.setShareImage(umIamge);
			
			switch (v.getId()) {
			// A WeChat handler with setToCircle(true) registers Moments. The target URL is set on
			// both the handler and the content, and the title is the app name.
			case R.id.wcircle_button:
				UMWXHandler wxCircleHandler = new UMWXHandler(getContext(),
						ResValue.getWeixinID(), ResValue.getWeixinKey());
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.setTargetUrl(urlbuf.toString());
				wxCircleHandler.addToSocialSDK();
				// 设置朋友圈分享的内容
				CircleShareContent circleMedia = new CircleShareContent(umIamge);
				circleMedia.setShareContent(strbuf.toString());
				circleMedia.setTargetUrl(urlbuf.toString());
				circleMedia.setTitle(ResValue.getAppName());
				mController.setShareMedia(circleMedia);
				// directShare posts straight to the platform. The dialog is dismissed right after
				// the share is started, without waiting for the callback.
				mController.directShare(activity,
						SHARE_MEDIA.WEIXIN_CIRCLE,
						new MCallBackListener(mController));
				dismiss();
				break;
			// Qzone registers its own SSO handler against the activity and sets the text, app-name
			// title and link on the content.
			case R.id.qzone_button:
				new QZoneSsoHandler(activity, ResValue.getQqID(),
						ResValue.getQqKey()).addToSocialSDK();
				QZoneShareContent qzone = new QZoneShareContent(umIamge);
				qzone.setShareContent(strbuf.toString());
				qzone.setTitle(ResValue.getAppName());
				qzone.setTargetUrl(urlbuf.toString());
				mController.setShareMedia(qzone);
				mController.directShare(activity, SHARE_MEDIA.QZONE,
						new MCallBackListener(mController));
				dismiss();
				break;
			// QQ follows the same steps as Qzone, but also sets the target URL on the handler.
			case R.id.qq_button:
				UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,
						ResValue.getQqID(), ResValue.getQqKey());
				qqSsoHandler.setTargetUrl(urlbuf.toString());
				qqSsoHandler.addToSocialSDK();
				QQShareContent qqShareContent = new QQShareContent(umIamge);
				qqShareContent.setShareContent(strbuf.toString());
				qqShareContent.setTitle(ResValue.getAppName());
				qqShareContent.setTargetUrl(urlbuf.toString());
				mController.setShareMedia(qqShareContent);
				mController.directShare(activity, SHARE_MEDIA.QQ,
						new MCallBackListener(mController));
				dismiss();
				break;
			// Sina uses the bare image as media and installs SinaSsoHandler on the service config,
			// with no app id or key.
			case R.id.weibo_button:
				mController.getConfig().setSsoHandler(new SinaSsoHandler());
				mController.setShareContent(strbuf.toString());
				mController.setShareMedia(umIamge);
				mController.directShare(activity, SHARE_MEDIA.SINA,
						new MCallBackListener(mController));
				dismiss();
				break;
			// Plain WeChat uses the same id and key as Moments, but without setToCircle.
			case R.id.weixin_button:
				UMWXHandler wxHandler = new UMWXHandler(getContext(),
						ResValue.getWeixinID(), ResValue.getWeixinKey());
				wxHandler.addToSocialSDK();
				WeiXinShareContent weixinContent = new WeiXinShareContent(umIamge);
				weixinContent
						.setShareContent(strbuf.toString());
				weixinContent.setTitle(ResValue.getAppName());
				weixinContent.setTargetUrl(urlbuf.toString());
				mController.setShareMedia(weixinContent);
				mController.directShare(activity, SHARE_MEDIA.WEIXIN,
						new MCallBackListener(mController));
				dismiss();
				break;
			case R.id.close:
				dismiss();
				break;
			default:
				break;
			}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// 根据requestCode获取对应的SsoHandler
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
					requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * @功能描述 : 分享回调监听器
	 */
	private class MCallBackListener implements SocializeListeners.SnsPostListener {
		/**
		 * Keeps its own reference to the service so that it can clear listeners on failure.
		 */
		UMSocialService mController;

		public MCallBackListener(UMSocialService controller) {
			mController = controller;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			// Only code 200 counts as success. Success shows a toast and notifies AdOCManager; any
			// other code shows a failure toast and removes the listeners from the service config.
			if (eCode == 200) {
				Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
				ZLog.v("support1", "onComplete" + eCode + platform.name());
				AdOCManager.getInstance().commandShare(true,isFromServer_command);
			} else {
				Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show();
				ZLog.v("support1", "onComplete" + eCode + platform.name());
				mController.getConfig().cleanListeners();
			}
		}
	}

}
