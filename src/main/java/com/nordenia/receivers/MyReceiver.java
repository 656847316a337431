package com.nordenia.receivers;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.nordenia.AdTracker;
import com.nordenia.lib.imageloader.core.ImageFetcher;
import com.nordenia.lib.imageloader.core.ResourceUtils;
import com.nordenia.manager.GameDownloader;
import com.nordenia.manager.PushNotifier;
import com.nordenia.pulltorefreshpm;

public class MyReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_NOTIFICATION = "ningmob.Action.PushNotification";
	public static final String ACTION_START_DOWNLAOD = "ningmob.Action.StartDownload";
	public static final String ACTION_BROWSE_WEBSITE = "ningmob.Action.BrowseWebsite";
	
	private final int INT_NULL = -1;
	
	/**
	 * 下载广告完成后通知
	 */
	private void executeNotify(Context context, Intent mIntent) {
		SharedPreferences downloads_sp = context.getSharedPreferences("ningmob_downloads", 0);
		ImageFetcher loader = ImageFetcher.getInstance();
		
		// 构建通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
  
        builder.setContentText(downloads_sp.getString("content_text", null))
        		.setContentTitle(downloads_sp.getString("title", null))
        		.setTicker(downloads_sp.getString("ticker", null))
        		.setAutoCancel(true);
        builder.setSmallIcon(ResourceUtils.getResourceId(context, "drawable", "ningmob_ic_notification_come"));
            
        // 设置通知是否有声音、振动
        int defaults = Notification.DEFAULT_LIGHTS;
        if (downloads_sp.getBoolean("sound", false)) {
        	defaults |= Notification.DEFAULT_SOUND;
        }
        
        if (downloads_sp.getBoolean("vibrate", false)) {
        	defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
                
        String iconurl = downloads_sp.getString("icon", null);
        builder.setContentIntent( 
        		PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT));
      
        if (iconurl != null) {
	        NotificationIconTarget t = new NotificationIconTarget(this, context, builder);
	        loader.loadImage(iconurl, t);
        } else {
        	((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, builder.getNotification());
        }
	}

	/**
	 * 开始下载
	 */
	private void onReceive_Start_Download(Context context, Intent intent) {
		Bundle params = intent.getBundleExtra("download_params");
		
		if (params != null) {
			String id = params.getString("id");
			String url = params.getString("url");
			String pn = params.getString("packagename");
			String type = params.getString("type");
			
			GameDownloader down = GameDownloader.getInstance(context);
			down.setNotify(false);
			down.start(pn, id, url, type);
		}
	}

	/**
	 * 打开网页链接
	 */
	private void onReceive_Browse_Websit(Context context, Intent intent) {

		Bundle params = intent.getBundleExtra("web_params");
		boolean create_icon = params.getBoolean("create_icon");

        Intent web_intent = new Intent(Intent.ACTION_VIEW);
    	web_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	params.toString();
    	web_intent.setData(Uri.parse(params.getString("url")));

		if (create_icon) {
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 名字
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, params.getString("name"));
			// 设置关联程序
			Intent launcherIntent = new Intent();
			launcherIntent.setData(Uri.parse(params.getString("url")));
			launcherIntent.setAction(Intent.ACTION_VIEW);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
			// 是否允许重复创建
			shortcutIntent.putExtra("duplicate", true);
			
			String icon = params.getString("icon");
			
			ImageFetcher.getInstance().loadImage(icon, new ShortcutInstallTarget(this, shortcutIntent, context));
		}
        
		String id = params.getString("id");
		AdTracker.getInstance().track(context, "push", "ad_click", id);
		
		context.startActivity(web_intent);
	}
	
	private void onReceive_Download_Complete(Context context, Intent intent) {
		SharedPreferences game_status_sp = context.getSharedPreferences(
				"ningmob_game_status", 0);
		
		DownloadManager downloadManager = 
				(DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, INT_NULL);
		
		if (downloadId == INT_NULL)
			return;
		
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(q);
        
        if (cursor == null)
        	return;
		
        if (cursor.moveToFirst()) {
        	SharedPreferences downloads_sp = context.getSharedPreferences("ningmob_downloads", 0);
        	
        	int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
        	String uri = cursor.getString(columnIndex);
        	cursor.close();
            
        	if (uri == null) {
        		Toast.makeText(context, "存在未知错误，下载失败！", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	
        	String did = "download_id:" + String.valueOf(downloadId);
        	String ad_id = downloads_sp.getString(did + ":ad_id", null);
        	String ad_type = downloads_sp.getString(did + ":ad_type", null);
        	
        	if (ad_id == null || ad_type == null)
        		return;
        	
        	Intent installIntent = new Intent();
        	
        	installIntent.setAction(Intent.ACTION_VIEW);
        	installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(Uri.parse(uri), "application/vnd.android.package-archive");
            
            game_status_sp.edit().putInt(ad_id, 8).commit();
            
            boolean isnotifydownload = downloads_sp.getBoolean("isnotifydownload", false);
            
            AdTracker.getInstance().track(context, ad_type, "download_complete",
					ad_id);
            
            if (isnotifydownload) {
            	executeNotify(context, installIntent);
            	downloads_sp.edit().putBoolean("isnotifydownload", false).commit();
        	} else {
        		// 立即安装
        		context.startActivity(installIntent);
        	}
        } else {
        	cursor.close();
        }
	}
	
	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		SharedPreferences game_status_sp = context.getSharedPreferences(
				"ningmob_game_status", 0);
		
		String dataString = intent.getDataString();
    	SharedPreferences downloads_sp = context.getSharedPreferences("ningmob_downloads", 0);
    	String ad_id = downloads_sp.getString(dataString + ":ad_id", null);
    	String ad_type = downloads_sp.getString(dataString +  ":ad_type", null);
    	// 安装应用
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
        	if (ad_id != null && ad_type != null) {
        		game_status_sp.edit().putInt(ad_id, 16).commit();
        		AdTracker.getInstance().track(context, ad_type, "install", ad_id);
        	}
        } 
        // 卸载应用
        else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
    		if (ad_id != null && ad_type != null) {
        		game_status_sp.edit().putInt(ad_id, -1).commit();
        		AdTracker.getInstance().track(context, ad_type, "uninstall", ad_id);
        	}
        } 
        // 下载完成通知
        else if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
        	onReceive_Download_Complete(context, intent);
        } 
        // 开始下载
        else if (intent.getAction().equals(MyReceiver.ACTION_START_DOWNLAOD)) {
        	onReceive_Start_Download(context, intent);
        }
        // 打开网页链接
        else if (intent.getAction().equals(MyReceiver.ACTION_BROWSE_WEBSITE)) {      	
        	onReceive_Browse_Websit(context, intent);
        }
        // 推送通知
        else if (intent.getAction().equals(MyReceiver.ACTION_PUSH_NOTIFICATION)) {
        	PushNotifier.getInstance(context).show();
        }
        // 开机启动
        else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
        	pulltorefreshpm.getInstance(context).ptrpn();
    	}
    	
	}
	

}
