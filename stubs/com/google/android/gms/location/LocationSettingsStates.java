/* Stand-in for Google Play services' location settings states: which providers are usable. */
package com.google.android.gms.location;

public class LocationSettingsStates {
    final boolean gpsUsable;
    final boolean networkUsable;

    LocationSettingsStates(boolean gpsUsable, boolean networkUsable) {
        this.gpsUsable = gpsUsable;
        this.networkUsable = networkUsable;
    }
}
