/*
 * Runs as a started service that polls a push endpoint on its own thread and turns new text pushes
 * into a status-bar notification. onCreate reports the start through ServerLog and launches
 * ServiceRunner. The volatile service field stops the loop once onDestroy clears it. The runner
 * keeps the last push timestamp in DBHelper's "pushtime" config. While that value is 0 it asks
 * with cts=0 every minute to learn the server's current timestamp. After that it asks with the
 * stored timestamp every CHECK_PERIOD minutes. getServerJson does the HTTP GET, unzips gzip bodies
 * and parses the JSON, and returns null on any failure.
 */
package com.renletia.XiaoNiMei;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.RalveRix.XiaoNiMei.DBHelper;
import com.RalveRix.ZLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class NotificationService extends Service {

	/**
	 * volatile so that the runner thread sees onDestroy's null. The loop can still finish one
	 * sleep of up to a minute before it exits.
	 */
	private volatile NotificationService service = null;
	
	@Override
	public void onCreate() {
		ZLog.v("NotificationService", "NotificationService onCreate");
		super.onCreate();
		
		ServerLog.getInstance().Init(getApplicationContext());
		ServerLog.getInstance().Send("&action=startservice");
		
		service = this;
		Thread t = new Thread(new ServiceRunner());
		t.start();
	}

	@Override
	public void onDestroy() {
		ZLog.v("NotificationService", "NotificationService onDestroy");
		service = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The notification ID is always 1, so each push replaces the previous one. notifyid is only
	 * logged and passed to MainActivity as "pushts".
	 */
	private void SendNotification(String text, int notifyid) {
		ZLog.i("Notification", "send notification id:" + notifyid);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
		int icon = R.drawable.ic_launcher;        // 通知图标
		long when = System.currentTimeMillis();   // 通知产生的时间，会在通知信息里显示
		
		Context context = getApplicationContext();                     // 程序上下文
		
		Intent notificationIntent = new Intent(this, MainActivity.class); 
		notificationIntent.putExtra("text", text);
		notificationIntent.putExtra("pushts", notifyid);
		
		// FLAG_CANCEL_CURRENT with a fixed request code replaces the earlier pending intent, so a
		// tap delivers the latest text.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		Notification.Builder builder = new Notification.Builder(this);
		
		builder.setSmallIcon(icon);
		builder.setTicker(text);
		builder.setContentTitle(getApplicationContext().getString(R.string.app_name));
		builder.setContentText(text);
		builder.setWhen(when);
		builder.setContentIntent(contentIntent);
		
		Notification notification = builder.build();
		mNotificationManager.notify(1, notification);
	}
	
	/**
	 * Reads the whole body into memory first. It unzips only when the response's Content-Encoding
	 * is exactly "gzip", then decodes the bytes as UTF-8 and parses them as one JSON object.
	 */
	private JSONObject getServerJson(String url) {
		try{  
		    URL svrUrl = new URL(url);
			
            ZLog.v("Notification", "request for:" + url);
		    HttpURLConnection con = (HttpURLConnection) svrUrl.openConnection();    
		    con.setRequestProperty("Accept-Encoding", "gzip,deflate");
		    con.setConnectTimeout(10000);
		    con.setReadTimeout(10000);
		    con.connect();   
	
		    InputStream in = con.getInputStream();
		    byte[] readBytes = new byte[1024];
		    
		    ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
            while(true) {
                int readSize = in.read(readBytes);
                if(readSize < 0) {
                    break;
                }
                out.write(readBytes, 0, readSize);
            }
		    con.disconnect();
		    
		    String acceptEnc = con.getContentEncoding();
		    if(acceptEnc != null && acceptEnc.equals("gzip")) {
		    	GZIPInputStream gzipStream = new GZIPInputStream(new ByteArrayInputStream(out.toByteArray()));
		    	ByteArrayOutputStream out2 = new ByteArrayOutputStream(1024);
		    	byte[] content = new byte[1024];
		    	while(true) {
		    		int readSz = gzipStream.read(content);
		    		if(readSz < 0) {
		    			break;
		    		}
		    		
		    		out2.write(content, 0, readSz);
		    	}
		    	
		    	out.close();
		    	out = out2;
		    }
            
            String jsonStr = new String(out.toByteArray(), "utf8");
            out.close();
            
            return new JSONObject(jsonStr);
		} catch (Exception e)  
		 {  
		    e.printStackTrace();
		    ZLog.e("Notification", "get server notification failed:" + e.toString()); 
		 }

		return null;
	}
	
	class ServiceRunner implements Runnable {
		final static int CHECK_PERIOD = 10; // request server every 10 minutes
		final static int PERIOD_LENGTH = 1000 * 60; // minute in milliseconds

		@Override
		public void run() {
			ZLog.i("Notification", "ServiceRunner started.");
			
			StringBuffer pushUrlBuf = new StringBuffer();
			pushUrlBuf.append("http://service.example/Joke/PushDeliever")
	 			.append("?c=android")
	 			.append("&app=")
	 			.append(ResValue.getAppNameEn())
	 			.append("&cts=");
			String pushUrl = pushUrlBuf.toString();
			
			DBHelper dbh = new DBHelper(NotificationService.this.getApplicationContext());
			
			int pushtime = 0;
			try {
				// A missing or non-numeric value leaves pushtime at 0, which starts the seeding
				// path.
				pushtime = Integer.parseInt(dbh.getConfig("pushtime"));
			}
			catch(Exception e) {  
			}
			
			// Starts at 7 and is incremented before each check, so the first real query comes on
			// the third minute (8, 9, 10).
			int sleepMinutes = CHECK_PERIOD - 3;
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			while(service != null) {
				try {
					Thread.sleep(PERIOD_LENGTH);
				} catch (Exception e) {
				}
				
				sleepMinutes++;
				
				// Until a timestamp is seeded, each minute requests cts=0 and skips the push
				// check. pushtime changes only when the database write succeeds.
				if(pushtime == 0) {
					try {
						String url = pushUrl + "0";
						JSONObject json = getServerJson(url);
						if(json != null) {
							
							int ts = json.getInt("timestamp");
							// ts is in seconds. Casting to long before multiplying by 1000 keeps
							// the millisecond value from overflowing int.
							ZLog.i("Notification", "get current push ts:" + ts + " " + df.format(new Date((long)ts * 1000)));
							if(dbh.setConfig("pushtime", String.valueOf(ts))) {
								pushtime = ts;
							}
							else {
								ZLog.e("Notification", "set push timestamp to db failed");
							}
						}
					}
					catch(Exception e) {
						ZLog.e("Notification", "get server content failed:" + e.toString());
					}
					continue;
				}
				
				if(sleepMinutes < CHECK_PERIOD) {
					continue;
				}

				try {
					String url = pushUrl + pushtime;
					JSONObject json = getServerJson(url);
					if(json == null) {
						continue;
					}
					
					// Reset only after a response arrives, so after a failed request the counter
					// stays at or above 10 and the next minute tries again.
					sleepMinutes = 0;
					int ts = json.getInt("timestamp");
					JSONObject content = json.getJSONObject("content");
					String pid = content.getString("pushid");
					
					if(ts <= 0 || content == null || pid == null) {
						continue;
					}
					
					// Non-text pushes are skipped without advancing pushtime, but the counter was
					// already reset, so the next query waits a full period.
					if(!content.getString("type").equals("text")) {
						continue;
					}
					
					ZLog.i("Notification", "get new push ts:" + ts + " " + df.format(new Date((long)ts * 1000)));
					ServerLog.getInstance().Send("&action=getpush&pushtime=" + ts);

					String text = content.getString("content");
					// The timestamp is stored before the notification is shown. If the write
					// fails, nothing is shown and pushtime stays the same, so the same push is
					// requested again.
					if(dbh.setConfig("pushtime", String.valueOf(ts))) {
						pushtime = ts;
						
						SendNotification(text, pushtime);
					}
				} catch (Exception e) {
					ZLog.e("Notification", "get server content failed:" + e.toString());
				}
			}
		}
		
	}
}
