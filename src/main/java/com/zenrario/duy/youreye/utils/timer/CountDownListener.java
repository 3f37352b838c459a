/*
 * Receives the whole seconds left on each tick, then one finish call.
 */
package com.zenrario.duy.youreye.utils.timer;

public interface CountDownListener {
  void onTick(long second);
  void onFinish();
}
