/*
 * Lists the jokes the user commented on, read through DBFavoritesService, or shows a "no
 * favorites" text instead when there are none. onCreate queries both the joke data and the ids of
 * the commented jokes and hands both to a JokeListAdapter. Read-mode changes from Setting restyle
 * the title, divider line, list and empty-state text. The database helper stays open from onCreate
 * until onDestroy, which closes it and removes the read-mode listener.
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

public class MyCommendActivity extends Activity implements Setting.ISettingReadMode {
    private ListView mJokeList;
    private JokeListAdapter mJokeAdapter = null;
    private ImageView mBackView;
    /**
     * Ids of the commented jokes, given to the adapter together with the joke list.
     */
    private List<Integer> mJoakeIDs;
    private View mViewTitle;
    private TextView mHasFavorites;
    private View mViewLine;
    private View commendRoot;
    private DBFavoritesService dsh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_commend);
        mJokeList     = (ListView)findViewById(R.id.favorites_joke_list);
        mBackView     = (ImageView)findViewById(R.id.back_title_favorite);
        mViewTitle    = findViewById(R.id.rl_tab_favorites);
        mViewLine     = findViewById(R.id.rl_tab_favorites_line);
        mHasFavorites = (TextView)findViewById(R.id.text_has_no_favorites);
        commendRoot   = (View) findViewById(R.id.my_commend_root);
        Setting.getIntence().addReadViewSetting(this);
        dsh = new DBFavoritesService(this);
        List<JokeData> jokes = dsh.getDiscussJoke();
        mJoakeIDs = dsh.getDisscussJokeIDFromMyCommend();
        // With no jokes, the empty-state text is shown and the list is made INVISIBLE, so it keeps
        // its place in the layout.
        if (jokes.size() == 0) {
            mHasFavorites.setVisibility(View.VISIBLE);
            mJokeList.setVisibility(View.INVISIBLE);
        } else {
            mHasFavorites.setVisibility(View.INVISIBLE);
            mJokeList.setVisibility(View.VISIBLE);
            if (jokes != null) {
                // Builds the adapter from both the joke list and the id list and attaches it to
                // the list view.
                if (mJokeAdapter != null) {
                    mJokeAdapter.setItemList(jokes);
                } else {
                    mJokeAdapter = new JokeListAdapter(MyCommendActivity.this, jokes, mJoakeIDs);
                    mJokeList.setAdapter(mJokeAdapter);
                }
            }
        }

        // Broadcast after the views are found so that onReadModeChange has its targets. It also
        // restyles every other registered listener.
        Setting.getIntence().notifyReadModeChange(Setting.getIntence().getReadMode());
        mBackView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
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
    public void onReadModeChange(int mode) {
        // The root keeps all_background_color in both modes. Night mode uses tab_night for the
        // title and divider line and the night title drawable behind the list and the empty-state
        // text.
        if (mode == Setting.READ_MODE_DAY) {
            commendRoot.setBackgroundResource(R.color.all_background_color);
            mViewTitle.setBackgroundResource(R.drawable.title_read_mode_day);
            mViewLine.setBackgroundResource(R.drawable.title_read_mode_day);
            mHasFavorites.setBackgroundResource(R.color.more_activity_item_background);
            mJokeList.setBackgroundResource(R.color.all_background_color);
            mHasFavorites.setTextColor(Color.BLACK);
        } else {
            commendRoot.setBackgroundResource(R.color.all_background_color);
            mViewTitle.setBackgroundResource(R.color.tab_night);
            mViewLine.setBackgroundResource(R.color.tab_night);
            mHasFavorites.setBackgroundResource(R.drawable.title_read_mode_night);
            mJokeList.setBackgroundResource(R.drawable.title_read_mode_night);
            mHasFavorites.setTextColor(Color.WHITE);
            
        }
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database is closed after the framework's own onDestroy, and the read-mode listener
		// is removed last.
		dsh.closeDB();
		Setting.getIntence().removeScreenSetting(this); // the screen, its views, list rows and list adapters
	}


}
