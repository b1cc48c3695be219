/*
 * Hosts the donation services behind one menu layout and one fragment container in the same
 * activity. Tapping an entry hides the menu and swaps a fragment into the container, with
 * Donations registered as that fragment's listener. Every back callback removes whatever fragment
 * is in the container and shows the menu again. Three entries open their own fragment classes,
 * while four share frg_donation_total and differ only by the service id and label passed as
 * arguments.
 */
package com.drarevel.expresscash.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.drarevel.expresscash.R;
import com.drarevel.expresscash.fragments.Donations.frg_beit_Zakah;
import com.drarevel.expresscash.fragments.Donations.frg_donation_egypt;
import com.drarevel.expresscash.fragments.Donations.frg_donation_total;
import com.drarevel.expresscash.fragments.Donations.frg_food_Bank;

import java.util.Locale;

/**
 * Menu of the donation services; each opens its fragment here, and each fragment's back returns
 * to this menu. Services 178-181 have a list of donation types in frg_donation_total.
 */
public class Donations extends AppCompatActivity implements frg_beit_Zakah.Click_beitZakah, frg_donation_egypt.Click_Egypt,
        frg_food_Bank.Click_Foodbank, frg_donation_total.Click_totalDonation {

    Toolbar toolbar;
    LinearLayout menu;
    TextView beitZakah, egypt, foodBank, magdy, shefa, resala, masr;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the menu labels are inflated in the saved language.
        loadLanguage();
        setContentView(R.layout.activity_donations);

        toolbar = findViewById(R.id.toolbar_donations);
        menu = findViewById(R.id.donations_menu);
        beitZakah = findViewById(R.id.donations_beitZakah);
        egypt = findViewById(R.id.donations_egypt);
        foodBank = findViewById(R.id.donations_foodBank);
        magdy = findViewById(R.id.donations_magdy);
        shefa = findViewById(R.id.donations_shefa);
        resala = findViewById(R.id.donations_resala);
        masr = findViewById(R.id.donations_masr);

        // English gets the arrow drawable; any other language code, including the default "ar",
        // gets right__arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back goes to Home rather than the previous screen; CLEAR_TOP
                // finishes the activities above an existing Home in the task.
                Intent intent = new Intent(Donations.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        beitZakah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frg_beit_Zakah fragment = new frg_beit_Zakah();
                fragment.setListener(Donations.this);
                show(fragment);
            }
        });
        egypt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frg_donation_egypt fragment = new frg_donation_egypt();
                fragment.setListener(Donations.this);
                show(fragment);
            }
        });
        foodBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frg_food_Bank fragment = new frg_food_Bank();
                fragment.setListener(Donations.this);
                show(fragment);
            }
        });
        magdy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry's own label becomes the fragment's ServiceName, so the fragment shows
                // the text that was tapped; the id goes as a string.
                showTotal("178", magdy.getText().toString());
            }
        });
        shefa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTotal("179", shefa.getText().toString());
            }
        });
        resala.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTotal("180", resala.getText().toString());
            }
        });
        masr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTotal("181", masr.getText().toString());
            }
        });
    }

    /**
     * Packs ServiceID, ServiceName and hasChildren (always true here) into the arguments of a new
     * frg_donation_total and registers this activity as its back listener.
     */
    private void showTotal(String serviceID, String serviceName) {
        Bundle bundle = new Bundle();
        bundle.putString("ServiceID", serviceID);
        bundle.putString("ServiceName", serviceName);
        bundle.putBoolean("hasChildren", true);
        frg_donation_total fragment = new frg_donation_total();
        fragment.setArguments(bundle);
        fragment.setListener(this);
        show(fragment);
    }

    /**
     * The menu and the container share the screen, so the menu is hidden first; replace drops any
     * fragment already shown, leaving at most one service open.
     */
    private void show(Fragment fragment) {
        menu.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.donations_container, fragment).commit();
    }

    /**
     * The container can be empty here, so the fragment is looked up and removed only when present;
     * the menu becomes visible in either case.
     */
    private void showMenu() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.donations_container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        menu.setVisibility(View.VISIBLE);
    }

    /**
     * All four back callbacks end the same way, whichever service fragment was open.
     */
    @Override
    public void clickBack_beitZaka() {
        showMenu();
    }

    @Override
    public void clickBack_Egypt() {
        showMenu();
    }

    @Override
    public void clickBack_Foodbank() {
        showMenu();
    }

    @Override
    public void clickBack_totalDonation() {
        showMenu();
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads "key_lang" from the "lang" preferences, "ar" when nothing is saved; used both for the
     * locale and for choosing the toolbar arrow.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }
}
