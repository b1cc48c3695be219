/*
 * Reseller services menu: five cards each open Navigation_List with a different value under the
 * "k" extra, and a bottom SpaceNavigationView leads to Home, Profile or this same screen. onCreate
 * applies the saved language before inflating the layout. init then binds the views and sets the
 * back icon, onClick wires the toolbar and the cards, and set_Bottom_Nav builds the bottom bar
 * from the saved instance state. No network calls are made, and the only stored value read is the
 * "lang" preference.
 */
package com.drarevel.expresscash.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceOnClickListener;
import com.drarevel.expresscash.R;

import java.util.Locale;

public class ResellerServices extends AppCompatActivity {
    /**
     * Every card is bound in init and given a listener in onClick; a missing view id would make
     * onClick throw.
     */
    CardView cardView_creditAgent,cardView_newCenter,cardView_TransferCredit,cardUpload,cardView_AddTicket;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the inflated layout uses resources for the saved
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_reseller_services);
        init();
        onClick();
        set_Bottom_Nav(savedInstanceState);
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_profileUser);
        cardView_creditAgent = findViewById(R.id.agentCredit);
        cardView_newCenter = findViewById(R.id.newCenter);
        cardView_TransferCredit = findViewById(R.id.Credit_transfer);
        cardUpload = findViewById(R.id.uploadReceipt);
        cardView_AddTicket = findViewById(R.id.addTicket);
        assign();
    }

    private void assign() {
        // "en" selects arrow; every other code, including the default "ar", selects right__arrow.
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
                Intent intent = new Intent(ResellerServices.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // The five card listeners differ only in the "k" value: uploadRec, openTicket,
        // creditAgent, AddAgent and transferCredit.
        cardUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ResellerServices.this,Navigation_List.class);
                intent.putExtra("k","uploadRec");
                startActivity(intent);
            }
        });

        cardView_AddTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ResellerServices.this,Navigation_List.class);
                intent.putExtra("k","openTicket");
                startActivity(intent);
            }
        });

        cardView_creditAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ResellerServices.this,Navigation_List.class);
                intent.putExtra("k","creditAgent");
                startActivity(intent);
            }
        });

        cardView_newCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ResellerServices.this, Navigation_List.class);
                intent.putExtra("k","AddAgent");
                startActivity(intent);
            }
        });

        cardView_TransferCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ResellerServices.this, Navigation_List.class);
                intent.putExtra("k","transferCredit");
                startActivity(intent);
            }
        });
    }


    /**
     * Replaces the default locale for the whole process as well as this activity's resource
     * configuration.
     */
    private void loadLanguage(){
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());

    }


    /**
     * Returns "ar" when no language has been stored.
     */
    private String getLangCode(){
        SharedPreferences preferences = getSharedPreferences("lang",MODE_PRIVATE);
        return preferences.getString("key_lang","ar");

    }

    public void set_Bottom_Nav(Bundle savedInstanceState) {
        SpaceNavigationView spaceNavigationView = findViewById(R.id.space);
        // Receives the same Bundle as onCreate and is called before any items are added.
        spaceNavigationView.initWithSaveInstanceState(savedInstanceState);

        // Items are indexed in the order they are added: 0 is the menu icon and 1 is the user
        // icon, which the click handlers below rely on.
        spaceNavigationView.addSpaceItem(new SpaceItem("", R.drawable.white_menu));
        spaceNavigationView.addSpaceItem(new SpaceItem("", R.drawable.white_user));
        spaceNavigationView.setCentreButtonColor(getResources().getColor(R.color.secondColor));
        spaceNavigationView.setCentreButtonIcon(R.drawable.white_home);
        spaceNavigationView.setActiveCentreButtonIconColor(getResources().getColor(R.color.white));

        spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                Intent intent     =  new Intent(ResellerServices.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);



            }


            @Override
            public void onItemClick(int itemIndex, String itemName) {
                // Logs the tapped index for debugging only; it does not affect navigation.
                Log.e("** index",itemIndex+"" );

                // Index 1 (the user icon) opens Profile; every other index, here only 0, restarts
                // this activity.
                if (itemIndex==1){
                    Intent intent     =  new Intent(ResellerServices.this, Profile.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
                else{
                    Intent intent     =  new Intent(ResellerServices.this, ResellerServices.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);


                }



            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {
                // A reselected item follows the same index mapping as a first click, so tapping it
                // again repeats the navigation.
                if (itemIndex==1){
                    Intent intent     =  new Intent(ResellerServices.this, Profile.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
                else{
                    Intent intent     =  new Intent(ResellerServices.this, ResellerServices.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);


                }

            }


        });


    }
}
