// Stand-in for Firebase Auth's Facebook provider (not served); see AuthCredential for the token.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
