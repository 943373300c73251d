/*
 * Stand-in for the Google Analytics SDK's tracker: each hit it is handed is logged with the
 * tracking id and the current screen name, and not sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", "hit tid=" + trackingId + " screen=" + screenName + " " + new TreeMap<String, String>(hit));
    }
}
