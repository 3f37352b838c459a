// Stand-in for a small flip-view library known only by its obfuscated name com.b.a.a.c (not served):
// shows the first of two stacked views and flips to the other, and back, on each tap.
package com.b.a.a;

import android.view.View;

public class c {

    private static final long HALF_FLIP_MS = 150L;

    private final View front;
    private final View back;

    public c(View front, View back) {
        this.front = front;
        this.back = back;
    }

    /** Shows the front view; a tap turns the shown view from {@code from} to {@code to} degrees and the other in. */
    public void a(final float from, final float to) {
        front.setRotationY(from);
        back.setRotationY(from);
        front.setVisibility(View.VISIBLE);
        back.setVisibility(View.INVISIBLE);
        front.setOnClickListener(v -> flip(front, back, from, to));
        back.setOnClickListener(v -> flip(back, front, from, to));
    }

    private void flip(final View shown, final View hidden, final float from, final float to) {
        shown.animate().rotationY(to).setDuration(HALF_FLIP_MS).withEndAction(() -> {
            shown.setVisibility(View.INVISIBLE);
            shown.setRotationY(from);
            hidden.setRotationY(2 * from - to);
            hidden.setVisibility(View.VISIBLE);
            hidden.animate().rotationY(from).setDuration(HALF_FLIP_MS);
        });
    }
}
