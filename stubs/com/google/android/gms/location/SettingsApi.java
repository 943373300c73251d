/*
 * Stand-in for Google Play services' location settings check. It answers from the device's own
 * location providers (LocationManager): a high-accuracy request needs GPS, any other request GPS
 * or the network provider. When the needed provider is off, the answer is RESOLUTION_REQUIRED
 * where the device has that provider, SETTINGS_CHANGE_UNAVAILABLE where it has none.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        int code = LocationSettingsStatusCodes.SUCCESS;
        for (LocationRequest locationRequest : request.requests) {
            boolean needsGps = locationRequest.priority == LocationRequest.PRIORITY_HIGH_ACCURACY;
            if (needsGps ? !gps : !(gps || network)) {
                boolean changeable = manager.getAllProviders().contains(needsGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
                code = changeable ? LocationSettingsStatusCodes.RESOLUTION_REQUIRED : LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
            }
        }
        return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(code), new LocationSettingsStates(gps, network)));
    }
}
