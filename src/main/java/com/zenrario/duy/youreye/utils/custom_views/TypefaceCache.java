/*
 * Keeps loaded typefaces by asset name for the life of the process, so repeated requests for one
 * font reuse the stored Typeface.
 */
package com.zenrario.duy.youreye.utils.custom_views;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
  private static Hashtable<String, Typeface> cache = new Hashtable<>();

  public static Typeface getTypeface(String fontName, Context context) {
    Typeface typeface = cache.get(fontName);
    if (typeface == null) {
      try {
        typeface = Typeface.createFromAsset(context.getAssets(), fontName);
      } catch (Exception e) {
        return null;
      }

      cache.put(fontName, typeface);
    }

    return typeface;
  }

}
