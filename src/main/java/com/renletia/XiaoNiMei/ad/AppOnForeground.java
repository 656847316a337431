/*
 * Keeps one static flag for whether the app has been in the background, checked through the
 * activity manager's list of running processes. Activities call onStop and onResume from their own
 * lifecycle methods. onStop clears the flag once this app's process is no longer foreground. The
 * next onResume sets the flag again and, if given a class, starts that activity.
 */
package com.renletia.XiaoNiMei.ad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class AppOnForeground {

    /**
     * Starts false, so the first onResume in the process counts as a return to the foreground.
     */
    private static boolean isActive = false;

    /**
     * 判断App是否在前台运行
     */
    public static boolean isAppOnForeground(Activity aty) {
        boolean isOnForeground = false;
        ActivityManager activityManager = (ActivityManager) aty.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = aty.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Checks only the process named like the package, and counts only
                // IMPORTANCE_FOREGROUND. A null process list gives false.
                if (appProcess.processName.equals(packageName) &&
                        appProcess.importance ==
                                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isOnForeground = true;
                    break;
                }
            }
        }
        return isOnForeground;
    }


    /**
     * 在onStop方法中 判断
     */
    public static void onStop(Activity aty) {
        if (! isAppOnForeground(aty)){
            Log.i("TAG","app 进入后台 --");
            System.out.println("322--houtai");
            isActive = false;
        }
    }


    /**
     * 在onResume方法中 判断 如果应用进入前台则启动(返回)第一个 页面。
     * @param cls 要启动Activity的类。如MainActivity.class
     */
    public static void onResume(Activity aty,Class<? extends Activity> cls){
        if (! isActive){
            if (cls != null) {
                Intent intent = new Intent();
                intent.setClass(aty, cls);
                aty.startActivity(intent);
            }
            isActive = true;
        }
    }

}
