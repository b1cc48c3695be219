package com.drarevel.expresscash.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevel.expresscash.R;

import java.util.ArrayList;

/**
 * Spinner adapter of plain strings. getItem gives the text shown and getItemId the position, so
 * callers can index their parallel lists with getSelectedItemId().
 */
public class CustomSpinnerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> items;

    public CustomSpinnerAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner, parent, false);
        }
        TextView text = convertView.findViewById(R.id.txtSpinner);
        text.setText(items.get(position));
        return convertView;
    }
}
