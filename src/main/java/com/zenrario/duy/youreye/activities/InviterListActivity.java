/*
 * Shows the invites stored under gamers/<uid> for the inviter and opens a fight with the one
 * chosen. onCreate reads the uid and current gamer from the launching intent and builds the list
 * and adapter. onStart attaches a listener to that node; each change rebuilds two parallel lists,
 * uids and gamers, and adds one listener per invite that refreshes a single row. onStop detaches
 * both kinds of listener. The adapter shares the gamers list, so every change to it is followed by
 * a notify call.
 */
package com.zenrario.duy.youreye.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.LinearLayout;

import com.zenrario.duy.youreye.R;
import com.zenrario.duy.youreye.adapters.InviterAdapter;
import com.zenrario.duy.youreye.models.Gamer;
import com.zenrario.duy.youreye.models.GamerNode;
import com.zenrario.duy.youreye.utils.GamerListeners;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class InviterListActivity extends AppCompatActivity {
    private static final String TAG = InviterListActivity.class.getSimpleName();
    private DatabaseReference database;
    private ValueEventListener invitesListener;
    private GamerListeners gamerListeners;
    private DatabaseReference inviterRef;
    private String inviterUid;
    /**
     * Parallel to inviteUids: the gamer at index i belongs to the uid at index i, and the adapter
     * shows this same list object.
     */
    private List<Gamer> inviteGamers = new ArrayList<>();
    private List<String> inviteUids = new ArrayList<>();
    private InviterAdapter adapter;
    private RecyclerView rcvInviters;
    private Gamer currentGamer;
    private LinearLayout rootView;

    /**
     * Builds a fresh listener before attaching it, so the instance onStop removes is the one
     * attached by the latest onStart.
     */
    private void listenForInvites() {
        inviteListener();
        inviterRef.addValueEventListener(invitesListener);
    }

    private void inviteListener() {
        invitesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e(TAG, "onDataChange: >>>" + dataSnapshot.getKey());
                // Firebase calls this once with the current value right after attaching, and again
                // on every change under the node.
                Gamer myGamer = dataSnapshot.getValue(Gamer.class);
                if (myGamer == null) myGamer = new Gamer(); // nothing stored yet: no invites

                // Reset list and Load candidates, following only the new candidates.
                gamerListeners.removeAll();
                inviteUids.clear();
                // Keys and values come from the same map, so the two lists stay aligned as long as
                // that map's key and value views iterate in the same order.
                inviteUids.addAll(new ArrayList<>(myGamer.getInviteList().keySet()));
                inviteGamers.clear();
                inviteGamers.addAll(myGamer.getInviteList().values());
                adapter.notifyDataSetChanged();
                // Listening to candidate update
                for (int i = 0; i < inviteGamers.size(); i++) {
                    final int index = i;
                    gamerListeners.add(inviteUids.get(i), new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Gamer newGamer = dataSnapshot.getValue(Gamer.class);
                            // The row is found by the snapshot key, not by the captured loop
                            // index. For invites {"a": G1, "b": G2}, an update keyed "b" gives
                            // index 1 and redraws only row 1. A key no longer in the list, such as
                            // an invite dropped since, gives -1 and is ignored.
                            int findIndex = inviteUids.indexOf(dataSnapshot.getKey());
                            if (findIndex == -1) return;
                            inviteGamers.set(findIndex, newGamer);
                            adapter.notifyItemChanged(findIndex);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.e(TAG, "onCancelled: load your info");
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    private InviterAdapter.OnInviteListener itemClickListener = new InviterAdapter.OnInviteListener() {
        @Override
        public void onInviteClick(Gamer gamer, int index) {
            // The adapter's row index is also used as an index into inviteUids, which holds
            // because both lists are filled in the same order.
            GamerNode candidate = new GamerNode(inviteUids.get(index), gamer);
            FightingActivity.start(InviterListActivity.this, candidate, inviterUid, currentGamer,
                    FightingActivity.FightingType.FIGHT_AS_INVITER);
            // Finishing leads to onStop, which detaches every listener set up here.
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        database = FirebaseDatabase.getInstance().getReference();
        gamerListeners = new GamerListeners(database);
        super.onCreate(savedInstanceState);
        // The launching intent must carry a "bundle_inviter" bundle holding "uid" and
        // "current_gamer_key"; without it getBundleExtra returns null and the next line throws.
        Bundle bundleInviter = getIntent().getBundleExtra("bundle_inviter");
        inviterUid = bundleInviter.getString("uid");
        currentGamer = bundleInviter.getParcelable("current_gamer_key");
        // Listen to my game request list.
        inviterRef = database.child("gamers").child(inviterUid);

        setContentView(R.layout.activity_inviter_list);
        rootView = (LinearLayout) findViewById(R.id.rootView);
        rcvInviters = (RecyclerView) findViewById(R.id.rcv_inviters);
        // The adapter gets the inviteGamers list itself, which is why the listeners edit that list
        // in place and then notify the adapter.
        adapter = new InviterAdapter(this, inviteGamers, itemClickListener);
        rcvInviters.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rcvInviters.setLayoutManager(layoutManager);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called only after the adapter exists, since the listener calls into it. Each start
        // attaches it again, after onStop took it away.
        listenForInvites();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the top listener stops further rebuilds; removeAll then drops the per-invite
        // listeners added by the last rebuild.
        inviterRef.removeEventListener(invitesListener);
        gamerListeners.removeAll();
    }
}
