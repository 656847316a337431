/*
 * Lets a user type a short joke, upload it and then optionally post it to QQ, Sina or WeChat.
 * Pressing the commit text with at least two non-blank characters starts an AsyncTask: it uploads
 * in the background, stores a local copy when the server returns a nonzero id, then on the UI
 * thread shares to the toggled platforms, sets result 101 and finishes. Cancel sets result 102
 * instead. onResume picks the poster name from a social-login profile, a saved name or a
 * device-derived guest name. The forwarding map is shared by the toggle buttons, the OAuth
 * callback, setForwardingState, share and onDestroy.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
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

/**
 * Implements ISettingReadMode so Setting can push day/night changes into onReadModeChange; it is
 * registered in onCreate and unregistered in onDestroy.
 */
public class ViewUplodejoke extends Activity implements Setting.ISettingReadMode {

	private HttpManager mHttpManager ;
	private TextView mBtnCancel ,mBtndefine;
	private View mViewTitle,mViewTitleLine,mViewBg;
	private EditText mTextContent;
	private TextView forwardingBarTitle;
	private ImageView forwardingQQ,forwardingWEIXIN,forwardingSina;

	private static final String TAG = "ViewComment";
	private View mViewUploadWait;
	private TextView textTitleUpload;
	private UserInfo userInfo;
	/**
	 * The real cap on joke length, kept by afterTextChanged; the InputFilter in onCreate allows up
	 * to 200, so longer input reaches the watcher and is trimmed here.
	 */
	public static final int MAX_CHARACTERS_AMOUNT = 140;
	public static final String SINA_STATE="sina_state";
	public static final String QQ_STATE="qq_state";
	public static final String WEIXIN_STATE="weixin_state";
	private UMSocialService controller;
	/**
	 * Keyed by the three *_STATE constants; true means that platform gets the joke after a
	 * successful upload. The same keys are used when writing the preferences in onDestroy.
	 */
	private Map<String, Boolean> forwarding;
	public static final String LAST_FORWARDING_STATE ="last_forwarding_state";
	private SharedPreferences lastForwardingState;
	private SharedPreferences.Editor editor;
	/**
	 * Set by any tap on a forwarding icon; onDestroy writes the preferences only when it is true.
	 */
	private boolean changed=false;
	private TextView counter;
	private DBFavoritesService dsh=null;
	/**
	 * comment, user and commentTag only feed the initial text and counter; with these defaults the
	 * editor starts empty and the counter reads 140.
	 */
	private String comment="";
	private String user="";
	private int commentTag=0;
	private UploadJokeURL muplodejokeUrl;
	private String thumurl;
	private String id;
	/**
	 * Sent to the server and saved under "tab_user"; set in onResume, and may be replaced later
	 * when a profile fetch completes in CustomDataListener.
	 */
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_uplodejoke);
		
		mBtnCancel = (TextView)findViewById(R.id.cancel_uploadjoke_text);
		mBtndefine = (TextView)findViewById(R.id.commit_uploadjoke_text);
		mTextContent = (EditText)findViewById(R.id.edit_uploadjoke_content);
		mViewTitle = findViewById(R.id.rl_tab_uploadjoke);
		mViewTitleLine = findViewById(R.id.rl_tab_uploadjoke_line);
		mViewBg = findViewById(R.id.view_bg_uploadjoke);
		forwardingBarTitle = (TextView)findViewById(R.id.forwarding_bar_title);
		mViewUploadWait = findViewById(R.id.wait_uploadjoke);
		textTitleUpload = (TextView)findViewById(R.id.text_title_uploadjoke);
		forwardingQQ = (ImageView)findViewById(R.id.forwarding_bar_qq);
		forwardingWEIXIN = (ImageView)findViewById(R.id.forwarding_bar_weixin);
		forwardingSina = (ImageView)findViewById(R.id.forwarding_bar_sina);
		counter = (TextView)findViewById(R.id.counter);
		forwarding = new HashMap<String,Boolean>();
		forwarding.put(SINA_STATE, false);
		forwarding.put(QQ_STATE, false);
		forwarding.put(WEIXIN_STATE, false);
		lastForwardingState=getSharedPreferences(LAST_FORWARDING_STATE, MODE_PRIVATE);
		editor=lastForwardingState.edit();
		// One social service instance shared by login, onActivityResult, setForwardingState and
		// share.
		controller=UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");
		// Allows 200 characters so a long paste is accepted and then cut back to 140 by the
		// watcher, not rejected outright.
		mTextContent.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(200)
		});
		mHttpManager = new HttpManager();
		
		getIntent().getExtras();
		
		//初始化URL
		muplodejokeUrl = new UploadJokeURL();

		userInfo = new UserInfo();
		dsh = new DBFavoritesService(getApplicationContext());
		Setting.getIntence().addReadViewSetting(this);
		// Applies the current mode at once; it must follow the findViewById calls because
		// onReadModeChange touches those views.
		Setting.getIntence().notifyReadModeChange(Setting.getIntence().getReadMode());
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 102 marks a cancel; the success path uses 101, so the caller can tell the two
				// apart.
				setResult(102);
				finish();
				
			}
		});
		
		
		mTextContent.setText(user+comment);
		counter.setText("还可输入"+(ViewUplodejoke.MAX_CHARACTERS_AMOUNT-user.length()-comment.length())+"个字");
		if (commentTag==2) {
			mTextContent.setSelection(0, 1);
		}
		mTextContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: 30 characters gives "还可输入110个字". Past 140 the guard skips the update
				// and afterTextChanged trims the text back.
				if (ViewUplodejoke.MAX_CHARACTERS_AMOUNT-s.length()>=0) {
					counter.setText("还可输入"+(ViewUplodejoke.MAX_CHARACTERS_AMOUNT-s.length()-user.length()-comment.length())+"个字");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				ZLog.v("commentcomment", mTextContent.getText().toString()+"("+commentTag);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Example: pasting to 150 characters deletes positions 140 to 150. The delete
				// fires the watcher again, but at length 140 nothing more is removed.
				if (ViewUplodejoke.MAX_CHARACTERS_AMOUNT-s.length()<0) {
					int len = s.length();
					s.delete(ViewUplodejoke.MAX_CHARACTERS_AMOUNT, len);
				}
			}
		});
		
		mBtndefine.setOnClickListener(new View.OnClickListener() {
            // Kept on the listener so the id set in doInBackground is visible in onPostExecute; 0
            // means the upload failed.
            long postResult = 0 ;
			@Override
			public void onClick(View v) {
				Log.d("To test","execute here#onClick!");
				// Trimmed length must be at least 2, so "a " is rejected with a toast.
				if(mTextContent.getText().toString().trim().length() >= 2){ 	
					Log.d("To test","execute here#If!");
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected void onPreExecute() {
						Log.d("To test","execute here#onPreExecute!");
						mViewUploadWait.setVisibility(View.VISIBLE);
						super.onPreExecute();
					}  
					

					@Override
					protected Void doInBackground(Void... params) {
						// Runs off the UI thread. A nonzero return is the new joke's server id,
						// and that id string keys the local record.
						postResult = mHttpManager.uploadJoke(muplodejokeUrl.createUrl(), userName.toString(),mTextContent.getText().toString());																								
						Log.e("execute?",String.valueOf(postResult));
						if (postResult != 0) dsh.insertUploadJoke(String.valueOf(postResult), userName,mTextContent.getText().toString());					                    
                        return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// isOauthed also starts profile fetches. The name saved under tab_user is
						// what getUserNameByHistory returns later when no account is logged in.
						if (isOauthed()) {
							SharedPreferences share = getSharedPreferences("tab_user", MODE_PRIVATE);
					        share.edit().putString("user_name", userName).commit();
					        if (postResult != 0) Toast.makeText(ViewUplodejoke.this, "上传成功", Toast.LENGTH_LONG).show();
						}
						mViewUploadWait.setVisibility(View.INVISIBLE);
						// On failure the wait view is hidden and the screen stays open so the user
						// can try again.
						if(postResult!=0)
						{
						share(postResult); // the link needs the id the server returned
						setResult(101);		
						finish(); 
						}
						
					}  
					
				
				}.execute();
				}else{
					RalveRix.showToast("笑话内容不足两个字！");
				}
			}
		});
		forwardingQQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tap cycle: an enabled platform is disabled. A disabled one is enabled only if
				// already authorized; otherwise OAuth starts, and login's onComplete enables it.
				// changed is set in every case.
				if (forwarding.get(QQ_STATE)) {
					forwarding.put(QQ_STATE,false);
					forwardingQQ.setImageResource(R.drawable.qq_off);
				}else if (OauthHelper.isAuthenticated(ViewUplodejoke.this, SHARE_MEDIA.QQ)) {
					forwarding.put(QQ_STATE,true);
					forwardingQQ.setImageResource(R.drawable.qq_on);
				}else {
					ViewUplodejoke.this.login(SHARE_MEDIA.QQ);
				}
				changed=true;
				
			}
		});
		forwardingSina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (forwarding.get(SINA_STATE)) {
					forwarding.put(SINA_STATE,false);
					forwardingSina.setImageResource(R.drawable.sina_off);
				}else if (OauthHelper.isAuthenticated(ViewUplodejoke.this, SHARE_MEDIA.SINA)) {
					forwarding.put(SINA_STATE,true);
					forwardingSina.setImageResource(R.drawable.sina_on);
				}else {
					ViewUplodejoke.this.login(SHARE_MEDIA.SINA);
				}
				changed=true;
				
			}
		});
		forwardingWEIXIN.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (forwarding.get(WEIXIN_STATE)) {
					forwarding.put(WEIXIN_STATE,false);
					forwardingWEIXIN.setImageResource(R.drawable.weixin_off);
				}else if (OauthHelper.isAuthenticated(ViewUplodejoke.this, SHARE_MEDIA.WEIXIN)) {
					forwarding.put(WEIXIN_STATE,true);
					forwardingWEIXIN.setImageResource(R.drawable.weixin_on);
				}else {
					ViewUplodejoke.this.login(SHARE_MEDIA.WEIXIN);
				}
				changed=true;
				
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO logins return through the activity result; passing it to the handler for this
		// requestCode finishes the auth so login's listener can fire.
		UMSsoHandler ssoHandler = controller.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		mTextContent.requestFocus();
		// Name order: when logged in, the head of the profile queue, or the device name if the
		// queue is empty. When logged out, the saved name, else the device name.
		// setForwardingState then resets every toggle to match its authorization.
		if (isOauthed()) {
			if (MainApp.userInfoQueue.isEmpty()) userName = getUserNameByMachine();
			else getUsernameByParty();
		}else {
			//获取历史用户名
			String name = getUserNameByHistory();
			ZLog.d(TAG,""+(name==null));
			if( name != null )userName = name;
			else {
				//根据机器特征给一个用户名
				userName = getUserNameByMachine();
			}
		}
		
		setForwardingState();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.view_comment, menu);
		return true;
	}
	public String getUserNameByMachine(){
		// Guest name is "游客" plus the numeric id folded from the device id.
		return "游客"+getUserID(   MainApp.deviceID );
	}
	/**
	 * Folds the bytes of the given code, four at a time, into a numeric user id.
	 */
	public long getUserID(String imei){
		// Example with "ABCDE": the word 0x41424344 XOR the leftover 0x45000000 gives 0x04424344 =
		// 71451460. Bytes are signed, so a byte at 0x80 or above sign-extends into the high bits
		// before the OR.
		byte[] buffer=imei.getBytes();
		long tmp;
		long r = 0;
		int i,totali=buffer.length/4,ri;
		for( i=0; i < totali;i++) {
			ri = i<<2;
			tmp  = 0;
			tmp |= buffer[ri]<<24;
			tmp |= buffer[ri+1]<<16;
			tmp |= buffer[ri+2]<<8;
			tmp |= buffer[ri+3];
			r ^= tmp;
		}
		//计算剩下的
		i*=4;
		tmp = 0;
		// Packs the up to three leftover bytes from the top byte down, then XORs them in like one
		// more word.
		for(int j =24; buffer.length > i; j-=8,i++) {
			tmp |= buffer[i]<<j;
		}
		r ^= tmp;
		return  r ;
	}
	public String getUserNameByHistory(){
		SharedPreferences sp= getSharedPreferences("tab_user", MODE_PRIVATE);
		// The null default lets onResume detect that no name was saved.
		return sp.getString("user_name", null);
	}
	public String getUsernameByParty() {
		// element() reads the head without removing it, so this always takes the first profile
		// queued. The result is left in userName; the method returns null.
		userInfo = MainApp.userInfoQueue.element();
		userName = userInfo.getName();
		return null;
	}
	@Override
	public void onReadModeChange(int mode) {
		// Besides the colors, only the day branch gives the title a drawable background; night
		// uses plain colors.
		if(mode == Setting.READ_MODE_DAY){
			mViewTitle.setBackgroundResource(R.drawable.title_read_mode_day);
			mViewTitleLine.setBackgroundResource(R.drawable.title_read_mode_day);
			mViewBg.setBackgroundResource(R.color.all_background_color);
			mTextContent.setBackgroundResource(R.color.white);
			mTextContent.setTextColor(Color.BLACK);
			textTitleUpload.setTextColor(getResources().getColor(R.color.lab_check_true));
			mBtndefine.setTextColor(getResources().getColor(R.color.lab_check_true));
			mBtnCancel.setTextColor(getResources().getColor(R.color.lab_check_true));
			counter.setTextColor(Color.BLACK);
			counter.setBackgroundColor(Color.WHITE);
			forwardingBarTitle.setTextColor(Color.BLACK);
		}else{

			textTitleUpload.setTextColor(getResources().getColor(R.color.lab_check_true));
			mTextContent.setBackgroundResource(R.color.border_night);
			mTextContent.setTextColor(Color.WHITE);
			mViewTitle.setBackgroundResource(R.color.tab_night);
			mViewTitleLine.setBackgroundResource(R.color.tab_night);
			mViewBg.setBackgroundResource(R.color.all_background_color_night);
			mBtndefine.setTextColor(getResources().getColor(R.color.lab_check_true));
			mBtnCancel.setTextColor(getResources().getColor(R.color.lab_check_true));
			counter.setTextColor(Color.WHITE);
			forwardingBarTitle.setTextColor(Color.WHITE);
			counter.setBackgroundColor(getResources().getColor(R.color.border_night));
		}
	}

	private void setForwardingState(){
		// Every authorized platform is switched on here, so a finished login by itself turns
		// forwarding on at the next resume.
		if (OauthHelper.isAuthenticated(this, SHARE_MEDIA.QQ)) {
			forwarding.put(QQ_STATE,true);
			forwardingQQ.setImageResource(R.drawable.qq_on);
		}else{
			forwarding.put(QQ_STATE,false);
			forwardingQQ.setImageResource(R.drawable.qq_off);
		}
		if (OauthHelper.isAuthenticated(this, SHARE_MEDIA.WEIXIN)) {
			forwarding.put(WEIXIN_STATE,true);
			forwardingWEIXIN.setImageResource(R.drawable.weixin_on);
		}else{
			forwarding.put(WEIXIN_STATE,false);
			forwardingWEIXIN.setImageResource(R.drawable.weixin_off);
		}
		if (OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
			forwarding.put(SINA_STATE,true);
			forwardingSina.setImageResource(R.drawable.sina_on);
		}else{
			forwarding.put(SINA_STATE,false);
			forwardingSina.setImageResource(R.drawable.sina_off);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Setting.getIntence().removeReadViewSetting(this);
		// Writes the three toggle states only if the user tapped a toggle during this visit.
		if (changed) {
			editor.putBoolean(QQ_STATE, forwarding.get(QQ_STATE));
			editor.putBoolean(SINA_STATE, forwarding.get(SINA_STATE));
			editor.putBoolean(WEIXIN_STATE, forwarding.get(WEIXIN_STATE));
			editor.commit();
		}
		// Clears the static callables held by the two image-joke fragments when this screen is
		// destroyed.
		if (RandomImageJokeFragment.callable!=null) {
			RandomImageJokeFragment.callable=null;
		}
		if (ImageJokeFragment.callable!=null) {
			ImageJokeFragment.callable=null;
		}
	}
	private void login(SHARE_MEDIA plat) {
		controller.doOauthVerify(this, plat,new SocializeListeners.UMAuthListener() {  
			  
	        @Override  
	        public void onStart(SHARE_MEDIA platform) {  
	        }  
	  
	        @Override  
	        public void onError(SocializeException e, SHARE_MEDIA platform) {  
	        }  
	  
	        @Override  
	        public void onComplete(Bundle value, SHARE_MEDIA platform) {  
	            // A login counts only with a non-empty uid; errors and cancels leave the toggle
	            // off. On success the toggle turns on and a profile fetch queues a UserInfo.
	            if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {  
	            	switch (platform) {
					case SINA:
						forwarding.put(SINA_STATE,true);
						forwardingSina.setImageResource(R.drawable.sina_on);
						controller.getPlatformInfo(ViewUplodejoke.this, SHARE_MEDIA.SINA, new CustomDataListener("sina"));
						break;
					case WEIXIN:
						forwarding.put(WEIXIN_STATE,true);
						forwardingWEIXIN.setImageResource(R.drawable.weixin_on);
						controller.getPlatformInfo(ViewUplodejoke.this, SHARE_MEDIA.WEIXIN, new CustomDataListener("weixin"));
						
						break;
					case QQ:
						forwarding.put(QQ_STATE,true);
						forwardingQQ.setImageResource(R.drawable.qq_on);
						controller.getPlatformInfo(ViewUplodejoke.this, SHARE_MEDIA.QQ, new CustomDataListener("qq"));
						break;
					}
	            	
	            }
	            
	        }

			@Override
			public void onCancel(SHARE_MEDIA arg0) {
				
			}  
	    } );
		
	}
	private boolean isOauthed() {
		boolean result = false;
		// Only the first authorized platform, checked as WeChat, QQ, Sina, gets a profile request.
		// The fetch is asynchronous, so true means a request went out, not that a name arrived; an
		// exception clears the queue and leaves false.
		if (OauthHelper.isAuthenticated(this, SHARE_MEDIA.WEIXIN) ||
				OauthHelper.isAuthenticated(this, SHARE_MEDIA.QQ) ||
				OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA) ) {
			if (OauthHelper.isAuthenticated(this, SHARE_MEDIA.WEIXIN)) {
				try {
					controller.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new CustomDataListener("weixin"));
					result =true;
				}catch (Exception e) {
					MainApp.userInfoQueue.clear();
				} }
			
			else if (OauthHelper.isAuthenticated(this, SHARE_MEDIA.QQ)) {
				try {
					controller.getPlatformInfo(this, SHARE_MEDIA.QQ, new CustomDataListener("qq"));
					result =true;
				}catch (Exception e) {
					MainApp.userInfoQueue.clear();
				} }
			else if (OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
				try {
					controller.getPlatformInfo(this, SHARE_MEDIA.SINA, new CustomDataListener("sina"));
					result =true;
				}catch (Exception e) {
					MainApp.userInfoQueue.clear();
				}
		}else {
			result = !(!OauthHelper.isAuthenticated(this, SHARE_MEDIA.WEIXIN) 
					&& !OauthHelper.isAuthenticated(this, SHARE_MEDIA.QQ)
					&& !OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA) );
		}
		}
		return result;
	}
	private void share(long id) {
		// Content must be set before directShare, since each call posts whatever the controller
		// holds; every toggled platform gets one post.
		setShareContent(id);
		if (forwarding.get(QQ_STATE)) {
			controller.directShare(this, SHARE_MEDIA.QQ, new CustomSnsPostListener());}
		if (forwarding.get(SINA_STATE)) {
			controller.directShare(this, SHARE_MEDIA.SINA, new CustomSnsPostListener());}
		if (forwarding.get(WEIXIN_STATE)) {
			controller.directShare(this, SHARE_MEDIA.WEIXIN, new CustomSnsPostListener());}
	}
	private void setShareContent(long id) {
		
		// The link is built from the server-returned id and the device id.
		StringBuffer urlbuf = new StringBuffer();
		urlbuf.append("http://joke.jokeapp.example/Joke/jokeforweixin/android/");
		urlbuf.append(Long.toString(id));
		urlbuf.append("/").append(MainApp.deviceID);
		// If the shortened, trimmed text is shorter than the full text, "..." marks the cut;
		// removed trailing spaces also count as a cut.
		String text = RalveRix.CutString(mTextContent.getText().toString(),96);
		text = text.trim();
		if(text.length() < mTextContent.getText().toString().length() )
			  text+="...";
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("[我写的笑话]\n").append(text).append("\n[阅读原文] ").append(urlbuf);
		
		//微信
		UMWXHandler wxHandler = new UMWXHandler(this,ResValue.getWeixinID() , ResValue.getWeixinKey());
		wxHandler.addToSocialSDK();	
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,ResValue.getWeixinID() , ResValue.getWeixinKey());
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		//腾讯
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,ResValue.getQqID() , ResValue.getQqKey());
		qqSsoHandler.setTargetUrl(urlbuf.toString());
		qqSsoHandler.addToSocialSDK();
		
		//分享文字
		controller.setShareContent(strbuf.toString());
		//本地图片share
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_ic_launcher);
		UMImage shareImage = new UMImage(this,bmp);
		controller.setShareMedia(shareImage);                                                                      
	}
	/**
	 * Fixed upload endpoint plus app name, version name and "android"; addAccurate adds no extra
	 * parameters.
	 */
	private class UploadJokeURL extends URLManager{
		
		public UploadJokeURL(){
			this.setUrlPath("http://joke.jokeapp.example/Joke/api/UploadJoke");
			this.setAppname(ResValue.getAppNameEn());
			this.setVersion(RalveRix.getAppVersionName(ViewUplodejoke.this));
			this.setOs("android");
		}
		@Override
		public String addAccurate() {
			StringBuilder sb = new StringBuilder();

			return sb.toString();
		}

	}
	/**
	 * Accepts only status 200 with non-null info. The profile is appended to the queue, then
	 * getUsernameByParty sets userName from the queue head, which may be an earlier profile.
	 */
	private class CustomDataListener implements SocializeListeners.UMDataListener{

		private String platform =null;
		
		public CustomDataListener(String platform) {
			super();
			this.platform = platform;
		}

		@Override
		public void onComplete(int status, Map<String, Object> info) {
			 if(status == 200 && info != null){
				 UserInfo userInfo = new UserInfo();
				 userInfo.setId("");
				 userInfo.setPlatform(this.platform);
				 // Picks keys by the first letter of the platform label: 's' and 'q' read the same
				 // keys, 'w' reads nickname and headimgurl; any other label leaves the name unset.
				 switch(this.platform.charAt(0)){
					 case 's'://sina
					    userInfo.setName((String)info.get("screen_name"));
					    userInfo.setImgHeard((String)info.get("profile_image_url"));
					    break;
					 case 'q'://qq
					    userInfo.setName((String) info.get("screen_name"));
					    userInfo.setImgHeard((String) info.get("profile_image_url"));
						break;
					 case 'w':
						userInfo.setName((String) info.get("nickname"));
						userInfo.setImgHeard((String) info.get("headimgurl"));
						break;
				 }
				 MainApp.userInfoQueue.add(userInfo);
				 getUsernameByParty();
			 	}else{
	                Log.d("TestData","发生错误：" + status);
	            }		
		}

		@Override
		public void onStart() {
			
		} 
	}
	/**
	 * Share results are ignored; both callbacks are empty.
	 */
	private class CustomSnsPostListener implements SocializeListeners.SnsPostListener{

		@Override
		public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
		}

		@Override
		public void onStart() {
		}

	}
}
