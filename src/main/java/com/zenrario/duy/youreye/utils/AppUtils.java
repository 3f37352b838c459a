/*
 * Static helpers for three jobs: logging the hashes of the app's signing keys, showing a highlight
 * on a view, and checking for network access.
 */
package com.zenrario.duy.youreye.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.zenrario.duy.youreye.R;

import java.security.MessageDigest;

public class AppUtils {

  private static final String TAG = "a";

  /**
   * For each signing certificate of the installed package, logs the Base64 of its SHA digest; the
   * GET_SIGNATURES flag is what fills the signatures array. Any failure is caught and logged, so
   * the method never throws.
   */
  public static void printHashKey(Context pContext) {
    try {
      for (Signature signature : pContext.getPackageManager().getPackageInfo(pContext.getPackageName(),
          PackageManager.GET_SIGNATURES).signatures) {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA");
        messageDigest.update(signature.toByteArray());
        String hashKey = new String(Base64.encode(messageDigest.digest(), 0));
        Log.i(TAG, "printHashKey() Hash Key: " + hashKey);
      }
    } catch (Exception e) {
      Log.e(TAG, "printHashKey()", e);
    }
  }

  /**
   * Passes the string resource id, the view and two color resources into the chained calls on
   * com.c.a.a_2; the colors are read with getColor at call time.
   */
  public static void showHighlight(Context context, View view, int idString) {
    new com.c.a.a_2(context).a(idString)
        .d(context.getResources().getColor(R.color.background_color_purple))
        .b(view)
        .b(3)
        .a(300, 0f, 1f)
        .b(300, 1f, 0f)
        .b(true)
        .a(false)
        .c(context.getResources().getColor(R.color.outside_color_gray))
        .a();
  }

  /**
   * Returns false when no ConnectivityManager is available or there is no active network, and
   * returns true for a network that is still connecting.
   */
  public static boolean isNetworkConnected(Context context) {
    boolean isConnecting = false;
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null) {
      NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
      isConnecting = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
    return isConnecting;
  }
}
