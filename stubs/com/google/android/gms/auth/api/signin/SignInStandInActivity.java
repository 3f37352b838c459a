// Stand-in for Google Sign-In's own sign-in screen (not served): takes the device's account of
// type "com.google" from AccountManager and finishes with RESULT_OK and the account in the extras
// (id and e-mail the account name, display name its local part, id token
// "<account>|<e-mail>|<name>|" as the Firebase Auth stand-in reads a credential; e-mail and id
// token only when asked for), or with RESULT_CANCELED and the status code SIGN_IN_REQUIRED when
// the device has no such account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;

public class SignInStandInActivity extends Activity {

    static final String EXTRA_ID_TOKEN = "idToken";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_ID = "id";
    static final String EXTRA_NAME = "name";
    static final String EXTRA_STATUS = "status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No account picker appears; the first account is taken.
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, CommonStatusCodes.SIGN_IN_REQUIRED));
        } else {
            String name = accounts[0].name;
            Intent result = new Intent().putExtra(EXTRA_ID, name).putExtra(EXTRA_NAME, name.split("@")[0]);
            if (getIntent().getBooleanExtra(EXTRA_ID_TOKEN, false)) {
                // Plain account text, not the signed JWT that Google issues.
                result.putExtra(EXTRA_ID_TOKEN, name + "|" + name + "|" + name.split("@")[0] + "|");
            }
            if (getIntent().getBooleanExtra(EXTRA_EMAIL, false)) {
                result.putExtra(EXTRA_EMAIL, name);
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
