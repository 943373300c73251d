package com.quanera.ga;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The app's Google Analytics trackers, one for each tracking id (GUID), made from the
 * GoogleAnalytics instance set up by initialize().
 */
public final class AnalyticsTrackers {
    private static GoogleAnalytics analytics;
    private static final HashMap<String, Tracker> trackers = new HashMap<String, Tracker>();

    public static synchronized void initialize(Context context) {
        analytics = GoogleAnalytics.getInstance(context);
        trackers.clear();
    }

    static synchronized Tracker getTracker(String guid) {
        Tracker tracker = trackers.get(guid);
        if (tracker == null) {
            tracker = analytics.newTracker(guid);
            trackers.put(guid, tracker);
        }
        return tracker;
    }
}
