/*
 * Listens for the device-finished-booting broadcast and, only when the GPS location provider is
 * enabled, has the boot startup helper start.
 */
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
        if(intent.getAction().matches(Intent.ACTION_BOOT_COMPLETED)){
            LocationManager locationManager =(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                Runnable startHelper = new Runnable(){
                    public void run() {
                        BootStartupHelper.getInstance().start( );
                    }
                };

                // Posting hands start to the handler from KonyMain.getMainHandler, so it runs
                // there later rather than inside onReceive.
                KonyMain.getMainHandler().post(startHelper);
            }
        }
    }
}
