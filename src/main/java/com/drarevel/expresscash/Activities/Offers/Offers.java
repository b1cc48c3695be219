/*
 * Fetches the offers list from a remote API and shows it in a vertical RecyclerView, opening a
 * detail screen for a tapped offer. assign reads the token and agent id from "userinfo", and
 * getSlider posts them only when the device is online; otherwise the progress view is hidden and a
 * toast is shown. On success each offer becomes an OffersModel in offersModelArrayList. The
 * adapter shows that list and Click indexes into it, so row positions and list indexes must match.
 */
package com.drarevel.expresscash.Activities.Offers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.adapter.OffersAdapter;
import com.drarevel.expresscash.model.OffersModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offers extends AppCompatActivity implements OffersAdapter.ClickOffer {

    /**
     * Progress view that stays visible until the request ends, whether it succeeds or fails.
     */
    LinearLayout linProgress;
    String token, userID, userName;
    SharedPreferences preferences;
    ArrayList<OffersModel> offersModelArrayList;
    RecyclerView OffersRecycle;
    OffersAdapter offersAdapter;
    Toolbar toolbar;
    Locale locale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_offers);
        init();
        onClick();
    }

    private void init() {
        OffersRecycle = findViewById(R.id.recycleOffers);
        linProgress = findViewById(R.id.linProgressHome);
        toolbar = findViewById(R.id.toolbarOffers);
        assign();
    }


    private void assign() {
        offersModelArrayList = new ArrayList<>();
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing values fall back to "0" and are sent as they are.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        userName = preferences.getString("userName", "0");
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        }else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getSlider();
        } else {
            linProgress.setVisibility(View.GONE);
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Offers.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }
    private void getSlider() {
        // A new queue is built for each call over HurlStack with the socket factory from
        // SecureConnection; both listeners stop it once the single request has finished.
        RequestQueue queue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject params = new JSONObject();
        try {
            params.put("SecretKey", token);
            params.put("AgentId", userID);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** json err", e.toString());
        }
        // The JSON params form the POST body; a JSONException while building them is only logged,
        // so the request goes out with whatever fields were set.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://app-host.example/api/Offers/GetAll", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue.stop();
                try {
                    linProgress.setVisibility(View.GONE);
                    OffersRecycle.setVisibility(View.VISIBLE);
                    // Only a "Success" value fills the list; any other value leaves the recycler
                    // shown but empty, with no message.
                    if(response.getString("Response").equals("Success")){
                        JSONArray offers=response.getJSONArray("Offers");
                        // Each image name is appended to the DepositsPhoto base URL. A missing
                        // Title, ImgUrl or Details field throws and ends the loop before any
                        // adapter is set, so offers parsed before it are not shown.
                        for (int i = 0; i < offers.length(); i++) {
                            OffersModel offersModel=new OffersModel();
                            JSONObject jsonObject=offers.getJSONObject(i);
                            String Title=jsonObject.getString("Title");
                            String ImageUrl=jsonObject.getString("ImgUrl");
                            String Details=jsonObject.getString("Details");
                            offersModel.setDetails(Details);
                            offersModel.setImage("https://app-host.example/DepositsPhoto/"+ImageUrl);
                            offersModel.setTitle(Title);
                            offersModelArrayList.add(offersModel);
                        }
                        // The adapter receives the same list object, so the index passed to Click
                        // maps straight back to the tapped model.
                        offersAdapter=new OffersAdapter(Offers.this, offersModelArrayList);
                        offersAdapter.setListner(Offers.this);
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(Offers.this,LinearLayoutManager.VERTICAL,false);
                        OffersRecycle.setLayoutManager(mLayoutManager);
                        OffersRecycle.setAdapter(offersAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                linProgress.setVisibility(View.GONE);

                Log.e("** err api version", error.toString());
                // The check matches exact classes, so a subclass of TimeoutError or ServerError
                // gets the generic retry message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Offers.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Offers.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Offers.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        queue.add(objectRequest);

    }

    @Override
    public void Click(int index) {
        Intent intent_offer = new Intent(Offers.this, OffersDetails.class);
        intent_offer.putExtra("ImageUrl", offersModelArrayList.get(index).getImage());
        intent_offer.putExtra("Title", offersModelArrayList.get(index).getTitle());
        intent_offer.putExtra("Details", offersModelArrayList.get(index).getDetails());
        startActivity(intent_offer);
    }



    /**
     * Runs before setContentView so the layout inflates in the saved language.
     */
    private void loadLanguage() { // Loading Language Function
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {  // Return The Language
        SharedPreferences prefs = getSharedPreferences("lang", Activity.MODE_PRIVATE);
        String lang_code = prefs.getString("key_lang", "ar");
        return lang_code;
    }

}
