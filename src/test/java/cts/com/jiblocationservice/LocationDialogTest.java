/*
 * Drives the location dialog under Robolectric. With GPS disabled, a call to the locationFFI
 * bridge starts MainActivity, which then starts the location settings screen for a result. The
 * test feeds that result back and checks that the activity finishes and that the script callback
 * receives yes for OK or no for cancel.
 */
package cts.com.jiblocationservice;

import static app.AppTest.call;
import static app.AppTest.callback;
import static app.AppTest.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.meldenix.JackMobileApp.JIBCertificate;

import app.AppTest;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationDialogTest {
    /** With GPS off, asks through the FFI and answers the location dialog with the given result. */
    private MainActivity answerDialog(int resultCode) {
        JIBCertificate app = AppTest.start().get();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Callback id 3 reappears as "function 3" in the recorded executeJS line.
        call("locationFFI", "showLocationDialog", callback(3));

        Intent started = shadowOf(app).getNextStartedActivity();
        // setup() runs the activity through its creation lifecycle, and the settings request must
        // have been made by then for the next line to find it.
        MainActivity dialog = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        ShadowActivity.IntentForResult resolution = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.intent.getAction());
        // Robolectric delivers resultCode to the activity as if the settings screen had returned
        // it.
        shadowOf(dialog).receiveResult(resolution.intent, resultCode, null);
        return dialog;
    }

    @Test
    public void okAnswersYes() {
        assertTrue(answerDialog(Activity.RESULT_OK).isFinishing());
        // engineCalls lists every call the script engine received; here there must be exactly one,
        // answering yes.
        assertEquals(Arrays.asList("executeJS function 3 callback 0 args [yes]"), engineCalls());
    }

    @Test
    public void cancelAnswersNo() {
        assertTrue(answerDialog(Activity.RESULT_CANCELED).isFinishing());
        assertEquals(Arrays.asList("executeJS function 3 callback 0 args [no]"), engineCalls());
    }
}
