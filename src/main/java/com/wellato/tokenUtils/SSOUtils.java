/*
 * Static entry points that save, read and delete the single stored token, each handing KonyMain's
 * activity context to ContentProviderHelper.
 */
package com.wellato.tokenUtils;

import com.solvavo.android.KonyMain;

public class SSOUtils {
    
    public static boolean insertToken(String token, String key) {
        return ContentProviderHelper.saveToken(KonyMain.getActContext(), token);
    }

    public static String getToken(String key) {
        return ContentProviderHelper.getToken(KonyMain.getActContext());
    }

    public static boolean deleteToken(String key) {
        return ContentProviderHelper.deleteToken(KonyMain.getActContext());
    }
}
