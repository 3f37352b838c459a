/*
 * Login form shown as a dialog. A click on the login button runs attemptLogin, which checks the
 * account and then the password, shows a cover view, and appends a fixed domain to the trimmed
 * account before handing it, with the trimmed password, to auth.a. When the returned task
 * completes, the cover is hidden. On success the user's account, name, avatar URL and uid are
 * stored in App's fields, and the host HomeActivity gets login type NORMAL. Either way a
 * login-result dialog follows, built with the static resultListener and with this dialog as the
 * proceed listener, whose onProceed dismisses it.
 */
package com.zenrario.duy.youreye.signin;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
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
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

public class LoginDialog extends DialogFragment implements View.OnClickListener, DialogListener.ResultListener.ProceedListener, FormTextWatcher.ValidationListener {

    private static final String TAG = "c";
    /**
     * Static, so it is shared by every instance and holds whatever the latest newInstance call
     * passed; it is only forwarded to the result dialog.
     */
    private static DialogListener.ResultListener resultListener;
    private Button loginButton;
    private EditText accountInput;
    private EditText passwordInput;
    private TextInputLayout accountLayout;
    private TextInputLayout passwordLayout;
    private FrameLayout coverLayout;
    private FrameLayout rootLayout;
    /**
     * Set in onCreate: the host's instance when it provides one, else the default FirebaseAuth.
     */
    private FirebaseAuth auth;
    private DatabaseReference rootRef;

    /**
     * Casts getActivity() to HomeActivity, which throws ClassCastException if it is any other type.
     */
    private void applyTransition(BaseActivity.LoginType loginType) {
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).setLoginType(loginType);
        }
    }

    /**
     * The listener is stored before show, so it is in place by the time the result callback runs.
     */
    public static void newInstance(DialogListener.ResultListener listener, String content, FragmentManager fragmentManger) {
        LoginDialog dialog = new LoginDialog();
        Bundle args = new Bundle();
        resultListener = listener;
        args.putString("key_extra", content);
        dialog.setArguments(args);
        // 1: dialog style without title
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
        dialog.show(fragmentManger, "");
    }

    private App getApp() {
        // Dereferences getActivity(), so it is only called after the completion callback has
        // checked that getActivity() is non-null.
        return (App) getActivity().getApplication();
    }

    private void attemptLogin() {
        // The checks stop at the first failing field, so only that field gets its error and focus;
        // for example, an empty account leaves the password unchecked.
        if (!validateAccount()) {
            return;
        }

        if (!validatePassword()) {
            return;
        }

        // The cover is shown before the asynchronous sign-in and hidden first thing in the
        // callback, on both success and failure. A dialog that has left its screen by then does
        // nothing more.
        showCover();
        // Both parts are trimmed first, so " bob " and "bob" produce the same email. The account
        // itself carries no @, because validateAccount allows only letters, digits and
        // underscores.
        final String email = accountInput.getText().toString().trim().concat("@mail.example");
        // auth.a returns a Task whose result type is AuthResult, and the listener below runs when
        // it completes.
        auth.a(email, passwordInput.getText().toString().trim())
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        hideCover();
                        if (getActivity() == null) {
                            return;
                        }
                        // These defaults stay false and null on failure, and the result dialog
                        // receives them as they are.
                        boolean isSuccess = false;
                        FirebaseUser user = null;
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithEmail:failed", task.getException());
                        } else {
                            user = task.getResult().getUser();
                            isSuccess = true;
                            getApp().account.setValue(email);
                            getApp().name.setValue(user.getDisplayName());
                            // An absent photo URL is stored as an empty string rather than null.
                            getApp().avatar.setValue(user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "");
                            getApp().uid.setValue(user.getUid());
                            // Reached only on success, so a failed attempt leaves the host's login
                            // type unchanged.
                            applyTransition(BaseActivity.LoginType.NORMAL);
                        }
                        // The result dialog is shown on both outcomes. This dialog is its proceed
                        // listener, and onProceed calls dismiss().
                        DialogFactory.showLoginResultDialog(getActivity(), LoginDialog.this.getString(R.string.signup_button_edit),
                                LoginDialog.this.getString(R.string.signup_button_play), isSuccess, user, resultListener,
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
        // Example: "bob_1" passes; "bob-1" fails the pattern and gets err_msg_account_out_range; "
        // " trims to empty and gets err_msg_account. The * in the pattern alone would accept an
        // empty string, so emptiness is checked first.
        String account = accountInput.getText().toString().trim();
        if (account.isEmpty()) {
            errorMessage = getString(R.string.err_msg_account);
            inputLayout = accountLayout;
        } else {
            if (!account.matches("[a-zA-Z0-9_]*")) {
                errorMessage = getString(R.string.err_msg_account_out_range);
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
        // Only emptiness is checked: a password of spaces trims to empty and is rejected, and no
        // length rule applies here.
        String password = passwordInput.getText().toString().trim();
        if (password.isEmpty()) {
            passwordLayout.setError(getString(R.string.err_msg_password));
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
        // Each FormTextWatcher is given this dialog as its ValidationListener. onFieldChanged does
        // nothing here, so the fields are validated only when the login button is pressed.
        accountInput.addTextChangedListener(new FormTextWatcher(accountInput, this));
        passwordInput.addTextChangedListener(new FormTextWatcher(passwordInput, this));
        loginButton.setOnClickListener(this);
    }

    // Inflates the dialog layout without a title bar.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_alert_login, container, false);
        bindViews(view);
        return view;
    }

    // Picks the authentication instance and the database reference.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the host's FirebaseAuth when getActivity() is present. Falls back to
        // FirebaseAuth.getInstance() when getActivity() is null or getAuth returns null.
        if (getActivity() != null) {
            // Casts to HomeActivity, so a host of any other type throws ClassCastException.
            auth = ((HomeActivity) getActivity()).getAuth();
        }
        if (auth == null) {
            auth = FirebaseAuth.getInstance();
        }
        rootRef = FirebaseDatabase.getInstance().getReference();
        getArguments();
    }

    @Override
    public void onProceed() {
        // Called back by the result dialog, to which this dialog was passed as proceed listener;
        // it closes the login form.
        dismiss();
    }

    @Override
    public void onFieldChanged(int viewId) {
    }

    private void focusView(View view) {
        // The soft keyboard is forced visible on the host's window only if the field actually took
        // focus.
        if (view.requestFocus()) {
            // Dereferences getActivity() without a check; it is reached only from the validators
            // during a click.
            getActivity().getWindow().setSoftInputMode(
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
