/*
 * A RecyclerView adapter over a Report array, filling six text fields per row with no click
 * handling. The array is private with no setter, so changing the number of rows takes a new
 * adapter.
 */
package com.drarevel.expresscash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.Model2.ReportDay.Report;
import com.drarevel.expresscash.R;

/**
 * The operations found for one phone number.
 */
public class adapter_reportDay extends RecyclerView.Adapter<adapter_reportDay.MyViewHolder> {

    private Context context;
    private Report[] reports;

    public adapter_reportDay(Context context, Report[] reports) {
        this.context = context;
        // The array is stored as given, and a null array makes getItemCount throw
        // NullPointerException.
        this.reports = reports;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_report_day, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // position runs from 0 to reports.length - 1, the range getItemCount reports.
        Report report = reports[position];
        holder.type.setText(report.getType());
        holder.amount.setText(report.getAmount());
        holder.net.setText(report.getNet());
        holder.time.setText(report.getTime());
        holder.notes.setText(report.getNotes());
        // Every field is rewritten on each bind, so a reused row keeps nothing from its previous
        // report.
        holder.record.setText(report.getRecordId());
    }

    @Override
    public int getItemCount() {
        return reports.length;
    }

    /**
     * Caches the six text views of one row.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView type, amount, net, time, notes, record;

        MyViewHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.txtTypeDay);
            amount = itemView.findViewById(R.id.txtAmountDay);
            net = itemView.findViewById(R.id.txtNetDay);
            time = itemView.findViewById(R.id.txtTimeDay);
            notes = itemView.findViewById(R.id.txtNotesDay);
            record = itemView.findViewById(R.id.txtRecordDay);
        }
    }
}
