/*
 * Lists the companies of one bill category and opens the enquiry screen for the tapped company.
 * onCreate reads billsID and billsName from the intent, applies the fallback category when billsID
 * is missing, sets the toolbar title, and calls getGeneralCompanies with the category id and the
 * stored key and id, but only when online. The reply fills a name list whose positions match the
 * captured company list. A tap sends the company's name and id, together with the category, to
 * GeneralFacilitiesEnquiry. The invalid-key reply resets the session and reopens Login.
 */
package com.drarevel.expresscash.Activities.GeneralFacilities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Model2.GeneralServices.GeneralServicesList;
import com.drarevel.expresscash.Model2.GeneralServices.List;
import com.drarevel.expresscash.Network.Service;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The companies of one bill category (billsID, billsName); a company opens
 * GeneralFacilitiesEnquiry. Opened with no category (Services' electricity tile, Result after an
 * electricity bill, whose keyR is the billsID "25") it shows the electricity category.
 */
public class GeneralFacilitiesCompanies extends AppCompatActivity {

    Toolbar toolbar;
    ListView listView;
    Progress progressDialog;
    SharedPreferences preferences;
    /**
     * billsID and billsName are kept as fields because every company tap forwards them unchanged.
     */
    String token, userID, billsID, billsName;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_general_facilities_companies);

        toolbar = findViewById(R.id.toolbar_gfCompanies);
        listView = findViewById(R.id.list_gfCompanies);
        progressDialog = new Progress(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        // "0" is the default when no session is stored, and it is sent as is.
        userID = preferences.getString("userid", "0");
        billsID = getIntent().getStringExtra("billsID");
        billsName = getIntent().getStringExtra("billsName");
        // Only billsID decides the fallback; a billsName that arrives without a billsID is
        // replaced by the electricity title.
        if (billsID == null) {
            billsID = "25";
            billsName = getResources().getString(R.string.electricity_Bills);
        }
        // Set after the fallback, so the electricity title is used when the intent carried no
        // category.
        toolbar.setTitle(billsName);

        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        // Back goes straight to Home, not to the category list.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GeneralFacilitiesCompanies.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Offline at creation means no request and an empty list; the screen does not retry later.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            progressDialog.showProgress(true);
            getCompanies();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void getCompanies() {
        // The category id goes first, ahead of the agent's key and id.
        Service.getService().creatRetrofite().getGeneralCompanies(billsID, token, userID).enqueue(new Callback<GeneralServicesList>() {
            @Override
            public void onResponse(Call<GeneralServicesList> call, Response<GeneralServicesList> response) {
                // Hidden first so every branch below ends without a spinner.
                progressDialog.hideProgress();
                if (response.isSuccessful() && response.body() != null) {
                    if ("Success".equals(response.body().getResponse())) {
                        // Final for the click listener; names follows the same order, so row i
                        // maps to companies entry i.
                        final ArrayList<List> companies = response.body().getList();
                        ArrayList<String> names = new ArrayList<>();
                        for (int i = 0; i < companies.size(); i++) {
                            names.add(companies.get(i).getServiceName());
                        }
                        listView.setAdapter(new ArrayAdapter<>(GeneralFacilitiesCompanies.this, android.R.layout.simple_list_item_1, names));
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(GeneralFacilitiesCompanies.this, GeneralFacilitiesEnquiry.class);
                                // The company name becomes the enquiry's title and its id the
                                // serviceID; the category is passed along beside them.
                                intent.putExtra("title", companies.get(position).getServiceName());
                                intent.putExtra("serviceID", companies.get(position).getServiceId());
                                intent.putExtra("billsID", billsID);
                                intent.putExtra("billsName", billsName);
                                startActivity(intent);
                            }
                        });
                    } else if ("Invalied SecretKey ".equals(response.body().getMessage())) {
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        // Login opens in a new task that clears the stack, so back cannot reach
                        // this list.
                        Intent intent = new Intent(GeneralFacilitiesCompanies.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(GeneralFacilitiesCompanies.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached for a non-2xx status or an empty body.
                    Toast.makeText(GeneralFacilitiesCompanies.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<GeneralServicesList> call, Throwable t) {
                // Any failure, including a timeout, shows the same generic text.
                Log.e("** err companies", t.toString());
                progressDialog.hideProgress();
                Toast.makeText(GeneralFacilitiesCompanies.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Applies the saved language to the JVM default locale and to the resources before the layout
     * is inflated.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads "key_lang" from the "lang" preferences, falling back to "ar"; it also chooses the
     * toolbar arrow.
     */
    private String getLangCode() {
        return getSharedPreferences("lang", MODE_PRIVATE).getString("key_lang", "ar");
    }
}
