// Stand-in for the Facebook SDK's FacebookSdk (SDK not served): keeps the application context
// that the stand-ins use for the device's accounts and the app's files.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        // Null before sdkInitialize here; the SDK throws instead.
        return applicationContext;
    }
}
