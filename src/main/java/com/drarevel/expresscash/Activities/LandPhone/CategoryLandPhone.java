/*
 * Shows a land-phone menu with two cards, one for paying a bill and one for a new line, and hides
 * either card when the stored privilege list switches it off. onCreate applies the saved language,
 * inflates the layout, then init reads the privilege keys and each key's flag from Progress before
 * onClick wires the cards and toolbar to their screens.
 */
package com.drarevel.expresscash.Activities.LandPhone;

import android.app.Activity;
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

public class CategoryLandPhone extends AppCompatActivity {
Toolbar toolbar;
CardView lin_newLine,line_landPhone;
Locale locale;
String Turn,serviceID;
Progress p;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_category_land_phone);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_cat_landPhone);
        lin_newLine = findViewById(R.id.newLine);
        line_landPhone = findViewById(R.id.LandPhoneBill);
        // English uses the plain arrow icon; any other saved code, including the default "ar",
        // gets the mirrored icon.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        }else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        p=new Progress(this);
        ArrayList<String> arrayList=getListFromPreference();
        // Each privilege key is reduced to its digits to find its service: for example a key
        // "serv78" gives "78", and with a flag of "false" the new-line card is hidden. Any other
        // flag or id leaves both cards visible, and set order does not matter because each key is
        // handled on its own.
        for(int i=0;i<arrayList.size();i++){
            Turn=p.getString(arrayList.get(i));
            // the service id is the digits contained in the privilege key
            serviceID=arrayList.get(i).replaceAll("[^0-9]", "");

            if(serviceID.equals("1")&& Turn.equals("false"))
                line_landPhone.setVisibility(View.GONE);
            else if(serviceID.equals("78")&& Turn.equals("false"))
                lin_newLine.setVisibility(View.GONE);
        }
    }

    private void onClick() {
toolbar.setNavigationOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // Each of the three listeners starts its target screen with the same clear-top and
        // clear-task flags.
        Intent intent = new Intent(CategoryLandPhone.this, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
});
line_landPhone.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(CategoryLandPhone.this, Land_phone_bill.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
});
lin_newLine.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(CategoryLandPhone.this, NewLineLand.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
});
    }

    /**
     * Sets the process default locale and this activity's resources to the saved code; it runs
     * before setContentView so the inflated layout picks up strings in that language.
     */
    private void loadLanguage() { // Loading Language Function
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads "key_lang" from the private "lang" store, falling back to "ar" when nothing is saved.
     */
    private String getLangCode() {  // Return The Language
        SharedPreferences prefs = getSharedPreferences("lang", Activity.MODE_PRIVATE);
        String lang_code = prefs.getString("key_lang", "ar");
        return lang_code;
    }
    /**
     * Copies the stored privilege set into a list; when no set is saved the list is empty, so init
     * hides neither card.
     */
    public ArrayList<String> getListFromPreference(){
        SharedPreferences pref = getSharedPreferences("pref_privilage",MODE_PRIVATE);
        Set<String> data = pref.getStringSet("arr_priviliage", null);
        ArrayList<String> arrayList=new ArrayList<>();
        if (data != null) {
            arrayList = new ArrayList<String>(data);
        }
        return arrayList;
    }
}
