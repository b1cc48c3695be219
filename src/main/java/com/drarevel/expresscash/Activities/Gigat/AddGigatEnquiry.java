/*
 * Runs a two-step enquiry for service 35: the agent picks an area code from a fixed list and types
 * a number, fetches the packages for that line, then asks the gateway for an invoice on the chosen
 * package and opens AddGigatPay with the returned amounts. The choose-charge-type button calls
 * getDataPackages, which fills packagesArrayList, locks the phone and area inputs, and reveals the
 * package spinner and add button. The add button validates the inputs and calls getInvoice. Both
 * requests share one Volley queue and the token and userID read from preferences in assign, so
 * assign must run before either button is used.
 */
package com.drarevel.expresscash.Activities.Gigat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.model.CustomSpinnerAdapter;
import com.drarevel.expresscash.model.Packages;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGigatEnquiry extends AppCompatActivity {

    /**
     * spinner_gov lists the fixed area codes from setDataGov, and spinner_type is only filled
     * after a successful package fetch.
     */
    Spinner spinner_gov,spinner_type;
    CustomSpinnerAdapter spinnerGovAdapter,spinnerTypeAdapter;

    //toolbar
    Toolbar toolbar;

    //btns
    Button btn_add,btn_choose_chargeType;
    /**
     * Container for the whole form; assign hides it when the service-35 privilege flag is "false".
     */
    ScrollView layoutGigat;

    //Text
    TextView texttypeCharge;

    // arr
    ArrayList arr_gov;
    /**
     * Package names for the spinner and the matching Packages objects, built in the same loop so
     * index i in one matches index i in the other.
     */
    ArrayList<String>arrStringPackages;
    ArrayList<Packages>packagesArrayList;

    //et

    EditText edit_phone;

    //progress dialog

    Progress progressDialog,progressPackages;

    //volley

    RequestQueue requestQueue;

    //sharedpref
    SharedPreferences preferences;
    /**
     * Turn and serviceID hold the privilege flag and service number from the last loop step in
     * assign, and token and userID fall back to "0" when no login was stored.
     */
    String token,Turn,serviceID,userID;

    //texts
    String gov,phone,shippingValue,phoneNum;

    //lang
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadLanguage runs before setContentView so the layout inflates with the saved locale's
        // strings and direction, and init runs before onClick because the listeners use the views
        // that init looks up.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_add_gigat_enquiry);
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so no more queued requests are processed once
        // the activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_addGigat);
        spinner_gov = findViewById(R.id.spinner_gov_gigat);
        spinner_type = findViewById(R.id.spinner_type);
        edit_phone = findViewById(R.id.tel_gigat);
        btn_add = findViewById(R.id.btn_gigat);
        layoutGigat = findViewById(R.id.layoutGigat);
        btn_choose_chargeType = findViewById(R.id.choose_chargeType);
        texttypeCharge = findViewById(R.id.texttypeCharge);
        // assign needs the views found above, for example the toolbar for its icon and layoutGigat
        // for hiding.
        assign();
    }

    private void assign() {
        progressDialog = new Progress(this);
        progressPackages = new Progress(this);
        // Every request in this screen goes through this queue, whose HurlStack uses the socket
        // factory from SecureConnection.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null,
                SecureConnection.createSslSocketFactory()));
        // English gets one arrow drawable and every other language, including the default "ar",
        // gets the mirrored one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        setDataGov();
        spinnerGovAdapter = new CustomSpinnerAdapter(this,arr_gov);
        spinner_gov.setAdapter(spinnerGovAdapter);

        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // Each stored privilege entry is a key whose digits give the service number; its value is
        // read through progressDialog.getString.
        ArrayList<String> numItemPriv = getListFromPreference();

        for (int i = 0; i < numItemPriv.size(); i++) {
            Turn = progressDialog.getString(numItemPriv.get(i));
            // Removing every non-digit turns a key such as "service35" into "35", so only the
            // number is compared.
            serviceID = numItemPriv.get(i).replaceAll("[^0-9]", "");

            // hide the form when service 35 is disabled for this agent
            if (serviceID.equals("35")) {
                if (Turn.equals("false")) {
                    layoutGigat.setVisibility(View.GONE);
                }
            }
        }
    }

    private void onClick(){

        btn_choose_chargeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // gov and phone are saved in fields here because getDataPackages builds its URL
                // from them, not from the views.
                if(AppStatus.getInstance(getApplicationContext()).isOnline()){
                    // For "66 - Port Said" getNum gives "66", which becomes one URL path segment.
                    gov = getNum(spinner_gov.getSelectedItem().toString());
                    phone = edit_phone.getText().toString();
                    progressPackages.showProgress(false);
                    getDataPackages();
                }else {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v){

                // The button fades to 40% and, after 100 ms, returns to full opacity in the same
                // posted task that runs the checks, so the press feedback shows before any dialog
                // or toast.
                v.animate().alpha(0.4f).setDuration(100).start();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().alpha(1).setDuration(100).start();
                        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                            if(edit_phone.getText().toString().isEmpty()){
                                Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                            }
                            else if (spinner_type.getSelectedItemPosition() < 0) {
                                Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // Making the button unclickable stops a second invoice request
                                // while one is pending, and every branch of getInvoice's callbacks
                                // except the invalid-key logout turns it back on.
                                btn_add.setClickable(false);
                                progressDialog.showProgress(true);
                                // The selected item id is used as an index into packagesArrayList,
                                // which only exists after getDataPackages succeeded; the add
                                // button is hidden until then.
                                shippingValue = packagesArrayList.get(Integer.parseInt(spinner_type.getSelectedItemId()+"")).getValue();
                                // The number gets a leading zero and the area code, so "66 - Port
                                // Said" with "1234567" becomes "066-1234567".
                                phoneNum = "0"+getNum(spinner_gov.getSelectedItem().toString())+"-"+edit_phone.getText().toString();
                                getInvoice(phoneNum,shippingValue);
                            }
                        } else {
                            Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 100);
            }
        });

        btn_add.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // ACTION_DOWN dims the button; after ACTION_UP the default branch also runs and
                // sets alpha back to 1 at once, as it does for moves and cancels.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        view.animate().alpha(.40f).setDuration(100).start();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        view.animate().alpha(1).setDuration(100).start();
                    }
                    default: {
                        view.setAlpha(1);
                        break;
                    }
                }

                // Returning false leaves the event unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddGigatEnquiry.this, Home.class);
                // CLEAR_TOP with SINGLE_TOP brings back an existing Home instance and closes the
                // activities above it rather than stacking a new Home.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
        });
    }

    private void loadLanguage() {
        // updateConfiguration changes this activity's resources in place, and Locale.setDefault
        // also affects locale-sensitive formatting elsewhere in the process.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // With no saved choice the language is "ar", which is why assign treats anything but "en"
        // as the mirrored case.
        return preferences.getString("key_lang", "ar");
    }

    /**
     * Sends the agent credentials, service 35 and the formatted phone as the JSON body, with the
     * package value as a query parameter, and on "Success" either opens the payment screen or
     * shows the server message depending on BalancePayable.
     */
    private void getInvoice(final String phone, String shhipping_val) {
        JSONObject object = new JSONObject();
        // A JSONException here only skips the remaining put calls, so the request is still sent
        // with whatever fields were added.
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", "35");
            object.put("Phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String url = "https://gateway.example/api/v2/InqueryMobServices/GetInvoce?shhipping_val="+shhipping_val;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String res;
                try {

                    res = response.getString("Response");
                    if (res.equals("Success")) {
                        String message = response.getString("Message");
                        String AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        String ServiceCost = response.getString("ServiceCost");
                        String Commission = response.getString("Commission");
                        String EndUserPay = response.getString("EndUserPay");
                        // getBoolean throws when the field is missing or not boolean, which goes
                        // to the catch block below and shows the retry toast.
                        Boolean BalancePayable = Boolean.valueOf(response.getBoolean("BalancePayable"));
                        if(BalancePayable){
                            btn_add.setClickable(true);
                            progressDialog.hideProgress();
                            // The amounts are passed on as the strings the server sent, with the
                            // formatted phone such as "066-1234567".
                            Intent intent = new Intent(AddGigatEnquiry.this,AddGigatPay.class);
                            intent.putExtra("AmountInServiceProvider",AmountInServiceProvider);
                            intent.putExtra("ServiceCost",ServiceCost);
                            intent.putExtra("Commission",Commission);
                            intent.putExtra("EndUserPay",EndUserPay);
                            intent.putExtra("phone",phone);
                            startActivity(intent);

                        }else {
                            Toast.makeText(AddGigatEnquiry.this, message, Toast.LENGTH_LONG).show();
                            progressDialog.hideProgress();
                            btn_add.setClickable(true);

                        }



                    } else if (res.equals("Error")) {

                        String message = response.getString("Message");
                        // Only this exact message, including its trailing space, counts as a bad
                        // key; any other error text is just shown to the agent.
                        if (message.equals("Invalied SecretKey ")) {

                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            // Overwriting the stored token and id with "x" and the credit with "0"
                            // logs the agent out before opening Login.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(AddGigatEnquiry.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(i);
                        } else {
                            Toast.makeText(AddGigatEnquiry.this, message, Toast.LENGTH_LONG).show();
                            progressDialog.hideProgress();
                            btn_add.setClickable(true);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hideProgress();
                    btn_add.setClickable(true);
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btn_add.setClickable(true);

                progressDialog.hideProgress();

                // Matching on the exact class means a subclass of TimeoutError or ServerError
                // falls to the general retry message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
                Log.e("** err", error.toString());
            }
        });
        // Allows 40 seconds for a reply; with a retry count below zero Volley makes no further
        // attempt, so a timeout goes straight to the error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                40000,
                -1,
                0.0f));

        requestQueue.add(jsonObjectRequest);

    }

    private void setDataGov(){

        // Each entry is "code - name", and getNum keeps only the code, so the order here only sets
        // the spinner order.
        arr_gov = new ArrayList();

        arr_gov.add("84 - Fayoum");
        arr_gov.add("2 - Cairo");
        arr_gov.add("18 - Badrasheen");
        arr_gov.add("86 - Menia");
        arr_gov.add("66 - Port Said");
        arr_gov.add("96 - Quina");
        arr_gov.add("95 - Luxor");
        arr_gov.add("92 - Wadi");
        arr_gov.add("69 - South");
        arr_gov.add("40 - Gharbia");
        arr_gov.add("3 - Alex");
        arr_gov.add("13 - Qaliobia");
        arr_gov.add("15 - El3sher Men Ramadan");
        arr_gov.add("62 - Suez");
        arr_gov.add("93 - souhag");
        arr_gov.add("82 - Beni Souif");
        arr_gov.add("65 - Red Sea");
        arr_gov.add("50 - Daqahlia");
        arr_gov.add("57 - Damietta");
        arr_gov.add("47 - Kafr El - Sheikh");
        arr_gov.add("88 - Assiut");
        arr_gov.add("97 - Aswan");
        arr_gov.add("64 - Ismalia");
        arr_gov.add("46 - Marsa Matrouh");
        arr_gov.add("48 - Menoufia");
        arr_gov.add("68 - North Sinai");
        arr_gov.add("45 - Behira");
        arr_gov.add("55 - Sharkia");

    }

    private void getDataPackages(){

        // Token, user id, area code and phone are joined as raw path segments, so a phone
        // containing "/" or spaces changes the path.
        String url = "https://gateway.example/api/InqueryServices/GetTeDataPackages/" + token + "/" + userID + "/" + gov + "/" + phone;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String res;
                    res = response.getString("Response");
                    if (res.equals("Success")) {

                        JSONArray jsonArray = response.getJSONArray("Packages");
                        // The lists are rebuilt on every success, so an earlier fetch never leaves
                        // stale packages behind.
                        arrStringPackages = new ArrayList<>();
                        packagesArrayList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++){

                            JSONObject packageJson = jsonArray.getJSONObject(i);
                            Packages packages = new Packages();
                            packages.setName(packageJson.getString("Name"));
                            // The field is read as lowercase "value" while the name is read as
                            // "Name", so the server must send exactly these keys.
                            packages.setValue(packageJson.getString("value"));
                            arrStringPackages.add(packageJson.getString("Name"));
                            packagesArrayList.add(packages);
                        }

                        spinnerTypeAdapter = new CustomSpinnerAdapter(AddGigatEnquiry.this,arrStringPackages);
                        spinner_type.setAdapter(spinnerTypeAdapter);
                        progressPackages.hideProgress();
                        // Locking the phone and area spinner keeps the invoice request on the same
                        // line the packages were fetched for, since the add button reads them
                        // again.
                        edit_phone.setEnabled(false);
                        spinner_gov.setEnabled(false);
                        spinner_type.setVisibility(View.VISIBLE);
                        btn_add.setVisibility(View.VISIBLE);
                        // The fetch button is hidden after the first success, so these packages
                        // cannot be reloaded for a different line without reopening the screen.
                        btn_choose_chargeType.setVisibility(View.GONE);
                        texttypeCharge.setVisibility(View.VISIBLE);
                        progressPackages.hideProgress();
                    }
                    else{
                        progressPackages.hideProgress();
                        Toast.makeText(AddGigatEnquiry.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressPackages.hideProgress();
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressPackages.hideProgress();

                Log.e("** err types", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        });
        // Same no-retry policy as the invoice request but with a 10-second timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                -1,
                0.0f));

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Public and static, so it needs no activity state; a string without " - " is returned
     * unchanged.
     */
    public static String getNum(String Mines){
        // Keeps the code before the first " - ", e.g. "66 - Port Said" gives "66" and
        // "15 - El3sher Men Ramadan" gives "15".
        return Mines.replaceAll(" - .*", "");
    }


    /**
     * Returns the stored privilege keys as a list in the set's own iteration order, or an empty
     * list when none were saved, so the loop in assign then does nothing and the form stays
     * visible.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences getShared = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set set = getShared.getStringSet("arr_priviliage", null);
        ArrayList temp = new ArrayList();
        if (set != null) {
            temp = new ArrayList(set);
        }
        return temp;
    }
}
