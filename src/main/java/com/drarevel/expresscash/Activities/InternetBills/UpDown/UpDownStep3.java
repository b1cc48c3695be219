/*
 * Reads the customer details and three JSON option lists from the intent, fills one spinner per
 * list, and when the cost button is pressed prices the chosen speed with a Volley POST before
 * handing everything to PayUpDown. setOptions keeps each spinner's labels and its returned value
 * list in the same order, so a spinner position indexes straight into its values. The button
 * handler checks connectivity and that every list has entries, then shows the progress dialog and
 * calls getStep3, whose response and error listeners both hide it again. A rejected secret key
 * wipes the stored credentials and restarts the app at Login.
 */
package com.drarevel.expresscash.Activities.InternetBills.UpDown;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Spinner;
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
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.model.CustomSpinnerAdapter;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Third step: the user picks speed, limitation and duration from the options of step 2 (each
 * {Key, Value}), the bill inquiry prices the speed, and PayUpDown opens with the cost.
 */
public class UpDownStep3 extends AppCompatActivity {

    Toolbar toolbar;
    Spinner spinnerSpeed, spinnerLimit, spinnerDuration;
    Button btn_cost;
    /**
     * Parallel to each spinner's labels and filled once in onCreate by setOptions: index i holds
     * the value for the label at spinner position i.
     */
    ArrayList<String> valuesSpeed, valuesLimit, valuesDuration;
    /**
     * Read from the intent and passed unchanged to PayUpDown; getStringExtra leaves any of them
     * null when the caller did not set it.
     */
    String CustomerName, CustomerPhone, AccountNumber, valuePromotion;
    Progress progressDialog;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    /**
     * Read from the "userinfo" preferences, with "0" when nothing is stored, and sent as AgentId
     * and SecretKey.
     */
    String token, userID;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that the layout inflates with the saved language's
        // resources.
        loadLanguage();
        setContentView(R.layout.activity_up_down_step3);

        toolbar = findViewById(R.id.toolbar_upDown3);
        spinnerSpeed = findViewById(R.id.speed_upDown3);
        spinnerLimit = findViewById(R.id.limit_upDown3);
        spinnerDuration = findViewById(R.id.duration_upDown3);
        btn_cost = findViewById(R.id.cost_upDown3);

        progressDialog = new Progress(this);
        // Each instance builds its own queue over an HurlStack that uses the app's SSL socket
        // factory; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // Arabic is also the default when no language is saved, and it reads right to left, so the
        // back arrow points right.
        if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.arrow);
        }

        CustomerName = getIntent().getStringExtra("CustomerName");
        CustomerPhone = getIntent().getStringExtra("CustomerPhone");
        AccountNumber = getIntent().getStringExtra("AccountNumber");
        valuePromotion = getIntent().getStringExtra("valuePromotion");
        valuesSpeed = setOptions(spinnerSpeed, getIntent().getStringExtra("Adsl_Speed"));
        valuesLimit = setOptions(spinnerLimit, getIntent().getStringExtra("Adsl_Limitation"));
        valuesDuration = setOptions(spinnerDuration, getIntent().getStringExtra("Adsl_Duration"));

        toolbar.setNavigationOnClickListener(view -> {
            Intent intent = new Intent(UpDownStep3.this, UpDownStep1.class);
            // If UpDownStep1 is still in the task, CLEAR_TOP finishes the steps above it instead
            // of stacking a new copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

        btn_cost.setOnClickListener(view -> {
            if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                // An empty list means its JSON was missing or did not parse, and get() on it would
                // throw, so no request is sent.
                if (valuesSpeed.isEmpty() || valuesLimit.isEmpty() || valuesDuration.isEmpty()) {
                    Toast.makeText(UpDownStep3.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.showProgress(true);
                    // Spinner positions index the parallel value lists; for example, picking the
                    // second speed label sends valuesSpeed.get(1).
                    getStep3(valuesSpeed.get(spinnerSpeed.getSelectedItemPosition()),
                            valuesLimit.get(spinnerLimit.getSelectedItemPosition()),
                            valuesDuration.get(spinnerDuration.getSelectedItemPosition()));
                }
            } else {
                Toast.makeText(UpDownStep3.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows each option's Key in the spinner and returns the Values in the same order.
     */
    private ArrayList<String> setOptions(Spinner spinner, String options) {
        // Labels go to the adapter and values are returned; both lists grow in the same loop, so
        // their indexes match.
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(options);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                keys.add(object.getString("Key"));
                values.add(object.getString("Value"));
            }
        } catch (JSONException e) {
            // A parse error ends the loop, and only the entries already read are kept; a string
            // that does not parse at all gives an empty spinner and an empty list.
            e.printStackTrace();
        }
        spinner.setAdapter(new CustomSpinnerAdapter(this, keys));
        return values;
    }

    /**
     * Prices the chosen speed with the common bill inquiry (service 34, the upgrade/downgrade;
     * shhipping_val is the speed's value) and opens PayUpDown with the cost.
     */
    private void getStep3(final String valueSpeed, final String valueLimit, final String valueDuration) {
        // The agent's credentials go in the body, and the chosen speed travels only in the query
        // string; limit and duration are not sent here but are carried on to PayUpDown.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("AgentId", userID);
            jsonData.put("SecretKey", token);
            jsonData.put("ServiceId", "34");
            jsonData.put("Phone", CustomerPhone);
            // The customer's number goes under Phone, while CustomerPhone is sent empty.
            jsonData.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://payments.example/api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + valueSpeed,
                jsonData,
                response -> {
                    Log.e("** response step3", response.toString());
                    // The dialog is hidden before parsing, so it closes on every outcome,
                    // including a JSONException below.
                    progressDialog.hideProgress();
                    try {
                        String message = response.getString("Message");
                        // Only the exact text "Success" opens the payment screen; every other
                        // reply is either the key-rejection message or a message shown as it is.
                        if (response.getString("Response").equals("Success")) {
                            Intent intent = new Intent(UpDownStep3.this, PayUpDown.class);
                            // The four amounts are passed on as strings and BalancePayable as a
                            // boolean; if any field is missing, getString throws and nothing
                            // opens.
                            intent.putExtra("AmountInServiceProvider", response.getString("AmountInServiceProvider"));
                            intent.putExtra("ServiceCost", response.getString("ServiceCost"));
                            intent.putExtra("Commission", response.getString("Commission"));
                            intent.putExtra("EndUserPay", response.getString("EndUserPay"));
                            intent.putExtra("BalancePayable", response.getBoolean("BalancePayable"));
                            intent.putExtra("CustomerName", CustomerName);
                            intent.putExtra("CustomerPhone", CustomerPhone);
                            intent.putExtra("AccountNumber", AccountNumber);
                            intent.putExtra("valuePromotion", valuePromotion);
                            intent.putExtra("valueSpeed", valueSpeed);
                            intent.putExtra("valueLimit", valueLimit);
                            intent.putExtra("valueDuration", valueDuration);
                            startActivity(intent);
                        } else if (message.equals("Invalied SecretKey ")) {
                            // The stored token and id are overwritten and credit is reset before
                            // Login, so the rejected key is no longer kept.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(UpDownStep3.this, Login.class);
                            // NEW_TASK together with CLEAR_TASK empties the task, which leaves
                            // Login as its only activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(UpDownStep3.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    progressDialog.hideProgress();
                    Log.e("** err step3", error.toString());
                    // The error is matched by its exact class, so subclasses of these errors get
                    // the generic message.
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(UpDownStep3.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    } else if (error.getClass().equals(ServerError.class)) {
                        Toast.makeText(UpDownStep3.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(UpDownStep3.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                });
        // This allows a single 40-second attempt: Volley retries only while the retry count is at
        // most the maximum, so -1 permits no retry, and the 0 multiplier would not lengthen the
        // timeout anyway.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0F));
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatchers of the queue this instance created in onCreate.
        requestQueue.stop();
        super.onDestroy();
    }

    private void loadLanguage() {
        // Sets both the JVM default locale and the resources' configuration from the saved code.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // Returns "ar" when no language has been saved.
        return getSharedPreferences("lang", MODE_PRIVATE).getString("key_lang", "ar");
    }
}
