/*
 * Shows the main service menu as a single-column list and opens the matching service screen when
 * an entry is tapped. getAllItemList builds fourteen HomeModel entries with localized titles and
 * icons. init hands them, with the screen width, to adapter_recycle_home and registers this
 * activity as its click listener, so taps arrive in click with the tapped position. Because the
 * position is the list index, the order of entries in getAllItemList and the branches in click
 * must stay in step. The stored language is applied before the layout is inflated, and the toolbar
 * arrow finishes the activity.
 */
package com.drarevel.expresscash.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.Activities.Advertisment.Broker;
import com.drarevel.expresscash.Activities.AirCharge.CategoryAirCharge;
import com.drarevel.expresscash.Activities.Channels.ChanelCategory;
import com.drarevel.expresscash.Activities.ChargeCards.CategoryChargeCards;
import com.drarevel.expresscash.Activities.CompanyInvoices.CompanyInvoice;
import com.drarevel.expresscash.Activities.FinancialTransaction.Financial_transactions_category;
import com.drarevel.expresscash.Activities.GeneralFacilities.GeneralFacilitiesCompanies;
import com.drarevel.expresscash.Activities.Gigat.AddGigatEnquiry;
import com.drarevel.expresscash.Activities.InternetBills.Internet_bills_categories;
import com.drarevel.expresscash.Activities.LandPhone.CategoryLandPhone;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.adapter.adapter_recycle_home;
import com.drarevel.expresscash.model.HomeModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements adapter_recycle_home.Click_Item so the adapter can report taps back to click.
 */
public class Services extends AppCompatActivity implements adapter_recycle_home.Click_Item {
    adapter_recycle_home adapter;
    RecyclerView recycle_home;
    ArrayList<HomeModel> homeModel;
    Toolbar toolbar;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //--------------   set Language
        loadLanguage();
        // Inflated after loadLanguage so the getString calls made later in getAllItemList resolve
        // in the stored language.
        setContentView(R.layout.activity_services);
        init();
        // init must run first because it assigns toolbar. The listener closes this screen with
        // finish() and starts no other activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void init() {
        // Reads the default display's size in pixels. The width is passed to the adapter.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        recycle_home = findViewById(R.id.recycle_home);
        toolbar = findViewById(R.id.toolbar_services);
        // Any stored code other than "en", including the "ar" default, gets right__arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        setSupportActionBar(toolbar);
        homeModel = getAllItemList();
        // A GridLayoutManager with span count 1 and vertical orientation lays the entries out one
        // per row in a single column.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recycle_home.setLayoutManager(linearLayoutManager);
        adapter = new adapter_recycle_home(this, homeModel, width);
        recycle_home.setAdapter(adapter);
        // Registers this activity so the adapter can forward taps to click with the tapped index.
        adapter.setlistner(this);
    }

    private ArrayList<HomeModel> getAllItemList() {
        // The index in this list is the position click receives. For example, entry 4
        // (mobile_bills) maps to the Mobile_bills branch, and entry 13 (channels) maps to
        // ChanelCategory. Adding or reordering entries here needs the same change in click.
        ArrayList<HomeModel> allItems = new ArrayList<>();
        allItems.add(new HomeModel(getResources().getString(R.string.Air_charging),R.drawable.white_air_charge));
        allItems.add(new HomeModel(getResources().getString(R.string.Shipping_Cards),R.drawable.white_charg_card));
        allItems.add(new HomeModel(getResources().getString(R.string.land_Phone_Bill), R.drawable.white_land_phone));
        allItems.add(new HomeModel(getResources().getString(R.string.internet_bills),R.drawable.white_internet));
        allItems.add(new HomeModel(getResources().getString(R.string.mobile_bills), R.drawable.white_mobile_bill));
        allItems.add(new HomeModel(getResources().getString(R.string.Donations),R.drawable.white_donation));
        allItems.add(new HomeModel(getResources().getString(R.string.administrative_Development_Services), R.drawable.white_service_support));
        allItems.add(new HomeModel(getResources().getString(R.string.Subscriptions_and_announcements_Broker),R.drawable.white_advs));
        allItems.add(new HomeModel(getResources().getString(R.string.electricity_Bills), R.drawable.white_billelec));
        allItems.add(new HomeModel(getResources().getString(R.string.Financial_transactions), R.drawable.white_finace));
        allItems.add(new HomeModel(getResources().getString(R.string.companyInvoices), R.drawable.company_white));
        allItems.add(new HomeModel(getResources().getString(R.string.add_gigat), R.drawable.addgigat));
        allItems.add(new HomeModel(getResources().getString(R.string.add_subscription), R.drawable.subscripe));
        allItems.add(new HomeModel(getResources().getString(R.string.channels), R.drawable.satellite));

        return allItems;
    }

    @Override
    public void click(int position) {
        // Positions 0 to 13 each start one screen with the clear-top and clear-task flags. Any
        // other position matches no branch, and nothing happens.
        if (position == 0) {
            Intent intent = new Intent(this, CategoryAirCharge.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 1) {
            Intent intent = new Intent(this, CategoryChargeCards.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 2) {
            Intent intent = new Intent(this, CategoryLandPhone.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 3) {
            Intent intent = new Intent(this, Internet_bills_categories.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        } else if (position == 4) {
            Intent intent = new Intent(this, Mobile_bills.class);
            // Sends keyCheck "false" and no keyType, whereas Result reopens this screen with
            // keyCheck "true" and a keyType.
            intent.putExtra("keyCheck", "false");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 5) {
            Intent intent = new Intent(this, Donations.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 6) {
            Intent intent = new Intent(this, administrative_services.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 7) {
            Intent intent = new Intent(this, Broker.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 8) {
            Intent intent = new Intent(this, GeneralFacilitiesCompanies.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 9) {
            Intent intent = new Intent(this, Financial_transactions_category.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else if (position == 10){
            // Index 10 pairs with the companyInvoices entry, the eleventh item added in
            // getAllItemList.
            Intent intent = new Intent(this, CompanyInvoice.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 11) {
            // Index 11 pairs with the add_gigat entry and opens AddGigatEnquiry.
            Intent intent = new Intent(this, AddGigatEnquiry.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        }else if (position == 12) {
            Intent intent = new Intent(this, AddSupscription.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        } else if (position == 13) {
            // Index 13 is the last one in use and pairs with the channels entry, the fourteenth
            // item.
            Intent intent = new Intent(this, ChanelCategory.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    //--------------   set Language
    private void loadLanguage() {
        // The saved code becomes the default Locale and is written into the resource
        // configuration, so getString calls made afterwards use it.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // Uses the private "lang" preferences and key "key_lang", falling back to "ar".
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }
}
