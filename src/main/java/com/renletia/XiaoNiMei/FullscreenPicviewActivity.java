/*
 * Shows a remote picture or video full-screen in a WebView. For a picture, the intent's URL is
 * hashed to a private file name. If that file exists, the bundled HTML page loads at once;
 * otherwise a DownloadThread fills the file and posts codes to a main-thread Handler, which drives
 * the spinner, the warning text and the save button and reloads the page when the file is
 * complete. After each page load, a JavaScript call hands the page the local file path, and the
 * save button copies the cached file to external storage on a PicTransfer thread. A volatile
 * isClosed flag, set in onDestroy, tells the worker threads and the handler to stop touching the
 * released WebView.
 */
package com.renletia.XiaoNiMei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RalveRix.Ad.ScreenAd;
import com.RalveRix.RalveRix;
import com.RalveRix.ZLog;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.renletia.XiaoNiMei.ad.AFPInterstitialAd;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

@SuppressLint("NewApi")
public class FullscreenPicviewActivity extends Activity implements AFPInterstitialAd.InsertListener {
  /**
   * Codes that sendMessage posts and handleMessage switches on; the two DOWNLOAD_TIME codes only
   * change the warning text.
   */
  private static final int ON_DOWNLOADED = 0;
  private static final int ON_DOWNLOAD_CHANGED = 1;
  private static final int ON_DOWNLOAD_BEGIN = 2;
  private static final int ON_TRANSFER_OVER = 3;
  private static final int DOWNLOAD_TIME_5S = 4;
  private static final int DOWNLOAD_TIME_20S = 5;
  private static final int ON_DOWNLOAD_FAILED = 6;
  /**
   * Remote address from the intent's "url" extra; for pictures it is trimmed before hashing, and
   * getPicName also derives the saved copy's name from it.
   */
  private String url = null;
  /**
   * Absolute path of the cached picture in the app's files directory; the page's change() function
   * receives it, and the save button checks it exists.
   */
  private String fpath = null;
  /**
   * Cache file name, used with openFileOutput, openFileInput and getFileStreamPath so that every
   * launch for the same URL reuses one file.
   */
  private String fname = null;
  private String fu = null;
  /**
   * Holds one image URL and exposes it to page JavaScript through the annotated getter.
   */
  class ImageUrlCallback extends JavascriptCallback {
    private String url;

    ImageUrlCallback(String imgUrl) {
      url = imgUrl;
    }

    @JavascriptInterface
    public String getUrl() {
      return url;
    }

    @JavascriptInterface
    public void hideProgress() {
      if (handler != null) {
      }
    }
  }

  /**
   * True only when the picture had to be downloaded; it makes ON_DOWNLOADED load the page once
   * more before the cache-clearing reload.
   */
  private boolean first = false;
  private boolean video = false;
  private Handler handler = null;
  private WebView webView = null;
  private ProgressBar procBar = null;
  private TextView WarnText = null;
  private PowerManager.WakeLock wklk = null;
  private RelativeLayout root = null;
  private boolean isClick = false;
  /**
   * Touch-down coordinates used by the tap test in the touch listener.
   */
  private float x;
  private float y;
  /**
   * Holds the touch-down time in ms, then is overwritten with the press duration on release.
   */
  private long internal = 0;

  /**
   * Volatile because onDestroy sets it on the main thread while DownloadThread reads it in its
   * copy loop.
   */
  private volatile boolean isClosed = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fullscreen_picview);
    SharedPreferences data = getSharedPreferences("applistData",
        Context.MODE_PRIVATE);
    String id = getString(R.string.insert_id);
    ViewGroup container = (ViewGroup) this.findViewById(R.id.nat);
    // Binds the interstitial to the layout's ad container and routes its callbacks to the empty
    // listener methods below.
    afpInterstitialAd.setupInsertMMU(container, id, this);
    afpInterstitialAd.setListener(this);
    baiduInterstitialAdInit();
    // Created on the main thread before any sendMessage call here, so handleMessage runs on the UI
    // thread and may touch views; sendMessage drops codes while this is still null.
    handler = new Handler() {
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case ON_DOWNLOADED:
            // Without this check a download finishing after close would call loadUrl on a
            // destroyed, nulled WebView.
            if (isClosed) // onDestroy has already released webView
              break;
            if (procBar != null) {
              procBar.setVisibility(View.GONE);
            }
            WarnText.setVisibility(View.GONE);
            if (!video) {
              ImageButton ib = (ImageButton) findViewById(R.id.fullpic_save);
              ib.setVisibility(View.VISIBLE);
            }

            fu = "file:///android_asset/index.html";
            if (first)
              webView.loadUrl(fu);
            fu = "file:///android_asset/index.html";

            // 先清理原来的
            webView.clearCache(true);
            // Reloads the bundled page with the cache cleared so that onPageFinished runs again
            // and passes the now-complete file to change().
            webView.removeAllViews();
            webView.loadUrl(fu);
            break;
          case ON_DOWNLOAD_CHANGED:
            break;
          case ON_DOWNLOAD_BEGIN:
            if (procBar != null) {
              procBar.setVisibility(View.VISIBLE);
            }
            WarnText.setVisibility(View.VISIBLE);
            break;
          case ON_TRANSFER_OVER:
            RalveRix.showToast("下载成功，请到SD卡中MeiZi文件夹中查看！");
            break;
          case DOWNLOAD_TIME_5S:
            WarnText.setText("客官请稍等片刻，妹子正在抓紧搬运笑料");
            break;
          case ON_DOWNLOAD_FAILED: // falls through: the spinner goes, the advice stays
            if (procBar != null) {
              procBar.setVisibility(View.GONE);
            }
          case DOWNLOAD_TIME_20S:
            WarnText.setText("当前网络状况不佳，请客官稍后再试！");
            break;
        }
      }
    };
    IntentFilter dlfilter = new IntentFilter(
        "android.intent.action.DOWNLOAD_COMPLETE");

    url = getIntent().getStringExtra("url");
    video = getIntent().getBooleanExtra("video", false);
    if (!video) {
      // The save button exists only for pictures; videos are streamed and leave no local file to
      // copy.
      ImageButton ib = (ImageButton) findViewById(R.id.fullpic_save);
      ib.setOnClickListener(new View.OnClickListener() {
        // the ~man~ has pressed "保存到SD卡" button
        @Override
        public void onClick(View view) {
          ZLog.v("fullpic", "save pressed");
          try {
            // 查看SD卡是否已经挂载
            if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
              // The folder is created on first save; mkdir's result is not checked, so a failed
              // create shows up later as a copy failure.
              String MeiZiPath = Environment.getExternalStorageDirectory()
                  + "/MeiZi";
              File MeiZiFile = new File(MeiZiPath);
              if (!MeiZiFile.exists()) {
                MeiZiFile.mkdir();
              }

              // fpath is assigned further down in onCreate, which returns before any click can be
              // delivered.
              File source = new File(fpath);
              File destination = new File(MeiZiPath + "/" + getPicName());

              // When the cached file does not exist yet, the click does nothing and shows no
              // toast.
              if (source.exists()) {
                // A picture whose named copy already exists is refused, so each URL is saved to
                // the folder at most once.
                if (!destination.exists()) {
                  RalveRix.showToast("开始下载！");
                  Thread t = new Thread(new PicTransfer());
                  t.start();
                } else {
                  RalveRix.showToast("/MeiZi文件夹中已存在此图片！");
                }
              }
            } else {
              RalveRix.showToast("未安装SD卡！");
            }
          } catch (Exception e) {
            RalveRix.showToast("保存图片到SD卡失败！");
          }

        }
      });

    }
    // 界面
    procBar = (ProgressBar) findViewById(R.id.fullpicProgress);
    WarnText = (TextView) findViewById(R.id.warn);
    webView = (WebView) findViewById(R.id.fullscreen_pic);
    webView.setDrawingCacheEnabled(true);
    // 得支持js
    webView.getSettings().setJavaScriptEnabled(true);
    // 可用JS自动开Windows
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.requestFocus();
    // 启用插件
    webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    // Calls setPluginsEnabled(boolean) by reflection, so the call works only where the settings
    // class has that method; any failure is printed and ignored.
    try {
      @SuppressWarnings("rawtypes")
      java.lang.Class[] paraTypes = new java.lang.Class[1];
      paraTypes[0] = java.lang.Boolean.TYPE;
      java.lang.reflect.Method setPluginsEnabled = webView.getSettings().getClass().getMethod("setPluginsEnabled",
          paraTypes);
      java.lang.Object[] parameters = new java.lang.Object[1];
      parameters[0] = true;
      setPluginsEnabled.invoke(webView.getSettings(), parameters);
    } catch (Exception e) {
      e.printStackTrace();
    }

    webView.setWebChromeClient(new WebChromeClient());
    if (!video) {
      webView.setWebViewClient(new WebViewClient() {
        public void onPageFinished(WebView view, String url) {
          // Runs after every page load, including the reload in ON_DOWNLOADED, and passes the
          // cache path quoted as a JavaScript string.
          webView.loadUrl("javascript:change('" + fpath + "')");
        }

        public void onLoadResource(WebView view, String url) {
          super.onLoadResource(view, url);
        }
      });
    }

    // 加载图片
    try {
      if (video) {
        webView.setWebViewClient(new WebViewClient() {
          // Returning true after loading the link in this view keeps navigation inside the
          // activity.
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            view.loadUrl(url);
            return true;
          }
        });
        webView.loadUrl(url);
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕变暗不停止播放视频

        // The ad waits two seconds on a background thread; onPostExecute then shows it on the main
        // thread.
        if( !AdOCManager.getInstance().isCloseAd ) { // 热屏广告全局控制
          sad = new ScreenAd(this, webView);
          //延时
          new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
              try {
                Thread.sleep(2000);
              } catch (Exception e) {

              }
              return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
              super.onPostExecute(aVoid);
              sad.showInterstitial();
            }
          }.execute();
        }
      } else {
        // 本地资源获取,只支持assets目录下文件
        fu = "file:///android_asset/index.html";
        ZLog.d("全屏图片", "图片URL:" + url);
        // 适合浏览器窗口
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 文件保存在包_img里
        url = url.trim();
        // The name is "_img" followed by the md5sum of the URL bytes, so it stays the same across
        // launches for the same address.
        fname = "_img" + RalveRix.md5sum(url.getBytes());
        fname = fname.trim();
        fpath = getFilesDir().getPath() + "/" + fname;
        fpath = fpath.trim();
        // On a cache hit, ON_DOWNLOADED is queued and handled after onCreate returns, so the page
        // loads twice, once here and once in the handler.
        if (getFileStreamPath(fname).exists()) {
          webView.loadUrl(fu);
          sendMessage(ON_DOWNLOADED);
        } else {
          // 开始下载并显示文字
          first = true;
          sendMessage(ON_DOWNLOAD_BEGIN);
          Thread t = new Thread(new DownloadThread());
          // As a daemon thread, the download does not keep the process alive on its own.
          t.setDaemon(true);
          t.start();
        }
      }
    } catch (Exception e) {
      ZLog.e("全屏图片", "全屏图片加载异常:" + e.toString());
    }

    root = (RelativeLayout) this.findViewById(R.id.root);

    // 点击后自动消失 注意仅对图片加载 视频为在线播放因而不支持此项
    webView.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (!video) {

          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:  //按下去
              // x,y为点下去的坐标；
              x = event.getX();
              y = event.getY();
              internal = System.currentTimeMillis();
              return false;
            case MotionEvent.ACTION_UP:  //抬起手指
              break;
            default:
              return false;
          }

          // Example: a press at (100, 200) and a release at (103, 198) 250 ms later gives
          // differences of -3 and 2 and a duration of 250, so the screen closes; a release at
          // (110, 200) fails the x test and does not close it.
          internal = System.currentTimeMillis() - internal;
          // A tap is a release within 5 px of the press on both axes and more than 100 ms after
          // it, and it closes the screen.
          if (x - event.getX() <= 5 && x - event.getX() >= -5 && y - event.getY() <= 5 && y - event.getY() >= -5 && internal > 100) {
            FullscreenPicviewActivity.this.finish();
          }
        }
        return false;
      }

    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.e("message", "onDestroy");

    // The WebView is detached from the root layout before it is destroyed; the handler checks
    // isClosed, set afterwards, before it uses the view.
    if (webView != null) {
      root.removeAllViews();
      webView.clearCache(true);
      webView.removeAllViews();
      webView.destroy();
      webView = null;
    }
    isClosed = true;
    if (sad != null)
      sad.removeInterstitial();
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
    // Pauses the WebView, so video playback stops while the activity is in the background.
    webView.onPause();

  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (this.sad != null)
      this.sad.changeCurrentActivity(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    SharedPreferences data = getSharedPreferences("applistData",
        Context.MODE_PRIVATE);
    // The preference is stored as a string; only "1" shows the interstitial, and a non-numeric
    // value makes parseInt throw.
    String isAdHide = data.getString("isAdHide", "0");
    if (Integer.parseInt(isAdHide) == 1) {
      afpInterstitialAd.showInterstitialAd();//展示
    }
    MobclickAgent.onResume(this);
    webView.onResume();

  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  // 方便发送消息
  private void sendMessage(int what) {
    // Each code goes into a fresh handler message, so worker threads never touch views directly.
    if (handler != null) {
      Message msg = handler.obtainMessage();
      msg.what = what;
      handler.sendMessage(msg);
    }
  }

  class DownloadThread implements Runnable {

    BufferedInputStream dis = null;
    BufferedOutputStream fos = null;

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
      // 下载耗时过长时提示网络状况
      try {
        // Start time for the slow-network warnings checked after every chunk.
        long time = System.currentTimeMillis();
        URL uurl = new URL(url);
        URLConnection conn = uurl.openConnection();
        conn.connect();
        dis = new BufferedInputStream(conn.getInputStream());
        FileOutputStream fileOutputStream = openFileOutput(fname,
            MODE_PRIVATE);
        fos = new BufferedOutputStream(fileOutputStream);
        byte[] buffer = new byte[1024 * 10];
        int count = 0;

        boolean warnshowed5 = false;
        boolean warnshowed20 = false;

        // read returns -1 at the end of the stream, which ends the loop; closing the activity also
        // breaks out early, leaving a partial file that is deleted below.
        while ((count = dis.read(buffer)) > 0) {
          if (isClosed)
            break;
          fos.write(buffer, 0, count);
          Log.e("count", String.valueOf(count));
          // Example: chunks after 3 s and 7 s each post DOWNLOAD_TIME_5S; the first chunk after 10
          // s posts DOWNLOAD_TIME_20S once, and warnshowed20 then stops all further warnings.
          if (!warnshowed20 && (System.currentTimeMillis() - time) > 2000) {
            if (warnshowed5 && (System.currentTimeMillis() - time) > 10000) {
              sendMessage(DOWNLOAD_TIME_20S);
              warnshowed20 = true;
            } else {
              sendMessage(DOWNLOAD_TIME_5S);
              warnshowed5 = true;
            }
          }
        }
        fos.flush();
        fos.close();
        fos = null;

        dis.close();
        dis = null;
        // The file counts as cached only when the stream was read to its end while the activity
        // was still open.
        if (!isClosed) // 如果已关闭界面，则不提示下载文件完成
          sendMessage(ON_DOWNLOADED);
        else {
          File f = getFileStreamPath(fname);
          if (f != null)
            f.delete();
        }
      } catch (Exception e) {
        e.printStackTrace();
        // The partial file must not count as a cached picture, and the user is told to try later.
        getFileStreamPath(fname).delete();
        sendMessage(ON_DOWNLOAD_FAILED);
      } finally {
        // Closes the streams left open when an exception skipped the normal close path above.
        if (dis != null) {
          try {
            dis.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        if (fos != null) {
          try {
            fos.close();
          } catch (IOException e) {
            e.printStackTrace();
            if (this != null) {
              File f = getFileStreamPath(fname);
              if (f != null)
                f.delete();
            }
          }
        }
      }
    }

  }

  // 防止文件重名，提取后缀
  private String getPicName() {
    // Keeps the URL's last dot-suffix in lower case; for example, ".../b.JPG" becomes the md5 of
    // the URL plus ".jpg". A URL with no dot makes substring(-1) throw, and the save click handler
    // catches that and reports the save as failed.
    int suffixPosition = url.lastIndexOf(".");
    String suffix = url.substring(suffixPosition).toLowerCase();
    return RalveRix.md5sum(url.getBytes()) + suffix;
  }

  // 图片转移,后缀和原来相同
  class PicTransfer implements Runnable {

    FileInputStream fis = null;
    FileOutputStream fos = null;

    @Override
    public void run() {
      // Copies the private cache file to the external folder in 1 KB chunks, then broadcasts a
      // media-scan request so the gallery sees the new file.
      File destination = new File(Environment.getExternalStorageDirectory() + "/MeiZi/" + getPicName());

      try {
        fis = openFileInput(fname);
        fos = new FileOutputStream(destination);
        byte[] buffer = new byte[1024];
        int count = 0;
        while ((count = fis.read(buffer)) > 0) {
          fos.write(buffer, 0, count);
        }
        fos.close();
        fis.close();

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(destination);
        intent.setData(uri);
        sendBroadcast(intent);
        fos = null;
        fis = null;
        sendMessage(ON_TRANSFER_OVER);
      } catch (Exception e) {
        // 删除建立的文件
        if (destination.exists() && destination != null) {
          destination.delete();
        }
      } finally {
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException e) {
            if (destination.exists() && destination != null) {
              destination.delete();
            }
          }
        }
        if (fos != null) {
          try {
            fos.close();
          } catch (IOException e) {
            if (destination.exists() && destination != null) {
              destination.delete();
            }
          }
        }
      }

    }
  }

  private InterstitialAD iad = null;

  /**
   * Creates the interstitial lazily on first use; showAD and showAsPopup both reuse it and
   * register a new listener before each load.
   */
  private InterstitialAD getIAD() {
    if (iad == null) {
      iad = new InterstitialAD(this, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");
    }
    return iad;

  }

  //最普通的插屏广告
  private void showAD() {
    // 设置广告监听器
    getIAD().setADListener(new AbstractInterstitialADListener() {

      @Override
      public void onNoAD(int arg0) {
        Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + arg0);
      }

      @Override
      public void onADReceive() {
        Log.i("AD_DEMO", "onADReceive");
        // Shows the ad only after it has been received, because loadAD completes asynchronously.
        iad.show();
      }

    });
    // 调用loadAD()方法以加载插屏广告
    iad.loadAD();
  }

  //以窗口悬浮广告
  private void showAsPopup() {
    // 设置广告监听器
    getIAD().setADListener(new AbstractInterstitialADListener() {

      @Override
      public void onNoAD(int arg0) {
        Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + arg0);
      }

      @Override
      public void onADReceive() {
        iad.showAsPopupWindow();
      }

    });
    // 加载广告
    iad.loadAD();
  }

  //关闭窗口悬浮广告
  private void closeAsPopup() {
    // Does nothing when no interstitial was ever created.
    if (iad != null)
      iad.closePopupWindow();
  }

  //----- 插屏广告平台
  InterstitialAd interAd;
  /**
   * onAdReady shows the ad only while this is true and then clears it, so each request shows at
   * most one ad.
   */
  boolean showBaiduInterstitialAd = false;
  private AFPInterstitialAd afpInterstitialAd = new AFPInterstitialAd();
  private ScreenAd sad = null;

  /**
   * Callbacks from the interstitial set up in onCreate; they react to nothing, and the two boolean
   * ones return false.
   */
  @Override
  public void onInitFinish() {

  }

  @Override
  public void onInterstitialCloseAd(boolean dueToAutomaticClosing) {

  }

  @Override
  public boolean onInterstitialClickCloseButton() {
    return false;
  }

  @Override
  public void onShowInterstitialScreen() {

  }

  @Override
  public void onInterstitialClickAd() {

  }

  @Override
  public void onInterstitialReadyed() {

  }

  @Override
  public void onInterstitialFailed() {

  }

  @Override
  public boolean onInterstitialStaleDated() {
    return false;
  }

  /**
   * Creates the interstitial and starts its first load; the listener loads the next ad whenever
   * one is dismissed, so one is ready for the next request.
   */
  private void baiduInterstitialAdInit() {
    String adPlaceId = "YOUR_BAIDU_AD_PLACE_ID";

    interAd = new InterstitialAd(this, adPlaceId);
    interAd.setListener(new InterstitialAdListener() {
      @Override
      public void onAdReady() {
        Log.i("InterstitialAd", "onAdReady");
        // 对于静态插屏（非视频贴片插屏），一定要在调用show之前，先调用isAdReady()判断广告是否ready
        if (interAd.isAdReady() && showBaiduInterstitialAd) {
          Log.i("InterstitialAd", "aaaaa___show ad");
          interAd.showAd(FullscreenPicviewActivity.this);
          showBaiduInterstitialAd = false;
        }
      }

      @Override
      public void onAdPresent() {
        Log.i("InterstitialAd", "onAdPresent");
      }

      @Override
      public void onAdFailed(String reason) {
        Log.i("InterstitialAd", "onAdFailed");
      }

      @Override
      public void onAdDismissed() {
        Log.i("InterstitialAd", "onAdDismissed");
        // 一般在这个函数的实现中要再次调用loadAd，来载入下一次要显示的广告内容
        interAd.loadAd();
      }

      @Override
      public void onAdClick(InterstitialAd arg0) {
        Log.i("InterstitialAd", "onAdClick");
      }

    });
    interAd.loadAd();
  }
}
