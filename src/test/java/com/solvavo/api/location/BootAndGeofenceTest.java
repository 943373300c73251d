/*
 * Follows a geofence transition from the intent service to the script's geofence listener held by
 * BootStartupHelper. Each test starts with the app run once and closed again, and with the
 * helper's listener and kept event cleared. A transition handled while a listener is set is
 * expected to reach it at once. One handled without a listener is kept, and a boot with GPS on
 * reports it through start(). An event carrying an error code is dropped.
 */
package com.solvavo.api.location;

import static app.AppTest.callback;
import static app.AppTest.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.solvavo.android.KonyBootCompletedReceiver;
import com.solvavo.android.KonyMain;

import app.AppTest;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.BootStartupHelper;

@RunWith(RobolectricTestRunner.class)
public class BootAndGeofenceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BootStartupHelper helper = BootStartupHelper.getInstance();

    /** The app has run (so the script engine is loaded) and is closed again. */
    @Before
    public void appNotRunning() {
        // Starting the app loads the script engine. Pausing, stopping and destroying it then bring
        // the run state back to 0, so the app counts as not running.
        AppTest.start().pause().stop().destroy();
        assertEquals(0, KonyMain.runState);
        // The helper is a process-wide singleton, so state left by an earlier test must be cleared
        // here.
        helper.geofenceListener = null;
        helper.geofenceActive = false;
        helper.lastGeofencingEvent = null;
    }

    private static Intent geofenceEvent(int errorCode) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.5);
        location.setLongitude(-73.25);
        // The tests pass -1 for an event that is kept or reported, and 1000 for one that is
        // dropped.
        return new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, errorCode)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra(GeofencingEvent.EXTRA_LOCATION, location)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[] { "store-3" });
    }

    private void handle(Intent event) {
        // onHandleIntent is called directly on a created service, so the event is handled on the
        // test thread before this method returns.
        Robolectric.buildIntentService(KonyGeoTransitionsIntentService.class).create().get().onHandleIntent(event);
    }

    private void boot(boolean gpsOn) {
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        new KonyBootCompletedReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // This runs whatever the boot receiver posted to the main looper before the test checks
        // the helper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void geofenceEventReachesTheListener() {
        helper.geofenceListener = callback(11);
        handle(geofenceEvent(-1));

        // Latitude and longitude come from the event's location, and the two trailing arguments
        // arrive as null.
        assertEquals(Arrays.asList("executeJS function 11 callback 0 args [store-3] [40.5] [-73.25] [] [null] [null]"), engineCalls());
    }

    @Test
    public void eventWithoutListenerIsKeptWhileAppIsNotRunningAndErrorsAreNot() {
        handle(geofenceEvent(1000));
        // An error event is neither kept nor reported.
        assertNull(helper.lastGeofencingEvent);

        handle(geofenceEvent(-1));
        assertTrue(helper.geofenceActive);
        // The kept event still carries its request id, which start() later hands to the listener.
        assertEquals("store-3", helper.lastGeofencingEvent.getTriggeringGeofences().get(0).getRequestId());
    }

    @Test
    public void bootWithGpsOnStartsAndReportsTheKeptEvent() {
        handle(geofenceEvent(-1));
        GeofencingEvent kept = helper.lastGeofencingEvent;
        helper.geofenceListener = callback(12);

        // With GPS off, the boot leaves the kept event in place and calls nothing.
        boot(false);
        assertSame(kept, helper.lastGeofencingEvent);
        assertEquals(Arrays.asList(), engineCalls());

        boot(true);
        // With GPS on, start() clears the kept event before reporting it, so a later start() finds
        // nothing to report twice.
        assertNull(helper.lastGeofencingEvent);
        assertEquals(Arrays.asList("executeJS function 12 callback 0 args [store-3] [40.5] [-73.25] [] [null] [null]"), engineCalls());
    }
}
