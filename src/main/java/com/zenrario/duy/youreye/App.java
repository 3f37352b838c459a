/*
 * Holds app-wide player settings as preference fields. Each field has a fixed key and a default: 0
 * for the best score, empty strings for the rest. Screens reach these fields by casting
 * getApplication() to this class, as HomeActivity does when it stores account, name, avatar and
 * uid after Facebook sign-in. On create it calls AppUtils.printHashKey once for the process.
 */
package com.zenrario.duy.youreye;

import android.app.Application;
import android.util.Log;

import com.zenrario.duy.youreye.preferences.IntPreference;
import com.zenrario.duy.youreye.preferences.StringPreference;
import com.zenrario.duy.youreye.utils.AppUtils;

public class App extends Application {

    private static final String TAG = App.class.getSimpleName();

    public final IntPreference bestScore = new IntPreference(this, "your_best_score", 0);
    public final StringPreference account = new StringPreference(this, "your_account", "");
    public final StringPreference name = new StringPreference(this, "your_name", "");
    public final StringPreference avatar = new StringPreference(this, "your_avatar", "");
    public final StringPreference country = new StringPreference(this, "your_country", "");
    public final StringPreference uid = new StringPreference(this, "your_uid", "");

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.printHashKey(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.e(TAG, "onTerminate: >>>");
    }
}
