/*
 * Shows a menu of three bill-payment cards (BTech, water and gas) and opens the matching screen
 * when one is tapped. onCreate applies the saved language before inflating the layout. It then
 * calls init, which binds the views and runs assign to hide any card the user may not use, and
 * only after that does onClick attach the listeners. Visibility comes from a set of privilege keys
 * stored in the "pref_privilage" preferences, and each key's value is looked up through Progress.
 * All four navigations start their target with the clear-top and clear-task flags.
 */
package com.drarevel.expresscash.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.expresscash.Activities.FinancialTransaction.BTechBill;
import com.drarevel.expresscash.Activities.GeneralFacilities.GeneralFacilitiesCompanies;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.Progress;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class OtherServices extends AppCompatActivity {

    private CardView bTech,waterBills,gasBills;
    private Progress progressDialog;
    private Toolbar toolbar;
    private String serviceID, Turn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale has to be set before setContentView so that the inflated layout picks up the
        // strings and direction for the saved language.
        loadLanguage();
        setContentView(R.layout.activity_other_services);
        init();
        onClick();

    }

    private void init() {
        bTech = findViewById(R.id.bTech);
        waterBills = findViewById(R.id.WaterBills);
        gasBills = findViewById(R.id.gasBills);
        toolbar = findViewById(R.id.toolbar_other_Services);
        assign();
    }

    private void assign() {
        // Only "en" gets the left arrow; every other code, including the "ar" default, gets the
        // right arrow used for right-to-left layout.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        Progress progress = new Progress(OtherServices.this);
        // When no set has been saved this list is empty, the loop does nothing, and all three
        // cards stay visible.
        ArrayList<String> arrayList = getListFromPreference();
        for (int i =0;i<arrayList.size();i++){
            // Only the digits of each key pick the card: a key such as "p236" reduces to "236",
            // which maps to bTech. A card is hidden only when the value Progress returns for that
            // key is exactly "false". Keys whose digits match none of the three codes are ignored.
            String url = progress.getString(arrayList.get(i));
            String separator = arrayList.get(i).replaceAll("[^0-9]","");
            if (separator.equals("236") && url.equals("false"))
                bTech.setVisibility(View.GONE);
            else if (separator.equals("234")&& url.equals("false"))
                waterBills.setVisibility(View.GONE);
            else if (separator.equals("232")&& url.equals("false"))
                gasBills.setVisibility(View.GONE);

        }
    }

    private void onClick() {
        bTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OtherServices.this, BTechBill.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        waterBills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OtherServices.this, GeneralFacilitiesCompanies.class);
                // The bills ID passed here is the same digit code that assign uses to hide this
                // card, so the target screen receives "234" for water and "232" for gas.
                i.putExtra("billsID","234");
                i.putExtra("billsName",getResources().getString(R.string.waterBills));
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        gasBills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OtherServices.this, GeneralFacilitiesCompanies.class);
                i.putExtra("billsID","232");
                i.putExtra("billsName",getResources().getString(R.string.tile_gas));
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OtherServices.this, Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }

    /**
     * Returns a new list copied from the stored string set, or an empty list when none was saved.
     * The set has no defined order, and assign does not depend on one.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences preferences = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> set = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> arr_priviliage = new ArrayList<>();
        if (set != null) {
            arr_priviliage = new ArrayList<>(set);
        }
        return arr_priviliage;
    }

    private void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Falls back to "ar" when no language has been saved.
     */
    private String getLangCode() {
        SharedPreferences pref = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String languageCode = pref.getString("key_lang", "ar");
        return languageCode;
    }
}
