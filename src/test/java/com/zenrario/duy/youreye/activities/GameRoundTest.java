/*
 * Plays the single-player round on MainActivity with a fresh host and no signed-in gamer. start()
 * builds the screen and presses Play. cell() finds the odd cell or a plain one, tap() sends a full
 * touch-down and touch-up, and Host.idleFor advances the 20 s countdown. endAfter() chains these
 * to reach the end dialog. That dialog's yes button leads to a review dialog, and from there to
 * the hint bar or to a fresh round.
 */
package com.zenrario.duy.youreye.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrario.duy.youreye.App;
import com.zenrario.duy.youreye.Host;
import com.zenrario.duy.youreye.R;
import com.zenrario.duy.youreye.utils.custom_views.ColorToggleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The single-player round in MainActivity, played as a guest (no uid stored). */
@RunWith(RobolectricTestRunner.class)
public class GameRoundTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Host.reset();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        // the Play button of the start overlay (android:onClick="playClicked")
        ((ViewGroup) activity.findViewById(R.id.layout_start_play)).getChildAt(0).performClick();
        // Runs whatever the Play click posted, so the grid and the clock exist before a test
        // looks.
        Host.idle();
    }

    private ViewGroup grid() {
        return activity.findViewById(R.id.grid_layout);
    }

    /**
     * Returns the first cell whose chosen flag equals odd, so true gives the target and false any
     * plain cell. It returns null if there is none, and tap then throws.
     */
    private ColorToggleView cell(boolean odd) {
        for (int i = 0; i < grid().getChildCount(); i++) {
            ColorToggleView cell = (ColorToggleView) grid().getChildAt(i);
            if (cell.isChosen() == odd) return cell;
        }
        return null;
    }

    private static void tap(View cell) {
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Plays the given number of right taps, then lets the 20 s of the last level run out. */
    private Dialog endAfter(int rightTaps) {
        start();
        // Each tap hits the current target, so the final score equals rightTaps.
        for (int i = 0; i < rightTaps; i++) tap(cell(true));
        Host.idleFor(20_000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The end dialog must be up, not merely created.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void playShowsGridWithOneOddCellAndRightTapsGrowIt() {
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_start_play).getVisibility());
        // The first level is a 2x2 grid with exactly one odd cell.
        assertEquals(4, grid().getChildCount());
        int odd = 0;
        for (int i = 0; i < 4; i++) if (((ColorToggleView) grid().getChildAt(i)).isChosen()) odd++;
        assertEquals(1, odd);
        // The clock already shows 19 at the start of the 20 s round.
        assertEquals("19", text(R.id.tvTime));

        tap(cell(true));
        assertEquals("1", text(R.id.tvScore));
        // One right tap grows the grid to 3x3, but three taps give only 4x4, so the size does not
        // rise with every tap.
        assertEquals(9, grid().getChildCount());
        tap(cell(true));
        tap(cell(true));
        assertEquals("3", text(R.id.tvScore));
        assertEquals(16, grid().getChildCount());
    }

    @Test
    public void wrongTapCostsOneSecond() {
        start();
        Host.idleFor(5_000);
        // Five seconds take the reading from 19 to 14.
        assertEquals("14", text(R.id.tvTime));
        tap(cell(false));
        // A wrong tap shows the time-penalty label and leaves the score and the grid as they were.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvReduceTime).getVisibility());
        assertEquals("0", text(R.id.tvScore));
        assertEquals(4, grid().getChildCount());
        // the clock restarts from the last whole second (14 s) less one: the round ends 13 s later
        Host.idleFor(12_900);
        assertNull(ShadowDialog.getLatestDialog());
        Host.idleFor(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void timeOutShowsScoreAndGuestMessageAndKeepsBestScore() {
        Dialog dialog = endAfter(2);
        // The score appears in the title, and a guest gets the not-registered message.
        assertEquals("Your score: 2", text(dialog, R.id.txtTitle));
        assertEquals(activity.getString(R.string.end_game_message_not_register), text(dialog, R.id.txtContent));
        assertEquals("Quit", text(dialog, R.id.btNo));
        assertEquals("Play again", text(dialog, R.id.btYes));
        assertEquals("0", text(R.id.tvTime));
        // The best score is kept on the App even for a guest.
        assertEquals(2, ((App) RuntimeEnvironment.getApplication()).bestScore.get());
        // the cells of the ended round take no more taps
        tap(cell(true));
        // The score is unchanged after tapping the target.
        assertEquals("2", text(R.id.tvScore));
    }

    @Test
    public void lowerScoreKeepsStoredBest() {
        ((App) RuntimeEnvironment.getApplication()).bestScore.setValue(5);
        // A final score of 1, below the stored 5, leaves the best score unchanged, both on screen
        // and in the App.
        endAfter(1);
        assertEquals("5", text(R.id.tv_best_score));
        assertEquals(5, ((App) RuntimeEnvironment.getApplication()).bestScore.get());
    }

    @Test
    public void quitClosesTheGame() {
        // Quit is the end dialog's no button, and it closes the screen.
        endAfter(0).findViewById(R.id.btNo).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reviewShowsHintOnTheOddCell() {
        Dialog end = endAfter(1);
        // The end dialog's yes button, labelled Play again, does not restart straight away. It
        // closes that dialog and opens the review dialog.
        end.findViewById(R.id.btYes).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        assertFalse(end.isShowing());
        assertEquals(activity.getString(R.string.review_last_level), text(review, R.id.txtTitle));
        assertEquals("Show", text(review, R.id.btYes));
        // Show opens the hint bar in place of the clock.
        review.findViewById(R.id.btYes).performClick();

        ViewGroup hintLayout = activity.findViewById(R.id.layout_hint);
        assertEquals(View.VISIBLE, hintLayout.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvTime).getVisibility());
        // The hint button animates only the odd cell.
        hintLayout.getChildAt(0).performClick();
        assertNotNull(cell(true).getAnimation());
        assertNull(cell(false).getAnimation());

        // the hint bar's own play-again button starts over as well
        hintLayout.getChildAt(1).performClick();
        // Lets the restart finish: the bar hides, and the first 2x2 level returns with the score
        // at 0.
        Host.idle();
        assertEquals(View.GONE, hintLayout.getVisibility());
        assertEquals("0", text(R.id.tvScore));
        assertEquals(4, grid().getChildCount());
    }

    @Test
    public void playAgainStartsOverFromTheFirstLevel() {
        Dialog end = endAfter(3);
        end.findViewById(R.id.btYes).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        assertEquals("Play again", text(review, R.id.btNo));
        // The review dialog's no button, also labelled Play again, restarts at once.
        review.findViewById(R.id.btNo).performClick();
        Host.idle();

        assertFalse(review.isShowing());
        assertEquals("0", text(R.id.tvScore));
        // The restarted clock reads 19 again, and taps score from 0.
        assertEquals("19", text(R.id.tvTime));
        assertEquals(4, grid().getChildCount());
        tap(cell(true));
        assertEquals("1", text(R.id.tvScore));
    }
}
