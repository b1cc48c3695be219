/*
 * A RecyclerView adapter that shows each element of an untyped list as the text of one
 * item_package_we row, with no click handling.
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

import java.util.ArrayList;

/**
 * The WE offers of an enquiry, each shown as its text.
 */
public class adapter_packages_we extends RecyclerView.Adapter<adapter_packages_we.MyViewHolder> {

    /**
     * Elements are plain Objects. Whatever their toString returns is what the row displays, so a
     * model object without its own toString shows the default class-and-hash form.
     */
    private ArrayList<Object> offers;
    private Context context;

    public adapter_packages_we(ArrayList<Object> offers, Context context) {
        this.offers = offers;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_package_we, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Calling toString on a null element throws NullPointerException, so the list must not
        // contain nulls.
        holder.offer.setText(offers.get(position).toString());
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView offer;

        MyViewHolder(View itemView) {
            super(itemView);
            offer = itemView.findViewById(R.id.txtPackageWe);
        }
    }
}
