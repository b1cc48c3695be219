/*
 * Collects a 14-character national ID and posts it to the invoice inquiry endpoint, together with
 * the stored session values and the service ID received from CategoryScholasticExpenses. The
 * returned amounts and invoice details go on to PayExpenses. onCreate loads the language before
 * inflating, assign reads the session values and intent extras, and the button listener validates
 * input, locks the form and calls inquiry. Every response and error path unlocks the form again. A
 * rejected secret key instead wipes the session and opens Login.
 */
package com.drarevel.expresscash.Activities.ScholasticExpenses;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InquiryExpenses extends AppCompatActivity {
    private TextView activityName;
    Toolbar toolbar;
    EditText editNationalID;
    /**
     * The amount fields are filled only from a successful inquiry response and are forwarded as
     * extras to PayExpenses.
     */
    String NationalID,ServiceId,ServiceName,AmountInServiceProvider,Commission,EndUserPay,ServiceCost,centerName;
    Button btnInquiry;
    Locale locale;
    Progress progressDi;
    /**
     * Boxed Boolean set only from a successful response and passed on as an extra.
     */
    Boolean BalancePayable;
    String token,userID;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_inquiry_expenses);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_expenses);
        editNationalID = findViewById(R.id.nationalID);
        btnInquiry = findViewById(R.id.show_details_inqExpenses);
        activityName = findViewById(R.id.expensesName);
        assign();
    }
    private void assign(){
        progressDi = new Progress(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing session values default to "0" and are sent as they are in the request body.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName","0");
        // ServiceId and ServiceName come from the card chosen in CategoryScholasticExpenses and
        // are forwarded unchanged to the server and to PayExpenses.
        ServiceId = getIntent().getStringExtra("serviceID");
        ServiceName = getIntent().getStringExtra("serviceName");
        activityName.setText(ServiceName);
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

    }

    private void onClick(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow starts the category screen again with clearing flags instead of
                // calling finish.
                Intent intent = new Intent(InquiryExpenses.this, CategoryScholasticExpenses.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btnInquiry.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so an offline user gets the connection message
                // even when the ID is empty or the wrong length.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (editNationalID.getText().toString().isEmpty()) {
                        Toast.makeText(InquiryExpenses.this, getResources().getText(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else if (editNationalID.getText().toString().length() != 14) {
                        Toast.makeText(InquiryExpenses.this, getResources().getText(R.string.num_14), Toast.LENGTH_SHORT).show();
                    } else {
                        progressDi.showProgress(true);
                        // The button and field stay locked until a callback in inquiry restores
                        // them, so no second request can start while one is in flight.
                        btnInquiry.setClickable(false);
                        editNationalID.setEnabled(false);
                        NationalID = editNationalID.getText().toString();
                        inquiry(NationalID);
                    }
                } else {
                    Toast.makeText(InquiryExpenses.this, getResources().getText(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    
    
    }

    private void inquiry(String NationalID) {
        // Each inquiry creates a new queue with the app's SSL socket factory, and whichever
        // callback fires stops it, so queues are not shared between taps.
        final RequestQueue requestQueue = Volley.newRequestQueue(this,
                new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject params = new JSONObject();
        try {
            // The national ID is sent under the "Phone" key, alongside the session token, service
            // ID and agent ID.
            params.put("Phone",NationalID );
            params.put("SecretKey",token);
            params.put("ServiceId",ServiceId);
            params.put("AgentId", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://payments.example/api/v2/InqueryMobServices/GetInvoce", params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Stops the per-call queue as soon as its single response arrives.
                        requestQueue.stop();
                        Log.e("** res" ,response.toString());
                        try {
                            // If Response or Message is missing, a JSONException is thrown; the
                            // catch below then only unlocks the form and shows no message.
                            String responseStatus = response.getString("Response");
                            String responseMessage = response.getString("Message");

                            if (responseStatus.equals("Success")) {
                                progressDi.hideProgress();
                                btnInquiry.setClickable(true);
                                editNationalID.setEnabled(true);

                                AmountInServiceProvider =response.getString("AmountInServiceProvider");
                                Commission =response.getString("Commission");
                                EndUserPay =response.getString("EndUserPay");
                                ServiceCost =response.getString("ServiceCost");
                                // getBoolean and getJSONArray also throw when their field is
                                // absent, so a Success reply missing any of these fields never
                                // reaches PayExpenses.
                                BalancePayable =response.getBoolean("BalancePayable");

                                JSONArray jsonArray = response.getJSONArray("InvoiceDetails");

                                Intent intent = new Intent(InquiryExpenses.this, PayExpenses.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("AmountInServiceProvider",AmountInServiceProvider);
                                intent.putExtra("Commission",Commission);
                                intent.putExtra("EndUserPay",EndUserPay);
                                intent.putExtra("ServiceCost",ServiceCost);
                                intent.putExtra("BalancePayable",BalancePayable);
                                // The invoice array travels as its JSON string, since an Intent
                                // extra cannot hold a JSONArray directly.
                                intent.putExtra("InvoiceDetails",jsonArray.toString());
                                intent.putExtra("NationalID",NationalID);
                                intent.putExtra("serviceID",ServiceId);
                                intent.putExtra("serviceName",ServiceName);
                                startActivity(intent);
                            } else if (responseStatus.equals("Error")) {
                                progressDi.hideProgress();
                                btnInquiry.setClickable(true);
                                editNationalID.setEnabled(true);

                                // An invalid token ends the session and sends the user back to login
                                if (responseMessage.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
                                    // Overwriting the token and user ID with "x" and credit with
                                    // "0" drops the session before Login is opened on a cleared
                                    // task.
                                    preferences.edit().putString("usertoken","x").apply();
                                    preferences.edit().putString("userid","x").apply();
                                    preferences.edit().putString("credit","0").apply();
                                    Intent intent = new Intent(InquiryExpenses.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(InquiryExpenses.this, responseMessage, Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                progressDi.hideProgress();
                                btnInquiry.setClickable(true);
                                editNationalID.setEnabled(true);

                                Toast.makeText(InquiryExpenses.this,responseMessage,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDi.hideProgress();
                            btnInquiry.setClickable(true);
                            editNationalID.setEnabled(true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDi.hideProgress();
                btnInquiry.setClickable(true);
                editNationalID.setEnabled(true);

                requestQueue.stop();
                Log.e("** err inquiry",error.toString());
                // Exact class comparison means a subclass of TimeoutError or ServerError falls
                // through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(InquiryExpenses.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(InquiryExpenses.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(InquiryExpenses.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }
            }
        });
        // Sets a 10-second timeout. With a max retry count of -1, Volley does not resend after the
        // first timeout, and the 0 multiplier keeps the timeout from growing.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,-1,0.0f));
        requestQueue.add(jsonObjectRequest);
    }


    private void loadLanguage(){
        // Applied before setContentView in onCreate, so inflation and later getString calls use
        // the saved language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }
    private String getLangCode(){
        SharedPreferences shared = getSharedPreferences("lang",MODE_PRIVATE);
        // Defaults to "ar"; only "en" selects the arrow icon in assign, and anything else gets the
        // right-pointing one.
        String code = shared.getString("key_lang","ar");
        return code;
    }
}
