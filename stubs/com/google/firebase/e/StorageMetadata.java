// Stand-in for Firebase Storage's metadata of a stored file (not served).
package com.google.firebase.e;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageMetadata {
    private final Uri downloadUrl;

    StorageMetadata(Uri downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /** The download URL: a file: URI of the stored copy. */
    public Task<Uri> h() {
        return Tasks.forResult(downloadUrl);
    }
}
