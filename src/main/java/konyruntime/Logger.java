package konyruntime;

import android.util.Log;

/**
 * The app's logger: level 0 debug, 1 info, 2 warning, 3 error.
 */
public class Logger {
    public void log(int level, String tag, String message) {
        Log.println(Log.DEBUG + level, tag, message);
    }
}
