package com.solvavo.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.solvavo.android.KonyMain;

import support.StringDecoder;
import support.BootStartupHelper;

public class KonyLocationProviderChangesReceiver extends BroadcastReceiver {
    private static final String defaultTag = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().matches(StringDecoder.decode("", ',', '\u0004'))) {
            final LocationManager locMan = (LocationManager) context.getSystemService(StringDecoder.decode("", 'h', '\u0005'));
            if (locMan.isProviderEnabled(StringDecoder.decode("", 'P', '\u0002'))) {
                KonyMain.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        BootStartupHelper.getInstance().notifyProviderChanged();
                    }
                });
            }
        }
    }
}
