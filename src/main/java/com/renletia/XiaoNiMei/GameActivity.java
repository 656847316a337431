/*
 * Shows either a start panel or an HTML5 game in a WebView, chosen at startup by a boolean
 * preference and later switched by a GAME_REFRESH_ACTIVITY command sent through MainApp. In game
 * mode, changeMode builds the game URL from stored preference values and the app version code,
 * loads it, and attaches a JavaScript bridge named "game". The share button runs phoneGetMessage
 * in the page, and JSON passed to the bridge's clickToSendMessage is turned into a WeChat and
 * Moments share by share(). Umeng page and session tracking runs in onResume and onStop, and the
 * command is unregistered in onDestroy.
 */
package com.renletia.XiaoNiMei;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.RalveRix.RalveRix;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Activity implements Setting.ISettingReadMode {
	private ImageView activity_back;
	private TextView head_txt;
	private WebView webView;
	/**
	 * Loading overlay, visible from the start of a game load until a page finishes.
	 */
	private View loading_frame;
	private Button kuso_pressstart;
	private TextView share_btn;
	private View head_title;
	/**
	 * Start panel container, visible only when not in game mode.
	 */
	private View parent_relat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_layout);
		initUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onPageEnd("GameActivity");
		/** 统计时长 */
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 设置统计 */
		MobclickAgent.onPageStart("GameActivity");
		/** 统计时长 */
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; default handling runs only when there is no page
		// to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * 显示游戏 或则显示 开始页面
	 * 
	 * @param flag true显示游戏 false显示开始页面
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void changeMode(boolean flag) {

		// Each call, in either mode, registers the command callback again under the same command
		// type at the end.
		if (flag) {
			loading_frame.setVisibility(View.VISIBLE);
			parent_relat.setVisibility(View.GONE);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.requestFocus();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Network images stay blocked until onPageFinished lifts the block.
			webView.getSettings().setBlockNetworkImage(true);

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					// Returning false leaves the alert to WebView's default handling.
					return false;
				}
			});
			// Below 4.2 every public method of the bridge, reflection included, is open to the page.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			webView.addJavascriptInterface(new JavaInterface() {
				@Override
				@JavascriptInterface
				public void clickToSendMessage(final String message) {
					// Bridge calls arrive off the main thread, so the work is posted to the UI
					// thread, since it reads the WebView's URL and opens the share panel.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// only the game's own pages may share, not a page it linked to
							if (!String.valueOf(webView.getUrl()).startsWith("http://games.example/"))
								return;
							try {
								// The message must be JSON with string fields status and data; bad
								// JSON or a missing field throws JSONException, which is only
								// printed, so no share happens. For example,
								// {"status":"success","data":"Score 10"} shares "Score 10", and
								// any other status shares the fixed invitation text.
								JSONObject jsonObject = new JSONObject(message);
								String status = jsonObject.getString("status");
								String data = jsonObject.getString("data").replace("\n", "");
								if ("success".equals(status)) {
									share(webView.getUrl(), data);
								} else {
									share(webView.getUrl(), "我在这里玩了一款好玩的游戏，快来试试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					);
				}
			},
					"game");

			// Every link is loaded in this same WebView, and returning true keeps navigation from
			// leaving the app.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onLoadResource(WebView view, String url) {

					super.onLoadResource(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Runs after every finished page; the first one hides the loader and shows the
					// game.
					webView.getSettings().setBlockNetworkImage(false);
					loading_frame.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
			});
			SharedPreferences kuso_setting_preferences = getSharedPreferences("KusoSettingActivity", Context.MODE_PRIVATE);
			// Missing keys give empty strings, so parm becomes "m1=&f1=".
			String rm1 = kuso_setting_preferences.getString("rm1", "");
			String rf1 = kuso_setting_preferences.getString("rf1", "");

			String parm = "m1=" + rm1 + "&f1=" + rf1;
			try {
				// Base64 without line breaks, then URL encoding, lets '+', '/' and '=' pass intact
				// as one query value; on the exception, parm keeps its plain form.
				parm = URLEncoder.encode(Base64.encodeToString(parm.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Stays 0 if the package lookup fails.
			int ver_code = 0;
			try {
				ver_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			// 根据传入的游戏编号选择游戏页面
			String url;
			// The intent extra "game" picks page 1, 2 or 3; a missing extra or any other number
			// loads the index page.
			switch (getIntent().getIntExtra("game", 0)) {
				case 1:
					url = "http://games.example/Joke/html5/color/index.jsp?exp=" + parm + "&version_code=" + ver_code;
					break;
				case 2:
					url = "http://games.example/Joke/html5/hafo/index.jsp?exp=" + parm + "&version_code=" + ver_code;
					break;
				case 3:
					url = "http://games.example/Joke/html5/name1/index.jsp?exp=" + parm + "&version_code=" + ver_code;
					break;
				default:
					url = "http://games.example/Joke/html5/index.jsp?exp=" + parm + "&version_code=" + ver_code;
					break;
			}
			webView.loadUrl(url);

			share_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Asks the page to run its phoneGetMessage function; this listener is set only
					// when game mode is entered.
					webView.loadUrl("javascript:phoneGetMessage()");

				}
			});

		} else {
			parent_relat.setVisibility(View.VISIBLE);
			// The loaded page stays in the WebView and is only hidden.
			webView.setVisibility(View.GONE);
			loading_frame.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		MainApp mainApp = (MainApp) getApplication();
		mainApp.registerCommand(CommandType.GAME_REFRESH_ACTIVITY, new Command() {

			@Override
			public void doEmptyCommand(int what) {
				// 1: 显示游戏 2: 显示开始页面
				switch (what) {
					case 1:
						changeMode(true);
						break;
					case 2:
						changeMode(false);
						break;
					default:
						break;
				}
			}
		});
	}

	private void shareToWeiXin(boolean isWeibo, String data) {
		// Line breaks become spaces before the text is shown as a short toast.
		String str = data.replace("\n", " ");
		Toast.makeText(this.getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 初始化视图 并设置监听
	 */
	private void initUi() {
		SharedPreferences kuso_setting_preferences = getSharedPreferences("KusoSettingActivity", Context.MODE_PRIVATE);
		// The key shares the preferences file's name; its default of false starts on the start
		// panel.
		boolean kuson_setting = kuso_setting_preferences.getBoolean("KusoSettingActivity", false);
		head_title = findViewById(R.id.head_title);
		share_btn = (TextView) findViewById(R.id.share_game_btn);
		kuso_pressstart = (Button) findViewById(R.id.kuso_pressstart);
		head_txt = (TextView) this.findViewById(R.id.head_txt);
		parent_relat = findViewById(R.id.parent_relat);

		head_txt.setText("游戏");
		activity_back = (ImageView) this.findViewById(R.id.activity_back);
		webView = (WebView) this.findViewById(R.id.game_webview);
		loading_frame = this.findViewById(R.id.loading_frame);
		activity_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		// Runs only after every view field is found, because changeMode uses them.
		changeMode(kuson_setting);
		kuso_pressstart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens KusoSettingActivity with the boolean extra "game" set to true.
				Intent it =new Intent(GameActivity.this,KusoSettingActivity.class);
                it.putExtra("game", true);
				startActivity(it);
			}
		});
		onReadModeChange(Setting.getIntence().getReadMode());
	}

	/**
	 * The methods here are empty; the subclass built in changeMode supplies the behaviour.
	 */
	public static class JavaInterface {
		public void clickToSendMessage(String message) {

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApp mainApp = (MainApp) getApplication();
		// Unregistering stops MainApp from calling into this destroyed activity.
		mainApp.unRegisterCommand(CommandType.GAME_REFRESH_ACTIVITY);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReadModeChange(int mode) {
		// Any mode other than READ_MODE_DAY gets the night colours.
		if (mode == Setting.READ_MODE_DAY) {
			kuso_pressstart.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
			parent_relat.setBackgroundColor(getResources().getColor(R.color.all_background_color));
			head_title.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
		} else {
			head_title.setBackgroundColor(getResources().getColor(R.color.tab_night));
			parent_relat.setBackgroundColor(getResources().getColor(R.color.all_background_color_night));
			kuso_pressstart.setBackgroundColor(getResources().getColor(R.color.tab_night));
		}
	}

	private void share(final String url, String text_str) {

		// 本地化要分享的字符串
		StringBuffer urlbuf = new StringBuffer();
		urlbuf.append(url);
		// The page URL already has a query string, so "&" appends the extra parameters to it.
		urlbuf.append("&weixin=yes");
		try {
			@SuppressWarnings("deprecation")
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			urlbuf.append("&version_code=" + pi.versionCode);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// When CutString returns fewer characters than it was given, "..." marks the cut; text of
		// equal length is left unmarked.
		String text = RalveRix.CutString(text_str, 96);
		if (text.length() < text_str.length()) {
			text += "...";
		}
		Log.e("url-str:", urlbuf.toString());

		StringBuffer strbuf = new StringBuffer();

		// The message is a header line, the text, and a line with the link.
		strbuf.append("[游戏分享]\n").append(text.trim()).append("\n").append("[打开连接] ").append(urlbuf);

		final UMSocialService controller = UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");

		// 添加微信平台
		String mStr = RalveRix.CutString(text, 24);
		StringBuffer friendTitle = new StringBuffer();
		friendTitle.append(mStr.trim()).append("...");
		// One handler serves WeChat chats and one, set to Circle, serves Moments; both use the
		// same ID and key and are added before the panel opens.
		UMWXHandler mWxHandler = new UMWXHandler(this, ResValue.getWeixinID(), ResValue.getWeixinKey());
		mWxHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, ResValue.getWeixinID(), ResValue.getWeixinKey());
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		controller.registerListener(new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				controller.unregisterListener(this); // one answer per share
				// Code 200 counts as success and logs the game_share event; -101 adds a reason to
				// the failure toast, and other codes show the generic failure.
				if (eCode == 200) {
					Toast.makeText(GameActivity.this.getApplication(), "分享成功.", Toast.LENGTH_SHORT).show();
					MobclickAgent.onEvent(GameActivity.this, "game_share");
				} else {
					String eMsg = "";
					if (eCode == -101) {
						eMsg = "没有授权";
					}
					Toast.makeText(GameActivity.this.getApplication(),
							"分享失败 " + eMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 分享图片
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_icon);
		// The same icon image goes into both the WeChat content and the Moments content.
		UMImage image = new UMImage(GameActivity.this, bmp);
		controller.setShareMedia(image);
		if (image != null) {
			WeiXinShareContent weixinContent = new WeiXinShareContent(image);
			weixinContent.setShareContent(strbuf.toString());
			weixinContent.setTitle("搞笑妹子");
			controller.setShareMedia(weixinContent);
			CircleShareContent circleShareContent = new CircleShareContent(image);
			circleShareContent.setShareContent(strbuf.toString());
			circleShareContent.setTitle(friendTitle.toString());
			controller.setShareMedia(circleShareContent);
		}
		controller.setShareContent(strbuf.toString());
		// The panel opens without waiting, and the result arrives later through the listener
		// registered above.
		controller.openShare(this, false);
	}
}
