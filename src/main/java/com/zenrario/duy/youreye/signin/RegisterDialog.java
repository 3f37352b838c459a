/*
 * Registration form shown as a dialog. attemptRegister checks the name, account and password,
 * stores the email formed from the account in the email field, and passes it with the password to
 * auth.b. handleRegisterResult then either turns a failure into an error dialog or, through
 * onAuthSuccess and saveGamer, writes a new Gamer under gamers/<uid>, showing a success or failure
 * dialog once that write completes. The email field links these steps across the asynchronous
 * calls. Unlike the login form, each field is revalidated as it is edited, through onFieldChanged.
 * Result dialogs use the static resultListener and this dialog as proceed listener.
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
import com.zenrario.duy.youreye.dialogs.DialogFactory;
import com.zenrario.duy.youreye.dialogs.DialogListener;
import com.zenrario.duy.youreye.models.Country;
import com.zenrario.duy.youreye.models.Gamer;
import com.zenrario.duy.youreye.utils.AppUtils;
import com.zenrario.duy.youreye.utils.custom_views.FormTextWatcher;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class RegisterDialog extends DialogFragment implements View.OnClickListener, DialogListener.ResultListener.ProceedListener, FormTextWatcher.ValidationListener {

    private static final String TAG = "d";
    /**
     * Static and overwritten by each newInstance call, so every instance forwards the latest
     * listener to its result dialogs.
     */
    private static DialogListener.ResultListener resultListener;
    private Button registerButton;
    private EditText nameInput;
    private EditText accountInput;
    private EditText passwordInput;
    private TextInputLayout accountLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout nameLayout;
    private FrameLayout coverLayout;
    private FrameLayout rootLayout;
    private FirebaseAuth auth;
    private DatabaseReference rootRef;
    /**
     * Written in attemptRegister before auth.b, and read later in onAuthSuccess and in the save
     * callback, so both see the email of the latest attempt.
     */
    private String email;

    public static void newInstance(DialogListener.ResultListener listener, String content, FragmentManager fragmentManager) {
        RegisterDialog dialog = new RegisterDialog();
        // Assigned before show, so it is set before any result dialog can be built.
        resultListener = listener;
        Bundle args = new Bundle();
        args.putString("key_extra", content);
        dialog.setArguments(args);
        // 1: dialog style without title
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
        dialog.show(fragmentManager, "");
    }

    /**
     * Runs as the completion listener of auth.b's task, registered by method reference in
     * attemptRegister.
     */
    private void handleRegisterResult(Task<com.google.firebase.auth.AuthResult> task) {
        // The cover is hidden before the getActivity() check, so it never stays up, even when no dialog
        // follows.
        hideCover();
        if (getActivity() == null) {
            return;
        }
        String errorMessage;
        if (task.isSuccessful()) {
            onAuthSuccess(task.getResult().getUser());
        } else {
            // A lost connection takes precedence: the network message is shown whatever the
            // exception says.
            if (!AppUtils.isNetworkConnected(getActivity())) {
                errorMessage = getString(R.string.error_network_disconnect);
            } else {
                if (task.getException() != null) {
                    // Messages are matched by substring in order, and the first match wins. An
                    // unmatched message is shown as it is, and a missing exception falls back to
                    // error_message_default.
                    if (task.getException().getMessage().contains("6")) {
                        errorMessage = getString(R.string.register_error_atleast_6);
                    } else if (task.getException().getMessage().contains("another account")) {
                        errorMessage = getString(R.string.register_error_another_account);
                    } else {
                        errorMessage = task.getException().getMessage();
                    }
                } else {
                    errorMessage = getString(R.string.error_message_default);
                }
            }
            // Only failures reach this dialog; success continues in onAuthSuccess, which shows its
            // own dialog after the database write.
            DialogFactory.showResultDialog(getActivity(), getResources().getString(R.string.register_error_title), errorMessage, false,
                    null, resultListener, this).show();
        }
    }

    private void onAuthSuccess(final FirebaseUser firebaseUser) {
        Country country = new Country("");
        // The name is read from the field when authentication completes, not when the button was
        // pressed, so an edit made in between is what gets saved.
        final Gamer newGamer = new Gamer(email, 0,
                0, nameInput.getText().toString()
                .trim(), country);
        saveGamer(firebaseUser, newGamer);
        Log.e(TAG, "onAuthSuccess: >>>>>");
    }

    private void saveGamer(final FirebaseUser firebaseUser, final Gamer newGamer) {
        // gamers/<uid> is the node that AcceptersDialog and InvitersDialog listen on for the same
        // uid.
        rootRef.child("gamers")
                .child(firebaseUser.getUid()).setValue(newGamer,
                new DatabaseReference.CompletionListener() {
                    /**
                     * Callback after save complete
                     * @param databaseError occur when save fail
                     * @param databaseReference reference to save location
                     */
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                        // The auth account already exists at this point, so a failed write still
                        // leaves a signed-up user with no gamer node. firebaseUser is non-null in
                        // both branches. Once the dialog has left its screen, nothing is shown or
                        // cached.
                        if (getActivity() == null) {
                            return;
                        }
                        if (databaseError != null) {
                            // The failure dialog still carries firebaseUser, with success set to
                            // false.
                            DialogFactory.showResultDialog(getActivity(), getResources().getString(R.string.register_error_title),
                                    getResources().getString(R.string.register_error_message), false, firebaseUser,
                                    resultListener, RegisterDialog.this).show();

                        } else {
                            // The success dialog is shown before the App fields are set; both
                            // happen in this same callback.
                            DialogFactory.showResultDialog(getActivity(), getResources().getString(R.string.register_success_title),
                                    getResources().getString(R.string.register_success_message), true, firebaseUser,
                                    resultListener, RegisterDialog.this).show();
                            // Unlike login, no avatar is stored here, and the name comes from the
                            // form field, not from the FirebaseUser.
                            getApp().account.setValue(email);
                            getApp().name.setValue(nameInput.getText().toString().trim());
                            getApp().uid.setValue(firebaseUser.getUid());
                        }
                    }
                });
    }

    private App getApp() {
        return (App) getActivity().getApplication();
    }

    private void attemptRegister() {
        // The cover goes up before validation, and each failing check takes it down again, so it
        // stays visible only while the auth.b task is pending.
        showCover();
        if (!validateName()) {
            hideCover();
            return;
        }

        if (!validateAccount()) {
            hideCover();
            return;
        }

        if (!validatePassword()) {
            hideCover();
            return;
        }

        // Example: the account " neo_7 " becomes "neo_7" plus the fixed domain suffix, and the
        // password is trimmed the same way.
        email = accountInput.getText().toString().trim() + "@mail.example";
        auth.b(email,
                passwordInput.getText().toString().trim())
                .addOnCompleteListener(this::handleRegisterResult);

    }

    private void showCover() {
        coverLayout.setVisibility(View.VISIBLE);
    }

    private void hideCover() {
        coverLayout.setVisibility(View.GONE);
    }

    private boolean validateName() {
        // A name made only of spaces trims to empty and is rejected.
        if (nameInput.getText().toString().trim().isEmpty()) {
            nameLayout.setError(getString(R.string.err_msg_name));
            focusView(nameInput);
            return false;
        } else {
            nameLayout.setErrorEnabled(false);
            return true;
        }
    }

    private boolean validateAccount() {
        TextInputLayout inputLayout;
        String errorMessage;
        // Same rules as the login form: trimmed, non-empty, and only letters, digits and
        // underscores. Example: "a.b" fails the pattern and gets err_msg_account_out_range.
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

    private boolean validatePassword() {
        String password = passwordInput.getText().toString().trim();
        // Only emptiness is checked here, after trimming.
        if (password.isEmpty()) {
            passwordLayout.setError(getString(R.string.err_msg_password));
            focusView(passwordInput);
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
            return true;
        }
    }

    private void bindViews(View view) {
        rootLayout = (FrameLayout) view.findViewById(R.id.rootview);
        accountLayout = (TextInputLayout) view.findViewById(R.id.inputLayoutAccount);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.inputLayoutPassword);
        nameLayout = (TextInputLayout) view.findViewById(R.id.inputLayoutName);
        registerButton = (Button) view.findViewById(R.id.btnRegister);
        accountInput = (EditText) view.findViewById(R.id.edt_account);
        passwordInput = (EditText) view.findViewById(R.id.edt_password);
        nameInput = (EditText) view.findViewById(R.id.edt_name);
        coverLayout = (FrameLayout) view.findViewById(R.id.cover_layout_common);
        // Each watcher gets its field and this dialog as its ValidationListener; onFieldChanged
        // below maps the field ids back to their validators.
        nameInput.addTextChangedListener(new FormTextWatcher(nameInput, this));
        accountInput.addTextChangedListener(new FormTextWatcher(accountInput, this));
        passwordInput.addTextChangedListener(new FormTextWatcher(passwordInput, this));
        registerButton.setOnClickListener(this);
    }

    private void focusView(View view) {
        // The keyboard is forced visible on the host's window only if focus was actually taken.
        if (view.requestFocus()) {
            // Dereferences getActivity() without a check; it runs from the validators during
            // clicks and edits.
            getActivity().getWindow().setSoftInputMode(
                    LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    // Inflates the dialog layout without a title bar.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_alert_register, container, false);
        bindViews(view);
        return view;
    }

    // Picks the authentication instance and the database reference.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefers the host's FirebaseAuth, else FirebaseAuth.getInstance() when getActivity() is
        // null or getAuth returns null.
        if (getActivity() != null) {
            // The cast to HomeActivity means a host of any other type throws ClassCastException.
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
        // Invoked by the result dialog, for which this dialog is the proceed listener; it closes
        // the form.
        dismiss();
    }

    @Override
    public void onFieldChanged(int viewId) {
        // A failing check here also calls focusView on the edited field, which can force the soft
        // keyboard visible. Ids not listed are ignored.
        switch (viewId) {
            case R.id.edt_account:
                validateAccount();
                break;
            case R.id.edt_name:
                validateName();
                break;
            case R.id.edt_password:
                validatePassword();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRegister) {
            attemptRegister();
        }
    }
}
