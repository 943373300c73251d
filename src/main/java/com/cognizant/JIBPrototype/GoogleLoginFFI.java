/*
 * Bridges a script call to Google sign-in or sign-out. invokeGoogleSignIn builds a fresh listener,
 * which stores the script callback, registers itself with the KonyMain activity under the chosen
 * request code and launches GoogleSignInActivity. When that activity finishes, onActivityResult
 * passes the callback one comma-separated profile string, or null.
 */
package com.cognizant.JIBPrototype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solvavo.android.KonyMain;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.Function;

public class GoogleLoginFFI implements ActivityResultListener {

    public static int RC_GOOGLE_SIGN_IN = 100;
    public static int RC_GOOGLE_SIGN_OUT = 102;

    /**
     * Set in onGoogleSignInPress and read only in onActivityResult, so each instance serves one
     * round trip.
     */
    private Function konyCallback;

    public void onGoogleSignInPress(boolean shouldSignIn, String serverClientId, Function konyCallback) {

        System.out.println("****calling onGoogleSignInPress *** signedIn: " + shouldSignIn);

        // The casts below require this context to be a KonyMain activity.
        Context context = (KonyMain.getActivityContext() != null) ? KonyMain.getActivityContext() : KonyMain.getAppContext();

        // register GoogleLoginFFI for onActivityResult callback from Google SignIn
        this.konyCallback = konyCallback;
        ((KonyMain) context).registerActivityResultListener(shouldSignIn ? RC_GOOGLE_SIGN_OUT : RC_GOOGLE_SIGN_IN, this);

        // create Intent for Google SignIn
        Intent intent = new Intent(context, GoogleSignInActivity.class);

        // pass parameters to GoogleSignInActivity
        intent.putExtra("serverClientId", serverClientId);
        // When signedIn is true, GoogleSignInActivity signs out, which matches the
        // RC_GOOGLE_SIGN_OUT code chosen here for shouldSignIn true; false runs sign-in under code
        // 100.
        intent.putExtra("signedIn", shouldSignIn);

        // start Google SignIn for calling onActivityResult after success or failure
        ((Activity) context).startActivityForResult(intent, shouldSignIn ? RC_GOOGLE_SIGN_OUT : RC_GOOGLE_SIGN_IN);


        System.out.println("****calling native function****");

    }

    /**
     * Each call gets its own instance, so each pending request keeps its own callback.
     */
    public static void invokeGoogleSignIn(boolean shouldSignIn, String serverClientId, Function konyCallback) {

        new GoogleLoginFFI().onGoogleSignInPress(shouldSignIn, serverClientId, konyCallback);

    }

    /**
     * Callback method after user choice for account selection for Google login / logout.
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("****onActivityResult **** resultCode: " + resultCode);

        // The empty Intent returned on cancel or failure has no extras, which leaves stringData
        // null.
        if (requestCode == RC_GOOGLE_SIGN_IN) {

            String stringData = null;

            // Example: extras e, i, g, f, n give "e,i,g,f,n". A missing extra appears as the text
            // null, and commas inside values are not escaped.
            if (data != null && data.getExtras() != null)
                stringData = data.getStringExtra("personEmail") + "," + data.getStringExtra("personId") + "," +
                        data.getStringExtra("personGivenName") + "," + data.getStringExtra("personFamilyName") + "," +
                        data.getStringExtra("personName");

            // callback to Javascript
            try {
                // An exception from the script callback is printed and swallowed, so it does not
                // leave this method.
                konyCallback.execute(new Object[]{stringData});
            } catch (final Exception excp) {
                excp.printStackTrace();
            }

        } else if (requestCode == RC_GOOGLE_SIGN_OUT) {

            // callback to Javascript
            try {
                // Sign-out reports null, the same value the script receives for a cancelled
                // sign-in, and request codes other than 100 and 102 get no callback.
                konyCallback.execute(new Object[]{null});
            } catch (final Exception excp) {
                excp.printStackTrace();
            }
        }
    }

}
