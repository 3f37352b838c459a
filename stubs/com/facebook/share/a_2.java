// Stand-in for the Facebook SDK's direct share known only as com.facebook.share.a_2 (SDK not
// served): the shared photos are kept as PNG files in the app's files directory, and the post id
// is the name of the first file.
package com.facebook.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.b.t;
import com.facebook.share.b.u;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class a_2 {

    /** Shares the content directly; the callback gets the result on the main looper. */
    public static void a(final u content, final FacebookCallback<com.facebook.share.b_2.a_2> callback) {
        final Context context = FacebookSdk.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            String postId;
            try {
                postId = post(context, content);
            } catch (IOException e) {
                callback.onError(new FacebookException(e.toString()));
                return;
            }
            callback.onSuccess(new com.facebook.share.b_2.a_2(postId));
        });
    }

    /** Keeps the photos in the app's files and returns the post id. */
    public static String post(Context context, u content) throws IOException {
        String postId = null;
        for (t photo : content.getPhotos()) {
            // Written to local files with nothing uploaded, unlike the SDK's share, which posts to
            // Facebook.
            File file = File.createTempFile("facebook_post_", ".png", context.getFilesDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (postId == null) {
                postId = file.getName();
            }
        }
        return postId;
    }
}
