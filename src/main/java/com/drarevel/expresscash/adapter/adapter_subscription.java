/*
 * A RecyclerView adapter over the subscription providers' Data items. Each row shows name and
 * notes, and a tap asks the host screen to open that provider's packages by id.
 */
package com.drarevel.expresscash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.Activities.AddSupscription;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.model.subscription.Data;

import java.util.ArrayList;

/**
 * The subscription service providers: name and notes. A tap opens the provider's packages.
 */
public class adapter_subscription extends RecyclerView.Adapter<adapter_subscription.MyViewHolder> {

    private Context context;
    private ArrayList<Data> providers;

    public adapter_subscription(Context context, ArrayList<Data> providers) {
        this.context = context;
        this.providers = providers;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_subscription, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.name.setText(providers.get(position).getName());
        holder.notes.setText(providers.get(position).getNotes());
        // The id is copied into a final local so the listener refers to this provider. The
        // listener is replaced on each bind.
        final String id = providers.get(position).getId();
        // onClick casts the context to AddSupscription, so a different context throws
        // ClassCastException only when a row is tapped, not when the adapter is built.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddSupscription) context).openSpeed(id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return providers.size();
    }

    /**
     * Caches the name and notes views of one row.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, notes;

        MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtNameSubscription);
            notes = itemView.findViewById(R.id.txtNotesSubscription);
        }
    }
}
