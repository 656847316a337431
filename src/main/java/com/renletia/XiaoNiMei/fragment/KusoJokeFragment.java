/*
 * Shows the "xiaoHuaKuso" joke feed in a RelativeLayout. The list stays hidden behind an intro
 * panel until the "KusoSettingActivity" boolean preference is true. Only the Activity constructor
 * inflates the layout and wires everything in init(). A KUSOREFRESH command registered with the
 * app switches between list (what 1) and intro (what 2), and builds the data the first time the
 * list is shown. Refresh and load-more follow the same background-reset-then-rebind pattern as the
 * other feed. Every shown click target opens KusoSettingActivity.
 */
package com.renletia.XiaoNiMei.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.JokeData;
import com.renletia.XiaoNiMei.Command;
import com.renletia.XiaoNiMei.CommandType;
import com.renletia.XiaoNiMei.JokeListAdapter;
import com.renletia.XiaoNiMei.KusoSettingActivity;
import com.renletia.XiaoNiMei.MainApp;
import com.renletia.XiaoNiMei.R;
import com.renletia.XiaoNiMei.RatingURLControl;
import com.renletia.XiaoNiMei.ServerData;
import com.renletia.XiaoNiMei.Setting;
import com.renletia.XiaoNiMei.view.listview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KusoJokeFragment extends RelativeLayout implements View.OnClickListener,
		Setting.ISettingReadMode {

	public static final String KUSO = "kuso";
	private JokeListAdapter mJokeAdapter = null;
	private XListView main_kuso_list;
	private View refresh_wait;
	private SimpleDateFormat simpleDateFormat;
	private TextView setting_text;
	private View all_listview;
	private View rl_tab_bg;
	private View first_kuso_content;
	private Button kuso_pressstart;
	private Activity activity;
	SharedPreferences sharedPreferences = null;
	private View move_line_layout;
	private static final String KTAG1 = "KTAG1";
	private static final String KTAG2 = "KTAG2";

	/**
	 * This constructor and the three-argument one skip init(), so activity stays null and no
	 * layout is inflated.
	 */
	public KusoJokeFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KusoJokeFragment(Activity activity) {
		super(activity);
		this.activity = activity;
		init();
	}

	public KusoJokeFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The command callback registered here uses main_kuso_list and first_kuso_content, which are
	 * only assigned further down in this method.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.kuso_layout, this);

		setting_text = (TextView) findViewById(R.id.setting_text);
		all_listview = (View) findViewById(R.id.all_listview);
		setting_text.setOnClickListener(this);
		MainApp mainApp = (MainApp) activity.getApplication();

		mainApp.registerCommand(
				CommandType.KUSOREFRESH, new Command() {
					
					@Override
					public void doEmptyCommand(int what) {
						
						switch(what){
						case 1:
							// Shows the list and then re-reads the setting flag. visib was just
							// set to VISIBLE, so the visibility test always passes and only the
							// flag decides whether data is built (first time) or just redrawn.
							all_listview.setVisibility(View.VISIBLE);
							main_kuso_list.setVisibility(View.VISIBLE);
							first_kuso_content.setVisibility(View.GONE);
							
							int visib = main_kuso_list.getVisibility();
							sharedPreferences = activity.getSharedPreferences("KusoSettingActivity", Context.MODE_PRIVATE);
							
							boolean flag = sharedPreferences.getBoolean("KusoSettingActivity", false);
							if (flag) {
								if (visib == View.VISIBLE || visib == View.GONE) {
									{
										first_kuso_content.setVisibility(View.GONE);
										main_kuso_list.setVisibility(View.VISIBLE);
										if (mJokeAdapter == null) {
											initData();
										} else {
											mJokeAdapter.notifyDataSetChanged();
										}
									}
								}
							}
							break;

						// Hides the list and shows the intro panel.
						case 2:
							all_listview.setVisibility(View.GONE);
							main_kuso_list.setVisibility(View.GONE);
							first_kuso_content.setVisibility(View.VISIBLE);
							break;
						}
					}
				});
		
		
		Setting.getIntence().addReadViewSetting(this);
		refresh_wait = findViewById(R.id.refresh_wait);
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		sharedPreferences = activity.getSharedPreferences(
				"KusoSettingActivity", Context.MODE_PRIVATE);
		boolean flag = sharedPreferences.getBoolean("KusoSettingActivity", false);
		// "edited" defaults to true, so a missing key never blocks the list. The data is built
		// only when both flags are true.
		boolean flag1 = sharedPreferences.getBoolean("edited", true);

		move_line_layout = findViewById(R.id.move_line_layout);
		main_kuso_list = (XListView) findViewById(R.id.main_kuso_list);
		kuso_pressstart = (Button) findViewById(R.id.kuso_pressstart);
		rl_tab_bg = (View) findViewById(R.id.rl_tab_bg);
		kuso_pressstart.setOnClickListener(this);

		first_kuso_content = (View) findViewById(R.id.first_kuso_content);
		if (flag && flag1) {
			initData();
		} else {
			main_kuso_list.setVisibility(View.GONE);
			all_listview.setVisibility(View.GONE);
			first_kuso_content.setVisibility(View.VISIBLE);
		}
		// Applies the current day or night colours at once, rather than waiting for the next mode
		// change.
		int mode = Setting.getIntence().getReadMode();
		onReadModeChange(mode);
	}

	/**
	 * Does nothing until initJokeList() has created the adapter.
	 */
	public void refresh() {

		if (mJokeAdapter != null) {

			new AsyncTask<Void, Void, Void>() {

				List<JokeData> list;
				List<JokeData> lists;
				String jokeId;

				{
					list = ((MainApp) RalveRix.app).dataManager
							.getJokes().get("xiaoHuaKuso")
							.getJokeDataList();
					lists = new ArrayList<JokeData>();
				}

				@Override
				protected Void doInBackground(Void... params) {
					if (list.size() > 0) {
						jokeId = list.get(0).getId();
					}

					((MainApp) RalveRix.app).dataManager
							.getJokes().get("xiaoHuaKuso")
							.ResetJoke(false);

					// Reading the list again here lets onPostExecute compare the new top joke with
					// the old jokeId.
					list = ((MainApp) RalveRix.app).dataManager
							.getJokes().get("xiaoHuaKuso")
							.getJokeDataList();

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					mJokeAdapter
							.setItemList(((MainApp) RalveRix.app).dataManager
									.getJokes().get("xiaoHuaKuso")
									.getJokeDataList());
					mJokeAdapter.notifyDataSetChanged();

					String date = "最后更新时间："
							+ simpleDateFormat.format(new Date());
					main_kuso_list.stopRefresh();

					if (jokeId != null) {

						// A rating refresh action is recorded only when the top joke changed. An
						// empty old list leaves jokeId null and skips the check.
						if (!list.get(0).getId().equals(jokeId)) {
							RatingURLControl.getInstance().setRefreshAction(activity);
						}
					}
				}

			}.execute();

		}
	}

	/**
	 * Always jumps to row 1, unlike the other feed, which restores a saved row.
	 */
	private void initJokeList() {

		List<JokeData> jokes = ((MainApp) RalveRix.app).dataManager
				.getJokes().get("xiaoHuaKuso")
				.getJokeDataList();
		if (jokes != null) {
			if (mJokeAdapter != null) {
				mJokeAdapter.setItemList(jokes);
			}

			else {
				mJokeAdapter = new JokeListAdapter(activity, jokes, null);
				main_kuso_list.setAdapter(mJokeAdapter);
			}
		}
		main_kuso_list.setSelection(1);
		Setting.getIntence().addAdapterSetting(mJokeAdapter);
	}

	/**
	 * initJokeList() must run before refresh(), because refresh() does nothing while mJokeAdapter
	 * is null. Each call installs a new listener in place of the old one.
	 */
	private void initData() {
		initJokeList();
		refresh();
		main_kuso_list.setPullLoadEnable(true);
		main_kuso_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				refresh();
			}

			@Override
			public void onLoadMore() {

				new AsyncTask<Void, Void, Void>() {

					// Stays false unless ResetJoke(true) reports that a page was fetched.
					private boolean flag = false;

					@Override
					protected Void doInBackground(Void... params) {
						flag = ((MainApp) RalveRix.app).dataManager
								.getJokes().get("xiaoHuaKuso")
								.ResetJoke(true);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// On a failed fetch a toast is shown and loading stops, without a redraw.
						if (!flag) {
							Toast.makeText(
									activity.getApplicationContext(),
									"更多精彩请等待明天", Toast.LENGTH_SHORT).show();
							main_kuso_list.stopLoadMore();
						} else {
							ServerData jokeList = ((MainApp) RalveRix.app).dataManager
									.getJokes().get(
											"xiaoHuaKuso");
							// An empty new_list is appended as a no-op. Clearing afterwards stops
							// the same page from being added twice.
							if (jokeList.getNew_list() != null) {
								jokeList.getJokeDataList().addAll(
										jokeList.getNew_list());
								jokeList.getNew_list().clear();
							}
							main_kuso_list.stopLoadMore();
							mJokeAdapter.notifyDataSetChanged();
							RatingURLControl.getInstance().setRefreshAction(
									activity);
						}
					}
				}.execute();

			}
		});
	}

	@Override
	public void onReadModeChange(int mode) {
		// Modes other than DAY and NIGHT leave the current colours unchanged.
		switch (mode) {
		case Setting.READ_MODE_DAY:
			kuso_pressstart.setBackgroundColor(getResources().getColor(
					R.color.title_bar_bg));
			rl_tab_bg.setBackgroundColor(getResources().getColor(
					R.color.all_background_color));
			main_kuso_list.setBackgroundColor(getResources().getColor(
					R.color.all_background_color));
			break;
		case Setting.READ_MODE_NIGHT:
			kuso_pressstart.setBackgroundColor(getResources().getColor(
					R.color.tab_night));
			rl_tab_bg.setBackgroundColor(getResources().getColor(
					R.color.all_background_color_night));
			main_kuso_list.setBackgroundColor(getResources().getColor(
					R.color.all_background_color_night));
			break;

		default:

			break;
		}
	}

	@Override
	public void onClick(View v) {
		// All three ids open the same KusoSettingActivity screen.
		switch (v.getId()) {
		case R.id.setting_btn_kuso:
			Intent it = new Intent(activity, KusoSettingActivity.class);
			activity.startActivity(it);
			break;
		case R.id.kuso_pressstart:
			Intent intent = new Intent(activity, KusoSettingActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.setting_text:
			Intent secondIntent = new Intent(activity, KusoSettingActivity.class);
			activity.startActivity(secondIntent);
			break;
		default:
			break;
		}
	}

}
