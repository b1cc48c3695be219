/*
 * Lets an agent request a bill inquiry for a landline internet service by entering a governorate
 * code, a phone number and an amount, then passes the server's quote on to Internet_bills_pay.
 * onCreate applies the saved language before inflating the layout. It then calls init, which binds
 * the views and calls assign, and onClick, which attaches the listeners; assign builds the Volley
 * queue and loads the agent's id, token and credit from the "userinfo" preferences. A click that
 * passes the connectivity and empty-field checks locks the inputs and calls inquiry, whose
 * response or error handler either opens another screen or unlocks the form and button. onDestroy
 * stops the queue.
 */
package com.drarevel.expresscash.Activities.InternetBills;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;
import com.unstoppable.submitbuttonview.SubmitButton;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InquiryOrangeDSL extends AppCompatActivity {
    RequestQueue requestQueue;
    /**
     * credit starts empty and is replaced in assign by the stored balance; all three fall back to
     * "0" when the preference is missing.
     */
    String token, userID ,credit = "";
    SharedPreferences preferences;
    /**
     * Holds the launching intent's "title" extra, or null without one; it is shown in the toolbar
     * and forwarded to the pay screen as "Title".
     */
    String titles;
    TextView title , t_credit;
    Toolbar toolbar;
    EditText textView_gov,textView_phone,textView_amount;
    SubmitButton btn_inquiry;
    Progress progressDialog;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the saved locale's resources.
        loadLanguage();
        setContentView(R.layout.activity_internet_orange_dsl);
        // init has to come first, because onClick attaches listeners to views that init looks up.
        init();
        onClick();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is only created in assign; stop halts the queue's dispatcher threads once
        // the screen is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_internet_bill);
        t_credit = findViewById(R.id.creditUser_I);
        title = findViewById(R.id.toolbar_title);
        textView_gov= findViewById(R.id.govern_code);
        textView_phone = findViewById(R.id.tel_num);
        textView_amount = findViewById(R.id.amountOrange);
        btn_inquiry = findViewById(R.id.show_res);

        // assign writes into t_credit, toolbar and title, so it must run after these lookups.
        assign();
    }

    private void assign() {
        progressDialog = new Progress(this);
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        credit = preferences.getString("credit","0");
        t_credit.setText(credit);
        // Only the exact code "en" gets the arrow icon; the "ar" default and any other code get
        // right__arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        titles = getIntent().getStringExtra("title");
        title.setText(titles);
    }

    private void onClick() {
        btn_inquiry.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
            @Override
            public void onResultEnd() {
                // Every doResult call in inquiry ends up here, returning the button to its idle
                // state for the next attempt.
                btn_inquiry.reset();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InquiryOrangeDSL.this,Internet_bills_categories.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: connectivity first, then that all three fields are
                // non-empty; either failure shows a toast and resets the button without sending
                // anything.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (!textView_amount.getText().toString().isEmpty() && !textView_gov.getText().toString().isEmpty() && !textView_phone.getText().toString().isEmpty()) {
                        // Inputs and button stay locked until a response or error arrives, because
                        // the success handler reads the governorate and phone fields again when it
                        // builds the pay intent.
                        enableData(false);
                        btn_inquiry.setClickable(false);
                        // The amount text is passed unparsed, and "31" is the fixed service id
                        // this screen sends.
                        inquiry("31" , textView_amount.getText().toString());
                    } else {
                        Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                        btn_inquiry.reset();
                    }
                }else {
                    btn_inquiry.reset();
                    Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void loadLanguage(){
        // Without a saved language the code is "ar"; the locale becomes the process default and is
        // pushed into the resources configuration.
        locale = new Locale(getLangCode());
        locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }

    private String getLangCode(){
        SharedPreferences pref =  getSharedPreferences("lang", Context.MODE_PRIVATE);
        String lang = pref.getString("key_lang", "ar");
        return lang ;
    }

    private void inquiry(String serviceID , String shippingValue) {
        // This request goes through the queue created in assign on SecureConnection's socket
        // factory.
        final JSONObject jsonObject = new JSONObject();
        try {
            // Body fields are the stored agent id and token, the service id, and Phone built as
            // governorate, dash, number, e.g. "02" and "12345678" give "02-12345678";
            // CustomerPhone is always empty.
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("ServiceId", serviceID);
            jsonObject.put("Phone", textView_gov.getText().toString()+"-"+textView_phone.getText().toString());
            jsonObject.put("CustomerPhone", "");

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            btn_inquiry.doResult(false);
            Log.e("** err Json", jsonException.toString());
        }

        // The amount travels as the shhipping_val query parameter, not in the JSON body, e.g.
        // "150" gives shhipping_val=150.
        String url1 ="https://payments.example/api/v2/InqueryMobServices/GetInvoce?shhipping_val="+shippingValue;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,url1,jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.e("** response inquiry", response.toString());
                            // getString throws JSONException when a key is absent, so a reply
                            // without Response or Message, or a success lacking any field read
                            // below, goes to the catch block, which unlocks the form.
                            String respond_inq = response.getString("Response");
                            String message = response.getString("Message");

                            // Exact, case-sensitive match; "Success", "Error" and any other value
                            // each take their own branch.
                            if(respond_inq.equals("Success")){
                                btn_inquiry.doResult(true);
                                String Amount = response.getString("AmountInServiceProvider");
                                String ServiceCost = response.getString("ServiceCost");
                                String Commission = response.getString("Commission");
                                String EndUserPay = response.getString("EndUserPay");
                                String WillBeDeducted = response.getString("WillBeDeducted");
                                String LasttCredit = response.getString("LasttCredit");
                                Boolean balance = response.getBoolean("BalancePayable");

                                // Carries the server's figures as strings plus the entered phone
                                // and governorate; Name, mobNum, To and From are sent empty from
                                // this screen.
                                final Intent intent = new Intent(InquiryOrangeDSL.this,Internet_bills_pay.class);
                                intent.putExtra("Amount",Amount);
                                intent.putExtra("ServiceCost",ServiceCost);
                                intent.putExtra("Commission",Commission);
                                intent.putExtra("EndUserPay",EndUserPay);
                                intent.putExtra("EndUserPay",EndUserPay);
                                intent.putExtra("WillBeDeducted",WillBeDeducted);
                                intent.putExtra("LasttCredit",LasttCredit);
                                intent.putExtra("Name","");
                                intent.putExtra("phone",textView_phone.getText().toString());
                                intent.putExtra("gov",textView_gov.getText().toString());
                                intent.putExtra("serviceID",serviceID);
                                intent.putExtra("Title",titles);
                                intent.putExtra("BalancePayable",balance);
                                intent.putExtra("mobNum","");
                                intent.putExtra("To","");
                                intent.putExtra("From","");

                                // The pay screen opens 300 ms after the success result starts on
                                // the button, and the inputs are re-enabled only then.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        enableData(true);

                                    }
                                }, 300);

                            }else if (respond_inq.equals("Error")){

                                // Only this exact message is treated as a rejected session: the
                                // stored token and id become "x", credit becomes "0", and Login
                                // opens in a cleared task so the agent must sign in again.
                                if (message.equals("Invalied SecretKey") ) {
                                    preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken","x").apply();
                                    preferences.edit().putString("userid","x").apply();
                                    preferences.edit().putString("credit","0").apply();

                                    Intent intent = new Intent(InquiryOrangeDSL.this,Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }else {
                                    Toast.makeText(InquiryOrangeDSL.this, message, Toast.LENGTH_LONG).show();
                                }
                                // Runs after both the logout and the toast cases, so the form is
                                // unlocked either way.
                                enableData(true);
                                btn_inquiry.doResult(false);
                                btn_inquiry.setClickable(true);
                            }else {
                                // Any other Response value unlocks the form and shows a failed
                                // result without a message.
                                enableData(true);
                                btn_inquiry.doResult(false);
                                btn_inquiry.setClickable(true);
                            }

                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            enableData(true);
                            btn_inquiry.doResult(false);
                            btn_inquiry.setClickable(true);
                            Log.e("** err Json", jsonException.toString());

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The form is unlocked before the message is chosen, so every network failure
                // leaves the screen usable.
                btn_inquiry.doResult(false);
                btn_inquiry.setClickable(true);
                enableData(true);
                Log.e("** err inquiry",error.toString());
                // Compares exact classes, so a subclass of TimeoutError or ServerError gets the
                // generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    // Show timeout error message
                    Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // One attempt with a 30-second timeout: a retry count of -1 leaves no retries, and a
        // backoff multiplier of 0 keeps the timeout from growing.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000
                , -1
                , 0.0F));

        requestQueue.add(jsObjRequest);
    }

    /**
     * true enables and false disables the three inputs together; callers set the button's
     * clickability separately.
     */
    private void enableData( boolean statue){
        textView_amount.setEnabled(statue);
        textView_phone.setEnabled(statue);
        textView_gov.setEnabled(statue);
    }
}
