/*
 * Stand-in for Google Sign-In, a sign-in service that needs Google Play services on the device.
 * It keeps the signed-in account in memory: an account picker result that carries an account id
 * signs it in; any other result fails with status 12501 (sign-in cancelled).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException(new Status(12501)));
        }
        lastSignedInAccount = new GoogleSignInAccount(data);
        return new Task<GoogleSignInAccount>(lastSignedInAccount, null);
    }
}
