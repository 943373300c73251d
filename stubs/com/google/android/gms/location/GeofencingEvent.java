/*
 * Stand-in for Google Play services' geofencing event, read from the intent it is given: the
 * extras EXTRA_ERROR_CODE (int, -1 for none), EXTRA_TRANSITION (int), EXTRA_LOCATION (Location)
 * and EXTRA_REQUEST_IDS (String[], the triggering geofences).
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    public static final String EXTRA_ERROR_CODE = "gms.geofence.error_code";
    public static final String EXTRA_TRANSITION = "gms.geofence.transition";
    public static final String EXTRA_LOCATION = "gms.geofence.location";
    public static final String EXTRA_REQUEST_IDS = "gms.geofence.request_ids";

    private final int errorCode;
    private final int transition;
    private final Location location;
    private final List<Geofence> geofences = new ArrayList<Geofence>();

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        location = intent.getParcelableExtra(EXTRA_LOCATION);
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (final String id : ids) {
                geofences.add(new Geofence() {
                    @Override
                    public String getRequestId() {
                        return id;
                    }
                });
            }
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    /**
     * Without request ids this returns an empty list, whereas the SDK returns null for an intent
     * that is not a geofence alert.
     */
    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }

    public Location getTriggeringLocation() {
        return location;
    }

    public int getGeofenceTransition() {
        return transition;
    }
}
