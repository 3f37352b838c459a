/*
 * A countdown that forwards each tick as whole seconds left, and then the end, to a
 * CountDownListener, which must be set before the timer starts.
 */
package com.zenrario.duy.youreye.utils.timer;

import android.os.CountDownTimer;

public class SecondCountDownTimer extends CountDownTimer {
  public static final String TAG = "a";
  private CountDownListener listener;

  public SecondCountDownTimer(long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
  }

  public void setListener(CountDownListener listener) {
    this.listener = listener;
  }

  @Override
  public void onFinish() {
    listener.onFinish();
  }

  @Override
  public void onTick(long millisUntilFinished) {
    // Integer division rounds down, so 1999 ms left reports 1.
    listener.onTick(millisUntilFinished / 1000);
  }
}
