/*
 * Prices a OneCard top-up before payment. The button checks connectivity and the three fields,
 * locks itself and shows progress, then inquiry posts a JSON body through a Volley queue built on
 * SecureConnection's SSL socket factory. A "Success" reply forwards the phone, account, service
 * id, the four amount fields and BalancePayable to OneCardPay. The message "Invalied SecretKey"
 * wipes the stored session and restarts at Login, while other messages appear as toasts. The agent
 * id and secret key are read once in onCreate, and the queue is stopped in onDestroy.
 */
package com.drarevel.expresscash.Activities.FinancialTransaction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Asks the cost of a OneCard top-up (service "27") for a phone, an account number and an amount,
 * and opens OneCardPay with the amounts.
 */
public class OneCardInquiry extends AppCompatActivity {

    Toolbar toolbar;
    EditText edit_phone, edit_numAcc, edit_amount;
    Button btn_inquiry;
    Progress progressDialog;
    /**
     * One queue per activity, created in onCreate and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    SharedPreferences preferences;
    String token, userID;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_one_card_inquiry);

        toolbar = findViewById(R.id.toolbar_oneCardInq);
        edit_phone = findViewById(R.id.phone_oneCardInq);
        edit_numAcc = findViewById(R.id.numAcc_oneCardInq);
        edit_amount = findViewById(R.id.amount_oneCardInq);
        btn_inquiry = findViewById(R.id.inquiry_oneCard);

        progressDialog = new Progress(this);
        // HurlStack gets no URL rewriter and the socket factory from SecureConnection, so every
        // request from this queue opens its connection with that factory.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Read once at creation; "0" is the default when no session is stored, and it is sent as
        // is.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leads to Financial_transactions_category rather than the screen that opened
                // this one.
                Intent intent = new Intent(OneCardInquiry.this, Financial_transactions_category.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Only emptiness is checked; the amount's format is not validated and it goes
                    // into the query string exactly as typed.
                    if (edit_phone.getText().toString().isEmpty() || edit_numAcc.getText().toString().isEmpty()
                            || edit_amount.getText().toString().isEmpty()) {
                        Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // Locking the button stops a second inquiry from starting while one is
                        // pending; both listeners unlock it.
                        btn_inquiry.setClickable(false);
                        progressDialog.showProgress(false);
                        inquiry(edit_phone.getText().toString(), edit_numAcc.getText().toString(), edit_amount.getText().toString());
                    }
                } else {
                    Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop halts the queue's dispatcher threads once the activity is gone; the null check
        // covers a destroy before the queue was built.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * phone and numAcc are final because the listener forwards them to OneCardPay; numAcc is never
     * sent to the server, it is only passed on.
     */
    private void inquiry(final String phone, final String numAcc, String amount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", "27");
            jsonObject.put("Phone", phone);
        } catch (JSONException e) {
            // If a put fails, the request still goes out with the fields added before the failure.
            e.printStackTrace();
        }
        // The amount travels as the shhipping_val query parameter, not in the JSON body.
        String url = "https://api.paygate.example/api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + amount;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response inquiry", response.toString());
                // Progress is hidden and the button unlocked before parsing, so a reply missing a
                // field still leaves the screen usable.
                progressDialog.hideProgress();
                btn_inquiry.setClickable(true);
                try {
                    // The status is read from the "Response" field, and only the exact text
                    // "Success" counts.
                    String status = response.getString("Response");
                    if (status.equals("Success")) {
                        Intent intent = new Intent(OneCardInquiry.this, OneCardPay.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("num_acc", numAcc);
                        intent.putExtra("serviceID", "27");
                        // The amounts are passed on as strings, unchanged; if any of these five
                        // fields is missing, a JSONException is thrown and no screen opens.
                        intent.putExtra("AmountInServiceProvider", response.getString("AmountInServiceProvider"));
                        intent.putExtra("ServiceCost", response.getString("ServiceCost"));
                        intent.putExtra("Commission", response.getString("Commission"));
                        intent.putExtra("EndUserPay", response.getString("EndUserPay"));
                        intent.putExtra("BalancePayable", response.getBoolean("BalancePayable"));
                        startActivity(intent);
                    } else {
                        String message = response.getString("Message");
                        // A rejected key resets the session: token and id become "x", credit "0",
                        // and Login opens in a new task that clears the stack, so back cannot
                        // return here.
                        if (message.equals("Invalied SecretKey")) {
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(OneCardInquiry.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(OneCardInquiry.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err inquiry", error.toString());
                progressDialog.hideProgress();
                btn_inquiry.setClickable(true);
                // getClass().equals matches only these exact classes, not their subclasses: a
                // timeout gets the "not connected" text, a server error err_try, and anything else
                // try_again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Timeout of 30000 ms; with a maximum retry count of -1 the first retry attempt already
        // exceeds the limit, so a failed inquiry is never resent, and the backoff of 0 never
        // applies.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0));
        requestQueue.add(request);
    }

    /**
     * Sets both the JVM default locale and the resources' locale to the saved code before the
     * layout is inflated.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        return getSharedPreferences("lang", MODE_PRIVATE).getString("key_lang", "ar");
    }
}
