/*
 * Renders one joke as a list row or as the header of the comment screen, and wires its buttons for
 * favoriting, liking, sharing, commenting and opening pictures. The constructors that take a
 * JokeData inflate the layout, cache the child views in a ViewHolder, apply the current read mode,
 * then call refreshData. refresh, several click handlers and ActionHandler rerun refreshData to
 * push the joke's fields into the views. Liking sends a network request on a worker thread and
 * hands results back through ActionHandler. Favorites live in DBFavoritesService, likes in
 * FavoriteJokesMgr, and sharing goes through the Umeng social SDK.
 */
package com.renletia.XiaoNiMei;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.RalveRix.RalveRix;
import com.RalveRix.File.FLFile;
import com.RalveRix.XiaoNiMei.FavoriteJokesMgr;
import com.RalveRix.XiaoNiMei.ImageMgr;
import com.RalveRix.XiaoNiMei.JokeData;
import com.RalveRix.XiaoNiMei.JokeListItem;
import com.RalveRix.ZLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Registers itself with Setting as a read-mode listener, so onReadModeChange can restyle a row
 * that is already shown.
 */
public final class JokeItemView extends LinearLayout
    implements Setting.ISettingReadMode
{
	/**
	 * When true, taps on the comment area are ignored; it is set from outside through setFlag.
	 */
	private boolean               flag     = false;
	/**
	 * Created in the data constructors with the default Handler constructor, so it is bound to the
	 * Looper of the thread that built the view; the like worker thread uses it to get back there
	 * before touching views.
	 */
	private ActionHandler         handler  = null;
	/**
	 * Local favorites store; refreshData and the favorite button query it by joke id.
	 */
	private DBFavoritesService    dsh      = null;
	/**
	 * The joke currently shown; both refresh methods replace it, and the click listeners read it
	 * at tap time, so a reused row acts on its newest joke.
	 */
	private JokeData              jokeData = null;
	private ViewHolder            holder   = null;
	/**
	 * Like animation, loaded once in initComponent and replayed by startCommendAnimation.
	 */
	private Animation             animation= null;
	/**
	 * Read mode last applied, taken from Setting at build time or pushed through onReadModeChange;
	 * refreshData uses it to pick the like counter's colour.
	 */
	private int mode;
    /**
     * Row index and source list, kept from the list constructor and from refresh(List, int).
     */
    private int                   position = 0;
    private List<JokeData>        itemList = null;

	/**
	 * Notified after a favorite is removed so the list redraws; the comment-screen constructor
	 * leaves it null.
	 */
	private JokeListAdapter jokeListAdapter;
    /**
     * True when the view heads the comment screen; refreshData then installs no listeners that
     * would open the comment screen again.
     */
    private boolean isFromComment = false;

    /**
     * The two layout-inflater constructors never call initComponent, so holder stays null and
     * refreshData only logs.
     */
    public JokeItemView(final Context context)
	{
		super(context);
	}

	public JokeItemView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * List-row constructor. The favorites service and the handler must exist before initComponent
	 * runs, because initComponent ends in refreshData, which uses both.
	 */
	public JokeItemView(final Context context, final JokeData jokeData, final JokeListAdapter jokeListAdapter, final List<JokeData> itemList, final int position)
	{
		super(context);
		this.position    = position;
		this.itemList    = itemList;
		this.jokeData    = jokeData;
		this.dsh         = new DBFavoritesService(context);
		this.handler     = new ActionHandler();
		this.jokeListAdapter = jokeListAdapter;
        Setting.getIntence().addReadViewSetting(this);
		initComponent();
	}

    /**
     * Comment-screen constructor. isFromComment is assigned before initComponent, which is the
     * order refreshData needs in order to skip the comment listeners.
     */
    public JokeItemView(Context context, JokeData jokeData, boolean isFromComment) {
        super(context);
        this.jokeData = jokeData;
        this.dsh = new DBFavoritesService(context);
        this.handler = new ActionHandler();
        Setting.getIntence().addReadViewSetting(this);
        this.isFromComment = isFromComment;
        initComponent();
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Rebinds a recycled row to itemList.get(position). position must be a valid index, or get
     * throws IndexOutOfBoundsException.
     */
    public void refresh(final List<JokeData> itemList, final int position)
    {
    	jokeData = itemList.get(position);
        this.position = position;
        this.itemList = itemList;
        refreshData();

    }
	
	/**
	 * Inflates list_row_joke into this view and caches each child in a new ViewHolder.
	 * findViewById returns null for ids missing from the layout, so refreshData and setReadMode
	 * null-check setting_btn_kuso, hotTag and a few layouts before use.
	 */
	private void initComponent()
	{
		inflate(getContext(), R.layout.list_row_joke, this);
		holder = new ViewHolder();
		holder.setting_btn_kuso = (Button) findViewById(R.id.setting_btn_kuso);
		holder.commendAnimation = (TextView) findViewById(R.id.tv_one);
		holder.textTitle = (TextView) findViewById(R.id.list_row_joke_name);
		holder.textTime = (TextView) findViewById(R.id.list_row_joke_time);
		// 文字内容
		holder.textText = (TextView) findViewById(R.id.list_row_joke_text);
		// 收藏按钮
		holder.favoritesCheck = (ImageView) findViewById(R.id.check_favorites);
        // 收藏次数
		holder.checkFavoritesAmount = (TextView) findViewById(R.id.check_favorites_amount);
		// 分享次数
		holder.textForward = (TextView) findViewById(R.id.list_row_joke_forward);
        // 喜欢次数
		holder.textCommend = (TextView) findViewById(R.id.list_row_joke_commend);
		// 评论次数
		holder.textComment = (TextView) findViewById(R.id.list_row_joke_comment);
		// 图片
		holder.picLayout = findViewById(R.id.contentPicLayout);
		// 列表外框样式
		holder.contentList = findViewById(R.id.list_bg);
		holder.contentLayout = findViewById(R.id.content_Layout);
		holder.topLayout = findViewById(R.id.topLayout);
		holder.commendImg = (ImageView) findViewById(R.id.commend_img);
		// The picture view is looked up inside picLayout rather than in the whole row.
		holder.picContent = (ImageView) holder.picLayout
				.findViewById(R.id.list_row_joke_pic);

		holder.forwardLayout = findViewById(R.id.forwardLayout);
		holder.commendLayout = findViewById(R.id.commendLayout);
        holder.commentLayout = findViewById(R.id.comment_layout);

		holder.playController = (ImageView) findViewById(R.id.playController);
		holder.gifController = (ImageView) findViewById(R.id.gifController);

		holder.horizontalLine = findViewById(R.id.horizontal_line);
		holder.firstLine = findViewById(R.id.first_line);
		holder.secondLine = findViewById(R.id.second_line);
		holder.thirdLine = findViewById(R.id.third_line);

		holder.hotTag = (ImageView) findViewById(R.id.hot_tag);

		animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.dianzan);

		// Styling must run before refreshData, because refreshData's like-colour branch overrides
		// the textCommend colour that setReadMode sets.
		mode = Setting.getIntence().getReadMode();
		setReadMode();
		refreshData();
	}

	/**
	 * Enlarged mode sets title 20 and body 22 (in sp, as setTextSize(float) uses) and hides the
	 * time by emptying it. Normal mode sets 16 and 18 and restores the time from jokeData.
	 */
	public void changeEnlargeMode() {
		if (Setting.getIntence().getEnlargeMode() == Setting.READ_MODE_Enlarge){
			holder.textTitle.setTextSize(20);
			holder.textText.setTextSize(22);
			holder.textTime.setText("");
		} else {
			holder.textTitle.setTextSize(16);
			holder.textText.setTextSize(18);
			holder.textTime.setText(jokeData.getTime());
		}
	}

    /**
     * Pushes jokeData into the cached views and reinstalls the click listeners; each rerun
     * replaces the listeners rather than stacking them. When holder is null, as for views from the
     * inflater constructors, it only logs.
     */
    private void refreshData() {
    	
		if (null != holder)
		{
            // Working copy of the text for the kuso substitutions below; jokeData's own text is
            // not changed.
            String text = new String(jokeData.getText());
            // A joke counts as kuso when it carries a non-empty rf1 or rm1 placeholder; such rows
            // get the play_kuso tag whatever their mark.
            if ((jokeData.getRf1() != null && !"".equals(jokeData.getRf1())) || (jokeData.getRm1() != null && !"".equals(jokeData.getRm1()))) {

                if (holder.hotTag != null) {
                    holder.hotTag.setVisibility(View.VISIBLE);
                    holder.hotTag.setImageResource(R.drawable.play_kuso);
                }
                if (holder.setting_btn_kuso != null) {
                    holder.setting_btn_kuso.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), KusoSettingActivity.class);
                            getContext().startActivity(intent);
                        }
                    });
                }
                // The user's replacement names, as saved in the KusoSettingActivity preferences.
                // An empty string means not set, and the placeholder then stays in the text.
                SharedPreferences kusoPref = getContext().getSharedPreferences("KusoSettingActivity", Context.MODE_PRIVATE);
                String rm1 = kusoPref.getString("rm1", "");
                String rf1 = kusoPref.getString("rf1", "");
                boolean flag_btn = kusoPref.getBoolean("edited", false);
                // Replaces every occurrence: with getRm1 "X" and saved rm1 "Tom", "X and X"
                // becomes "Tom and Tom".
                if (!"".equals(rm1) && (jokeData.getRm1() != null && !"".equals(jokeData.getRm1()))) {
                    text = text.replace(jokeData.getRm1(), rm1);
                }
                if (!"".equals(rf1) && (jokeData.getRf1() != null && !"".equals(jokeData.getRf1()))) {
                    text = text.replace(jokeData.getRf1(), rf1);
                }
                // The settings button is shown until the edited preference becomes true; INVISIBLE
                // keeps its layout space.
                if (holder.setting_btn_kuso != null) {
                    if (!flag_btn) {
                        holder.setting_btn_kuso.setVisibility(View.VISIBLE);
                    } else {
                        holder.setting_btn_kuso.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
            	if (holder.hotTag != null) {
            		// Mark picks the tag: 0 hides it, 1 shows hot, 2 active, 3 play_kuso. Any
            		// other value leaves the tag as a previous bind left it.
            		switch (jokeData.getMark()) {
						case 0:
							holder.hotTag.setVisibility(View.INVISIBLE);
							break;
						case 1:
							holder.hotTag.setVisibility(View.VISIBLE);
							holder.hotTag.setImageResource(R.drawable.hot);
							break;
						case 2:
							holder.hotTag.setImageResource(R.drawable.active);
							holder.hotTag.setVisibility(View.VISIBLE);
							break;
						case 3:
							holder.hotTag.setImageResource(R.drawable.play_kuso);
							holder.hotTag.setVisibility(View.VISIBLE);
							break;
						default:
							break;
					}
            	}
                if (holder.setting_btn_kuso != null) {
                    holder.setting_btn_kuso.setVisibility(View.INVISIBLE);
                }
            }

            // Favorite state is read from the database on each bind so the icon matches the store.
            boolean isFav = dsh.hasID(jokeData.getId());
			if (isFav) { // 存在
				holder.favoritesCheck
						.setImageResource(R.drawable.favorites_true);
				
			} else { //不存在
				holder.favoritesCheck
				    .setImageResource(R.drawable.favorites_false);
			}
            // The like heart is red if the joke was liked in this session or is stored as a local
            // favorite. Jokes of no list (favorites, comment screen) have no item.
            if ((MainApp.dataManager.getJokeItem(jokeData.getId()) != null && MainApp.dataManager.getJokeItem(jokeData.getId()).isEnjoyed())
                    || FavoriteJokesMgr.instance().hasFavJoke(jokeData.getId())) {
                holder.commendImg
                        .setImageResource(R.drawable.commend_red);
                holder.textCommend.setTextColor(Color.RED);
            } else {
                holder.commendImg
                        .setImageResource(R.drawable.commend);
                // The colour has to be reset on the unliked path, since a reused row may still be
                // red.
                if (mode == Setting.READ_MODE_DAY){
                    holder.textCommend.setTextColor(getContext().getResources().getColor(R.color.content_day));
                }
                else {
                    holder.textCommend.setTextColor(getContext().getResources().getColor(R.color.content_night));
                }
            }
			holder.textTitle.setText(jokeData.getName());
			holder.textTime.setText(jokeData.getTime());
			holder.textText.setText(text);
			holder.textForward.setText(jokeData.getForward());
			holder.textCommend.setText(jokeData.getCommend());
            // The comment count is an int, so it is converted first; setText(int) would treat it
            // as a resource id.
            holder.textComment.setText(String.valueOf(jokeData.getCommentCount()));
			// The favorites figure is derived from the like count by generateFavoritesNum, not
			// read from the joke.
			holder.checkFavoritesAmount.setText(generateFavoritesNum(jokeData.getCommend()));

            // Tapping the body opens the comment screen and raises the local comment count by one
            // before redrawing.
            if (!isFromComment) {
                holder.textText
                        .setOnClickListener(new OnClickListener()
                        {
                            public void onClick(final View arg0)
                            {
                                JokeComment.startFromJokeText(getContext(), jokeData);
                                jokeData.setCommentCount(jokeData.getCommentCount() + 1);
                                refreshData();
                            }
                        });
            }

			if (holder.favoritesCheck == null) {
				ZLog.e("点击", "收藏点击失败");
			} else {
				holder.favoritesCheck.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
                        // State is read again at tap time rather than taken from the bind, because
                        // the row may have been rebound or toggled since.
                        boolean isFav = dsh.hasID(jokeData.getId());
                        if (isFav) { //已收藏，就直接删掉
                            holder.favoritesCheck
                                    .setImageResource(R.drawable.favorites_false);
                            dsh.deleteFavoritesByID(
                                    jokeData.getId());
                            // notifyDataSetChanged makes the owning list redraw after the removal.
                            if (jokeListAdapter != null) {
                                jokeListAdapter.notifyDataSetChanged();
                            }
                            Toast.makeText(getContext(), "删除成功",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // The filled icon is shown first, and shareNoPane decides whether the
                            // insert happens; the next refreshData resets the icon from the
                            // database.
                            holder.favoritesCheck
                                    .setImageResource(R.drawable.favorites_true);
                            shareNoPane(jokeData);

                        }
					}
					
				});
			}
			

			if (holder.forwardLayout == null) {
				ZLog.e("分享", "设置分享失败");
			} else {
				holder.forwardLayout
				.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						// refreshData runs as soon as openShare returns, before any share result;
						// the forward count is raised later in MCallBackListener.
						share(jokeData);
						refreshData();
					}
				});
			}

            if(!isFromComment) {
                holder.commentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!flag) {
                            JokeComment.startFromJokeItem(getContext(), jokeData);
                            refreshData();
                        }
                    }
                });
            }
			
			if (holder.commendLayout == null) {
				ZLog.e("分享", "设置喜欢失败");
			} else {
				holder.commendLayout
				.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						final JokeData jokeData = JokeItemView.this.jokeData; // the joke tapped, even if the view is reused meanwhile
						final JokeListItem jli = MainApp.dataManager
						.getJokeItem(jokeData.getId());
						// Jokes that dataManager does not track give no action at all.
						if (null != jli)
						{
							// Runs on a worker thread because the server call below blocks; views
							// are touched only through handler messages.
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									FavoriteJokesMgr mgr = FavoriteJokesMgr.instance();
									// A stored local like means this tap undoes it. The count
									// drops by one locally, e.g. "12" becomes "11", and no server
									// call is made; getCommend must parse as a decimal int, or
									// Integer.valueOf throws.
									if (mgr.hasFavJoke(jokeData.getId())) {
										FavoriteJokesMgr.FavItem item = FavoriteJokesMgr.createFavItem();
										item.jokeid = jokeData.getId();
										item.content = jokeData.getText();
										item.picurl = jokeData.getImgurl();
										String i = jokeData.getCommend();
										int j = Integer.valueOf(i);
										jokeData.setCommend(String.valueOf(j - 1));
										mgr.deleteFavorite(item);
										MainApp.dataManager.getJokeItem(jokeData.getId()).setEnjoyed(false);

                                        // For SHOW_MSG the handler only redraws; ActionHandler
                                        // does not show the text in obj.
                                        Message msg = new Message();
                                        msg.obj = new String("您已经赞过了！");
                                        msg.what = HandlerWhat.SHOW_MSG
                                                .ordinal();
                                        handler.sendMessage(msg);
									} else {
										// Builds the like request from the app's English name, the
										// platform, the version name and the joke id.
										String version = RalveRix
												.getAppVersionName(getContext());
										StringBuffer eUrl = new StringBuffer(
												"http://joke.example/Joke/good.jsp");
										eUrl.append("?appname=").append(ResValue.getAppNameEn());
										eUrl.append("&os=android");
										eUrl.append("&version=")
												.append(version);
										eUrl.append("&id=").append(
												jokeData.getId());

										ZLog.d("设置喜欢", "请求：" + eUrl);
										// A null byte array is taken as failure; any non-null body
										// counts as success, whatever it contains.
										byte[] b = FLFile
												.saveURL2Content(eUrl.toString()); 
										if (b != null) {
											Message msg = new Message();
											msg.what = HandlerWhat.ADD_FAVORITE
													.ordinal();
											msg.obj = new String(jokeData
													.getId());
											// The count is raised before sendMessage, so the
											// redraw that ADD_FAVORITE triggers already shows it.
											String i = jokeData.getCommend();
											int j = Integer.valueOf(i);
											jokeData.setCommend(String
													.valueOf(j + 1));
											handler.sendMessage(msg);
										} else {
											Message msg = new Message();
											msg.what = HandlerWhat.SHOW_MSG
													.ordinal();
											msg.obj = new String("操作失败！");
											handler.sendMessage(msg);
											// Returning here skips storing the local like, so a
											// failed request leaves the joke unliked.
											return;
										}
										// The local like is stored only after the server counted it,
										// so the next tap takes the undo branch.
										FavoriteJokesMgr.FavItem item = FavoriteJokesMgr.createFavItem();
										item.jokeid = jokeData.getId();
										item.content = jokeData.getText();
										item.picurl = jokeData.getImgurl();
										// A failed local store is only logged; the server-side
										// like and the raised count stay.
										if (!mgr.addFavorite(item)) {
											ZLog.e("设置喜欢", "添加本地喜欢失败！");
										}
									}
								}
							}).start();
						}
					}
				});
			}

			// Pictures are shown only when imgurl is non-empty; otherwise the else branch hides
			// the area.
			if (null != jokeData.getImgurl()
					&& jokeData.getImgurl().length() != 0)
			{
				holder.picLayout.setVisibility(View.VISIBLE);
                holder.picContent.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // A video url takes precedence: the viewer gets it with video=true,
                        // otherwise it gets the image url with video=false.
                        Intent l_Intent = new Intent(getContext(), FullscreenPicviewActivity.class);
                        String vUrl=jokeData.getVideourl();
                        if (vUrl!=null && vUrl.length()>0){
                        	ZLog.d("打开浏览界面", vUrl);
                            l_Intent.putExtra("url", vUrl);
                            l_Intent.putExtra("video", true);
                            getContext().startActivity(l_Intent);
                        }
                        else {
                            l_Intent.putExtra("url", jokeData.getImgurl());
                            l_Intent.putExtra("video", false);
                            getContext().startActivity(l_Intent);
                        }
                    }
                });
				// Thumbnail lookup tries getImage, then getImageFromCache. A download is queued
				// only when both return null, with a flag that tells the manager whether the joke
				// has a video.
				Bitmap bmp = MainApp.imageMgr.getImage(jokeData
						.getThmurl(),ImageMgr.PicType.Thumbnail);
				if (null == bmp)
				{
					// The overlay icons stay hidden while the loading placeholder is centred.
					holder.playController.setVisibility(View.GONE);
					holder.gifController.setVisibility(View.GONE);
					holder.picContent
							.setImageResource(R.drawable.loading);
                    holder.picContent.setScaleType(ImageView.ScaleType.CENTER);
                    bmp = MainApp.imageMgr.getImageFromCache(jokeData.getThmurl(), ImageMgr.PicType.Thumbnail);
                    if (bmp==null)  {
                        MainApp.imageMgr.putUrlRequest(jokeData.getThmurl(), jokeData.getVideourl()!=null && jokeData.getVideourl().length()>0);
                    }
                    else {
                        setPlayOrGifView(jokeData);
                        holder.picContent.setImageBitmap(bmp);
                        holder.picContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
				}
				else
				{
                    setPlayOrGifView(jokeData);
					holder.picContent.setImageBitmap(bmp);
                    holder.picContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

            } else {
                // Clearing the listener stops a reused row without a picture from opening the
                // previous joke's image.
                holder.picContent.setOnClickListener(null);
            	holder.picLayout.setVisibility(View.GONE);
            }
			// closeDB runs at the end of each bind.
			dsh.closeDB();
		}
		else
		{
		    ZLog.d("initComponent", "jokeData is NULL!");
		}
	}

    /**
     * Unlike refresh(List, int), this leaves position and itemList at their old values.
     */
    public void refresh(JokeData jokeData) {
    	this.jokeData = jokeData;
        refreshData();
	}

	/**
	 * Called through Setting's listener registration. It stores the mode so that later refreshData
	 * calls pick matching colours.
	 */
	@Override
	public void onReadModeChange(int mode) {
		this.mode = mode;
		setReadMode();
	}

	/**
	 * Day mode uses line_color separators and day text colours; any other mode value gets the
	 * night styling.
	 */
	private void setReadMode(){
		if (mode == Setting.READ_MODE_DAY) {
			if (holder.setting_btn_kuso != null) {
				holder.setting_btn_kuso.setBackgroundResource(R.drawable.entire_circle_corner_blue);
			}
			holder.topLayout
					.setBackgroundResource(R.drawable.top_layout_backgound_day);
			holder.contentList
					.setBackgroundResource(R.drawable.joke_item_background);

			holder.textTitle.setTextColor(getContext().getResources()
					.getColor(R.color.name_and_time_day));
			holder.textTime.setTextColor(getContext().getResources()
					.getColor(R.color.name_and_time_day));
			holder.textText.setTextColor(getContext().getResources()
					.getColor(R.color.content_day));

			holder.textForward.setTextColor(getContext().getResources()
					.getColor(R.color.content_day));
			holder.textCommend.setTextColor(getContext().getResources()
					.getColor(R.color.content_day));
			holder.checkFavoritesAmount
					.setTextColor(getContext().getResources().getColor(
							R.color.content_day));

			holder.horizontalLine.setBackgroundResource(R.color.line_color);
			holder.firstLine.setBackgroundResource(R.color.line_color);
			holder.secondLine.setBackgroundResource(R.color.line_color);
			holder.thirdLine.setBackgroundResource(R.color.line_color);

		} else {
			if (holder.setting_btn_kuso != null) {
				holder.setting_btn_kuso.setBackgroundResource(R.drawable.entire_circle_corner_purple);
			}
			holder.topLayout
					.setBackgroundResource(R.drawable.top_layout_backgound_night);
			holder.contentList.setBackgroundColor(getContext().getResources()
					.getColor(R.color.border_night));
			holder.textTitle.setTextColor(getContext().getResources()
					.getColor(R.color.name_and_time_night));
			holder.textTime.setTextColor(getContext().getResources()
					.getColor(R.color.name_and_time_night));
			holder.textText.setTextColor(getContext().getResources()
					.getColor(R.color.content_night));
			holder.checkFavoritesAmount
					.setTextColor(getContext().getResources().getColor(
							R.color.name_and_time_night));

			holder.textForward.setTextColor(getContext().getResources()
					.getColor(R.color.name_and_time_night));
			holder.textCommend.setTextColor(getContext().getResources()
					.getColor(R.color.name_and_time_night));
			holder.textComment.setTextColor(getContext().getResources()
					.getColor(R.color.name_and_time_night));

			holder.checkFavoritesAmount
					.setTextColor(getContext().getResources().getColor(
							R.color.name_and_time_night));
			holder.horizontalLine
					.setBackgroundResource(R.color.top_layout_night);
			holder.firstLine.setBackgroundResource(R.color.top_layout_night);
			holder.secondLine.setBackgroundResource(R.color.top_layout_night);
			holder.thirdLine.setBackgroundResource(R.color.top_layout_night);
		}
	}
    /**
     * Overlay priority: a non-empty video url shows the play icon, else an imgurl ending in ".gif"
     * (case-sensitive) shows the gif icon, else neither. Callers reach this only with a non-empty
     * imgurl.
     */
    private void setPlayOrGifView(JokeData jokeData){
        String videoUrl=jokeData.getVideourl();
        if (videoUrl!=null && videoUrl.length()>0){
            holder.playController.setVisibility(View.VISIBLE);
            holder.gifController.setVisibility(View.GONE);
        }
        else if (jokeData.getImgurl().endsWith(".gif")) {
            holder.playController.setVisibility(View.GONE);
            holder.gifController.setVisibility(View.VISIBLE);
        }
        else {
            holder.playController.setVisibility(View.GONE);
            holder.gifController.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the favorite only when the user is authenticated with WEIXIN, QQ or SINA; otherwise
     * it prompts and opens ShareLoginView.
     */
    private void shareNoPane(JokeData jokeData) {
        final  UMSocialService controller = UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");
        controller.getConfig().closeToast();
        boolean showLogin = false;
        if (OauthHelper.isAuthenticated(getContext(),SHARE_MEDIA.WEIXIN)
                || OauthHelper.isAuthenticated(getContext(), SHARE_MEDIA.QQ)
                || OauthHelper.isAuthenticated(getContext(), SHARE_MEDIA.SINA)) {
            showLogin = true;
        }
        if (showLogin) {
            dsh.insertFavoritesJoke(jokeData);
            // Raises the figure on screen by one, based on the text currently shown, e.g. 48
            // becomes 49. The joke's own counts are left alone, and the next refreshData
            // recomputes the figure.
            String i = String.valueOf(holder.checkFavoritesAmount
                    .getText());
            int j = Integer.valueOf(i) + 1;

            holder.checkFavoritesAmount.setText(String
                    .valueOf(j));
            Toast.makeText(getContext(), "收藏成功",
                    Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(getContext(), "请先登录",
                    Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getContext(), ShareLoginView.class);
            getContext().startActivity(intent);
        }
    }

    /**
     * Builds the share link and text, registers the platform handlers, then opens the share panel.
     * getContext must be an Activity, since it is cast to one for the QQ handlers and openShare.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void share(JokeData jokeData)
    {
        StringBuffer urlbuf = new StringBuffer();
        // The link path is the joke id followed by the device id.
        urlbuf.append("http://joke.example/Joke/jokeforweixin/android/");
        urlbuf.append(jokeData.getId());
        urlbuf.append("/").append(MainApp.deviceID);
        String retextStr;
        // The text is cut by RalveRix.CutString with a limit of 96, and "..." is appended only if
        // the cut made it shorter.
        String text = RalveRix.CutString(jokeData.getText(), 96);
        if (text.length()<jokeData.getText().length()){
            retextStr = text+"...";
        }
        else {
            retextStr = text;
        }

        String rm1 = jokeData.getRm1();
        String rf1 = jokeData.getRf1();

        String rm1_str = "";
        String rf1_str = "";
        String str = "";

        // For kuso jokes a "/" and a Base64 query of the saved names are appended, and the share
        // text gets the same substitutions as refreshData. Only rf1 saved gives "f1=<name>"; both
        // saved give "f1=<name>&m1=<name>". The slash is added even when neither name is saved.
        if ((rm1 != null && !"".equals(rm1)) || (rf1 != null && !"".equals(rf1))) {
            SharedPreferences kusoPref = getContext().getSharedPreferences("KusoSettingActivity" , Context.MODE_PRIVATE);
            rm1_str = kusoPref.getString("rm1", "");
            rf1_str = kusoPref.getString("rf1", "");
            urlbuf.append("/");
            if (!"".equals(rf1_str) && rf1 != null && !"".equals(rf1)) {
                str = "f1=" + rf1_str;
                retextStr = retextStr.replace(rf1, rf1_str);
            }
            if (!"".equals(rm1_str) && rm1 != null && !"".equals(rm1)) {
                if (!str.equals("")) {
                    str = str + "&";
                }
                str = str + "m1=" + rm1_str;
                retextStr = retextStr.replace(rm1, rm1_str);
            }
        }
        if (!"".equals(str)) {
            try {
                // Flags 0 is Base64.DEFAULT. The kuso share event is logged only when encoding
                // succeeded.
                urlbuf.append(Base64.encodeToString(str.getBytes("utf-8"), 0));
                MobclickAgent.onEvent(getContext(), "share_kuso_click");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        Log.e("url-str:", urlbuf.toString());
        // Share body: the share_text resource, the trimmed joke text, then a read-original label
        // followed by the link, one per line.
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(getContext().getString(R.string.share_text))
                .append("\n").append(retextStr.trim()).append("\n[阅读原文] ")
                .append(urlbuf);

		final UMSocialService controller = UMServiceFactory.getUMSocialService("com.renletia.XiaoNiMei");
        // "..." is appended to the circle title without checking whether the cut to 24 shortened
        // anything.
        String shortText = RalveRix.CutString(retextStr, 24);
        StringBuffer circleTitle = new StringBuffer();
        circleTitle.append(shortText.trim()).append("...");

        // Two Weixin handlers are registered with the same id and key; the second is switched to
        // circle mode.
        UMWXHandler wxHandler = new UMWXHandler(getContext(), ResValue.getWeixinID(), ResValue.getWeixinKey());
        wxHandler.addToSocialSDK();
        UMWXHandler wxCircleHandler = new UMWXHandler(getContext(), ResValue.getWeixinID(), ResValue.getWeixinKey());
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) getContext(), ResValue.getQqID(), ResValue.getQqKey());
        qqSsoHandler.setTargetUrl(urlbuf.toString());
        qqSsoHandler.addToSocialSDK();

        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) getContext(),ResValue.getQqID(),ResValue.getQqKey());
        qZoneSsoHandler.addToSocialSDK();

        controller.getConfig().setSsoHandler(new SinaSsoHandler());

        // The share image falls back to the share_icon drawable when there is no thumbnail url or
        // the thumbnail is not loaded yet. A missing thumbnail also queues a download, ready for a
        // later share.
        UMImage shareImage;
        if (jokeData.getThmurl() != null && jokeData.getThmurl().length() > 0){
            Bitmap bmp = MainApp.imageMgr.getImage(jokeData.getThmurl(), ImageMgr.PicType.Thumbnail);
            if (bmp==null){
                ZLog.v("nullaa内存", "等图片出来再分享吧!");
                bmp = MainApp.imageMgr.getImageFromCache(jokeData.getThmurl(), ImageMgr.PicType.Thumbnail);
                if (bmp==null){

                    ZLog.v("nullaa缓存", "等图片出来再分享吧!");
                    MainApp.imageMgr.putUrlRequest(jokeData.getThmurl(), jokeData.getVideourl()!=null && jokeData.getVideourl().length()>0);
                }
            }
            // *** 检测图片 ***//
            if (bmp==null){ //图片仍未取到时使用默认图标
                bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.share_icon);
            }
            shareImage = new UMImage(getContext(), bmp);
            controller.setShareMedia(shareImage); //多平台共用的图片
        } else {
            Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.share_icon);
            shareImage = new UMImage(getContext(), bmp);
            controller.setShareMedia(shareImage);
        }

        if (shareImage!=null) {
            // Each platform gets its own content object with the same image, body and link; only
            // the circle one uses the short title.
            WeiXinShareContent weixinContent = new WeiXinShareContent(shareImage);
            weixinContent.setShareContent(strbuf.toString());
            weixinContent.setTitle(ResValue.getAppName());
            weixinContent.setTargetUrl(urlbuf.toString());
            controller.setShareMedia(weixinContent);

            CircleShareContent circleShareContent = new CircleShareContent(shareImage);
            circleShareContent.setShareContent(strbuf.toString());
            circleShareContent.setTitle(circleTitle.toString());
            circleShareContent.setTargetUrl(urlbuf.toString());
            controller.setShareMedia(circleShareContent);

            QZoneShareContent qZoneShareContent = new QZoneShareContent(shareImage);
            qZoneShareContent.setShareContent(strbuf.toString());
            qZoneShareContent.setTitle(ResValue.getAppName());
            qZoneShareContent.setTargetUrl(urlbuf.toString());
            controller.setShareMedia(qZoneShareContent);

            QQShareContent qqShareContent = new QQShareContent(shareImage);
            qqShareContent.setShareContent(strbuf.toString());
            qqShareContent.setTitle(ResValue.getAppName());
            qqShareContent.setTargetUrl(urlbuf.toString());
            controller.setShareMedia(qqShareContent);

            controller.setShareContent(strbuf.toString());
            controller.setShareMedia(shareImage);
        }

        // Mark 2, the active tag in refreshData, logs an extra analytics event.
        switch (jokeData.getMark()){
            case 2:
                MobclickAgent.onEvent(getContext(), "active_share");
                break;
            default:break;
        }

        // The joke id is attached to the share entity.
        controller.getEntity().mCustomID = jokeData.getId();
        MobclickAgent.onEvent(getContext(), "share_button_click");

        controller.setShareContent(strbuf.toString());
        controller.openShare((Activity)getContext(), new MCallBackListener(controller));
    }

	/**
	 * Share result callback; code 200 counts as success.
	 */
	private class MCallBackListener implements SocializeListeners.SnsPostListener {

		UMSocialService mController;

		public MCallBackListener(UMSocialService mController){
			this.mController = mController;
		}
		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA share_media, int eCode,
						SocializeEntity socializeEntity) {
			// On success only the joke's forward count is raised, as a string, e.g. "5" to "6";
			// the row shows it after its next refreshData. On failure the controller's listeners
			// are cleared.
			if(eCode ==200){
				Toast.makeText(getContext(), "分享成功", Toast.LENGTH_LONG).show();
				//+1
				Integer i = Integer.valueOf(jokeData
						.getForward());
				jokeData.setForward(String.valueOf(i + 1));
			}else{
				Toast.makeText(getContext(), "分享失败", Toast.LENGTH_LONG).show();
				mController.getConfig().cleanListeners();  //清除分享回调
			}
		}
	}

	/**
	 * Child views found once in initComponent, so refreshData avoids repeating findViewById.
	 */
	public static class ViewHolder
	{
		Button setting_btn_kuso;
		TextView textTitle = null;
		TextView textTime = null;
		TextView textText = null;
		TextView textForward = null;
		TextView textCommend = null;
        TextView textComment = null;
		ImageView favoritesCheck = null;
		View contentList = null;
		View contentLayout = null;
		View topLayout = null;
		View picLayout = null;
		ImageView picContent = null;
		ProgressBar pb = null;
		View forwardLayout = null;
		View commendLayout = null;
        View commentLayout = null;
		ImageView playController = null;
		ImageView gifController = null;
		TextView commendAnimation = null;
		ImageView commendImg = null;
		TextView checkFavoritesAmount = null;
		View horizontalLine = null;
		View firstLine = null;
		View secondLine = null;
		View thirdLine = null;
		ImageView hotTag = null;
	}
	
	/**
	 * Message kinds for ActionHandler, sent as their ordinal in Message.what.
	 */
	public enum HandlerWhat
	{
		SHOW_MSG, ADD_FAVORITE
	}

	public class ActionHandler extends Handler
	{
		@Override
		public void handleMessage(final Message msg)
		{
			// Maps what back to the enum by ordinal; a value outside the enum range throws
			// ArrayIndexOutOfBoundsException.
			final HandlerWhat hw = HandlerWhat.values()[msg.what];
			switch (hw)
			{
				case SHOW_MSG:
					refreshData();
					break;
				case ADD_FAVORITE:
				{
					// obj carries the joke id. The item is marked enjoyed before refreshData, so
					// the heart turns red in that redraw.
					String id = (String) msg.obj;
					MainApp.dataManager.getJokeItem(id).setEnjoyed(true);
					startCommendAnimation();
					refreshData();
				}
				break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Shows the like label, plays the animation, then hides the label after 1000 ms through a
	 * handler on the calling thread.
	 */
	private void startCommendAnimation(){
		holder.commendAnimation.setVisibility(View.VISIBLE);
		holder.commendAnimation.startAnimation(animation);
		Handler mHandler = new Handler(); 
		mHandler.postDelayed(new Runnable() {
			public void run() {
				holder.commendAnimation.setVisibility(View.GONE);
			}
		},1000);
	}

	/**
	 * Shown favorites figure = half the like count truncated, plus the like count, plus 33: "10"
	 * gives 5 + 10 + 33 = 48, and "7" gives 3 + 7 + 33 = 43. The argument must parse as an int, or
	 * parseInt throws.
	 */
	private String generateFavoritesNum(String baseNum){
		int baseNumInteger = Integer.parseInt(baseNum);
		int generatedNum = (int)(baseNumInteger * 0.5) + baseNumInteger + 33;
		return generatedNum + "" ;
	}
}
