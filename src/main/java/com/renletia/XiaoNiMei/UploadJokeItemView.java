/*
 * List row that shows one joke the user uploaded: its review status, upload time and up to three
 * lines of text, coloured for the current day or night read mode. Each data constructor stores the
 * item, opens a DBFavoritesService, registers with Setting for read-mode changes and calls
 * initComponent. initComponent inflates the row, hides the picture, button and horizontal-line
 * areas, applies the mode and fills in the text. A reused row is pointed at a new item with one of
 * the refresh methods, which replace the item and redraw through refreshData. ActionHandler lets
 * other threads post a toast or a favourite update back to the thread that built the view.
 */
package com.renletia.XiaoNiMei;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.RalveRix.RalveRix;
import com.RalveRix.XiaoNiMei.UploadJokeData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class UploadJokeItemView extends LinearLayout implements Setting.ISettingReadMode{
	private boolean flag = false;
	private ActionHandler handler = null;
	private DBFavoritesService dsh = null;
	private UploadJokeData uploadjokeData = null;
	private ViewHolder holder = null;
	private Animation animation = null;
	private int position=0;
	private List<UploadJokeData> uploaditemList=null;
	private UploadJokeListAdapter uploadjokeListAdapter;
	/**
	 * The read mode currently applied, kept so setReadMode can run again when onReadModeChange
	 * delivers a new value.
	 */
	private int mode;
	private boolean isFromComment=false;
	
	/**
	 * Neither of these two constructors builds the row: no layout is inflated, and holder and
	 * uploadjokeData stay null.
	 */
	public UploadJokeItemView(Context context) {
		super(context);
	}
	
	public UploadJokeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UploadJokeItemView(Context context, UploadJokeData uploadjokeData, UploadJokeListAdapter uploadjokeListAdapter, List<UploadJokeData> uploaditemList, int position) {
		super(context);
		this.position=position;
		this.uploaditemList=uploaditemList;
		this.uploadjokeData = uploadjokeData;
		dsh = new DBFavoritesService(context);
		handler = new ActionHandler();
		this.uploadjokeListAdapter=uploadjokeListAdapter;
		Setting.getIntence().addReadViewSetting(this);
		initComponent();
	}
	public UploadJokeItemView(Context context, UploadJokeData uploadjokeData, boolean isFromComment) {
		super(context);
		this.uploadjokeData = uploadjokeData;
		dsh = new DBFavoritesService(context);
		handler = new ActionHandler();
		Setting.getIntence().addReadViewSetting(this);
		this.isFromComment = isFromComment;
		initComponent();
	}
	
	public void setFlag(boolean flag){
		this.flag = flag;
	}
	
	/**
	 * position must be a valid index into itemList, or get throws IndexOutOfBoundsException.
	 */
	public void refresh(List<UploadJokeData> itemList,int position){
		uploadjokeData = itemList.get(position);
		this.position=position;
		this.uploaditemList=itemList;
		refreshData();
	}
	
	private void initComponent(){
		inflate(getContext(), R.layout.list_row_updatejoke, this);
		holder = new ViewHolder();
		holder.textStatus = (TextView)findViewById(R.id.list_row_joke_name);
		holder.textTime = (TextView)findViewById(R.id.list_row_joke_time);
		holder.textText = (TextView)findViewById(R.id.list_row_joke_text);
		// Text is capped at three lines.
		holder.textText.setMaxLines(3); //set max contents of the updated jokes here by add the number,default is 3 lines
		holder.picLayout = findViewById(R.id.contentPicLayout);//hide the contentpic layout
		holder.picLayout.setVisibility(View.GONE);
		holder.contentLayout = findViewById(R.id.list_bg);
		holder.topLayout = findViewById(R.id.topLayout);
		holder.horizontalLine = findViewById(R.id.horizontal_line);
		holder.firstLine = findViewById(R.id.first_line);
		holder.horizontalLine.setVisibility(View.GONE);
		holder.secondLine = findViewById(R.id.second_line);
		holder.thirdLine = findViewById(R.id.third_line);
		holder.btnLayout = findViewById(R.id.btn_layout);
		holder.btnLayout.setVisibility(View.GONE);
		holder.checkFavoritesAmount=(TextView)findViewById(R.id.check_favorites_amount);
		holder.hotTag = (ImageView)findViewById(R.id.hot_tag);
		animation=AnimationUtils.loadAnimation(getContext(), R.anim.dianzan);
		// Reads the current mode before setReadMode so the row is coloured correctly from
		// creation.
		mode = Setting.getIntence().getReadMode();
		setReadMode();
		refreshData();
	}
	
	/**
	 * Enlarge mode uses text sizes 20 and 22 and clears the time. Otherwise the sizes are 16 and
	 * 18, and the time is rewritten from the item in the same format refreshData uses.
	 */
	public void changeEnlargeMode(){
		if(Setting.getIntence().getEnlargeMode()==Setting.READ_MODE_Enlarge){
			holder.textStatus.setTextSize(20);
			holder.textText.setTextSize(22);
			holder.textTime.setText("");
		}
		else {
			holder.textStatus.setTextSize(16);
			holder.textText.setTextSize(18);
			SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
			// getTime() must be a decimal string of milliseconds since the epoch, or
			// Long.parseLong throws NumberFormatException.
			Date de = new Date(Long.parseLong(uploadjokeData.getTime()));
			holder.textTime.setText(format.format(de).toString());
		}
	}
	/**
	 * Redraws status, time and text from uploadjokeData, so holder and uploadjokeData must both be
	 * set first.
	 */
	private void refreshData(){
		if(holder != null){
			String text = new String(uploadjokeData.getText());
			boolean result = dsh.hasID(uploadjokeData.getId());
		}
		
		holder.textStatus.setText(spellStatus());
		
		// Two-digit year and 24-hour clock, formatted in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
		Date de = new Date(Long.parseLong(uploadjokeData.getTime()));
		holder.textTime.setText(format.format(de).toString());
		holder.textText.setText(uploadjokeData.getText());
	}
	
	public void refresh(UploadJokeData uploadjokeData){
		this.uploadjokeData = uploadjokeData;
		refreshData();
	}
	/**
	 * Caches the row's child views, looked up once in initComponent, so later updates skip
	 * findViewById. initComponent does not fill textId, picContent or pb, so they stay null.
	 */
	public static class ViewHolder{
		TextView textTime = null;
		TextView textText = null;
		TextView textId = null;
		TextView textStatus = null;
		View contentLayout =null;
		View topLayout = null;
		View picLayout = null;
		ImageView picContent =null;
		ProgressBar pb = null;//picLayout invisible, pb is useless
		TextView checkFavoritesAmount;
		View btnLayout;
		View horizontalLine;
		View firstLine;
		View secondLine;
		View thirdLine;
		ImageView hotTag;
	}

	@Override
	public void onReadModeChange(int mode) {
		this.mode = mode;
		setReadMode();
		
	}
	/**
	 * Any mode other than READ_MODE_DAY gets night styling. Day uses drawables for both
	 * backgrounds, while night uses a drawable for the top and a plain colour for the content.
	 */
	private void setReadMode() {
		if(mode == Setting.READ_MODE_DAY){
			holder.topLayout.setBackgroundResource(R.drawable.top_layout_backgound_day);
			holder.contentLayout.setBackgroundResource(R.drawable.joke_item_background);
			holder.textStatus.setTextColor(UploadJokeItemView.this.getContext()
					.getResources().getColor(R.color.name_and_time_day));
			holder.textTime.setTextColor(UploadJokeItemView.this.getContext()
					.getResources().getColor(R.color.name_and_time_day));
			holder.textText.setTextColor(UploadJokeItemView.this.getContext()
					.getResources().getColor(R.color.content_day));
			holder.checkFavoritesAmount.setTextColor(UploadJokeItemView.this.getContext()
					.getResources().getColor(R.color.content_day));
			holder.horizontalLine.setBackgroundResource(R.color.line_color);
			holder.firstLine.setBackgroundResource(R.color.line_color);
			holder.secondLine.setBackgroundResource(R.color.line_color);
			holder.thirdLine.setBackgroundResource(R.color.line_color);
		}
		else {
			
			holder.topLayout.setBackgroundResource(R.drawable.top_layout_backgound_night);
			holder.contentLayout.setBackgroundColor(UploadJokeItemView.this.getContext().getResources().getColor(R.color.border_night));
			holder.textStatus.setTextColor(UploadJokeItemView.this.getContext().getResources().getColor(R.color.name_and_time_night));
			holder.textTime.setTextColor(UploadJokeItemView.this.getContext().getResources().getColor(R.color.name_and_time_night));
			holder.textText.setTextColor(UploadJokeItemView.this.getContext().getResources().getColor(R.color.content_night));
			holder.checkFavoritesAmount.setTextColor(UploadJokeItemView.this.getContext().getResources().getColor(R.color.name_and_time_night));
			holder.horizontalLine.setBackgroundResource(R.color.top_layout_night);
			holder.firstLine.setBackgroundResource(R.color.top_layout_night);
			holder.secondLine.setBackgroundResource(R.color.top_layout_night);
			holder.thirdLine.setBackgroundResource(R.color.top_layout_night);
		}
		
	}
	
	/**
	 * Returns s plus half of s, truncated, plus 33; for example "10" gives 10+5+33 = 48. s must
	 * parse as an int.
	 */
	private String generateFavoritesNum(String s){
		int tmp = Integer.parseInt(s);
		tmp = (int) (tmp*0.5)+tmp+33;
		s = tmp+"";
		return s ;
	}
	
	/**
	 * Maps the numeric status to a label: 0 and 5 mean pending review, 1 and 2 approved, 3 and 4
	 * rejected, and 6 not found. Any other value gives an empty string.
	 */
	private String spellStatus(){
		String status = "";
		int s = uploadjokeData.getStatus();
		switch(s){
		case 0:
		case 5:
			status+="待审核"; 
			break;
		case 1:
		case 2:
			status+="通过审核";
			break;
		case 3:
		case 4:
			status+="未通过审核";
			break;
		case 6:
			status+="未找到笑话";
		}
		return status;
	}
	
	//used for handling messages from sub-thread
	public class ActionHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// msg.what must be a HandlerWhat ordinal (0 SHOW_MSG, 1 ADD_FAVORITE); any other value
			// throws ArrayIndexOutOfBoundsException.
			HandlerWhat hw = HandlerWhat.values()[msg.what];
			switch(hw){
				case SHOW_MSG:
					// Expects a String in msg.obj.
					RalveRix.showToast((String) msg.obj);
					break;
				case ADD_FAVORITE:
					// Expects the joke id as a String. It marks the matching item enjoyed in
					// MainApp.dataManager, then redraws this row.
					String id = (String) msg.obj;
					MainApp.dataManager.getJokeItem(id).setEnjoyed(true);
					refreshData();
					break;
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * handleMessage maps msg.what by ordinal, so reordering these constants changes what each
	 * message value means.
	 */
	public enum HandlerWhat{
		SHOW_MSG,
		ADD_FAVORITE,
	}
}
