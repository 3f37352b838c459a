/*
 * A button that takes its typeface from the XML attributes it is inflated with, through
 * CustomFontHelper. When it is created from code with only a Context, it keeps the default
 * typeface.
 */
package com.zenrario.duy.youreye.utils.custom_views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class ButtonPlus extends AppCompatButton {
  public static final String TAG = "ButtonPlus";

  public ButtonPlus(Context context) {
    super(context);
  }

  public ButtonPlus(Context context, AttributeSet attrs) {
    super(context, attrs);
    CustomFontHelper.applyCustomFont(this, context, attrs);
  }

  public ButtonPlus(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    CustomFontHelper.applyCustomFont(this, context, attrs);
  }

}
