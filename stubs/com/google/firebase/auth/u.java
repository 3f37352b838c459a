// Stand-in for Firebase Auth's Google provider (not served), under the obfuscated name the
// sources use; see AuthCredential for what the id token carries.
package com.google.firebase.auth;

public class u {
    /** A Google credential from the sign-in's id token (the access token is not used). */
    public static AuthCredential a(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
