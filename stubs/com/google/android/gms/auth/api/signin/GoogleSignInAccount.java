/*
 * Stand-in for Google Sign-In's account, carried in the account picker's result intent under the
 * extras email, id, givenName, familyName and displayName.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInAccount {
    private final Intent data;

    GoogleSignInAccount(Intent data) {
        this.data = data;
    }

    public String getEmail() {
        return data.getStringExtra("email");
    }

    public String getId() {
        return data.getStringExtra("id");
    }

    public String getGivenName() {
        return data.getStringExtra("givenName");
    }

    public String getFamilyName() {
        return data.getStringExtra("familyName");
    }

    public String getDisplayName() {
        return data.getStringExtra("displayName");
    }
}
