package com.wellato.tokenUtils;

import com.solvavo.android.KonyMain;

public class SSOUtils {
    
    public static boolean insertToken(java.lang.String token, java.lang.String key) {
        return ContentProviderHelper.saveToken(KonyMain.getActContext(), token);
    }

    public static String getToken(java.lang.String key) {
        return ContentProviderHelper.getToken(KonyMain.getActContext());
    }

    public static boolean deleteToken(java.lang.String key) {
        return ContentProviderHelper.deleteToken(KonyMain.getActContext());
    }
}
