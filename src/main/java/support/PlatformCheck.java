package support;

import android.content.Context;

import com.solvavo.android.KonyMain;

/**
 * Tells the device's platform type: 0 for a phone, 1 for a tablet (smallest width of 600dp or
 * more).
 */
public final class PlatformCheck {
    public static boolean matches(int platform) {
        Context context = KonyMain.getAppContext();
        if (context == null) {
            return false;
        }
        int current = context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 1 : 0;
        return current == platform;
    }
}
