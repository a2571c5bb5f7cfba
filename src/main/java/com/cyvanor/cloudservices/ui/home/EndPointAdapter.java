/*
 * Binds a list of endpoint models to card views in a RecyclerView, showing each endpoint's name,
 * URL and the text held in its ip field, and colouring the card by status. The adapter keeps the
 * caller's list reference rather than a copy, so changes the owner makes to that list appear only
 * after it calls a notify method.
 */
package com.cyvanor.cloudservices.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvanor.cloudservices.R;
import com.cyvanor.cloudservices.Util;
import com.cyvanor.cloudservices.helpers.ApplicationContext;
import com.cyvanor.cloudservices.helpers.EndPointModel;

import java.util.List;

public class EndPointAdapter extends RecyclerView.Adapter<EndPointAdapter.EndPointViewHolder> {

    private List<EndPointModel> itemsList;

    public EndPointAdapter(List<EndPointModel>  list) {
        this.itemsList = list;
    }

    @Override
    public EndPointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View cardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.end_point_home, parent, false);

        return new EndPointViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(EndPointViewHolder holder, int position) {
        EndPointModel model = itemsList.get(position);
        holder.title.setText(model.getName());
        holder.url.setText(model.getUrl());
        // The msg line shows the ip field, which after a failed check holds the exception message
        // instead of an address.
        holder.msg.setText(model.getIp());

        Util.debug("===> "+model.getName()+" : "+model.getStatus());

        // Status -1 paints the failed colour and 1 the success colour; any other value falls to
        // the unknown colour.
        switch (model.getStatus()) {
            case -1:
                // Colours are resolved through the application-wide context, so ApplicationContext
                // must be initialized before the first bind; HomeFragment does this in
                // onCreateView.
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(ApplicationContext.get(), R.color.failed));
                break;
            case 1:
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(ApplicationContext.get(), R.color.success));
                break;
            default:
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(ApplicationContext.get(), R.color.unknown));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    class EndPointViewHolder extends RecyclerView.ViewHolder {
        public TextView title, url, msg;
        public ImageView status;
        public CardView cardView;

        EndPointViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            url = view.findViewById(R.id.url);
            msg = view.findViewById(R.id.msg);
            // itemView is the same view passed to super, so this lookup searches the inflated card
            // just as the lines above do.
            cardView = itemView.findViewById(R.id.card_view);
        }
    }
}
