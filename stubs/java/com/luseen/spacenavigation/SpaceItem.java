package com.luseen.spacenavigation;

/**
 * Stands in for SpaceItem of the SpaceNavigationView library (served by no registry here):
 * one item of the bottom bar, a name and an icon.
 */
public class SpaceItem {

    final String itemName;
    final int itemIcon;

    public SpaceItem(String itemName, int itemIcon) {
        this.itemName = itemName;
        this.itemIcon = itemIcon;
    }
}
