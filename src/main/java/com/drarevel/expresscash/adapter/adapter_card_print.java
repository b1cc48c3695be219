/*
 * A RecyclerView adapter that shows each CardCounter of the given list as one read-only
 * item_card_print row, with no click handling. The list is kept by reference, so the owner must
 * notify the adapter after changing it for rows to stay in range.
 */
package com.drarevel.expresscash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.Model2.ChargeCards.CardCounter;
import com.drarevel.expresscash.R;

import java.util.ArrayList;

/**
 * The cards just bought, shown in the charge cards dialog before printing.
 */
public class adapter_card_print extends RecyclerView.Adapter<adapter_card_print.MyViewHolder> {

    private Context context;
    private ArrayList<CardCounter> cards;

    public adapter_card_print(Context context, ArrayList<CardCounter> cards) {
        this.context = context;
        this.cards = cards;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_card_print, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        CardCounter card = cards.get(position);
        // All four values are set on every bind, so a reused row never keeps text from an earlier
        // card.
        holder.chargeCode.setText(card.getChargeCode());
        holder.serial.setText(card.getCardSerial());
        holder.amount.setText(card.getTotalAmount());
        holder.operation.setText(card.getOperationID());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list's size at the moment RecyclerView asks for it.
        return cards.size();
    }

    /**
     * Looks up the four text views once, when the row is inflated, so binding only sets text.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView chargeCode, serial, amount, operation;

        MyViewHolder(View itemView) {
            super(itemView);
            chargeCode = itemView.findViewById(R.id.txtChargeCodeCard);
            serial = itemView.findViewById(R.id.txtSerialCard);
            amount = itemView.findViewById(R.id.txtAmountCard);
            operation = itemView.findViewById(R.id.txtOperationCard);
        }
    }
}
