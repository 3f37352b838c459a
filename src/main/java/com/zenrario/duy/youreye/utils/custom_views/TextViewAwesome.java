/*
 * A text view whose every constructor sets a typeface loaded from a fixed icon font asset. It
 * reads the asset again for each view instead of going through TypefaceCache.
 */
package com.zenrario.duy.youreye.utils.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewAwesome extends AppCompatTextView {

  public TextViewAwesome(Context context) {
    super(context);
    applyIconFont();
  }

  public TextViewAwesome(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyIconFont();
  }

  public TextViewAwesome(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    applyIconFont();
  }

  // ===========================================================
  // Methods
  // ===========================================================

  private void applyIconFont() {
    // Typeface.createFromAsset throws if the asset cannot be found, and nothing here catches it,
    // so a missing file fails construction.
    Typeface tf = Typeface.createFromAsset(
        this.getContext().getAssets(),
        "fonts/fontawesome-webfont.ttf");
    this.setTypeface(tf);
  }

}
