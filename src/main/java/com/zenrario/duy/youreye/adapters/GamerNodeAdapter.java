/*
 * Shows a list of GamerNode entries as cards with score, name, country and an online marker, and
 * opens a gamer info dialog when a card is tapped. The adapter keeps the caller's list object, so
 * the caller changes that list and notifies the adapter. The uid set through setUid and the click
 * listener are passed on to DialogFactory.showGamerInfoDialog rather than called here.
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
import com.zenrario.duy.youreye.dialogs.DialogFactory;
import com.zenrario.duy.youreye.models.GamerNode;

import java.util.Collections;
import java.util.List;

public class GamerNodeAdapter extends RecyclerView.Adapter<GamerNodeAdapter.ItemViewHolder> {

    /**
     * The empty default is replaced by the constructor's list, which the adapter keeps by
     * reference.
     */
    private List<GamerNode> nodes = Collections.emptyList();

    private Context context;
    /**
     * Stays null until setUid is called; whatever value it holds at tap time is passed to the
     * dialog.
     */
    private String uid;

    private final OnItemClickListener listener;

    public GamerNodeAdapter(Context context, List<GamerNode> nodes, OnItemClickListener listener) {
        this.context = context;
        this.nodes = nodes;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // viewType is ignored, because every row uses the same layout.
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, final int i) {
        bindGamerNode(itemViewHolder, i);
    }

    public void bindGamerNode(ItemViewHolder holder, int i) {
        final GamerNode node = nodes.get(i);
        holder.scoreText.setText(String.valueOf(node.getGamer().getScore()));
        holder.nameText.setText(String.valueOf(node.getGamer().getName()));
        holder.countryText.setText(String.valueOf(node.getGamer().getCountry().getName()));
        // GONE rather than INVISIBLE, so the marker takes no space in an offline row.
        holder.onlineStatus.setVisibility(node.getGamer().isOnline() ? View.VISIBLE : View.GONE);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The node is the one captured when the row was bound, while uid is read at tap
                // time. A later setUid therefore applies to rows already on screen.
                DialogFactory.showGamerInfoDialog(context, uid, node, listener).show();
            }
        });
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView scoreText;
        TextView nameText;
        TextView countryText;
        View onlineStatus;

        public ItemViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cvItem);
            scoreText = (TextView) itemView.findViewById(R.id.tv_item_score);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
            countryText = (TextView) itemView.findViewById(R.id.tv_item_country_name);
            onlineStatus = itemView.findViewById(R.id.view_online_status);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(GamerNode gamerNode);
    }
}
