// Stand-in for the Facebook SDK's AccessToken (SDK not served): the token of the device's Facebook
// account, made by the login stand-in. Its string is "<account>|<e-mail>|<name>": the account name
// (the e-mail) twice, then its local part, as the Firebase Auth stand-in reads a credential.
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public class AccessToken {

    private static AccessToken current;

    final String userId;
    private final Set<String> permissions;

    public AccessToken(String userId, Set<String> permissions) {
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
    }

    /** The current token, or null when nobody is logged in. */
    public static AccessToken a() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** The token string. */
    public String d() {
        // Built from the user id alone here; the SDK's token is an opaque string issued by
        // Facebook.
        return userId + "|" + userId + "|" + userId.split("@")[0];
    }

    /** The granted permissions. */
    public Set<String> f() {
        return permissions;
    }
}
