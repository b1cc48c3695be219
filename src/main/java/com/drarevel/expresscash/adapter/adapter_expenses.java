/*
 * A RecyclerView adapter that renders each ExpensesModel as a key/value pair in one item_expenses
 * row, with no click handling. Rows are filled purely by position, so the list must not change
 * without notifying the adapter.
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
import com.drarevel.expresscash.model.ExpensesModel;

import java.util.ArrayList;

/**
 * Key/value detail rows of an enquiry.
 */
public class adapter_expenses extends RecyclerView.Adapter<adapter_expenses.MyViewHolder> {

    private Context context;
    private ArrayList<ExpensesModel> rows;

    public adapter_expenses(Context context, ArrayList<ExpensesModel> rows) {
        this.context = context;
        this.rows = rows;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_expenses, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Key and value are both reset on each bind, so a reused row shows only this entry's pair.
        holder.key.setText(rows.get(position).getKey());
        holder.value.setText(rows.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Caches the key and value text views of one inflated row.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView key, value;

        MyViewHolder(View itemView) {
            super(itemView);
            key = itemView.findViewById(R.id.txtKeyExpenses);
            value = itemView.findViewById(R.id.txtValueExpenses);
        }
    }
}
