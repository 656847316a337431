/*
 * Shows the joke-point test result for the letter passed in the "class" intent extra. It fills the
 * result and analysis views, stores the letter plus "型" under "type" in the "isJokeTest"
 * preferences, sends one end-of-test log entry tagged by the stored start source, and scrolls to
 * the bottom. The share button builds a message from the same letter and opens the social share
 * panel with WeChat and WeChat Moments added. Leaving the screen, by the to-joke button or
 * otherwise, leads to MainActivity with fromResult set, and the mainStarted flag keeps that from
 * happening twice.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.RalveRix.ClientLog;
import com.RalveRix.RalveRix;
import com.RalveRix.ZLog;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

public final class JokePointResultActivity extends Activity{
	private static final String TAG = "JokePointResultActivity";
	private ScrollView scrollView;
	private TextView jokePointAnalysis;
	private TextView jokeTestTitle;
	private TextView jokeTestResult; // 您的笑点测试结果类型:  A型
	private ImageView toJoke; // 去笑话页
	private ImageView toShare; // 分享
	
	/** A类解析 */
	public static final String A = "你的笑点非常的高，你博览无数的笑话，经历了笑点的几个成长阶段，现在只有高级趣味的笑话可以打动你的笑神经了，同时你还是个笑话高手，而且懂得掌握别人的笑点在哪里，对不同的人讲不同的笑话…";
	
	/** B类解析 */
	public static final String B = "你的笑点十分内敛，尤其是冷笑话能让你感到乐趣绵绵，笑话能让你感到身心舒畅，由于你十分爱面子，只有在自己看笑话的时候才会开怀的像个孩子，而在别人面前你往往不会高兴的忘形。";
	
	/** C类解析 */
	public static final String C = "你的笑点很奇怪，而且你容易被一个段子所吸引，形成长期记忆，每次你都用它来活跃气氛，奇怪的笑点让你常常能在生活中找到一些与众不同的乐趣，看蚂蚁搬东西也会让你兴致盎然，没准你就是个天才呢…";
	
	/** D类解析 */
	public static final String D = "你的笑点深沉，很多人后来出去给别人讲的笑话都是你最先讲给他们听的，一般人提到你，都会说你是个很搞笑的人，并且独此一家，你的笑话有水平有营养，立足点高，而且颇有内涵，是个当之无愧的幽默大师…";
	
	/**
	 * Letter read from the intent in onCreate; setAnalysisText and share compare it against A, B,
	 * C and D only, so for any other value setAnalysisText sets nothing and share leaves its text
	 * null.
	 */
	private String jokePointClass;
	
	private boolean mainStarted; // 去笑话页按钮已自己启动了主界面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joke_point_result);
		
		scrollView = (ScrollView) findViewById(R.id.scroll);
		
		jokePointClass = getIntent().getStringExtra("class");
		
		toJoke = (ImageView) findViewById(R.id.to_joke);
		toShare = (ImageView) findViewById(R.id.to_share);
		jokePointAnalysis = (TextView) findViewById(R.id.joke_point_analysis);
		jokeTestTitle = (TextView) findViewById(R.id.joke_test_title);
		jokeTestResult = (TextView) findViewById(R.id.joke_test_result);

		jokeTestResult.setText("您的笑点测试结果类型:  " +getIntent().getStringExtra("class")+ "型");
		jokeTestResult.setTextColor(getResources().getColor(R.color.result_font_color));
		
		setAnalysisText();
		
		// The stored value carries the 型 suffix, so a class of "B" is saved as "B型".
		SharedPreferences preferences= getSharedPreferences("isJokeTest", MODE_PRIVATE);
		SharedPreferences.Editor editor= preferences.edit();
		editor.putString("type", getIntent().getStringExtra("class")+ "型");
		editor.commit();
		
		toJoke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts MainActivity only when MainApp.isMainCreate is false, with app.fromResult
				// set as onDestroy would set it; this screen finishes either way.
				if(!MainApp.isMainCreate){
					Intent l_Intent = new Intent(JokePointResultActivity.this,MainActivity.class);
					((MainApp) RalveRix.app).fromResult = true;
					startActivity(l_Intent);
					mainStarted = true;
				}
				finish();
			}
		});
		
		toShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		
		// Sources 0, 1 and 2 tag the log with "start", "tab" and "more". -1 is the default when no
		// source was stored and only writes a verbose local log entry; any other value sends
		// nothing.
		SharedPreferences sp = getSharedPreferences("jokePointTestSource", MODE_PRIVATE);
		int source = sp.getInt("source", -1);
		switch (source) {
		case 0:
			ClientLog.createLog().setDatatype("jptest").setDataitem("end").setAttrs("sr", "start")
			.setAttrs("re", getIntent().getStringExtra("class")).send(true);;
			break;

		case 1:
			ClientLog.createLog().setDatatype("jptest").setDataitem("end").setAttrs("sr", "tab")
			.setAttrs("re", getIntent().getStringExtra("class")).send(true);;
			break;

		case 2:
			ClientLog.createLog().setDatatype("jptest").setDataitem("end").setAttrs("sr", "more")
			.setAttrs("re", getIntent().getStringExtra("class")).send(true);;
			break;

		case -1:
			ZLog.v("ClientLog","start_error");
			break;
		}
		// Runs 200 ms later on the main thread, after onCreate has returned, and scrolls the
		// result page to its bottom.
		new Handler().postDelayed(new Runnable(){
		    public void run() {
		    	scrollView.fullScroll(scrollView.FOCUS_DOWN);
		    }
		}, 200);
		
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 友盟分享
	 */
	private void share(){
		// The service is looked up by the package-name descriptor on every call to share.
		final UMSocialService controller = UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");
		StringBuffer urlbuf = new StringBuffer();
		//这个是下载地址
		urlbuf.append("http://share.example/Joke/sharepage/download_meizi.jsp");
		
		// Stays null unless the class is A, B, C or D. Otherwise the message is the result
		// sentence plus the matching analysis text, with the download address appended directly
		// after it and no separator.
		String text = null;
		if(jokePointClass.equals("A")){
			text = "我在搞笑妹子中进行笑点测试的结果为"+jokePointClass+"型--"+A;
		}else if(jokePointClass.equals("B")){
			text = "我在搞笑妹子中进行笑点测试的结果为"+jokePointClass+"型--"+B;
		}else if(jokePointClass.equals("C")){
			text = "我在搞笑妹子中进行笑点测试的结果为"+jokePointClass+"型--"+C;
		}else if(jokePointClass.equals("D")){
			text = "我在搞笑妹子中进行笑点测试的结果为"+jokePointClass+"型--"+D;
		}
		StringBuffer strbuf = new StringBuffer();
		strbuf.append(text);
		strbuf.append(urlbuf);
		    
		//添加微信平台  
		UMWXHandler wxHandler = new UMWXHandler(this, ResValue.getWeixinID(), ResValue.getWeixinKey());
		wxHandler.addToSocialSDK();
		//添加微信朋友圈   
		UMWXHandler wxCircleHandler = new UMWXHandler(this, ResValue.getWeixinID(), ResValue.getWeixinKey()); 
        wxCircleHandler.setToCircle(true);  
        wxCircleHandler.addToSocialSDK(); 
		
		// Moments gets its own content object with the launcher icon, the full message and a
		// shorter title. The plain share content set afterwards carries the same message, and
		// openShare(this, false) then shows the panel.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		UMImage shareImage = new UMImage(this, bmp);
		CircleShareContent circleShareContent = new CircleShareContent(shareImage);  
		circleShareContent.setShareContent(strbuf.toString());   
		circleShareContent.setTitle("我在搞笑妹子中进行笑点测试的结果为"+jokePointClass+"型--你呢？"); 
		controller.setShareMedia(circleShareContent);
		
		controller.setShareContent(strbuf.toString());
		controller.openShare(this, false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destruction, including after the to-joke button's finish(). When the screen
		// is closed it starts MainActivity with app.fromResult set to true, unless the button has
		// started it already; a screen that is only recreated (rotation) starts nothing.
		if (!isFinishing() || mainStarted) {
			return;
		}
		Intent mainIntent = new Intent(this, MainActivity.class);
		MainApp app = (MainApp) RalveRix.app;
		app.fromResult= true;
		startActivity(mainIntent);
	}
	
	
	/**
	 * Must run after jokePointClass has been read from the intent, which onCreate does first.
	 */
	private void setAnalysisText(){
		if(jokePointClass.equals("A")){
			jokePointAnalysis.setText(A);
		}else if(jokePointClass.equals("B")){
			jokePointAnalysis.setText(B);
		}else if(jokePointClass.equals("C")){
			jokePointAnalysis.setText(C);
		}else if(jokePointClass.equals("D")){
			jokePointAnalysis.setText(D);
		}
	}
}
