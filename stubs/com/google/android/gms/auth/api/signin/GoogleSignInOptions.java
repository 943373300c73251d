/* Stand-in for Google Sign-In's options: what the sign-in asks for. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInOptions {
    /**
     * The default starts with no requests here, unlike the SDK, whose default already asks for the
     * user ID and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<String>());

    final List<String> requests;

    private GoogleSignInOptions(List<String> requests) {
        this.requests = requests;
    }

    public static final class Builder {
        private final List<String> requests;

        public Builder(GoogleSignInOptions options) {
            requests = new ArrayList<String>(options.requests);
        }

        public Builder requestEmail() {
            requests.add("email");
            return this;
        }

        public Builder requestProfile() {
            requests.add("profile");
            return this;
        }

        public Builder requestScopes(Scope scope) {
            requests.add("scope " + scope);
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            requests.add("serverAuthCode " + serverClientId);
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            requests.add("idToken " + serverClientId);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requests);
        }
    }
}
