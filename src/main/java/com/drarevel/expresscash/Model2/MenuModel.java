/*
 * Holds one menu row: a label, whether the row is a group, whether it has children, and an int
 * image value. All four are set by the constructor and remain public, writable fields.
 */
package com.drarevel.expresscash.Model2;

public class MenuModel {
    public String menuName;
    public boolean isGroup;
    public boolean hasChildren;
    public int img;

    public MenuModel(String menuName, boolean isGroup, boolean hasChildren, int img) {
        this.menuName = menuName;
        this.isGroup = isGroup;
        this.hasChildren = hasChildren;
        this.img = img;
    }
}
