/*
 * Shows one offer's image, title and details, taken from the extras Offers puts in the intent,
 * under a page title read from resources. assign reads the extras, sets the back arrow for the
 * saved language, wires the toolbar and then fills the views. The toolbar leads to Home rather
 * than back to the offers list.
 */
package com.drarevel.expresscash.Activities.Offers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.R;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class OffersDetails extends AppCompatActivity {
TextView detailsOffer,TitleTx,TitleOffer;
ImageView ImageOffer;
String ImageUrl,Title,Details;
Toolbar toolbar;
private Locale locale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_offers_details);
        init();
    }
    private void init(){
     ImageOffer=findViewById(R.id.Offer_Image);
     TitleOffer=findViewById(R.id.Title_Offer);
     detailsOffer=findViewById(R.id.DetailsOffer);
     toolbar=findViewById(R.id.toolbar_home);
     TitleTx=findViewById(R.id.Title);
     assign();
    }
    private void assign() {
        // These extras come from Offers.Click; a missing one gives null here.
        ImageUrl =getIntent().getStringExtra("ImageUrl");
        Title =getIntent().getStringExtra("Title");
        Details =getIntent().getStringExtra("Details");

        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        OnClick();
        setData();
    }

    private void OnClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OffersDetails.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void setData() {
        // The heading is the localized offers string, so it follows the locale set in
        // loadLanguage.
        TitleTx.setText(getResources().getString(R.string.offers));
        // Picasso loads the image from the full URL built by Offers and places it into the image
        // view once it arrives, without blocking this method.
        Picasso.with(OffersDetails.this).load(ImageUrl).into(ImageOffer);
        TitleOffer.setText(Title);
        detailsOffer.setText(Details);
    }
    /**
     * Must run before setContentView so the inflated views pick up the saved language.
     */
    private void loadLanguage() { // Loading Language Function
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Returns the saved language code, or "ar" when none is stored.
     */
    private String getLangCode() {  // Return The Language
        SharedPreferences prefs = getSharedPreferences("lang", Activity.MODE_PRIVATE);
        String lang_code = prefs.getString("key_lang", "ar");
        return lang_code;
    }
}
