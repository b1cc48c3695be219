/*
 * A RecyclerView adapter that lists one provider's packages, each row showing name, price and
 * notes, with no click handling. The constructor keeps only the context and the list.
 */
package com.drarevel.expresscash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.R;
import com.drarevel.expresscash.model.Speed.Data;

import java.util.ArrayList;

/**
 * The service packages of one subscription provider (speedID): name, price and notes.
 */
public class adapter_speed extends RecyclerView.Adapter<adapter_speed.MyViewHolder> {

    private Context context;
    private ArrayList<Data> packages;

    public adapter_speed(Context context, ArrayList<Data> packages, String speedID) {
        this.context = context;
        this.packages = packages;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_speed, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Data here is the class from the Speed model package, not the subscription class of the
        // same simple name; the import decides which one is used.
        Data data = packages.get(position);
        holder.name.setText(data.getServicePackageName());
        holder.price.setText(data.getPrice());
        // All three fields are set on every bind, so a reused row shows only this package.
        holder.notes.setText(data.getNotes());
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    /**
     * Caches the name, price and notes views of one row.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, price, notes;

        MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtNameSpeed);
            price = itemView.findViewById(R.id.txtPriceSpeed);
            notes = itemView.findViewById(R.id.txtNotesSpeed);
        }
    }
}
