package com.drarevel.expresscash.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;

public class Privilege {

    private SharedPreferences preferences;

    public Privilege(Context context) {
        preferences = context.getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
    }

    /**
     * Stores the entries ("<ServiceId><true|false>", e.g. "37false") as the set that the menus
     * read and decode with Progress.getString and Progress.getInt.
     */
    public void addToPreference(ArrayList<String> entries) {
        preferences.edit().putStringSet("arr_priviliage", new HashSet<>(entries)).apply();
    }
}
