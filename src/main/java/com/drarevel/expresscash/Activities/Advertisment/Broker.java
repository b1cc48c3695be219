/*
 * Shows a screen with two entries that each open Broker_announcement, passing key_broker 1 or 2 to
 * tell them apart. Before the layout is inflated, it applies the language stored in the lang
 * preferences, and it picks a back arrow that faces the reading direction. After wiring the
 * clicks, it walks the string set stored under arr_priviliage and asks a Progress helper for each
 * entry's value. It hides the entry whose number is 23 or 24 when that value is the text "false".
 */
package com.drarevel.expresscash.Activities.Advertisment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.Progress;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class Broker extends AppCompatActivity {


    TextView broker_alex_only, broker_announcement;
    String serviceID;
    Toolbar toolbar;
    String Turn;
    Progress p;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with resources for the stored
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_broker);
        toolbar = (Toolbar) findViewById(R.id.inter_billstoolbar);
        toolbar.setNavigationIcon(R.drawable.arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( Broker.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Replaces the icon set just above: "en" gets arrow, and any other code, including the
        // default "ar", gets right__arrow.
        if (this.getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        broker_announcement = findViewById(R.id.announcement);
        broker_alex_only = findViewById(R.id.broker_alex_only);
        broker_alex_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent broker_alex_only = new Intent(Broker.this, Broker_announcement.class);
                broker_alex_only.putExtra("key_broker", 1);
                startActivity(broker_alex_only);
            }
        });
        broker_announcement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent broker_announment_intent = new Intent(Broker.this, Broker_announcement.class);
                broker_announment_intent.putExtra("key_broker", 2);
                startActivity(broker_announment_intent);
            }
        });

        p = new Progress(this);
        ArrayList<String> list = getListFromPreference();

        for (int i = 0; i < list.size(); i++) {
            Turn = p.getString(list.get(i));
            // Keeps only the digits of the entry, so an entry such as "srv_23" gives "23"; an
            // entry with digits in two places would have them joined into one number.
            serviceID = list.get(i).replaceAll("[^0-9]", "");
            // Each entry can hide at most one view; an entry whose digits are neither 23 nor 24,
            // or whose value is anything but "false", leaves both views visible.
            if (serviceID.equals("23") && Turn.equals("false")) {
                broker_alex_only.setVisibility(View.GONE);
            } else if (serviceID.equals("24") && Turn.equals("false")) {
                broker_announcement.setVisibility(View.GONE);
            }
        }

    }

    // language
    private void loadLanguage() {
        locale = new Locale(this.getLangCode());
        Locale.setDefault(this.locale);
        Configuration configuration = new Configuration();
        configuration.locale = this.locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferencesLanguage = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        return  preferencesLanguage.getString("key_lang","ar");
    }


    // get list of shared preferences
    public ArrayList<String> getListFromPreference()
    {
        SharedPreferences sharedPreferences=getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> set=sharedPreferences.getStringSet("arr_priviliage",null);
        ArrayList<String> list= new ArrayList<>();

        // With no stored set the list stays empty, the loop in onCreate does nothing and every
        // entry remains shown; set iteration order is not fixed, so list order carries no meaning.
        if(set!=null)
            list=new ArrayList<String>(set);

        return list;
    }

}
