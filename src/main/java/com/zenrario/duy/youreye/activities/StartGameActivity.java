/*
 * Main menu screen built on BaseActivity. It loops background music while in the foreground, plays
 * a short tap sound in each button handler, and routes to the game, to exit or to sign-out. The
 * music player is created in onResume and released in onPause, while the SoundPool lives from
 * construction until onDestroy. The button handlers have the public void (View) shape that layout
 * onClick attributes require.
 */
package com.zenrario.duy.youreye.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrario.duy.youreye.App;
import com.zenrario.duy.youreye.R;
import com.zenrario.duy.youreye.activities.base.BaseActivity;
import com.zenrario.duy.youreye.utils.custom_views.ButtonPlus;
import com.zenrario.duy.youreye.utils.lifecycle.ExitUtils;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

public class StartGameActivity extends BaseActivity {
    public static final String TAG3 = StartGameActivity.class.getSimpleName();
    ButtonPlus playButton;
    ButtonPlus settingButton;
    ButtonPlus guideButton;
    ButtonPlus signOutButton;
    FrameLayout rootView;
    /**
     * Allows at most one sound at a time, on the music stream.
     */
    private SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    private int soundId;

    private MediaPlayer bgMusic;
    private void playBackgroundMusic(){

        // A new player is built on each resume because onPause releases the previous one, and a
        // released MediaPlayer cannot be started again.
        bgMusic = MediaPlayer.create(this, R.raw.bg_sound1);
        bgMusic.setLooping(true);
        bgMusic.start();
    }

    private void bindViews(){
        rootView    = (FrameLayout) findViewById(R.id.rootView);
        playButton  = (ButtonPlus)  findViewById(R.id.btPlay);
        settingButton = (ButtonPlus) findViewById(R.id.btSetting);
        guideButton = (ButtonPlus) findViewById(R.id.btGuide);
        signOutButton = (ButtonPlus) findViewById(R.id.btSignOut);
    }

    private void playTapSound(){
        // Plays at full volume on both channels, with priority 1, no loop (0) and normal rate (1).
        soundPool.play(soundId, 1, 1, 1, 0, 1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ExitUtils.exitApp(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_startgame);
        FacebookSdk.sdkInitialize(this);
        bindViews();
        // soundId is set here, so the tap handlers depend on onCreate having loaded the sample.
        soundId = soundPool.load(this,R.raw.tap1, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume: stop and then release frees the player each time the screen leaves
        // the foreground.
        bgMusic.stop();
        bgMusic.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playBackgroundMusic();
    }

    public void playGame(View view){
        playTapSound();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public void instructGame(View view){
        playTapSound();
    }

    public void settingGame(View view){
        playTapSound();
    }

    public void quitGame(View view){
        playTapSound();
        ExitUtils.exitApp(this);
    }

    /**
     * Ends the Firebase and Facebook sessions and clears the stored player: clear() empties every
     * key, the email included, so SplashActivity sees no signed-in user.
     */
    public  void signOut(View view){
        // showProgress reveals the cover layer that BaseActivity added in setContentView, which
        // onCreate has already called.
        showProgress();
        playTapSound();
        // Execute sign out process.
        FirebaseAuth.getInstance().signOut();
        ((App)getApplication()).name.clear();
        LoginManager.getInstance().logOut();

        Intent intent = new Intent(this, AccountManagerActivity.class);
        startActivity(intent);
        finish();
    }
}
