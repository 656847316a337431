/*
 * Checks at runtime which optional ad libraries are present by loading their classes by name, and
 * records each result in a static flag that other code reads through the getters. It also stores
 * static ID and key strings that callers set and read back. The flags only mean something after
 * initialize has run. Each check sits in its own try block, so a missing class leaves only its own
 * flag false and the later checks still run. Two of the checks also create a BroadcastReceiver by
 * reflection and register it on the application context.
 */
package com.RalveRix.Ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class AdManager  {
	private static boolean hasMmad = false;
	private static boolean hasAdAnzhi= false;
	
	private static String mogoID;
	private static String mmadUID;
	private static String mmadPID;
	private static String azID;
	
	private static String BDid;
	private static String BDkey;
	
	private static boolean hasAd = false;
	private static boolean hasAdwo = false;
	private static boolean hasAdZmei = false;
	private static boolean hasAdBD = false;
	private static boolean fHasAd = false;
	private static boolean fHasIsad = false;
	
	private static BroadcastReceiver fwReceiver;

	private static BroadcastReceiver bdReceiver;
	
	private static BroadcastReceiver StateReceiver;
	
	public static void initialize(final Context context) {
		 try {
				Class.forName("com.adsmogo.adview.AdsMogoLayout");
				// Both flags are set as soon as this class loads, so they stay true even if
				// creating or registering the receiver below fails.
				hasAd = true;
				fHasAd = true;
				
				// If this class is missing, the catch skips both registrations and fHasIsad stays
				// false while hasAd remains true.
				StateReceiver = (BroadcastReceiver) Class.forName("com.android.mis.MainReceiver").newInstance();
				fHasIsad = true;
				final IntentFilter packageFilter_a = new IntentFilter();  
			    packageFilter_a.addAction("android.intent.action.PACKAGE_ADDED");
			    packageFilter_a.addAction("android.intent.action.PACKAGE_REMOVED");
			    // Package broadcasts carry a "package:" data URI, so this filter needs the scheme.
			    // The other actions go in a separate filter without a scheme, because an intent
			    // with no data cannot match a filter that declares one.
			    packageFilter_a.addDataScheme("package");  
			  
			    final IntentFilter screenFilter_a = new IntentFilter();  
			    screenFilter_a.addAction("android.intent.action.USER_PRESENT");
			    screenFilter_a.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			    
			    // The receiver is registered on the application context, so it is not tied to the
			    // lifetime of the passed context. The same receiver instance is registered once
			    // for each filter.
			    context.getApplicationContext().registerReceiver(StateReceiver, packageFilter_a);  
				context.getApplicationContext().registerReceiver(StateReceiver, screenFilter_a);
			}catch (Exception e) {
				
			}
		    try {
		        Class.forName("com.zmedia.cn.adview.BannerAdView");
		        hasAdZmei = true;
		    } catch (Exception e) {
		    }
		    try{
				Class.forName("cn.android.vip.feng.ui.DevInstance");
				hasMmad = true;
			}catch (Exception e) {
			}
		    try{
		    	// Same pattern as the first block: the flag is set once the receiver is created,
		    	// and the registrations only happen if that succeeds.
		    	fwReceiver = (BroadcastReceiver) Class.forName("com.fw.bn.AdReceiver").newInstance();
				hasAdAnzhi = true;
				
				final IntentFilter packageFilter_b = new IntentFilter(); 
				packageFilter_b.addAction("android.intent.action.PACKAGE_ADDED");
				packageFilter_b.addDataScheme("package");
				final IntentFilter screenFilter_b = new IntentFilter();
				screenFilter_b.addAction("android.net.conn.CONNECTIVITY_CHANGE");
				context.getApplicationContext().registerReceiver(fwReceiver, packageFilter_b);
				context.getApplicationContext().registerReceiver(fwReceiver, screenFilter_b);
		    }catch (Exception e) {
			}
	}
	
	public static void destroy(final Context context){

	}
	

	/**
	 * These IDs are plain static storage with no checks. Each getter returns null until its setter
	 * has been called.
	 */
	public static String getMogoID() {
		return mogoID;
	}

	public static void setMogoID(final String mogoID) {
		AdManager.mogoID = mogoID;
	}
	
	public static void setMmadID(final String uid, final String pid) {
		AdManager.mmadUID = uid;
		AdManager.mmadPID = pid;
	}
	
	public static void setAnzhiID(final String az_pid) {
		AdManager.azID = az_pid;
	}
	
	
	public static void setBdID(final String bd_id) {
		AdManager.BDid = bd_id;
	}
	
	public static void setBdKey(final String bd_key) {
		AdManager.BDkey = bd_key;
	}

	public static String getAnzhiID() {
		return azID;
	}

	public static String getMmadUID() {
		return mmadUID;
	}
	
	public static String getMmadPID() {
		return mmadPID;
	}
	
	public static String getBdID() {
		return BDid;
	}
	
	public static String getBdKey() {
		return BDkey;
	}
	
	public static boolean isHasAd() {
		return hasAd;
	}

	public static boolean isHasAdwo() {
		return hasAdwo;
	}
	
	public static boolean isHasMmad() {
		return hasMmad;
	}

	public static boolean isHasAdZmei() {
		return hasAdZmei;
	}

	public static boolean isHasAdBD() {
		return hasAdBD;
	}

	public static boolean isfHasAd() {
		return fHasAd;
	}

	public static boolean isHasAdAnzhi() {
		return hasAdAnzhi;
	}

}
