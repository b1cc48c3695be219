/*
 * Lists the logged-in user's stored notifications in a vertical RecyclerView and opens a detail
 * screen when one is chosen. The user id comes from the "userinfo" store and the rows come from
 * DateBaseNotification. The adapter calls back into moveNextPage with the chosen title and text,
 * and the toolbar leads back to Home.
 */
package com.drarevel.expresscash.Activities.Notification;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Notification.DateBaseNotification;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.adapter.adapter_notfy;

import java.util.Locale;

public class NoficiationList extends AppCompatActivity implements adapter_notfy.interfaceNotification {
    Toolbar toolbar;
    adapter_notfy adapter_notfy;
    RecyclerView recyclerView;
    Locale locale;
    SharedPreferences preferences;
    String userID;
    DateBaseNotification dateBaseNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_noficiation_list);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbarNotification);
        recyclerView = findViewById(R.id.recycleNotification);
        assign();
    }

    private void assign() {
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // The id falls back to "0" when no user is saved, and that value is still used for the
        // lookup.
        userID = preferences.getString("userid", "0");
        dateBaseNotification = new DateBaseNotification(NoficiationList.this);
        // The notifications are read once here, so ones stored later appear only when the activity
        // is created again.
        adapter_notfy = new adapter_notfy(dateBaseNotification.getNotifications(userID), this);
        recyclerView.setAdapter(adapter_notfy);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Runs before setContentView so the layout inflates with the saved language's resources.
     */
    private void loadLanguage() { // Loading Language Function
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {  // Return The Language
        SharedPreferences prefs = getSharedPreferences("lang", Activity.MODE_PRIVATE);
        String lang_code = prefs.getString("key_lang", "ar");
        return lang_code;
    }

    /**
     * Called by the adapter for a tapped row; the extra keys must match the ones
     * NotificationDescription reads.
     */
    @Override
    public void moveNextPage(String title, String desc) {
        Intent intent = new Intent(NoficiationList.this, NotificationDescription.class);
        intent.putExtra("titleNotification", title);
        intent.putExtra("descNotification", desc);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NoficiationList.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });


    }
}
