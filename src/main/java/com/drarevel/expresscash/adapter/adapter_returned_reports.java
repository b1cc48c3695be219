/*
 * A RecyclerView adapter that shows each ReturnedReport as one read-only item_returned_report row
 * of six text fields. Its constructor takes the list first and the context second.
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
import com.drarevel.expresscash.model.ReturnedReport;

import java.util.ArrayList;

/**
 * The agent's retrieved (returned) operations.
 */
public class adapter_returned_reports extends RecyclerView.Adapter<adapter_returned_reports.MyViewHolder> {

    private ArrayList<ReturnedReport> reports;
    private Context context;

    public adapter_returned_reports(ArrayList<ReturnedReport> reports, Context context) {
        this.reports = reports;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_returned_report, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The report is fetched once per bind and all six fields are set from it, so a reused row
        // keeps nothing from an earlier report.
        ReturnedReport report = reports.get(position);
        holder.date.setText(report.getActionDate());
        holder.amount.setText(report.getAmount());
        holder.commission.setText(report.getCommission());
        holder.customer.setText(report.getCustomerName());
        holder.note.setText(report.getNote());
        holder.status.setText(report.getStatus());
    }

    @Override
    public int getItemCount() {
        // The count tracks the list's current size. After the owner adds or removes reports, the
        // adapter must be notified so binding stays in range.
        return reports.size();
    }

    /**
     * Caches the six text views looked up when the row is inflated.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date, amount, commission, customer, note, status;

        MyViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.txtDateReturned);
            amount = itemView.findViewById(R.id.txtAmountReturned);
            commission = itemView.findViewById(R.id.txtCommissionReturned);
            customer = itemView.findViewById(R.id.txtCustomerReturned);
            note = itemView.findViewById(R.id.txtNoteReturned);
            status = itemView.findViewById(R.id.txtStatusReturned);
        }
    }
}
