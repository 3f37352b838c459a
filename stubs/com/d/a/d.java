// Stand-in for a small particle (confetti) library known only by its obfuscated name com.d.a.d
// (not served): bursts copies of a drawable from a view over the activity, each flying and turning
// for the given life, then removes them.
package com.d.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class d {

    private final Activity activity;
    private final int maxParticles;
    private final int drawableRes;
    private final long lifeMs;
    private final int parentId;
    private final Random random = new Random();
    private final List<Animator> running = new ArrayList<>();
    private float speedMin, speedMax;           // px per ms
    private float rotationSpeedMin, rotationSpeedMax; // degrees per second
    private int rotationMin, rotationMax;       // initial degrees

    public d(Activity activity, int maxParticles, int drawableRes, long lifeMs) {
        this(activity, maxParticles, drawableRes, lifeMs, android.R.id.content);
    }

    public d(Activity activity, int maxParticles, int drawableRes, long lifeMs, int parentId) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.lifeMs = lifeMs;
        this.parentId = parentId;
    }

    /** Speed range in pixels per millisecond; each particle flies in a random direction. */
    public d a(float min, float max) {
        speedMin = min;
        speedMax = max;
        return this;
    }

    /** Rotation speed range in degrees per second. */
    public d b(float min, float max) {
        rotationSpeedMin = min;
        rotationSpeedMax = max;
        return this;
    }

    /** Initial rotation range in degrees. */
    public d a(int min, int max) {
        rotationMin = min;
        rotationMax = max;
        return this;
    }

    /** One rotation speed in degrees per second for every particle. */
    public d b(float speed) {
        return b(speed, speed);
    }

    /** One burst of {@code count} particles (at most the maximum) from the centre of {@code from}. */
    public void a(View from, int count) {
        final ViewGroup parent = activity.findViewById(parentId);
        int[] parentPos = new int[2];
        int[] fromPos = new int[2];
        parent.getLocationInWindow(parentPos);
        from.getLocationInWindow(fromPos);
        final float x0 = fromPos[0] - parentPos[0] + from.getWidth() / 2f;
        final float y0 = fromPos[1] - parentPos[1] + from.getHeight() / 2f;

        final int n = Math.min(count, maxParticles);
        final ImageView[] views = new ImageView[n];
        final float[][] motion = new float[n][]; // vx, vy, start rotation, rotation speed
        for (int i = 0; i < n; i++) {
            views[i] = new ImageView(activity);
            views[i].setImageResource(drawableRes);
            parent.addView(views[i], new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            double angle = random.nextDouble() * 2 * Math.PI;
            float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
            motion[i] = new float[] {(float) Math.cos(angle) * speed, (float) Math.sin(angle) * speed,
                rotationMin + random.nextInt(rotationMax - rotationMin + 1),
                rotationSpeedMin + random.nextFloat() * (rotationSpeedMax - rotationSpeedMin)};
        }

        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(lifeMs);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(anim -> {
            float t = anim.getAnimatedFraction();
            float ms = t * lifeMs;
            for (int i = 0; i < n; i++) {
                ImageView v = views[i];
                v.setX(x0 + motion[i][0] * ms - v.getWidth() / 2f);
                v.setY(y0 + motion[i][1] * ms - v.getHeight() / 2f);
                v.setRotation(motion[i][2] + motion[i][3] * ms / 1000f);
                v.setAlpha(1f - t);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                for (ImageView v : views) {
                    parent.removeView(v);
                }
                running.remove(anim);
            }
        });
        running.add(animator);
        animator.start();
    }

    /** Cancels every burst and removes its particles. */
    public void a() {
        for (Animator anim : new ArrayList<>(running)) {
            anim.cancel();
        }
    }
}
