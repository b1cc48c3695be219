/*
 * Shows two scholastic payment services as cards, hides any card whose service is switched off in
 * the saved privilege set, and opens the inquiry screen for the chosen one. onCreate applies the
 * saved language before inflating the layout. init then finds the views, and assign sets the
 * toolbar icon and runs the visibility filter. onClick wires the listeners: each card passes a
 * fixed service ID and a localized name to InquiryExpenses, and the toolbar arrow returns to Home.
 */
package com.drarevel.expresscash.Activities.ScholasticExpenses;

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

public class CategoryScholasticExpenses extends AppCompatActivity {

    CardView cardScholastic,cardExamFees;
    Toolbar toolbar;
    Progress progressDialog;
    /**
     * Scratch values reused on each pass of the privilege loop in assign, so after it ends they
     * hold only the last entry's values.
     */
    String Turn,serviceID;
    Locale locale;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_category_scholastic_expenses);
        init();
        onClick();
    }

    private void init() {
        cardScholastic = findViewById(R.id.TheMinistryofEducation);
        cardExamFees = findViewById(R.id.ExamFees);
        toolbar = findViewById(R.id.toolbar_expenses);
        assign();
    }
    private void assign(){
        // Only the exact code "en" gets the arrow icon; every other code, including the default
        // "ar", gets the right-pointing one.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        progressDialog = new Progress(this);
        // Hide the services that are switched off in the saved privileges
        ArrayList<String> array = getListFromPreference();
        // Each saved entry is checked on its own, so a card stays visible unless some entry with
        // its ID maps to exactly "false". An empty set leaves both cards shown.
        for (int a = 0; a < array.size(); a++) {
            Turn = progressDialog.getString(array.get(a));
            // Strips every non-digit, so an entry like "svc217" gives "217". Digits elsewhere in
            // an entry join into a longer ID that matches neither card.
            serviceID = array.get(a).replaceAll("[^0-9]", "");
            if (serviceID.equals("217") && Turn.equals("false")) {
                cardScholastic.setVisibility(View.GONE);
            }else if (serviceID.equals("258") &&  Turn.equals("false")){
                cardExamFees.setVisibility(View.GONE);
            }
        }
    }
    public ArrayList<String> getListFromPreference() {
        SharedPreferences preferences = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> savedSet = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> arrayList = new ArrayList<>();
        // With no saved set the method returns an empty list rather than null, so assign can loop
        // without a check.
        if (savedSet != null)
            arrayList = new ArrayList<>(savedSet);
        return arrayList;
    }


    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryScholasticExpenses.this,Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        cardScholastic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryScholasticExpenses.this,InquiryExpenses.class);
                // This ID must match the one tested in assign for the same card, because
                // InquiryExpenses sends it to the server as ServiceId.
                intent.putExtra("serviceID","217");
                intent.putExtra("serviceName",getResources().getString(R.string.TheMinistryofEducation));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        cardExamFees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryScholasticExpenses.this,InquiryExpenses.class);
                intent.putExtra("serviceID","258");
                intent.putExtra("serviceName",getResources().getString(R.string.examFee));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }


    private void loadLanguage(){
        // Runs before setContentView in onCreate, so the layout and later getString calls resolve
        // in the saved language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode(){
        SharedPreferences preferences = getSharedPreferences("lang",MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        String code = preferences.getString("key_lang","ar");
        return code;
    }
}
