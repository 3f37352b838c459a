// Stand-in for Google Sign-In's GoogleSignInAccount (not served): the account the sign-in
// stand-in answered with (see SignInStandInActivity).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {

    private final Intent data;

    GoogleSignInAccount(Intent data) {
        this.data = data;
    }

    /** The id. */
    public String a() {
        return data.getStringExtra(SignInStandInActivity.EXTRA_ID);
    }

    /** The id token, or null when not asked for. */
    public String b() {
        return data.getStringExtra(SignInStandInActivity.EXTRA_ID_TOKEN);
    }

    /** The e-mail, or null when not asked for. */
    public String c() {
        return data.getStringExtra(SignInStandInActivity.EXTRA_EMAIL);
    }

    /** The display name. */
    public String e() {
        return data.getStringExtra(SignInStandInActivity.EXTRA_NAME);
    }

    /** The photo; a device account has none. */
    public Uri h() {
        return null;
    }
}
