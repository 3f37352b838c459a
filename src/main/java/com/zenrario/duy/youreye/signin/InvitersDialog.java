/*
 * Lists, in a dialog, the gamers in the current gamer's invite list and opens a fight against the
 * tapped inviter. The arguments from newInstance give onCreate the uid and gamer, from which it
 * builds the gamers/<uid> reference. onCreateView binds an InviterAdapter over invitedGamers.
 * onStart listens on that node, rebuilding both lists on each change and adding a listener per
 * inviter that refreshes one row; onStop removes every listener. invitedUids and invitedGamers are
 * indexed alike, so a row position leads to its uid.
 */
package com.zenrario.duy.youreye.signin;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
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
import com.zenrario.duy.youreye.utils.GamerListeners;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class InvitersDialog extends DialogFragment {

    /**
     * The log tag is taken from InviterListActivity's simple name, so this dialog's log lines
     * appear under that name.
     */
    private static final String TAG = InviterListActivity.class.getSimpleName();

    /**
     * Passed to the adapter in bindViews, and afterwards only cleared and refilled in place.
     */
    private List<Gamer> invitedGamers = new ArrayList<>();
    private List<String> invitedUids = new ArrayList<>();

    private InviterAdapter adapter;
    private RecyclerView recyclerView;

    private DatabaseReference rootRef;
    private DatabaseReference userRef;
    /**
     * Held so that onStop removes the same listener instance that listenForInviters attached.
     */
    private ValueEventListener invitedListener;
    private GamerListeners gamerListeners;

    private String uid;
    private Gamer currentGamer;

    private InviterAdapter.OnInviteListener itemClickListener = new InviterAdapter.OnInviteListener() {
        @Override
        public void onInviteClick(Gamer inviter, int position) {
            // Nothing happens when getActivity() is null.
            if (getActivity() != null) {
                // The uid at the tapped position in invitedUids keys the GamerNode built for the
                // inviter.
                GamerNode inviterGamerNode = new GamerNode(invitedUids.get(position), inviter);
                // Launched with FIGHT_AS_INVITER; the dialog's own uid and currentGamer come from
                // its arguments.
                FightingActivity.start(getActivity(), inviterGamerNode, uid, currentGamer, FightingActivity.FightingType.FIGHT_AS_INVITER);
                dismiss();
            }
        }
    };

    /**
     * The argument keys must match the ones onCreate reads: "uid" and "current_gamer_key".
     */
    public static void newInstance(String uid, Gamer currentGamer, FragmentManager fragmentManager) {
        InvitersDialog dialog = new InvitersDialog();

        Bundle args = new Bundle();
        args.putParcelable("current_gamer_key", currentGamer);
        args.putString("uid", uid);
        dialog.setArguments(args);

        // 1: dialog style without title
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
        // Shows immediately under an empty tag, and the method returns nothing.
        dialog.show(fragmentManager, "");
    }

    private void listenForInviters() {
        invitedListener = new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                Log.e(TAG, "onDataChange: >>>" + dataSnapshot.getKey());
                // Shadows the field currentGamer; only this snapshot's invite list is read from
                // it.
                final Gamer currentGamer = dataSnapshot.getValue(Gamer.class);
                // Only the inviters of the list built now are followed.
                gamerListeners.removeAll();
                invitedUids.clear();
                // Example: an invite map {a: X, b: Y} yields invitedUids [a, b] and invitedGamers
                // [X, Y] in the map's iteration order, so tapping row 0 opens a fight against a.
                invitedUids.addAll(new ArrayList<>(currentGamer.getInviteList().keySet()));
                invitedGamers.clear();
                invitedGamers.addAll(currentGamer.getInviteList().values());
                adapter.notifyDataSetChanged();
                for (int i = 0; i < invitedGamers.size(); i++) {
                    final int position = i;
                    // Each inviter gets its own listener keyed by its uid.
                    // gamerListeners.removeAll, at the start of each rebuild and in onStop, clears
                    // them.
                    gamerListeners.add(invitedUids.get(i), new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Gamer gamer = dataSnapshot.getValue(Gamer.class);
                            // A snapshot whose key is no longer among invitedUids gives -1 and is
                            // ignored; otherwise that single entry is replaced and its row
                            // redrawn.
                            int dataPosition = invitedUids.indexOf(dataSnapshot.getKey());
                            if (dataPosition == -1) {
                                return;
                            }
                            invitedGamers.set(dataPosition, gamer);
                            adapter.notifyItemChanged(dataPosition);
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
        // Needs adapter from bindViews, so it must run after it. onStop detaches this listener.
        userRef.addValueEventListener(invitedListener);
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_inviters);
        // Because the adapter is built here, onCreateView must have run before onStart calls
        // listenForInviters.
        adapter = new InviterAdapter(getActivity(), invitedGamers, itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    // Inflates the dialog layout without a title bar.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View rootView = inflater.inflate(R.layout.dialog_inviters, container, false);
        bindViews(rootView);
        return rootView;
    }

    // Listens for inviters while the dialog is started, after onStop let go.
    @Override
    public void onStart() {
        super.onStart();
        listenForInviters();
    }

    // Reads the arguments and prepares the database references.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootRef = FirebaseDatabase.getInstance().getReference();
        gamerListeners = new GamerListeners(rootRef);
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            uid = args.getString("uid");
            currentGamer = args.getParcelable("current_gamer_key");
            // Set only when arguments are present, and onStart and onStop both use it.
            userRef = rootRef.child("gamers").child(uid);
        }
    }

    // Stops listening for changes to the current gamer.
    @Override
    public void onStop() {
        super.onStop();
        // Detaches the listeners from listenForInviters, so invite updates stop reaching this
        // dialog.
        userRef.removeEventListener(invitedListener);
        gamerListeners.removeAll();
    }
}
