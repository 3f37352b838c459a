/*
 * Plays two-player fights end to end in one process. Ann's screen comes from her inviter list and
 * Bob's from his accepted list, and both share the room stored at fighting_room/bob_ann. Each
 * side's taps reach the other side through the database, so after every tap the test idles and
 * checks that the other side sees the same grid, score and clock. target() finds the odd cell and
 * proves that both grids agree, tap() sends a single touch-down, and Host.idleFor drives each 20 s
 * fight to its end.
 */
package com.zenrario.duy.youreye.activities;

import static com.zenrario.duy.youreye.Host.read;
import static com.zenrario.duy.youreye.Host.ref;
import static com.zenrario.duy.youreye.activities.InvitationTest.clickRow;
import static com.zenrario.duy.youreye.activities.InvitationTest.gamer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrario.duy.youreye.Host;
import com.zenrario.duy.youreye.R;
import com.zenrario.duy.youreye.models.Gamer;
import com.zenrario.duy.youreye.utils.custom_views.ColorToggleView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FightingActivityTest {

    /**
     * Ann's fight screen (inviter) and Bob's (accepted), both live in the same test.
     */
    private Activity inviter, accepted;

    @Before
    public void setUp() {
        Host.reset();
    }

    /** Opens a list screen for {@code uid}, taps {@code name} and starts the fight it asks for. */
    private static Activity fightFromList(Class<? extends Activity> list, String key, String uid,
                                          Gamer me, String name) {
        // The list screens read the uid and the current gamer from a bundle stored under the
        // screen's own extra key.
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putParcelable("current_gamer_key", me);
        Activity screen = Robolectric.buildActivity(list, new Intent().putExtra(key, bundle)).setup().get();
        Host.idle();
        // Each list class keeps its rows in a different recycler.
        clickRow(screen.findViewById(list == InviterListActivity.class ? R.id.rcv_inviters
                : R.id.rcv_accepted_list), name);
        // Tapping a row finishes the list and starts the fight screen, which is built from that
        // very intent.
        assertTrue(screen.isFinishing());
        Activity fight = Robolectric.buildActivity(FightingActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        Host.idle();
        return fight;
    }

    /** Bob invited Ann; Ann fights from her inviter list, Bob from his accepted list; both start. */
    private void startFight() {
        Gamer ann = gamer("Ann", 3);
        Gamer bob = gamer("Bob", 9);
        // Bob is stored first. Ann is then stored with Bob in her invite list, which puts him on
        // her inviter list.
        ref("gamers/bob").setValue(bob);
        HashMap<String, Gamer> invites = new HashMap<>();
        invites.put("bob", bob);
        ann.setInviteList(invites);
        ref("gamers/ann").setValue(ann);

        inviter = fightFromList(InviterListActivity.class, "bundle_inviter", "ann", ann, "Bob");
        inviter.findViewById(R.id.btnStartFighting).performClick();
        Host.idle();
        // Starting the fight removes Bob's invite from Ann's list.
        assertNull(read("gamers/ann/inviteList/bob"));
        accepted = fightFromList(AcceptedListActivity.class, "bundle_accepted", "bob", bob, "Ann");
        accepted.findViewById(R.id.btnStartFighting).performClick();
        Host.idle();
        // Likewise, no accepted entry for Ann remains under Bob once he starts.
        assertNull(read("gamers/bob/acceptedList/ann"));
    }

    /** The index of the odd cell, the same on both sides. */
    private int target(int cells) {
        ViewGroup a = inviter.findViewById(R.id.grid_layout_fighting);
        ViewGroup b = accepted.findViewById(R.id.grid_layout_fighting);
        // Both grids must hold the expected number of cells.
        assertEquals(cells, a.getChildCount());
        assertEquals(cells, b.getChildCount());
        for (int i = 0; i < cells; i++) {
            // Each index up to the first odd cell must match on both sides; a grid with no odd
            // cell ends in the AssertionError below.
            assertEquals(((ColorToggleView) a.getChildAt(i)).isChosen(), ((ColorToggleView) b.getChildAt(i)).isChosen());
            if (((ColorToggleView) a.getChildAt(i)).isChosen()) {
                return i;
            }
        }
        throw new AssertionError("no target");
    }

    private static void tap(Activity side, int index) {
        View cell = ((ViewGroup) side.findViewById(R.id.grid_layout_fighting)).getChildAt(index);
        // A touch-down alone registers the tap on a fight cell.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Host.idle();
    }

    private static String text(Activity side, int id) {
        return ((TextView) side.findViewById(id)).getText().toString();
    }

    private static int shown(Activity side, int id) {
        return side.findViewById(id).getVisibility();
    }

    @Test
    public void fightScoresDecidesTheWinnerAndRematches() {
        startFight();
        assertEquals(View.GONE, shown(inviter, R.id.layout_waiting));
        assertEquals(View.GONE, shown(accepted, R.id.layout_waiting));

        // The first fight round is 2x2. A right tap scores on this side and shows as the
        // competitor's score on the other side.
        tap(inviter, target(4));
        assertEquals("1", text(inviter, R.id.tvScore));
        assertEquals("1", text(accepted, R.id.tvScoreCompetior));
        Map<?, ?> level = (Map<?, ?>) read("fighting_room/bob_ann/fighting_level");
        // The database hands numbers back as Long. After one right tap the shared level is 2, and
        // the next grid has 9 cells.
        assertEquals(2L, level.get("level"));
        target(9); // the next target, on a 3x3 grid

        // The confetti bursts into background_hook (and is gone once its 2 s have run).
        int[] particles = new int[1];
        ((ViewGroup) inviter.findViewById(R.id.background_hook)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        particles[0]++;
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        // 20.1 s lets the 20 s fight clock run out, with room for the last tick.
        Host.idleFor(20_100);
        assertEquals("0", text(inviter, R.id.tvTime));
        // Ann's score of 1 against Bob's 0 stores 1 for the winner and -1 for the loser.
        assertEquals(1L, read("fighting_room/bob_ann/ann/winner"));
        assertEquals(-1L, read("fighting_room/bob_ann/bob/winner"));
        assertEquals(View.VISIBLE, shown(inviter, R.id.layout_result_fighting));
        assertEquals(View.VISIBLE, shown(inviter, R.id.img_result_face));
        // The burst adds exactly 100 particle views to background_hook.
        assertEquals(100, particles[0]);
        assertEquals(View.VISIBLE, shown(accepted, R.id.layout_result_fighting));
        // The loser sees the feeling image instead of the face image.
        assertEquals(View.GONE, shown(accepted, R.id.img_result_face));
        assertEquals(View.VISIBLE, shown(accepted, R.id.img_result_feeling));

        Host.idleFor(7_000);
        inviter.findViewById(R.id.btnFightingAgain).performClick();
        Host.idle();
        accepted.findViewById(R.id.btnFightingAgain).performClick();
        Host.idle();
        assertEquals(View.GONE, shown(inviter, R.id.layout_result_fighting));
        assertEquals(View.GONE, shown(accepted, R.id.layout_result_fighting));
        assertEquals("0", text(inviter, R.id.tvScore));
        assertEquals("0", text(accepted, R.id.tvScoreCompetior));
        // Once both have pressed, the scores reset and the round is 2x2 again; this time Bob taps.
        tap(accepted, target(4)); // a new 2x2 round that both can play
        assertEquals("1", text(accepted, R.id.tvScore));
        // The play-again panel waits for the next result.
        Host.idleFor(7_000);
        // With no new result after 7 s, neither side shows the play-again panel.
        assertEquals(View.GONE, shown(inviter, R.id.layout_play_again));
        assertEquals(View.GONE, shown(accepted, R.id.layout_play_again));
    }

    @Test
    public void wrongTapCostsTwoSecondsAndEqualScoresDraw() {
        startFight();
        // Lets 5 s pass so the clock reading taken next is well under 20.
        Host.idleFor(5_000);
        int seconds = Integer.parseInt(text(inviter, R.id.tvTime));
        int odd = target(4);
        // Picks a wrong cell: index 0, unless 0 is the odd one, then index 1.
        tap(inviter, odd == 0 ? 1 : 0);
        Map<?, ?> fighter = (Map<?, ?>) read("fighting_room/bob_ann/ann");
        assertEquals(1L, fighter.get("failedCount"));
        // The stored time is the shown whole seconds times 1000, less 2000. For example, a clock
        // showing 15 stores 13000.
        assertEquals(seconds * 1000L - 2000, fighter.get("remainingTime"));
        // The other side's clock for this player jumps back too (animations use up a little time).
        assertTrue(Integer.parseInt(text(accepted, R.id.tvTimeCompetior)) <= seconds - 2);
        // A wrong tap neither scores nor changes the grid.
        assertEquals(odd, target(4)); // the same target stays

        Host.idleFor(20_100);
        // Scores of 0 each make a draw, and both winner fields are 0.
        assertEquals(0L, read("fighting_room/bob_ann/ann/winner"));
        assertEquals(0L, read("fighting_room/bob_ann/bob/winner"));
        for (Activity side : new Activity[] {inviter, accepted}) {
            assertEquals(View.VISIBLE, shown(side, R.id.layout_result_fighting));
            // In a draw neither side gets the face image; both show the feeling image.
            assertEquals(View.GONE, shown(side, R.id.img_result_face));
            assertEquals(View.VISIBLE, shown(side, R.id.img_result_feeling));
        }
    }
}
