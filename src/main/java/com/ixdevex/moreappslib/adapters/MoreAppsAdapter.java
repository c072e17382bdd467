/*
 * Shows a list of MoreApp entries as card rows in a RecyclerView and reports taps back through one
 * OnItemClickListener. The adapter keeps the caller's list by reference, so rows appear once the
 * owner appends to that list and notifies the adapter. RecyclerView calls onCreateViewHolder,
 * which inflates a row and caches its child views in a ViewHolder. It then calls onBindViewHolder,
 * which fills those views from the item at that position and wires both click targets.
 */
package com.ixdevex.moreappslib.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdevex.moreappslib.R;
import com.ixdevex.moreappslib.listeners.OnItemClickListener;
import com.ixdevex.moreappslib.models.MoreApp;

import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter type, so the bind callback receives the base holder type
 * and has to cast it.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter {

    /**
     * The same list instance the caller passed in is kept, so items the caller adds later are what
     * the adapter shows and counts.
     */
    private List<MoreApp> items;
    private Context context;
    private OnItemClickListener listener;

    public MoreAppsAdapter(Context context, List<MoreApp> items, OnItemClickListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type argument is passed along but not used: every row gets the same layout.
        return inflateHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because inflateHolder is the only place holders are created, and it
        // always returns this ViewHolder type.
        bindViewHolder((ViewHolder) viewHolder, i);
    }

    public void bindViewHolder(final ViewHolder holder, int position){
        Glide.with(context).load(items.get(position).getImage())
                .into(holder.appImage);

        holder.nameText.setText(items.get(position).getName());
        holder.descriptionText.setText(items.get(position).getDescription());
        holder.ratingText.setText(items.get(position).getRating());
        // Joins the total-ratings value, one space and the localized app_reviews string; a total
        // of 120 gives "120 " followed by that string.
        holder.reviewsText.setText(items.get(position).getTotalRatings() + " "+ context.getResources().getString(R.string.app_reviews));
        holder.downloadsText.setText(items.get(position).getDownloads());
        holder.downloadButton.setText(items.get(position).getButton());

        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up through holder.getAdapterPosition() at click time, not through the position
                // captured when the card was bound.
                listener.onItemClick(items.get(holder.getAdapterPosition()));
            }
        });

        // The button forwards the same item to the same listener as a tap on the card, so both
        // targets behave alike.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(items.get(holder.getAdapterPosition()));
            }
        });

    }

    public ViewHolder inflateHolder(ViewGroup viewGroup, int i){
        // The parent is used for layout params but attachToRoot is false, because RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.more_apps_adapter_layout, viewGroup, false);

        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    /**
     * Looks up each child view once when a row is inflated, so rebinding a recycled row only sets
     * values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout detailsLayout;
        CardView cardLayout;
        ImageView appImage;
        TextView nameText;
        TextView descriptionText;
        TextView ratingText;
        TextView reviewsText;
        TextView downloadsText;
        Button downloadButton;

        ViewHolder(View itemView) {
            super(itemView);
            detailsLayout = (LinearLayout) itemView.findViewById(R.id.more_apps_details_layout);
            cardLayout = (CardView) itemView.findViewById(R.id.more_apps_details_card_layout);
            appImage = (ImageView) itemView.findViewById(R.id.more_apps_image_view);
            nameText = (TextView) itemView.findViewById(R.id.more_apps_app_name);
            descriptionText = (TextView) itemView.findViewById(R.id.more_apps_app_description);
            ratingText = (TextView) itemView.findViewById(R.id.more_apps_app_rating);
            reviewsText = (TextView) itemView.findViewById(R.id.more_apps_app_reviews);
            downloadsText = (TextView) itemView.findViewById(R.id.more_apps_app_downloads_number);
            downloadButton = (Button) itemView.findViewById(R.id.more_app_app_download_button);
        }
    }
}
