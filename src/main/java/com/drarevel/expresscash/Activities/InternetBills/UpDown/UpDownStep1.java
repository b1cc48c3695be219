/*
 * Collects a phone number in two parts and posts it, with the stored agent id and secret key, to
 * the GetStep1 endpoint. On success it opens UpDownStep2 and passes the customer name, account
 * number, phone and promotions array as extras. onCreate applies the saved language before
 * inflating the layout. Then init binds views, assign builds the Volley queue, reads the session
 * and requests the credit display, and onClick wires the button and the toolbar. The button stays
 * unclickable while a request is in flight, and a RequestState of 503 wipes the session and sends
 * the user to Login.
 */
package com.drarevel.expresscash.Activities.InternetBills.UpDown;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.InternetBills.Internet_bills_categories;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.Utils.api;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in init and assign and read later by the listener lambdas, so the call order
 * in onCreate is what keeps them non-null when a click arrives.
 */
public class UpDownStep1 extends AppCompatActivity {

    // toolbar
    Toolbar toolbar;
    // define editText
    EditText editText_gov,editText_tele;
    // define text view user credit
    TextView textView_credit;
    // define button
    Button btn_showRes;

    // class progressDialog
    Progress progressDialog;
    // define volley request queue
    RequestQueue requestQueue;

    // define class api
    com.drarevel.expresscash.Utils.api api;

    // define sharedPreferences
    SharedPreferences preferences;
    //  define user token and user id
    String token,userID;

    // define string value govCode, telePhone and phone fir edittext
    String valueGov,valueTele,valuePhone;

    // define locale
    Locale locale;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView so the layout and its strings are inflated under the
        // saved locale.
        loadLanguage();
        setContentView(R.layout.activity_up_down_step1);
        init();
        // The listeners are wired only after init, because they reference btn_showRes and toolbar,
        // which are null until findViewById has run.
        onClick();
    }
    private void init(){
        toolbar = findViewById(R.id.toolbarUp);
        editText_gov = findViewById(R.id.govern_codeUp);
        editText_tele = findViewById(R.id.tel_numUp);
        btn_showRes = findViewById(R.id.show_resUp);
        textView_credit = findViewById(R.id.creditUser_I);
        assign();
    }
    private void assign(){
        progressDialog = new Progress(this);
        // Every request from this screen goes through this queue, whose HurlStack uses the socket
        // factory from SecureConnection; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this,new HurlStack(null, SecureConnection.createSslSocketFactory()));
        api = new api(this);
        preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
        // When no session is stored, both values fall back to "0"; the 503 handler below
        // overwrites them with "x".
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        // get user credit
        if(AppStatus.getInstance(getApplicationContext()).isOnline()){
            // While offline the credit call is skipped entirely, so textView_credit is not updated
            // on this launch.
            api.getCredit(userID,token,textView_credit);
        }
        // Arabic, which is also the default when no language is saved, gets a different back-arrow
        // drawable from every other language.
        if(getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.arrow);
        }
    }
    private void onClick(){
        btn_showRes.setOnClickListener(v -> {
           // Connectivity is checked at tap time, so a tap while offline only shows a toast and
           // sends nothing.
           if(AppStatus.getInstance(getApplicationContext()).isOnline()){
               // all edittext not empty
               if(!editText_gov.getText().toString().isEmpty()&&!editText_tele.getText().toString().isEmpty()){
                   // make button not clickable
                   btn_showRes.setClickable(false);
                   // show progress dialog
                   progressDialog.showProgress(false);
                   // filed value
                   valueGov = editText_gov.getText().toString();
                   valueTele = editText_tele.getText().toString();
                   // The two parts are joined with a hyphen. For example, "02" and "12345678"
                   // become "02-12345678", which is sent as CustomerPhone and later passed to step
                   // 2. The text is not trimmed, so input of only spaces passes the emptiness
                   // check.
                   valuePhone = valueGov +'-'+ valueTele;
                   // send request
                   getStep1(valuePhone);
               }
               // 1 of edittext empty
               else {
                   Toast.makeText(UpDownStep1.this,getResources().getString(R.string.fill_all_f),Toast.LENGTH_LONG).show();
               }
           }
           // no internet
            else {
               Toast.makeText(UpDownStep1.this,getResources().getString(R.string.notConnect_internet),Toast.LENGTH_LONG).show();
           }
        });
        toolbar.setNavigationOnClickListener(view -> {
            // CLEAR_TOP reuses an existing categories screen below this one in the task and closes
            // the activities above it.
            Intent intent = new Intent(UpDownStep1.this,Internet_bills_categories.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

    }
    // send request get step 1
    private void getStep1(final String phone){
        // define json object
        JSONObject object = new JSONObject();
        try {
            // A failed put is only printed, so the request is still sent with whatever keys were
            // added before the failure.
            object.put("CustomerPhone",phone);
            object.put("AgentId",userID);
            object.put("Secretkey",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // json request
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://payments.example/api/UpgradDowngrad/GetStep1",
                object,
                response -> {
                    Log.e("** response step1",response.toString());
                    try {
                        // The status sits in the nested "Response" object while the payload fields
                        // are at the top level. A missing key throws JSONException and lands in
                        // the catch, which restores the button.
                        JSONObject object1 = response.getJSONObject("Response");
                        String requestState = object1.getString("RequestState");
                        final String message =object1.getString("Message");
                        // 200
                        if(requestState.equals("200")){
                            // CustomerName, AccountNumber and Promotions are read only for status
                            // 200; if any of them is absent, the request falls to the catch
                            // instead of navigating.
                            String CustomerName = response.getString("CustomerName");
                            String AccountNumber = response.getString("AccountNumber");
                            JSONArray ArrayPromotions = response.getJSONArray("Promotions");
                            // intent with data
                            Intent intent = new Intent(UpDownStep1.this,UpDownStep2.class);
                            intent.putExtra("CustomerName",CustomerName);
                            intent.putExtra("CustomerPhone",phone);
                            intent.putExtra("AccountNumber",AccountNumber);
                            // The promotions travel as a JSON string because a JSONArray cannot be
                            // put into an Intent directly; UpDownStep2 parses the string back.
                            intent.putExtra("ArrayPromotions",ArrayPromotions.toString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            // hide progress dialog
                            progressDialog.hideProgress();
                        }
                        // 503 clear session and go to login
                        else if(requestState.equals("503")){
                            preferences = getSharedPreferences("userinfo",MODE_PRIVATE);

                            // The token and id are replaced with "x" and the credit is reset to
                            // "0", so screens that read "userinfo" afterwards find no usable
                            // session.
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent intent = new Intent(UpDownStep1.this, Login.class);
                            // NEW_TASK together with CLEAR_TASK empties the task, so Login becomes
                            // the only activity and Back cannot return here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }
                        // not 503
                        // show message
                        else {
                            // Any state other than 200 or 503 shows the server's own Message text
                            // and lets the user try again.
                            Toast.makeText(UpDownStep1.this, message, Toast.LENGTH_SHORT).show();
                            // hide dialog progress
                            progressDialog.hideProgress();
                            // make button clickable
                            btn_showRes.setClickable(true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // hide dialog progress
                        progressDialog.hideProgress();
                        // make button clickable
                        btn_showRes.setClickable(true);
                    }

                },
                error -> {
                    // hide dialog progress
                    progressDialog.hideProgress();
                    // make button clickable
                    btn_showRes.setClickable(true);
                    Log.e("** err inquiry",error.toString());
                    // timeout error
                    if(error.getClass().equals(TimeoutError.class)){
                        Toast.makeText(UpDownStep1.this,getResources().getString(R.string.notConnect),
                                Toast.LENGTH_LONG).show();
                    }
                    // server error
                    else if(error.getClass().equals(ServerError.class)){

                        Toast.makeText(UpDownStep1.this,getResources().getString(R.string.err_try),
                                Toast.LENGTH_LONG).show();
                    }
                    // else
                    else {
                        Toast.makeText(UpDownStep1.this,getResources().getString(R.string.try_again),
                                Toast.LENGTH_LONG).show();
                    }

                });
        // no retries
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000,-1,
                0.0F));
        // request  queue
        requestQueue.add(jsonObjectRequest);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(requestQueue != null){
            // Stopping the queue halts its dispatcher threads once the activity is gone; the null
            // check covers a queue that was never created.
            requestQueue.stop();
        }
    }
    // load langCode
    private void loadLanguage(){
        locale = new Locale(getLangCode());
        // This sets the process-wide default locale, and updateConfiguration then applies it to
        // this activity's resources.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());

    }
    // get langCode
    private String getLangCode(){
        SharedPreferences preferences = getSharedPreferences("lang",MODE_PRIVATE);
        // "ar" is returned when no language has been saved, so a fresh install uses Arabic
        // resources and the matching arrow.
        return preferences.getString("key_lang","ar");
    }
}
