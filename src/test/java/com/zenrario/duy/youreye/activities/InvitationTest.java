/*
 * Tests invitations between gamers: the info dialog on a leaderboard row, the badges on
 * MainActivity, and the inviter and accepted lists as screens and as dialogs. Data is written
 * straight into Host under gamers paths, and MainActivity is launched through LeaderboardTest,
 * which stores the uid first. clickRow lays a RecyclerView out at a fixed size so that rows exist,
 * then clicks a row by its name; fight reads the bundle of the FightingActivity intent. The last
 * two tests count Host listeners to check that each list follows its owner's node and each listed
 * gamer only while shown.
 */
package com.zenrario.duy.youreye.activities;

import static com.zenrario.duy.youreye.Host.read;
import static com.zenrario.duy.youreye.Host.ref;
import static com.zenrario.duy.youreye.activities.LeaderboardTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenrario.duy.youreye.Host;
import com.zenrario.duy.youreye.R;
import com.zenrario.duy.youreye.models.Country;
import com.zenrario.duy.youreye.models.Gamer;
import com.zenrario.duy.youreye.models.GamerNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * The account is the lowercased name with a fixed domain, failures are 0 and the country is
     * VN. For example, gamer("Bob", 9) gives name Bob and score 9.
     */
    static Gamer gamer(String name, int score) {
        return new Gamer(name.toLowerCase() + "@x.com", score, 0, name, new Country("VN"));
    }

    /** Clicks the card of the row showing {@code name} in a laid-out list. */
    static void clickRow(RecyclerView list, String name) {
        // A RecyclerView that has not been laid out has no child views. Measuring and laying it
        // out at 480 by 800 creates the rows that fit, so a name past them is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_item_name)).getText().toString())) {
                // The click goes to the cvItem card inside the row, not to the row itself.
                row.findViewById(R.id.cvItem).performClick();
                return;
            }
        }
        // Reached only when no row that was laid out shows that name.
        throw new AssertionError("no row " + name);
    }

    static Bundle fight(Activity from) {
        // The next started activity must be FightingActivity, and its values sit in a nested
        // bundle under bundle_fighting.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FightingActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getBundleExtra("bundle_fighting");
    }

    @Test
    public void leaderboardEntryInvitesThatGamer() {
        // Bob is written to tops so that he has a row on Ann's leaderboard.
        ref("gamers/ann").setValue(gamer("Ann", 3));
        ref("gamers/bob").setValue(gamer("Bob", 9));
        ref("tops/bob").setValue(gamer("Bob", 9));
        Activity main = launch("ann");

        clickRow(main.findViewById(R.id.rcvGamer), "Bob");
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Bob", ((TextView) info.findViewById(R.id.txtName)).getText().toString());
        assertEquals("9", ((TextView) info.findViewById(R.id.txtScore)).getText().toString());
        // The invitation is stored under Bob's inviteList, keyed by Ann's uid, as a map whose name
        // field is Ann.
        info.findViewById(R.id.btGamerInvite).performClick();

        assertEquals("Ann", ((Map<?, ?>) read("gamers/bob/inviteList/ann")).get("name"));
        // Bob's screen now counts one inviter.
        Activity bobMain = launch("bob");
        // The badge shows the count as text and becomes visible once the count is not zero.
        assertEquals("1", ((TextView) bobMain.findViewById(R.id.tv_invite_count)).getText().toString());
        assertEquals(View.VISIBLE, bobMain.findViewById(R.id.layout_inviters_count).getVisibility());
        // The info on one's own entry offers no invitation.
        clickRow(bobMain.findViewById(R.id.rcvGamer), "Bob");
        // The info dialog on one's own entry hides the invite button.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btGamerInvite).getVisibility());
    }

    @Test
    public void badgesCountAndDialogsOpenTheFight() {
        // Ann's node carries one invitation and two accepted gamers, so the badges must read 1 and
        // 2.
        Gamer ann = gamer("Ann", 3);
        HashMap<String, Gamer> invites = new HashMap<>();
        invites.put("bob", gamer("Bob", 9));
        ann.setInviteList(invites);
        HashMap<String, Gamer> accepted = new HashMap<>();
        accepted.put("cat", gamer("Cat", 1));
        accepted.put("dan", gamer("Dan", 2));
        ann.setAcceptedList(accepted);
        ref("gamers/ann").setValue(ann);
        // Each listed gamer also gets a node of their own under gamers.
        for (String name : new String[] {"Bob", "Cat", "Dan"}) {
            ref("gamers/" + name.toLowerCase()).setValue(gamer(name, 5));
        }
        Activity main = launch("ann");

        assertEquals("1", ((TextView) main.findViewById(R.id.tv_invite_count)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_accepted_count)).getText().toString());

        // Opening the inviter dialog needs an idle before the newest dialog can be read.
        main.findViewById(R.id.layout_inviters_count).performClick();
        Host.idle();
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.rcv_inviters), "Bob");
        // Picking an inviter opens the fight as inviter, with Ann's uid and Bob's uid inside a
        // GamerNode.
        Bundle asInviter = fight(main);
        assertEquals("FIGHT_AS_INVITER", asInviter.getString("fighting_type"));
        assertEquals("ann", asInviter.getString("uid_key"));
        assertEquals("bob", ((GamerNode) asInviter.getParcelable("gamer_node_key")).getUid());

        main.findViewById(R.id.layout_accepter_count).performClick();
        Host.idle();
        // Picking an accepted gamer opens the fight as accepted, and Ann's Gamer is passed along
        // as current_gamer.
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.rcv_accepted_list), "Dan");
        Bundle asAccepted = fight(main);
        assertEquals("FIGHT_AS_ACCEPTED", asAccepted.getString("fighting_type"));
        assertEquals("dan", ((GamerNode) asAccepted.getParcelable("gamer_node_key")).getUid());
        assertEquals("Ann", ((Gamer) asAccepted.getParcelable("current_gamer")).getName());

        // An answered invitation leaves the list, and an empty list hides its badge.
        ref("gamers/ann/inviteList/bob").removeValue();
        // Removing the only entry leaves the inviteList node absent, so read returns null and the
        // badge layout is GONE.
        Host.idle();
        assertEquals(View.GONE, main.findViewById(R.id.layout_inviters_count).getVisibility());
        assertNull(read("gamers/ann/inviteList"));
    }

    /** Puts {@code name} in Ann's list and in the database, then lets the change arrive. */
    private static void addTo(String list, String name) {
        // The gamer's own node is written and idled before the list entry, each change arriving
        // separately.
        ref("gamers/" + name.toLowerCase()).setValue(gamer(name, 5));
        Host.idle();
        ref("gamers/ann/" + list + "/" + name.toLowerCase()).setValue(gamer(name, 5));
        Host.idle();
    }

    /** Stops the screen, which lets every listener go, adds {@code name} meanwhile, and returns. */
    private static void addWhileStopped(ActivityController<?> controller, String list, String name) {
        // Stopping the screen must drop every Host listener, down to zero.
        controller.pause().stop();
        assertEquals(0, Host.listeners());
        addTo(list, name);
        // Restart and resume, then idle, so that the entry added while stopped reaches the list.
        controller.restart().resume();
        Host.idle();
    }

    /**
     * The list screens follow Ann's node and each listed gamer while shown: one listener per gamer
     * however often the list changes, none once stopped, and the list catches up on return.
     */
    @Test
    public void listScreensFollowTheirGamersOnlyWhileShown() {
        // Each row holds the screen class, the extra key its bundle goes under, the list name
        // under Ann's node, and the RecyclerView id.
        Object[][] screens = {{InviterListActivity.class, "bundle_inviter", "inviteList", R.id.rcv_inviters},
                {AcceptedListActivity.class, "bundle_accepted", "acceptedList", R.id.rcv_accepted_list}};
        for (Object[] screen : screens) {
            // Reset for each screen so that listener counts and data start from nothing in every
            // round.
            Host.reset();
            Bundle bundle = new Bundle();
            bundle.putString("uid", "ann");
            bundle.putParcelable("current_gamer_key", gamer("Ann", 3));
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    (Class<? extends Activity>) screen[0], new Intent().putExtra((String) screen[1], bundle)).setup();
            Host.idle();
            RecyclerView list = controller.get().findViewById((Integer) screen[3]);
            assertEquals(0, list.getAdapter().getItemCount()); // nothing stored for Ann yet

            addTo((String) screen[2], "Bob");
            addTo((String) screen[2], "Cat");
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals(3, Host.listeners()); // Ann's node, Bob's and Cat's
            // After the stop and the return, Dan has arrived as well: three rows.
            addWhileStopped(controller, (String) screen[2], "Dan");
            assertEquals(3, list.getAdapter().getItemCount());
            controller.pause().stop().destroy();
            // Destroying the screen leaves no listener behind.
            assertEquals(0, Host.listeners());
        }
    }

    @Test
    public void dialogsFollowTheirGamersOnlyWhileOpen() {
        ref("gamers/ann").setValue(gamer("Ann", 3));
        ActivityController<MainActivity> controller = LeaderboardTest.start("ann");
        MainActivity main = controller.get();
        // The baseline is MainActivity's own listeners, so the dialog is counted on top of it.
        int screen = Host.listeners();
        Object[][] dialogs = {{"inviteList", R.id.layout_inviters_count, R.id.rcv_inviters},
                {"acceptedList", R.id.layout_accepter_count, R.id.rcv_accepted_list}};
        for (Object[] dialog : dialogs) {
            // Bob is listed before the dialog opens and Cat while it is open, so both the first
            // load and live changes are covered. The second round uses acceptedList in the same
            // way.
            addTo((String) dialog[0], "Bob");
            main.findViewById((Integer) dialog[1]).performClick();
            Host.idle();
            List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
            DialogFragment shown = (DialogFragment) fragments.get(fragments.size() - 1);
            RecyclerView list = shown.getView().findViewById((Integer) dialog[2]);
            addTo((String) dialog[0], "Cat");
            assertEquals(2, list.getAdapter().getItemCount());
            // Three more than the screen alone: Ann's node plus Bob and Cat.
            assertEquals(screen + 3, Host.listeners());
            addWhileStopped(controller, (String) dialog[0], "Dan");
            assertEquals(3, list.getAdapter().getItemCount());
            // Dismissing the dialog must release exactly its three listeners.
            shown.dismiss();
            Host.idle();
            assertEquals(screen, Host.listeners());
        }
    }
}
