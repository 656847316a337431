/*
 * Shows a dialog with close and share buttons. Share takes the xiaohua_test string and a fixed id,
 * builds a joke link from that id and the device ID, and registers WeChat and Moments handlers and
 * content on the social service. It then opens the platform chooser and dismisses the dialog.
 */
package com.renletia.XiaoNiMei.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.RalveRix.RalveRix;
import com.renletia.XiaoNiMei.MainApp;
import com.renletia.XiaoNiMei.R;
import com.renletia.XiaoNiMei.ResValue;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShowOwnDialog extends Dialog implements android.view.View.OnClickListener{
    /**
     * Only the Activity constructor sets this. The share path calls activity.getResources(), so
     * dialogs built through the other constructors need it to be non-null before share is clicked.
     */
    private Activity activity;

    public ShowOwnDialog(Context context, int theme) {
		super(context, theme);
	}

    public ShowOwnDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        
    }

    protected ShowOwnDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_own_dialog);
        
        TextView hint_text0 = (TextView) findViewById(R.id.hint_text0);
        TextView close_btn = (TextView)findViewById(R.id.close_btn);
        TextView share_btn = (TextView)findViewById(R.id.share_btn);

        close_btn.setOnClickListener(this);
        share_btn.setOnClickListener(this);
    }

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.share_btn:
			// The fixed id 1440406 becomes a segment of the link path and the entity's custom ID.
			share(activity.getResources().getString(R.string.xiaohua_test) , 1440406);
			dismiss();
			break;
		case R.id.close_btn:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	private void share(String text_str, int id){
		StringBuffer urlbuf = new StringBuffer();
		// The link is the base path, then the id, a slash and MainApp.deviceID, so it differs per
		// device.
		urlbuf.append("http://joke.share.example/Joke/jokeforweixin/android/");
		urlbuf.append(id);
		urlbuf.append("/").append(MainApp.deviceID);
		String text = RalveRix.CutString(text_str, 96);
		// An ellipsis is added only when CutString returned fewer characters than the input.
		if(text.length() < text_str.length()){
			text = text + "...";
		}

		Log.e("url-str:", urlbuf.toString());
		
		StringBuffer strbuf = new StringBuffer();
		// The share text is a tag line, the trimmed joke text, and a read-original line ending in
		// the link.
		strbuf.append("[笑话分享]\n");
		strbuf.append(text.trim());
		strbuf.append("\n[阅读原文] ").append(urlbuf);
		
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");
		
		// The Moments title is cut from the already shortened text, and "..." is always appended.
		String shortText = RalveRix.CutString(text,24);
		StringBuffer circleTitle= new StringBuffer();
		circleTitle.append(shortText.trim()).append("...");

		UMWXHandler wxHandler = new UMWXHandler(getContext(),ResValue.getWeixinID(),ResValue.getWeixinKey());
		wxHandler.addToSocialSDK();

		// A second handler with the same id and key, but set to Moments, so that both WeChat
		// targets are registered.
		UMWXHandler wxCircleHandler = new UMWXHandler(getContext(),ResValue.getWeixinID(),ResValue.getWeixinKey());
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(),
		R.drawable.share_icon);
		
		final UMImage urlImage = new UMImage(getContext(),bmp);

		// 配置分享平台参数
		controller.setShareMedia(urlImage);// 设置微信多功能的媒体

		if(null != urlImage){
			WeiXinShareContent weixinContent = new WeiXinShareContent(urlImage);
			weixinContent.setShareContent(strbuf.toString());
			weixinContent.setTitle("搞笑妹子");
		    controller.setShareMedia(weixinContent);
		    // 设置朋友圈分享的内容
		    CircleShareContent circleMedia = new CircleShareContent(urlImage);
		    circleMedia.setShareContent(strbuf.toString());
		    circleMedia.setTitle(circleTitle.toString());
		    controller.setShareMedia(circleMedia);
	    }

		// The entity's custom ID is the id as a decimal string.
		controller.getEntity().mCustomID = ""+id;
	    controller.setShareContent(strbuf.toString());
		// openShare with false shows the platform chooser against the stored activity.
		controller.openShare(activity, false);
	}

}
