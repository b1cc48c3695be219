/*
 * Shows a grid of internet-bill provider cards and routes a tap on any card to the matching
 * inquiry screen. onCreate applies the saved language before inflating the layout, then runs init
 * to bind views and start the credit lookup. It then walks the stored privilege entries and hides
 * each card whose flag reads "false", and only then attaches the click listeners. Each card
 * listener passes the card's visible title, and for most providers a numeric ServiceID, to the
 * next screen. The digit ids used when hiding cards match the ServiceID extras the listeners send.
 */
package com.drarevel.expresscash.Activities.InternetBills;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Activities.InternetBills.UpDown.UpDownStep1;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.Utils.api;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * Holds view references and session values read from the "userinfo" preferences, so the values
 * fetched in init are reused by later steps of onCreate.
 */
public class Internet_bills_categories extends AppCompatActivity {
    CardView card_link, card_etislat_kh, card_vodDsl, card_disNorDsl, card_norDsl,
            card_dis_rangeDsl,cardNewWe,cardAlFagr,cardTedata,cardManualWe;
    TextView t_credit, etislat_kh, dis_rangeDsl, norDsl, disNorDsl, vodDsl, link,newWe,alfagr,tedata;
    /**
     * Turn and serviceID are scratch fields that each pass of the privilege loop overwrites, so
     * after onCreate they hold only the last entry's values.
     */
    String credit,Turn,serviceID;
    Locale locale;
    SharedPreferences preferences;
    String token, userID;
    Progress p;
    api obj_api;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout and its strings inflate in the saved locale
        // rather than the device default.
        loadLanguage();
        setContentView(R.layout.activity_internet_bills);
        // init has to come before the loop, because the loop reads the card fields and p that init
        // assigns.
        init();
        ArrayList<String> arrayList =getListFromPreference();
        // Hide the card of every service whose privilege is switched off
        for(int i = 0; i<arrayList.size();i++){
           Turn = p.getString(arrayList.get(i));
            // Keeps only the digits of the entry, so an entry such as "service_125" becomes "125";
            // digits in separate places are joined, so "a1b29" becomes "129".
            serviceID = arrayList.get(i).replaceAll("[^0-9]", "");
            // A card is hidden only when its id matches and its flag is exactly the text "false";
            // any other value, or an id not listed here, leaves the card visible. No branch makes
            // a hidden card visible again.
            if (serviceID.equals("8") && Turn.equals("false"))
            { card_link.setVisibility(View.GONE);
            }else  if (serviceID.equals("2") && Turn.equals("false"))
            { card_etislat_kh.setVisibility(View.GONE);
            }else  if (serviceID.equals("31") && Turn.equals("false"))
            { card_dis_rangeDsl.setVisibility(View.GONE);
            }else  if (serviceID.equals("125") && Turn.equals("false"))
            { card_disNorDsl.setVisibility(View.GONE);
            }else  if (serviceID.equals("126") && Turn.equals("false"))
            { card_norDsl.setVisibility(View.GONE);
            }else  if (serviceID.equals("129") && Turn.equals("false"))
            { card_vodDsl.setVisibility(View.GONE);
            }else  if (serviceID.equals("195") && Turn.equals("false"))
            { cardNewWe.setVisibility(View.GONE);
            }else  if (serviceID.equals("211") && Turn.equals("false"))
            { cardAlFagr.setVisibility(View.GONE);
            }else  if (serviceID.equals("3") && Turn.equals("false"))
            { cardTedata.setVisibility(View.GONE);
            } else if (serviceID.equals("196") && Turn.equals("false"))
            { cardManualWe.setVisibility(View.GONE);
            }
        }
        // Listeners are attached to every card, including hidden ones, which simply cannot be
        // tapped while they are GONE.
        onclick();
    }

    private void init() {
        obj_api = new api(  this);
        toolbar = findViewById(R.id.inter_billstoolbar);
        p = new Progress(this);
        // Only "en" gets the left-pointing icon; every other code, including the default "ar",
        // gets the mirrored icon for right-to-left layouts.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        link = findViewById(R.id.link);
        etislat_kh = findViewById(R.id.etisalat_kh);
        dis_rangeDsl = findViewById(R.id.disOrangeDsl);
        norDsl = findViewById(R.id.norDsl);
        disNorDsl = findViewById(R.id.disNorDsl);
        vodDsl = findViewById(R.id.vodDsl);
        newWe = findViewById(R.id.newWe);
        alfagr = (TextView) findViewById(R.id.alfagr);
        tedata = findViewById(R.id.tedata);
        card_link = findViewById(R.id.card_link);
        card_etislat_kh = findViewById(R.id.card_etisalat_kh);
        card_dis_rangeDsl = findViewById(R.id.card_disOrangeDsl);
        card_norDsl = findViewById(R.id.card_norDsl);
        card_disNorDsl = findViewById(R.id.card_disNorDsl);
        card_vodDsl = findViewById(R.id.card_vodDsl);
        cardNewWe = findViewById(R.id.card_newWe);
        cardAlFagr = (CardView) findViewById(R.id.card_alfagr);
        cardTedata = (CardView) findViewById(R.id.card_tedata);
        cardManualWe = (CardView) findViewById(R.id.card_manualWe);
        t_credit = findViewById(R.id.creditUser_c);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Each missing preference falls back to "0", so token, userID and credit are never null
        // here.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = preferences.getString("credit", "0");
        // Replaces the credit read from preferences just above with the value getCredit returns;
        // t_credit is handed to that call alongside the user id and token.
        credit = obj_api.getCredit(userID,token,t_credit);
    }

    public void onclick() {
        // card_upDown is looked up only here and has no privilege id in the loop above, so this
        // card is never hidden.
        findViewById(R.id.card_upDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Internet_bills_categories.this, UpDownStep1.class));
            }
        });

        card_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inquiry screen receives a "title" taken from the card's label and a
                // "ServiceID" equal to the id the privilege loop checks for this card (8 here).
                Intent i = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle b = new Bundle();
                b.putString("title", link.getText().toString());
                b.putString("ServiceID", "8");
                i.putExtras(b);
                startActivity(i);
            }
        });

        card_etislat_kh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle b = new Bundle();
                b.putString("title", etislat_kh.getText().toString());
                b.putString("ServiceID", "2");
                i.putExtras(b);
                startActivity(i);
            }
        });

        card_dis_rangeDsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Orange DSL opens its own inquiry screen with only a title and no ServiceID. It
                // is the only provider card that adds clear-top and clear-task flags.
                Intent i = new Intent(Internet_bills_categories.this, InquiryOrangeDSL.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("title", dis_rangeDsl.getText().toString());
                startActivity(i);
            }
        });

        card_norDsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle b = new Bundle();
                b.putString("title", norDsl.getText().toString());
                b.putString("ServiceID", "126");
                i.putExtras(b);
                startActivity(i);
            }
        });

        cardNewWe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle b = new Bundle();
                // The title and the ServiceID 195 are written on one line; the id matches the
                // value that hides cardNewWe in onCreate.
                b.putString("title", newWe.getText().toString());  b.putString("ServiceID", "195");
                i.putExtras(b);
                startActivity(i);
            }
        });

        card_disNorDsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle b = new Bundle();
                b.putString("title", disNorDsl.getText().toString());  b.putString("ServiceID", "125");
                i.putExtras(b);
                startActivity(i);
            }
        });

        card_vodDsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vodafone DSL also has a dedicated screen and gets only a title, so the 129 used
                // to hide this card is never sent on.
                Intent i = new Intent(Internet_bills_categories.this, InquiryVodafoneDsl.class);
                Bundle b = new Bundle();
                b.putString("title", vodDsl.getText().toString());
                i.putExtras(b);
                startActivity(i);
            }
        });


        cardAlFagr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle b = new Bundle();
                b.putString("title", alfagr.getText().toString());  b.putString("ServiceID", "211");
                i.putExtras(b);
                startActivity(i);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation starts Home with clear flags instead of calling finish, so the
                // way back always ends at Home rather than at whatever screen preceded this one.
                Intent intent=new Intent(Internet_bills_categories.this,Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        cardTedata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle b = new Bundle();
                b.putString("title", tedata.getText().toString());  b.putString("ServiceID", "3");
                i.putExtras(b);
                startActivity(i);
            }
        });

        cardManualWe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Internet_bills_categories.this, Internet_bills_inquire.class);
                Bundle b = new Bundle();
                // No TextView is bound for this card, so its title comes from the string resource,
                // which is resolved in the locale set by loadLanguage.
                b.putString("title", getResources().getString(R.string.manualWe));  b.putString("ServiceID", "196");
                i.putExtras(b);
                startActivity(i);
            }
        });
    }

    private void loadLanguage() {
        // Sets both the JVM default locale and the resources configuration so that later getString
        // calls and layout inflation use the saved language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        // A new Configuration is built rather than a copy of the current one, and only its locale
        // field is set before it is applied.
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // The language lives in a separate "lang" preferences file and defaults to "ar" when
        // nothing has been saved.
        SharedPreferences pref = this.getSharedPreferences("lang", MODE_PRIVATE);
        String Lang = pref.getString("key_lang", "ar");
        return Lang;
    }
    public ArrayList<String> getListFromPreference(){
        SharedPreferences mPrefs = getSharedPreferences("pref_privilage",MODE_PRIVATE);
        // Reads the stored string set; the null default signals that no privileges were ever
        // saved.
        Set<String> jsonResult = mPrefs.getStringSet("arr_priviliage", null);
        ArrayList<String> myList = new ArrayList<String>();
        if(jsonResult == null){
            // With no stored set, an empty list is returned, so the loop in onCreate does nothing
            // and every card stays visible.
            return myList;
        }
       else{
            // The set is copied into a list, and its order follows the set's iteration; order has
            // no effect because each entry is checked on its own.
            ArrayList<String> arrayList = new ArrayList<>(jsonResult);
            return arrayList;
        }
        }
}
