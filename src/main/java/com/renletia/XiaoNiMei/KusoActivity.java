/*
 * Shows a pull-to-refresh joke list backed by the "xiaoHuaKuso" entry of the application's data
 * manager, or a placeholder that sends the user to KusoSettingActivity. On creation it registers a
 * KUSOREFRESH command handler with the application, reads two preference flags to choose list or
 * placeholder, and colours its views for the current read mode. Refresh and load-more call
 * ResetJoke on an AsyncTask background thread, then update the adapter in onPostExecute on the
 * main thread. onDestroy unregisters the command and calls removeScreenSetting.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.JokeData;
import com.renletia.XiaoNiMei.view.listview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements ISettingReadMode so that Setting, which is given this activity in initUi, can call
 * onReadModeChange when the day/night mode switches.
 */
public class KusoActivity extends Activity implements View.OnClickListener, Setting.ISettingReadMode {
    public static final String KUSO = "kuso";
    private XListView main_kuso_list;
    private JokeListAdapter mJokeAdapter = null;
    private TextView text_random;
    private Button kuso_pressstart;
    private ImageView btn_refresh;
    private ImageView setting_btn_kuso;
    private View rl_tab;
    private View rl_tab_bg;
    private View refresh_wait;

    private SimpleDateFormat simpleDateFormat;
    private View move_line_layout;
    private View first_kuso_content;
    /**
     * Reassigned on each use; the "KusoSettingActivity" preferences file holds a boolean under a
     * key of the same name that decides whether the list is shown.
     */
    SharedPreferences sharedPreferences = null;
    private static final String KTAG1 = "KTAG1";
    private static final String KTAG2 = "KTAG2";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuso);
        initUi();
    }

    /**
     * Ends the analytics page and session begun in onResume, so each start has a matching end.
     */
    protected void onStop() {
        super.onStop();
        MobclickAgent.onPageEnd("KusoActivity"); 
        MobclickAgent.onPause(this); 
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("KusoActivity"); 
        MobclickAgent.onResume(this);
    }

    private void initUi() {
    	MobclickAgent.onEvent(this, "into_kuso");
    	MainApp mainApp = (MainApp)getApplication();
    	// The handler acts on command id 1 or 2 and ignores other ids: 1 shows the list and
    	// rechecks the preference, 2 shows the placeholder.
    	mainApp.registerCommand(CommandType.KUSOREFRESH, new Command() {
			
			@Override
			public void doEmptyCommand(int commandId) {
				switch (commandId) {
				case 1:
					main_kuso_list.setVisibility(View.VISIBLE);
					first_kuso_content.setVisibility(View.GONE);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							int visib = main_kuso_list.getVisibility();  
							// The flag is read again at this point rather than reused from
							// onCreate, since the settings screen may have changed it while this
							// activity was in the background.
							sharedPreferences = getSharedPreferences("KusoSettingActivity", MODE_PRIVATE);  
							boolean ret = sharedPreferences.getBoolean("KusoSettingActivity", false);
							if(ret){
								if(visib == View.VISIBLE || visib == View.GONE ){
									first_kuso_content.setVisibility(View.GONE);
									main_kuso_list.setVisibility(View.VISIBLE);
									// A null adapter means initData never ran, so it loads the
									// data and attaches the list listeners; otherwise the existing
									// rows are only redrawn.
									if(mJokeAdapter == null){
										initData();
									}else{
										mJokeAdapter.notifyDataSetChanged();
									}
								}         
							}
						}

						
					});
					break;
				case 2:
					main_kuso_list.setVisibility(View.GONE);
					first_kuso_content.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
    	
        Setting.getIntence().addReadViewSetting(this);
        refresh_wait = findViewById(R.id.refresh_wait);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sharedPreferences = getSharedPreferences("KusoSettingActivity", MODE_PRIVATE);
        // The two flags use different defaults: ret is false and edited is true, so with no saved
        // preferences the placeholder is shown. The list loads only when ret is true and edited
        // has not been saved as false.
        boolean ret = sharedPreferences.getBoolean("KusoSettingActivity", false);
        boolean edited = sharedPreferences.getBoolean("edited", true);
        
        move_line_layout = findViewById(R.id.move_line_layout);
        
        btn_refresh = (ImageView) findViewById(R.id.btn_refresh);
        // Hidden from the start; it still gets the click listener, but onClick has no branch for
        // its id, so a click falls through to default.
        btn_refresh.setVisibility(View.INVISIBLE);
        
    	main_kuso_list = (XListView) findViewById(R.id.main_kuso_list);
        kuso_pressstart = (Button) findViewById(R.id.kuso_pressstart);
        rl_tab_bg = findViewById(R.id.rl_tab_bg);
        rl_tab = findViewById(R.id.rl_tab);
        text_random = (TextView) findViewById(R.id.text_random);
        setting_btn_kuso = (ImageView) findViewById(R.id.setting_btn_kuso);
        setting_btn_kuso.setOnClickListener(this);
        
        kuso_pressstart.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
        first_kuso_content = findViewById(R.id.first_kuso_content);
        
        if(ret && edited){
            initData();
        }else{
            main_kuso_list.setVisibility(View.GONE);
            first_kuso_content.setVisibility(View.VISIBLE);
        }
        // Uses the same colours as onReadModeChange. A mode other than day or night leaves the
        // layout colours unchanged.
        int mode = Setting.getIntence().getReadMode();
        switch (mode) {
		case Setting.READ_MODE_DAY:
			kuso_pressstart.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
			rl_tab.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
			rl_tab_bg.setBackgroundColor(getResources().getColor(R.color.all_background_color));
			main_kuso_list.setBackgroundColor(getResources().getColor(R.color.all_background_color));
			break;
		case Setting.READ_MODE_NIGHT:
			kuso_pressstart.setBackgroundColor(getResources().getColor(R.color.tab_night));
			rl_tab.setBackgroundColor(getResources().getColor(R.color.tab_night));
			rl_tab_bg.setBackgroundColor(getResources().getColor(R.color.all_background_color_night));
			main_kuso_list.setBackgroundColor(getResources().getColor(R.color.all_background_color_night));
			break;

		default:
			break;
		}
    }
    /**
     * Reads the shared joke list and either gives it to the existing adapter or creates an adapter
     * and attaches it. If the list is null, no adapter is set up.
     */
    private void initJokeList() {
    	MainApp mainApp = (MainApp) RalveRix.app;
    	ServerData dataManager = mainApp.dataManager.getJokes().get("xiaoHuaKuso");
    	
    	List<JokeData> jokeDataList = dataManager.getJokeDataList();
    	if(jokeDataList!=null){
    		if(mJokeAdapter!=null){
    			mJokeAdapter.setItemList( jokeDataList);
    		}else{
    			mJokeAdapter = new JokeListAdapter(this, jokeDataList, null);
    			main_kuso_list.setAdapter(mJokeAdapter);
    		}			
    	}	
    	main_kuso_list.setSelection(1);
    	Setting.getIntence().addAdapterSetting(mJokeAdapter);
    }
    /**
     * initJokeList must run before refresh, because refresh does nothing while mJokeAdapter is
     * null.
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
				// Asks the data manager for more jokes in the background, then, on the main
				// thread, appends the fetched batch to the displayed list.
				new AsyncTask<Void, Void, Void>() {

		    		private boolean flag = false;
		    		@Override
		    		protected Void doInBackground(Void... arg0) {
		    	    	MainApp mainApp = (MainApp) RalveRix.app;
		    	    	ServerData dataManager = mainApp.dataManager.getJokes().get("xiaoHuaKuso");
		    	    	flag = dataManager.ResetJoke(true);
		    			return null;
		    		}
		    		
		    		@Override
		    		protected void onPostExecute(Void result){
		    			// ResetJoke(true) returning false means no more jokes could be loaded, so
		    			// the footer stops loading and a toast is shown.
		    			if (!flag) {
		        			main_kuso_list.stopLoadMore();
		        			Toast.makeText(getApplicationContext(), "更多精彩请等待明天", Toast.LENGTH_SHORT).show();				
		        		}else {

		        			MainApp mainApp = (MainApp) RalveRix.app;
        					ServerData data = mainApp.dataManager.getJokes().get("xiaoHuaKuso");

        					if(data.getNew_list()!=null){
        						data.getJokeDataList().addAll(data.getNew_list());
        						// Clearing the batch after merging stops a later successful load
        						// from appending the same jokes a second time.
        						data.getNew_list().clear();
        					}
		        				
		        			main_kuso_list.stopLoadMore();
            				mJokeAdapter.notifyDataSetChanged();	
            				
			        		// Only a load that produced jokes reaches this call; a failed load
			        		// only stops the footer and shows the toast.
			        		RatingURLControl.getInstance().setRefreshAction(KusoActivity.this);
		        		
		        		}
		    		};
		    	}.execute();
			}


		});
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Unregistering first stops the application from sending KUSOREFRESH to the command handler,
     * which touches this activity's views.
     */
    @Override
    protected void onDestroy() {
        ((MainApp) getApplication()).unRegisterCommand(CommandType.KUSOREFRESH);
        Setting.getIntence().removeScreenSetting(this); // the screen, its views, list rows and list adapters
        super.onDestroy();
    }

    /**
     * Both the settings icon and the start button open KusoSettingActivity.
     */
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
        case R.id.setting_btn_kuso:
            // 跳转设置页面
            it = new Intent(this, KusoSettingActivity.class);
            startActivity(it);
            break;
        case R.id.kuso_pressstart:
            // 跳转设置页面
        	Intent intent = new Intent(this, KusoSettingActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }
    
    /**
     * Reloads the joke list in the background and, when the newest joke changes, calls
     * RatingURLControl.setRefreshAction. Does nothing before the adapter exists.
     */
    public void refresh(){
    	if (mJokeAdapter != null) {    	 	
	    	new AsyncTask<Void, Void, Void>() {
	    		    		
	    		String jokeId;
	    		List<JokeData> list;
	    		List<JokeData> lists = new ArrayList<JokeData>();
	    		{
	    			MainApp mainApp = (MainApp) RalveRix.app;
	    			ServerData dataManager = mainApp.dataManager.getJokes().get("xiaoHuaKuso");
	    			list = dataManager.getJokeDataList();
	    		}
	    		@Override
	    		protected Void doInBackground(Void... arg0) {   	    			
	    			// Notes the id of the first joke before the reset. With an empty list jokeId
	    			// stays null and no comparison is made afterwards.
	    			if (list.size()>0) {
	    				jokeId = list.get(0).getId();
	    			}
	    			MainApp mainApp = (MainApp) RalveRix.app;
	    			ServerData dataManager = mainApp.dataManager.getJokes().get("xiaoHuaKuso");
	    			
	    			// ResetJoke(false) is the refresh variant; load-more calls it with true and
	    			// checks its result, while this call ignores the result.
	    			dataManager.ResetJoke(false);
	    			list = dataManager.getJokeDataList();

	    			return null;
	    		}
	    		
	    		@Override
	    		protected void onPostExecute(Void result){
					// Gives the adapter the list as re-read from the data manager after the reset,
					// then stops the pull-to-refresh header.
					mJokeAdapter.setItemList(((MainApp) RalveRix.app).dataManager.getJokes().get("xiaoHuaKuso").getJokeDataList());
					mJokeAdapter.notifyDataSetChanged();	
					String date = "最后更新时间："+simpleDateFormat.format(new Date());				
					main_kuso_list.stopRefresh();					
					// For example, if the first id was "a" before the refresh and is "b" after it,
					// setRefreshAction is called; if it is "a" again, nothing more happens.
					if (jokeId!=null) {
						if (!list.get(0).getId().equals(jokeId)) {
				    		RatingURLControl.getInstance().setRefreshAction(KusoActivity.this);
		            	}
					}
	    		};
	    	}.execute();    	
    	}
    	
    }

    /**
     * Recolours the same four views as initUi. With no default branch, any other mode value is
     * ignored.
     */
    @Override
    public void onReadModeChange(int mode) {
        switch (mode) {
        case Setting.READ_MODE_DAY:
        	kuso_pressstart.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        	rl_tab.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        	rl_tab_bg.setBackgroundColor(getResources().getColor(R.color.all_background_color));
        	main_kuso_list.setBackgroundColor(getResources().getColor(R.color.all_background_color));
        	
        	break;
        case Setting.READ_MODE_NIGHT:
        	kuso_pressstart.setBackgroundColor(getResources().getColor(R.color.tab_night));
        	rl_tab.setBackgroundColor(getResources().getColor(R.color.tab_night));
        	rl_tab_bg.setBackgroundColor(getResources().getColor(R.color.all_background_color_night));
        	main_kuso_list.setBackgroundColor(getResources().getColor(R.color.all_background_color_night));
            break;
        }
    }
}
