/*
 * Shows two channel services as cards and hides either card when the stored privilege list marks
 * its service id as off. Entries come from the "pref_privilage" string set, and each entry's
 * on/off value is read through Progress.getString. The service id is the entry's digits only.
 * Tapping a card opens its inquiry or signal screen, and the toolbar arrow returns to Home.
 */
package com.drarevel.expresscash.Activities.Channels;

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

public class ChanelCategory extends AppCompatActivity {
    Toolbar toolbar;
    CardView lin_bein, lin_sendSignal;
    Locale locale;
    Progress p;
    String Turn, serviceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_chanel_category);
        init();
        onClick();
    }

    private void init(){
        toolbar = (Toolbar) findViewById(R.id.toolbar_encryptedChannel);
        lin_bein = (CardView) findViewById(R.id.beinsport);
        lin_sendSignal = (CardView) findViewById(R.id.sendSignal);
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        p = new Progress(this);

        ArrayList<String> listFromPreference = getListFromPreference();
        for (int i = 0; i < listFromPreference.size(); i++) {
            // Turn is the stored value for this entry, compared below against the string "false".
            Turn = p.getString(listFromPreference.get(i));
            // Keeps digits only. For example, an entry "priv_127" gives "127", and if its value is
            // "false" the first card is hidden. Any value other than "false", or any other id,
            // leaves the cards visible.
            serviceID = listFromPreference.get(i).replaceAll("[^0-9]", "");

            if (serviceID.equals("127") && Turn.equals("false"))
                lin_bein.setVisibility(View.GONE);

            else if (serviceID.equals("216") && Turn.equals("false"))
                lin_sendSignal.setVisibility(View.GONE);
        }
    }

    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChanelCategory.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        lin_bein.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChanelCategory.this,BeinSportInquiry.class);
                // The channel label from resources travels to the inquiry screen as
                // "channel_name".
                intent.putExtra("channel_name", getResources().getString(R.string.beinSport));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        lin_sendSignal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChanelCategory.this,SendSignal.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void loadLanguage()
    {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode()
    {
        return (getSharedPreferences("lang", MODE_PRIVATE).
                getString("key_lang", "ar"));
    }

    /**
     * Returns a new list, which is empty when the set was never stored, so both cards stay
     * visible. Set order is undefined, but each id maps to its own card, so loop order does not
     * matter.
     */
    public ArrayList<String> getListFromPreference()
    {
        SharedPreferences prefs = getSharedPreferences("pref_privilage",MODE_PRIVATE);
        Set<String> set = prefs.getStringSet("arr_priviliage",null);
        ArrayList<String> list = new ArrayList<>();

        if (set != null)
            list = new ArrayList<>(set);

        return list;
    }
}
