// Stand-in for a Firebase Storage upload task (not served), under the obfuscated name the
// sources use: on the main thread, after the listeners are added, it copies the picked file
// (ContentResolver.openInputStream) to <files dir>/<storage path>, reporting progress, then
// success with the copy's metadata, or the failure.
package com.google.firebase.e;

import android.app.ActivityThread;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ad {
    private final List<OnSuccessListener<? super a_2>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<g<? super a_2>> progressListeners = new ArrayList<>();

    ad(String path, Uri file) {
        new Handler(Looper.getMainLooper()).post(() -> upload(path, file));
    }

    /**
     * A listener added after the posted upload has run is never called; the real task calls a
     * listener added after it completes right away.
     */
    public ad b(OnSuccessListener<? super a_2> listener) {
        successListeners.add(listener);
        return this;
    }

    public ad b(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    /** Adds a progress listener. */
    public ad a(g<? super a_2> listener) {
        progressListeners.add(listener);
        return this;
    }

    private void upload(String path, Uri file) {
        Context context = ActivityThread.currentApplication();
        File copy = new File(context.getFilesDir(), path);
        copy.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(file);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] bytes = in.readAllBytes();
            int sent = 0;
            while (sent < bytes.length) {
                int n = Math.min(64 * 1024, bytes.length - sent);
                out.write(bytes, sent, n);
                sent += n;
                for (g<? super a_2> l : progressListeners) {
                    l.a(new a_2(sent, bytes.length, null));
                }
            }
            a_2 done = new a_2(sent, bytes.length, new StorageMetadata(Uri.fromFile(copy)));
            for (OnSuccessListener<? super a_2> l : successListeners) {
                l.onSuccess(done);
            }
        } catch (IOException e) {
            for (OnFailureListener l : failureListeners) {
                l.onFailure(e);
            }
        }
    }

    /** A snapshot of the upload. */
    public static class a_2 {
        private final long sent;
        private final long total;
        private final StorageMetadata metadata;

        a_2(long sent, long total, StorageMetadata metadata) {
            this.sent = sent;
            this.total = total;
            this.metadata = metadata;
        }

        /** Bytes sent so far. */
        public long b() {
            return sent;
        }

        /** Bytes in all. */
        public long c() {
            return total;
        }

        /** The stored file's metadata, once stored. */
        public StorageMetadata d() {
            return metadata;
        }
    }
}
