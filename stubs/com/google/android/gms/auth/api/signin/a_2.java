// Stand-in for Google Sign-In's entry point known only as com.google.android.gms.auth.api.signin.a_2
// (not served): makes the client and reads a sign-in result into a Task.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class a_2 {

    /** The client for these options. */
    public static c a(Activity activity, GoogleSignInOptions options) {
        return new c(activity, options);
    }

    /** The account of a sign-in result, or an ApiException with its status code. */
    public static Task<GoogleSignInAccount> a(Intent data) {
        if (data != null && data.hasExtra(SignInStandInActivity.EXTRA_ID)) {
            return Tasks.forResult(new GoogleSignInAccount(data));
        }
        int statusCode = data == null ? CommonStatusCodes.CANCELED
                : data.getIntExtra(SignInStandInActivity.EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR);
        return Tasks.forException(new ApiException(new Status(statusCode)));
    }
}
