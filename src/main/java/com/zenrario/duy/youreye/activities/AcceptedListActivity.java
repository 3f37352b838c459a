/*
 * Shows the gamers in the current player's accepted list and lets the player pick one to fight.
 * The uid and current gamer come from the "bundle_accepted" extra. Between onStart and onStop the
 * screen listens to gamers/<uid>. Each change rebuilds two index-aligned lists, uids and gamers,
 * and registers one listener per listed uid so each row refreshes on its own. Tapping a row pairs
 * the gamer with the uid at the same index and opens FightingActivity as the accepted side.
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

public class AcceptedListActivity extends AppCompatActivity {
    private static final String TAG = AcceptedListActivity.class.getSimpleName();

    /**
     * Points at gamers/<uid> for the signed-in player; the accepted list is read from this node.
     */
    private DatabaseReference gamerRef;
    private DatabaseReference database;
    private ValueEventListener acceptedListener;
    /**
     * Holds the per-uid row listeners; it is cleared on every list rebuild and in onStop.
     */
    private GamerListeners gamerListeners;

    private RecyclerView recyclerView;
    private String uid;
    private InviterAdapter adapter;
    private Gamer currentGamer;
    /**
     * gamers and uids stay index-aligned: gamers.get(i) is the entry stored under uids.get(i). The
     * adapter holds this same list object, so it is changed in place and never reassigned.
     */
    private List<Gamer> gamers = new ArrayList<>();
    private List<String> uids = new ArrayList<>();
    private LinearLayout rootView;

    private void observeAcceptedList() {
        acceptedListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e(TAG, "onDataChange: >>>" + dataSnapshot.getKey());
                // A node with no data yet gives an empty list.
                Gamer gamer = dataSnapshot.getValue(Gamer.class);
                if (gamer == null) gamer = new Gamer();
                // The gamers of the previous list are no longer followed.
                gamerListeners.removeAll();
                uids.clear();
                // Both lists come from the same map, relying on keySet and values listing entries
                // in the same order. For example, keys [a, b] with values [A, B] give uids [a, b]
                // and gamers [A, B], so a row index finds its uid.
                uids.addAll(new ArrayList<>(gamer.getAcceptedList().keySet()));
                gamers.clear();
                gamers.addAll(gamer.getAcceptedList().values());
                adapter.notifyDataSetChanged();

                for (int i = 0; i < gamers.size(); i++) {
                    final int position = i;
                    gamerListeners.add(uids.get(i), new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Gamer gamer = dataSnapshot.getValue(Gamer.class);
                            // The row is found from the snapshot key, not the loop index, so an
                            // update lands on the uid's current slot. A result of -1 means the uid
                            // left the list after this listener was added, and the update is
                            // dropped.
                            int pos = uids.indexOf(dataSnapshot.getKey());
                            if (pos == -1) return;
                            gamers.set(pos, gamer);
                            adapter.notifyItemChanged(pos);
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            Log.e(TAG, "onCancelled: load your info");
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };
        gamerRef.addValueEventListener(acceptedListener);
    }

    private InviterAdapter.OnInviteListener inviteListener = new InviterAdapter.OnInviteListener() {
        @Override
        public void onInviteClick(Gamer gamer, int position) {
            // position indexes uids the same way it indexes the adapter's gamers, so this pairs
            // the tapped gamer with its own uid.
            GamerNode node = new GamerNode(uids.get(position), gamer);
            FightingActivity.start(AcceptedListActivity.this, node, uid, currentGamer, FightingActivity.FightingType.FIGHT_AS_ACCEPTED);
            // Closing this screen means going back from the fight does not return to this list.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The database reference and GamerListeners are created before super.onCreate, so they
        // exist before anything below uses them.
        database = FirebaseDatabase.getInstance().getReference();
        gamerListeners = new GamerListeners(database);
        super.onCreate(savedInstanceState);

        // The starting intent must carry this bundle; without it the getString call below throws a
        // NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("bundle_accepted");
        uid = bundle.getString("uid");
        currentGamer = bundle.getParcelable("current_gamer_key");

        gamerRef = database.child("gamers").child(uid);

        setContentView(R.layout.activity_accepted_list);
        rootView = (LinearLayout) findViewById(R.id.rootView);
        recyclerView = (RecyclerView) findViewById(R.id.rcv_accepted_list);
        adapter = new InviterAdapter(this, gamers, inviteListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start listens again, after onStop let go.
        observeAcceptedList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes both the list listener and every per-row listener, so no updates reach the lists
        // while the screen is stopped; onStart adds them again.
        gamerRef.removeEventListener(acceptedListener);
        gamerListeners.removeAll();
    }
}
