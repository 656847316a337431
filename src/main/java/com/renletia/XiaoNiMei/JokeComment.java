/*
 * Shows one joke followed by its comments, and loads the comments from the server one page at a
 * time. A JokeData is rebuilt from the intent extras and kept as row 0 of the adapter list, and
 * each page of comments is parsed into a scratch list and then appended after it. mSid carries the
 * ID of the last loaded comment into the next request. mHasMore is read from each response and
 * decides whether scrolling to the end fetches another page. Posting a comment in ViewComment
 * returns RESULT_DIFINE, which reloads from the first page with a new adapter; image downloads and
 * read-mode changes arrive through registered callbacks.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.ImageMgr;
import com.RalveRix.XiaoNiMei.JokeData;
import com.RalveRix.ZLog;
import com.renletia.XiaoNiMei.fragment.ImageJokeFragment;
import com.renletia.XiaoNiMei.fragment.RandomImageJokeFragment;
import com.renletia.XiaoNiMei.fragment.RandomTextJokeFragment;
import com.renletia.XiaoNiMei.fragment.TextJokeFragment;
import com.renletia.XiaoNiMei.net.HttpManager;
import com.renletia.XiaoNiMei.net.URLManager;
import com.renletia.XiaoNiMei.view.adapter.CommentListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class JokeComment extends Activity implements Setting.ISettingReadMode,
		AbsListView.OnScrollListener, ImageMgr.ImageDownloadCallable {

	/**
	 * Type handed to the shared image manager, both to select it and to register this screen's
	 * download callback; onResume sets it again.
	 */
	public static final int CALL_ABLE_USER_PORTRAIT = 10;
	public static final String TAG = "JokeComment";
	/**
	 * Keys of the intent extras that carry a joke: the start helpers and the write-comment click
	 * fill them, and getJokeFormBundle reads them back.
	 */
	public static final String JOKE_ID = "jokeid";
	public static final String JOKE_COMMEND = "jokecommend";
	public static final String JOKE_FORWARD = "jokeforward";
	public static final String JOKE_NAME = "jokename";
	public static final String JOKE_TEXT = "joketext";
	public static final String JOKE_TIME = "joketime";
	public static final String JOKE_IMAHE_URL = "jokeimageurl";
	public static final String JOKE_VIDEO_URL = "jokevideourl";
	public static final String JOKE_COMMENT_COUNT = "joke_comment_count";
	public static final String HOT_TAG = "hot_tag";
	public static final String USER_COMMENT = "user_comment";
	public static final String USER_NAME = "user_name";
	/**
	 * Holds "text" or "button", depending on which start helper opened the screen; it is read into
	 * mStartBy.
	 */
	public static final String START_BY = "start_by";
	public static final String MARK = "mark";
	public static final String JOKE_THUMBNAIL_URL = "joke_thumbnail_url";
	private View root =null;
	private boolean success=false;
	private int mCurrentScrollState;
	/**
	 * Scratch list: each response is parsed into it, and its items are then copied into the list
	 * the adapter shows.
	 */
	private List<Comment> mListComment;
	private CommentListAdapter mAdapter;
	private ListView mListCommentView;
	
	private JokeCommentURL mUrlPath;
	
	/**
	 * Result code from the comment-writing screen that makes onActivityResult reload the comments.
	 */
	public static final int RESULT_DIFINE = 101;
	
	public static final int RESULT_CANCLE=102;
	
	private boolean mBounceHack;
	
	private int showCount;
	
	private String mJid;
	
	/**
	 * ID of the last comment loaded, sent as startid for the next page; 0 asks for the first page.
	 */
	private int mSid;
	/**
	 * The server's answer to whether more pages follow; scroll loading runs only while it is true.
	 */
	private boolean mHasMore;
	private View mViewWait;
	private PaserDataManager mPaserData;
	private HttpManager mHttpManager;
	
	private String mStartBy;
	private JokeData joke;
	private View mViewTitle;
	private View mViewTitleLine;
	private TextView writeComment=null;
	private DBFavoritesService dsh=null;
	/**
	 * Rows shown by the adapter: index 0 is the joke, and every later index is a Comment.
	 */
	private List<Object> adapterList;
	private View writeCommentLayout;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApp.imageMgr.setType(CALL_ABLE_USER_PORTRAIT);
		setContentView(R.layout.view_joke_comment);
		
		// Registers this activity under the type set above, so finished image downloads reach
		// onImageDownloaded.
		MainApp.imageMgr.addImageDownloadCallable(CALL_ABLE_USER_PORTRAIT, this);
		mListCommentView = (ListView) findViewById(R.id.comment_list);
		mViewWait = findViewById(R.id.wait_joke_comment);
		mViewTitle = findViewById(R.id.rl_tab_joke_comment);
		mViewTitleLine = findViewById(R.id.rl_tab_joke_comment_line);
		writeComment=(TextView) findViewById(R.id.write_comment);
		root=findViewById(R.id.root_of_details);
		showCount = 1;
		mListComment = new ArrayList<Comment>();
		mHttpManager = new HttpManager();
		mPaserData = new PaserDataManager();
		// Needs non-null extras, because getJokeFormBundle reads them without a check; it also
		// fills mStartBy.
		joke = getJokeFormBundle(getIntent().getExtras());
		adapterList = new ArrayList<Object>();
		// The joke goes in first so that it stays row 0, above all comments.
		adapterList.add(joke);
		mSid = 0;
		mJid = joke.getId();
		mUrlPath = new JokeCommentURL(mJid, String.valueOf(mSid));
		
		dsh = new DBFavoritesService(this);
		mListCommentView.setOnScrollListener(this);
		
		// First page load: the download runs in the background, then the parse and the adapter
		// binding run on the UI thread.
		new AsyncTask<Void, Void, Void>() {
			String str;
			boolean r;
			
			boolean hasMore;

			@Override
			protected void onPreExecute() {
				mViewWait.setVisibility(View.VISIBLE);
				writeComment.setEnabled(false);
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				ZLog.e(TAG, "Url???"+mUrlPath.createUrl());
				// The start id is taken when the task runs, so the current mSid (0 at this point)
				// is sent.
				mUrlPath.setStartid(String.valueOf(mSid));
				str = mHttpManager.downloadToJson(mUrlPath.createUrl());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Parsing runs here on the UI thread, so mListComment and adapterList are only
				// changed on the thread that draws the list.
				r = mPaserData.paserJsonToComment(mListComment, str);
				
				mHasMore = mPaserData.paserHasMore(str);
				ZLog.e(TAG, ""+hasMore);
				Comment lastComment;
				
				// When parsing fails no adapter is set, so the list stays empty and mAdapter stays
				// null.
				if(r){
					for(Comment c:mListComment){
						adapterList.add(c);
					}
					
					// the last loaded comment is the start id of the next page
					if(1<adapterList.size()){
						// The size check keeps this cast off row 0, the JokeData, when a page had
						// no comments; for example, the joke plus comments with IDs 9, 8 and 7
						// gives size 4 and mSid 7.
						lastComment = (Comment) adapterList.get(adapterList.size()-1);
						mSid = lastComment.getID();
					}
					ZLog.e(TAG, "1:::::::::::::::"+mSid);
					mAdapter = new CommentListAdapter(JokeComment.this, adapterList);
					mListCommentView.setAdapter(mAdapter);
					if ("button".equals(mStartBy)) {
					}
				}
				// Runs whether or not parsing succeeded, so the spinner always hides and writing
				// is enabled again.
				mViewWait.setVisibility(View.INVISIBLE);
				writeComment.setEnabled(true);
			}
		}.execute();
		
		
		
		writeCommentLayout=findViewById(R.id.write_comment_layout);
		// Opens the comment editor for a result; request code 0 is not checked later, only the
		// result code.
		writeCommentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JokeComment.this,ViewComment.class);
				Bundle b = new Bundle();
				b.putString(JokeComment.JOKE_ID, joke.getId());
				b.putString(JokeComment.JOKE_COMMEND, joke.getCommend());
				b.putString(JokeComment.JOKE_FORWARD, joke.getForward());
				b.putString(JokeComment.JOKE_IMAHE_URL, joke.getImgurl());
				b.putInt(JokeComment.JOKE_COMMENT_COUNT, joke.getCommentCount());
				b.putString(JokeComment.JOKE_THUMBNAIL_URL, joke.getThmurl());
				b.putString(JokeComment.JOKE_NAME, joke.getName());
				b.putString(JokeComment.JOKE_TEXT, joke.getText());
				b.putString(JokeComment.JOKE_TIME, joke.getTime());
				b.putString(JokeComment.JOKE_VIDEO_URL, joke.getVideourl());
				b.putInt(JokeComment.HOT_TAG, joke.getIsHot());
				
				// 以下属性为用户回复评论
				b.putString(JokeComment.USER_NAME, "not_comment");
				// Fixed marker values stand in place of a user and a quoted comment, because this
				// opens a comment on the joke itself rather than a reply.
				b.putString(JokeComment.USER_COMMENT, "not_quote");
				
				intent.putExtras(b);
				
				JokeComment.this.startActivityForResult(intent, 0);
				
			}
		});
		
		ImageView back = (ImageView)this.findViewById(R.id.back_title_joke_comment);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Registered only after writeCommentLayout has been found, because onReadModeChange sets
		// its background; announcing the current mode then gives the registered views their
		// colours from the start.
		Setting.getIntence().addReadViewSetting(this);
		Setting.getIntence().notifyReadModeChange(Setting.getIntence().getReadMode());
	}

	@Override
	protected void onResume() {
		// The type is set again each time the screen returns to the front, not only in onCreate;
		// the refresh redraws rows with anything that changed while the screen was away.
		MainApp.imageMgr.setType(CALL_ABLE_USER_PORTRAIT);
		if (mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.view_joke_comment, menu);
		return true;
	}

	/**
	 * Builds a JokeData from the extras: a missing string key yields null and a missing int key
	 * yields 0, so a joke opened by startFromJokeText gets mark 0. As a side effect it stores
	 * START_BY in mStartBy.
	 */
	public JokeData getJokeFormBundle(Bundle bundle) {
		JokeData joke = new JokeData();
		
		joke.setCommend(bundle.getString(JOKE_COMMEND));
		joke.setForward(bundle.getString(JOKE_FORWARD));
		joke.setImgurl(bundle.getString(JOKE_IMAHE_URL));
		joke.setCommentCount(bundle.getInt(JOKE_COMMENT_COUNT));
		joke.setThmurl(bundle.getString(JOKE_THUMBNAIL_URL));
		joke.setId(bundle.getString(JOKE_ID));
		joke.setName(bundle.getString(JOKE_NAME));
		joke.setVideourl(bundle.getString(JOKE_VIDEO_URL));
		joke.setTime(bundle.getString(JOKE_TIME));
		joke.setText(bundle.getString(JOKE_TEXT));
		joke.setIsHot(bundle.getInt(HOT_TAG));
		joke.setMark(bundle.getInt(MARK));
		
		mStartBy = bundle.getString(START_BY);
		return joke;
	}

	/**
	 * Opens the comment screen for a joke with START_BY "text". Mark 2 also logs an "active"
	 * analytics event, and mark 3 sends the same extras to GameActivity instead; MARK itself is
	 * not put in the extras.
	 */
	public static void startFromJokeText(Context context, JokeData joke) {
		Intent i = new Intent(context, JokeComment.class);
		
		switch (joke.getMark()) {
		case 2:
			MobclickAgent.onEvent(context, "active");
			break;
		case 3:
			i = new Intent(context, GameActivity.class);
			break;

		default:
			break;
		}
		
		Bundle b = new Bundle();
		b.putString(JOKE_ID, joke.getId());
		b.putString(JOKE_COMMEND, joke.getCommend());
		b.putString(JOKE_FORWARD, joke.getForward());
		b.putString(JOKE_IMAHE_URL, joke.getImgurl());
		b.putInt(JOKE_COMMENT_COUNT, joke.getCommentCount());
		b.putString(JOKE_THUMBNAIL_URL, joke.getThmurl());
		b.putString(JOKE_NAME, joke.getName());
		b.putString(JOKE_TEXT, joke.getText());
		b.putString(JOKE_TIME, joke.getTime());
		b.putString(JOKE_VIDEO_URL, joke.getVideourl());
		b.putString(START_BY, "text");
		b.putInt(HOT_TAG, joke.getIsHot());
		i.putExtras(b);
		
		
		
		context.startActivity(i);
	}

	/**
	 * Same as startFromJokeText, except that START_BY is "button", MARK is included, and there is
	 * no GameActivity branch; mark 2 logs the "active" event.
	 */
	public static void startFromJokeItem(Context context, JokeData joke) {
		Intent i = new Intent(context, JokeComment.class);
		
		Bundle b = new Bundle();
		b.putString(JOKE_ID, joke.getId());
		b.putString(JOKE_COMMEND, joke.getCommend());
		b.putString(JOKE_FORWARD, joke.getForward());
		b.putInt(JOKE_COMMENT_COUNT, joke.getCommentCount());
		b.putString(JOKE_THUMBNAIL_URL, joke.getThmurl());
		b.putString(JOKE_IMAHE_URL, joke.getImgurl());
		b.putString(JOKE_NAME, joke.getName());
		b.putString(JOKE_TEXT, joke.getText());
		b.putString(JOKE_TIME, joke.getTime());
		b.putString(JOKE_VIDEO_URL, joke.getVideourl());
		b.putString(START_BY, "button");
		b.putInt(HOT_TAG, joke.getIsHot());
		b.putInt(MARK, joke.getMark());
		i.putExtras(b);
		
		switch (joke.getMark()) {
		case 2:
			MobclickAgent.onEvent(context, "active");
			break;

		default:
			break;
		}
		
		context.startActivity(i);
	}
	
	/**
	 * Built while the activity is constructed, so it is bound to the main thread's looper;
	 * download callbacks posted here refresh the list on that thread, whichever thread they come
	 * from.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
	};
	
	@Override
	public void onImageDownloaded(String url) {
		// The URL is ignored: any finished download just triggers a full adapter refresh.
		handler.sendEmptyMessage(0);
	}
	
	
	/**
	 * Request for one page of a joke's comments; jokeid stays fixed, and startid is changed before
	 * each download.
	 */
	private class JokeCommentURL extends URLManager{
		private String jokeid;
		private String startid;
		public JokeCommentURL(String jid,String sid){
			jokeid = jid;
			startid = sid;
			this.setUrlPath("http://joke.example/Joke/GetComment");
			this.setAppname(ResValue.getAppNameEn());
			this.setVersion(RalveRix.getAppVersionName(JokeComment.this));
			this.setOs("android");
		}
		@Override
		public String addAccurate() {
			StringBuilder  sParaBuilder = new StringBuilder() ;
			sParaBuilder.append("jokeid=").append(getJokeid()).append("&startid=").append(getStartid());
			return sParaBuilder.toString();
		}
		public String getJokeid() {
			return jokeid;
		}
		public void setJokeid(String jokeid) {
			this.jokeid = jokeid;
		}
		public String getStartid() {
			return startid;
		}
		public void setStartid(String startid) {
			this.startid = startid;
		}

	}

	@Override
	public void onReadModeChange(int mode) {
		// Any mode other than READ_MODE_DAY gets the night colours.
		if (mode == Setting.READ_MODE_DAY) {
			root.setBackgroundResource(R.color.all_background_color);
			mViewTitle.setBackgroundResource(R.drawable.title_read_mode_day);
			mViewTitleLine.setBackgroundResource(R.drawable.title_read_mode_day);
			writeCommentLayout.setBackgroundResource(R.drawable.title_read_mode_day);
		} else {
			root.setBackgroundResource(R.color.all_background_color_night);
			mViewTitle.setBackgroundResource(R.color.tab_night);
			mViewTitleLine.setBackgroundResource(R.color.tab_night);
			writeCommentLayout.setBackgroundResource(R.color.tab_night);
		}
	}

	@Override
	protected void onDestroy() {
		Setting.getIntence().removeScreenSetting(this); // the screen, its views, list rows and list adapters
		Setting.getIntence().removeReadViewSetting(mAdapter);
		// The adapter made itself the lists' picture callback; a closed screen lets go of it.
		if (TextJokeFragment.callable == mAdapter) TextJokeFragment.callable = null;
		if (RandomTextJokeFragment.callable == mAdapter) RandomTextJokeFragment.callable = null;
		if (ImageJokeFragment.callable == mAdapter) ImageJokeFragment.callable = null;
		if (RandomImageJokeFragment.callable == mAdapter) RandomImageJokeFragment.callable = null;
		super.onDestroy();
	}

	/**
	 * List built by each reload; after the first reload adapterList points to this same object, so
	 * later reloads clear it and refill it in place.
	 */
	List<Object> adapterList1 = new ArrayList<Object>();
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ZLog.e(TAG, "(RESULT_DIFINE == requestCode):"+(RESULT_DIFINE == requestCode)+resultCode+":"+RESULT_DIFINE);
		// a comment was posted: reload the comments from the first page
		if(RESULT_DIFINE == resultCode){
			ZLog.e(TAG, "(RESULT_DIFINE == requestCode):"+(RESULT_DIFINE == requestCode)+resultCode+":"+RESULT_DIFINE);
			// Same download as the first load, but mSid is reset to 0 and the result replaces the
			// rows instead of being added to them.
			new AsyncTask<Void, Void, Void>() {
				String str;
				boolean r;
				
				@Override
				protected void onPreExecute() {
					writeComment.setEnabled(false);
					mViewWait.setVisibility(View.VISIBLE);
					super.onPreExecute();
				}
				
				@Override
				protected Void doInBackground(Void... params) {
					ZLog.e(TAG, "Url???"+mUrlPath.createUrl());
					mSid=0;
					mUrlPath.setStartid(String.valueOf(mSid));
					
					str = mHttpManager.downloadToJson(mUrlPath.createUrl());
					return null;
				}
				
				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
					
				}
				
				@Override
				protected void onPostExecute(Void result) {
					adapterList1.clear();
					adapterList1.add(joke);
					mListComment.clear();
					// Detaches the old adapter before the rows are rebuilt and a new adapter is
					// set.
					mListCommentView.setAdapter(null);
					r = mPaserData.paserJsonToComment(mListComment, str);
					mHasMore = mPaserData.paserHasMore(str);
					ZLog.e(TAG, "?????"+mHasMore);
					Comment lastComment;
					if(r){
						for(Comment c:mListComment){
							adapterList1.add(c);
						}
						if(1<adapterList1.size()){
							lastComment = (Comment) adapterList1.get(adapterList1.size()-1);
							mSid = lastComment.getID();
						}
						ZLog.e(TAG, "2:::::::::::::::"+mSid);
						Setting.getIntence().removeReadViewSetting(mAdapter); // the adapter it replaces
						mAdapter = new CommentListAdapter(JokeComment.this, adapterList1);
						adapterList = adapterList1; // later pages go into the list shown
						mListCommentView.setAdapter(mAdapter);
					}
					// Scrolls so that row 1, the first comment, is at the top, with the joke row
					// just above it.
					mListCommentView.setSelectionFromTop(1, 0);
					mViewWait.setVisibility(View.INVISIBLE);
					writeComment.setEnabled(true);
					// Counts the posted comment locally; this runs even when the reload did not
					// parse.
					joke.setCommentCount(joke.getCommentCount()+1);
				}
			}.execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;
		// Checks only when scrolling stops, so a fling leads to at most one check.
		if (mCurrentScrollState == SCROLL_STATE_IDLE) {
			mBounceHack = false;
			ZLog.i("LOADMORE", "hasMore:" + mHasMore);
			// load the next page once the list is scrolled to its end
			if(mHasMore){
				// The final row is on screen when the last visible position equals count minus
				// one; for example, 21 rows (the joke plus 20 comments) end at position 20.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					showCount = view.getCount() - 1;
					mHasMore = false; // no second request for this page; the response sets it again
					new AsyncTask<Void, Void, Void>() {
						String str;
						boolean r;
						
						@Override
						protected Void doInBackground(Void... params) {
							// mSid is read when the task runs; by then it holds the ID of the last
							// comment already shown.
							mUrlPath.setStartid(String.valueOf(mSid));
							ZLog.e(TAG, "Url???"+mUrlPath.createUrl());
							str = mHttpManager.downloadToJson(mUrlPath.createUrl());
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							// Cleared first because the scratch list still holds the previous
							// page; without this, those comments would be appended again.
							mListComment.clear();
							r = mPaserData.paserJsonToComment(mListComment, str);
							mHasMore = mPaserData.paserHasMore(str);
							ZLog.e(TAG, "mHasMore="+mHasMore);
							Comment lastComment;
							if(r){
								for(Comment c:mListComment){
									// Appended to adapterList, which after a reload is the same
									// list the current adapter holds, so notifyDataSetChanged
									// shows the new rows.
									adapterList.add(c);
								}
								if(1<adapterList.size()){
									lastComment = (Comment) adapterList.get(adapterList.size()-1);
									mSid = lastComment.getID();
								}
								ZLog.e(TAG, "3:::::::::::::::"+mSid);
								if (mAdapter != null)
									mAdapter.notifyDataSetChanged();
							}
						}
					}.execute();
				}
			}
		}
	}

	
	
}
