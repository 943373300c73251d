/*
 * Binds five script-callable analytics functions under the CustomAnalytics namespace and forwards
 * each to a static method of KochavaAnalytics or GoogleAnalytics. execute chooses a case by index,
 * checks the argument count, and turns script nil or Java null into null strings before calling
 * the matching public method. Each call yields a two-element array: either 100 with "Invalid
 * Params", or nil with 0 once the tracker call returns.
 */
package com.solvavo.ffi;

import com.quanera.analytics.GoogleAnalytics;
import com.quanera.analytics.KochavaAnalytics;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

public class N_CustomAnalytics extends JSLibrary {
	//Parameters defined to facilitate developers creating JS Function binding names
	public static final String initKochavaTracker = "initKochavaTracker";
	public static final String trackKochavaEvent = "trackKochavaEvent";
	public static final String initGoogleTracker = "initGoogleTracker";
	public static final String trackScreenView = "trackScreenView";
	public static final String trackGAEvent = "trackGAEvent";
	
	//Java function binding handles; their order matches the indices handled in execute()
	String methods[] =
	{
		initKochavaTracker,
		trackKochavaEvent,
		initGoogleTracker,
		trackScreenView,
		trackGAEvent
	};

	Library libs[] = null;


	/**
	 * Builds a new empty array on every call and stores it in libs; nothing is ever added to it.
	 */
	@Override
	public Library[] getClasses() {
		libs = new Library[0];
		return libs;
	}
	  
	@Override
	public Object[] execute(int index, Object[] params) {
	
		Object ret[] = null;
		// params must be non-null, because its length is read before any case runs.
		int paramLen = params.length;

		// An index outside 0 to 4 matches no case and leaves ret null.
		switch(index) {
			
			case 0 : {//initKochavaTracker
				// A wrong count returns code 100 without calling the tracker. For example, two
				// arguments for initKochavaTracker give 100 and "Invalid Params".
				if(paramLen != 1) {
					ret = new Object[] { new Double(100),"Invalid Params" };
					break;
				}
				String appGuId = null;
				// A non-nil argument that is not a String throws ClassCastException at this cast.
				if(params[0] != null && params[0] != LuaNil.nil)
					appGuId = (String)params[0];
				ret = initKochavaTracker(appGuId);
				break;
			}
			case 1 : {//trackKochavaEvent
				if(paramLen != 1) {
					ret = new Object[] { new Double(100),"Invalid Params" };
					break;
				}
				String reportData = null;
				if(params[0] != null && params[0] != LuaNil.nil)
					reportData = (String)params[0];
				ret = trackKochavaEvent(reportData);
				break;
			}
			
			case 2 : {//initGoogleTracker
				if(paramLen != 1) {
					ret = new Object[] { new Double(100),"Invalid Params" };
					break;
				}
				String appGuId = null;
				if(params[0] != null && params[0] != LuaNil.nil)
					appGuId = (String)params[0];
				ret = initGoogleTracker(appGuId);
				break;
			}
			
			case 3 : {//trackScreenView
				if(paramLen != 1) {
					ret = new Object[] { new Double(100),"Invalid Params" };
					break;
				}
				String screenName = null;
				if(params[0] != null && params[0] != LuaNil.nil)
					screenName = (String)params[0];
				ret = trackScreenView(screenName);
				break;
			}
			case 4 : {//trackGAEvent
				// This is the only binding that takes three arguments. Category, action and label
				// are each nil-mapped on their own, so any of them may reach GoogleAnalytics as
				// null.
				if(paramLen != 3) {
					ret = new Object[] { new Double(100),"Invalid Params" };
					break;
				}
				String category = null;
				if(params[0] != null && params[0] != LuaNil.nil)
					category = (String)params[0];
				String action = null;
				if(params[1] != null && params[1] != LuaNil.nil)
					action = (String)params[1];
				String label = null;
				if(params[2] != null && params[2] != LuaNil.nil)
					label = (String)params[2];
				ret = trackGAEvent(category, action, label);
				break;
			}
		}

		return ret;
	}

	@Override
	public String[] getMethods() {
		return methods;
	}


	@Override
	public String getNameSpace() {// Name of the JSON Object thru which this Library is accessed from JS.
		return "CustomAnalytics";
	}
  
	/**
	 * Passes appGuId through unchanged, possibly null. The result is always nil with status 0,
	 * since no outcome from the tracker is checked.
	 */
	public final Object[] initKochavaTracker( String appGuId ) {
		Object ret[];
		KochavaAnalytics.initKochavaTracker(appGuId);
		ret = new Object[] { LuaNil.nil , new Double(0) };
		return ret; 
	}
  
	public final Object[] trackKochavaEvent( String reportData ) {
		Object ret[];
		KochavaAnalytics.trackKochavaEvent(reportData);
		ret = new Object[] { LuaNil.nil , new Double(0) };
		return ret; 
	}
  
	public final Object[] initGoogleTracker( String appGuId ) {
		Object ret[];
		GoogleAnalytics.initGoogleTracker(appGuId);
		ret = new Object[] { LuaNil.nil , new Double(0) };
		return ret; 
	}
  
	public final Object[] trackScreenView( String screenName ) {
		Object ret[];
		GoogleAnalytics.trackScreenView(screenName);
		ret = new Object[] { LuaNil.nil , new Double(0) };
		return ret; 
	}
  
	/**
	 * The script name trackGAEvent maps to GoogleAnalytics.trackEvent, and the arguments keep the
	 * same order.
	 */
	public final Object[] trackGAEvent( String category, String action, String label ) {
		Object ret[];
		GoogleAnalytics.trackEvent(category, action, label);
		ret = new Object[] { LuaNil.nil , new Double(0) };
		return ret; 
	}
 
}
