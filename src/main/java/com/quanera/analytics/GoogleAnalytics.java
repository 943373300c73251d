/*
 * A static wrapper that initializes the Google Analytics trackers with the app context and
 * remembers the app GUID, which trackScreenView and trackEvent then pass to JIBGoogleAnalytics
 * with each hit.
 */
package com.quanera.analytics;

import android.util.Log;

import com.quanera.ga.AnalyticsTrackers;
import com.quanera.ga.JIBGoogleAnalytics;
import com.solvavo.android.KonyMain;

public class GoogleAnalytics {
	
	private static String staticAppGuId = null;
	public static void initGoogleTracker(String appguId) {
		Log.i("JIB_Google_Log","Google Tracker Initialzing start");

		try {
				AnalyticsTrackers.initialize(KonyMain.getAppContext());
				// Stored only after initialize returns; if initialize throws, the error is just
				// logged and staticAppGuId stays null, so later tracking calls pass null.
				staticAppGuId = appguId;
	        } catch (Throwable t) {
	        	Log.e("JIB_Google_Log","Error at Google init"+t.getMessage());
	        }
		
		Log.i("JIB_Google_Log","Google Tracker Initialzing end");
    }
	    		
	 public static void trackScreenView(String screenName) {
	 Log.i("JIB_Google_Log","Google track ScreenView starts.. ");
	 // String.valueOf logs the text null when init has not stored a GUID.
	 Log.i("JIB_Google_Log",String.valueOf(GoogleAnalytics.staticAppGuId));
	 JIBGoogleAnalytics.trackScreenView(KonyMain.getAppContext(),staticAppGuId, screenName);
	 
	 Log.i("JIB_Google_Log","Google  trackScreenView starts ends..");
	}
	 
	 public static void trackEvent( String category,String action, String label) {
	 Log.i("JIB_Google_Log","Google Start track event.. ");
	 Log.i("JIB_Google_Log",String.valueOf(GoogleAnalytics.staticAppGuId));
	 JIBGoogleAnalytics.trackEvent(staticAppGuId,category,action, label);
	 
	 Log.i("JIB_Google_Log"," Google End track event.. ");
	 }
}
