/* Stand-in for Google Sign-In's client (see GoogleSignIn and AccountPickerActivity). */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, AccountPickerActivity.class).putExtra("requests", options.requests.toString());
    }

    public Task<Void> signOut() {
        // The account is cleared at once here, unlike the SDK, whose sign-out completes
        // asynchronously through the returned Task.
        GoogleSignIn.lastSignedInAccount = null;
        return new Task<Void>(null, null);
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.lastSignedInAccount = null;
        return new Task<Void>(null, null);
    }
}
