/*
 * Shows an animated logo for three seconds, then closes itself and opens MainActivity when a
 * stored name or account is found, or HomeActivity otherwise.
 */
package com.zenrario.duy.youreye.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zenrario.duy.youreye.App;
import com.zenrario.duy.youreye.R;

public class SplashActivity extends Activity {

    private static int splashDelayMs = 3000; //3 seconds
    ImageView logoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        logoView = (ImageView) findViewById(R.id.img_name);
        Animation myanim = AnimationUtils.loadAnimation(this, R.anim.anim_splash);
        logoView.startAnimation(myanim);

        // The Handler is created on the main thread in onCreate, so run executes there after
        // splashDelayMs. The finish call keeps the splash out of the back stack.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                logoView.clearAnimation();
                Intent mainIntent;
                if(hasLoggedInUser()){
                    mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                } else {
                    mainIntent = new Intent(SplashActivity.this, HomeActivity.class);
                }

                startActivity(mainIntent);
                finish();
            }
        }, splashDelayMs);
    }

    private boolean hasLoggedInUser() {
        String name = ((App)getApplication()).name.get();
        String email = ((App)getApplication()).account.get();

        // TextUtils.isEmpty treats null and "" alike. A name of "" with a non-empty account still
        // counts as signed in, since either value is enough.
        return !TextUtils.isEmpty(name) || !TextUtils.isEmpty(email);
    }
}
