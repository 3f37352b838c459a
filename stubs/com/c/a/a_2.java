// Stand-in for a small tooltip/highlight library known only by its obfuscated name com.c.a.a_2
// (not served): shows a tip layout next to a target view over a dimmed window, with fade-in/out.
package com.c.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class a_2 {

    private static final int LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3;

    private final Context context;
    private int layoutRes;
    private int backgroundColor;
    private int outsideColor;
    private View target;
    private int side = BOTTOM;
    private int fadeInMs, fadeOutMs;
    private float fadeInFrom = 1f, fadeInTo = 1f, fadeOutFrom = 1f, fadeOutTo = 0f;
    private boolean dismissOnOutsideTouch = true;
    private boolean dismissOnInsideTouch = true;

    public a_2(Context context) {
        this.context = context;
    }

    /** The tip's layout resource. */
    public a_2 a(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    /** The tip's background colour. */
    public a_2 d(int color) {
        this.backgroundColor = color;
        return this;
    }

    /** The view the tip points at; it stays undimmed. */
    public a_2 b(View target) {
        this.target = target;
        return this;
    }

    /** Side of the target the tip shows on: LEFT, TOP, RIGHT or BOTTOM. */
    public a_2 b(int side) {
        this.side = side;
        return this;
    }

    /** Fade in: duration in ms, alpha from, alpha to. */
    public a_2 a(int ms, float from, float to) {
        fadeInMs = ms;
        fadeInFrom = from;
        fadeInTo = to;
        return this;
    }

    /** Fade out: duration in ms, alpha from, alpha to. */
    public a_2 b(int ms, float from, float to) {
        fadeOutMs = ms;
        fadeOutFrom = from;
        fadeOutTo = to;
        return this;
    }

    /** Whether a touch outside the tip dismisses it. */
    public a_2 b(boolean dismiss) {
        dismissOnOutsideTouch = dismiss;
        return this;
    }

    /** Whether a touch on the tip dismisses it. */
    public a_2 a(boolean dismiss) {
        dismissOnInsideTouch = dismiss;
        return this;
    }

    /** The colour laid over the window outside the target. */
    public a_2 c(int color) {
        this.outsideColor = color;
        return this;
    }

    /** Shows the tip over the target's window content. */
    public void a() {
        ViewGroup root = target.getRootView().findViewById(android.R.id.content);
        int[] rootPos = new int[2];
        int[] targetPos = new int[2];
        root.getLocationInWindow(rootPos);
        target.getLocationInWindow(targetPos);
        final Rect hole = new Rect(targetPos[0] - rootPos[0], targetPos[1] - rootPos[1], 0, 0);
        hole.right = hole.left + target.getWidth();
        hole.bottom = hole.top + target.getHeight();

        final FrameLayout overlay = new FrameLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                canvas.save();
                canvas.clipRect(hole, Region.Op.DIFFERENCE);
                canvas.drawColor(outsideColor);
                canvas.restore();
                super.dispatchDraw(canvas);
            }
        };
        overlay.setWillNotDraw(false);
        View tip = LayoutInflater.from(context).inflate(layoutRes, overlay, false);
        tip.setBackgroundColor(backgroundColor);
        overlay.addView(tip, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(overlay, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tip.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
        int w = tip.getMeasuredWidth();
        int h = tip.getMeasuredHeight();
        int x = side == LEFT ? hole.left - w : side == RIGHT ? hole.right : hole.centerX() - w / 2;
        int y = side == TOP ? hole.top - h : side == BOTTOM ? hole.bottom : hole.centerY() - h / 2;
        tip.setX(Math.max(0, Math.min(x, root.getWidth() - w)));
        tip.setY(Math.max(0, Math.min(y, root.getHeight() - h)));

        overlay.setOnClickListener(v -> {
            if (dismissOnOutsideTouch) {
                dismiss(overlay);
            }
        });
        tip.setOnClickListener(v -> {
            if (dismissOnInsideTouch) {
                dismiss(overlay);
            }
        });
        overlay.setAlpha(fadeInFrom);
        overlay.animate().alpha(fadeInTo).setDuration(fadeInMs);
    }

    private void dismiss(final View overlay) {
        overlay.setClickable(false);
        overlay.setAlpha(fadeOutFrom);
        overlay.animate().alpha(fadeOutTo).setDuration(fadeOutMs).withEndAction(() -> {
            if (overlay.getParent() != null) {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
            }
        });
    }
}
