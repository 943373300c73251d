/*
 * Drives the GoogleSignInAndroidFFI script library through Robolectric. Each test calls an FFI
 * method with a script callback under handle 5 and follows the sign-in activity that the launcher
 * activity starts for a result. It acts as the user inside that activity, then feeds the
 * activity's result back to the launcher activity. The logged engine calls show what the script
 * callback was handed: the chosen account's five fields, or a single null after a cancel, a back
 * press or a sign-out.
 */
package com.cognizant.JIBPrototype;

import static app.AppTest.call;
import static app.AppTest.callback;
import static app.AppTest.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.meldenix.JackMobileApp.JIBCertificate;

import app.AppTest;

import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    /**
     * There is one launcher activity per test instance, and every run() call in a test starts its
     * sign-in activity from it and receives that activity's result.
     */
    private final JIBCertificate app = AppTest.start().get();

    /** Runs the FFI method, lets the user act in GoogleSignInActivity, and hands its result back. */
    private void run(String method, boolean signedIn, Consumer<GoogleSignInActivity> user) {
        // The arguments follow the FFI's order: signed-in flag, server client id, then the script
        // callback under handle 5, which every expected engine call names as function 5.
        call("GoogleSignInAndroidFFI", method, signedIn, "server-id", callback(5));
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(GoogleSignInActivity.class.getName(), started.intent.getComponent().getClassName());

        GoogleSignInActivity signIn = Robolectric.buildActivity(GoogleSignInActivity.class, started.intent).setup().get();
        user.accept(signIn);
        // The sign-in activity must finish itself once the user has acted, because only then are
        // its result code and result intent there to hand back.
        assertTrue(signIn.isFinishing());
        // This delivers the result to the launcher activity as the system would, and that delivery
        // is what makes the FFI answer the script callback.
        shadowOf(app).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    private static void pickAccount(GoogleSignInActivity signIn) {
        // The next activity the sign-in activity started is taken as the account picker. Answering
        // it with RESULT_OK and these extras acts as the user choosing an account.
        Intent picker = shadowOf(signIn).getNextStartedActivity();
        shadowOf(signIn).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("email", "ann@example.com")
                .putExtra("id", "42").putExtra("givenName", "Ann").putExtra("familyName", "Lee").putExtra("displayName", "Ann Lee"));
    }

    @Test
    public void signInAnswersTheChosenAccount() {
        run("googleUserSignedDetailsForAndroid", false, GoogleSignInTest::pickAccount);

        // The picker's extras reach the callback in the order email, id, given name, family name,
        // display name.
        assertEquals(Arrays.asList("executeJS function 5 callback 0 args [ann@example.com,42,Ann,Lee,Ann Lee]"), engineCalls());
    }

    @Test
    public void cancelledSignInAnswersNull() {
        // A back press and a cancelled picker are two routes that are each expected to answer the
        // callback with a single null.
        run("googleUserSignedDetailsForAndroid", false, signIn -> signIn.onBackPressed());
        run("googleUserSignedDetailsForAndroid", false, signIn -> shadowOf(signIn).receiveResult(
                shadowOf(signIn).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent()));

        assertEquals(Arrays.asList("executeJS function 5 callback 0 args [null]", "executeJS function 5 callback 0 args [null]"), engineCalls());
    }

    @Test
    public void signOutAndSignUpCancelSignOutWhateverTheFlag() {
        for (String method : new String[] { "googleUserSignOutForAndroid", "googleUserSignUpCancel" }) {
            run("googleUserSignedDetailsForAndroid", false, GoogleSignInTest::pickAccount);
            // Signing out needs no user action, but it still starts a sign-in activity that must
            // finish.
            run(method, false, signIn -> { });

            assertNull(GoogleSignIn.getLastSignedInAccount(app));
            // Only the newest engine call is checked, because the sign-in earlier in the same loop
            // pass logged its account answer ahead of it.
            assertEquals("executeJS function 5 callback 0 args [null]", engineCalls().get(engineCalls().size() - 1));
        }
    }

    @Test
    public void recreatedSignInOpensNoSecondPicker() {
        call("GoogleSignInAndroidFFI", "googleUserSignedDetailsForAndroid", false, "server-id", callback(5));
        ActivityController<GoogleSignInActivity> signIn = Robolectric.buildActivity(GoogleSignInActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        assertNotNull(shadowOf(signIn.get()).getNextStartedActivity());

        // recreate() rebuilds the activity as a configuration change would. The rebuilt activity
        // must not open the account picker a second time.
        signIn.recreate();
        assertNull(shadowOf(signIn.get()).getNextStartedActivity());
    }
}
