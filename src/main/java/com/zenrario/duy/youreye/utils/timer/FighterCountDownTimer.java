/*
 * A countdown that tags each callback with the Fighter it was given, so one listener can run
 * timers for both sides and tell them apart. The listener must be set before the timer starts,
 * since tick and finish call it without a null check.
 */
package com.zenrario.duy.youreye.utils.timer;

import android.os.CountDownTimer;

public class FighterCountDownTimer extends CountDownTimer {
  public static final String TAG = SecondCountDownTimer.class.getSimpleName();
  private FighterTimerListener listener;

  private Fighter fighter;

  public FighterCountDownTimer(long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
  }

  // ===========================================================
  // Methods for/from SuperClass/Interfaces
  // ===========================================================
  @Override
  public void onFinish() {
    listener.onFinish(fighter);
  }

  @Override
  public void onTick(long millisUntilFinished) {
    // Remaining milliseconds become whole seconds by integer division: 2500 ms reports 2, and
    // anything under 1000 reports 0.
    listener.onTick(millisUntilFinished / 1000, fighter);
  }

  // ===========================================================
  // Inner and Anonymous Classes
  // ===========================================================
  public interface FighterTimerListener {
    void onTick(long second, Fighter fighter);

    void onFinish(Fighter fighter);
  }

  public enum Fighter {
    FIGHTER_CURRENT,
    FIGHTER_COMPETIOR
  }

  public void setTimerListener(FighterTimerListener listener) {
    this.listener = listener;
  }

  /**
   * If this is never called, callbacks receive a null fighter.
   */
  public void setFighter(Fighter fighter) {
    this.fighter = fighter;
  }
}
