/*
 * Activity that lets the user sign in with Sina, QQ or Weixin through the social SDK's OAuth flow,
 * and that follows the app's day/night read mode. onCreate wires the three login buttons and a
 * back text to one ShareLoginListener, which prepares the chosen platform's handler and calls
 * shareLogin. shareLogin starts doOauthVerify and shows the progress bar while it runs, hiding it
 * again on error, cancel or completion; a completion carrying a non-empty uid counts as a login
 * and closes the screen. onActivityResult forwards SSO results to the handler registered for the
 * request code. The read-mode registration made in onCreate is removed in onDestroy.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.RalveRix.RalveRix;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class ShareLoginView extends Activity implements Setting.ISettingReadMode {
	private UMSocialService controller;
	private Button mBtnLoginSina;
	private Button mBtnLoginQQ;
	private Button mBtnLoginWX;
	private ImageButton mButtonBack;
	private TextView back_btn;
	private ProgressBar procBar = null;
	private View content;
	private View parent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_login);
		// Paired with removeReadViewSetting in onDestroy, so callbacks reach this activity only
		// while it lives.
		Setting.getIntence().addReadViewSetting(this);
		parent = findViewById(R.id.login_parent);
		content = findViewById(R.id.login_content);
		mBtnLoginQQ = (Button) findViewById(R.id.login_qq);
		mBtnLoginWX = (Button) findViewById(R.id.login_weixin);
		// In the NvShen build the Weixin button is hidden, although it still receives the shared
		// listener below.
		if(SwitchVars.appid==SwitchVars.Selector.NvShen)
			mBtnLoginWX.setVisibility(View.GONE);
		mBtnLoginSina =  (Button) findViewById(R.id.login_sina);
		back_btn = (TextView) findViewById(R.id.login_back_txt);
		// Uses the same descriptor as ShareItemView.
		controller = UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");
		mButtonBack = (ImageButton) findViewById(R.id.login_return);
		mButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ShareLoginListener loginListener = new ShareLoginListener();
		mBtnLoginQQ.setOnClickListener(loginListener);
		mBtnLoginWX.setOnClickListener(loginListener);
		mBtnLoginSina.setOnClickListener(loginListener);
		back_btn.setOnClickListener(loginListener);
		// Must be assigned here because every shareLogin callback toggles its visibility.
		procBar = (ProgressBar) findViewById(R.id.loginProgress);
		// Applies the current mode once at start; later changes arrive through onReadModeChange.
		int mode = Setting.getIntence().getReadMode();
		onReadModeChange(mode);
	}
	
	@Override
	public void onReadModeChange(int mode) {
		// Only day and night are handled, so any other value leaves the backgrounds as the layout
		// set them.
		switch (mode) {
		case Setting.READ_MODE_DAY:
			parent.setBackgroundColor(getResources().getColor(R.color.all_background_color));
			content.setBackgroundColor(getResources().getColor(R.color.login_new_titme_bg));
			break;
		case Setting.READ_MODE_NIGHT:
			parent.setBackgroundColor(getResources().getColor(R.color.all_background_color_night));
			content.setBackgroundColor(getResources().getColor(R.color.tab_night));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		Setting.getIntence().removeReadViewSetting(this);
		super.onDestroy();
	}
	
	/**
	 * One instance serves all four clickable views and keeps the chosen platform in share.
	 */
	private final class ShareLoginListener implements View.OnClickListener{
		private SHARE_MEDIA share;
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_sina:

				// Sina is set as the controller's SSO handler, whereas Weixin and QQ register
				// their handlers with the SDK using the IDs and keys from ResValue.
				controller.getConfig().setSsoHandler(new SinaSsoHandler()); 
				share = SHARE_MEDIA.SINA; 
				break;
			case R.id.login_weixin:
				UMWXHandler wxHandler =new UMWXHandler(ShareLoginView.this, ResValue.getWeixinID(), ResValue.getWeixinKey());
				wxHandler.addToSocialSDK();
				share = SHARE_MEDIA.WEIXIN;
				break;
			case R.id.login_qq:
				UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(ShareLoginView.this, ResValue.getQqID(), ResValue.getQqKey());
				qqSsoHandler.addToSocialSDK();
				share = SHARE_MEDIA.QQ;
				break;
			// Closes the screen and returns early, so shareLogin is reached only for the three
			// platform buttons.
			case R.id.login_back_txt: 
				finish();
				return;
			}
			shareLogin(share);
		}
		
	}
	
	private void shareLogin(SHARE_MEDIA share){
		controller.doOauthVerify(this, share, new SocializeListeners.UMAuthListener(){

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				procBar.setVisibility(View.INVISIBLE);
				
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// A login counts as successful only when the result bundle has a non-empty "uid".
				// Success logs the "meizhi_login" analytics event, shows a toast and finishes the
				// activity.
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					MobclickAgent.onEvent(ShareLoginView.this,  "meizhi_login");
					RalveRix.showToast("登陆成功");
					finish();

				}else {
					Toast.makeText(ShareLoginView.this, "onComplete2", Toast.LENGTH_SHORT).show();
				}
				// Runs after both branches, so the bar is hidden whether or not a uid came back.
				procBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onCancel(SHARE_MEDIA arg0) {
				procBar.setVisibility(View.INVISIBLE);
				
			}

			@Override
			public void onStart(SHARE_MEDIA arg0) {
				procBar.setVisibility(View.VISIBLE);
				
			}});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.activity_share_login_view, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
