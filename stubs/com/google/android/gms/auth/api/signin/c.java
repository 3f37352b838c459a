// Stand-in for Google Sign-In's client known only as com.google.android.gms.auth.api.signin.c (not
// served): its sign-in intent opens SignInStandInActivity with the options.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class c {

    private final Activity activity;
    private final GoogleSignInOptions options;

    c(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInStandInActivity.class)
                .putExtra(SignInStandInActivity.EXTRA_ID_TOKEN, options.idToken)
                .putExtra(SignInStandInActivity.EXTRA_EMAIL, options.email);
    }
}
