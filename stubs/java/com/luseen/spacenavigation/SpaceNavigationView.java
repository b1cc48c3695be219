package com.luseen.spacenavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for SpaceNavigationView of the SpaceNavigationView library (served by no registry
 * here): a bottom bar showing its items (icon and name), half before and half after a centre
 * button, and telling its SpaceOnClickListener which was clicked. Clicking the selected item
 * again is a reselection.
 */
public class SpaceNavigationView extends LinearLayout {

    private final List<SpaceItem> items = new ArrayList<>();
    private final ImageButton centreButton;
    private SpaceOnClickListener listener;
    private int selected = -1;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        centreButton = new ImageButton(context);
        centreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCentreButtonClick();
            }
        });
        build();
    }

    // The bar keeps no state across recreation, so there is nothing to restore.
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        build();
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        build();
    }

    public void setCentreButtonColor(int color) {
        centreButton.setBackgroundColor(color);
    }

    public void setCentreButtonIcon(int icon) {
        centreButton.setImageResource(icon);
    }

    public void setActiveCentreButtonIconColor(int color) {
        centreButton.setImageTintList(ColorStateList.valueOf(color));
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    private void build() {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            if (i == items.size() / 2)
                addView(centreButton);
            final int index = i;
            final SpaceItem item = items.get(i);
            TextView view = new TextView(getContext());
            view.setText(item.itemName);
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablesWithIntrinsicBounds(0, item.itemIcon, 0, 0);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null)
                        return;
                    if (index == selected) {
                        listener.onItemReselected(index, item.itemName);
                    } else {
                        selected = index;
                        listener.onItemClick(index, item.itemName);
                    }
                }
            });
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (items.isEmpty())
            addView(centreButton);
    }
}
