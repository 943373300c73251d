/*
 * Stand-in for Google Sign-In's account picker. No Google account service runs here, so it has
 * no account to offer and finishes as cancelled; the picker's result, when an account is chosen,
 * carries it as the extras GoogleSignInAccount reads.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

public class AccountPickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
