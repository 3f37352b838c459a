/*
 * Closes the given activity, then ends the whole process with status 0.
 */
package com.zenrario.duy.youreye.utils.lifecycle;

import android.app.Activity;

public class ExitUtils {
  public static void exitApp(Activity activity) {
    activity.finish();
    System.exit(0);
  }
}
