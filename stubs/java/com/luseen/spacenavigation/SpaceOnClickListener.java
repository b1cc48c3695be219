package com.luseen.spacenavigation;

/**
 * Stands in for SpaceOnClickListener of the SpaceNavigationView library (served by no registry
 * here): told when the centre button or an item of the bar is clicked.
 */
public interface SpaceOnClickListener {

    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
