// Stand-in for the Facebook SDK's share dialog known only as com.facebook.share.c.a_2 (SDK not
// served): it can show while someone is logged in to Facebook; showing keeps the photos in the
// app's files (as the direct share does) and returns the post id to the activity's
// onActivityResult, for the callback registered with its CallbackManager.
package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.b.u;

import java.io.IOException;

public class a_2 {

    private static final int REQUEST_CODE = 64207;
    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** Whether the dialog can show content of this type. */
    public static boolean a(Class<?> contentType) {
        // Depends only on a login here and ignores the type; the SDK's check needs no login.
        return AccessToken.a() != null;
    }

    /** Registers the share callback. */
    public void a(CallbackManager callbackManager, final FacebookCallback<com.facebook.share.b_2.a_2> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new com.facebook.share.b_2.a_2(data.getStringExtra("postId")));
            } else {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            }
        });
    }

    /** Shows the dialog for the content, which shares it. */
    public void a(u content) {
        // No dialog is shown; the photos are written at once.
        Intent data = new Intent();
        int resultCode = Activity.RESULT_OK;
        try {
            data.putExtra("postId", com.facebook.share.a_2.post(activity, content));
        } catch (IOException e) {
            data.putExtra("error", e.toString());
            resultCode = Activity.RESULT_CANCELED;
        }
        CallbackManager.deliver(activity, REQUEST_CODE, resultCode, data);
    }
}
