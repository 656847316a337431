/*
 * Shows the user's favorite jokes, read from DBFavoritesService, in a list, or a placeholder text
 * when there are none. The activity subscribes to Setting for read-mode changes and then
 * rebroadcasts the current mode, so its own day or night colours are applied as soon as it is
 * created. The database helper opened in onCreate is closed in onDestroy, where the activity also
 * calls Setting's removeScreenSetting.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.RalveRix.XiaoNiMei.JokeData;

import java.util.List;

public class FavoritesActivity extends Activity implements
		Setting.ISettingReadMode {

	/**
	 * Created on the first non-empty load, together with the jokes and their ids.
	 */
	private JokeListAdapter mJokeAdapter = null;
	private DBFavoritesService dsh;
	private ListView mJokeList;
	private ImageView mBackView;
	private TextView mHasFavorites;
	private View favoriteRoot;
	private View mViewTitle;
	private View mViewLine;

	/**
	 * Favorite ids from the database, handed to the adapter along with the jokes.
	 */
	private List<Integer> mJoakeIDs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_favorites);

		mJokeList = (ListView) findViewById(R.id.favorites_joke_list);
		mBackView = (ImageView) findViewById(R.id.back_title_favorite);
		mViewTitle = (View) findViewById(R.id.rl_tab_favorites);
		mViewLine = (View) findViewById(R.id.rl_tab_favorites_line);

		mHasFavorites = (TextView) findViewById(R.id.text_has_no_favorites);

		favoriteRoot = findViewById(R.id.favorite_root);
		// 订阅阅读模式的修改消息
		Setting.getIntence().addReadViewSetting(this);

		// Kept as a field so onDestroy can close the same database connection.
		dsh = new DBFavoritesService(this);
		List<JokeData> mJoakes = dsh.getFavoritesJoke();

		mJoakeIDs = dsh.getFavoritesJokeID();

		// With no favorites the placeholder is shown and the list is hidden.
		if (mJoakes.size() == 0) {
			mHasFavorites.setVisibility(View.VISIBLE);
			mJokeList.setVisibility(View.INVISIBLE);// 应该是invisbe 而不是 GONE

		} else {
			mHasFavorites.setVisibility(View.INVISIBLE);
			mJokeList.setVisibility(View.VISIBLE);
			if (mJoakes != null) {

				if (mJokeAdapter != null) {
					mJokeAdapter.setItemList(mJoakes);
				} else {
					mJokeAdapter = new JokeListAdapter(this, mJoakes,
							mJoakeIDs);
					mJokeList.setAdapter(mJokeAdapter);
				}

			}
		}

		// Must follow registration and all findViewById calls, because this rebroadcast calls
		// onReadModeChange on this activity, which uses those views.
		Setting.getIntence().notifyReadModeChange(
				Setting.getIntence().getReadMode());

		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FavoritesActivity.this.finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.view_favorites, menu);
		return true;
	}

	@Override
	public void onReadModeChange(int readMode) {
		// Day mode paints the title and line with a drawable; night mode uses the night tab colour
		// instead.
		if (readMode == Setting.READ_MODE_DAY) {
			favoriteRoot.setBackgroundResource(R.color.all_background_color);

			mViewTitle.setBackgroundResource(R.drawable.title_read_mode_day);
			mViewLine.setBackgroundResource(R.drawable.title_read_mode_day);

			mJokeList.setBackgroundResource(R.color.all_background_color);
			mHasFavorites
					.setBackgroundResource(R.color.more_activity_item_background);
			mHasFavorites.setTextColor(Color.BLACK);
		} else {
			// Night mode changes only the placeholder's text colour, not its background.
			favoriteRoot
					.setBackgroundResource(R.color.all_background_color_night);
			mViewTitle.setBackgroundColor(getResources().getColor(
					R.color.tab_night));
			mViewLine.setBackgroundColor(getResources().getColor(
					R.color.tab_night));

			mJokeList
					.setBackgroundResource(R.drawable.title_read_mode_night);
			mHasFavorites.setTextColor(Color.WHITE);
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// dsh was assigned in onCreate, so it is set by the time onDestroy runs.
		dsh.closeDB();
		Setting.getIntence().removeScreenSetting(this); // the screen, its views, list rows and list adapters

	}
}
