/*
 * Checks MainActivity's top list, which is fed from tops and from the current gamer's own node.
 * Entries are ordered by score descending, ties by fewer failures, and cut at ten, also as values
 * change. launch and start store the uid in the your_eyes preferences before the activity is
 * built, then idle. board binds every adapter position into a fresh holder to read each row's name
 * and score without a layout pass. The helpers are shared with the other activity tests.
 */
package com.zenrario.duy.youreye.activities;

import static com.zenrario.duy.youreye.Host.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenrario.duy.youreye.Host;
import com.zenrario.duy.youreye.R;
import com.zenrario.duy.youreye.models.Country;
import com.zenrario.duy.youreye.models.Gamer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The top-10 list of MainActivity: ranked, kept live from `tops`, ten entries at most. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void topListRanksByScoreThenFailuresAndKeepsTen() {
        // Ann exists only under gamers, yet shows as the current gamer. Bob and Cid tie on 7, and
        // Cid, with 1 failure against Bob's 3, ranks above him.
        put("gamers/u1", gamer("Ann", 1, 0));
        put("tops/b", gamer("Bob", 7, 3));
        put("tops/c", gamer("Cid", 7, 1));
        put("tops/d", gamer("Dan", 9, 5));
        MainActivity a = launch("u1");
        assertEquals(List.of("Dan 9", "Cid 7", "Bob 7", "Ann 1"), board(a));

        // Raising Bob to 8 reorders the list live, placing him above Cid.
        put("tops/b", gamer("Bob", 8, 3));
        Host.idle();
        assertEquals(List.of("Dan 9", "Bob 8", "Cid 7", "Ann 1"), board(a));

        // G2 to G7 score 2 to 7, making ten rows: Dan, Bob, Cid, G7 down to G2, then Ann 1 at
        // index 9.
        for (int i = 2; i <= 7; i++) {
            put("tops/g" + i, gamer("G" + i, i, 0));
        }
        Host.idle();
        assertEquals("G2 2", board(a).get(8));
        assertEquals("Ann 1", board(a).get(9));

        // Zoe 3 makes eleven entries. The lowest, Ann 1, drops out, G2 becomes last, and Ann is
        // never written to tops.
        put("tops/z", gamer("Zoe", 3, 0));
        Host.idle();
        assertEquals(10, board(a).size());
        assertTrue(board(a).contains("Zoe 3"));
        assertEquals("G2 2", board(a).get(9));
        assertNull(read("tops/u1"));

        // A newcomer level with the last entry but with more failures ranks below it and goes.
        put("tops/y", gamer("Yan", 2, 1));
        Host.idle();
        // Yan ties G2 on 2 but has 1 failure to G2's 0, so Yan is not kept in tops and G2 stays
        // last.
        assertNull(read("tops/y"));
        assertEquals(2L, read("tops/g2/score"));
        assertEquals("G2 2", board(a).get(9));
    }

    static Gamer gamer(String name, int score, int failed) {
        return new Gamer(name.toLowerCase() + "@x.com", score, failed, name, new Country("VN"));
    }

    static void put(String path, Object value) {
        Host.ref(path).setValue(value);
    }

    /** Stores the uid as a past login would have, starts the screen and lets events arrive. */
    static MainActivity launch(String uid) {
        return start(uid).get();
    }

    static ActivityController<MainActivity> start(String uid) {
        // commit writes synchronously, so onCreate reads this uid.
        RuntimeEnvironment.getApplication().getSharedPreferences("your_eyes", Context.MODE_PRIVATE)
                .edit().putString("your_uid", uid).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        return controller;
    }

    /** "name score" of each row, as the list's adapter binds them. */
    static List<String> board(MainActivity a) {
        RecyclerView list = a.findViewById(R.id.rcvGamer);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A holder is created and bound for each position, assuming view type 0 for every row,
            // so no layout is needed.
            RecyclerView.ViewHolder h = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(h, i);
            rows.add(((TextView) h.itemView.findViewById(R.id.tv_item_name)).getText() + " "
                    + ((TextView) h.itemView.findViewById(R.id.tv_item_score)).getText());
        }
        return rows;
    }
}
