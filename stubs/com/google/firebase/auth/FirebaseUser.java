// Stand-in for Firebase Auth's user (not served), with the obfuscated member names the sources use.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final Uri photoUrl;
    private final String email;

    FirebaseUser(String uid, String displayName, Uri photoUrl, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.email = email;
    }

    /** The uid. */
    public String a() {
        return uid;
    }

    /** The display name, or null. */
    public String g() {
        return displayName;
    }

    /** The photo, or null. */
    public Uri h() {
        return photoUrl;
    }

    /** The e-mail, or null. */
    public String i() {
        return email;
    }
}
