/*
 * Screen for choosing a mobile operator card before opening the total air-charge screen. On
 * creation it applies the saved language, inflates the layout, binds the three operator cards and
 * the toolbar, hides the cards whose privilege is off, then wires the click handlers. Privilege
 * keys come from a string set in the "pref_privilage" preferences, and each key is resolved
 * through Progress into an on/off flag and a service ID. The language is applied before
 * setContentView so the layout inflates with that locale.
 */
package com.drarevel.expresscash.Activities.AirCharge.ChargeTotal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.expresscash.Activities.AirCharge.CategoryAirCharge;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.Progress;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class ChargeTotalCategory extends AppCompatActivity {
    CardView cardEtislat, cardVod, cardOrange;
    Locale locale;
    Toolbar toolbar;
    String Turn , serviceID;
    Progress progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, otherwise the layout would inflate with the previous
        // locale.
        loadLanguage();

        setContentView(R.layout.activity_charge_total_category);

        init();
        onClick();
    }

    private void init() {
        cardEtislat = findViewById(R.id.card_charge_etislat);
        cardVod = findViewById(R.id.card_charge_vod);
        cardOrange = findViewById(R.id.card_charge_orange);
        toolbar = findViewById(R.id.toolbar_cat_air_charging);

        assign();
    }

    private void assign() {
        // Only "en" gets the arrow icon; every other code, including the default "ar", gets
        // right__arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else toolbar.setNavigationIcon(R.drawable.right__arrow);

        progress = new Progress(this);
        ArrayList<String> list = getListFromPreference();

        // Hide the operator cards whose privilege is turned off
        for (int i = 0; i < list.size(); i++) {
            // Turn and serviceID are fields that are overwritten on each pass, so only the last
            // key's values remain after the loop.
            Turn = progress.getString(list.get(i));
            serviceID = progress.getInt(list.get(i));


            // A card hides only when the flag is exactly the string "false" and the ID is 26, 40
            // or 41; for example, a key resolving to "40" and "false" hides the Orange card. Any
            // other flag or ID leaves the cards visible, and an empty list keeps all three shown.
            if (serviceID.equals("26") && Turn.equals("false")) {
                cardVod.setVisibility(View.GONE);
            } else if (serviceID.equals("40") && Turn.equals("false")) {
                cardOrange.setVisibility(View.GONE);
            } else if (serviceID.equals("41") && Turn.equals("false")) {
                cardEtislat.setVisibility(View.GONE);
            }
        }

    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back starts a new CategoryAirCharge with the clear-top and clear-task flags
                // instead of finishing this screen.
                Intent back = new Intent(ChargeTotalCategory.this, CategoryAirCharge.class);
                back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(back);
            }
        });

        cardVod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent e = new Intent(ChargeTotalCategory.this, AirChargeTotal.class);
                // These IDs, passed under the key "ServiceID", match the ones checked in assign():
                // 26 for Vod, 40 for Orange and 41 for Etislat.
                e.putExtra("ServiceID", "26");
                e.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(e);
            }
        });

        cardOrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent e = new Intent(ChargeTotalCategory.this, AirChargeTotal.class);
                e.putExtra("ServiceID", "40");
                e.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(e);
            }
        });

        cardEtislat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent e = new Intent(ChargeTotalCategory.this, AirChargeTotal.class);
                e.putExtra("ServiceID", "41");
                e.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(e);
            }
        });


    }

    private void loadLanguage() {
        // Sets the JVM default locale, then updates the app resources with a new Configuration
        // that carries only this locale.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // A missing "key_lang" entry falls back to "ar".
        SharedPreferences prefs = getSharedPreferences("lang", MODE_PRIVATE);
        String langCode = prefs.getString("key_lang", "ar");
        return langCode;
    }

    public ArrayList<String> getListFromPreference() {
        SharedPreferences sharedPreferences = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        // Copies the stored set into a list, which follows the set's iteration order; when nothing
        // is stored, an empty list is returned instead of null.
        Set<String> set = sharedPreferences.getStringSet("arr_priviliage", null);
        ArrayList<String> listButtons = new ArrayList<>();
        ArrayList<String> listString = set != null ? new ArrayList<>(set) : listButtons;
        return listString;
    }
    
}
