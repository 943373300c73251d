package com.cognizant.JIBPrototype;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Performs one Google sign-in or sign-out per launch, then finishes with a result for
 * GoogleLoginFFI.
 */
public class GoogleSignInActivity extends FragmentActivity {

    private static final int RC_SIGN_IN = 111;
    private static final String TAG = "GoogleSignInActivity";
    private static final String KEY_PICKER_OPEN = "pickerOpen";

    /**
     * Static, so these values persist across launches. A launch without extras reuses the values
     * from the previous launch.
     */
    private static Boolean mSignedIn;
    private static String mServerClientId;
    private GoogleSignInClient mGoogleSignInClient;
    private boolean mPickerOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // get parameters from the Intent that launched this activity
        if (getIntent() != null && getIntent().getExtras() != null) {

            mServerClientId = getIntent().getStringExtra("serverClientId");
            // Missing flag defaults to false, meaning sign in.
            mSignedIn = getIntent().getBooleanExtra("signedIn", false);
        }

        // A recreated activity gets the open picker's result, so it opens no second picker.
        mPickerOpen = savedInstanceState != null && savedInstanceState.getBoolean(KEY_PICKER_OPEN);
        configureGoogleSignIn();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_PICKER_OPEN, mPickerOpen);
    }

    /**
     * Configure Google login client build for further google operations.
     */
    private void configureGoogleSignIn() {
            // The same server client ID is passed to both the server auth code request and the ID
            // token request.
            String serverClientId = mServerClientId;

            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                    .requestServerAuthCode(serverClientId)
                    .requestProfile()
                    .requestIdToken(serverClientId)
                    .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // The operation starts as soon as the activity is created, with no user action here,
        // unless the account picker is already open.
        if (!mPickerOpen) doSignInSignOut();
    }


    /**
     * This method decides which operation to be performed at the time of {@link GoogleSignInActivity} launch.
     * <p>
     * It reads sign-in or sign-out option from the {@link Intent} that launched this activity.
     */
    private void doSignInSignOut() {
        Log.i(TAG, "Do Sign In or Sign out based on flag - " + mSignedIn);
        if (mSignedIn) {
            doGoogleSignOut();
        } else {
            doGoogleSignIn();
        }
    }

    /**
     * Start Google sign-in activity, or sign out first if an account is still signed in.
     */
    private void doGoogleSignIn() {

        // A cached account is signed out and revoked first. Because mSignedIn is false,
        // revokeAccess then calls back here, so the account picker opens fresh.
        if (GoogleSignIn.getLastSignedInAccount(this) == null) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
            mPickerOpen = true;
        } else
            doGoogleSignOut();
    }

    /**
     * Callback method after user choice for account selection for Google login.
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {

            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * This method evaluates {@link Task} returned from sign-in intent.
     *
     * @param completedTask Task
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Throws ApiException when the user cancels or sign-in fails.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, return the profile information.
            getProfileInformation(account);
            Log.i(TAG, "Google Sign In Successful.");
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e(TAG, "signInResult:failed code=" + e.getStatusCode());
            // Failure is reported the same way as a back press: an empty result that
            // GoogleLoginFFI turns into null.
            callGoogleSignInCancel();
        }
    }

    /**
     * Retrieve relevant data published by {@link GoogleSignInAccount}.
     *
     * @param googleSignInAccount GoogleSignInAccount
     */
    private void getProfileInformation(GoogleSignInAccount googleSignInAccount) {

        Log.d(TAG, "getProfileInformation =====>");

        if (googleSignInAccount != null) {
            String personName = googleSignInAccount.getDisplayName();
            String personGivenName = googleSignInAccount.getGivenName();
            String personFamilyName = googleSignInAccount.getFamilyName();
            String personEmail = googleSignInAccount.getEmail();
            String personId = googleSignInAccount.getId();

            Log.d(TAG, "getProfileInformation personName: " + personName);
            Log.d(TAG, "getProfileInformation personGivenName: " + personGivenName);
            Log.d(TAG, "getProfileInformation personFamilyName: " + personFamilyName);
            Log.d(TAG, "getProfileInformation personEmail: " + personEmail);
            Log.d(TAG, "getProfileInformation personId: " + personId);

            // These extra keys must match the names GoogleLoginFFI reads.
            Intent intent = new Intent();
            intent.putExtra("personEmail", personEmail);
            intent.putExtra("personId", personId);
            intent.putExtra("personGivenName", personGivenName);
            intent.putExtra("personFamilyName", personFamilyName);
            intent.putExtra("personName", personName);
            // The result code carries GoogleLoginFFI's constant rather than RESULT_OK. The caller
            // ignores it either way.
            setResult(GoogleLoginFFI.RC_GOOGLE_SIGN_IN, intent);
            finish();

            Log.d(TAG, "getProfileInformation <=====");
        }
    }

    /**
     * Sign out from Google, then revoke access.
     */
    private void doGoogleSignOut() {
        // Revoke runs in onComplete, so it follows sign-out whether or not sign-out succeeded.
        // Activity-scoped listeners are dropped when the activity stops.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        Log.d(TAG, "Google Sign Out done.");

                        revokeAccess();
                    }
                });
    }

    private void revokeAccess() {
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.d(TAG, "Google access revoked.");
                        Log.d(TAG, "revokeAccess onComplete =====>");

                        // True means a sign-out was requested, so report it. False means this
                        // sign-out only cleared a cached account, so go on to sign in.
                        if (mSignedIn) {
                            onGoogleSignOutPress();
                        } else {
                            doGoogleSignIn();
                        }
                        Log.d(TAG, "revokeAccess onComplete <=====");
                    }
                });
    }

    /**
     * Generic solution for cancelling Google operation using Android back press.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, " Press Back again to Exit ");
        // The cancel result must be set before the activity finishes.
        callGoogleSignInCancel();
        super.onBackPressed();
    }

    /**
     * Return an empty sign-in result to cancel the Google sign-in.
     */
    private void callGoogleSignInCancel() {
        Log.d(TAG, " Press back to cancel ");

        Intent intent = new Intent();
        // An intent with no extras makes GoogleLoginFFI pass null to Javascript.
        setResult(GoogleLoginFFI.RC_GOOGLE_SIGN_IN, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, " onDestroy <====== ");
    }

    /**
     * This method returns the sign-out result to the caller.
     */
    private void onGoogleSignOutPress() {

        Log.d(TAG, "onGoogleSignOutPress =====>");

        Intent intent = new Intent();
        // GoogleLoginFFI recognises sign-out by its request code, not by this result code.
        setResult(GoogleLoginFFI.RC_GOOGLE_SIGN_OUT, intent);
        finish();

        Log.d(TAG, "onGoogleSignOutPress <=====");
    }
}
