/*
 * Looks up a font name in a view's XML attributes and sets the matching typeface on a TextView.
 * The typeface is loaded through TypefaceCache, so a font that is already loaded is reused.
 */
package com.zenrario.duy.youreye.utils.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenrario.duy.youreye.R;

public class CustomFontHelper {
  public CustomFontHelper() {
  }

  public static void applyCustomFont(TextView textView, Context context, AttributeSet attrs) {
    TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
    // The first attribute of the CustomFont styleable; it is null when the attribute is absent,
    // and applyFont then does nothing.
    String fontName = attributeArray.getString(0);
    applyFont(textView, fontName, context);
    attributeArray.recycle();
  }

  public static void applyFont(TextView textView, String fontName, Context context) {
    if (fontName == null) {
      return;
    }

    Typeface typeface = TypefaceCache.getTypeface(fontName, context);
    // A font that fails to load leaves the view's current typeface in place.
    if (typeface != null) {
      textView.setTypeface(typeface);
    }
  }
}
