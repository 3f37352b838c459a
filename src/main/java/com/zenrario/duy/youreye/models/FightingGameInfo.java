/*
 * Plain holder of three int values for one round of the fighting game: a target position, a target
 * color and a color, with getters, setters and a readable toString.
 */
package com.zenrario.duy.youreye.models;

import android.support.annotation.Keep;

@Keep
public class FightingGameInfo {
  private int targetPos;
  private int targetColor;
  private int color;

  public FightingGameInfo() {

  }

  public FightingGameInfo(int targetPos, int targetColor, int color) {
    this.targetPos = targetPos;
    this.targetColor = targetColor;
    this.color = color;
  }

  public int getColor() {
    return this.color;
  }

  public int getTargetColor() {
    return this.targetColor;
  }

  public int getTargetPos() {
    return this.targetPos;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public void setTargetColor(int targetColor) {
    this.targetColor = targetColor;
  }

  public void setTargetPos(int targetPos) {
    this.targetPos = targetPos;
  }

  @Override
  public String toString() {
    // Produces a one-line summary of all three fields for log output.
    return "TargetPos = " + this.targetPos + "; TargetColor = " + this.targetColor + "; Color = " + this.color;
  }
}
