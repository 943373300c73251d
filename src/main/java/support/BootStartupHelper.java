package support;

import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.solvavo.api.location.KonyGeoTransitionsIntentService;
import com.solvavo.vm.Function;

/**
 * Hands geofence transitions to the script's geofence listener. A transition that arrives while
 * no listener is set and the app is not running is kept; start() (after boot, or when a location
 * provider comes on) reports it once a listener is there.
 */
public class BootStartupHelper {
    private static final String TAG = "BootStartupHelper";
    private static final BootStartupHelper instance = new BootStartupHelper();

    public Function geofenceListener;
    public boolean geofenceActive;
    public GeofencingEvent lastGeofencingEvent;

    public static BootStartupHelper getInstance() {
        return instance;
    }

    public void start() {
        if (!geofenceActive || lastGeofencingEvent == null || geofenceListener == null) {
            return;
        }
        GeofencingEvent event = lastGeofencingEvent;
        geofenceActive = false;
        lastGeofencingEvent = null;
        String transition = KonyGeoTransitionsIntentService.getTransitionType(event.getGeofenceTransition());
        for (Geofence geofence : event.getTriggeringGeofences()) {
            recordGeofence(geofence.getRequestId(), event.getTriggeringLocation().getLatitude(),
                    event.getTriggeringLocation().getLongitude(), transition, null, null);
        }
    }

    public void notifyProviderChanged() {
        start();
    }

    public void recordGeofence(String requestId, double latitude, double longitude, String transition, Object data, Object extra) {
        try {
            geofenceListener.execute(new Object[] { requestId, latitude, longitude, transition, data, extra });
        } catch (Exception e) {
            Log.e(TAG, "geofence listener failed", e);
        }
    }
}
