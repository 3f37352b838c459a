/*
 * Shows, in a dialog, the gamers stored in the current gamer's accepted list, and starts a fight
 * against the one tapped. newInstance packs the uid and gamer into arguments, and onCreate reads
 * them and builds the reference to gamers/<uid>. onCreateView attaches an InviterAdapter over
 * acceptedGamers. onStart attaches a listener on that node, which refills the lists on every
 * change and registers one more listener per accepter to refresh single rows; onStop removes all
 * of them. acceptedUids and acceptedGamers are read by the same index, which is how a tapped row
 * leads back to its uid.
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

public class AcceptersDialog extends DialogFragment {

    private static final String TAG = "a";

    /**
     * The same list object is handed to the adapter in bindViews and afterwards is only cleared
     * and refilled, never reassigned.
     */
    private List<Gamer> acceptedGamers = new ArrayList<>();
    /**
     * Keys of the accepted map, read at the same index as acceptedGamers by the click handler and
     * by the per-accepter listeners.
     */
    private List<String> acceptedUids = new ArrayList<>();

    private InviterAdapter adapter;
    private RecyclerView recyclerView;

    private DatabaseReference rootRef;
    private DatabaseReference userRef;
    /**
     * Kept in a field so onStop can pass this exact instance to removeEventListener.
     */
    private ValueEventListener acceptedListener;
    private GamerListeners gamerListeners;

    private String uid;
    private Gamer currentGamer;
    private InviterAdapter.OnInviteListener itemClickListener = new InviterAdapter.OnInviteListener() {
        @Override
        public void onInviteClick(Gamer accepter, int position) {
            // Nothing happens when getActivity() is null.
            if (getActivity() != null) {
                // position is the adapter row, and the uid at that index in acceptedUids becomes
                // the node key for the tapped accepter.
                GamerNode accepterGamerNode = new GamerNode(acceptedUids.get(position), accepter);
                // The dialog's own uid and currentGamer come from the arguments read in onCreate,
                // not from the latest snapshot.
                FightingActivity.start(getActivity(), accepterGamerNode, uid, currentGamer, FightingActivity.FightingType.FIGHT_AS_ACCEPTED);
                dismiss();
            }
        }
    };

    /**
     * The Bundle keys "uid" and "current_gamer_key" must match the ones onCreate reads back.
     */
    public static void newInstance(String uid, Gamer currentGamer, FragmentManager fragmentManager) {
        AcceptersDialog dialog = new AcceptersDialog();

        Bundle args = new Bundle();
        args.putParcelable("current_gamer_key", currentGamer);
        args.putString("uid", uid);
        dialog.setArguments(args);
        // 1: dialog style without title
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
        // The dialog is shown at once with an empty tag, and no reference is returned to the
        // caller.
        dialog.show(fragmentManager, "");
    }

    private void listenForAccepters() {
        acceptedListener = new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                Log.e(TAG, "onDataChange: >>>" + dataSnapshot.getKey());
                // This local shadows the field of the same name, so the field read from the
                // arguments keeps its value.
                final Gamer currentGamer = dataSnapshot.getValue(Gamer.class);
                // Only the accepters of the list built now are followed.
                gamerListeners.removeAll();
                acceptedUids.clear();
                // Example: an accepted map {u1: A, u2: B}, in the map's iteration order, gives
                // acceptedUids [u1, u2] and acceptedGamers [A, B], and row 1 then maps to u2.
                acceptedUids.addAll(new ArrayList<>(currentGamer.getAcceptedList().keySet()));
                acceptedGamers.clear();
                acceptedGamers.addAll(currentGamer.getAcceptedList().values());
                // The whole list is redrawn once here; a later change to one accepter redraws only
                // that row.
                adapter.notifyDataSetChanged();
                for (int i = 0; i < acceptedGamers.size(); i++) {
                    final int position = i;
                    gamerListeners.add(acceptedUids.get(i), new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Gamer gamer = dataSnapshot.getValue(Gamer.class);
                            // The row is found by the snapshot's key rather than by the captured
                            // index. A key that is no longer in acceptedUids gives -1, and the
                            // update is dropped.
                            int dataPosition = acceptedUids.indexOf(dataSnapshot.getKey());
                            if (dataPosition == -1) {
                                return;
                            }
                            acceptedGamers.set(dataPosition, gamer);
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
        // Must run after bindViews, because the callback uses adapter. onStop removes this same
        // listener.
        userRef.addValueEventListener(acceptedListener);
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_accepted_list);
        // The adapter is created here, so listenForAccepters, whose callback calls adapter, relies
        // on onCreateView having run before onStart.
        adapter = new InviterAdapter(getActivity(), acceptedGamers, itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    // Inflates the dialog layout without a title bar.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View rootView = inflater.inflate(R.layout.dialog_accepters, container, false);
        bindViews(rootView);
        return rootView;
    }

    // Listens for accepters while the dialog is started, after onStop let go.
    @Override
    public void onStart() {
        super.onStart();
        listenForAccepters();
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
            // userRef is set only when arguments exist, and listenForAccepters and onStop both
            // dereference it.
            userRef = rootRef.child("gamers").child(uid);
        }
    }

    // Stops listening for changes to the current gamer.
    @Override
    public void onStop() {
        super.onStop();
        // Removes the listeners added in listenForAccepters, so later updates no longer touch this
        // dialog's lists or adapter.
        userRef.removeEventListener(acceptedListener);
        gamerListeners.removeAll();
    }
}
