/*
 * A RecyclerView adapter over New_Report rows. Each bind fills seven text fields and wires the
 * row's print button to the Interface_print listener set through setlistner. That listener is a
 * separate object, not the context, and must be set before any print button is pressed, because
 * onClick calls it directly. The constructor takes the list first and the context second.
 */
package com.drarevel.expresscash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.R;
import com.drarevel.expresscash.model.New_Report;

import java.util.ArrayList;

/**
 * The agent's operations. The print button of a row hands its ResellerCreditId and Notes to the
 * listener, which reprints that operation.
 */
public class adapter_newReports extends RecyclerView.Adapter<adapter_newReports.MyViewHolder> {

    private ArrayList<New_Report> reports;
    private Context context;
    private Interface_print interface_print;

    public adapter_newReports(ArrayList<New_Report> reports, Context context) {
        this.reports = reports;
        this.context = context;
    }

    public void setlistner(Interface_print interface_print) {
        this.interface_print = interface_print;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_report, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Declared final so the click listener below can capture this row's report.
        final New_Report report = reports.get(position);
        holder.type.setText(report.getType());
        holder.amount.setText(report.getAmount());
        holder.commission.setText(report.getCommission());
        holder.netBefore.setText(report.getNetBefore());
        holder.netAfter.setText(report.getNetAfter());
        holder.time.setText(report.getTime());
        // The notes shown here are the same text the print callback receives.
        holder.notes.setText(report.getNotes());
        // Only the print button is clickable; a tap elsewhere on the row is not handled here. The
        // listener is replaced on each bind so it refers to the report now shown.
        holder.print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interface_print.click_item(report.getResellerCreditId(), report.getNotes());
            }
        });
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    /**
     * Called with the tapped report's ResellerCreditId and then its notes.
     */
    public interface Interface_print {
        void click_item(String resellerCreditId, String notes);
    }

    /**
     * Caches the seven text views and the print button of one row.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView type, amount, commission, netBefore, netAfter, time, notes;
        Button print;

        MyViewHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.txtTypeReport);
            amount = itemView.findViewById(R.id.txtAmountReport);
            commission = itemView.findViewById(R.id.txtCommissionReport);
            netBefore = itemView.findViewById(R.id.txtNetBeforeReport);
            netAfter = itemView.findViewById(R.id.txtNetAfterReport);
            time = itemView.findViewById(R.id.txtTimeReport);
            notes = itemView.findViewById(R.id.txtNotesReport);
            print = itemView.findViewById(R.id.btnPrintReport);
        }
    }
}
