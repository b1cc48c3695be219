package com.drarevel.expresscash.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppStatus {

    private static AppStatus instance;
    private Context context;

    public static AppStatus getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppStatus();
        }
        instance.context = ctx.getApplicationContext();
        return instance;
    }

    /**
     * True when the ConnectivityManager reports a connected active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
