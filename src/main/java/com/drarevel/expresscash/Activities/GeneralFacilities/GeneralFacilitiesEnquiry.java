/*
 * Shows the screen where a user enters a phone number for a chosen bill service, then sends a
 * balance enquiry and opens the payment screen with the returned amounts. The previous screen
 * supplies the service title and IDs as intent extras, and the saved agent ID and secret key come
 * from shared preferences. The button click checks the network and the input, locks the form and
 * calls getInvoice. getInvoice posts a JSON request over a Volley queue that uses a custom SSL
 * socket factory. Each response or error path unlocks the form, except a rejected secret key,
 * which clears the saved login and opens Login.
 */
package com.drarevel.expresscash.Activities.GeneralFacilities;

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

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFacilitiesEnquiry extends AppCompatActivity {

    Toolbar toolbar;
    EditText edit_num;
    Button btn_enquiry;
    RequestQueue requestQueue;
    /**
     * Wraps the busy indicator; it is shown before each request and hidden on every response path.
     */
    Progress progressDialog;
    String token;
    String userID;
    TextView textView_title;
    String serviceName;
     /**
      * These empty defaults are replaced in assign by intent extras, which come back null when the
      * previous screen did not send them.
      */
     String serviceId="";
    private String billsID="",billsName="";

    SharedPreferences preferences;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the saved language's
        // resources.
        loadLanguage();
        setContentView(R.layout.activity_electricity_enquiry);

        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers when the screen is destroyed, so queued requests are not
        // processed for a finished activity.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    private void init(){
        toolbar = findViewById(R.id.toolbar_electricityBills_enquiry);
        edit_num = findViewById(R.id.num_elect);
        btn_enquiry = findViewById(R.id.enquiry_elect);
        textView_title = findViewById(R.id.title_elct);

        assign();
    }

    private void assign(){

        // new sslConnection

        HurlStack hurlStack = new HurlStack(null, SecureConnection.createSslSocketFactory());
        // Every request from this screen goes through this queue, whose HurlStack opens
        // connections with the socket factory from SecureConnection.
        requestQueue = Volley.newRequestQueue(GeneralFacilitiesEnquiry.this,hurlStack);

        // Only "en" gets the left-pointing arrow; every other code, including the default "ar",
        // gets the right-pointing one for right-to-left layouts.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);


        progressDialog = new Progress(this);

        serviceName = getIntent().getStringExtra("title");
        serviceId = getIntent().getStringExtra("serviceID");
        billsID = getIntent().getStringExtra("billsID");
        billsName = getIntent().getStringExtra("billsName");

        textView_title.setText(serviceName);

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // When no login is saved, token and userID fall back to "0" and are still sent with the
        // enquiry.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
    }

    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes billsID and billsName back so the companies screen can reload the list
                // for the same bill category.
                Intent intent = new Intent(GeneralFacilitiesEnquiry.this, GeneralFacilitiesCompanies.class);
                intent.putExtra("billsID",billsID);
                intent.putExtra("billsName",billsName);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

        btn_enquiry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.animate().alpha(.4f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        view.animate().alpha(1f).setDuration(100).start();
                        view.setAlpha(1f);
                        break;
                    default:
                        view.setAlpha(1f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires after the fade.
                return false;
            }
        });

        btn_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                v.animate().alpha(.4f).setDuration(100).start();

                // The 100 ms delay lets the fade-out play before the checks run; the button fades
                // back in whatever the outcome.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().alpha(1f).setDuration(100).start();
                        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                            if (edit_num.getText().toString().isEmpty()) {
                                Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();

                            }else {
                                // Disabling the field and the button stops a second enquiry while
                                // one is in flight; every branch of getInvoice except the
                                // secret-key logout turns them back on.
                                edit_num.setEnabled(false);
                                btn_enquiry.setClickable(false);
                                progressDialog.showProgress(true);
                                getInvoice(edit_num.getText().toString(),serviceId);
                            }
                        } else {
                            Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 100);
            }
        });
    }


    private void loadLanguage() {
        // The language code is read from the "lang" preferences, so a missing value gives an
        // Arabic locale.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }


    /**
     * Posts the enquiry and, on success, forwards the returned amounts with this screen's context
     * to GeneralFacilitiesPay; the caller must have locked the form and shown the progress
     * indicator first.
     */
    private void getInvoice(final String phoneNumber, final String ServiceId){

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            // The body's ServiceId is billsID from the intent, while the ServiceId argument
            // travels only in the query string and on to the pay screen.
            jsonObject.put("ServiceId",billsID);
            jsonObject.put("Phone",phoneNumber);


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json", e.toString());
        }

        // The service ID from the intent is appended to the query string as-is, so a null extra
        // becomes the text "null".
        final String url = "https://payments.example/api/v2/InqueryMobServices/GetInvoce?shhipping_val="+ServiceId;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("** response", response.toString());

                        try {
                            // getString throws JSONException when a key is missing, which drops to
                            // the catch block below and unlocks the form.
                            String status = response.getString("Response");
                            String message = response.getString("Message");

                            // Only the exact values "Success" and "Error" are told apart; any
                            // other status shows the server message like a plain error.
                            if (status.equals("Success")) {

                                String AmountInServiceProvider = response.getString("AmountInServiceProvider");
                                String Commission = response.getString("Commission");
                                String EndUserPay = response.getString("EndUserPay");
                                String CustomerName = response.getString("CustomerName");
                                String ServiceCost = response.getString("ServiceCost");
                                // getBoolean also accepts the strings "true" and "false", but any
                                // other value throws and the whole success path is skipped.
                                Boolean BalancePayable = response.getBoolean("BalancePayable");

                                Intent intent = new Intent(GeneralFacilitiesEnquiry.this, GeneralFacilitiesPay.class);
                                intent.putExtra("AmountInServiceProvider",AmountInServiceProvider);
                                intent.putExtra("Commission",Commission);
                                intent.putExtra("EndUserPay",EndUserPay);
                                intent.putExtra("CustomerName",CustomerName);
                                intent.putExtra("ServiceCost",ServiceCost);
                                intent.putExtra("BalancePayable",BalancePayable);
                                intent.putExtra("number",phoneNumber);
                                intent.putExtra("title",serviceName);
                                intent.putExtra("serviceId",ServiceId);
                                intent.putExtra("billsID",billsID);
                                intent.putExtra("billsName",billsName);

                                // The form is unlocked after starting the pay screen so it can be
                                // used again if the user comes back to this screen.
                                startActivity(intent);
                                progressDialog.hideProgress();

                                edit_num.setEnabled(true);
                                btn_enquiry.setClickable(true);



                            } else if (status.equals("Error")){

                                // The comparison is exact, including the trailing space, so any
                                // other wording of this message falls to the toast branch.
                                if (message.equals("Invalied SecretKey ")){
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    // Overwriting the token and ID with "x" and the credit with
                                    // "0" clears the saved session before the login screen opens.
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(GeneralFacilitiesEnquiry.this, Login.class);
                                    startActivity(intent);
                                    progressDialog.hideProgress();
                                } else {
                                    Toast.makeText(GeneralFacilitiesEnquiry.this, message, Toast.LENGTH_LONG).show();
                                    progressDialog.hideProgress();
                                    edit_num.setEnabled(true);
                                    btn_enquiry.setClickable(true);

                                }

                            }
                                else {
                                Toast.makeText(GeneralFacilitiesEnquiry.this, message, Toast.LENGTH_LONG).show();

                                    progressDialog.hideProgress();
                                    edit_num.setEnabled(true);
                                    btn_enquiry.setClickable(true);

                            }


                        } catch (JSONException e) {
                            // A malformed or incomplete reply ends here with no toast, only the
                            // log entry and the unlocked form.
                            e.printStackTrace();
                            Log.e("** err json", e.toString());
                            progressDialog.hideProgress();
                            edit_num.setEnabled(true);
                            btn_enquiry.setClickable(true);
                        }

                    }
                },
                new Response.ErrorListener()

                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("** err", error.toString());

                        edit_num.setEnabled(true);
                        btn_enquiry.setClickable(true);
                        progressDialog.hideProgress();

                        // Exact class checks pick the message: TimeoutError shows the connection
                        // text, ServerError shows the server-error text, and every other failure,
                        // such as no connection or a parse error, shows the generic retry text.
                        if (error.getClass().equals(TimeoutError.class)) {
                            // Show timeout error message
                            Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }


                    }
                }
        );
        // A 50-second timeout with a retry count of -1 and a zero backoff multiplier means Volley
        // gives up after the first timeout instead of resending the payment enquiry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1, 0f));
        requestQueue.add(jsonObjectRequest);
    }

}
