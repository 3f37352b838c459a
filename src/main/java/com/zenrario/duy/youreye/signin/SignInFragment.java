/*
 * Signs a user in by one of three routes: an account and password form, a Google account, or a
 * Facebook login. Each route ends in a Firebase completion callback. On success it copies account,
 * name, avatar and uid into the App's values, records the login type on the host
 * AccountManagerActivity, and shows a DialogFactory result dialog wired to the host's
 * ResultListener. The Google and Facebook routes also read the "gamers" node and write a Gamer
 * record under the user's uid through saveGamer. onClick sets usingFacebook, and onActivityResult
 * reads it to send returned results to the Facebook callback manager or to the Google handler.
 */
package com.zenrario.duy.youreye.signin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.zenrario.duy.youreye.activities.base.BaseActivity;
import com.zenrario.duy.youreye.dialogs.DialogFactory;
import com.zenrario.duy.youreye.dialogs.DialogListener;
import com.zenrario.duy.youreye.models.Country;
import com.zenrario.duy.youreye.models.Gamer;
import com.zenrario.duy.youreye.utils.custom_views.FormTextWatcher;
import com.zenrario.duy.youreye.utils.imaging.ImageUtils;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.GraphRequest;
import com.facebook.y;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.u;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for all three sign-in buttons. It is also the ValidationListener that
 * FormTextWatcher calls as the two input fields change, so validation runs while typing as well as
 * on submit.
 */
public class SignInFragment extends Fragment implements View.OnClickListener, FormTextWatcher.ValidationListener {
    public static final String TAG = "e";
    /**
     * Request code given to startActivityForResult for Google sign-in and checked in
     * onActivityResult; Facebook results skip this check when usingFacebook is true.
     */
    private static final int RC_SIGN_IN = 1;
    private TextInputLayout accountLayout, passwordLayout;
    private Button loginButton;
    private LoginButton facebookLoginButton;
    private SignInButton googleSignInButton;
    private EditText accountEdit, passwordEdit;
    private FrameLayout rootView;
    private FirebaseAuth firebaseAuth;
    private DatabaseReference database;
    private ProgressBar progressBar;

    //    Listener
    private DialogListener.ResultListener registerCallback;

    // Facebook Login
    private com.facebook.CallbackManager callbackManager;
    /**
     * Set true by a Facebook button click and false by a Google button click; it starts false, so
     * before any click only results carrying RC_SIGN_IN reach the Google handler.
     */
    private boolean usingFacebook;

    //    Google Login
    private com.google.android.gms.auth.api.signin.c googleSignInClient;

    /**
     * Host saved in onAttach; setLoginType casts it unconditionally, while showProgress and
     * hideProgress check its type first.
     */
    private Context context;

    /**
     * Together with userListener this holds the latest registration so onStop can remove it; each
     * listenFor call overwrites both fields.
     */
    private DatabaseReference gamersRef;
    private ValueEventListener userListener;
    /**
     * Not reassigned in this class, so every new Gamer gets a Country built from this initial
     * value.
     */
    private String countryCode = "";


    /**
     * Casts the host without a type check, so a host that is not an AccountManagerActivity throws
     * ClassCastException here.
     */
    private void setLoginType(BaseActivity.LoginType loginType) {
        ((AccountManagerActivity) this.context).setLoginType(loginType);
    }

    /**
     * Called from the Graph request callback once the profile id is known; urlPica becomes the
     * stored avatar in place of the Firebase photo URL.
     */
    private void handleFacebookAccessToken(com.facebook.AccessToken token, final URL urlPica) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);

        com.google.firebase.auth.AuthCredential credential = com.google.firebase.auth.FacebookAuthProvider.getCredential(token.d());

        // Passing getActivity() scopes the completion listener to that activity, so the Tasks
        // library drops it when the activity stops.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(), new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<com.google.firebase.auth.AuthResult> task) {
                Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                FragmentActivity activity;
                String negative, positive;
                boolean isSuccess;
                com.google.firebase.auth.FirebaseUser user;
                // On failure user stays null and isSuccess is false; both branches pass the same
                // two button labels, so only these two values tell the dialog which outcome to
                // show.
                if (!task.isSuccessful()) {
//                    If sign in fails, display a message to the user.
                    Log.w(TAG, "signInWithCredential", task.getException());
                    activity = getActivity();
                    negative = getString(R.string.signup_button_edit);
                    positive = getString(R.string.signup_button_play);
                    isSuccess = false;
                    user = null;
                } else {
                    // The App values are filled before listenForFacebookGamer runs, so later
                    // screens can read account, name, avatar and uid even while the database read
                    // is still pending.
                    user = task.getResult().getUser();
                    getApp().account.setValue(user.getEmail());
                    getApp().name.setValue(user.getDisplayName());
                    getApp().avatar.setValue(urlPica.toString());
                    getApp().uid.setValue(user.getUid());
                    Log.d(TAG, "Facebook onComplete: Email ====== " + user.getEmail());
                    Log.d(TAG, "Facebook onComplete: UID ======" + user.getUid());
                    setLoginType(BaseActivity.LoginType.FACEBOOK);
                    listenForFacebookGamer(user, urlPica.toString());
                    activity = getActivity();
                    negative = getString(R.string.signup_button_edit);
                    positive = getString(R.string.signup_button_play);
                    isSuccess = true;
                }
                Dialog dialog = DialogFactory.showLoginResultDialog(activity,
                        negative,
                        positive,
                        isSuccess,
                        user,
                        registerCallback, null);
                dialog.show();
            }
        });
    }

    /**
     * Receives the account from handleSignInResult; the Firebase credential is built by u.a from
     * account.b() and null.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount account) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + account.a());

        com.google.firebase.auth.AuthCredential credential = u.a(account.b(), null);
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(), new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<com.google.firebase.auth.AuthResult> task) {
                Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                FragmentActivity activity;
                String negative, positive;
                boolean isSuccess;
                com.google.firebase.auth.FirebaseUser user = null;
                if (!task.isSuccessful()) {
//                    If sign in fails, display a message to the user.
                    Log.w(TAG, "signInWithCredential", task.getException());
                    activity = getActivity();
                    negative = getString(R.string.signup_button_edit);
                    positive = getString(R.string.signup_button_play);
                    isSuccess = false;
                } else {
                    user = task.getResult().getUser();
                    // Account, name and avatar come from the Google account object instead of the
                    // Firebase user; when account.h() is null the avatar is stored as an empty
                    // string.
                    getApp().account.setValue(account.c());
                    getApp().name.setValue(account.e());
                    getApp().avatar.setValue(account.h() != null ? account.h().toString() : "");
                    getApp().uid.setValue(user.getUid());
                    Log.d(TAG, "onComplete: Email ======" + account.c());
                    Log.d(TAG, "onComplete: UID ======" + user.getUid());
                    setLoginType(BaseActivity.LoginType.GOOGLE);
                    listenForGoogleGamer(account, user);
                    activity = getActivity();
                    negative = getString(R.string.signup_button_edit);
                    positive = getString(R.string.signup_button_play);
                    isSuccess = true;
                }
                Dialog dialog = DialogFactory.showLoginResultDialog(activity,
                        negative,
                        positive,
                        isSuccess,
                        user,
                        registerCallback, null);
                dialog.show();
            }
        });
    }

    /**
     * An existing gamer keeps its stored fields. A new gamer is built from account.c(), two zeros,
     * account.e() and a Country from countryCode. In both cases the avatar comes from the Firebase
     * user's photo URL, or an empty string when there is none.
     */
    private void listenForGoogleGamer(final GoogleSignInAccount account, final com.google.firebase.auth.FirebaseUser user) {
        userListener = new ValueEventListener() {

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                // The listener is attached to the whole "gamers" node, so the snapshot holds every
                // gamer, and this user's entry is looked up by the child key user.getUid(). An existing
                // gamer keeps its stored values and only gets the avatar refreshed before being
                // written back.
                if (dataSnapshot.hasChild(user.getUid())) {
                    Log.e(TAG, "onDataChange: User is Exist >>>>>>>>>>>>");
                    Gamer gamer = dataSnapshot.child(user.getUid()).getValue(Gamer.class);
                    if (gamer != null) {
                        gamer.setAvatar(user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "");
                        saveGamer(user, gamer);
                    }
                } else {
                    Log.e(TAG, "onDataChange: User is not Exist >>>>>>>>>>>>");
                    Gamer gamer = new Gamer(account.c(), 0, 0, account.e(), new Country(countryCode));
                    gamer.setAvatar(user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "");
                    saveGamer(user, gamer);
                    Log.e(TAG, "onAuthSuccess: >>>>>");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // The listener is passed to gamersRef.b; onStop later removes it with removeEventListener
        // through the gamersRef saved here.
        gamersRef = database.child("gamers");
        gamersRef.b(userListener);
    }


    /**
     * getResult(ApiException.class) throws when the Google sign-in failed, so the catch shows the
     * failure dialog and Firebase is never contacted.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(com.google.android.gms.common.api.ApiException.class);
            firebaseAuthWithGoogle(account);
        } catch (com.google.android.gms.common.api.ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Dialog dialog = DialogFactory.showLoginResultDialog(getActivity(),
                    getString(R.string.signup_button_edit),
                    getString(R.string.signup_button_play),
                    false,
                    null,
                    registerCallback, null);
            dialog.show();
        }
    }


    /**
     * The gamer is written under gamers/<user.getUid()>, the same key the listeners test. After this
     * write, that user is found as existing. On a write error the failure dialog is shown.
     */
    private void saveGamer(final com.google.firebase.auth.FirebaseUser user, Gamer gamer) {
        database.child("gamers")
                .child(user.getUid())
                .setValue(gamer, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError error, DatabaseReference reference) {
                        // On success only a log line is written and no dialog appears, because the
                        // sign-in callback has already shown its own result dialog.
                        if (error != null) {
                            Log.e(TAG, "onComplete: Error while save gamer into database >>>>>");
                            Dialog dialog = DialogFactory.showLoginResultDialog(getActivity(),
                                    getString(R.string.signup_button_edit),
                                    getString(R.string.signup_button_play),
                                    false,
                                    null,
                                    registerCallback, null);
                            dialog.show();

                        } else {
                            Log.e(TAG, "onComplete: Save gamer into database is success >>>>>");
                        }
                    }
                });
    }

    /**
     * Unlike the Google route, an existing gamer's avatar is replaced by the Graph picture URL,
     * while a new gamer's avatar comes from the Firebase user's photo URL. For example, a user
     * with an empty email and uid "X1" is saved with "X1" as the gamer's email.
     */
    private void listenForFacebookGamer(final com.google.firebase.auth.FirebaseUser user, final String urlPica) {
        userListener = new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild(user.getUid())) {
                    Log.e(TAG, "onDataChange: User is Exist >>>>>>>>>>>>");
                    Gamer gamer = dataSnapshot.child(user.getUid())
                            .getValue(Gamer.class);
                    if (gamer != null) {
                        gamer.setAvatar(urlPica);
                        saveGamer(user, gamer);
                    }
                } else {
                    Log.e(TAG, "onDataChange: User is not Exist >>>>>>>>>>>>");
                    Log.e(TAG, "signInWithFacebookSuccess: >>>>>>" + user.getEmail());

                    // When the provider gives no email (null or empty), the value from user.getUid() is
                    // used instead. That is the same value used as the gamer's child key.
                    String email = (user.getEmail() == null || user.getEmail().isEmpty()) ? user.getUid() : user.getEmail();
                    Gamer gamer = new Gamer(email, 0, 0, user.getDisplayName(), new Country(countryCode));
                    gamer.setAvatar(user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "");
                    saveGamer(user, gamer);
                    Log.e(TAG, "onAuthSuccess: Facebook >>>>>");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        gamersRef = database.child("gamers");
        gamersRef.b(userListener);
    }


    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view to the
     * container itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in, container, false);
    }

    /**
     * Does nothing unless the host is an AccountManagerActivity; only the account and password
     * route calls it and hideProgress.
     */
    private void showProgress() {
        if (context instanceof AccountManagerActivity) {
            Log.e(TAG, "showProgressBar: call Parent");
            ((AccountManagerActivity) context).showProgress();
        }
    }

    private void hideProgress() {
        if (context instanceof AccountManagerActivity) {
            Log.e(TAG, "showProgressBar: call Parent");
            ((AccountManagerActivity) context).hideProgress();
        }
    }

    /**
     * The account check runs first and returns early, so when both fields are bad only the account
     * error is shown and focused.
     */
    private void signInWithEmail() {
        if (!validateAccount())
            return;
        if (!validatePassword())
            return;

        showProgress();
        final String email = accountEdit.getText().toString().trim().concat("@accounts.example");
        // Leading and trailing spaces are dropped, so "  pw1 " is sent as "pw1".
        String pw = passwordEdit.getText().toString().trim();

        // The listener here has no activity scope, which is why the callback checks getActivity()
        // before it uses the screen.
        firebaseAuth.a(email, pw)
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<com.google.firebase.auth.AuthResult> task) {
                        // Hide the spinner before branching, so it goes away whether sign-in
                        // succeeded or failed. Nothing more happens once the screen has gone.
                        hideProgress();
                        if (getActivity() == null) {
                            return;
                        }
                        // The local names say title and msg, but they hold the same two button
                        // labels used by the other routes.
                        FragmentActivity activity;
                        String title, msg;
                        boolean isSuccess;
                        com.google.firebase.auth.FirebaseUser user = null;
                        if (!task.isSuccessful()) {
                            // There was an error
                            Log.w(TAG, "signInWithEmail:failed", task.getException());
                            activity = getActivity();
                            title = getString(R.string.signup_button_edit);
                            msg = getString(R.string.signup_button_play);
                            isSuccess = false;
                        } else {
                            user = task.getResult().getUser();
                            getApp().account.setValue(email);
                            getApp().name.setValue(user.getDisplayName());
                            getApp().avatar.setValue(user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "");
                            getApp().uid.setValue(user.getUid());
                            setLoginType(BaseActivity.LoginType.NORMAL);
                            isSuccess = true;
                            activity = getActivity();
                            title = getString(R.string.signup_button_edit);
                            msg = getString(R.string.signup_button_play);

                        }
                        Dialog dialog = DialogFactory.showLoginResultDialog(activity,
                                title,
                                msg,
                                isSuccess,
                                user,
                                registerCallback, null);
                        dialog.show();
                    }
                });

    }


    /**
     * Trims the input and then has three outcomes. An empty string shows err_msg_account. Input
     * made only of letters, digits and underscores, such as "abc_12", clears the error and passes.
     * Anything else, such as "a.b" or "a b", shows err_msg_account_out_range. The regex alone
     * would accept empty input, but the first branch catches that.
     */
    private boolean validateAccount() {

        String account = accountEdit.getText().toString().trim();
        String msg;
        if (account.isEmpty()) {
            msg = getString(R.string.err_msg_account);
            accountLayout.setError(msg);
            focusAndShowKeyboard(accountEdit);
            return false;
        } else if (account.matches("[a-zA-Z0-9_]*")) {
            accountLayout.setErrorEnabled(false);
            return true;

        } else {
            msg = getString(R.string.err_msg_account_out_range);
            accountLayout.setError(msg);
            focusAndShowKeyboard(accountEdit);
            return false;

        }
    }

    /**
     * Only emptiness after trimming is checked, so "   " fails, while any other text, whatever its
     * length, passes.
     */
    private boolean validatePassword() {

        if (passwordEdit.getText().toString().trim().isEmpty()) {
            passwordLayout.setError(getString(R.string.err_msg_password));
            focusAndShowKeyboard(passwordEdit);
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The soft input mode changes only when the view actually takes focus; getActivity() must be
     * non-null, so the fragment has to be attached.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The fragment has to be attached, since getActivity() is dereferenced directly.
     */
    private App getApp() {
        return (App) getActivity().getApplication();
    }

    /**
     * The Facebook branch ignores requestCode and passes every result to callbackManager.
     * Otherwise only RC_SIGN_IN results are handled: data goes to a_2.a, and the returned task
     * goes to handleSignInResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "onActivityResult: ");
        if (usingFacebook) {
            Log.e(TAG, "onActivityResult: facebook");
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a_2.a(data);
            handleSignInResult(task);
        }
    }

    /**
     * The host's FirebaseAuth is used when it has one, with FirebaseAuth.getInstance() as the
     * fallback. The host is cast to AccountManagerActivity before the ResultListener check, so
     * both types are required.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.firebaseAuth = ((AccountManagerActivity) context).getAuth();
        Log.e(TAG, "onAttach: FirebaseAuth = " + firebaseAuth);
        if (firebaseAuth == null) {
            firebaseAuth = FirebaseAuth.getInstance();
        }
        if (!(context instanceof DialogListener.ResultListener)) {
            throw new ClassCastException(context.toString() +
                    " must implement DialogCallback.RegisterCallback");
        }
        registerCallback = (DialogListener.ResultListener) context;

    }

    /**
     * Runs before onViewCreated, so the database reference and googleSignInClient exist before any
     * button can be clicked; the sign-in options are built using the default_web_client_id string.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.facebook.FacebookSdk.sdkInitialize(getActivity());
        database = FirebaseDatabase.getInstance().getReference();

        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.f)
                .a(getString(R.string.default_web_client_id))
                .b()
                .d();

        googleSignInClient = com.google.android.gms.auth.api.signin.a_2.a(getActivity(), gso);

    }


    /**
     * Both text fields report to onFieldChanged through FormTextWatcher, and all three buttons
     * report to onClick; the Facebook button also gets its own login callback in
     * setupFacebookLogin.
     */
    private void bindViews(View view) {
        rootView = (FrameLayout) view.findViewById(R.id.rootview);
        accountLayout = (TextInputLayout) view.findViewById(R.id.inputLayoutLoginAccount);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.inputLayoutLoginPassword);
        loginButton = (Button) view.findViewById(R.id.btnLogin);
        googleSignInButton = (SignInButton) view.findViewById(R.id.btnGoogle);
        facebookLoginButton = (LoginButton) view.findViewById(R.id.btnFacebook);
        accountEdit = (EditText) view.findViewById(R.id.edt_login_account);
        passwordEdit = (EditText) view.findViewById(R.id.edt_login_password);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_sign_in_medium);

        accountEdit.addTextChangedListener(new FormTextWatcher(accountEdit, this));
        passwordEdit.addTextChangedListener(new FormTextWatcher(passwordEdit, this));
        loginButton.setOnClickListener(this);
        googleSignInButton.setOnClickListener(this);
        facebookLoginButton.setOnClickListener(this);

    }

    /**
     * The decoded resource is passed to ImageUtils.blurBitmap, the returned bitmap becomes the
     * root background, and the source is recycled only after blurBitmap has returned.
     */
    private void loadBackground() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.backgroundsignin);
        rootView.setBackground(new BitmapDrawable(getResources(), ImageUtils.blurBitmap(getActivity(), bmp)));
        bmp.recycle();
    }


    /**
     * bindViews has to run before loadBackground, since loadBackground draws on rootView, which
     * bindViews assigns.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        loadBackground();
        setupFacebookLogin(view);

    }

    /**
     * The result comes back through onActivityResult under RC_SIGN_IN.
     */
    private void signInWithGoogle() {
        startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Ids other than the two input fields fall through the switch and are ignored.
     */
    @Override
    public void onFieldChanged(int id) {
        switch (id) {
            case R.id.edt_login_account:
                validateAccount();
                break;
            case R.id.edt_login_password:
                validatePassword();
                break;
        }
    }

    /**
     * Finds the Facebook button again through a local variable that shadows the field, and asks
     * for the email and public_profile read permissions. Cancel and error only log, so the user
     * sees no dialog for them.
     */
    private void setupFacebookLogin(View view) {
        callbackManager = com.facebook.CallbackManager.Factory.create();
        LoginButton facebookLoginButton = (LoginButton) view.findViewById(R.id.btnFacebook);
        facebookLoginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        facebookLoginButton.a(callbackManager, new com.facebook.FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.d(TAG, "facebook:onSuccess:" + loginResult);
                y.a();
                // After login the Graph callback builds the picture URL and hands it with the
                // access token to handleFacebookAccessToken. A JSON or URL exception is only
                // printed, so no Firebase sign-in happens and no dialog is shown.
                GraphRequest.GraphJSONObjectCallback callBack = new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, com.facebook.GraphResponse response) {
                        try {
                            // The URL puts the profile's id into the Graph picture path with width
                            // and height 500; an id of 42, for example, yields the 500 by 500
                            // picture address for 42.
                            URL urlPica = new URL("https://graph.facebook.com/" + object.getString("id") + "/picture?width=500&height=500");
                            handleFacebookAccessToken(loginResult.getAccessToken(), urlPica);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                };
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        callBack);
                Bundle parameters = new Bundle();
                // Requests these profile fields for the signed-in user; only "id" is read back in
                // the callback.
                parameters.putString("fields", "id, first_name, last_name, email, gender, birthday, location");
                request.setParameters(parameters);
                request.j();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook:onError", error);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Removes the listener that the latest listenFor call registered and clears both fields, so a
     * repeated onStop, or one after a sign-in that never registered a listener, skips the removal.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (gamersRef != null) {
            gamersRef.removeEventListener(userListener);
            userListener = null;
            gamersRef = null;
        }

    }


    /**
     * The Facebook branch only sets the flag, so that onActivityResult routes correctly; the
     * Facebook sign-in itself then runs through the callback registered in setupFacebookLogin.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFacebook:
                usingFacebook = true;
                break;
            case R.id.btnGoogle:
                usingFacebook = false;
                signInWithGoogle();
                break;
            case R.id.btnLogin:
                signInWithEmail();
                break;
        }
    }
}
