package com.zenrario.duy.youreye.signin;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.h;
import android.support.v4.app.n;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zenrario.duy.youreye.App;
import com.zenrario.duy.youreye.R;
import com.zenrario.duy.youreye.activities.HomeActivity;
import com.zenrario.duy.youreye.activities.base.BaseActivity;
import com.zenrario.duy.youreye.dialogs.DialogFactory;
import com.zenrario.duy.youreye.dialogs.DialogListener;
import com.zenrario.duy.youreye.utils.custom_views.FormTextWatcher;
import com.google.android.gms.d.j;
import com.google.firebase.a.e_2;
import com.google.firebase.a.g_2;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.c;
import com.google.firebase.auth.p;

public class LoginDialog extends h implements View.OnClickListener, DialogListener.ResultListener.ProceedListener, FormTextWatcher.ValidationListener {

    private static final String TAG = "c";
    /**
     * Static, so every instance shares it and each newInstance call replaces it. It is not kept in
     * the argument Bundle.
     */
    private static DialogListener.ResultListener resultListener;
    private Button loginButton;
    private EditText accountInput;
    private EditText passwordInput;
    private TextInputLayout accountLayout;
    private TextInputLayout passwordLayout;
    private FrameLayout coverLayout;
    private FrameLayout rootLayout;
    private FirebaseAuth auth;
    private e_2 rootRef;

    /**
     * Casts n() to HomeActivity, which throws ClassCastException if it is any other type.
     */
    private void applyTransition(BaseActivity.LoginType loginType) {
        if (n() != null) {
            ((HomeActivity) n()).setLoginType(loginType);
        }
    }

    public static void newInstance(DialogListener.ResultListener listener, String content, n fragmentManger) {
        LoginDialog dialog = new LoginDialog();
        Bundle args = new Bundle();
        resultListener = listener;
        args.putString("key_extra", content);
        dialog.g(args);
        // 1: dialog style without title
        dialog.a(1, R.style.DialogStyle);
        dialog.a(fragmentManger, "");
    }

    private App getApp() {
        return (App) n().getApplication();
    }

    private void attemptLogin() {
        if (!validateAccount()) {
            return;
        }

        if (!validatePassword()) {
            return;
        }

        // The cover is shown before the asynchronous sign-in and hidden first thing in the
        // callback, on both success and failure.
        showCover();
        final String email = accountInput.getText().toString().trim().concat("@mail.example");
        auth.a(email, passwordInput.getText().toString().trim())
                .a(new com.google.android.gms.d.e<c>() {
                    @Override
                    public void onComplete(j<c> task) {
                        hideCover();
                        boolean isSuccess = false;
                        // user stays null on failure and is passed to the result dialog that way.
                        p user = null;
                        if (!task.b()) {
                            Log.w(TAG, "signInWithEmail:failed", task.e());
                        } else {
                            user = task.d().a();
                            isSuccess = true;
                            getApp().emailPreference.set(email);
                            getApp().namePreference.set(user.g());
                            getApp().namePreference.set(user.h() != null ? user.h().toString() : "");
                            getApp().uidPreference.set(user.a());
                            applyTransition(BaseActivity.LoginType.NORMAL);
                        }
                        // The result dialog is shown on both outcomes. This dialog is its proceed
                        // listener, and onProceed calls b().
                        DialogFactory.showLoginResultDialog(n(), LoginDialog.this.a(R.string.signup_button_edit),
                                LoginDialog.this.a(R.string.signup_button_play), isSuccess, user, resultListener,
                                LoginDialog.this).show();
                    }
                });
    }

    /**
     * Validate account field
     *
     * @return true if validate successfully, false if otherwise
     */
    private boolean validateAccount() {
        TextInputLayout inputLayout;
        String errorMessage;
        String account = accountInput.getText().toString().trim();
        // Both the empty case and the bad-character case report on accountLayout and move focus to
        // the account field.
        if (account.isEmpty()) {
            errorMessage = a(R.string.err_msg_account);
            inputLayout = accountLayout;
        } else {
            // matches must cover the whole string, so a single inner space or '@' fails. The '*'
            // would also accept an empty string, but that case is caught above.
            if (!account.matches("[a-zA-Z0-9_]*")) {
                errorMessage = a(R.string.err_msg_account_out_range);
                inputLayout = accountLayout;
            } else {
                accountLayout.setErrorEnabled(false);
                return true;
            }
        }
        inputLayout.setError(errorMessage);
        focusView(accountInput);
        return false;
    }

    /**
     * Validate password field
     *
     * @return true if validate successfully, false if otherwise
     */
    private boolean validatePassword() {
        String password = passwordInput.getText().toString().trim();
        // Only emptiness is checked. Because the value is trimmed, a password of only spaces
        // counts as empty.
        if (password.isEmpty()) {
            passwordLayout.setError(a(R.string.err_msg_password));
            focusView(passwordInput);
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
            return true;
        }
    }

    private void showCover() {
        coverLayout.setVisibility(View.VISIBLE);
    }

    private void hideCover() {
        coverLayout.setVisibility(View.GONE);
    }

    private void bindViews(View view) {
        rootLayout = (FrameLayout) view.findViewById(R.id.rootview);
        accountLayout = (TextInputLayout) view.findViewById(R.id.inputLayoutLoginAccount);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.inputLayoutLoginPassword);
        loginButton = (Button) view.findViewById(R.id.btnLogin);
        accountInput = (EditText) view.findViewById(R.id.edt_login_account);
        passwordInput = (EditText) view.findViewById(R.id.edt_login_password);
        coverLayout = (FrameLayout) view.findViewById(R.id.cover_layout_common);
        accountInput.addTextChangedListener(new FormTextWatcher(accountInput, this));
        passwordInput.addTextChangedListener(new FormTextWatcher(passwordInput, this));
        loginButton.setOnClickListener(this);
    }

    // Inflates the dialog layout without a title bar.
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (c().getWindow() != null) {
            c().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_alert_login, container, false);
        bindViews(view);
        return view;
    }

    // Picks the authentication instance and the database reference.
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Uses the host's FirebaseAuth when n() is present. Falls back to
        // FirebaseAuth.getInstance() when n() is null or getAuth returns null.
        if (n() != null) {
            auth = ((HomeActivity) n()).getAuth();
        }
        if (auth == null) {
            auth = FirebaseAuth.getInstance();
        }
        rootRef = g_2.a().b();
        j();
    }

    @Override
    public void onProceed() {
        b();
    }

    /**
     * Left empty: login fields are checked only when the button is pressed, unlike in
     * RegisterDialog.
     */
    @Override
    public void onFieldChanged(int viewId) {
    }

    private void focusView(View view) {
        // The soft keyboard is forced visible on n()'s window only if the field actually took
        // focus.
        if (view.requestFocus()) {
            n().getWindow().setSoftInputMode(
                    LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            attemptLogin();
        }
    }
}
