/*
 * IntentService that fetches the current Firebase instance id token on a worker thread and saves
 * it under "token" in the "sharedToken" preferences, first resetting "token_sent" to false when
 * the starting intent carries refreshed=true.
 */
package com.drarevel.expresscash.Notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.iid.FirebaseInstanceId;

public class FCMRegistrationService extends IntentService{

    SharedPreferences preferences;

    public FCMRegistrationService() {
        // The no-argument constructor lets the system instantiate the service; the string only
        // names the worker thread.
        super("school");
    }

    public FCMRegistrationService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        preferences=getSharedPreferences("sharedToken",MODE_PRIVATE);
        String token= FirebaseInstanceId.getInstance().getToken();
        Log.d("** token ********** ",""+token);
        if (intent.getExtras() != null) {
            boolean refreshed = intent.getExtras().getBoolean("refreshed");
            if (refreshed) {
                preferences.edit().putBoolean("token_sent", false).apply();
            }
        }

        preferences.getBoolean("token_sent", false);
        preferences.edit().putString("token",token).apply();

    }
}
