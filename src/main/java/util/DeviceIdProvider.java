package util;

import android.provider.Settings;

import com.solvavo.android.KonyMain;

/**
 * The device's id as the app reports it.
 */
public final class DeviceIdProvider {
    public static String getDeviceId() {
        return Settings.Secure.getString(KonyMain.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
