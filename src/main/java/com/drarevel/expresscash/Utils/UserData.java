package com.drarevel.expresscash.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session that SendCode stores in the "userinfo" preferences.
 */
public class UserData {

    private SharedPreferences preferences;

    public UserData(Context context) {
        preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return preferences.getString("usertoken", "0");
    }

    public String getUserID() {
        return preferences.getString("userid", "0");
    }

    public String getName() {
        return preferences.getString("userName", "0");
    }

    public void setCredit(String credit) {
        preferences.edit().putString("credit", credit).apply();
    }

    /**
     * Ends the session as the screens do on an expired secret key; the caller then opens Login.
     */
    public void logout() {
        preferences.edit().putString("usertoken", "x").apply();
        preferences.edit().putString("userid", "x").apply();
        preferences.edit().putString("credit", "0").apply();
    }
}
