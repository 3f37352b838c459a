// Stand-in for Google Mobile Ads' MobileAds (not served): there is no ad network here, so
// initializing sets nothing up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
