/*
 * Presents a grid of cards for airtime charging and sends the user to the screen each card stands
 * for. The language from the lang preferences is applied before the layout is inflated; init then
 * looks up every card, builds the Progress helper and picks the back arrow. Each entry in the
 * arr_priviliage string set is checked through the helper, and when its id matches one of seven
 * card ids and its value is the text "false", that card is hidden. Four cards open AirCharge with
 * key 1 to 4, three open their own activities, the total card opens ChargeTotalCategory, and the
 * toolbar returns to Home.
 */
package com.drarevel.expresscash.Activities.AirCharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.expresscash.Activities.AirCharge.ChargeFaka.ChargeEtisalatMard;
import com.drarevel.expresscash.Activities.AirCharge.ChargeFaka.ChargeOrangeAhsnNas;
import com.drarevel.expresscash.Activities.AirCharge.ChargeFaka.ChargeVodafoneMard;
import com.drarevel.expresscash.Activities.AirCharge.ChargeTotal.ChargeTotalCategory;
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.Progress;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class CategoryAirCharge extends AppCompatActivity {
    /**
     * card_total has no id in the hiding loop, so it is the only card that is always shown.
     */
    private CardView card_vod, card_orange, card_we, card_etislat, card_total, cardchargeMardVod, cardchargeMardEtisalat, cardOrangeAhsnNas;
    Toolbar toolbar;
    String serviceID;
    Progress p;
    Locale locale;
    String Turn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_category_air_charge);
        // Must run before the loop below, because it creates p and finds the cards the loop hides.
        init();
        ArrayList<String> list = getListFromPreference();
        for (int i = 0; i < list.size(); i++) {
            Turn = p.getString(list.get(i));
            // The helper's result for the entry is compared as text with the ids below; for
            // example, an entry mapped to "38" whose value is "false" hides card_we.
            serviceID = p.getInt(list.get(i));
            // Checks stop at the first matching id, so one entry hides at most one card; ids not
            // listed, or values other than "false", change nothing.
            if (serviceID.equals("7") && Turn.equals("false")) {
                card_vod.setVisibility(View.GONE);
            } else if (serviceID.equals("37") && Turn.equals("false")) {
                card_orange.setVisibility(View.GONE);
            } else if (serviceID.equals("39") && Turn.equals("false")) {
                card_etislat.setVisibility(View.GONE);
            } else if (serviceID.equals("38") && Turn.equals("false")) {
                card_we.setVisibility(View.GONE);
            } else if (serviceID.equals("292") && Turn.equals("false")) {
                cardchargeMardEtisalat.setVisibility(View.GONE);
            } else if (serviceID.equals("291") && Turn.equals("false")) {
                cardchargeMardVod.setVisibility(View.GONE);
            } else if (serviceID.equals("376") && Turn.equals("false")) {
                cardOrangeAhsnNas.setVisibility(View.GONE);
            }
        }
        card_vod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent ch1 = new Intent(CategoryAirCharge.this, AirCharge.class);
                // The key extra tells AirCharge which card was chosen: 1 here, 2 for card_orange,
                // 3 for card_etislat and 4 for card_we.
                ch1.putExtra("key", 1);
                ch1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(ch1);
            }
        });

        card_orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent ch2 = new Intent(CategoryAirCharge.this, AirCharge.class);
                ch2.putExtra("key", 2);
                ch2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(ch2);
            }
        });
        cardchargeMardVod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cardchargeMardVod, cardchargeMardEtisalat and cardOrangeAhsnNas open their own
                // activities and put no key extra.
                Intent ch8 = new Intent(CategoryAirCharge.this, ChargeVodafoneMard.class);
                ch8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(ch8);
            }
        });

        cardchargeMardEtisalat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ch9 = new Intent(CategoryAirCharge.this, ChargeEtisalatMard.class);
                ch9.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(ch9);
            }
        });
        cardOrangeAhsnNas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent orangeAhsn = new Intent(CategoryAirCharge.this, ChargeOrangeAhsnNas.class);
                orangeAhsn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(orangeAhsn);
            }
        });

        card_etislat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent ch3 = new Intent(CategoryAirCharge.this, AirCharge.class);
                ch3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Gets key 3; the flag call repeated after it ORs in the same two flags, so the
                // flag set is unchanged.
                ch3.putExtra("key", 3);
                ch3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(ch3);
            }
        });
        card_we.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent ch4 = new Intent(CategoryAirCharge.this, AirCharge.class);
                ch4.putExtra("key", 4);
                ch4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(ch4);
            }
        });
        card_total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ChargeTotalCategory receives no extra, and this is the only card not tied to a
                // privilege id.
                Intent chtotal = new Intent(CategoryAirCharge.this, ChargeTotalCategory.class);
                chtotal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(chtotal);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow starts Home instead of finishing, with the same two clear flags
                // the cards use.
                Intent intent = new Intent(CategoryAirCharge.this , Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    // initialization function
    public void init() {
        // The views must already exist, so init is called only after setContentView in onCreate.
        toolbar = findViewById(R.id.toolbar_cat_air_charging);
        card_vod = findViewById(R.id.card_charge_vod);
        card_orange = findViewById(R.id.card_charge_orange);
        card_we = findViewById(R.id.card_charge_we);
        card_etislat = findViewById(R.id.card_charge_etislat);
        card_total = findViewById(R.id.airChargeTotal);
        cardchargeMardEtisalat = findViewById(R.id.cardchargeMardEtisalat);
        cardchargeMardVod = findViewById(R.id.cardchargeMardVod);
        cardOrangeAhsnNas = findViewById(R.id.cardOrangeAhsnNas);

        p = new Progress(this);
        // Arrow direction follows the stored language: "en" gets arrow, anything else gets
        // right__arrow.
        if (this.getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    // language
    private void loadLanguage() {
        // Sets both the process-wide default Locale and the resource configuration, so later
        // string and layout lookups use the chosen language.
        locale = new Locale(this.getLangCode());
        Locale.setDefault(this.locale);
        Configuration configuration = new Configuration();
        configuration.locale = this.locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferencesLanguage = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // The default "ar" applies when the user has not picked a language.
        return preferencesLanguage.getString("key_lang", "ar");
    }



    // get list of shared preferences
    public ArrayList<String> getListFromPreference() {
        SharedPreferences sharedPreferences = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        // The null default marks an absent set; in that case the list stays empty and no card is
        // hidden.
        Set<String> set = sharedPreferences.getStringSet("arr_priviliage", null);
        ArrayList<String> list = new ArrayList<>();

        if (set != null)
            list = new ArrayList<String>(set);

        return list;
    }
}
