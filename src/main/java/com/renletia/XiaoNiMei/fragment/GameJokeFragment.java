/*
 * Hosts an HTML5 game in a WebView, with a start panel that leads to the settings screen. init()
 * reads a stored flag and calls changeMode, which either loads the game with parameters taken from
 * preferences or shows the start panel. A GAME_REFRESH command switches between these two states
 * later on. The page calls the "game" bridge with a JSON message, and that call is passed to
 * share(), which builds WeChat and Moments content and opens the share panel. Only the Activity
 * constructor runs init().
 */
package com.renletia.XiaoNiMei.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.RalveRix.RalveRix;
import com.renletia.XiaoNiMei.Command;
import com.renletia.XiaoNiMei.CommandType;
import com.renletia.XiaoNiMei.GameActivity;
import com.renletia.XiaoNiMei.KusoSettingActivity;
import com.renletia.XiaoNiMei.MainApp;
import com.renletia.XiaoNiMei.R;
import com.renletia.XiaoNiMei.ResValue;
import com.renletia.XiaoNiMei.Setting;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GameJokeFragment extends RelativeLayout implements View.OnClickListener,Setting.ISettingReadMode{
	
	private WebView webView;
	private Button kuso_pressstart;
	private Activity activity = null;
	private View loading_frame;
	private View parent_relat;
	private View head_view;
	/**
	 * Created on the constructing thread, the UI thread, and used to move bridge calls off the
	 * WebView's JavaScript thread.
	 */
	private Handler handler = new Handler();
	
	
	/**
	 * The activity must already be set, because preferences and the Application come from it.
	 * Views must be looked up before onReadModeChange and changeMode use them.
	 */
	private void init(){
		LayoutInflater layout = LayoutInflater.from(getContext());
		layout.inflate(R.layout.game_layout, this);

		Setting.getIntence().addReadViewSetting(this);
		
		SharedPreferences preferences = activity.getSharedPreferences(
				"KusoSettingActivity", Context.MODE_PRIVATE);
		// Defaults to false, so the start panel is shown until the game has been turned on in
		// settings.
		boolean open = preferences.getBoolean("KusoSettingActivity", false);

		webView = (WebView) findViewById(R.id.game_webview);
		parent_relat = findViewById(R.id.parent_relat);

		kuso_pressstart = (Button) findViewById(R.id.kuso_pressstart);
		loading_frame = findViewById(R.id.loading_frame);
		kuso_pressstart.setOnClickListener(this);
		int mode = Setting.getIntence().getReadMode();
		// Applies the current read mode once at start-up.
		onReadModeChange(mode);
		changeMode(open);
		
		head_view = findViewById(R.id.head_title);
		head_view.setVisibility(View.GONE);
		
		MainApp mainApp = (MainApp) activity.getApplication();
		mainApp.registerCommand(CommandType.GAME_REFRESH, new Command() {

			@Override
			public void doEmptyCommand(int what) {
				// 1 launches the game and 2 returns to the start panel; any other value is
				// ignored.
				switch (what) {
				case 1:
					changeMode(true);
					break;
				case 2:
					changeMode(false);
					break;
				}
			}
		});
	}
	
	/**
	 * The only constructor that runs init(); the other two leave every view field null.
	 */
	public GameJokeFragment(Activity activity){
		super(activity);
		this.activity = activity;
		init();
	}

	public GameJokeFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameJokeFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * With true, it shows the loading frame, hides the start panel, configures the WebView and
	 * loads the game. With false, it shows the start panel, hides the web and loading views, and
	 * stops keeping the screen on.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void changeMode(boolean open) {// 启动游戏界面,如果开启
										 // 则启动游戏
		if (open) {
			loading_frame.setVisibility(View.VISIBLE);
			parent_relat.setVisibility(View.GONE);
			// Below 4.2 every public method of the bridge, reflection included, is open to the page.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			webView.addJavascriptInterface(new GameActivity.JavaInterface() {

				@Override
				@JavascriptInterface
				public void clickToSendMessage(final String message) {
					// Bridge methods run on a WebView background thread, so the work is posted to
					// the UI thread, where webView.getUrl() and the share panel can be used.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// only the game's own pages may share, not a page it linked to
							if (!String.valueOf(webView.getUrl()).startsWith("http://games.example/"))
								return;
							try {
								// The message must be a JSON object with string fields "status"
								// and "data". A malformed message or a missing key throws
								// JSONException, which is only logged, and nothing is shared.
								JSONObject jsonObject = new JSONObject(message);
								String status = jsonObject.getString("status");
								String data = jsonObject.getString("data").replace("\n", "");
								
								// Any status other than "success" falls back to the fixed
								// invitation text.
								if("success".equals(status)){
									share(webView.getUrl(),data);
								}else{
									share(webView.getUrl(),"我在这里玩了一款好玩的游戏，快来试试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}

			}, "game");
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.requestFocus();
			// Kept on while the game runs; the false branch clears this flag.
			activity.getWindow().addFlags(WindowManager.LayoutParams.
		             FLAG_KEEP_SCREEN_ON); 

			// 不加载图片
			webView.getSettings().setBlockNetworkImage(true);

			webView.setWebChromeClient(new WebChromeClient() {
				public boolean onJsAlert(WebView view, String url,
						String message, final JsResult result) {
					// Returning false leaves alert dialogs to the WebView's default handling.
					return false;
				};
			});
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					// Every link opens inside this WebView rather than an outside browser;
					// returning true marks the load as handled.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					// 加载图片
					webView.getSettings().setBlockNetworkImage(false);
					// This runs after each page finishes, so later pages in the game also unblock
					// images and keep the WebView visible.
					loading_frame.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
				}
			});

			// 读取设置中的参数
			SharedPreferences spf = activity.getSharedPreferences(
					"KusoSettingActivity", Context.MODE_PRIVATE);
			// Both values default to an empty string when settings have never saved them.
			String name1_ = spf.getString("rm1", "");
			String name2_ = spf.getString("rf1", "");

			// Example: with rm1 "A" and rf1 "B", parm becomes "m1=A&f1=B". Its UTF-8 bytes are
			// Base64-encoded without line breaks, then URL-encoded so that "+", "/" and "=" are
			// escaped.
			String parm = "m1=" + name1_ + "&f1=" + name2_;
			try {
				parm = URLEncoder.encode(Base64.encodeToString(parm.getBytes("utf-8"),
						Base64.NO_WRAP), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Stays 0 when the package lookup fails.
			int code = 0;
			try {
				code = getContext()
						.getPackageManager()
						.getPackageInfo(getContext().getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			// 启动
			String url = "http://games.example/Joke/html5/index.jsp?exp="
					+ parm+"&version_code="+code;
			webView.loadUrl(url);
		} else {
			parent_relat.setVisibility(View.VISIBLE);
			loading_frame.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
		}
	}

	@Override
	public void onReadModeChange(int current_mode) {
		// 改变模式
		switch (current_mode) {
		case Setting.READ_MODE_DAY: // 普通模式
			kuso_pressstart.setBackgroundColor(getResources().getColor(
					R.color.title_bar_bg));
			parent_relat.setBackgroundColor(getResources().getColor(
					R.color.all_background_color));
			break;
		case Setting.READ_MODE_NIGHT: // 夜间模式
			kuso_pressstart.setBackgroundColor(getResources().getColor(
					R.color.tab_night));
			parent_relat.setBackgroundColor(getResources().getColor(
					R.color.all_background_color_night));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kuso_pressstart:
			// 跳转到设置界面
			Intent it = new Intent(activity, KusoSettingActivity.class);
			// The "game" extra tells the settings screen that it was opened from the game panel.
			it.putExtra("game", true);
			activity.startActivity(it);
			break;
		}
		
	}
	
	// 分享方法
		private void share(String url,String text_str) {
			// Extra parameters are joined with "&", so the page URL is expected to carry a query
			// string already.
			StringBuffer urlbuf = new StringBuffer();
			urlbuf.append(url);
			urlbuf.append("&weixin=yes");

			// 增加版本号
			PackageInfo pi;
			try {
				pi = getContext().getPackageManager().getPackageInfo(
						getContext().getPackageName(), 0);

				int code = pi.versionCode;
				urlbuf.append("&version_code=" + code);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}


			String text =RalveRix.CutString(text_str, 96);
			// When the cut string comes back shorter than the input, "..." marks the truncation.
			if (text.length() < text_str.length()) {
				text = text + "...";
			}

			Log.e("url-str:", urlbuf.toString());
			StringBuffer strbuf = new StringBuffer();
			// The message is the game tag, the trimmed text, and then the link label followed by
			// the built URL.
			strbuf.append("[游戏分享]\n").append(text.trim()).append("\n[打开连接] ")
					.append(urlbuf);
			final UMSocialService controller = UMServiceFactory
					.getUMSocialService("com.renletia.XiaoNiMei");
			
			// "..." is always added to the Moments title, whatever its length.
			String shortText = RalveRix.CutString(text, 24);
			StringBuffer circleTitle = new StringBuffer();
			circleTitle.append(shortText.trim()).append("...");
			
			// 微信appId appKey
			String weixinId = ResValue.getWeixinID();
			String weixinkey = ResValue.getWeixinKey();
			// 添加微信平台
			UMWXHandler wxHandler = new UMWXHandler(getContext(), weixinId,
					weixinkey);
			wxHandler.addToSocialSDK();
			// 支持微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(getContext(),
					weixinId, weixinkey);
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();

			// 分享结果回调
			controller.registerListener(new SocializeListeners.SnsPostListener() {

				@Override
				public void onStart() {

				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
					controller.unregisterListener(this); // one answer per share
					// Code 200 counts as success and is logged as a "game_share" event. Code -101
					// is reported as not authorised, and any other code gets a plain failure
					// toast.
					if (eCode == 200) {
						Toast.makeText(getContext(), "分享成功.",
								Toast.LENGTH_SHORT).show();
						MobclickAgent.onEvent(getContext(), "game_share");
					} else {
						String eMsg = "";
						if (eCode == -101) {
							eMsg = "没有授权";
						}
						Toast.makeText(getContext(), "分享失败 " + eMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			// 调用openShare之前先调用setShareContent设置分享内容
			UMImage shareImage = null;
			Bitmap bmp = BitmapFactory.decodeResource(getContext()
					.getResources(), R.drawable.share_icon);
			shareImage = new UMImage(getContext(), bmp);
			controller.setShareMedia(shareImage);
			// shareImage is assigned just above, so the WeChat and Moments content is always set.
			if (shareImage != null) {
				// 设置微信分享内容
				WeiXinShareContent weixinContent = new WeiXinShareContent(
						shareImage);
				weixinContent.setShareContent(strbuf.toString());
				weixinContent.setTitle("搞笑妹子");
				controller.setShareMedia(weixinContent);

				CircleShareContent circleShareContent = new CircleShareContent(
						shareImage);
				circleShareContent.setShareContent(strbuf.toString());
				circleShareContent.setTitle(circleTitle.toString());
				controller.setShareMedia(circleShareContent);

			}

			// The same text is also set as the general share content.
			controller.setShareContent(strbuf.toString());
			// 打开分享面板
			controller.openShare((Activity) getContext(), false);

		}
}
