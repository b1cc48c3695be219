/*
 * A RecyclerView adapter for the home screen's service tiles, built from HomeModel items. Each
 * item supplies an icon as a drawable resource id and a title. Taps go to the Click_Item listener
 * set with setlistner, which may be set or replaced at any time.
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
import com.drarevel.expresscash.model.HomeModel;

import java.util.ArrayList;

/**
 * The service tiles: icon and title. A tap hands the tile's position to the listener; a tile
 * does nothing while no listener is set.
 */
public class adapter_recycle_home extends RecyclerView.Adapter<adapter_recycle_home.MyViewHolder> {

    private Context context;
    private ArrayList<HomeModel> items;
    private Click_Item click_item;

    public adapter_recycle_home(Context context, ArrayList<HomeModel> items, int n) {
        this.context = context;
        this.items = items;
    }

    public void setlistner(Click_Item click_item) {
        this.click_item = click_item;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // getIcon is used as a drawable resource id, not a URL or file path.
        holder.icon.setImageResource(items.get(position).getIcon());
        holder.title.setText(items.get(position).getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the tile is tapped, not when it is bound, so a listener
                // set after binding still receives taps.
                if (click_item != null) {
                    // position is fixed at bind time. After inserts or removals without a rebind,
                    // it may no longer match the tile's place in items.
                    click_item.click(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Receives the tapped tile's position in items.
     */
    public interface Click_Item {
        void click(int position);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        MyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgHome);
            title = itemView.findViewById(R.id.txtTitleHome);
        }
    }
}
