package com.solvavo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import support.BootStartupHelper;

public class KonyBootCompletedReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "KonyBootCompletedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().matches("android.intent.action.BOOT_COMPLETED")){
            LocationManager mLcn =(LocationManager) context.getSystemService(context.LOCATION_SERVICE);

            if (mLcn.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                Runnable tempsss = new Runnable(){
                    public void run() {
                        BootStartupHelper.getInstance().start( );
                    }
                };

                KonyMain.getMainHandler().post(tempsss);
            }
        }
    }
}
