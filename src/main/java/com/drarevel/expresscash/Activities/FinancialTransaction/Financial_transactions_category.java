/*
 * Shows a menu of payment and wallet services as cards and sends the user to the screen for the
 * tapped one. onCreate applies the saved language first, then inflates the layout, binds the cards
 * and wires their listeners. After wiring, it reads a saved set of privilege entries and hides any
 * card whose entry has the value "false". The language code, stored under "lang", also picks the
 * toolbar's back-arrow icon. Each privilege entry is used both as a key into Progress and,
 * stripped to its digits, as the service ID that selects a card.
 */
package com.drarevel.expresscash.Activities.FinancialTransaction;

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
import com.drarevel.expresscash.Utils.Progress;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class Financial_transactions_category extends AppCompatActivity {
    Toolbar toolbar;
    CardView orange_mone, vodafone_cash, etislat_cash, activeOrangeMoney, payBankEgypt, oneCard, fawry, aman;
    Locale locale;
    Progress p;
    String Turn;
    String serviceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout inflates with the chosen locale's
        // resources; views inflated earlier would keep the previous language.
        loadLanguage();
        setContentView(R.layout.activity_financial_transactions_category);
        init();
        onClick();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_financial);
        orange_mone = (CardView) findViewById(R.id.orange_mone);
        vodafone_cash = (CardView) findViewById(R.id.vodafone_cash);
        etislat_cash = (CardView) findViewById(R.id.etisalt_cash);
        activeOrangeMoney = (CardView) findViewById(R.id.active_orangeMoney);
        payBankEgypt = (CardView) findViewById(R.id.payBankEgypt);
        oneCard = (CardView) findViewById(R.id.onecard);
        fawry = (CardView) findViewById(R.id.fawry);
        aman = (CardView) findViewById(R.id.aman);
        // Any code other than "en", including the default "ar" when nothing is saved, gets the
        // right-pointing arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Financial_transactions_category.this, Home.class);
                // Home is opened with flags that clear the screens stacked above it, rather than
                // adding another Home on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        orange_mone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                // The three wallet cards share one Financial_transaction screen and differ only by
                // these extras: keyFinancial 1, 2 or 3 with serviceID 73, 74 or 75. These service
                // IDs are the same ones the visibility loop below matches.
                intent.putExtra("keyFinancial", "1");
                intent.putExtra("serviceID", "73");
                startActivity(intent);
            }
        });
        vodafone_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                intent.putExtra("keyFinancial", "2");
                intent.putExtra("serviceID", "74");
                startActivity(intent);
            }
        });
        etislat_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                intent.putExtra("keyFinancial", "3");
                intent.putExtra("serviceID", "75");
                startActivity(intent);
            }
        });
        activeOrangeMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activation, bank, and OneCard cards open their own screens without extras.
                Intent intent = new Intent(Financial_transactions_category.this, ActiveOrangeMoney.class);
                startActivity(intent);
            }
        });
        payBankEgypt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Financial_transactions_category.this, PayEgyptBank.class);
                startActivity(intent);
            }
        });

        oneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Financial_transactions_category.this, OneCardInquiry.class);
                startActivity(intent);
            }
        });

        fawry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Financial_transactions_category.this, MachineCharge.class);
                // Fawry and Aman share MachineCharge and are told apart only by the typeMachine
                // extra.
                intent.putExtra("typeMachine", "fawry");
                startActivity(intent);
            }
        });
        aman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Financial_transactions_category.this, MachineCharge.class);
                intent.putExtra("typeMachine", "aman");
                startActivity(intent);
            }
        });
        p = new Progress(this);
        ArrayList<String> arrList = getListFromPreference();
        // Hide each service whose saved privilege is turned off
        for (int i = 0; i < arrList.size(); i++) {
            // Turn and serviceID are fields overwritten on every pass. Only a value exactly equal
            // to "false" hides a card, and any other value leaves it visible. Cards start visible,
            // so entries with IDs not listed here change nothing.
            Turn = p.getString((arrList.get(i)));
            // All digits in the entry are joined, so "ab73" gives "73" and "a1b64" gives "164".
            // The comparisons below are exact, so "173" does not match "73".
            serviceID = (arrList.get(i).replaceAll("[^0-9]", ""));
            if (serviceID.equals("73") && Turn.equals("false")) {
                orange_mone.setVisibility(View.GONE);
            }
            else if (serviceID.equals("74") && Turn.equals("false")) {
                vodafone_cash.setVisibility(View.GONE);
            }
            else if (serviceID.equals("75") && Turn.equals("false")) {
                etislat_cash.setVisibility(View.GONE);
            }
            else if (serviceID.equals("79") && Turn.equals("false")) {
                payBankEgypt.setVisibility(View.GONE);
            }
            else if (serviceID.equals("77") && Turn.equals("false")) {
                activeOrangeMoney.setVisibility(View.GONE);
            }
            else if (serviceID.equals("27") && Turn.equals("false")) {
                oneCard.setVisibility(View.GONE);
            }
            else if (serviceID.equals("164") && Turn.equals("false")) {
                fawry.setVisibility(View.GONE);
            }
            else if (serviceID.equals("204") && Turn.equals("false")) {
                aman.setVisibility(View.GONE);
            }
        }
    }

    private void loadLanguage() {
        // Sets both the JVM default locale and the resources configuration, so strings loaded
        // afterwards use the saved language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // Falls back to "ar" when no language has been saved under "key_lang".
        SharedPreferences prefs = getSharedPreferences("lang", MODE_PRIVATE);
        return prefs.getString("key_lang", "ar");
    }
    /**
     * Reads the saved privilege set from Shared Preferences as a list; empty when none is saved.
     */
    public ArrayList<String> getListFromPreference(){
        SharedPreferences settings = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        // The null default lets the code below tell an absent set apart from a saved one.
        Set<String> set = settings.getStringSet("arr_priviliage", null);
        ArrayList<String> list=new ArrayList<>();
        if(set!=null) {
            // Copies the set into a new list. The set's iteration order is not fixed, but the loop
            // does not depend on order because each entry can hide only its own card.
            list=new ArrayList<String>(set);
        }
        return list;
    }
}
