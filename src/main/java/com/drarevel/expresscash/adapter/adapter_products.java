/*
 * A RecyclerView adapter over Products. Each bind loads the picture with Picasso, fills name,
 * price and description, and wires the order button to pass on the product code. The code reaches
 * the host through InterfaceSendRequest, obtained by casting the context in the constructor.
 */
package com.drarevel.expresscash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.Model2.Products.Products;
import com.drarevel.expresscash.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The product catalogue. The order button hands the product's code to the host screen, which is
 * the context and implements InterfaceSendRequest.
 */
public class adapter_products extends RecyclerView.Adapter<adapter_products.MyViewHolder> {

    private Context context;
    private ArrayList<Products> products;
    private InterfaceSendRequest sendRequest;

    public adapter_products(Context context, ArrayList<Products> products) {
        this.context = context;
        this.products = products;
        // Throws ClassCastException here if the context does not implement InterfaceSendRequest,
        // so the adapter must be built with the host activity itself.
        this.sendRequest = (InterfaceSendRequest) context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final Products product = products.get(position);
        // Picasso ties the request to this ImageView, so a reused row gets this product's picture
        // and not a late result from its earlier product.
        Picasso.with(context).load(product.getImgUrl()).into(holder.image);
        holder.name.setText(product.getName());
        holder.price.setText(product.getPrice());
        holder.description.setText(product.getDescription());
        // Only the order button sends a request. Its listener is reset on every bind so it
        // captures this row's product.
        holder.order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest.sendRequest(product.getCode());
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Receives the code of the product whose order button was tapped.
     */
    public interface InterfaceSendRequest {
        void sendRequest(String code);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, price, description;
        Button order;

        MyViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imgProduct);
            name = itemView.findViewById(R.id.txtNameProduct);
            price = itemView.findViewById(R.id.txtPriceProduct);
            description = itemView.findViewById(R.id.txtDescProduct);
            order = itemView.findViewById(R.id.btnOrderProduct);
        }
    }
}
