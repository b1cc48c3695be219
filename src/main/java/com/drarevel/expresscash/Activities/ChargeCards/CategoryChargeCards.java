/*
 * Builds the menu of the four charge-card operators and hides each operator whose privilege flag
 * is stored as "false". The stored language is applied before the layout is inflated. init() then
 * binds the views and creates the Progress helper that the privilege check reads through. The
 * privilege key set comes from the "pref_privilage" preferences. Each visible operator row opens
 * ChargeCards with its own key_card code.
 */
package com.drarevel.expresscash.Activities.ChargeCards;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.Progress;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class CategoryChargeCards extends AppCompatActivity {

    Toolbar toolbar;
    Locale locale;
    LinearLayout lin_vod,lin_orange,lin_etislat,lin_we;
    CardView card_vod , card_orange,card_etislat,card_we;
    /**
     * Both are overwritten on each pass of the privilege loop, so after onCreate they only hold
     * the last entry checked.
     */
    String serviceID , Turn ;
    Progress progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with resources for the stored locale.
        loadLanguage();
        setContentView(R.layout.activity_category_charge_card);
        // Must come before the loop, because the loop reads each flag through progress, which
        // init() creates.
        init();

        ArrayList<String> arr = getListFromPreference();

        // Set entries are independent, so their order does not matter. A key with no match leaves
        // every row visible.
        for (int i = 0 ; i < arr.size() ; i++){
            Turn = progress.getString(arr.get(i));
            // Keeps only the digits of the key, so a key such as "priv_42" gives "42". Digits
            // scattered through a key are joined, so "a1b0" gives "10".
            serviceID = arr.get(i).replaceAll("[^0-9]", "");

            // Only the exact string "false" hides an operator. Any other value leaves it shown.
            // Both the row and its card are hidden.
            if (serviceID.equals("10") && Turn.equals("false")){
                lin_vod.setVisibility(View.GONE);
                card_vod.setVisibility(View.GONE);
            }

            else if (serviceID.equals("42") && Turn.equals("false")){
                lin_orange.setVisibility(View.GONE);
                card_orange.setVisibility(View.GONE);
            }

            else if (serviceID.equals("43") && Turn.equals("false")){
                lin_etislat.setVisibility(View.GONE);
                card_etislat.setVisibility(View.GONE);
            }

            else if (serviceID.equals("44") && Turn.equals("false")){
                lin_we.setVisibility(View.GONE);
                card_we.setVisibility(View.GONE);
            }

        }


        // The four rows pass key_card codes 1 to 4, in the order vod, orange, etislat, we.
        lin_vod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CategoryChargeCards.this,ChargeCards.class);
                i.putExtra("key_card",1);
                startActivity(i);

            }
        });

        lin_orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CategoryChargeCards.this,ChargeCards.class);
                i.putExtra("key_card",2);
                startActivity(i);

            }
        });

        lin_etislat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CategoryChargeCards.this,ChargeCards.class);
                i.putExtra("key_card",3);
                startActivity(i);

            }
        });

        lin_we.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CategoryChargeCards.this,ChargeCards.class);
                i.putExtra("key_card",4);
                startActivity(i);

            }
        });



    }

    private void init() {

        toolbar = findViewById(R.id.toolbar_cat_card_charging);
        lin_vod = findViewById(R.id.card_vod);
        lin_orange = findViewById(R.id.card_orange);
        lin_etislat = findViewById(R.id.card_etislat);
        lin_we = findViewById(R.id.card_we);

        card_vod = findViewById(R.id.card_card_vod);
        card_orange = findViewById(R.id.card_card_orange);
        card_we = findViewById(R.id.card_card_we);
        card_etislat = findViewById(R.id.card_card_etislat);


        // Any language code other than "en", including the "ar" default, gets the right-pointing
        // arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);
        }
        else toolbar.setNavigationIcon(R.drawable.right__arrow);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryChargeCards.this, Home.class);
                // Clears the back stack down to Home, so back does not return to this menu.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        progress = new Progress(this);
    }

    private void loadLanguage() {

        // Builds the locale from the stored code and sets it as the process default. It also
        // pushes it into the resource configuration.
        locale = new Locale(getLangCode());

        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode(){
        // The "lang" file holds the user's chosen language under "key_lang". "ar" is used when
        // nothing was saved.
        SharedPreferences code = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String langCode = code.getString("key_lang", "ar");
        return langCode;
    }



    /**
     * Copies the stored string set into a list. When nothing was ever saved it returns an empty
     * list, so the caller's loop does nothing and all operators stay visible.
     */
    public ArrayList<String> getListFromPreference(){
        SharedPreferences sharedPreferences = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> theSet = sharedPreferences.getStringSet("arr_priviliage",null);
        ArrayList<String> theList = new ArrayList<>();
        if (theSet != null) {
            theList = new ArrayList<>(theSet);
        }


        return theList;
}


}
