/*
 * A RecyclerView adapter over Promotion entries that shows each key and value and reports taps
 * through a clickPromotion listener. The listener is not taken from the context, so setListener
 * must be called before the first tap, because onClick calls it directly.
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
import com.drarevel.expresscash.model.Promotion;

import java.util.ArrayList;

/**
 * ADSL promotions. A tap hands the promotion's value and key to the listener.
 */
public class adapter_promotion extends RecyclerView.Adapter<adapter_promotion.MyViewHolder> {

    private ArrayList<Promotion> promotions;
    private Context context;
    private clickPromotion clickPromotion;

    public adapter_promotion(ArrayList<Promotion> promotions, Context context) {
        this.promotions = promotions;
        this.context = context;
    }

    public void setListener(clickPromotion clickPromotion) {
        this.clickPromotion = clickPromotion;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_promotion, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final Promotion promotion = promotions.get(position);
        holder.key.setText(promotion.getKey());
        holder.value.setText(promotion.getValue());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Value comes first and key second, the reverse of the order they are bound above,
                // matching clikPromo(valuePromo, keyPromo).
                clickPromotion.clikPromo(promotion.getValue(), promotion.getKey());
            }
        });
    }

    @Override
    public int getItemCount() {
        return promotions.size();
    }

    /**
     * Receives the tapped promotion's value and then its key.
     */
    public interface clickPromotion {
        void clikPromo(String valuePromo, String keyPromo);
    }

    /**
     * Caches the key and value views of one row.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView key, value;

        MyViewHolder(View itemView) {
            super(itemView);
            key = itemView.findViewById(R.id.txtKeyPromotion);
            value = itemView.findViewById(R.id.txtValuePromotion);
        }
    }
}
