/*
 * Runs the joke test screen. Each joke comes from the application-wide test manager and is shown
 * with an optional asset image. Either button moves on to the next joke, and the commend button
 * also adds one point. Once the manager's cursor reaches MAX_NUMBER, a tap records completion in
 * the joke_point_tab preferences and opens the result screen with the manager's class value. The
 * current joke survives a configuration change through the retained instance, while the manager is
 * cleared only when the screen really finishes.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.RalveRix.RalveRix;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the test jokes one at a time from the shared jokePointTestManager. onDestroy clears that
 * manager when the screen is closed, so the next start from the intro screen builds a fresh one.
 */
public class JokePointActivity extends Activity
{

    public static final String TAG = "JokePointActivity";

    /**
     * view 声明
     */
    private TextView name;
    private TextView content;
    private ImageView image;
    private TextView number;
    private ImageView stepIt;
    private ImageView commendIt;

    /**
     * Bitmap decoded for the current image joke. update() recycles it before decoding the next
     * one, so at most one is held at a time.
     */
    private Bitmap imageBitmap;

    /**
     * Joke now on screen; onRetainNonConfigurationInstance hands it to the recreated activity
     * after a rotation.
     */
    private JokeTestEntity jokeTestEntity;

    private ImageView returnButton;

    /**
     * Scrolling container for the joke text; update() scrolls it back to the top so a new joke is
     * not shown halfway down.
     */
    private ScrollView overlay;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joke_point);

        name = (TextView)findViewById(R.id.name);
        content = (TextView)findViewById(R.id.content);
        image = (ImageView)findViewById(R.id.image);
        number = (TextView)findViewById(R.id.number);
        stepIt = (ImageView)findViewById(R.id.step_it);
        commendIt = (ImageView)findViewById(R.id.commend_it);
        overlay = (ScrollView)findViewById(R.id.overlay);

        // 进行初绘的时候，首先得到当前的笑话；只是重建（如旋转）时仍显示重建前的那道
        jokeTestEntity = (JokeTestEntity) getLastNonConfigurationInstance();
        if (jokeTestEntity == null)
        {
            jokeTestEntity = ((MainApp)RalveRix.app).jokePointTestManager.next();
        }
        returnButton = (ImageView)findViewById(R.id.back_title_favorite);

        // update() reads jokeTestEntity, so next() has to run first. The manager is non-null here
        // because the intro screen only starts this activity after creating it, and onDestroy
        // keeps it while the screen is only recreated.
        update();
        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        stepIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same bound as the commend button: below MAX_NUMBER another joke is
                // fetched, otherwise the test ends. Skipping adds no score.
                if (((MainApp)RalveRix.app).jokePointTestManager.getCursor() < JokePointTestManager.MAX_NUMBER)
                {
                    jokeTestEntity = ((MainApp)RalveRix.app).jokePointTestManager.next();
                    update();
                }
                else
                {
                    Log.d(TAG, "TEST IS OVER");

                    // Setting both flags true makes the intro screen's decline button skip opening
                    // MainActivity on its next tap; that button then resets both flags to false.
                    SharedPreferences sp_trend = getSharedPreferences(
                            "joke_point_tab", JokePointActivity.this.MODE_PRIVATE);
                    SharedPreferences.Editor editor_trend
                            = sp_trend.edit();
                    editor_trend.putBoolean("test_trend", true);
                    editor_trend.putBoolean("test_finished", true);
                    editor_trend.commit();

                    Log.d(TAG, "CLASS IS" + ((MainApp)RalveRix.app).jokePointTestManager.getJokePointClass() );
                    Intent i = new Intent(JokePointActivity.this, JokePointResultActivity.class);
                    i.putExtra("class", ((MainApp)RalveRix.app).jokePointTestManager.getJokePointClass());
                    startActivity(i);
                    MobclickAgent.onEvent(JokePointActivity.this, "xiaohua_recommend_btn_complete");
                    // getJokePointClass has already been read into the intent, so clearing the
                    // manager in onDestroy after this finish does not affect the result screen.
                    finish();
                }
            }
        });

        commendIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each commend adds one point before the next joke is fetched, so the score counts
                // commended jokes.
                if (((MainApp)RalveRix.app).jokePointTestManager.getCursor() < JokePointTestManager.MAX_NUMBER)
                {
                    ((MainApp)RalveRix.app).jokePointTestManager.addScore(1);

                    jokeTestEntity = ((MainApp)RalveRix.app).jokePointTestManager.next();
                    update();
                }
                else
                {
                    SharedPreferences sp_trend = getSharedPreferences(
                            "joke_point_tab", JokePointActivity.this.MODE_PRIVATE);
                    SharedPreferences.Editor editor_trend
                            = sp_trend.edit();
                    editor_trend.putBoolean("test_trend", true);
                    editor_trend.putBoolean("test_finished", true);
                    editor_trend.commit();

                    Log.d(TAG, "TEST IS OVER");

                    ((MainApp)RalveRix.app).jokePointTestManager.addScore(1);
                    Intent i = new Intent(JokePointActivity.this, JokePointResultActivity.class);
                    i.putExtra("class", ((MainApp)RalveRix.app).jokePointTestManager.getJokePointClass());
                    startActivity(i);
                    finish();
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.view_favorites, menu);
        return true;
    }

    /**
     * 更新显示
     */
    private void update()
    {
        recycle();

        overlay.scrollTo(0, 0);
        content.setText(jokeTestEntity.getContent());
        // The label shows getCursor() plus one, so a cursor of 0 reads No.1.
        number.setText("No." + (((MainApp)RalveRix.app).jokePointTestManager.getCursor() + 1));

        // Only type "2" jokes carry an image, which is opened from the app assets by the path the
        // entity stores.
        if(jokeTestEntity.getType().equals("2")){

            try {
                InputStream imageStream = getAssets().open(jokeTestEntity.getImagePositon());
                imageBitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
            } catch (IOException e) {
                Log.d(TAG, "update#解析图片出现错误");
            }

            // If opening or decoding failed, imageBitmap is still null after recycle(), so the
            // view is given null and shows no image while staying visible.
            image.setImageBitmap(imageBitmap);

            image.setVisibility(View.VISIBLE);
        }
        else{
            image.setVisibility(View.GONE);
        }
    }

    private void recycle()
    {
        // The null and isRecycled checks make repeat calls harmless. Nulling the field keeps a
        // recycled bitmap from being handed to the view again.
        if(imageBitmap!=null&&!imageBitmap.isRecycled()){
            imageBitmap.recycle();
            imageBitmap = null;
        }
    }

    /*关闭Activity*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen, so onDestroy sees isFinishing() and drops the shared manager.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Returning the entity lets onCreate show the same joke after a rotation instead of
        // calling next() and skipping one.
        return jokeTestEntity;
    }

    @Override
    protected void onDestroy()
    {
        // Clearing the manager makes the intro screen's null check build a new test next time. A
        // screen that is only recreated (rotation) keeps it for its new instance.
        super.onDestroy();
        if (isFinishing())
        {
            ((MainApp)RalveRix.app).jokePointTestManager = null;
        }
    }
}
