/*
 * Shows gamers as cards with score, name, country and an online marker, and reports a tapped
 * card's gamer and position to an OnInviteListener. The list object comes from the caller, who
 * changes it and notifies the adapter. AcceptedListActivity uses the reported position to find the
 * matching uid in its own index-aligned list.
 */
package com.zenrario.duy.youreye.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrario.duy.youreye.R;
import com.zenrario.duy.youreye.models.Gamer;

import java.util.ArrayList;
import java.util.List;

public class InviterAdapter extends RecyclerView.Adapter<InviterAdapter.InviterViewHolder> {

    /**
     * The initial empty list is replaced in the constructor by the caller's list, which is kept by
     * reference.
     */
    private List<Gamer> gamers = new ArrayList<>();
    private Context context;

    private OnInviteListener listener;

    public InviterAdapter(Context context, List<Gamer> gamers, OnInviteListener listener) {
        this.context = context;
        this.gamers = gamers;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return gamers.size();
    }

    @Override
    public InviterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the same layout, so viewType is not used.
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(InviterViewHolder holder, final int position) {
        bindGamer(holder, position);
    }

    public void bindGamer(InviterViewHolder holder, final int position) {
        // The gamer is captured when the row is bound, so a tap reports the object bound to that
        // row.
        final Gamer gamer = gamers.get(position);
        holder.scoreText.setText(String.valueOf(gamer.getScore()));
        holder.nameText.setText(String.valueOf(gamer.getName()));
        holder.countryText.setText(String.valueOf(gamer.getCountry().getName()));
        // Offline gamers hide the marker with GONE, so it takes no layout space.
        holder.onlineStatus.setVisibility(gamer.isOnline() ? View.VISIBLE : View.GONE);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's position now, which moves with items added or removed above it even
                // when the row is not rebound.
                listener.onInviteClick(gamer, holder.getAdapterPosition());
            }
        });
    }

    public InviterViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_inviter, parent, false);
        return new InviterViewHolder(view);
    }

    public static class InviterViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView scoreText;
        TextView nameText;
        TextView countryText;
        View onlineStatus;

        public InviterViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cvItem);
            scoreText = (TextView) itemView.findViewById(R.id.tv_item_score);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
            countryText = (TextView) itemView.findViewById(R.id.tv_item_country_name);
            onlineStatus = itemView.findViewById(R.id.view_online_status);
        }
    }

    public interface OnInviteListener {
        /**
         * Receives the bound gamer and its adapter position. The position can be
         * RecyclerView.NO_POSITION (-1) if the row is tapped while it is being removed or while a
         * full data refresh is pending.
         */
        void onInviteClick(Gamer gamer, int position);
    }
}
