/*
 * Feeds a ListView that shows one joke followed by its comments: element 0 of the list is the
 * JokeData, drawn by JokeItemView, and the remaining elements are Comment objects. Row 1 is a
 * header with the comment count, or an ad row when an ad has been set, so comment rows start at
 * position 2. Construction registers the adapter as the static callable of four joke fragments and
 * as a read-mode listener of Setting; both notifications just refresh the list, and every row
 * colours itself from the stored read mode. The quote and reply buttons on comment rows open
 * ViewComment for a result, passing the joke's fields.
 */
package com.renletia.XiaoNiMei.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.RalveRix.XiaoNiMei.ImageMgr;
import com.RalveRix.XiaoNiMei.JokeData;
import com.RalveRix.ZLog;
import com.androidquery.AQuery;
import com.renletia.XiaoNiMei.Comment;
import com.renletia.XiaoNiMei.JokeItemView;
import com.renletia.XiaoNiMei.MainApp;
import com.renletia.XiaoNiMei.R;
import com.renletia.XiaoNiMei.Setting;
import com.renletia.XiaoNiMei.ViewComment;
import com.renletia.XiaoNiMei.fragment.ImageJokeFragment;
import com.renletia.XiaoNiMei.fragment.RandomImageJokeFragment;
import com.renletia.XiaoNiMei.fragment.RandomTextJokeFragment;
import com.renletia.XiaoNiMei.fragment.TextJokeFragment;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

public final class CommentListAdapter extends BaseAdapter implements Setting.ISettingReadMode, ImageJokeFragment.PictureDownloadedCallable {
	private static final String TAG = "CommentListAdapter";
	private Activity context = null;
	/**
	 * Element 0 must be the JokeData, because the constructor casts it, and every later element a
	 * Comment; an empty list fails in the constructor.
	 */
	private List<Object> mList = null;
	private Handler handler = null;
	private JokeData jokeData = null;
	/**
	 * When non-null, position 1 shows this ad instead of the comment-count header; getView reads
	 * it on every call, so setAd takes effect on the next redraw.
	 */
	private NativeADDataRef ad;
	public void setAd(final NativeADDataRef ad){
		this.ad = ad;
	}
	/**
	 * Read mode copied from Setting at construction and updated by onReadModeChange; any value
	 * other than READ_MODE_DAY gets the night colours.
	 */
	private int mode;
	public CommentListAdapter(Activity context, List<Object> mList) {
		this.context = context;
		this.mList = mList;
		jokeData = (JokeData) mList.get(0); // the reply buttons need it before row 0 is built
		// Each of these static fields holds one reference, so the most recently constructed
		// adapter replaces any earlier one in them.
		RandomImageJokeFragment.callable = this;
		ImageJokeFragment.callable = this;
		TextJokeFragment.callable = this;
		RandomTextJokeFragment.callable = this;
		Setting.getIntence().addReadViewSetting(this);
		mode = Setting.getIntence().getReadMode();
	}

	@Override
	public int getCount() {
		// One extra row for the header at position 1: with a joke and two comments (size 3) there
		// are four rows, and positions 2 and 3 show list elements 1 and 2.
		return mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ad takes the header's slot, so with an ad set the comment-count header is not shown,
		// while comments still start at position 2.
		if(ad != null && position == 1){
			convertView = LayoutInflater.from(context).inflate(R.layout.nativelistitem, null);
			AQuery aq = new AQuery(convertView);
			// AQuery loads both images asynchronously, skipping its memory cache but using its
			// file cache.
			aq.id(R.id.img_logo).image(ad.getIconUrl(), false, true);
			aq.id(R.id.img_poster).image(ad.getImgUrl(), false, true);
			aq.id(R.id.text_name).text(ad.getTitle());
			aq.id(R.id.text_desc).text(ad.getDesc());
			// Exposure is reported each time this row is built, that is on every getView call for
			// position 1 while an ad is set.
			ad.onExposured(convertView);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ad.onClicked(v);
					
				}
			});
		}else{
			if (0 == position) {
				JokeData data = (JokeData) mList.get(0);
				convertView = new JokeItemView(context, data, true);
				jokeData = data;
				((JokeItemView) convertView).setFlag(true);
			} else if (1 == position) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_items_joke_comment_title, null);
				
				final View intervalRoot = convertView.findViewById(R.id.interval_root);
				TextView textView = (TextView) convertView.findViewById(R.id.text_has_nocomment);
				final TextView textViewTitle = (TextView) convertView.findViewById(R.id.text_list_comment_title);
				textViewTitle.setText("评论（ " + ((JokeData) mList.get(0)).getCommentCount() + " ）");
				
				// Size 1 means the list holds only the joke, so the no-comment notice is shown.
				if (1 == mList.size()) {
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}
				
				if (Setting.READ_MODE_DAY == this.mode) {
					intervalRoot.setBackgroundResource(R.drawable.top_layout_backgound_day);
					textView.setTextColor(context.getResources().getColor(R.color.content_day));
					textView.setBackgroundResource(R.color.more_activity_item_background);
					textViewTitle.setTextColor(context.getResources().getColor(R.color.name_and_time_day));
				} else {
					intervalRoot.setBackgroundResource(R.drawable.top_layout_backgound_night);
					textViewTitle.setTextColor(context.getResources().getColor(R.color.content_night));
					textView.setBackgroundResource(R.color.border_night);
					textView.setTextColor(context.getResources().getColor(R.color.name_and_time_night));
				}
				
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_items_joke_comments, null);
				
				final View commentRoot = convertView.findViewById(R.id.comment_root);
				final TextView textName = (TextView) convertView.findViewById(R.id.list_row_user_name);
				final TextView textTime = (TextView) convertView.findViewById(R.id.list_row_comment_time);
				final TextView textContent = (TextView) convertView.findViewById(R.id.list_row_content);
				final ImageView userPortrait = (ImageView) convertView.findViewById(R.id.user_portrait);
				final View divider = convertView.findViewById(R.id.comment_divider);
				convertView.findViewById(R.id.topLayout);
				convertView.findViewById(R.id.content_layout);
				final TextView quote = (TextView) convertView.findViewById(R.id.quote_button);
				final TextView comment = (TextView) convertView.findViewById(R.id.comment_button);
				
				// Only the first comment row hides its divider; every later comment row shows it.
				if (2 == position) {
					divider.setVisibility(View.GONE);
				} else {
					divider.setVisibility(View.VISIBLE);
				}
				
				if (Setting.READ_MODE_DAY == this.mode) {
					divider.setBackgroundResource(R.color.top_layout_day);
					commentRoot.setBackgroundResource(R.drawable.list_title_read_mode_day);
					textName.setTextColor(context.getResources().getColor(R.color.content_day));
					textTime.setTextColor(context.getResources().getColor(R.color.content_day));
					textContent.setTextColor(context.getResources().getColor(R.color.content_day));
					
				} else {
					divider.setBackgroundResource(R.color.top_layout_night);
					commentRoot.setBackgroundResource(R.color.border_night);
					textName.setTextColor(context.getResources().getColor(R.color.name_and_time_night));
					textTime.setTextColor(context.getResources().getColor(R.color.name_and_time_night));
					textContent.setTextColor(context.getResources().getColor(R.color.content_night));
				}
				
				// Shifted by one because the header occupies position 1: position 2 reads element
				// 1, the first Comment.
				final Comment c = (Comment) mList.get(position - 1);
				textName.setText(c.getPubUser());
				textTime.setText(c.getPubTime());
				ZLog.e(TAG, c.getStatus() + "");
				Bitmap bmp = null;
				// The portrait is looked up with getImage, then getImageFromCache; only if both
				// return null is a download queued, and the ImageView keeps its inflated content
				// until a later notifyDataSetChanged rebuilds the row.
				bmp = MainApp.imageMgr.getImage(c.getUserHead(), ImageMgr.PicType.Thumbnail);
				if (bmp == null) {
					bmp = MainApp.imageMgr.getImageFromCache(c.getUserHead(), ImageMgr.PicType.Thumbnail);
					if (bmp == null) {
						MainApp.imageMgr.putUrlRequest(c.getUserHead(), false);
					} else {
						userPortrait.setImageBitmap(bmp);
					}
				} else {
					userPortrait.setImageBitmap(bmp);
				}
				
				// status 2: the comment has been blocked
				if (2 == c.getStatus()) {
					// Blocked comments replace their text and hide both buttons, so they can be
					// neither quoted nor answered.
					textContent.setTextColor(Color.GRAY);
					textContent.setText("发言被屏蔽！");
					
					quote.setVisibility(View.GONE);
					comment.setVisibility(View.GONE);
				} else {
					if (Setting.READ_MODE_DAY == this.mode) {
						textContent.setTextColor(context.getResources().getColor(R.color.content_day));
					} else {
						textContent.setTextColor(context.getResources().getColor(R.color.content_night));
					}
					textContent.setText(c.getContent());
					
					
					quote.setVisibility(View.VISIBLE);
					comment.setVisibility(View.VISIBLE);
				}
				
				// Quoting passes the comment text as user_comment along with the joke's fields;
				// the reply button below sends the same extras except for this value.
				quote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context, ViewComment.class);
				        Bundle b = new Bundle();
				        b.putString("jokeid",jokeData.getId());
				        b.putString("jokecommend",jokeData.getCommend());
				        b.putString("jokeforward",jokeData.getForward());
				        b.putString("jokeimageurl",jokeData.getImgurl());
				        b.putInt("joke_comment_count",jokeData.getCommentCount());
				        b.putString("joke_thumbnail_url",jokeData.getThmurl());
				        b.putString("jokename",jokeData.getName());
				        b.putString("joketext",jokeData.getText());
				        b.putString("joketime",jokeData.getTime());
				        b.putString("jokevideourl",jokeData.getVideourl());
				        b.putInt("hot_tag",jokeData.getIsHot());
				        b.putString("user_name", c.getPubUser());
				        b.putString("user_comment", c.getContent());
				        it.putExtras(b);
				        // The result goes back to the hosting Activity with request code 0; this
				        // adapter does not receive it.
				        context.startActivityForResult(it, 0);
					}
				});
				
				comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context, ViewComment.class);
				        Bundle b = new Bundle();
				        b.putString("jokeid",jokeData.getId());
				        b.putString("jokecommend",jokeData.getCommend());
				        b.putString("jokeforward",jokeData.getForward());
				        b.putString("jokeimageurl",jokeData.getImgurl());
				        b.putInt("joke_comment_count",jokeData.getCommentCount());
				        b.putString("joke_thumbnail_url",jokeData.getThmurl());
				        b.putString("jokename",jokeData.getName());
				        b.putString("joketext",jokeData.getText());
				        b.putString("joketime",jokeData.getTime());
				        b.putString("jokevideourl",jokeData.getVideourl());
				        b.putInt("hot_tag",jokeData.getIsHot());
				        b.putString("user_name", c.getPubUser());
				        // The literal not_quote in place of the comment text is what tells this
				        // launch apart from a quote.
				        b.putString("user_comment", "not_quote");
				        it.putExtras(b);
				        context.startActivityForResult(it, 0);
					}
				});
			}
		}
		return convertView;
	}

	@Override
	public void onReadModeChange(int mode) {
		// Only the stored mode changes here; notifyDataSetChanged makes the list call getView
		// again, and each rebuilt row reapplies its colours from it.
		this.mode = mode;
		this.notifyDataSetChanged();
	}
	
	@Override
	public void callback() {
		// Refreshing rebuilds the comment rows, which repeats the portrait lookups for images that
		// were not available when the rows were last drawn.
		this.notifyDataSetChanged();
	}
	
	private class DownloadUserPortrait implements Runnable {
		ImageView portrait = null;
		Drawable Drawable = null;
		String userHead = null;
		
		public DownloadUserPortrait(ImageView portrait, String userHead) {
			this.portrait = portrait;
			this.userHead = userHead;
		}
		
		@Override
		public void run() {
		}
	}
}
