/*
 * Mutable holder for one player's state in a match: score, failed attempts, remaining time,
 * whether the game finished, an int outcome and a start-again flag. It has no logic of its own,
 * and callers fill it through the full constructor or the setters and read it back through the
 * getters.
 */
package com.zenrario.duy.youreye.models;

import android.support.annotation.Keep;

@Keep
public class Fighter {
    /**
     * Int outcome codes; isWinner is an int rather than a boolean so it can carry one of these
     * four values.
     */
    public static final int LOST = -1;
    public static final int DRAW = 0;
    public static final int WIN = 1;
    public static final int NOT_DEFINED = -2;
    private int score;
    private int failedCount;
    /**
     * Stored as a long, but setRemainingTime accepts an int that widens on assignment, so larger
     * values can only come in through the constructor.
     */
    private long remainingTime;
    private boolean isFinishGame;
    private int isWinner;
    private boolean startAgain;

    public Fighter() {

    }

    public Fighter(int score, int failedCount, long remainingTime, boolean isFinishGame, int isWinner, boolean isStartAgain) {
        this.score = score;
        this.failedCount = failedCount;
        this.remainingTime = remainingTime;
        this.isFinishGame = isFinishGame;
        this.isWinner = isWinner;
        this.startAgain = isStartAgain;
    }

    public int getFailedCount() {
        return this.failedCount;
    }

    public long getRemainingTime() {
        return this.remainingTime;
    }

    public int getScore() {
        return this.score;
    }

    public boolean isFinishGame() {
        return this.isFinishGame;
    }

    public boolean isStartAgain() {
        return this.startAgain;
    }

    public int isWinner() {
        return this.isWinner;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public void setFinishGame(boolean isFinishGame) {
        this.isFinishGame = isFinishGame;
    }

    public void setRemainingTime(int remainingTime) {
        this.remainingTime = remainingTime;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStartAgain(boolean startAgain) {
        this.startAgain = startAgain;
    }

    public void setWinner(int winner) {

    }
}
