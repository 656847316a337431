/*
 * Lets the user set two names that are substituted into two sample jokes, previews the result live
 * as they type, and stores the names in a SharedPreferences file named by SHARE. initUi reads the
 * saved names and flags, binds the views, installs text watchers that re-render each preview, and
 * colors the screen for the current read mode. onStart then sets the preview text size, which
 * works only because initUi has already filled textViewList. Saving writes the names and marks the
 * screen as visited, then either warns that both names are empty or records the edit, sends four
 * refresh commands through the application and closes.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class KusoSettingActivity extends Activity implements View.OnClickListener,
		Setting.ISettingReadMode {

	/**
	 * Serves both as the preferences file name and as the boolean key that records whether the
	 * save button has ever been pressed. While that key is false, the overlay views are shown each
	 * time the screen opens.
	 */
	public static final String SHARE = "KusoSettingActivity";
	/**
	 * Preference keys for the two names: TAG1 feeds the first preview and TAG2 the second.
	 */
	public static final String TAG1 = "rm1";
	public static final String TAG2 = "rf1";
	/**
	 * Stored false when the user saves with both names empty, and true after any save with at
	 * least one name.
	 */
	public static final String EDIT = "edited";
	private EditText rm1_edit, rf1_edit;
	private TextView txt1, txt2,demo1_txt,demo2_txt, list_row_joke_text, list_row_joke_text1;
	private Button save_btn;
	private RelativeLayout setting_bg, head_title;
	private View btn_layout, btn_layout1,list_bg, list_bg1;
	private ImageView activity_back, all_bg;
	/**
	 * Holds the two preview text views whose size onStart adjusts. initUi adds them once per
	 * activity instance.
	 */
	private List<TextView> textViewList = new ArrayList<TextView>();
	private ImageView all_bg_icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kusosetting);
		initUi();

	}


	@Override
	protected void onStop() {
		super.onStop();
		// Ends the analytics page and pause that match the start calls in onResume.
		MobclickAgent.onPageEnd(SHARE);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SHARE); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in initUi, so Setting no longer calls onReadModeChange on
		// this destroyed activity.
		Setting.getIntence().removeReadViewSetting(this);
		super.onDestroy();
	}

	/**
	 * Replaces every occurrence of both placeholders with the same name, so either tag in a
	 * template gets this one name. Example: "<rm1> met <rf1>" with "Tom" gives "Tom met Tom".
	 * Callers pass the result to Html.fromHtml, so the template may carry markup. String.replace
	 * throws on a null name, so callers substitute a default first.
	 */
	public static String replaceName(String templet, String name) {
		// replace name.
		templet = templet.replace("<rm1>", name);
		templet = templet.replace("<rf1>", name);

		return templet;
	}

	private void initUi() {
		// Mode 0 is Context.MODE_PRIVATE; onClick reopens the same file with the same mode.
		SharedPreferences sp = this.getSharedPreferences(SHARE, 0);
		// Stays false until the first save, so the overlay appears on every visit until then.
		boolean flag = sp.getBoolean(SHARE, false);
		rm1_edit = (EditText) findViewById(R.id.kuso_hero_edit);
		rf1_edit = (EditText) findViewById(R.id.kuso_actress_edit);
		all_bg_icon = (ImageView)findViewById(R.id.all_bg_icon);
		all_bg = (ImageView)findViewById(R.id.all_bg);
		// Shows the overlay and lets a tap on either of its views hide both (see onClick).
		if(!flag){
			all_bg_icon.setVisibility(View.VISIBLE);
			all_bg.setVisibility(View.VISIBLE);
			all_bg.setOnClickListener(this);
			all_bg_icon.setOnClickListener(this);
		}
		activity_back = (ImageView) findViewById(R.id.activity_back);
		txt1 = (TextView) findViewById(R.id.txt1);
		txt2 = (TextView) findViewById(R.id.txt2);
		save_btn = (Button) findViewById(R.id.save_btn);
		// demo1_txt and list_row_joke_text use the same id, as do demo2_txt and
		// list_row_joke_text1, so each pair is one widget. Text set through one field and colors
		// or size set through the other act on the same view.
		demo1_txt = (TextView) findViewById(R.id.list_row_joke_text);
		demo2_txt = (TextView) findViewById(R.id.list_row_joke_text1);
		setting_bg = (RelativeLayout) findViewById(R.id.setting_bg);
		head_title = (RelativeLayout) findViewById(R.id.head_title);
		btn_layout = findViewById(R.id.btn_layout);
		btn_layout1 = findViewById(R.id.btn_layout1);
		list_bg = findViewById(R.id.list_bg);
		list_bg1 = findViewById(R.id.list_bg1);
		list_row_joke_text = (TextView) findViewById(R.id.list_row_joke_text);
		list_row_joke_text1 = (TextView) findViewById(R.id.list_row_joke_text1);

		String name1 = sp.getString(TAG1, "");
		String name2 = sp.getString(TAG2, "");
		// When the intent carries the boolean extra "game" as true, the bottom content and the
		// overlay are hidden whatever the stored flag says.
		boolean game_flag = getIntent().getBooleanExtra("game", false);
		if (game_flag) {
			findViewById(R.id.bottom_content).setVisibility(View.GONE);
			all_bg_icon.setVisibility(View.GONE);
			all_bg.setVisibility(View.GONE);
		}
		// An empty stored name leaves the field empty and shows the default name only as a hint.
		// Saving without typing therefore stores the empty string again.
		if (!"".equals(name1)) {
			rm1_edit.setText(name1);
		} else {
			rm1_edit.setHint("小明");
		}

		if (!"".equals(name2)) {
			rf1_edit.setText(name2);
		} else {
			rf1_edit.setHint("小红");
		}

		String demo1_str = this.getResources().getString(R.string.kuso_demo1);
		String demo2_str = this.getResources().getString(R.string.kuso_demo2);
		// Falls back to the same defaults the hints show, so empty fields still give a readable
		// preview.
		if(name1.equals("")){
			name1 = "小明";
		}
		if(name2.equals("")){
			name2 = "小红";
		}
		demo1_str = replaceName(demo1_str, name1);
		demo2_str = replaceName(demo2_str, name2);
		demo1_txt.setText(Html.fromHtml(demo1_str));
		demo2_txt.setText(Html.fromHtml(demo2_str));

		// On every change, rebuilds the first preview from the unmodified resource template, so
		// earlier substitutions never build up. Clearing the field brings back the default name.
		rm1_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text_input, int start, int before,
					int count) {
				String text = text_input.toString();
				if(text.equals("")){
					text = "小明";
				}
				String demo1_str = KusoSettingActivity.this.getResources().getString(R.string.kuso_demo1);
				demo1_str = replaceName(demo1_str, text);
				demo1_txt.setText(Html.fromHtml(demo1_str));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Works like the first watcher, but for the second field and the second template.
		rf1_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text_input, int start, int before,
					int count) {
				String text = text_input.toString();
				if(text.equals("")){
					text = "小红";
				}
				String demo2_str = KusoSettingActivity.this.getResources().getString(R.string.kuso_demo2);
				demo2_str = replaceName(demo2_str, text);
				demo2_txt.setText(Html.fromHtml(demo2_str));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		save_btn.setOnClickListener(this);
		activity_back.setOnClickListener(this);
		
		// Registers for read-mode callbacks; onDestroy removes the registration.
		Setting.getIntence().addReadViewSetting(this);
		int mode = Setting.getIntence().getReadMode();
		textViewList.add(list_row_joke_text);
		textViewList.add(list_row_joke_text1);
		// Applies the same coloring as onReadModeChange, so the two must be changed together. A
		// mode other than day or night leaves every color as the layout defines it.
		switch (mode) {
		case Setting.READ_MODE_DAY: // day mode
			txt1.setBackgroundColor(this.getResources().getColor(
					R.color.title_bar_bg));
			txt2.setBackgroundColor(this.getResources().getColor(
					R.color.title_bar_bg));
			save_btn.setBackgroundColor(this.getResources().getColor(
					R.color.title_bar_bg));
			list_row_joke_text.setTextColor(this.getResources().getColor(
					R.color.content_day));
			list_row_joke_text1.setTextColor(this.getResources().getColor(
					R.color.content_day));
			list_bg.setBackgroundColor(this.getResources().getColor(
					R.color.joke_item_background));
			list_bg1.setBackgroundColor(this.getResources().getColor(
					R.color.joke_item_background));
			head_title.setBackgroundColor(this.getResources().getColor(
					R.color.title_bar_bg));
			btn_layout.setBackgroundColor(this.getResources().getColor(
					R.color.title_bar_bg));
			btn_layout1.setBackgroundColor(this.getResources().getColor(
					R.color.title_bar_bg));
			setting_bg.setBackgroundColor(this.getResources().getColor(
					R.color.all_background_color));
			

			break;
		case Setting.READ_MODE_NIGHT: // night mode
			txt1.setBackgroundColor(this.getResources().getColor(
					R.color.top_layout_night));
			txt2.setBackgroundColor(this.getResources().getColor(
					R.color.top_layout_night));
			
			save_btn.setBackgroundColor(this.getResources().getColor(
					R.color.top_layout_night));
			list_row_joke_text.setTextColor(this.getResources().getColor(
					R.color.content_night));
			list_row_joke_text1.setTextColor(this.getResources().getColor(
					R.color.content_night));
			head_title.setBackgroundColor(this.getResources().getColor(
					R.color.tab_night));
			btn_layout.setBackgroundColor(this.getResources().getColor(
					R.color.top_layout_night));
			btn_layout1.setBackgroundColor(this.getResources().getColor(
					R.color.top_layout_night));
			setting_bg.setBackgroundColor(this.getResources().getColor(
					R.color.all_background_color_night));
			list_bg.setBackgroundColor(this.getResources().getColor(
					R.color.center_item_ngiht));
			list_bg1.setBackgroundColor(this.getResources().getColor(
					R.color.center_item_ngiht));
			
		
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			MobclickAgent.onEvent(this, "into_kuso_setting");
			// Writes both names, even empty ones, and sets SHARE to true before the emptiness
			// check. After any save, the overlay no longer appears.
			SharedPreferences sp = this.getSharedPreferences(SHARE, 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(TAG1, rm1_edit.getText().toString());
			editor.putString(TAG2, rf1_edit.getText().toString());
			editor.putBoolean(SHARE, true);
			editor.commit();
			MainApp app = (MainApp) this.getApplication();
			// Treats the input as empty only when both names are empty; one name is enough to
			// save. In the empty case the activity stays open so the user can type.
			if ("".equals(rm1_edit.getText().toString())
					&& rf1_edit.getText().toString().equals("")) {
				Toast mtoast = Toast.makeText(KusoSettingActivity.this,
						"请在上方输入你要调戏的好友名字", Toast.LENGTH_LONG);
				mtoast.setGravity(Gravity.CENTER, 0, 0);
				mtoast.show();
				sp = this.getSharedPreferences(SHARE, 0);
				editor = sp.edit();
				editor.putBoolean(EDIT, false);
				editor.commit();
			} else {
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(this, "保存成功", 0).show();
				sp = this.getSharedPreferences(SHARE, 0);
				editor = sp.edit();
				editor.putBoolean(EDIT, true);
				editor.commit();
				// Notifies the handlers registered in the application under these four command
				// types, each with argument 1, then closes this screen.
				app.sendEmptyCommand(CommandType.KUSOREFRESH, 1);
				app.sendEmptyCommand(CommandType.GAME_REFRESH, 1);
				app.sendEmptyCommand(CommandType.GAME_REFRESH_ACTIVITY, 1);
				app.sendEmptyCommand(CommandType.Main_XIAOHUA, 1);
				finish();
			}

			break;

		case R.id.all_bg:
			 all_bg_icon.setVisibility(View.GONE);
			 all_bg.setVisibility(View.GONE);
			 break;
		case R.id.all_bg_icon:
			all_bg_icon.setVisibility(View.GONE);
			all_bg.setVisibility(View.GONE);
			break;
		case R.id.activity_back:
			KusoSettingActivity.this.finish();
			break;
		}
	}

	@Override
	public void onReadModeChange(int mode) {
		// Setting calls this when the read mode changes. The colors must match the switch in
		// initUi.
		switch (mode) {
		case Setting.READ_MODE_DAY: // day mode
			txt1.setBackgroundColor(this.getResources().getColor(
					R.color.title_bar_bg));
			txt2.setBackgroundColor(this.getResources().getColor(
					R.color.title_bar_bg));
			save_btn.setBackgroundColor(this.getResources().getColor(
					R.color.title_bar_bg));
			list_row_joke_text.setTextColor(this.getResources().getColor(
					R.color.content_day));
			list_row_joke_text1.setTextColor(this.getResources().getColor(
					R.color.content_day));
			list_bg.setBackgroundColor(this.getResources().getColor(
					R.color.joke_item_background));
			list_bg1.setBackgroundColor(this.getResources().getColor(
					R.color.joke_item_background));
			head_title.setBackgroundColor(this.getResources().getColor(
					R.color.title_bar_bg));
			btn_layout.setBackgroundColor(this.getResources().getColor(
					R.color.title_bar_bg));
			btn_layout1.setBackgroundColor(this.getResources().getColor(
					R.color.title_bar_bg));
			setting_bg.setBackgroundColor(this.getResources().getColor(
					R.color.all_background_color));
			break;
		case Setting.READ_MODE_NIGHT: // night mode
			txt1.setBackgroundColor(this.getResources().getColor(
					R.color.top_layout_night));
			txt2.setBackgroundColor(this.getResources().getColor(
					R.color.top_layout_night));
			save_btn.setBackgroundColor(this.getResources().getColor(
					R.color.top_layout_night));
			list_row_joke_text.setTextColor(this.getResources().getColor(
					R.color.content_night));
			list_row_joke_text1.setTextColor(this.getResources().getColor(
					R.color.content_night));
			head_title.setBackgroundColor(this.getResources().getColor(
					R.color.tab_night));
			btn_layout.setBackgroundColor(this.getResources().getColor(
					R.color.top_layout_night));
			btn_layout1.setBackgroundColor(this.getResources().getColor(
					R.color.top_layout_night));
			setting_bg.setBackgroundColor(this.getResources().getColor(
					R.color.all_background_color_night));
			list_bg.setBackgroundColor(this.getResources().getColor(
					R.color.center_item_ngiht));
			list_bg1.setBackgroundColor(this.getResources().getColor(
					R.color.center_item_ngiht));
		
			break;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate and again each time the screen returns to view, so a changed
		// enlarge setting applies on return. READ_MODE_Unenlarge gives size 16 and any other value
		// gives 20; setTextSize(float) uses sp units.
		int modle = Setting.getIntence().getEnlargeMode();
		for (int i = 0; i < textViewList.size(); i++) {
			if (modle == Setting.READ_MODE_Unenlarge) {
				textViewList.get(i).setTextSize(16);
			} else {
				textViewList.get(i).setTextSize(20);
			}
		}
	}
}
