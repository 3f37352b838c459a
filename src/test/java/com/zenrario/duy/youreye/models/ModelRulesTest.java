/*
 * Checks game rules that need no screen: how ColorToggleView maps a score to a grid level, how far
 * apart the two colours of a pair are at each level, how gamers rank, and that a GamerNode comes
 * back whole from a Parcel. Tables of input and expected output drive the first two tests, so a
 * changed rule shows up as a failing row.
 */
package com.zenrario.duy.youreye.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Parcel;

import com.zenrario.duy.youreye.utils.custom_views.ColorToggleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void gridSizeGrowsWithScore() {
        // Each pair is {score, level}, with rows on both sides of each step: 8 gives 4 and 9 gives
        // 5, and 310 gives 16 but 311 gives 18. A boundary moved by one therefore fails, and a
        // score of 0 gives 24, the same as 601.
        int[][] scoreToLevel = {{1, 2}, {2, 3}, {3, 3}, {4, 4}, {8, 4}, {9, 5}, {17, 5}, {18, 6},
                {100, 9}, {101, 10}, {281, 15}, {282, 16}, {310, 16}, {311, 18}, {600, 23}, {601, 24}, {0, 24}};
        for (int[] pair : scoreToLevel) {
            assertEquals("score " + pair[0], pair[1], ColorToggleView.levelForScore(pair[0]));
        }
    }

    @Test
    public void colourPairsDifferLessAtHigherLevelsAndStayInRange() {
        // level -> {offset of randomColorPair, offset of randomSoftColorPair}
        int[][] levelToOffsets = {{0, 20, 40}, {9, 17, 36}, {10, 17, 35}, {60, 0, 10}, {80, 0, 0}};
        // For example, at level 10 the plain pair differs by 17 per channel and the soft pair by
        // 35, while at level 80 both pairs are the same colour.
        for (int[] row : levelToOffsets) {
            // The colours are random, so each level is drawn 300 times; a rule that holds for one
            // draw may not hold for all.
            for (int i = 0; i < 300; i++) {
                assertPair(ColorToggleView.randomColorPair(row[0]), row[1]);
                assertPair(ColorToggleView.randomSoftColorPair(row[0]), row[2]);
            }
        }
    }

    private static void assertPair(int[] pair, int offset) {
        // The second colour is the first with each channel raised by the offset and capped at 255,
        // so red 240 with offset 20 gives 255, not 260. The second colour is also always fully
        // opaque.
        assertEquals(Math.min(255, Color.red(pair[0]) + offset), Color.red(pair[1]));
        assertEquals(Math.min(255, Color.green(pair[0]) + offset), Color.green(pair[1]));
        assertEquals(Math.min(255, Color.blue(pair[0]) + offset), Color.blue(pair[1]));
        assertEquals(255, Color.alpha(pair[1]));
    }

    @Test
    public void higherScoreFirstThenFewerFailures() {
        // The Gamer arguments are account, score, failed count, name and country, matching the
        // getters read back in the parcel test.
        Gamer ann = new Gamer("ann@x.com", 30, 2, "Ann", null);
        Gamer bob = new Gamer("bob@x.com", 50, 9, "Bob", null);
        Gamer cat = new Gamer("cat@x.com", 30, 1, "Cat", null);
        List<GamerNode> nodes = new ArrayList<>(Arrays.asList(
                new GamerNode("a", ann), new GamerNode("b", bob), new GamerNode("c", cat)));
        Collections.sort(nodes);
        // Bob leads with the highest score, 50; Cat and Ann tie on 30, and Cat ranks ahead with 1
        // failure against 2.
        assertEquals("b", nodes.get(0).getUid());
        assertEquals("c", nodes.get(1).getUid());
        assertEquals("a", nodes.get(2).getUid());

        List<Gamer> gamers = new ArrayList<>(Arrays.asList(ann, bob, cat));
        Collections.sort(gamers);
        // Gamer sorts the same way as GamerNode, so both compareTo methods must keep the same
        // order.
        assertEquals(Arrays.asList(bob, cat, ann), gamers);

        // A full tie, or a gamer set against itself, ranks equal either way round.
        Gamer twin = new Gamer("twin@x.com", 30, 2, "Twin", null);
        assertEquals(0, ann.compareTo(twin));
        assertEquals(0, twin.compareTo(ann));
        assertEquals(0, nodes.get(2).compareTo(nodes.get(2)));
        assertEquals(0, new GamerNode("t", twin).compareTo(nodes.get(2)));
    }

    @Test
    public void gamerNodeSurvivesParcelling() {
        Gamer gamer = new Gamer("ann@x.com", 42, 3, "Ann", new Country("Vietnam"));
        gamer.setOnline(true);
        gamer.setAvatar("file:/a.png");
        // An entry in the invite list checks that gamers nested in the map are written too,
        // country included.
        gamer.getInviteList().put("uid-bob", new Gamer("bob@x.com", 7, 0, "Bob", new Country("Laos")));

        Parcel parcel = Parcel.obtain();
        new GamerNode("uid-ann", gamer).writeToParcel(parcel, 0);
        // Writing has moved the parcel's position to the end, so it is rewound to let
        // createFromParcel read from the start.
        parcel.setDataPosition(0);
        GamerNode back = GamerNode.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        Gamer copy = back.getGamer();
        assertEquals("uid-ann", back.getUid());
        assertEquals("ann@x.com", copy.getAccount());
        assertEquals(42, copy.getScore());
        assertEquals(3, copy.getFailedCount());
        assertEquals("Ann", copy.getName());
        assertEquals("Vietnam", copy.getCountry().getName());
        assertEquals("file:/a.png", copy.getAvatar());
        assertTrue(copy.isOnline());
        assertEquals("Bob", copy.getInviteList().get("uid-bob").getName());
        assertEquals("Laos", copy.getInviteList().get("uid-bob").getCountry().getName());
        // The accepted list was never filled; it must come back empty rather than null, or isEmpty
        // would throw.
        assertTrue(copy.getAcceptedList().isEmpty());
    }
}
