/*
 * A RecyclerView adapter over OffersModel items. onCreateViewHolder inflates item_offer,
 * onBindViewHolder loads the picture with Picasso and sets the title, and taps go out through the
 * ClickOffer listener. setListner must be called before any row is tapped, because onClick calls
 * the listener directly.
 */
package com.drarevel.expresscash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.R;
import com.drarevel.expresscash.model.OffersModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The offers list: picture and title. A tap hands the offer's index to the listener.
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<OffersModel> offers;
    private ClickOffer clickOffer;

    public OffersAdapter(Context context, ArrayList<OffersModel> offers) {
        this.context = context;
        this.offers = offers;
    }

    public void setListner(ClickOffer clickOffer) {
        this.clickOffer = clickOffer;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_offer, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        OffersModel offer = offers.get(position);
        // Picasso loads asynchronously and binds the request to this ImageView, so a reused holder
        // gets the new offer's picture rather than a late result from its previous offer.
        Picasso.with(context).load(offer.getImage()).into(holder.image);
        holder.title.setText(offer.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time. If items are inserted or removed
                // without a rebind, the index handed out can point to a different offer.
                clickOffer.Click(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    /**
     * Receives the index, in the offers list, of the tapped row.
     */
    public interface ClickOffer {
        void Click(int index);
    }

    /**
     * Holds the picture and title views, looked up once per inflated row so binding doesn't search
     * the view tree again.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        MyViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imgOffer);
            title = itemView.findViewById(R.id.txtTitleOffer);
        }
    }
}
