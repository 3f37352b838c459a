// Stand-in for the Facebook SDK's LoginManager (SDK not served): a login takes the device's account
// of type "com.facebook.auth.login" from AccountManager, makes its token current (adding the asked
// permissions to those of the current token) and returns the result to the activity's
// onActivityResult; without such an account the registered callback gets an error.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    private static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new LoginResult(AccessToken.a()));
            } else {
                // Any failure reaches onError here; the SDK calls onCancel when the user backs out
                // of login.
                callback.onError(new FacebookException("No Facebook account on this device"));
            }
        });
    }

    /** Logs in with read permissions. */
    public void a(Activity activity, Collection<String> permissions) {
        FacebookSdk.sdkInitialize(activity);
        // No login screen opens, unlike the SDK; the first device account of this type is taken.
        Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
        int resultCode = Activity.RESULT_CANCELED;
        if (accounts.length > 0) {
            Set<String> granted = new HashSet<>(permissions);
            if (AccessToken.a() != null) {
                granted.addAll(AccessToken.a().f());
            }
            AccessToken.setCurrentAccessToken(new AccessToken(accounts[0].name, granted));
            resultCode = Activity.RESULT_OK;
        }
        CallbackManager.deliver(activity, REQUEST_CODE, resultCode, new Intent());
    }

    /** Logs in with publish permissions. */
    public void b(Activity activity, Collection<String> permissions) {
        a(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
