/*
 * Holds the app's MAPS_RECEIVE permission name as a string constant.
 */
package com.meldenix.JackMobileApp;

public final class Manifest 
{ 
	public final static class permission
	{    
		public final static String MAPS_RECEIVE = "com.meldenix.JackMobileApp.permission.MAPS_RECEIVE";
	};
};
