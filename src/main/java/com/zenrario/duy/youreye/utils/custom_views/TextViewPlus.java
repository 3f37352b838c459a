/*
 * A text view that reads a font asset path from its XML attributes and loads it at construction,
 * without caching. When it is created from code with only a Context, it keeps its default
 * typeface. setFontFromAsset can change the typeface later.
 */
package com.zenrario.duy.youreye.utils.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;

import com.zenrario.duy.youreye.R;

public class TextViewPlus extends AppCompatTextView {
  public static final String TAG = TextViewPlus.class.getSimpleName();

  public TextViewPlus(final Context context) {
    super(context);
  }

  public TextViewPlus(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(context, attrs);
  }

  public TextViewPlus(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    applyAttributes(context, attrs);
  }

  // ===========================================================
  // Methods
  // ===========================================================

  private void applyAttributes(final Context context, final AttributeSet attrs) {
    // Reads the first attribute of the TextViewPlus styleable as the asset path, then recycles the
    // array once that value is read.
    final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
    setFontFromAsset(context, styledAttrs.getString(0));
    styledAttrs.recycle();
  }

  /**
   * Returns true once the typeface is set. If loading throws, for example because the asset does
   * not exist, the error is logged, false is returned and the current typeface stays.
   */
  public boolean setFontFromAsset(final Context context, final String font) {
    Typeface tf = null;
    try {
      tf = Typeface.createFromAsset(context.getAssets(), font);
    } catch (final Exception e) {
      Log.e(TAG, "Could not get typeface: " + e.getMessage());
      return false;
    }
    setTypeface(tf);
    return true;
  }

}
