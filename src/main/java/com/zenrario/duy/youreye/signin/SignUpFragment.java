/*
 * Drives the sign-up screen. Four text fields are checked as the user types, and checked again in
 * order when Register is pressed. The trimmed account name plus a fixed domain and the trimmed
 * password then go to a call on auth, and that call's task result is handled here. After a
 * successful sign-up, a Gamer record is written under gamers/<uid> in the Realtime Database. A
 * successful write caches the account, name and uid in the App's preferences, and every outcome is
 * reported through a dialog tied to the host's ResultListener.
 */
package com.zenrario.duy.youreye.signin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zenrario.duy.youreye.App;
import com.zenrario.duy.youreye.R;
import com.zenrario.duy.youreye.activities.AccountManagerActivity;
import com.zenrario.duy.youreye.dialogs.DialogFactory;
import com.zenrario.duy.youreye.dialogs.DialogListener;
import com.zenrario.duy.youreye.models.Country;
import com.zenrario.duy.youreye.models.Gamer;
import com.zenrario.duy.youreye.utils.custom_views.FormTextWatcher;
import com.zenrario.duy.youreye.utils.imaging.ImageUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class SignUpFragment extends Fragment implements View.OnClickListener, FormTextWatcher.ValidationListener {
    public static final String TAG = "f";

    private TextInputLayout accountLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout nameLayout;
    private TextInputLayout countryLayout;
    private Button registerButton;
    private Button skipButton;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText nameInput;
    private EditText countryInput;
    /**
     * Holds the root reference of the default FirebaseDatabase, set in onStart before the user can
     * press Register; saveGamer writes through it.
     */
    private DatabaseReference database;
    private FirebaseUser user;
    /**
     * Built in signUp from the account field, then read by onAuthSuccess and by the save callback,
     * so both rely on it still holding the submitted value.
     */
    private String email;
    /**
     * Set to the host activity in onAttach; every result dialog and the skip dialog report through
     * it.
     */
    private DialogListener.ResultListener callback;
    private FirebaseAuth auth;
    private ProgressBar progressBar;
    private FrameLayout rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an AccountManagerActivity, before
        // the ResultListener check below is reached; a null auth from the host falls back to the
        // default instance.
        auth = ((AccountManagerActivity) context).getAuth();
        Log.e(TAG, "onAttach: FirebaseAuth = " + auth);
        if (auth == null)
            auth = FirebaseAuth.getInstance();

        if (context instanceof DialogListener.ResultListener) {
            callback = (DialogListener.ResultListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement DialogCallback.RegisterCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first, because loadBackground sets the background on rootView.
        bindViews(view);
        loadBackground();
    }

    @Override
    public void onFieldChanged(int viewId) {
        // Called by the FormTextWatchers set up in bindViews with the id of the edited field; ids
        // not listed are ignored. Each validator sets or clears only its own field's error.
        switch (viewId) {
            case R.id.edt_name:
                validateName();
                break;
            case R.id.edt_account:
                validateAccount();
                break;
            case R.id.edt_country:
                validateCountry();
                break;
            case R.id.edt_password:
                validatePassword();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void onAuthSuccess(FirebaseUser user) {
        // Uses the stored email rather than re-reading the account field; name and country are
        // trimmed as in validation, and both numeric fields start at 0.
        Gamer gamer = new Gamer(email, 0, 0,
                nameInput.getText().toString().trim(),
                new Country(countryInput.getText().toString().trim()));
        saveGamer(user, gamer);
        Log.e(TAG, "onAuthSuccess: >>>>>");
    }

    private void saveGamer(final FirebaseUser user, Gamer gamer) {
        // The record key is the same user.getUid() value later cached in uidPreference, which keeps the
        // two in step.
        database.child("gamers").child(user.getUid()).setValue(gamer, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                // Once the screen has gone the gamer is stored, but nothing is shown or cached.
                if (getActivity() == null) {
                    return;
                }
                if (error != null) {
                    // After a failed write the user sees an error dialog with success false, and
                    // no preferences are written.
                    DialogFactory.showResultDialog(
                            getActivity(),
                            getResources().getString(R.string.register_error_title),
                            getResources().getString(R.string.register_error_message),
                            false, user, callback, null)
                            .show();
                    return;
                }

                DialogFactory.showResultDialog(
                        getActivity(),
                        getResources().getString(R.string.register_success_title),
                        getResources().getString(R.string.register_success_message),
                        true, user, callback, null)
                        .show();

                // These are cached only after a successful write, so a failed save leaves the
                // stored account, name and uid unchanged.
                getApp().account.setValue(email);
                getApp().name.setValue(nameInput.getText().toString().trim());
                getApp().uid.setValue(user.getUid());
            }
        });
    }

    private boolean validateName() {
        if (nameInput.getText().toString().trim().isEmpty()) {
            nameLayout.setError(getString(R.string.err_msg_name));
            focusView(nameInput);
            return false;
        } else {
            nameLayout.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateAccount() {
        // Empty input is rejected first because the pattern uses *, which also matches an empty
        // string. The pattern then allows only ASCII letters, digits and underscore, so "duy_01"
        // passes and "duy.01" gets the out-of-range error.
        String account = accountInput.getText().toString().trim();
        if (account.isEmpty()) {
            accountLayout.setError(getString(R.string.err_msg_account));
            focusView(accountInput);
            return false;
        } else if (!account.matches("[a-zA-Z0-9_]*")) {
            accountLayout.setError(getString(R.string.err_msg_account_out_range));
            focusView(accountInput);
            return false;
        } else {
            accountLayout.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatePassword() {
        // Trimmed here and in signUp alike, so leading or trailing spaces never reach the password
        // that is sent.
        String password = passwordInput.getText().toString().trim();
        if (password.isEmpty()) {
            passwordLayout.setError(getString(R.string.err_msg_password));
            focusView(passwordInput);
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateCountry() {
        String country = countryInput.getText().toString().trim();
        if (country.isEmpty()) {
            countryLayout.setError(getString(R.string.err_msg_country));
            focusView(countryInput);
            return false;
        } else {
            countryLayout.setErrorEnabled(false);
        }
        return true;
    }

    private void signUp() {
        // The spinner shows during validation and is hidden on each early return. Checks run in
        // the order name, account, password, country and stop at the first failure, so only that
        // field gets its error and focus.
        showProgress();
        if (!validateName()) {
            hideProgress();
            return;
        }

        if (!validateAccount()) {
            hideProgress();
            return;
        }

        if (!validatePassword()) {
            hideProgress();
            return;
        }

        if (!validateCountry()) {
            hideProgress();
            return;
        }
        // The account name is registered as an e-mail address under a fixed domain
        email = accountInput.getText().toString().trim().concat("@accounts.example");

        auth.b(email, passwordInput.getText().toString().trim())
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // Hidden first, so the spinner goes away whether or not the task succeeded
                        // and even if the screen has gone.
                        hideProgress();
                        if (!task.isSuccessful()) {
                            // Nothing is shown once the screen has gone.
                            if (getActivity() == null) {
                                return;
                            }
                            String error = null;
                            try {
                                Log.e(TAG, "onComplete: >>>>> failed sign up." + task.getException().getMessage());
                            }catch (Exception e2){
                                    Log.e(TAG, ">>>>>" + e2.getMessage());
                            }
                            // The failure message is matched by substring, in order. Any message
                            // containing the digit 6 maps to the at-least-6 text, then one
                            // containing "another account" maps to its own text, and otherwise the
                            // raw message is shown. For example, "...at least 6 characters" takes
                            // the first branch, even if it also mentions another account.
                            if (task.getException().getMessage().contains("6")) {
                                error = getString(R.string.register_error_atleast_6);
                            } else if (task.getException().getMessage().contains("another account")) {
                                error = getString(R.string.register_error_another_account);
                            } else {
                                error = task.getException().getMessage();
                            }
                            // The user is null and success is false, because a failed task gives
                            // no user.
                            DialogFactory.showResultDialog(
                                    getActivity(),
                                    getResources().getString(R.string.register_error_title),
                                    error, false, null, callback, null)
                                    .show();
                        } else {
                            onAuthSuccess(task.getResult().getUser());
                        }
                    }
                });
    }


    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }


    private App getApp() {
        // Needs an attached activity; saveGamer reaches this only after its getActivity null
        // check.
        return (App) getActivity().getApplication();
    }

    private void bindViews(View view) {
        rootView = (FrameLayout) view.findViewById(R.id.rootview);
        accountLayout = (TextInputLayout) view.findViewById(R.id.inputLayoutAccount);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.inputLayoutPassword);
        nameLayout = (TextInputLayout) view.findViewById(R.id.inputLayoutName);
        countryLayout = (TextInputLayout) view.findViewById(R.id.inputLayoutCountry);
        registerButton = (Button) view.findViewById(R.id.btnRegister);
        skipButton = (Button) view.findViewById(R.id.btnSkip);
        accountInput = (EditText) view.findViewById(R.id.edt_account);
        passwordInput = (EditText) view.findViewById(R.id.edt_password);
        nameInput = (EditText) view.findViewById(R.id.edt_name);
        countryInput = (EditText) view.findViewById(R.id.edt_country);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_medium);

        // Each watcher reports edits to onFieldChanged with its field's view id.
        nameInput.addTextChangedListener(new FormTextWatcher(nameInput, this));
        accountInput.addTextChangedListener(new FormTextWatcher(accountInput, this));
        countryInput.addTextChangedListener(new FormTextWatcher(countryInput, this));
        passwordInput.addTextChangedListener(new FormTextWatcher(passwordInput, this));

        registerButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegister:
                signUp();
                break;
            case R.id.btnSkip:
                // Skip opens a confirm dialog wired to the host callback, without validating any
                // field or calling auth.
                showSkipDialog(user);
                break;
        }
    }

    private void showSkipDialog(FirebaseUser user) {
        Dialog dialog = DialogFactory.showUserDialog(getActivity(),
                getResources().getString(R.string.signup_skip_dialog_title),
                getResources().getString(R.string.signup_skip_dialog_message),
                getResources().getString(R.string.signup_skip_dialog_button_cancel),
                getResources().getString(R.string.signup_skip_dialog_button_yes),
                user, callback);
        dialog.show();
    }

    private void initDatabase() {
        database = FirebaseDatabase.getInstance().getReference();
    }

    private void focusView(View view) {
        // The soft keyboard is forced visible only when the field actually took focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void loadBackground() {
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.backgroundsignin);
        // The decoded resource is blurred and installed as the background; the decoded bitmap is
        // recycled last, after the blurred drawable is set.
        Bitmap blur = ImageUtils.blurBitmap(getActivity(), backgroundBitmap);
        Drawable background = new BitmapDrawable(getResources(), blur);
        rootView.setBackground(background);
        backgroundBitmap.recycle();
    }
}
