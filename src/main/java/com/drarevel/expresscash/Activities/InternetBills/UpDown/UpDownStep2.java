/*
 * Lists the promotions handed over by UpDownStep1. When one is tapped, it posts the customer
 * phone, agent id, secret key and chosen promotion value to the GetStep2 endpoint. On status 200
 * it opens UpDownStep3 with the returned speed, limitation and duration arrays as JSON strings,
 * along with the customer details and the chosen promotion's key and value. onCreate sets the
 * locale, init binds views, and assign builds the queue, reads the session and loads the intent
 * data into the adapter, which reports taps through clikPromo. A 503 status clears the session and
 * opens Login; requests use a 40000 ms timeout and no retries.
 */
package com.drarevel.expresscash.Activities.InternetBills.UpDown;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.Utils.api;
import com.drarevel.expresscash.adapter.adapter_promotion;
import com.drarevel.expresscash.model.Promotion;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter's click callback is implemented here so that every row tap is routed to clikPromo;
 * setPromotion registers this activity as the listener.
 */
public class UpDownStep2 extends AppCompatActivity implements adapter_promotion.clickPromotion {
    // toolbar
    Toolbar toolbar;

    // define class adapter promotion
    com.drarevel.expresscash.adapter.adapter_promotion adapter_promotion;

    // recycleView promotion
    RecyclerView recyclePremotion;
    // arrayList promotion
    ArrayList<Promotion> promotionArrayList;

    // string customer name , account number and customer phone
    String CustomerName,AccountNumber,CustomerPhone;

    // api class
    api api;
    // class progressDialog
    Progress progressDialog;
    /**
     * The queue is created in assign and stopped in onDestroy, so onDestroy relies on assign
     * having run during onCreate.
     */
    RequestQueue requestQueue;
    SharedPreferences preferences;
    /**
     * Both values are read from "userinfo" with "0" as the fallback and are sent with every step-2
     * request.
     */
    String token,userID;
    // define locale
    Locale locale;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the inflated layout uses the saved
        // language.
        loadLanguage();
        setContentView(R.layout.activity_up_down_step2);
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // stop the dispatcher threads of this activity's queue
        requestQueue.stop();
        super.onDestroy();
    }
    private void init(){
        toolbar = findViewById(R.id.toolbar_upDown);
        recyclePremotion = findViewById(R.id.recyclePremotion);

        assign();
    }
    private void assign(){
        progressDialog = new Progress(this);
        // This is a separate queue from step 1's, built with the same SecureConnection socket
        // factory.
        requestQueue = Volley.newRequestQueue(this,new HurlStack(null, SecureConnection.createSslSocketFactory()));
        api = new api(this);
        preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        // Arabic, the default, gets a different back-arrow drawable from other languages.
        if(getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.arrow);
        }
        // get data from intent
        getIntentData();
    }
     // getIntent Data
    private void getIntentData(){
        // get intent data
        CustomerName = getIntent().getStringExtra("CustomerName");
        // A missing extra leaves the field null, and the value is forwarded unchanged to step 2
        // and step 3.
        AccountNumber = getIntent().getStringExtra("AccountNumber");
        CustomerPhone = getIntent().getStringExtra("CustomerPhone");
        // set promotion
         setPromotion();
    }
    // set adapter promotion, skipping the first entry
    private void setPromotion(){
        try {
            // The string parsed here is the one UpDownStep1 stored under "ArrayPromotions".
            // Malformed JSON ends in the catch, which leaves the list without an adapter.
            JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("ArrayPromotions"));
            // The capacity is the full array length, one more than the number of entries kept.
            promotionArrayList = new ArrayList<>(jsonArray.length());
            for(int i = 0; i<jsonArray.length();i++){
                JSONObject object = (JSONObject) jsonArray.get(i);
                // For example, an array of three promotions yields a list holding entries 1 and 2.
                if(i!=0){
                    Promotion promotion = new Promotion();
                    // Each Promotion keeps Key and Value as strings. A missing field throws and
                    // aborts the whole list, not just that entry.
                    promotion.setKey(object.getString("Key"));
                    promotion.setValue(object.getString("Value"));
                    promotionArrayList.add(promotion);
                }
            }
            adapter_promotion = new adapter_promotion(promotionArrayList,this);
            // The listener is registered before the adapter is attached, so any row click already
            // reaches clikPromo.
            adapter_promotion.setListener(this);
            recyclePremotion.setLayoutManager(new LinearLayoutManager(this));
            recyclePremotion.setAdapter(adapter_promotion);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void onClick(){
        toolbar.setNavigationOnClickListener(view -> {
            Intent intent = new Intent(UpDownStep2.this,UpDownStep1.class);
            // Back returns to UpDownStep1, and CLEAR_TOP closes this screen if step 1 is below it
            // in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

    }
    // load langCode
    private void loadLanguage(){
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // This updates this activity's resources under the locale that was just set as the
        // default.
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());

    }
    // get langCode
    private String getLangCode(){
        SharedPreferences preferences = getSharedPreferences("lang",MODE_PRIVATE);
        // With no saved choice, "ar" is returned and Arabic is used.
        return preferences.getString("key_lang","ar");
    }

    @Override
    public void clikPromo(String valuePromo, String keyPromo) {
        // While offline, a tap only shows a toast and no request is made.
        if(AppStatus.getInstance(getApplicationContext()).isOnline()){
            //show dialog progress
            progressDialog.showProgress(true);
            // get  step2 request
            getStep2(valuePromo,keyPromo);
        }else {
            Toast.makeText(UpDownStep2.this,getResources().getString(R.string.notConnect_internet),
                    Toast.LENGTH_LONG).show();
        }
    }
    private void getStep2(final String valuePromo,final String keyPromo){
        // define json object for send data
        JSONObject jsonData = new JSONObject();
        try {
            // CustomerPhone is the hyphenated number that step 1 built and passed as an extra.
            jsonData.put("CustomerPhone",CustomerPhone);
            jsonData.put("AgentId",userID);
            jsonData.put("Secretkey",token);
            jsonData.put("PromotionValue",valuePromo);

        } catch (JSONException e) {
            // A failed put is only printed, and the request still goes out with whatever was
            // added.
            e.printStackTrace();
        }
        // json request
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://payments.example/api/UpgradDowngrad/GetStep2",
                jsonData,
                response -> {
                    Log.e("** response step2",response.toString());
                    try {
                        // As in step 1, the status is nested under "Response" while the payload
                        // arrays sit at the top level.
                        JSONObject object = response.getJSONObject("Response");
                        String requestState = object.getString("RequestState");
                        final String message = object.getString("Message");
                        if(requestState.equals("200")){
                            // The three arrays are read only on status 200. Any one of them
                            // missing throws, and the catch hides the dialog and shows the
                            // try-again text.
                            JSONArray adsl_speed = response.getJSONArray("Adsl_Speed");
                            JSONArray adsl_Limitation = response.getJSONArray("Adsl_Limitation");
                            JSONArray adsl_Duration = response.getJSONArray("Adsl_Duration");
                            // intent next step (UpDownStep3)
                            Intent intent = new Intent(UpDownStep2.this,UpDownStep3.class);
                            // set intent data
                            intent.putExtra("Adsl_Speed",adsl_speed.toString());
                            // The arrays are passed as JSON strings so that UpDownStep3 can parse
                            // them.
                            intent.putExtra("Adsl_Limitation",adsl_Limitation.toString());
                            intent.putExtra("Adsl_Duration",adsl_Duration.toString());
                            intent.putExtra("CustomerName",CustomerName);
                            intent.putExtra("CustomerPhone",CustomerPhone);
                            intent.putExtra("AccountNumber",AccountNumber);
                            // Both halves of the chosen promotion are forwarded so that step 3
                            // knows which one was picked.
                            intent.putExtra("valuePromotion",valuePromo);
                            intent.putExtra("keyPromotion",keyPromo);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        }

                        // 503 clear session and go to login
                        else if(requestState.equals("503")){
                            preferences = getSharedPreferences("userinfo",MODE_PRIVATE);

                            // The session is overwritten with "x" values and zero credit, so any
                            // later screen reading "userinfo" has no valid token.
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent intent = new Intent(UpDownStep2.this, Login.class);
                            // CLEAR_TASK with NEW_TASK leaves Login as the only activity in the
                            // task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }
                        // not 503
                        // show message error text
                        else {
                            // For any other state the list stays visible, so the user can pick
                            // another promotion after reading the message.
                            Toast.makeText(UpDownStep2.this,message, Toast.LENGTH_SHORT).show();
                            // hide progress dialog
                            progressDialog.hideProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hideProgress();
                        // A response that cannot be parsed is reported with the generic try-again
                        // text instead of a server message.
                        Toast.makeText(UpDownStep2.this,getResources().getString(R.string.try_again),
                                Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    //hide progress dialog
                    progressDialog.hideProgress();
                    Log.e("** err step2",error.toString());
                    // timeout error
                    if(error.getClass().equals(TimeoutError.class)){
                        Toast.makeText(UpDownStep2.this,getResources().getString(R.string.notConnect),
                                Toast.LENGTH_LONG).show();
                    }
                    // server error
                    else if(error.getClass().equals(ServerError.class)){

                        Toast.makeText(UpDownStep2.this,getResources().getString(R.string.err_try),
                                Toast.LENGTH_LONG).show();
                    }
                    // else
                    else {
                        Toast.makeText(UpDownStep2.this,getResources().getString(R.string.try_again),
                                Toast.LENGTH_LONG).show();
                    }
                }
                );
        // no retries
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(40000,-1,
                0.0F));
        // request queue
        requestQueue.add(objectRequest);

    }
}
