// Stand-in for Firebase Auth's credential (not served): a provider and the token that provider
// gave. The token names the provider's user: "<user key>[|<e-mail>[|<display name>[|<photo url>]]]".
// The key alone picks the account (the same key always signs in the same user, whose uid is made
// from provider and key); the optional fields, empty for unknown, fill in the new user's profile.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
