/*
 * Writes SDK messages to the Android log under one tag, with one method per level, through a
 * single shared instance.
 */
package com.wellato.sdkcommons.Logger;

import android.util.Log;

/**
 * The SDK's logger (tag "KNYSDK").
 */
public class KNYLoggerUtility {
    private static final String TAG = "KNYSDK";
    /**
     * The logger holds no state, so one instance serves every caller.
     */
    private static final KNYLoggerUtility sharedInstance = new KNYLoggerUtility();

    public static KNYLoggerUtility getSharedInstance() {
        return sharedInstance;
    }

    public void logDebug(String message) {
        Log.d(TAG, message);
    }

    public void logInfo(String message) {
        Log.i(TAG, message);
    }

    public void logWarning(String message) {
        Log.w(TAG, message);
    }

    public void logError(String message) {
        Log.e(TAG, message);
    }
}
