/*
 * Shows the intro screen of the joke test. Its start button builds the shared test manager on a
 * worker thread if none exists; a main-thread handler then opens the test screen and closes this
 * one. Its decline button opens MainActivity or does nothing, depending on two joke_point_tab
 * flags, then resets both flags and closes. Both buttons log which entry point led here, read from
 * the jokePointTestSource preferences.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.RalveRix.ClientLog;
import com.RalveRix.RalveRix;
import com.RalveRix.ZLog;

public final class JokePointMainActivity extends Activity
{
    private static final String TAG = "JokePointMainActivity";

    private ImageView toTestButton;
    private View notToTestLayout;
    private TextView jokeTestWelcomeImage;
    private TextView jokeTestExplainImage1;
    private TextView jokeTestExplainImage2;
    private TextView jokeTestExplainImage3;

    /**
     * Created in onCreate on the main thread, so messages sent from the worker thread are handled
     * there, where starting an activity is allowed.
     */
    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.joke_point_main);

        // 将控件找出来
        toTestButton = (ImageView)findViewById(R.id.to_test_button);
        notToTestLayout = (View)findViewById(R.id.not_to_test_layout);
        jokeTestWelcomeImage = (TextView)findViewById(R.id.joke_test_welcome_image);
        jokeTestExplainImage1 = (TextView)findViewById(R.id.joke_test_explain_image1);
        jokeTestExplainImage2 = (TextView)findViewById(R.id.joke_test_explain_image2);
        jokeTestExplainImage3 = (TextView)findViewById(R.id.joke_test_explain_image3);

        // 测试数据准备完毕之后跳转到测试界面
        handler = new MsgNotificationHandler();

        toTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "toTestButton#onClick");
                // One tap builds one test: a second tap before the test screen opens is ignored.
                toTestButton.setEnabled(false);
                // The manager is built off the main thread. The ready message is sent in both
                // branches, so the test screen opens whether the manager was just built or already
                // existed.
                new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if ( ((MainApp)RalveRix.app).jokePointTestManager == null )
                        {
                            ((MainApp)RalveRix.app).jokePointTestManager = new JokePointTestManager(getApplicationContext());
                        }
                        else {
                            // Reaching this branch means a previous manager was never cleared, and
                            // it is reused unchanged.
                            ZLog.d(TAG, "toTestButton.setOnclickListener#run() Error");
                        }
                        // The message id is not checked; any message counts as "ready".
                        handler.sendEmptyMessage(0);
                    }
                }).start();

                // This lookup runs right after the thread starts, without waiting for it. A
                // missing value reads -1, and values outside -1 to 2 send nothing.
                SharedPreferences sp_source = getSharedPreferences("jokePointTestSource",JokePointMainActivity.this.MODE_PRIVATE);
                int source = sp_source.getInt("source",-1);       //0:start; 1:tab; 2:more

                switch (source) {

                    case -1: ZLog.v("ClientLog", "start_error");
                        break;

                    case 0:
                        ClientLog.createLog().setDatatype("jptest").setDataitem("start").setAttrs("sr","start").send(true);
                        break;

                    case 1:
                        ClientLog.createLog().setDatatype("jptest").setDataitem("start").setAttrs("sr","tab").send(true);
                        break;

                    case 2:
                        ClientLog.createLog().setDatatype("jptest").setDataitem("start").setAttrs("sr","more").send(true);
                        break;
                }
            }
        });

        // notToTestLayout：显示为不，按条件跳转到主界面，并且将测试结束和判别参数重置
        notToTestLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // 获得SP对象
                SharedPreferences sp = getSharedPreferences(
                    "joke_point_tab", JokePointMainActivity.this.MODE_PRIVATE);
                // 如果说不想要进行测试，这种情况下有两种可能：第一种情况是第一次点击“不想”，进行主界面的显示；第二种情况是第二次及以后点击，这个时候什么都不用进行了。
                boolean testFinished = sp.getBoolean("test_finished", false);
                // 我们做出判断，如果是第一种
                if ( !testFinished && sp.getBoolean("test_trend", true) )
                {
                    // Example: on the very first decline neither key exists, so test_finished
                    // reads false, test_trend defaults to true, and MainActivity opens. After the
                    // reset below, both read false and later declines only close the screen. A
                    // completed test sets both to true, which also skips this branch.
                    Intent l_Intent = new Intent(JokePointMainActivity.this, MainActivity.class);
                    JokePointMainActivity.this.startActivity(l_Intent);
                }

                // 将两种参数全部都置为false
                SharedPreferences sp_trend = getSharedPreferences(
                        "joke_point_tab", JokePointMainActivity.this.MODE_PRIVATE);
                // Resetting both flags on every decline means MainActivity opens from here at most
                // once, until a finished test sets them again.
                SharedPreferences.Editor editor_trend = sp_trend.edit();
                editor_trend.putBoolean("test_finished", false);
                editor_trend.putBoolean("test_trend", false);
                editor_trend.commit();
                // 将整个Activity退出
                JokePointMainActivity.this.finish();

                // finish() only schedules the close, so this logging still runs in the same click.
                SharedPreferences sp_source = getSharedPreferences("jokePointTestSource",JokePointMainActivity.this.MODE_PRIVATE);
                int source = sp_source.getInt("source",-1);       //0:start; 1:tab; 2:more

                switch (source) {

                    case -1: ZLog.v("ClientLog", "ignore_error");
                        break;

                    case 0:
                        ClientLog.createLog().setDatatype("jptest").setDataitem("ignore").setAttrs("sr","start").send(true);
                        break;

                    case 1:
                        ClientLog.createLog().setDatatype("jptest").setDataitem("ignore").setAttrs("sr","tab").send(true);
                        break;

                    case 2:
                        ClientLog.createLog().setDatatype("jptest").setDataitem("ignore").setAttrs("sr","more").send(true);
                        break;
                }

            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private class MsgNotificationHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Finishing after the start removes the intro from the back stack, so pressing back on
            // the test screen does not return here.
            Intent intent = new Intent(JokePointMainActivity.this, JokePointActivity.class);
            startActivity(intent);
            JokePointMainActivity.this.finish();
        }
    }
}
