/*
 * Shows a list of recommended apps fetched from a server. onCreate shows a progress dialog and
 * calls InitListView, which installs a row-click listener and a main-thread Handler, then starts a
 * background thread running run(). run() downloads and parses the app list through MoreAppMgr,
 * fetches each icon with loadBitmap, builds a SimpleAdapter and posts message 0; any exception
 * posts 1 instead. The handler attaches the adapter or shows an error dialog, and it dismisses the
 * progress dialog in both cases. Tapping a row opens that app's link with ACTION_VIEW.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.RalveRix.ClientLog;
import com.RalveRix.Dialog.SimpleDlg;
import com.RalveRix.RalveRix;
import com.RalveRix.NetworkUtils;
import com.RalveRix.XiaoNiMei.MoreAppData;
import com.RalveRix.XiaoNiMei.MoreAppMgr;
import com.RalveRix.ZLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements Runnable so the activity itself is the body of the loading thread.
 */
public final class Main_MoreActivity extends Activity implements Runnable
{
    // 成员变量
    private ListView       LocalListView = null;
    private ProgressDialog LocalProDlg   = null;
    /**
     * LocalAdapter and moreAppMgr are assigned on the background thread and read on the main
     * thread only after the handler's message arrives.
     */
    private SimpleAdapter  LocalAdapter  = null;
    private Handler        LocalMsgHandler = null;
    private MoreAppMgr     moreAppMgr      = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main_more);
        ZLog.d("更多页", "onCreate");

        LocalProDlg = new ProgressDialog(this);
        LocalProDlg.setMessage("数据加载中..");
        LocalProDlg.show();

        InitListView();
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

        // 提交点击日志
        if(NetworkUtils.isConnectInternet(getApplicationContext()))
        {
            // The "more" page visit is logged only while a network connection is available.
            ClientLog.createLog().setDatatype("actsave").setDataitem("more").send(true);
        }
    }
    
    // 初始化ListView
    private void InitListView()
    {
        LocalListView = (ListView)findViewById(R.id.list_view_more_app);

        // run() uses LocalMsgHandler, so the thread starts at the end, after the handler is
        // assigned below.
        Thread l_Thread = new Thread(this);
        
        LocalListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id)
            {
                ZLog.d("更多应用", "Click--" + position + "--" + id);
                // The row position indexes the manager's list directly, because run() built the
                // adapter rows in that list's order.
                List<MoreAppData> l_AppListt = Main_MoreActivity.this.moreAppMgr.getAppDataList();
                MoreAppData l_AppData = l_AppListt.get(position);
                // Rows with a null or empty link do nothing when tapped.
                if(null != l_AppData)
                    if(null != l_AppData.getLink() && !l_AppData.getLink().equals(""))
                    {
                        Uri l_Uri = Uri.parse(l_AppData.getLink());
                        Intent l_Intent = new Intent(Intent.ACTION_VIEW, l_Uri);
                        startActivity(l_Intent);
                    }
            }
        });

        // Created on the main thread, so handleMessage runs on the UI thread, where it can set the
        // adapter and show dialogs.
        LocalMsgHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    // Message 0 means success; any other value is handled as a network failure.
                    case 0: // 正常获取数据
                        LocalListView.setAdapter(LocalAdapter);
                        break;
                    default:
                        SimpleDlg.Show(Main_MoreActivity.this, "异常", "网络异常，更新失败");
                        break;
                }
                LocalProDlg.dismiss();
            }
        };
        l_Thread.start();
    }
    
    @Override
    public void run()
    {
        String version = RalveRix.getAppVersionName(RalveRix.app);
        try
        {
            // The query carries the English app name, the app version, os=android and market=all.
            StringBuffer l_strURL = new StringBuffer("http://apps.example/Manager/st/MoreApps");
            l_strURL.append("?appname=").append(ResValue.getAppNameEn());
            l_strURL.append("&version=").append(version).append("&os=android&market=").append("all");

            ZLog.d("更多应用", "配置信息URL："+l_strURL);

            // 连接服务器，获取图标和描述
            moreAppMgr = new MoreAppMgr();
            // Download and parsing run here, off the UI thread; any exception skips straight to
            // the failure message.
            moreAppMgr.ParseXMLFromURL(l_strURL.toString());
            
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            List<MoreAppData> applist = moreAppMgr.getAppDataList();
            Map<String, Object> map = null;
            MoreAppData appdata = null;
            for(Iterator<MoreAppData> it=applist.iterator(); it.hasNext();)
            {
                appdata = it.next();
                map = new HashMap<String, Object>();
                map.put("title", appdata.getName());
                map.put("info", appdata.getDescription());
                // Each icon is downloaded one after another on this thread; a failed download
                // stores null for that row.
                map.put("img", loadBitmap(appdata.getImg()));
                list.add(map);
                ZLog.i("app", appdata.getName());
            }

            ZLog.d("更多应用", "推荐应用个数："+list.size());

            // 构造适配器
            LocalAdapter = new SimpleAdapter(this,
                    list,
                    R.layout.my_simple_list_item,
                    new String[] { "title", "info", "img" },
                    new int[] { R.id.title, R.id.info, R.id.img });

            LocalAdapter.setViewBinder(new SimpleAdapter.ViewBinder()
            {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation)
                {
                    // SimpleAdapter's default binding does not take a Bitmap, so this binder sets
                    // it directly; a null icon is not a Bitmap, so it returns false and leaves the
                    // default binding in place.
                    if((view instanceof ImageView) && (data instanceof Bitmap))
                    {
                        ImageView iv = (ImageView)view;
                        iv.setImageBitmap((Bitmap)data);
                        return true;
                    }
                    return false;
                }
            });
            
            ZLog.d("更多应用", "配置信息URL："+"4");
            // Sent only after the adapter and its binder are fully built.
            LocalMsgHandler.sendEmptyMessage(0);
        }
        catch(Exception e)
        {
            ZLog.d("更多应用", "获取信息失败");
            LocalMsgHandler.sendEmptyMessage(1);
        }
    }
    
    /**
     * Opens the URL, decodes the stream through an 8192-byte buffer and returns the bitmap, or
     * null on any exception or undecodable data; both streams are closed in finally, and each
     * close failure is logged separately.
     */
    public Bitmap loadBitmap(String url)
    {
        Bitmap bm = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.connect();
            is = conn.getInputStream();
            bis = new BufferedInputStream(is, 8192);
            bm = BitmapFactory.decodeStream(bis);
        } catch (Exception e) {
            ZLog.d("更多应用", "加载Bitmap失败1");
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    ZLog.d("更多应用", "加载Bitmap失败2");
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ZLog.d("更多应用", "加载Bitmap失败3");
                }
            }
        }
        return bm;
    }
    
}
