/*
 * Shows four carrier cards for buying a line and opens the BuyLines screen tagged with the tapped
 * card's carrier. Before the layout is inflated, the saved language code (default "ar") is applied
 * as the default locale and resource configuration; the same code picks the toolbar arrow's
 * direction. The toolbar's back arrow returns to Home.
 */
package com.drarevel.expresscash.Activities.BuyLines;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.R;

import java.util.Locale;

public class CategoryBuyLines extends AppCompatActivity {
    private Toolbar toolbar;
    private CardView card_vod, card_orange, card_etislat, card_we;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so the layout and strings inflate in
        // the chosen language; calling it after would leave this screen in the previous locale
        // until it is recreated.
        loadLanguage();
        setContentView(R.layout.activity_category_buy_lines);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_buyLines);
        card_vod = findViewById(R.id.card_vod);
        card_orange = findViewById(R.id.card_orange);
        card_etislat = findViewById(R.id.card_etislat);
        card_we = findViewById(R.id.card_we);
        assign();
    }

    private void assign() {
        // Only the exact code "en" gets the left-pointing arrow; "ar" and any other stored code
        // get the right-pointing one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CategoryBuyLines.this, Home.class);
                // CLEAR_TOP finishes activities above an existing Home in this task so Back does
                // not return here.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        card_vod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CategoryBuyLines.this, BuyLines.class);
                // BuyLines reads "key_card" to know the carrier; the four cards differ only in
                // this value ("vodafone", "orange", "etisalat", "we").
                i.putExtra("key_card", "vodafone");
                startActivity(i);
            }
        });

        card_orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CategoryBuyLines.this, BuyLines.class);
                i.putExtra("key_card", "orange");
                startActivity(i);
            }
        });

        card_etislat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CategoryBuyLines.this, BuyLines.class);
                i.putExtra("key_card", "etisalat");
                startActivity(i);
            }
        });

        card_we.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CategoryBuyLines.this, BuyLines.class);
                i.putExtra("key_card", "we");
                startActivity(i);
            }
        });

    }

    private void loadLanguage() {
        // The stored value is used as a bare language code with no country, e.g. "ar" or "en".
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // With no saved choice the app falls back to Arabic.
        return preferences.getString("key_lang", "ar");
    }
}
