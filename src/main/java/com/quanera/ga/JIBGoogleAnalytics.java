/*
 * Sends screen views and events to Google Analytics, each through the tracker that
 * AnalyticsTrackers keeps for the tracking id, so AnalyticsTrackers.initialize() must have run
 * first.
 */
package com.quanera.ga;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends the app's screen views and events to Google Analytics under a tracking id (GUID).
 */
public final class JIBGoogleAnalytics {
    public static void trackScreenView(Context context, String guid, String screenName) {
        Tracker tracker = AnalyticsTrackers.getTracker(guid);
        // The name is set on the shared tracker, so it also stays on later hits that tracker
        // sends.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackEvent(String guid, String category, String action, String label) {
        AnalyticsTrackers.getTracker(guid).send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label).build());
    }
}
