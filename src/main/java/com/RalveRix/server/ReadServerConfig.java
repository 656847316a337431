package com.RalveRix.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.RalveRix.RalveRix;
import com.RalveRix.NetworkUtils;
import com.RalveRix.XiaoNiMei.StartupData;
import com.RalveRix.XiaoNiMei.StartupMgr;
import com.RalveRix.ZLog;
import com.RalveRix.thread.ThreadUtils;
import com.RalveRix.utils.AutoInstall;
import com.RalveRix.utils.MD5Util;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 通过子线程调用：init();
 */
public class ReadServerConfig {
    private static final int READSERVER = 0;

    private static final int DOWNFILE = 1;


    public static final String STARTUP_DATA_SVR = "http://config.example/Manager/st/StartupConfig";

    private StartupMgr startupMgr = null;

    private ReadServerListener readServerListener;

    private ShowDialogListener showDialogListener;

    private String url;

    private String deviceID;
    private Activity activity;
    private String appname;
    private String market;

    public ReadServerConfig(Activity activity, String appname, String market) {
        this.activity = activity;
        this.appname = appname;
        this.market = market;
        setOpenTime();
    }

    public void init(ReadServerListener readServerListener) {
        this.readServerListener = readServerListener;
        ThreadUtils.executor(new ReadServerRun());
    }

    public void stop() {
        handler.removeMessages(READSERVER);
    }

    public void setShowDialogListener(ShowDialogListener showDialogListener) {
        this.showDialogListener = showDialogListener;
    }

    // 读取Server配置文件
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case READSERVER:
                    if (readServerListener != null) {
                        readServerListener.success(startupMgr, startupMgr.getExtra_data());
                        Bundle bundle = msg.getData();
                        boolean l_bShow = bundle.getBoolean("show", false);
                        final StartupData startupData = startupMgr.getStartupData();

                        if (l_bShow) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            ZLog.v("startup_apr", "enter");

                            builder.setTitle(startupData.getAlert().getTitle());

                            builder.setMessage(startupData.getAlert().getMessage());

                            final String md5_url = bundle.getString("md5");
                            final int index = bundle.getInt("index", -1);

                            builder.setCancelable(false);

                            builder.setPositiveButton(startupData.getAlert().getActionBtnTxt(),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            if (showDialogListener != null) {
                                                showDialogListener.alert(startupData
                                                        .getAlert().getId(), true);
                                            }

                                            File file = new File(Environment
                                                    .getExternalStorageDirectory(),
                                                    md5_url + ".apk");
                                            if (index >= 0 && file.exists()) {
                                                AutoInstall.setUrl(file
                                                        .getAbsolutePath());
                                                AutoInstall.install(activity);
                                            } else {
                                                Uri uri = Uri
                                                        .parse(startupData
                                                                .getAlert()
                                                                .getJumpURL());
                                                Intent intent = new Intent(
                                                        Intent.ACTION_VIEW, uri);
                                                PackageManager packageManager = activity
                                                        .getPackageManager();
                                                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 32);
                                                Boolean isHasApp = false;
                                                if (list != null && list.size() > 0) {
                                                    isHasApp = true;
                                                }
                                                if (isHasApp) {
                                                    activity.startActivity(intent);
                                                }
                                            }
                                        }
                                    });

                            builder.setNegativeButton(startupData.getAlert()
                                            .getCancelBtnTxt(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            if (showDialogListener != null) {
                                                showDialogListener.alert(startupData
                                                        .getAlert().getId(), false);
                                            }
                                        }
                                    });// 取消关闭
                            builder.show();

                            if (showDialogListener != null) {
                                showDialogListener.show(startupMgr);
                            }

                            long leaveTime = new Date().getTime();
                            setDuringTime(leaveTime);

                            ZLog.v("startup_apr", "end");
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    };

    private boolean judgeOpenTime(int COUNT) {
        SharedPreferences sp = getSharedPreferences("timeCount", Context.MODE_PRIVATE);
        int count = sp.getInt("timeCount", 0);
        ZLog.v("commandShare", "已打开" + count + "(次数)");
        if (count >= COUNT) {
            return true;
        } else {
            return false;
        }
    }

    public void setOpenTime() {
        SharedPreferences sp = getSharedPreferences("timeCount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int count = sp.getInt("timeCount", 0);
        count++;
        editor.putInt("timeCount", count);
        editor.commit();
    }

    public void setDuringTime(long duringTime) {
        getDuringTime();
        SharedPreferences duringSharePreferences = getSharedPreferences("duringTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = duringSharePreferences.edit();
        editor1.putLong("duringTime", duringTime);
        editor1.commit();

    }

    private long getDuringTime() {
        SharedPreferences duringSharePreferences = getSharedPreferences("duringTime", Context.MODE_PRIVATE);
        return duringSharePreferences.getLong("duringTime", 0);
    }

    private SharedPreferences getSharedPreferences(String name, int modePrivate) {
        return activity.getSharedPreferences(name, modePrivate);

    }

    private void setAlertID(int alertID) {
        SharedPreferences alertIDSP = getSharedPreferences("alertID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = alertIDSP.edit();
        editor.putInt("alertID", alertID);
        editor.commit();
    }

    private int getAlertID() {
        SharedPreferences alertSP = getSharedPreferences("alertID", Context.MODE_PRIVATE);
        return alertSP.getInt("alertID", 0);
    }


    public void setAlertFirstShow() {
        SharedPreferences sp = getSharedPreferences("alertFirstShow", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("alertFirstShow", false);
        editor.commit();

    }

    public Boolean getAlertFirstShow() {
        SharedPreferences sp = getSharedPreferences("alertFirstShow", Context.MODE_PRIVATE);
        return sp.getBoolean("alertFirstShow", true);
    }

    public class ReadServerRun implements Runnable {

        @Override
        public void run() {
            if (getAlertFirstShow()) {
                setAlertFirstShow();
                long leaveTime = new Date().getTime();
                setDuringTime(leaveTime);
            }
            deviceID = RalveRix.getDeviceID(activity.getApplicationContext());
            url = STARTUP_DATA_SVR;
            String version = RalveRix.getAppVersionName(activity);
            try {
                StringBuffer l_strURL = new StringBuffer(url);
                l_strURL.append("?appname=").append(appname);

                l_strURL.append("&version=").append(version)
                        .append("&os=android&market=")
                        .append(market).append("&deviceid=").append(deviceID);
                startupMgr = new StartupMgr();
                startupMgr.ParseXMLFromURL(l_strURL.toString());
                ZLog.d("appsettings", "Alert" + l_strURL.toString());
                boolean l_bShow = false;
                l_bShow = (startupMgr.getStartupData().getAlert().getEnabled()
                        .equals("1")); // 是否允许显示

                StartupData startupData = startupMgr.getStartupData();

                final String server_url = startupMgr.getStartupData().getAlert().getJumpURL();
                final String md5_url = MD5Util.MD5Encode(server_url);
                int index = server_url.lastIndexOf(".apk");

                if (l_bShow) {
                    Boolean isToOpenTime = judgeOpenTime(Integer.parseInt(startupData.getAlert().getnActiveGt()));
                    long sec_time = Integer.parseInt(startupData.getAlert().getIntervalSec()) * 1000;

                    long last_time = getDuringTime();

                    long nowtime = new Date().getTime();
                    Boolean isToUseDuring = false;
                    if (last_time > 0 && sec_time != 0) {
                        isToUseDuring = nowtime >= last_time + sec_time;//上次显示的时间加上间隔弹窗的时间后等于当前时间就弹出询问框
                    }
                    if (sec_time == 0) {
                        isToUseDuring = true;
                    }

                    if (isToOpenTime && isToUseDuring) {
                    }

                    if (startupData.getAlert().getShowOnceMore().equals("1") && isToUseDuring) {
                        l_bShow = true;
                        int l_iAlertID = Integer.parseInt(startupData.getAlert().getId());
                        if (getAlertID() != l_iAlertID) {
                            if (showDialogListener != null) {
                                showDialogListener.satisfied(startupData
                                        .getAlert().getId());
                            }
                        }
                        setAlertID(Integer.parseInt(startupData.getAlert().getId()));
                    } else {
                        l_bShow = false;

                        int l_iAlertID = Integer.parseInt(startupData.getAlert().getId());
                        if (getAlertID() != l_iAlertID && isToOpenTime) {
                            if (showDialogListener != null) {
                                showDialogListener.satisfied(startupData
                                        .getAlert().getId());
                            }

                            if (index >= 0) {
                                File file = new File(Environment
                                        .getExternalStorageDirectory(),
                                        md5_url + ".apk");
                                boolean mounted = false;
                                //判断外置存储器是否挂载上来了
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {

                                    mounted = true;
                                } else {
                                    //没有挂在上来
                                    mounted = false;
                                }

                                boolean exist = file.exists();
                                if (!exist && mounted) {
                                    //没有下载此文件.马上下载;

                                    String bgdownload = startupMgr.getExtra_data().get("bgdownload");
                                    boolean down = true;
                                    if (bgdownload != null) {
                                        if (bgdownload.trim().equals("no")) {
                                            down = false;
                                        } else if ("all".equals(bgdownload.trim())) {
                                            if (NetworkUtils.isConnectInternet(activity)) {
                                                down = true;
                                            } else {
                                                down = false;
                                            }

                                        } else if ("wify".equals(bgdownload.trim())) {
                                            if (NetworkUtils.isConnectWifi(activity)) {
                                                down = true;
                                            } else {
                                                down = false;
                                            }

                                        }
                                    }
                                    if (down) {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {


                                                int down_status = 2;
                                                if (bgdownload != null && "all".equals(bgdownload.trim())) {
                                                    down_status = 2;
                                                } else if (bgdownload != null && "wify".equals(bgdownload.trim())) {
                                                    down_status = 0;
                                                }

                                                Intent intent = new Intent(activity, DownFileService.class);
                                                intent.putExtra("url", server_url);
                                                intent.putExtra("command", DOWNFILE);
                                                intent.putExtra("file",
                                                        Environment.getExternalStorageDirectory().getAbsolutePath());
                                                intent.putExtra("alertId", Integer.parseInt(startupData.getAlert().getId()));
                                                intent.putExtra("status", down_status);
                                                activity.startService(intent);

                                            }
                                        });
                                    }
                                } else if (isToUseDuring) {
                                    l_bShow = true;
                                    setAlertID(Integer.parseInt(startupData.getAlert().getId()));
                                }
                            } else if (isToUseDuring) {
                                l_bShow = true;
                                setAlertID(Integer.parseInt(startupData.getAlert().getId()));
                            }
                        }
                    }
                }

                Message message = handler.obtainMessage();
                message.what = READSERVER;
                Bundle bundle = new Bundle();
                bundle.putBoolean("show", l_bShow);
                bundle.putString("md5", md5_url);
                bundle.putInt("index", index);
                message.setData(bundle);
                message.sendToTarget();

            } catch (Exception e) {
                handler.sendEmptyMessage(2);
            }
        }

    }

    public interface ShowDialogListener {
        /**
         * 获取对象后执行
         */
        void show(StartupMgr startupMgr);

        /**
         * 满足弹窗条件时执行
         */
        void satisfied(String alertId);

        /**
         * 点击弹窗选项后执行
         *
         * @param isPositive 是否点击确定
         */
        void alert(String alertId, boolean isPositive);
    }

    public interface ReadServerListener {

        void success(StartupMgr startupMgr, Map<String, String> map);
    }


}
