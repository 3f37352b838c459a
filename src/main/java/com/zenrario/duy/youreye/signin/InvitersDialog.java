package com.zenrario.duy.youreye.signin;

import android.os.Bundle;
import android.support.v4.app.h;
import android.support.v4.app.n;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zenrario.duy.youreye.R;
import com.zenrario.duy.youreye.adapters.InviterAdapter;
import com.zenrario.duy.youreye.activities.FightingActivity;
import com.zenrario.duy.youreye.activities.InviterListActivity;
import com.zenrario.duy.youreye.models.Gamer;
import com.zenrario.duy.youreye.models.GamerNode;
import com.google.firebase.a.b_2;
import com.google.firebase.a.c_2;
import com.google.firebase.a.e_2;
import com.google.firebase.a.g_2;
import com.google.firebase.a.p;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the gamers in the current gamer's invite list. Picking one starts a fight in
 * FIGHT_AS_INVITER mode. invitedUids and invitedGamers are parallel lists, kept aligned by index.
 */
public class InvitersDialog extends h {

    /**
     * The log tag is InviterListActivity's simple name, so this dialog's log lines appear under
     * that tag.
     */
    private static final String TAG = InviterListActivity.class.getSimpleName();

    private List<Gamer> invitedGamers = new ArrayList<>();
    private List<String> invitedUids = new ArrayList<>();

    private InviterAdapter adapter;
    private RecyclerView recyclerView;

    private e_2 rootRef;
    private e_2 userRef;
    private p invitedListener;

    private String uid;
    private Gamer currentGamer;

    private InviterAdapter.OnInviteListener itemClickListener = new InviterAdapter.OnInviteListener() {
        @Override
        public void onGamerClick(Gamer inviter, int position) {
            // Nothing happens when n() is null.
            if (n() != null) {
                // The uid is taken from invitedUids at the clicked position, not from the Gamer.
                GamerNode inviterGamerNode = new GamerNode(invitedUids.get(position), inviter);
                FightingActivity.start(n(), inviterGamerNode, uid, currentGamer, FightingActivity.FightingType.FIGHT_AS_INVITER);
                b();
            }
        }
    };

    /**
     * The argument keys must match the ones a(Bundle) reads: "uid" and "current_gamer_key".
     */
    public static void newInstance(String uid, Gamer currentGamer, n fragmentManager) {
        InvitersDialog dialog = new InvitersDialog();

        Bundle args = new Bundle();
        args.putParcelable("current_gamer_key", currentGamer);
        args.putString("uid", uid);
        dialog.g(args);

        // 1: dialog style without title
        dialog.a(1, R.style.DialogStyle);
        dialog.a(fragmentManager, "");
    }

    /**
     * Runs on every change to the user's node. It rebuilds both lists from the invite map, then
     * fetches each inviter's own node and swaps in that copy.
     */
    private void listenForInviters() {
        invitedListener = new p() {
            @Override
            public void a(final b_2 dataSnapshot) {
                Log.e(TAG, "onDataChange: >>>" + dataSnapshot.c());
                final Gamer currentGamer = dataSnapshot.a(Gamer.class);
                invitedUids.clear();
                // Keys and values are read from one unchanged map, so their orders match and index
                // i pairs each uid with its gamer.
                invitedUids.addAll(new ArrayList<>(currentGamer.getInviteList().keySet()));
                invitedGamers.clear();
                invitedGamers.addAll(currentGamer.getInviteList().values());
                adapter.c();
                for (int i = 0; i < invitedGamers.size(); i++) {
                    final int position = i;
                    // Replies may come back out of order, so the reply's position is looked up
                    // again rather than taken from i.
                    rootRef.a("gamers").a(invitedUids.get(i)).a(new p() {
                        @Override
                        public void a(b_2 dataSnapshot) {
                            Gamer gamer = dataSnapshot.a(Gamer.class);
                            int dataPosition = invitedUids.indexOf(dataSnapshot.c());
                            // -1 means the uid has left invitedUids since the lookup began. The
                            // stale reply is ignored.
                            if (dataPosition == -1) {
                                return;
                            }
                            invitedGamers.set(dataPosition, gamer);
                            adapter.c(position);
                        }

                        @Override
                        public void a(c_2 databaseError) {
                            Log.e(TAG, "onCancelled: load your info");
                        }
                    });
                }
            }

            @Override
            public void a(c_2 databaseError) {

            }
        };
        // Needs adapter from bindViews, so it must run after it. g() detaches this listener.
        userRef.a(invitedListener);
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_inviters);
        adapter = new InviterAdapter(n(), invitedGamers, itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(n()));
    }

    // Inflates the dialog layout without a title bar and starts listening for inviters.
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, so it comes before
        // inflation.
        if (c().getWindow() != null) {
            c().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View rootView = inflater.inflate(R.layout.dialog_inviters, container, false);
        bindViews(rootView);
        listenForInviters();
        return rootView;
    }

    // Reads the arguments and prepares the database references.
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        rootRef = g_2.a().b();
        super.a(savedInstanceState);
        Bundle args = j();
        if (args != null) {
            uid = args.getString("uid");
            currentGamer = args.getParcelable("current_gamer_key");
            // With no arguments, uid and userRef remain null.
            userRef = rootRef.a("gamers").a(uid);
        }
    }

    // Stops listening for changes to the current gamer.
    @Override
    public void g() {
        super.g();
        // Detaches the listener from listenForInviters, so invite updates stop reaching this
        // dialog.
        userRef.c(invitedListener);
    }
}
