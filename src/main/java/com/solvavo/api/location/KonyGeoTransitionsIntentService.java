package com.solvavo.api.location;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.solvavo.android.KonyMain;

import java.util.List;

import support.StringDecoder;
import support.BootStartupHelper;

public class KonyGeoTransitionsIntentService extends IntentService {
    public static final String defaultTag = "";

    public KonyGeoTransitionsIntentService() {
        super(StringDecoder.decode("", 'ò', '\u0005'));
    }

    public static String getTransitionType(int transitionType) {
        String transitionTypes = null;

        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                transitionTypes = StringDecoder.decode("", 'í', '\u0000');
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                transitionTypes = StringDecoder.decodeAlt("", ':', 'M', '\u0002');
        }
        return transitionTypes;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An event with an error is only logged.
        if (geofencingEvent.hasError()) {
            Log.e(StringDecoder.decode("", '³', '\u0000'), StringDecoder.decode("", 'O', '\u0003'));
        } else {
            // Otherwise, report the geofence transitions to the listener
            if (BootStartupHelper.getInstance().geofenceListener != null) {
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                for (Geofence geofence : triggeringGeofences) {
                    BootStartupHelper.getInstance().recordGeofence(geofence.getRequestId(), geofencingEvent.getTriggeringLocation().getLatitude(), geofencingEvent.getTriggeringLocation().getLongitude(), getTransitionType(geofencingEvent.getGeofenceTransition()), null, null);
                }
            } else if (KonyMain.runState != 1) {
                BootStartupHelper.getInstance().geofenceActive = true;
                BootStartupHelper.getInstance().lastGeofencingEvent = geofencingEvent;
            }
        }
    }
}
