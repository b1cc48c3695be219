/*
 * A RecyclerView adapter for Notification items. Each row shows the address as its title and the
 * description below it, and a tap sends both to the host activity. The listener is fixed at
 * construction and can't be replaced afterwards.
 */
package com.drarevel.expresscash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.Model2.Notification;
import com.drarevel.expresscash.R;

import java.util.ArrayList;

/**
 * The stored notifications. A tap hands the title and text to the host screen, which is the
 * context and implements interfaceNotification.
 */
public class adapter_notfy extends RecyclerView.Adapter<adapter_notfy.MyViewHolder> {

    private ArrayList<Notification> notifications;
    private Context context;
    private interfaceNotification listener;

    public adapter_notfy(ArrayList<Notification> notifications, Context context) {
        this.notifications = notifications;
        this.context = context;
        // The cast throws ClassCastException here, before any row is shown, if the context does
        // not implement interfaceNotification. The adapter must therefore be built with the host
        // activity itself.
        this.listener = (interfaceNotification) context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final Notification notification = notifications.get(position);
        // The title shown is the notification's address field.
        holder.title.setText(notification.getAddress());
        holder.desc.setText(notification.getDescription());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument order is title then description, matching moveNextPage(title,
                // desc).
                listener.moveNextPage(notification.getAddress(), notification.getDescription());
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Implemented by the activity that creates the adapter; it is called once per tap.
     */
    public interface interfaceNotification {
        void moveNextPage(String title, String desc);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, desc;

        MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtTitleNotification);
            desc = itemView.findViewById(R.id.txtDescNotification);
        }
    }
}
