// Stand-in for Firebase Storage (not served), under the obfuscated name the sources use: files
// "uploaded" are copied into the app's files directory.
package com.google.firebase.e;

public class d {
    private static final d INSTANCE = new d();

    /** The storage. */
    public static d a() {
        return INSTANCE;
    }

    /** The root reference. */
    public j d() {
        return new j("");
    }
}
