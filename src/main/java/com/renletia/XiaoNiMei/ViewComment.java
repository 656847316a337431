/*
 * Shows a comment editor for one joke, posts the typed comment to the server and can forward the
 * joke to QQ, Sina Weibo and WeChat through the Umeng social SDK. onCreate reads the joke fields
 * and any reply target from the launching intent's extras, prefills the editor and wires the
 * buttons. onResume then picks the poster's display name and syncs the three forwarding toggles
 * with the current authorization. Submitting runs the post and a local database insert off the UI
 * thread while share() starts the enabled direct shares at the same time. The forwarding map is
 * shared by the toggles, login callbacks, share() and onDestroy.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.ImageMgr;
import com.RalveRix.XiaoNiMei.JokeData;
import com.RalveRix.ZLog;
import com.renletia.XiaoNiMei.fragment.ImageJokeFragment;
import com.renletia.XiaoNiMei.fragment.RandomImageJokeFragment;
import com.renletia.XiaoNiMei.net.HttpManager;
import com.renletia.XiaoNiMei.net.URLManager;
import com.renletia.XiaoNiMei.user.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.Map;

public class ViewComment extends Activity implements Setting.ISettingReadMode {
	public static final String START_BY = "start_by";
	public static final String NOT_COMMENT = "not_comment";
	public static final String NOT_QUOTE = "not_quote";
	public static final String JOKE_TEXT = "joketext";
	public static final String JOKE_TIME = "joketime";
	private static final String JOKE_ID = "joke_id";
	public static final String JOKE_ID1 = "jokeid";
	public static final String JOKE_THUMBNAIL_URL = "joke_thumbnail_url";
	public static final String JOKE_NAME = "jokename";
	public static final String JOKE_VIDEO_URL = "jokevideourl";
	public static final String JOKE_IMAHE_URL = "jokeimageurl";
	public static final String JOKE_COMMENT_COUNT = "joke_comment_count";
	public static final String HOT_TAG = "hot_tag";
	public static final String JOKE_COMMEND = "jokecommend";
	public static final String JOKE_FORWARD = "jokeforward";
	/**
	 * Hard cap on comment length enforced by the text watcher; the 200-character InputFilter set
	 * in onCreate only bounds single edits before this cap trims the text.
	 */
	public static final int MAX_CHARACTERS_AMOUNT = 140;

	public static final String SINA_STATE = "sina_state";
	public static final String QQ_STATE = "qq_state";
	/**
	 * Name of the SharedPreferences file where onDestroy writes the three toggle states, keyed by
	 * the *_STATE constants.
	 */
	public static final String LAST_FORWARDING_STATE = "last_forwarding_state";
	public static final String WEIXIN_STATE = "weixin_state";
	private ImageView forwardingQQ;
	private ImageView forwardingSina;
	private ImageView forwardingWEIXIN;
	private TextView forwardingBarTitle;
	private ViewCommentURL mCommentUrl;
	private TextView mBtnCancel;
	private TextView mBtndefine;
	private EditText mTextContent;
	private HttpManager mHttpManager;
	private String id;
	private String thumurl;
	private String jokeText;
	private TextView counter;
	private TextView textTitleComment;
	private String userName;
	private UserInfo userInfo;
	private View mViewTitle;
	private View mViewTitleLine;
	private View mViewBg;
	private View mViewCommentWait;
	private SharedPreferences lastForwardingState;
	private SharedPreferences.Editor editor;
	private boolean changed = false;
	/**
	 * Umeng service used for authorization, platform user-info lookups and direct sharing;
	 * onActivityResult also routes SSO results through its config.
	 */
	private UMSocialService controller;
	private static final String TAG = "ViewComment";
	/**
	 * On/off choice per platform, keyed by the *_STATE constants; every key is put in onCreate so
	 * the unboxing get() calls elsewhere find a value.
	 */
	private Map<String, Boolean> forwarding;
	private DBFavoritesService dsh = null;
	private JokeData jokeData = null;
	/**
	 * Quoted text prefilled after the user prefix; stays empty unless getJokeReply sees a quoted
	 * comment.
	 */
	private String comment = "";
	private String user = "";
	private int commentTag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_comment);
		mBtnCancel = (TextView) findViewById(R.id.cancel_comment_text);
		mBtndefine = (TextView) findViewById(R.id.commit_comment_text);

		// 获取前一层传入的对象
		jokeData = getJokeFormBundle(getIntent().getExtras());
		// Must run before the editor is prefilled below, because it sets user, comment and
		// commentTag.
		getJokeReply(getIntent().getExtras());
		mTextContent = (EditText) findViewById(R.id.edit_comment_content);
		mViewTitle = findViewById(R.id.rl_tab_comment);
		mViewTitleLine = findViewById(R.id.rl_tab_comment_line);
		mViewBg = findViewById(R.id.view_bg_comment);
		forwardingBarTitle = (TextView) findViewById(R.id.forwarding_bar_title);
		mViewCommentWait = findViewById(R.id.wait_comment);
		textTitleComment = (TextView) findViewById(R.id.text_title_comment);
		forwardingQQ = (ImageView) findViewById(R.id.forwarding_bar_qq);
		forwardingWEIXIN = (ImageView) findViewById(R.id.forwarding_bar_weixin);
		forwardingSina = (ImageView) findViewById(R.id.forwarding_bar_sina);
		counter = (TextView) findViewById(R.id.counter);
		forwarding = new HashMap<String, Boolean>();
		forwarding.put(SINA_STATE, false);
		forwarding.put(QQ_STATE, false);
		forwarding.put(WEIXIN_STATE, false);
		lastForwardingState = getSharedPreferences(LAST_FORWARDING_STATE,
				Activity.MODE_PRIVATE);
		editor = lastForwardingState.edit();
		controller = UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");
		mTextContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
		mHttpManager = new HttpManager();
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString(JOKE_ID1);
		thumurl = bundle.getString(JOKE_THUMBNAIL_URL);
		jokeText = bundle.getString(JOKE_TEXT, ""); // startFormJokeComment passes no text
		mCommentUrl = new ViewCommentURL(id);
		userInfo = new UserInfo();
		dsh = new DBFavoritesService(this.getApplicationContext());
		// Registering and then notifying at once applies the current day or night mode; both calls
		// come after every view lookup because onReadModeChange touches those views.
		Setting.getIntence().addReadViewSetting(this);
		Setting.getIntence().notifyReadModeChange(
				Setting.getIntence().getReadMode());
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(JokeComment.RESULT_CANCLE);
				finish();
			}

		});
		// Initial remaining count is 140 minus the prefill, e.g. a reply prefix "@Tom: " of 6
		// characters shows 134.
		mTextContent.setText(user + comment);
		counter.setText("还可输入" + (MAX_CHARACTERS_AMOUNT - user.length() - comment.length()) + "个字");
		if (commentTag == 2) {
			// In quote mode the text starts with the space before "//", so this selects that first
			// character.
			mTextContent.setSelection(0, 1);
		}
		mTextContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				ZLog.v("commentcomment", mTextContent.getText().toString() + "(" + commentTag);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The guard keeps the counter from showing a negative number while the text is
				// briefly over the cap.
				if(MAX_CHARACTERS_AMOUNT - s.length() >= 0) {
					counter.setText("还可输入" + (MAX_CHARACTERS_AMOUNT - s.length()) + "个字");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trims anything past 140 characters, e.g. pasting to 145 deletes characters 140
				// to 144; the deletion fires the watcher again, which then shows 0.
				if(MAX_CHARACTERS_AMOUNT - s.length() < 0) {
					int pos = s.length();
					s.delete(MAX_CHARACTERS_AMOUNT, pos);
				}
			}

		});


		mBtndefine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("To test", "execute here#onClick!");
				// Whitespace is ignored when checking the two-character minimum, so "  a " is
				// rejected with a toast.
				if (mTextContent.getText().toString().trim().length() >= 2) {
					Log.d("To test", "execute here#If!");
					new AsyncTask<Void, Void, Void>() {
						boolean postResult = false;

						@Override
						protected void onPreExecute() {
							Log.d("To test", "execute here#onPreExecute!");
							mViewCommentWait.setVisibility(View.VISIBLE);
							super.onPreExecute();
						}

						@Override
						protected Void doInBackground(Void... params) {
							// userName is set in onResume, which always runs before the user can
							// tap; the platform and avatar come from userInfo, which holds empty
							// data unless a third-party lookup filled it.
							postResult = mHttpManager.postComment(
									mCommentUrl.createUrl(), userName
											.toString(), mTextContent.getText()
											.toString(), userInfo
											.getPlatform(), userInfo
											.getImgHeard());

							// 插入评论信息
							dsh.insertDiscussJoke(jokeData);

							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Stores the chosen name so a later visit without authorization can
							// reuse it through getUserNameByHistory; isOauthed also sends a fresh
							// platform-info request.
							if (isOauthed()) {
								SharedPreferences share = getSharedPreferences("tab_user", MODE_PRIVATE);
								share.edit().putString("user_name",
										userName).commit();
							}
							mViewCommentWait.setVisibility(View.INVISIBLE);
							// On failure the editor stays open with the text kept, so the user can
							// tap again.
							if (postResult) {
								setResult(JokeComment.RESULT_DIFINE);
								finish();
							}
						}

					}.execute();
					// Runs on the UI thread right after the task is queued, so forwarding does not
					// wait for or depend on the comment post.
					share();
				} else {
					RalveRix.showToast("评论内容不足两个字！");
				}
			}
		});

		forwardingQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping an enabled toggle turns it off; a disabled one turns on only when
				// already authorized, otherwise login starts and its callback turns it on.
				if (forwarding.get(QQ_STATE)) {
					forwarding.put(QQ_STATE, false);
					forwardingQQ.setImageResource(R.drawable.qq_off);
				} else {
					if (OauthHelper.isAuthenticated(ViewComment.this, SHARE_MEDIA.QQ)) {
						forwarding.put(QQ_STATE, true);
						forwardingQQ.setImageResource(R.drawable.qq_on);
					} else {
						login(SHARE_MEDIA.QQ);
					}
				}
				// Set on every tap, including taps that only started a login, so onDestroy will
				// persist the map.
				changed = true;
			}
		});

		forwardingSina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (forwarding.get(SINA_STATE)) {
					forwarding.put(SINA_STATE, false);
					forwardingSina.setImageResource(R.drawable.sina_off);
				} else {
					if (OauthHelper.isAuthenticated(ViewComment.this, SHARE_MEDIA.SINA)) {
						forwarding.put(SINA_STATE, true);
						forwardingSina.setImageResource(R.drawable.sina_on);
					} else {
						login(SHARE_MEDIA.SINA);
					}
				}
				changed = true;
			}
		});

		forwardingWEIXIN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (forwarding.get(WEIXIN_STATE)) {
					forwarding.put(WEIXIN_STATE, false);
					forwardingWEIXIN.setImageResource(R.drawable.weixin_off);
				} else {
					if (OauthHelper.isAuthenticated(ViewComment.this, SHARE_MEDIA.WEIXIN)) {
						forwarding.put(WEIXIN_STATE, true);
						forwardingWEIXIN.setImageResource(R.drawable.weixin_on);
					} else {
						login(SHARE_MEDIA.WEIXIN);
					}
				}
				changed = true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		/**
		 * 授权回调页面
		 */
		UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode,
					intent);
		}
	}

	/**
	 * Copies every joke extra into a JokeData for the database insert; absent strings become null
	 * and absent ints 0, which is what happens when startFormJokeComment sent only the id.
	 */
	public JokeData getJokeFormBundle(Bundle bundle) {
		JokeData joke = new JokeData();
		joke.setCommend(bundle.getString(JOKE_COMMEND));
		joke.setForward(bundle.getString(JOKE_FORWARD));
		joke.setImgurl(bundle.getString(JOKE_IMAHE_URL));
		joke.setCommentCount(bundle.getInt(JOKE_COMMENT_COUNT));
		joke.setThmurl(bundle.getString(JOKE_THUMBNAIL_URL));
		joke.setId(bundle.getString(JOKE_ID1));
		joke.setName(bundle.getString(JOKE_NAME));
		joke.setVideourl(bundle.getString(JOKE_VIDEO_URL));
		joke.setTime(bundle.getString(JOKE_TIME));
		joke.setText(bundle.getString(JOKE_TEXT));
		joke.setIsHot(bundle.getInt(HOT_TAG));
		return joke;
	}

	private void getJokeReply(Bundle bundle) {
		// With no "user_name" extra the default equals NOT_COMMENT, so the screen is a plain
		// comment; otherwise "user_comment" decides between a plain reply and a quote.
		if (bundle.getString("user_name", NOT_COMMENT).equals(NOT_COMMENT)) {
			commentTag = 0;
		} else if (bundle.getString("user_comment").equals(NOT_QUOTE)) {
			user = "@" + bundle.getString("user_name") + ": ";
			commentTag = 1;
		} else {
			user = " //引用@" + bundle.getString("user_name") + ":";
			comment = " " + bundle.getString("user_comment");
			commentTag = 2;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTextContent.requestFocus();

		// Name priority: a third-party profile if one is queued, the device-based guest name while
		// authorized but none is queued yet, otherwise the last saved name and then the guest
		// name; isOauthed's async lookup may overwrite userName later.
		if (isOauthed()) {
			// 三方登录已授权，有三方用户信息时优先使用
			MainApp application = (MainApp) RalveRix.app;
			if (application.userInfoQueue.isEmpty()) {
				userName = getUserNameByMachine();
			} else {
				getUsernameByParty();
			}
		} else {
			// 三方登录未授权，需要显示历史登录昵称或直接显示机器码
			String name = getUserNameByHistory();
			ZLog.d(TAG, (name == null) + "");
			if (name != null) {
				userName = name;
			} else {
				userName = getUserNameByMachine();
			}
		}

		// Runs on every resume, so the toggles always reflect current authorization and any manual
		// off choices from earlier are reset.
		setForwardingState();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.view_comment, menu);
		return true;
	}

	/**
	 * Starts the screen with only the joke id, so the joke text, thumbnail and other fields are
	 * empty and sharing falls back to the launcher icon.
	 */
	public static void startFormJokeComment(Context AC, String id) {
		Intent toComment = new Intent(AC, ViewComment.class);
		Bundle toCommentBunle = new Bundle();
		// 此处携带的数据只有笑话的ID
		toCommentBunle.putString(JOKE_ID1, id);
		toComment.putExtras(toCommentBunle);
		AC.startActivity(toComment);
	}

	public String getUserNameByMachine() {
		// Prefixes the guest label to a number derived from the device id, so the same device
		// always gets the same guest name.
		return "游客" + getUserID(MainApp.deviceID);
	}

	/**
	 * XORs the string's bytes in big-endian groups of four, then XORs the leftover bytes placed
	 * from the top byte down, e.g. "ABCDE" gives 0x41424344 ^ 0x45000000 = 0x04424344.
	 */
	public long getUserID(String in) {
		byte[] bt = in.getBytes();
		long out = 0;
		// Number of complete four-byte groups; the second loop covers the 0 to 3 bytes that
		// remain.
		int rem = bt.length / 4;
		long stuff;
		for (int i = 0; i < rem; i++) {
			stuff = 0;
			stuff |= bt[4 * i] << 24;
			stuff |= bt[4 * i + 1] << 16;
			stuff |= bt[4 * i + 2] << 8;
			stuff |= bt[4 * i + 3];
			out ^= stuff;
		}

		stuff = 0;
		for (int i = 4 * rem, k = 24; bt.length > i; i++, k -= 8) {
			stuff |= bt[i] << k;
		}

		out ^= stuff;

		return out;
	}

	public String getUserNameByHistory() {
		SharedPreferences share = getSharedPreferences("tab_user", MODE_PRIVATE);
		// Returns null when no name was ever saved, which makes onResume fall back to the guest
		// name.
		return share.getString("user_name", null);

	}

	public String getUsernameByParty() {
		MainApp application = (MainApp) RalveRix.app;
		// element() reads the head without removing it, so the first profile added keeps being
		// used while the queue holds it; it throws if the queue is empty.
		userInfo = application.userInfoQueue.element();
		userName = userInfo.getName();
		return null;
	}

	@Override
	public void onReadModeChange(int type) {
		// Any mode other than READ_MODE_DAY is treated as night.
		if (type == Setting.READ_MODE_DAY) {
			mViewTitle.setBackgroundResource(R.drawable.title_read_mode_day);
			mViewTitleLine.setBackgroundResource(R.drawable.title_read_mode_day);
			mViewBg.setBackgroundResource(R.color.all_background_color);
			mTextContent.setBackgroundResource(R.color.white);
			mTextContent.setTextColor(Color.BLACK);
			textTitleComment.setTextColor(this.getResources().getColor(
					R.color.lab_check_true));
			mBtndefine.setTextColor(this.getResources().getColor(
					R.color.lab_check_true));
			mBtnCancel.setTextColor(this.getResources().getColor(
					R.color.lab_check_true));
			counter.setTextColor(Color.BLACK);
			counter.setBackgroundColor(Color.WHITE);
			forwardingBarTitle.setTextColor(Color.BLACK);
		} else {
			textTitleComment.setTextColor(this.getResources().getColor(
					R.color.lab_check_true));
			mTextContent.setBackgroundResource(R.color.border_night);
			mTextContent.setTextColor(Color.WHITE);
			mViewTitle.setBackgroundResource(R.color.tab_night);
			mViewTitleLine.setBackgroundResource(R.color.tab_night);
			mViewBg.setBackgroundResource(R.color.all_background_color_night);
			mBtndefine.setTextColor(this.getResources().getColor(
					R.color.lab_check_true));
			mBtnCancel.setTextColor(this.getResources().getColor(
					R.color.lab_check_true));
			counter.setTextColor(Color.WHITE);
			forwardingBarTitle.setTextColor(Color.WHITE);
			counter.setBackgroundColor(this.getResources().getColor(
					R.color.border_night));
		}
	}

	private void setForwardingState() {
		if (OauthHelper.isAuthenticated(this, SHARE_MEDIA.QQ)) {
			forwarding.put(QQ_STATE, true);
			forwardingQQ.setImageResource(R.drawable.qq_on);
		} else {
			forwarding.put(QQ_STATE, false);
			forwardingQQ.setImageResource(R.drawable.qq_off);
		}

		if (OauthHelper.isAuthenticated(this, SHARE_MEDIA.WEIXIN)) {
			forwarding.put(WEIXIN_STATE, true);
			forwardingWEIXIN.setImageResource(R.drawable.weixin_on);
		} else {
			forwarding.put(WEIXIN_STATE, false);
			forwardingWEIXIN.setImageResource(R.drawable.weixin_off);
		}

		if (OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
			forwarding.put(SINA_STATE, true);
			forwardingSina.setImageResource(R.drawable.sina_on);
		} else {
			forwarding.put(SINA_STATE, false);
			forwardingSina.setImageResource(R.drawable.sina_off);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Setting.getIntence().removeReadViewSetting(this);
		// Writes the toggle states only when the user tapped a toggle during this screen's life.
		if (changed) {
			editor.putBoolean(QQ_STATE, forwarding.get(QQ_STATE));
			editor.putBoolean(SINA_STATE, forwarding.get(SINA_STATE));
			editor.putBoolean(WEIXIN_STATE, forwarding.get(WEIXIN_STATE));
			editor.commit();
		}

		// Clears static references held by the two image fragments when this screen goes away.
		if(RandomImageJokeFragment.callable != null) {
			RandomImageJokeFragment.callable = null;
		}
		if(ImageJokeFragment.callable != null) {
			ImageJokeFragment.callable = null;
		}
	}

	/**
	 * Starts Umeng OAuth for one platform; only a completed result with a non-empty "uid" turns
	 * that toggle on and asks for the profile, while errors and cancels leave it off.
	 */
	private void login(final SHARE_MEDIA media) {
		controller.doOauthVerify(ViewComment.this, media,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
					}

					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
							switch (platform) {
								case QQ:
									forwarding.put(QQ_STATE, true);
									forwardingQQ.setImageResource(R.drawable.qq_on);
									controller.getPlatformInfo(ViewComment.this,
											SHARE_MEDIA.QQ, new CustomDataListener("qq"));
									break;
								case SINA:
									forwarding.put(SINA_STATE, true);
									forwardingSina.setImageResource(R.drawable.sina_on);
                                    controller.getPlatformInfo(ViewComment.this,
                                            SHARE_MEDIA.SINA, new CustomDataListener("sina"));
									break;
								case WEIXIN:
									forwarding.put(WEIXIN_STATE, true);
									forwardingWEIXIN
											.setImageResource(R.drawable.weixin_on);
                                    controller.getPlatformInfo(ViewComment.this,
                                            SHARE_MEDIA.WEIXIN, new CustomDataListener("weixin"));
									break;
								default:
									break;
							}
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
					}
				});
	}

	/**
	 * 检测用户是否已经授权
	 */
	private boolean isOauthed() {
		boolean isAuthenticated = false;
		// Only the first authorized platform in the order WeChat, QQ, Sina is queried; each call
		// starts an async profile request whose listener fills the shared queue and userName.
		if (OauthHelper.isAuthenticated(ViewComment.this, SHARE_MEDIA.WEIXIN)
				|| OauthHelper.isAuthenticated(ViewComment.this, SHARE_MEDIA.QQ)
				|| OauthHelper.isAuthenticated(ViewComment.this, SHARE_MEDIA.SINA)) {
			if (OauthHelper.isAuthenticated(ViewComment.this, SHARE_MEDIA.WEIXIN)) {
				// 已授权微信
				try {
					controller.getPlatformInfo(ViewComment.this, SHARE_MEDIA.WEIXIN,
							new CustomDataListener("weixin"));
					isAuthenticated = true;
				} catch (Exception e) {
					MainApp application = (MainApp) RalveRix.app;
					application.userInfoQueue.clear();
				}
			} else if (OauthHelper.isAuthenticated(ViewComment.this, SHARE_MEDIA.QQ)) {
				// 已授权QQ
				try {
					controller.getPlatformInfo(ViewComment.this, SHARE_MEDIA.QQ,
							new CustomDataListener("qq"));
					isAuthenticated = true;
				} catch (Exception e) {
					MainApp application = (MainApp) RalveRix.app;
					application.userInfoQueue.clear();
				}
			} else if (OauthHelper.isAuthenticated(ViewComment.this, SHARE_MEDIA.SINA)) {
				// 已授权新浪
				try {
					controller.getPlatformInfo(ViewComment.this, SHARE_MEDIA.SINA,
							new CustomDataListener("sina"));
					isAuthenticated = true;
				} catch (Exception e) {
					MainApp application = (MainApp) RalveRix.app;
					application.userInfoQueue.clear();
				}
			} else {
				isAuthenticated = OauthHelper.isAuthenticated(ViewComment.this, SHARE_MEDIA.WEIXIN)
						|| OauthHelper.isAuthenticated(ViewComment.this, SHARE_MEDIA.QQ)
						|| OauthHelper.isAuthenticated(ViewComment.this, SHARE_MEDIA.SINA);
			}
		}
		return isAuthenticated;
	}

	/**
	 * 根据三方信息获取用户信息
	 */
	private class CustomDataListener implements SocializeListeners.UMDataListener {
		private String platform = null;

		public CustomDataListener(String platform) {
			this.platform = platform;
		}

		@Override
		public void onStart() {}

		@Override
		public void onComplete(int status, Map<String, Object> info) {
			// Only status 200 with data adds a profile; anything else is logged and leaves the
			// queue and userName unchanged.
			if (status == 200 && info != null) {
				UserInfo userInfo = new UserInfo();
				userInfo.setId("");
				userInfo.setPlatform(platform);
				// Chooses the profile keys by the platform tag's first letter: "sina" and "qq"
				// read screen_name and profile_image_url, "weixin" reads nickname and headimgurl.
				switch (platform.charAt(0)) {
					case 's':
						userInfo.setName((String) info.get("screen_name"));
						userInfo.setImgHeard((String) info
								.get("profile_image_url"));
						break;
					case 'q':
						userInfo.setName((String) info.get("screen_name"));
						userInfo.setImgHeard((String) info
								.get("profile_image_url"));
						break;
					case 'w':
						userInfo.setName((String) info.get("nickname"));
						userInfo.setImgHeard((String) info.get("headimgurl"));
						break;
				}
				MainApp application = (MainApp) RalveRix.app;
				// Adds to the application-wide queue and then reads its head, so when a profile is
				// already queued the name shown is that earlier one, not the one just fetched.
				application.userInfoQueue.add(userInfo);
				getUsernameByParty();
			} else {
                Log.d("TestData", "发生错误：" + status);
            }
		}

	}

	private void share() {
		// Content and platform handlers must be registered before the direct shares below use
		// them.
		setShareContent();
		if (forwarding.get(QQ_STATE)) {
			controller.directShare(ViewComment.this, SHARE_MEDIA.QQ,
					new CustomSnsPostListener());
		}
		if (forwarding.get(SINA_STATE)) {
			controller.directShare(ViewComment.this, SHARE_MEDIA.SINA,
					new CustomSnsPostListener());
		}
		if (forwarding.get(WEIXIN_STATE)) {
			controller.directShare(ViewComment.this, SHARE_MEDIA.WEIXIN,
					new CustomSnsPostListener());
		}
	}

	/**
	 * Receives direct-share callbacks and ignores them, so share results are never reported to the
	 * user.
	 */
	private class CustomSnsPostListener implements SocializeListeners.SnsPostListener {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int status,
				SocializeEntity entity) {
		}
	}
	
	private void setShareContent() {
		StringBuffer urlbuf = new StringBuffer();
		// Shared link is built from the joke id followed by the device id as path segments.
		urlbuf.append("http://joke.example/Joke/jokeforweixin/android/");
		urlbuf.append(id);
		urlbuf.append("/").append(MainApp.deviceID);

		String text = RalveRix.CutString(jokeText, 96);
		text = text.trim();
		// Adds an ellipsis only when cutting or trimming made the text shorter; with no joke text
		// in the extras both are empty and nothing is added.
		if (text.length() < jokeText.length()) {
			text += "...";
		}

		StringBuffer strbuf = new StringBuffer();
		strbuf.append("[笑话分享]\n").append(text.toString()).append("\n[阅读原文] ")
				.append(urlbuf.toString());

		UMWXHandler wxHandler = new UMWXHandler(this, ResValue.getWeixinID(),
				ResValue.getWeixinKey());
		wxHandler.setTargetUrl(urlbuf.toString());
		wxHandler.addToSocialSDK();

		UMWXHandler wxCircleHandler = new UMWXHandler(this,
				ResValue.getWeixinID(), ResValue.getWeixinKey());
		// Second WeChat handler flagged for Moments, so both WeChat targets receive the same link.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.setTargetUrl(urlbuf.toString());
		wxCircleHandler.addToSocialSDK();

		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				ResValue.getQqID(), ResValue.getQqKey());
		qqSsoHandler.setTargetUrl(urlbuf.toString());
		qqSsoHandler.addToSocialSDK();

		controller.setShareContent(strbuf.toString());
		
		UMImage shareImage = null;
		Toast t;

		if (thumurl != null && thumurl.length() > 0) {
			Bitmap bmp = MainApp.imageMgr.getImage(thumurl,
					ImageMgr.PicType.Thumbnail);
			// When the thumbnail is not cached yet no image is set and a toast asks the user to
			// wait, but the text share still goes ahead.
			if (bmp == null) {
				 t = Toast.makeText(ViewComment.this, "等图片出来再分享吧", Toast.LENGTH_LONG);
				 t.show();
			} else {
				shareImage = new UMImage(this, bmp);
				controller.setShareMedia(shareImage);
			}
		} else {
			// Without a thumbnail URL the launcher icon is used as the share image.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                   R.drawable.share_ic_launcher);
			shareImage = new UMImage(this, bmp);
			controller.setShareMedia(shareImage);
		}
		
	}

	/**
	 * Server address for posting a comment, filled with the app name, version and OS; addAccurate
	 * supplies the joke id part of the request.
	 */
	private class ViewCommentURL extends URLManager {

		private String commentID;

		public ViewCommentURL(String commentID) {
			this.commentID = commentID;
			this.setUrlPath("http://joke.example/Joke/PubComment");
			this.setAppname(ResValue.getAppNameEn());
			this.setVersion(RalveRix.getAppVersionName(ViewComment.this));
			this.setOs("android");
		}

		@Override
		public String addAccurate() {
			StringBuilder accurate = new StringBuilder();
			accurate.append("jokeid=").append(getCommentID());
			return accurate.toString();
		}

		public String getCommentID() {
			return commentID;
		}

		public void setCommentID(String commentID) {
			this.commentID = commentID;
		}

	}
}
