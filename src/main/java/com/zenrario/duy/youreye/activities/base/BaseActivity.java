/*
 * Base screen for the app's activities. setContentView places each screen's layout inside a shared
 * frame, which also holds a progress cover that showProgress and hideProgress toggle. It also
 * keeps one FirebaseAuth instance and, between onStart and onStop, an auth-state listener that
 * only logs sign-in and sign-out.
 */
package com.zenrario.duy.youreye.activities.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrario.duy.youreye.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class BaseActivity extends AppCompatActivity {
    public static final String TAG = BaseActivity.class.getSimpleName();
    private FrameLayout baseLayout;
    private FrameLayout progressLayout;
    private FrameLayout contentLayout;
    private FirebaseAuth.AuthStateListener authListener;
    private FirebaseAuth auth = FirebaseAuth.getInstance();

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public enum LoginType {
        NORMAL, GOOGLE, FACEBOOK
    }

    protected LoginType loginType;


    public FirebaseAuth getAuth() {
        return auth;
    }

    /**
     * progressLayout is set only by setContentView, so this method and hideProgress must run after
     * a subclass has set its content.
     */
    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        Log.e(TAG, "showProgressBar: BaseActivity" );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // authListener is built in onCreate, which runs before onStart, so the listener added here
        // is not null.
        auth.addAuthStateListener(authListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        Log.e(TAG, "hideProgressBar: BaseActivity" );
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only this layout-id overload wraps the content; a subclass that passes a View directly
        // gets no progress cover. The screen layout is inflated into content_layout with
        // attachToRoot true, so it takes that frame's layout params.
        baseLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_base, null);
        progressLayout = (FrameLayout) baseLayout.findViewById(R.id.cover_layout_common);
        contentLayout = (FrameLayout) baseLayout.findViewById(R.id.content_layout);
        getLayoutInflater().inflate(layoutResID, contentLayout, true);
        super.setContentView(baseLayout);
    }
}
