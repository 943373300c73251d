package com.solvavo.android;

import android.app.Application;

import konyruntime.Logger;

/**
 * The app's Application class; it holds the app's logger.
 */
public class KonyApplication extends Application {
    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }
}
