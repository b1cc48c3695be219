/*
 * Shows the insurance service choices, hides any whose stored privilege is "false", and opens the
 * inquiry screen for the card the user taps. onCreate applies the saved language before inflating
 * the layout. init then looks up the views, and assign sets the locale-dependent back arrow and
 * runs the privilege check. onClick wires the listeners last. Each card sends a display name and a
 * fixed ServiceID string to InquiryInsurances, and getPrivilege matches the same two IDs against
 * the stored privilege keys.
 */
package com.drarevel.expresscash.Activities.Insurances;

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

public class CategoryInsurances extends AppCompatActivity {

    private CardView cardAlinaz, cardMasrAlhaya;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout and strings inflate with the saved locale.
        loadLanguage();
        setContentView(R.layout.activity_category_insurances);
        init();
        onClick();
    }

    private void init() {
        cardAlinaz = findViewById(R.id.InsurancesAllianz);
        toolbar = findViewById(R.id.toolbar_insurances);
        cardMasrAlhaya = findViewById(R.id.masrAlHaya);
        assign();
    }

    private void assign() {

        // Only the exact code "en" gets the arrow drawable; the default "ar" and any other code
        // get right__arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        getPrivilege();// hide services the user has no privilege for
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryInsurances.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                CategoryInsurances.this.startActivity(intent);
            }
        });

        cardAlinaz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryInsurances.this, InquiryInsurances.class);
                intent.putExtra("ServiceName", getResources().getString(R.string.InsurancesAllianz));
                // This ID has to equal the digits getPrivilege extracts from a privilege key for
                // that key to hide this card.
                intent.putExtra("ServiceID", "220");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                CategoryInsurances.this.startActivity(intent);
            }
        });
        cardMasrAlhaya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryInsurances.this, InquiryInsurances.class);
                intent.putExtra("ServiceName", getResources().getString(R.string.masrAlhaya));
                intent.putExtra("ServiceID", "419");
                CategoryInsurances.this.startActivity(intent);

            }
        });

    }

    /**
     * Walks every stored privilege key. A card is hidden only when the key's digits equal that
     * card's ID and the value read through Progress is exactly "false". Any other value, or no
     * stored set at all, leaves the cards visible. Keys whose digits match neither ID are ignored.
     */
    private void getPrivilege() {
        Progress pg = new Progress(this);

        ArrayList<String> arr = getListFromPreference();
        for (int i = 0; i < arr.size(); i++) {
            String priviliage = pg.getString(arr.get(i));
            // the service id is the digits contained in the key

            String ID = arr.get(i).replaceAll("[^0-9]", "");

            if (ID.equals("220")) {
                if (priviliage.equals("false"))
                    cardAlinaz.setVisibility(View.GONE);
            } else if (ID.equals("419")) {
                if (priviliage.equals("false"))
                    cardMasrAlhaya.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Returns a new list that is empty when nothing was saved under arr_priviliage, so callers
     * never get null. Its order follows the set's iteration and is not fixed.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences preferences = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> set = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> listOfPriviliage = new ArrayList<>();
        if (set != null) {
            listOfPriviliage = new ArrayList<>(set);
        }
        return listOfPriviliage;
    }

    private void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        String langCode = preferences.getString("key_lang", "ar");
        return langCode;
    }

}
