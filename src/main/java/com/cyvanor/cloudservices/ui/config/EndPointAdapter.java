/*
 * Binds each EndPointModel to an end_point_config row, showing its name and URL and colouring the
 * name by its enabled flag. It reads from the list reference it was given, so changes made to that
 * list appear once notifyDataSetChanged runs.
 */
package com.cyvanor.cloudservices.ui.config;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvanor.cloudservices.R;
import com.cyvanor.cloudservices.helpers.ApplicationContext;
import com.cyvanor.cloudservices.helpers.EndPointModel;

import java.util.List;

/**
 * Adapter of EndPoint
 */
public class EndPointAdapter extends RecyclerView.Adapter<EndPointAdapter.EndPointViewHolder> {

    private List<EndPointModel> itemsList;

    /**
     * The "view holder" class for interaction with single list item
     */
    class EndPointViewHolder extends RecyclerView.ViewHolder{
        public TextView title, url;
        public ImageView status;
        public CardView cardView;


        EndPointViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            url = view.findViewById(R.id.url);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * Keeps the caller's list rather than a copy; in ConfigFragment this is the list that the
     * editor and the observer change.
     */
    public EndPointAdapter(List<EndPointModel> itemsList) {
        this.itemsList = itemsList;
    }

    @Override
    public EndPointViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.end_point_config, parent, false);
        return new EndPointViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EndPointViewHolder holder, int position) {

        final EndPointModel item = itemsList.get(position);

        holder.title.setText(item.getName());
        holder.url.setText(item.getUrl());
        // Both branches set a colour because rows are recycled and would otherwise keep the
        // previous item's colour.
        if(item.getEnable())
            holder.title.setTextColor(ContextCompat.getColor(ApplicationContext.get(), R.color.primary));
        else
            holder.title.setTextColor(ContextCompat.getColor(ApplicationContext.get(), R.color.secondary));
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * The editor passes back the same shared list, so the assignment changes nothing there and the
     * call mainly forces a full rebind.
     */
    public void setEndPoints(final List<EndPointModel> endpoints) {
        this.itemsList = endpoints;
        notifyDataSetChanged();
    }

}
