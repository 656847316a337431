/*
 * Shows the message passed in the launching Intent's "text" extra on an untitled screen whose
 * close button finishes the activity, styled for day or night reading. onCreate loads the saved
 * mode from "read_mode_tab" preferences into the Setting singleton, registers this activity and
 * then broadcasts the mode, so onReadModeChange colors the views; onDestroy unregisters it.
 */
package com.renletia.XiaoNiMei;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class MessageActivity extends Activity implements Setting.ISettingReadMode {
    private TextView tv;
    private View mViewTitle;
    private View mViewMessage;
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be called before setContentView, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        findViewById(R.id.message_activity_image2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String text = getIntent().getStringExtra("text");
        tv = (TextView) findViewById(R.id.message_activity_content);
        tv.setText(text);
        mViewTitle = findViewById(R.id.message_activity_layout1);
        mViewMessage = (View)findViewById(R.id.message_bg);
        
        Setting.getIntence().addReadViewSetting(this);
        SharedPreferences mPref = getApplication().getSharedPreferences("read_mode_tab", Context.MODE_PRIVATE);
        // Falls back to day mode when nothing has been stored under "read_mode". The broadcast
        // reaches every registered listener, not only this screen.
        Setting.getIntence().setReadMode(mPref.getInt("read_mode", Setting.READ_MODE_DAY));
        Setting.getIntence().notifyReadModeChange(Setting.getIntence().getReadMode());
        
        // Touches outside the window do not close the screen when it is shown as a dialog; only
        // the close button finishes it.
        this.setFinishOnTouchOutside(false); 
    }

    @Override
    protected void onDestroy() {
        Setting.getIntence().removeReadViewSetting(this);
        super.onDestroy();
    }

    @Override
    public void onReadModeChange(int mode) {
        // Day mode uses black text on the day drawables; any other mode uses white text on the
        // night drawables.
        if (mode == Setting.READ_MODE_DAY) {
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundResource(R.drawable.list_content_read_mode_day);
            mViewMessage.setBackgroundResource(R.drawable.list_content_read_mode_day);
            mViewTitle.setBackgroundResource(R.drawable.title_read_mode_day);
        } else {
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundResource(R.drawable.list_content_read_mode_night);
            mViewMessage.setBackgroundResource(R.drawable.list_content_read_mode_night);
            mViewTitle.setBackgroundResource(R.drawable.title_read_mode_night);
        }
    }
    
}
