/*
 * Entry screen that signs the player in with Facebook, opens the email login and register dialogs,
 * or offers to skip sign-in, while playing looping music and a banner ad. On the Facebook path,
 * the login result comes back through onActivityResult to the callback registered in onCreate.
 * That callback asks the Graph API for the user's id, builds a picture URL, and passes both to
 * handleFacebookAccessToken. handleFacebookAccessToken signs in to Firebase, stores the user in
 * the App preferences, creates or updates gamers/<uid> through loadUserProfile and saveGamer, and
 * shows a result dialog. Confirming that dialog opens MainActivity through onUserResult.
 */
package com.zenrario.duy.youreye.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.zenrario.duy.youreye.App;
import com.zenrario.duy.youreye.R;
import com.zenrario.duy.youreye.activities.base.BaseActivity;
import com.zenrario.duy.youreye.dialogs.DialogFactory;
import com.zenrario.duy.youreye.dialogs.DialogListener;
import com.zenrario.duy.youreye.signin.LoginDialog;
import com.zenrario.duy.youreye.signin.RegisterDialog;
import com.zenrario.duy.youreye.models.Country;
import com.zenrario.duy.youreye.models.Gamer;
import com.zenrario.duy.youreye.utils.AppUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.FacebookSdk;
import com.facebook.y;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener, DialogListener.ResultListener {

    private CallbackManager callbackManager;
    private FirebaseAuth auth;
    /**
     * Despite its name this is the database root; loadUserProfile and saveGamer add the "gamers"
     * child themselves.
     */
    private DatabaseReference gamersRef;
    private DatabaseReference userRef;
    /**
     * userRef and userListener are set together in loadUserProfile and cleared together in onStop.
     */
    private ValueEventListener userListener;

    /**
     * Allows a single sound stream at a time, used for the tap sound.
     */
    private SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    private int tapSoundId;
    private MediaPlayer mediaPlayer;

    /**
     * Opens the home screen and closes the calling activity, so that activity is not left beneath
     * it.
     */
    public static void start(Activity from) {
        from.startActivity(new Intent(from, HomeActivity.class));
        from.finish();
    }

    /**
     * On failure, shows the result dialog with success false and no user. On success, saves email,
     * display name, picture URL and uid in the App preferences, loads the profile, then shows the
     * dialog with the user. Passing this activity as the listener routes the dialog's result to
     * onUserResult.
     */
    private void handleFacebookAccessToken(final AccessToken token, final URL profilePictureUrl) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);
        AuthCredential credential = FacebookAuthProvider.getCredential(token.d());
        auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                Dialog dialog;

                if (!task.isSuccessful()) {
                    Log.w(TAG, "signInWithCredential", task.getException());
                    dialog = DialogFactory.showLoginResultDialog(HomeActivity.this,
                            getString(R.string.signup_button_edit),
                            getString(R.string.signup_button_play), false, null, HomeActivity.this, null);
                } else {
                    FirebaseUser user = task.getResult().getUser();
                    getApp().account.setValue(user.getEmail());
                    getApp().name.setValue(user.getDisplayName());
                    getApp().avatar.setValue(profilePictureUrl.toString());
                    getApp().uid.setValue(user.getUid());
                    Log.d(TAG, "Facebook onComplete: Email ====== " + user.getEmail());
                    Log.d(TAG, "Facebook onComplete: UID ======" + user.getUid());
                    setLoginType(LoginType.FACEBOOK);
                    loadUserProfile(user, profilePictureUrl.toString());

                    dialog = DialogFactory.showLoginResultDialog(HomeActivity.this,
                            getString(R.string.signup_button_edit),
                            getString(R.string.signup_button_play), true, user, HomeActivity.this, null);
                }
                dialog.show();
            }
        });
    }

    /**
     * Writes the whole gamer object to gamers/<uid>, replacing whatever was stored there. Only a
     * failed write is shown to the user; success is just logged.
     */
    private void saveGamer(final FirebaseUser user, final Gamer gamer) {
        gamersRef
                .child("gamers")
                .child(user.getUid())
                .setValue(gamer, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError error, DatabaseReference reference) {
                        if (error != null) {
                            // Write failed
                            Log.e(TAG, "onComplete: Error while save gamer into database >>>>>");
                            DialogFactory.showLoginResultDialog(HomeActivity.this,
                                    getString(R.string.signup_button_edit),
                                    getString(R.string.signup_button_play), false, null, HomeActivity.this, null).show();
                        } else {
                            // Write was successful!
                            Log.e(TAG, "onComplete: Save gamer into database is success >>>>>");
                        }
                    }
                });
    }

    /**
     * Listens to the whole gamers node and, for each snapshot, decides whether the signed-in uid
     * already has a record.
     */
    private void loadUserProfile(final FirebaseUser user, final String avatar) {
        userListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild(user.getUid())) {
                    // user is exist
                    Log.e(TAG, "onDataChange: User is Exist >>>>>>>>>>>>");
                    // An existing record keeps its stored fields and takes only the passed-in
                    // Facebook picture URL as its avatar before being written back.
                    Gamer gamer = dataSnapshot.child(user.getUid()).getValue(Gamer.class);
                    if (gamer != null) {
                        gamer.setAvatar(avatar);
                        saveGamer(user, gamer);
                    }
                } else {
                    // user is not exist
                    Log.e(TAG, "onDataChange: User is not Exist >>>>>>>>>>>>");
                    Log.e(TAG, "signInWithFacebookSuccess: >>>>>>" + user.getEmail());
                    // Falls back to the uid when user.getEmail() is null or empty.
                    String name = user.getEmail() != null && !user.getEmail().isEmpty() ? user.getEmail() : user.getUid();
                    // A new record starts with the chosen name, zeros for the two numeric
                    // arguments, the display name, and a Country with an empty name.
                    Gamer gamer = new Gamer(name, 0, 0, user.getDisplayName(), new Country(""));
                    // A new gamer's avatar comes from user.getPhotoUrl(), not from the avatar argument.
                    gamer.setAvatar(user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "");
                    saveGamer(user, gamer);
                    Log.e(TAG, "onAuthSuccess: Facebook >>>>>");
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };
        userRef = gamersRef.child("gamers");
        userRef.b(userListener);
    }

    private void showSkipDialog(final FirebaseUser user) {
        DialogFactory.showUserDialog(this,
                getResources().getString(R.string.signup_skip_dialog_title),
                getResources().getString(R.string.signup_skip_dialog_message),
                getResources().getString(R.string.signup_skip_dialog_button_cancel),
                getResources().getString(R.string.signup_skip_dialog_button_yes),
                user, this).show();
    }

    private App getApp() {
        return (App) getApplication();
    }

    private void playTapSound() {
        soundPool.play(tapSoundId, 1f, 1f, 1, 0, 1f);
    }

    /**
     * Runs on every onResume and is stopped and released in onPause, so the music restarts from
     * the beginning each time the screen returns.
     */
    private void playBgMusic() {
        mediaPlayer = MediaPlayer.create(this, R.raw.homebgmusic);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    /**
     * Called from the result dialogs: plays the tap sound, opens MainActivity and closes this
     * screen.
     */
    @Override
    public void onUserResult(FirebaseUser user) {
        playTapSound();
        startActivity(new Intent(HomeActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onRetry() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_facebook:
                LoginManager.getInstance().a(HomeActivity.this, Arrays.asList("email", "public_profile"));
                break;

            case R.id.layout_login:
                LoginDialog.newInstance(this, "", getSupportFragmentManager());
                break;

            case R.id.layout_register:
                RegisterDialog.newInstance(this, "", getSupportFragmentManager());
                break;

            case R.id.layout_skip:
                // Skipping has no signed-in user, so the skip dialog receives null.
                showSkipDialog(null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auth = getAuth();
        gamersRef = FirebaseDatabase.getInstance().getReference();
        // The Facebook SDK is initialised before the CallbackManager is created and before the
        // login callback is registered.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        tapSoundId = soundPool.load(this, R.raw.tap1, 1);

        // Registered once per activity instance. onSuccess, onCancel and onError run only after
        // onActivityResult hands the login result to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.d(TAG, "facebook:onSuccess:" + loginResult);
                y.a();

                // The me request uses the fresh token from loginResult. The same token is passed
                // on to handleFacebookAccessToken once the id is known.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        // Only "id" from the Graph response is used, to build a 500x500 profile
                        // picture URL. A missing id ends sign-in with the Facebook login error.
                        try {
                            // Profile picture of the signed-in account
                            URL url = new URL("https://graph.facebook.com/" + jsonObject.getString("id") + "/picture?width=500&height=500");

                            handleFacebookAccessToken(loginResult.getAccessToken(), url);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogFactory.showAlertDialog(HomeActivity.this, getString(R.string.error_title_dialog),
                                    getString(R.string.error_login_fb), getString(R.string.ok), null).show();
                        }

                    }
                });

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, first_name, last_name, email, gender, birthday, location");

                request.setParameters(parameters);
                request.j();

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                // The message depends on connectivity at the time of the error: the
                // network-disconnected text when offline, otherwise the generic Facebook login
                // error.
                DialogFactory.showAlertDialog(HomeActivity.this,
                        getString(R.string.error_title_dialog),
                        AppUtils.isNetworkConnected(HomeActivity.this) ? getString(R.string.error_login_fb) : getString(R.string.error_network_disconnect),
                        getString(R.string.ok), null).show();
            }
        });
        // The content view is set after the Facebook setup but before the click listeners and ad
        // view lookups that need it.
        setContentView(R.layout.activity_home);

        findViewById(R.id.layout_facebook).setOnClickListener(this);
        findViewById(R.id.layout_register).setOnClickListener(this);
        findViewById(R.id.layout_login).setOnClickListener(this);
        findViewById(R.id.layout_skip).setOnClickListener(this);

        // The Mobile Ads SDK is initialised with the app id from resources before the banner
        // requests an ad.
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.ads_app_id));
        Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mediaPlayer is set in onResume, which always runs before onPause, so it is non-null
        // here. onResume makes a new one.
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume creates and starts a fresh player, which onPause releases.
        playBgMusic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SoundPool is created once per activity as a field initialiser, so it is released
        // only on destroy, not on pause.
        soundPool.release();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Remove post value event listener
        if (userRef != null) {
            userRef.removeEventListener(userListener);
            userListener = null;
            userRef = null;
        }
    }
}
