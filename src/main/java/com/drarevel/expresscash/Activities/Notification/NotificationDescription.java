/*
 * Shows one notification's title and text, taken from the extras that the list screen puts in the
 * starting intent. The toolbar arrow follows the saved language and leads back to the list.
 */
package com.drarevel.expresscash.Activities.Notification;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarevel.expresscash.R;

import java.util.Locale;

public class NotificationDescription extends AppCompatActivity {
    String title, desc;
    TextView textView_desc, textView_title;
    Toolbar toolbar;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_notification_description);
        init();
        onClick();
    }

    private void init() {
        textView_desc = findViewById(R.id.descNotification);
        textView_title = findViewById(R.id.titleNotification);
        toolbar = findViewById(R.id.toolbarNotification);
        assign();
    }

    private void assign() {
        // Both values come from extras set by NoficiationList.moveNextPage; a missing extra gives
        // null here.
        title = getIntent().getStringExtra("titleNotification");
        desc = getIntent().getStringExtra("descNotification");
        textView_title.setText(title);
        textView_desc.setText(desc);
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
    }


    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning starts the list screen again, and its onCreate reloads the
                // notifications from storage.
                Intent intent = new Intent(NotificationDescription.this, NoficiationList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Must run before setContentView so the inflated layout uses the saved locale.
     */
    private void loadLanguage() { // Loading Language Function
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Defaults to "ar" when no language has been saved.
     */
    private String getLangCode() {  // Return The Language
        SharedPreferences prefs = getSharedPreferences("lang", Activity.MODE_PRIVATE);
        String lang_code = prefs.getString("key_lang", "ar");
        return lang_code;
    }
}
