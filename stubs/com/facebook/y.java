// Stand-in for a Facebook SDK call known only as com.facebook.y.a() (SDK not served), which the
// app makes after each login success. The stand-in keeps nothing beyond the access token, so
// there is nothing to refresh here.
package com.facebook;

public class y {

    public static void a() {
    }
}
