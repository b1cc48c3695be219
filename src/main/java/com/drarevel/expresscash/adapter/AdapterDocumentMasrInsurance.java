package com.drarevel.expresscash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.R;
import com.drarevel.expresscash.model.BILModelList;

import java.util.ArrayList;

/**
 * The Masr insurance bills to choose from. A tap marks the bill and reports its position to the
 * host screen, which is the context and implements CheckBill.
 */
public class AdapterDocumentMasrInsurance extends RecyclerView.Adapter<AdapterDocumentMasrInsurance.MyViewHolder> {

    private Context context;
    private ArrayList<BILModelList> bills;
    private CheckBill checkBill;
    private int selected = -1;

    public AdapterDocumentMasrInsurance(Context context, ArrayList<BILModelList> bills) {
        this.context = context;
        this.bills = bills;
        this.checkBill = (CheckBill) context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_document_insurance, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        BILModelList bill = bills.get(position);
        holder.name.setText(bill.getNME());
        holder.num.setText(bill.getNUM());
        holder.due.setText(bill.getDUE());
        holder.amount.setText(bill.getAVSA());
        holder.radio.setChecked(position == selected);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                notifyDataSetChanged();
                checkBill.check(position);
            }
        };
        holder.itemView.setOnClickListener(listener);
        holder.radio.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    public interface CheckBill {
        void check(int position);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        RadioButton radio;
        TextView name, num, due, amount;

        MyViewHolder(View itemView) {
            super(itemView);
            radio = itemView.findViewById(R.id.radioBill);
            name = itemView.findViewById(R.id.txtNameBill);
            num = itemView.findViewById(R.id.txtNumBill);
            due = itemView.findViewById(R.id.txtDueBill);
            amount = itemView.findViewById(R.id.txtAmountBill);
        }
    }
}
