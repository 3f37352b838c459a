// Stand-in for Firebase Auth's user (not served).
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

    public String getUid() {
        return uid;
    }

    /** The display name, or null. */
    public String getDisplayName() {
        return displayName;
    }

    /** The photo, or null. */
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** The e-mail, or null. */
    public String getEmail() {
        return email;
    }
}
