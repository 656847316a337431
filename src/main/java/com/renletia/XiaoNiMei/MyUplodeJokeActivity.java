/*
 * Lists the user's uploaded jokes from the local database after refreshing the review status of
 * those still waiting, then lets the user open the upload screen. onCreate loads the jokes and
 * starts a background task. The task sends the IDs of jokes with status 0, 5 or 6 to a status
 * endpoint in batches of ten and merges the answers into the in-memory list and the database. Back
 * on the main thread it shows either the list or an empty-state text and attaches the click
 * handlers. Setting calls onReadModeChange to recolor the views. Whichever of onDestroy and the
 * task's onPostExecute runs last closes the database helper.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.UploadJokeData;
import com.renletia.XiaoNiMei.net.HttpManager;
import com.renletia.XiaoNiMei.net.URLManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.utils.OauthHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyUplodeJokeActivity extends Activity implements Setting.ISettingReadMode{

	private UploadJokeListAdapter mJokeAdapter = null;
	private ListView mJokeList;
	private ImageView mBackView;
	private View mViewTitle;
	private View mViewLine;
	private TextView mHasUplode;
	private View mViewGetStatusWait;
	private View uplodejokeRoot;
	private View uplodeJokeLayout;
	private TextView uplodeJoke=null;	
	private List<UploadJokeData> jokes = null;
	private HttpManager mHttpManager;
	/**
	 * Passed to the adapter as it stands; nothing in this class assigns it.
	 */
	private List<Integer> mJokeIDs;
	private DBFavoritesService dsh;
	/**
	 * Replaced for every batch of IDs that the task sends.
	 */
	private CheckStatusURL mcheckstatusURL;
	 private UMSocialService controller;
	/**
	 * Kept so that onDestroy can tell whether the status check has finished.
	 */
	private AsyncTask<Void, Void, Void> mCheckTask;
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Used by isOauthed to ask the logged-in platform for user info.
		controller = UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_uplodejoke);
		mJokeList = (ListView) findViewById(R.id.uplode_joke_list);
		mBackView = (ImageView) findViewById(R.id.back_title_uplodejoke);
		mViewTitle = findViewById(R.id.rl_tab_uplodejoke);
		mViewLine = findViewById(R.id.rl_tab_uplodejoke_line);
		mHasUplode = (TextView) findViewById(R.id.text_has_no_uplode);
		mViewGetStatusWait = findViewById(R.id.wait_getstatus);
		uplodejokeRoot = findViewById(R.id.my_uplodejoke_root);
		uplodeJoke=(TextView)findViewById(R.id.uplode_joke);
		// Registers this screen for read-mode callbacks; onDestroy removes it again.
		Setting.getIntence().addReadViewSetting(this);

		mHttpManager = new HttpManager();
		dsh = new DBFavoritesService(this);
		// Read on the UI thread, changed by the background task, then handed to the adapter, so
		// the same list object is shared across threads.
		jokes = dsh.getUploadJoke();
		Log.e("beginning", jokes.toString());
		mCheckTask = new AsyncTask<Void, Void, Void>() {
		
			boolean postResult = false;
			ArrayList<String> checkId = new ArrayList<String>();;

			@Override
			protected void onPreExecute() {
				Log.d("To test", "execute here#onPreExecute!");
				// The spinner stays up until onPostExecute hides it.
				mViewGetStatusWait.setVisibility(View.VISIBLE);

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(
					Void... params) {
				// For jokes with statuses [0, 1, 5, 2, 6], this keeps the IDs of the first, third
				// and fifth.
				checkId = ToCheckID(jokes);
				
				JSONArray JsonStatus = new JSONArray();
				// 判断要更新list
				
				if (checkId.size() == 0) {

					Log.e("checkID: ", "nodata");
			
				} else {
					
					// 判断要更新的状态id是否大于10，如果大于10，循环10
					Log.e("checkID: ", String.valueOf(checkId.size()));
					// t is declared outside the loop so that the remainder slice can start at t *
					// 10. With 23 IDs the loop covers 0–9 and 10–19, and the slice below takes
					// 20–22. With 20 IDs that slice is empty, and the check below skips it.
					int t;
					for (t = 0; t < checkId.size() / 10; t++) {

						// subList gives a view of checkId rather than a new list, and it is used
						// only to build the URL.
						List<String> checkIDtemp = checkId.subList(t * 10, t * 10 + 10);

						mcheckstatusURL = new CheckStatusURL(checkIDtemp);
						Log.e("checkstatusURL: ", mcheckstatusURL.createUrl());
						// 每十个状态id更新一次数据（次数变多，时间控制）
						JSONArray Jsontemp = mHttpManager
								.CheckStatus(mcheckstatusURL.createUrl());
						if (Jsontemp == null) Jsontemp = new JSONArray(); // a network error gives null
						if (Jsontemp.length() == 0) {
							Log.e("checkStatus: ", "null");
						}

						// Entries that are not JSON objects throw and are skipped, so JsonStatus
						// holds only objects.
						for (int i = 0; i < Jsontemp.length(); i++) {
							try {
								JsonStatus.put(Jsontemp.getJSONObject(i));

							} catch (JSONException e) {
								continue;
							}
						}
					}

					// 更新小于10的status，
					List<String> checkIDtemp = checkId.subList(t * 10,
							checkId.size());
					if (checkIDtemp.size() != 0) {

						mcheckstatusURL = new CheckStatusURL(checkIDtemp);
						Log.e("checkstatusURL: ", mcheckstatusURL.createUrl());
						// 每十个状态id更新一次数据（次数变多，时间控制）
						JSONArray Jsontemp = mHttpManager
								.CheckStatus(mcheckstatusURL.createUrl());
						if (Jsontemp == null) Jsontemp = new JSONArray(); // a network error gives null
						if (Jsontemp.length() == 0) {
							Log.e("checkStatus: ", "null");
						}

						for (int i = 0; i < Jsontemp.length(); i++) {
							try {
								JsonStatus.put(Jsontemp.getJSONObject(i));

							} catch (JSONException e) {
								continue;
							}
						}

						Log.e("JsonStatus: ", JsonStatus.toString());
					}

					// Each status object updates the first joke whose ID string is equal and then
					// stops searching. An object without "id" or "status" throws, is logged and
					// leaves that joke unchanged.
					for (int i = 0; i < JsonStatus.length(); i++) {
						for (int j = 0; j < jokes.size(); j++) {
							try {
								if (JsonStatus.getJSONObject(i).getString("id")
										.equals(jokes.get(j).getId())) {
									jokes.get(j)
											.setStatus(JsonStatus
													.getJSONObject(i).getInt(
															"status"));
									break;
								}
							} catch (JSONException e) {
								Log.e("JsonStatus:", "something wrong");
							}
						}

					}
					// Writes every collected status object to the database, so the next visit
					// begins from the refreshed statuses.
					dsh.UpdateJokeStatus(JsonStatus);
					Log.e("Jokes:", jokes.toString());

				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The empty-state text replaces the list when the database has no uploads.
				if (jokes.size() == 0) {
					mHasUplode.setVisibility(View.VISIBLE);
					mJokeList.setVisibility(View.INVISIBLE);
		
				} else {
					mHasUplode.setVisibility(View.INVISIBLE);
					mJokeList.setVisibility(View.VISIBLE);
					if (null != jokes) {
						if (null != mJokeAdapter) {
							// Reuses the existing adapter and swaps in the refreshed list.
							mJokeAdapter.setItemList(jokes);
						} else {
							mJokeAdapter = new UploadJokeListAdapter(
									MyUplodeJokeActivity.this,jokes,mJokeIDs);
							mJokeList.setAdapter(mJokeAdapter);
						}
					}
				}
				// Re-sends the current mode so the views that just became visible get that mode's
				// colors.
				Setting.getIntence()
						.notifyReadModeChange(
								Setting.getIntence().getReadMode());
				mViewGetStatusWait.setVisibility(View.INVISIBLE);
				
				
				// The upload entry and the back image get their listeners only here, so they
				// respond to clicks only after the status check completes.
				uplodeJokeLayout=(View)findViewById(R.id.uplode_joke_layout);
				uplodeJokeLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
					       //判断是否已经授权和什么平台授权检测
							if(isOauthed()){
								 Intent intent = new Intent(MyUplodeJokeActivity.this,ViewUplodejoke.class);
								 Bundle bundle= new Bundle();
								 intent.putExtras(bundle);
								 // Request code 0. onActivityResult reacts only to result code
								 // 101.
								 startActivityForResult(intent,0);
							}else{
								Toast.makeText(MyUplodeJokeActivity.this, "请先登录", Toast.LENGTH_LONG).show();	
								Intent intent = new Intent(MyUplodeJokeActivity.this,ShareLoginView.class);	
								startActivity(intent);	
							}			
					}
				});
				mBackView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

				// The screen was closed while the check ran, and onDestroy left the database open for it.
				if (isDestroyed()) dsh.closeDB();
			}
		}.execute();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.view_favorites, menu);
		return true;
	}

	@Override
	public void onReadModeChange(int mode) {
		if (mode == Setting.READ_MODE_DAY) {
			uplodejokeRoot
					.setBackgroundResource(R.color.all_background_color);
			mViewTitle.setBackgroundResource(R.drawable.title_read_mode_day);
			mViewLine.setBackgroundResource(R.drawable.title_read_mode_day);
			mHasUplode
					.setBackgroundResource(R.color.more_activity_item_background);
			mHasUplode.setTextColor(Color.BLACK);

		} else {
			uplodejokeRoot.setBackgroundResource(R.color.all_background_color);
			mViewTitle.setBackgroundResource(R.color.tab_night);
			mViewLine.setBackgroundResource(R.color.tab_night);
			mHasUplode.setBackgroundResource(R.drawable.title_read_mode_night);
			mJokeList.setBackgroundResource(R.drawable.title_read_mode_night);
			mHasUplode.setTextColor(Color.WHITE);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Setting.getIntence().removeScreenSetting(this); // the screen, its views, list rows and list adapters
		// A status check still running writes to the database; it closes it when done.
		if (mCheckTask.getStatus() == AsyncTask.Status.FINISHED) dsh.closeDB();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101: ViewUplodejoke stored a new upload; build the list again to show it
		if (resultCode == 101) {
			// recreate runs onDestroy and then onCreate again, which reloads the database and
			// repeats the status check.
			recreate();
		}
	}

	/**
	 * Tries WeiXin, then QQ, then Sina. For the first platform that is authenticated it requests
	 * that platform's info and returns true. If that request throws, the method returns false
	 * without trying the next platform.
	 */
	private boolean isOauthed(){
    	boolean authed=false;
    	if(OauthHelper.isAuthenticated(this,SHARE_MEDIA.WEIXIN) || OauthHelper.isAuthenticated(this,SHARE_MEDIA.QQ) || OauthHelper.isAuthenticated(this,SHARE_MEDIA.SINA) ){	
			if(OauthHelper.isAuthenticated(this,SHARE_MEDIA.WEIXIN)){
			
				try{	
					controller.getPlatformInfo(MyUplodeJokeActivity.this, SHARE_MEDIA.WEIXIN, new CustomDataListener("weixin"));				
					authed=true;
				} catch(Exception e){
				}
						
			
			}
			else if(OauthHelper.isAuthenticated(this,SHARE_MEDIA.QQ)) {
			
				try{	
					controller.getPlatformInfo(MyUplodeJokeActivity.this,SHARE_MEDIA.QQ,new CustomDataListener("qq"));
					authed=true;
				} catch(Exception e){
				}
			
			}
			else if(OauthHelper.isAuthenticated(this,SHARE_MEDIA.SINA)){
			
				try{	
					controller.getPlatformInfo(MyUplodeJokeActivity.this,SHARE_MEDIA.SINA,new CustomDataListener("sina"));
					authed=true;
				} catch(Exception e){
				}
			}
			else if(OauthHelper.isAuthenticated(this,SHARE_MEDIA.WEIXIN) || OauthHelper.isAuthenticated(this,SHARE_MEDIA.QQ) || OauthHelper.isAuthenticated(this,SHARE_MEDIA.SINA) ){
				authed=true; 
			}
			else{
				authed=false;
			}
			
		}
    	return authed;
	}

	/**
	 * Collects the IDs of jokes whose status is 0, 5 or 6. Jokes with any other status are not
	 * sent to the server.
	 */
	public ArrayList<String> ToCheckID(List<UploadJokeData> jokes) {

		ArrayList<String> checkID = new ArrayList<String>();
		for (int i = 0; i < jokes.size(); i++) {

			if (jokes.get(i).getStatus() == 0 || jokes.get(i).getStatus() == 5
					|| jokes.get(i).getStatus() == 6) {
				checkID.add(jokes.get(i).getId());
			} else {
				continue;
			}

		}
		return checkID;
	}
	
	/**
	 * Holds one batch of IDs for the status endpoint. The constructor sets the path, app name, app
	 * version and OS on the URLManager base, and addAccurate supplies the ID part of the query.
	 */
	private class CheckStatusURL extends URLManager {
		private List<String> checkID;
		public List<String> getcheckID() {
 			return checkID;
 		}
 		
 		public void setCheckID(ArrayList<String> checkID) {
 			this.checkID = checkID;
 		}

		public CheckStatusURL(List<String> checkID) {
			super();
			this.checkID = checkID;
			setUrlPath("http://service.example/Joke/api/CheckJokeStatus");
			setAppname(ResValue.getAppNameEn());
			setVersion(RalveRix.getAppVersionName(MyUplodeJokeActivity.this));
			setOs("android");
		}

		@Override
		public String addAccurate() {
			StringBuilder sb = new StringBuilder();
			
			List<String> id = getcheckID();
			sb.append("id=");
			
			// Joins the IDs with commas, for example ["7", "9"] gives "id=7,9". The list must not
			// be empty, because the last element is read by index. The batches from the task
			// always hold at least one ID.
			for(int i =0;i<checkID.size()-1;i++)
				sb.append(id.get(i)+",");
				sb.append(id.get(checkID.size()-1));
			Log.e("urlspell", sb.toString());
			return sb.toString();

		}
	}
	
	/**
	 * Receives the getPlatformInfo callbacks for the platform name that isOauthed passes in.
	 */
	private class CustomDataListener implements SocializeListeners.UMDataListener {

		private String platform = null;

		public CustomDataListener(String platform) {
			this.platform = platform;
		}

		@Override
		public void onStart() {
			

		}

		@Override
		public void onComplete(int status, Map<String, Object> info) {
			
			
		}
	}
}
