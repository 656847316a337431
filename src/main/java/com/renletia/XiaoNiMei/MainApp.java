/*
 * Sets up the process-wide state of the app when it starts: it configures the image loader's disk
 * cache, resource values, client logging, ad network ids and the ad SDK, and it holds static
 * managers that init() fills and close() saves. init() must run before close(), because close()
 * reads dataManager, which only init() assigns. A small command table lets components register a
 * Command under an integer key and be notified through sendEmptyCommand. The remaining methods are
 * thin getters and setters, each over its own SharedPreferences file whose key has the same name
 * as the file.
 */
package com.renletia.XiaoNiMei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.RalveRix.Ad.AdManager;
import com.RalveRix.AppInfo;
import com.RalveRix.ClientLog;
import com.RalveRix.RalveRix;
import com.RalveRix.File.CacheFileMgr;
import com.RalveRix.XiaoNiMei.FavoriteJokesMgr;
import com.RalveRix.XiaoNiMei.ImageMgr;
import com.RalveRix.XiaoNiMei.StartupMgr;
import com.RalveRix.XiaoNiMei.UserJokeMgr;
import com.RalveRix.ZLog;
import com.alimama.mobile.sdk.config.ExchangeConstants;
import com.alimama.mobile.sdk.config.MMUSDKFactory;
import com.alimama.mobile.sdk.config.system.MMLog;
import com.alimama.mobile.sdk.lab.AlimmFlowTest;
import com.renletia.XiaoNiMei.user.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public final class MainApp extends MultiDexApplication
{

    /**
     * Null until init() replaces it with a new empty LinkedList on each call.
     */
    public static Queue<UserInfo> userInfoQueue     = null;
    /**
     * Starts true, so restartCheck sends every caller back to WelcomeActivity until some code sets
     * this to false.
     */
    public static boolean          restart          = true;
    public static Bitmap           portrait         = null;
    /**
     * dataManager, userJokeMgr, imageMgr and deviceID stay null until init() assigns them.
     */
    public static DataManager      dataManager      = null;  
    public static UserJokeMgr      userJokeMgr      = null;
    public static StartupMgr       startupMgr       = null;
    public static ImageMgr         imageMgr         = null;
    public static String           deviceID         = null;
    public static String           popMsg           = null;
    public static int              lastPopMsgTs     = 0;
    public static boolean          fromResult       = false;
    public static boolean          isMainCreate     = false;
    public static ZLog             zZLog            = null;
    public JokePointTestManager    jokePointTestManager = null;//刷积分测试控制？
    
    /**
     * Holds one Command per key; registering an existing key replaces the earlier command.
     */
    private Map<Integer, Command>  commands         = new HashMap<Integer, Command>();
    
    public void registerCommand(Integer key, Command command)
    {
        commands.put(key, command);
    }
    
    /**
     * A key with no registered command is ignored without error; the flag is passed through
     * unchanged.
     */
    public void sendEmptyCommand(Integer key, int flag)
    {
        Command command = commands.get(key);
        if(null != command)
            command.doEmptyCommand(flag);
    }
    
    public void unRegisterCommand(Integer key)
    {
        commands.remove(key);
    }
    
    @Override
    public void onCreate() 
    {
        super.onCreate();
        AppInfo.getInstance().Init(this, R.string.app_name, R.string.app_name_en);
        
        
        StorageUtils.getCacheDirectory(this);
        // The disk cache has two caps: 50 * 1024 * 1024 = 52,428,800 bytes and 100 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
        .diskCacheSize(50 * 1024 * 1024) // 50 Mb
        .diskCacheFileCount(100)
        .build();
        
        // The ImageLoader singleton must be initialised before any screen asks it to load an
        // image.
        ImageLoader.getInstance().init(config);
        // ResValue must be initialised here, before the AdManager calls below read their ids from
        // it.
        ResValue.Init(this);
        ServerLog.getInstance().Init(getApplicationContext());
        ClientLog.setAppname(AppInfo.getInstance().getAppNameEn());
        ClientLog.setAppversion(AppInfo.getInstance().getAppVersionName());
        
        AdManager.setMogoID(ResValue.getAdsMogoID());
        AdManager.setMmadID(ResValue.getAdsMmadID(), null);
        AdManager.setAnzhiID(ResValue.getAzID());
        AdManager.setBdID(ResValue.getBDid());
        AdManager.setBdKey(ResValue.getBDkey());
        getSharedPreferences("joke_point_tab", 0);
        
        
        MMLog.DEBUG = true; // 开/关日志
        // The SDK is initialised before the activities are registered with it.
        MMUSDKFactory.getMMUSDK().init(this);
        
        MMUSDKFactory.registerAcvitity(MainActivity.class);
        MMUSDKFactory.registerAcvitity(ShareLoginView.class);
        MMUSDKFactory.registerAcvitity(FullscreenPicviewActivity.class);
        MMUSDKFactory.registerAcvitity(WelcomeActivity.class);
        
        Log.d("YYN", "33333");
        
        // Every callback only logs the stage's data through MMLog, whose debug output is switched
        // on above.
        ExchangeConstants.alimmFlowTest = new AlimmFlowTest() {
            @Override
            public void onConfigDataReady(Object adsMogoConfigData) {
                MMLog.i("#### " + adsMogoConfigData);
            }

            @Override
            public void onRequestDataReady(Object request) {
                MMLog.i("#### " + request);
            }

            @Override
            public void onResponseDataReady(Object response) {
                MMLog.i("#### " + response);
            }

            @Override
            public void onReportDataReady(String[] urls) {
                MMLog.i("#### " + Arrays.toString(urls));
            }

        };
               
    }
    
    @Override
    public void onTerminate()
    {
        // Ad resources are released before the framework's own termination runs.
        AdManager.destroy(this);
        super.onTerminate();
    }
    
    @SuppressLint("NewApi")
    public int getMemoryInfo()
    {
        ActivityManager am =(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo rapi= new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(rapi);
        int [] pids = { rapi.pid };
        Debug.MemoryInfo[] mis = am.getProcessMemoryInfo(pids);
        return mis[0].dalvikPrivateDirty;
    }
    
    /**
     * When restart is set, the caller is finished after WelcomeActivity starts, so the caller
     * should stop its own setup once this returns.
     */
    public static void restartCheck(Activity activity)
    {
        if(restart)
        {
            Intent l_Intent = new Intent(activity, WelcomeActivity.class);
            activity.startActivity(l_Intent);
            activity.finish();
        }
    }
    
    // 初始化数据成员
    public boolean init()
    {
        // Order matters in the steps below: dataManager.init needs the initialised imageMgr, and
        // the overlays are set before initJokes runs. The method always returns true; a favorites
        // failure is only logged.
        configureZLogState();
        userInfoQueue = new LinkedList<UserInfo>();

        deviceID = RalveRix.getDeviceID(getApplicationContext());
        ZLog.d("初始化", "设备ID:" + deviceID);
        CacheFileMgr.instance().init(getApplicationContext());
        imageMgr = ImageMgr.getInstance();
        imageMgr.init(getApplicationContext());
        imageMgr.setIsXiaoNiMei(true);
        dataManager = DataManager.getInstance();
        dataManager.init(imageMgr);

        // 设置一些参数
        String[] keys = {"xiaoTuRandom", "xiaoHuaRandom", "vedioRandom"};
        for(String a_Key : keys)
        {
            // Keys missing from the jokes map are skipped; an entry found under one of these keys
            // is cast to ServerDataRandom.
            ServerDataRandom l_Random = (ServerDataRandom) dataManager.getJokes().get(a_Key);
            if(null != l_Random)
            {
                // Restores the counter and timestamp that close() writes back under the same keys.
                l_Random.getNumberFromSharedPreferences();
                l_Random.getTimeFromSharedPreferences();
            }
        }

        if (FavoriteJokesMgr.instance().init(getApplicationContext()) == false)
        {
            ZLog.e("初始化", "初始化FavMgr失败!");
        }

        imageMgr.setPlayOverlay(BitmapFactory.decodeResource(getResources(), R.drawable.play));
        imageMgr.setGifOverlay(BitmapFactory.decodeResource(getResources(), R.drawable.gif));
        dataManager.initJokes();

        // 初始化用户自己的段子池
        userJokeMgr = UserJokeMgr.readFromFile(getFileStreamPath("userjokedb")); // 从文本中读取数据

        return true;
    }
    
    // 关闭数据成员
    public static void close()
    {
        String[] keys = {"xiaoTuRandom", "xiaoHuaRandom", "vedioRandom"};
        for(String a_Key : keys)
        {
            ServerDataRandom l_Random = (ServerDataRandom) dataManager.getJokes().get(a_Key);
            if(null != l_Random)
            {
                l_Random.saveNumberToSharedPreferences(false);
                l_Random.saveTimeToSharedPreferences(false);
            }
        }

    }

    private void configureZLogState()
    {
        ZLog.logState = false;
    }
    
    public long getOpenAdDate() {

        // Returns -1 when no date has been saved yet.
        SharedPreferences sharedPreferences = getSharedPreferences(AdOCManager.OPENADTIME, this.MODE_PRIVATE);
        return sharedPreferences.getLong(AdOCManager.OPENADTIME, -1);
        
    }
    
    public void setOpenAdDate(long openAdDate) {

        SharedPreferences sharedPreferences = getSharedPreferences(AdOCManager.OPENADTIME, this.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(AdOCManager.OPENADTIME, openAdDate);
        // commit() writes synchronously, so a read right after this call sees the new date.
        editor.commit();
    }
   
    /**
     * Returns true once the stored open count reaches COUNT; for example, a stored 3 with COUNT 3
     * gives true. The count is 0 when it was never stored, so COUNT 0 is always true.
     */
    public boolean judgeOpenTime(int COUNT){
        SharedPreferences shareSp = getSharedPreferences("timeCount", Context.MODE_PRIVATE);
        int mycount = shareSp.getInt("timeCount", 0);
        ZLog.v("commandShare", "已打开"+mycount+"(次数)");
        if(mycount>=COUNT){
            
            return true;
        }
        return false;
    }
    
    public void setOpenTime(){
        // Read, increment and write of the open count; a first call turns the default 0 into 1.
        SharedPreferences sharedPreferences = getSharedPreferences("timeCount", this.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int mycount = sharedPreferences.getInt("timeCount", 0);
        mycount++;
        editor.putInt("timeCount", mycount);
        editor.commit();
    }
    
    public boolean getIsShowAgain()
    {
        SharedPreferences shareSp = getSharedPreferences("isShowAgain", Context.MODE_PRIVATE);
        // Defaults to true until setIsShowAgain stores a value.
        return shareSp.getBoolean("isShowAgain", true);
    }
    
    
    public void setIsShowAgain(boolean isShowAgain)
    {
        SharedPreferences sharedPreferences = getSharedPreferences("isShowAgain", this.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isShowAgain", isShowAgain);
        editor.commit();
    }
    
    /**
     * Overwrites the stored duration; getDuringTime returns 0 until this is first called.
     */
    public void setDuringTime(long duringTime)
    {

        long lastTime = getDuringTime();
        SharedPreferences duringSharePreferences = getSharedPreferences("duringTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = duringSharePreferences.edit();
        editor.putLong("duringTime", duringTime);
        editor.commit();
    }
    
    public long getDuringTime()
    {
        SharedPreferences shared = getSharedPreferences("duringTime", MODE_PRIVATE);
        return shared.getLong("duringTime", 0);
        
    }
    
    /**
     * Only ever stores false; getAlertFirstShow returns true until this has run once.
     */
    public void setAlertFirstShow()
    {
        SharedPreferences alertsp = getSharedPreferences("alertFirstShow", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = alertsp.edit();
        editor.putBoolean("alertFirstShow", false);
        editor.commit();
    }
    
    public Boolean getAlertFirstShow()
    {
        SharedPreferences shared = getSharedPreferences("alertFirstShow", MODE_PRIVATE);
        return  shared.getBoolean("alertFirstShow", true);
        
    }
    
    public void setRefreshTime(int count)
    {
        SharedPreferences refreshSP = getSharedPreferences("refreshTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = refreshSP.edit();
        editor.putInt("refreshTime", count);
        ZLog.v("refreshTime", ""+count);
        editor.commit();
    }
    
    public int getRefreshTime()
    {
        SharedPreferences shared = getSharedPreferences("refreshTime", MODE_PRIVATE);
        // Returns 0 when no refresh count was stored.
        return  shared.getInt("refreshTime", 0);
    }
    
    public Boolean getRatingURLShow()
    {
        SharedPreferences shared = getSharedPreferences("ratingURLShow",MODE_PRIVATE);
        // Defaults to true until setRatingURLShow stores a value.
        return shared.getBoolean("ratingURLShow", true);
    }
    
    public void setRatingURLShow(Boolean isShow)
    {
        SharedPreferences ratingURLShow = getSharedPreferences("ratingURLShow", MODE_PRIVATE);
        SharedPreferences.Editor editor = ratingURLShow.edit();
        editor.putBoolean("ratingURLShow", isShow);
        editor.commit();
    }
    public void setAlertID(int alertID)
    {
        SharedPreferences alertIDSP = getSharedPreferences("alertID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = alertIDSP.edit();
        editor.putInt("alertID", alertID);
        editor.commit();
    }
    
    public int getAlertID()
    {
        SharedPreferences shared = getSharedPreferences("alertID", MODE_PRIVATE);
        // Returns 0 when no alert id was stored.
        return  shared.getInt("alertID", 0);
        
    }
}
