package com.drarevel.expresscash.model;

/**
 * A service tile: its title and the drawable id of its icon.
 */
public class HomeModel {

    private String title;
    private int icon;

    public HomeModel(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
