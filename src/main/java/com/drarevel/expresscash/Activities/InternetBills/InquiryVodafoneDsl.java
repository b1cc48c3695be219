/*
 * Lets an agent request a bill inquiry for an internet service keyed by a phone number, entering
 * the number and an amount of at least 5, then passes the server's quote on to Internet_bills_pay.
 * onCreate applies the saved language, inflates the layout and calls init, which binds the views
 * and calls assign. It then calls onclick to attach the listeners; assign builds the Volley queue
 * and loads the agent's stored id, token and credit. A valid click locks the inputs and calls
 * inquiry with the fixed ServiceID, and the response handler opens the pay screen, logs the agent
 * out on a rejected secret key, or unlocks the form. onDestroy stops the queue.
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

public class InquiryVodafoneDsl extends AppCompatActivity {

    RequestQueue requestQueue;
    /**
     * credit starts empty and is replaced in assign by the stored balance; all three fall back to
     * "0" when the preference is missing.
     */
    String  token, userID , credit = "";
    SharedPreferences preferences;
    /**
     * ServiceID is fixed at "129" and sent as ServiceId; titles receives the launching intent's
     * "title" extra in assign.
     */
    String titles,ServiceID = "129";
    TextView title , t_credit;
    Toolbar toolbar;
    SubmitButton btn_inquiry;
    EditText textView_amount ,textView_phone;
    Progress progressDialog;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView so the layout uses the saved locale's resources.
        loadLanguage();
        setContentView(R.layout.activity_inquiry_vodafone_dsl);
        init();
        onclick();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only after assign; stopping it halts its dispatcher threads when the
        // screen goes away.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_internet_bill);
        t_credit = findViewById(R.id.creditUser_I);
        title = findViewById(R.id.toolbar_title);

        textView_amount = findViewById(R.id.amountDsl);
        textView_phone = findViewById(R.id.mobileNum);
        btn_inquiry = findViewById(R.id.show_res);

        // assign writes into t_credit, toolbar and title, so these lookups have to happen first.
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
        // Only the exact code "en" gets the arrow icon; every other code, including the "ar"
        // default, gets right__arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        titles = getIntent().getStringExtra("title");
        title.setText(titles);
    }

    private void onclick() {
        btn_inquiry.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
            @Override
            public void onResultEnd() {
                // Each doResult call ends here and puts the button back in its idle state.
                btn_inquiry.reset();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InquiryVodafoneDsl.this,Internet_bills_categories.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: connectivity, then non-empty fields, then the minimum
                // amount; any failure shows a toast and resets the button without sending a
                // request.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (!textView_amount.getText().toString().isEmpty() && !textView_phone.getText().toString().isEmpty()){

                        // Emptiness is checked first, so parseInt only sees non-empty text, which
                        // it expects to be a whole number.
                        int amount = Integer.parseInt(textView_amount.getText().toString());
                        // The minimum is 5: "4" shows the validate5 toast, "5" proceeds. Sending
                        // amount + "" normalises the text, so "007" goes out as "7".
                        if (amount>=5){
                            // Inputs and button stay locked until the response or error handler
                            // releases them.
                            enableData(false);
                            btn_inquiry.setClickable(false);
                            inquiry( ServiceID,amount +"" ,  textView_phone.getText().toString());
                        }else {
                            Toast.makeText(InquiryVodafoneDsl.this, getResources().getString(R.string.validate5), Toast.LENGTH_SHORT).show();
                            btn_inquiry.reset();
                        }

                    }else{
                        Toast.makeText(InquiryVodafoneDsl.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                        btn_inquiry.reset();
                    }
                }else {
                    btn_inquiry.reset();
                    Toast.makeText(InquiryVodafoneDsl.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private void loadLanguage(){
        // Without a saved language the code is "ar"; the locale becomes the process default and is
        // applied to the resources configuration.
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

    private void inquiry(String serviceID , String shippingValue , String telephone ) {
        final JSONObject jsonObject = new JSONObject();
        try {
            // Body fields are the stored agent id and token, the service id and the entered number
            // as Phone; CustomerPhone is always empty.
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("ServiceId", serviceID);
            jsonObject.put("Phone", telephone);
            jsonObject.put("CustomerPhone", "");
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            progressDialog.hideProgress();
            Log.e("** err Json", jsonException.toString());
            btn_inquiry.doResult(false);
        }

        // The amount travels as the shhipping_val query parameter, e.g. "25" gives
        // shhipping_val=25.
        String url1 ="https://payments.example/api/v2/InqueryMobServices/GetInvoce?shhipping_val="+shippingValue;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,url1,jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.e("** response inquiry", response.toString());
                            // getString throws JSONException when a key is absent, so a reply
                            // lacking Response, Message or any success field read below goes to
                            // the catch block, which unlocks the form.
                            String respond_inq = response.getString("Response");
                            String message = response.getString("Message");

                            if(respond_inq.equals("Success")){
                                btn_inquiry.doResult(true);
                                String Amount = response.getString("AmountInServiceProvider");
                                String ServiceCost = response.getString("ServiceCost");
                                String Commission = response.getString("Commission");
                                String EndUserPay = response.getString("EndUserPay");
                                String WillBeDeducted = response.getString("WillBeDeducted");
                                String LasttCredit = response.getString("LasttCredit");
                                Boolean balance = response.getBoolean("BalancePayable");

                                // Carries the server's figures as strings and the entered number
                                // as "phone"; gov, Name, mobNum, To and From are sent empty from
                                // this screen.
                                final Intent intent = new Intent(InquiryVodafoneDsl.this,Internet_bills_pay.class);
                                intent.putExtra("Amount",Amount);
                                intent.putExtra("ServiceCost",ServiceCost);
                                intent.putExtra("Commission",Commission);
                                intent.putExtra("EndUserPay",EndUserPay);
                                intent.putExtra("EndUserPay",EndUserPay);
                                intent.putExtra("WillBeDeducted",WillBeDeducted);
                                intent.putExtra("LasttCredit",LasttCredit);
                                intent.putExtra("Name","");
                                intent.putExtra("phone",telephone);
                                intent.putExtra("gov","");
                                intent.putExtra("serviceID",serviceID);
                                intent.putExtra("Title",titles);
                                intent.putExtra("BalancePayable",balance);
                                intent.putExtra("mobNum","");
                                intent.putExtra("To","");
                                intent.putExtra("From","");

                                // The pay screen opens 300 ms after the success result starts on
                                // the button; the inputs are re-enabled only then.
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
                                // opens in a cleared task.
                                if (message.equals("Invalied SecretKey") ) {
                                    preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken","x").apply();
                                    preferences.edit().putString("userid","x").apply();
                                    preferences.edit().putString("credit","0").apply();

                                    Intent intent = new Intent(InquiryVodafoneDsl.this,Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }else {
                                    Toast.makeText(InquiryVodafoneDsl.this, message,Toast.LENGTH_LONG).show();
                                }
                                // Runs after both the logout and the toast cases, so the form is
                                // unlocked either way.
                                btn_inquiry.doResult(false);
                                btn_inquiry.setClickable(true);
                                enableData(true);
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
                // Exact class comparison, so a subclass of TimeoutError or ServerError gets the
                // generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    // Show timeout error message
                    Toast.makeText(InquiryVodafoneDsl.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(InquiryVodafoneDsl.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(InquiryVodafoneDsl.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // One attempt with a 30-second timeout: a retry count of -1 leaves no retries, and a
        // backoff multiplier of 0 keeps the timeout fixed.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000
                , -1
                , 0.0F));
        requestQueue.add(jsObjRequest);
    }

    /**
     * true enables and false disables both inputs; callers set the button's clickability
     * separately.
     */
    private void enableData( boolean statue){
        textView_amount.setEnabled(statue);
        textView_phone.setEnabled(statue);
    }
}
