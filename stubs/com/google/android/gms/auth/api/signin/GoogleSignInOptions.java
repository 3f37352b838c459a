// Stand-in for Google Sign-In's GoogleSignInOptions (not served): whether an id token and the
// e-mail are asked for; f is the default, built on with GoogleSignInOptions.a_2.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions f = new GoogleSignInOptions(false, false);

    final boolean idToken;
    final boolean email;

    private GoogleSignInOptions(boolean idToken, boolean email) {
        this.idToken = idToken;
        this.email = email;
    }

    public static class a_2 {

        private boolean idToken;
        private boolean email;

        public a_2(GoogleSignInOptions options) {
            idToken = options.idToken;
            email = options.email;
        }

        /** Asks for an id token for the given server client id. */
        public a_2 a(String serverClientId) {
            // The id is ignored here; the library keeps it and issues the id token for that
            // client.
            idToken = true;
            return this;
        }

        /** Asks for the e-mail. */
        public a_2 b() {
            email = true;
            return this;
        }

        /** Builds the options. */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(idToken, email);
        }
    }
}
