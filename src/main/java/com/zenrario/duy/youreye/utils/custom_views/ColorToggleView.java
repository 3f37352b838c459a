/*
 * A square tile that fills itself with one of two colors shared by every instance. Static helpers
 * make a pair of close random colors and map a score to a level. The drawn color follows the
 * chosen flag set through setChoose. A touch flips a separate pressed flag, reports it to the
 * listener and redraws. The color-pair methods take a level such as levelForScore returns: a
 * higher level gives a smaller offset, so the two colors are harder to tell apart.
 */
package com.zenrario.duy.youreye.utils.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class ColorToggleView extends View {

  private static final String TAG = "a";

  /**
   * Static, so every tile draws with the same two colors; until they are set, both are 0, which
   * drawColor paints as transparent black.
   */
  public static int selectedColor;
  public static int unselectedColor;

  /**
   * Decides the fill color in onDraw; only setChoose changes it, and setChoose does not redraw by
   * itself.
   */
  private boolean chosen;
  /**
   * Flipped on each accepted press and passed to the listener; onDraw does not read it.
   */
  boolean pressed;
  /**
   * Set on ACTION_DOWN and cleared on ACTION_UP, so a release counts as a click only after a press
   * that this view accepted.
   */
  boolean clickPending = false;
  private boolean touchable = true;

  private OnToggledListener toggledListener;

  public ColorToggleView(Context context) {
    super(context);
    resetPressed();
  }

  public static int[] randomColorPair(int level) {
    int color0, color1;
    Random random = new Random();

    int period = 20;
    int red = random.nextInt(256);
    int green = random.nextInt(256);
    int blue = random.nextInt(256);

    // Each channel is raised by the offset, so a higher level gives closer colors: level 9 gives
    // 20 - 3 = 17, and from level 60 on the offset is 0 and both colors match.
    int offset = period - (level / 3);
    offset = offset < 0 ? 0 : offset;
    // Each raised channel is capped at 255, so a channel near the top moves less: red 250 with
    // offset 17 becomes 255, not 267.
    int nextRed = (red + offset) > 255 ? 255 : (red + offset);
    int nextGreen = green + offset > 255 ? 255 : green + offset;
    int nextBlue = blue + offset > 255 ? 255 : blue + offset;

    color0 = Color.argb(255, red, green, blue);
    color1 = Color.argb(255, nextRed, nextGreen, nextBlue);

    int[] colors = {color0, color1};

    Log.e(TAG, "getRandomTwoColor: >>>" + offset + " ==== " + colors[0] + " == " + colors[1]);
    return colors;
  }

  private void resetPressed() {
    pressed = false;
  }

  public static int[] randomSoftColorPair(int level) {
    int color0, color1;
    Random random = new Random();

    int period = 40;
    int red = random.nextInt(256);
    int green = random.nextInt(256);
    int blue = random.nextInt(256);

    // Same scheme as randomColorPair, but it starts wider and shrinks faster: level 10 gives 40 -
    // 5 = 35, and from level 80 on the offset is 0.
    int offset = period - (level / 2);
    offset = offset < 0 ? 0 : offset;
    int nextRed = (red + offset) > 255 ? 255 : (red + offset);
    int nextGreen = green + offset > 255 ? 255 : green + offset;
    int nextBlue = offset + blue > 255 ? 255 : offset + blue;

    color0 = Color.argb(255, red, green, blue);
    color1 = Color.argb(255, nextRed, nextGreen, nextBlue);

    int[] colors = {color0, color1};
    return colors;
  }

  /**
   * Maps a score to a level from 2 to 24 by fixed ranges, e.g. 5 gives 4 and 120 gives 10. Any
   * score not covered, including 0, negatives and anything above 600, falls to 24.
   */
  public static int levelForScore(int score) {
    int level;
    if (score == 1) {
      level = 2;
    } else if (score == 2 || score == 3) {
      level = 3;
    } else if (score >= 4 && score <= 8) {
      level = 4;
    } else if (score >= 9 && score <= 17) {
      level = 5;
    } else if (score >= 18 && score <= 26) {
      level = 6;
    } else if (score >= 27 && score <= 47) {
      level = 7;
    } else if (score >= 48 && score <= 70) {
      level = 8;
    } else if (score >= 71 && score <= 100) {
      level = 9;
    } else if (score >= 101 && score <= 130) {
      level = 10;
    } else if (score >= 131 && score <= 161) {
      level = 11;
    } else if (score >= 162 && score <= 192) {
      level = 12;
    } else if (score >= 193 && score <= 220) {
      level = 13;
    } else if (score >= 221 && score <= 250) {
      level = 14;
    } else if (score >= 251 && score <= 281) {
      level = 15;
    } else if (score >= 282 && score <= 310) {
      level = 16;
    } else if (score >= 282 && score <= 310) {
      level = 17;
    } else if (score >= 311 && score <= 350) {
      level = 18;
    } else if (score >= 351 && score <= 400) {
      level = 19;
    } else if (score >= 401 && score <= 450) {
      level = 20;
    } else if (score >= 451 && score <= 500) {
      level = 21;
    } else if (score >= 501 && score <= 550) {
      level = 22;
    } else if (score >= 551 && score <= 600) {
      level = 23;
    } else {
      level = 24;
    }
    return level;
  }

  public boolean isChosen() {
    return chosen;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (chosen)
      canvas.drawColor(selectedColor);
    else
      canvas.drawColor(unselectedColor);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Forces a square by using the smaller measured side for both dimensions: 300 by 200 becomes
    // 200 by 200.
    int width = getMeasuredWidth();
    int height = getMeasuredHeight();
    width = width > height ? height : width;
    setMeasuredDimension(width, width);
    Log.e("TAG", "onMeasure: ");
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The base handler runs first in every case; when touchable is false, the event then goes
    // unhandled.
    super.onTouchEvent(event);

    // if touch event is disabled do nothing
    if (!touchable) return false;

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        // Returning true from this branch keeps the rest of the gesture coming to this view, which
        // the ACTION_UP branch needs.
        pressed = !pressed;
        invalidate();//re-draw the object
        if (toggledListener != null) {
          toggledListener.onToggled(this, pressed);
        }
        clickPending = true;
        return true;
      }
      case MotionEvent.ACTION_UP: {
        if (clickPending) {
          clickPending = false;
          performClick();
          return true;
        }
        // A release without a pending press, or any other action, returns false.
        break;
      }

    }
    return false;
  }

  @Override
  public boolean performClick() {
    // Calls the base so any click listener and accessibility event still fire, and always reports
    // the click as handled.
    super.performClick();
    return true;
  }

  public void setChoose(boolean chosen) {
    this.chosen = chosen;
  }

  public void setOnToggledListener(OnToggledListener onToggledListener) {
    this.toggledListener = onToggledListener;
  }

  /**
   * performed when this view touched
   */
  public interface OnToggledListener {
    void onToggled(ColorToggleView colorView, boolean chosen);
  }


  /**
   * When false, onTouchEvent ignores presses, so pressed and the listener stay unchanged.
   */
  public void setTouchable(boolean touchable) {
    this.touchable = touchable;
  }
}
