// Stand-in for a Firebase Storage reference (not served), under the obfuscated name the sources
// use: a path below the app's files directory.
package com.google.firebase.e;

import android.net.Uri;

public class j {
    private final String path;

    j(String path) {
        this.path = path;
    }

    /** The child at the given path. */
    public j a(String childPath) {
        return new j(path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /** Uploads the file's bytes to this path. */
    public ad a(Uri file) {
        return new ad(path, file);
    }
}
