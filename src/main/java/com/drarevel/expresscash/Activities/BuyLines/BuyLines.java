/*
 * Lists the mobile numbers that can be ordered as new lines for a chosen company, takes the
 * customer's name, national number and serial, and orders the selected number after a price
 * confirmation dialog. At startup the token and user id come from the "userinfo" preferences and
 * the company comes from the "key_card" intent extra. getLines then fills the number lists and the
 * price fields. The request button resolves the chosen number's id and opens detailsDialog. The
 * dialog's confirm button calls requestLine with those values. A successful order returns to Home,
 * and an "Invalied SecretKey" reply overwrites the stored credentials.
 */
package com.drarevel.expresscash.Activities.BuyLines;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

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
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.model.CustomSpinnerAdapter;
import com.drarevel.expresscash.Model2.BuyLines.Data;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyLines extends AppCompatActivity {

    EditText editClientName, editNationalNum, editSerial;
    Spinner spinnerLines;
    Button btnReqLine, btnDone, btnCancel;
    TextView textPrice, textEndPay, textServiceCost, txtCommission;
    LinearLayout linProgress;
    ArrayList<String> arrayStingLineData;
    ArrayList<Data> arrListLineData;
    CustomSpinnerAdapter customSpinnerAdapter;
    RequestQueue requestQueue;
    Progress progressDialog;
    SharedPreferences preferences;
    /**
     * Price, Commission, EndUserPay, ServiceCost and BalancePayable are filled by a successful
     * getLines and shown later in the dialog. selectedNumberID is set each time the request button
     * passes validation.
     */
    String token, userID, ServiceCost,
            Commission, Price, EndUserPay, selectedNumberID = "";
    /**
     * This is a boxed Boolean and stays null until getLines succeeds. It is only compared inside
     * that success path, after it has been assigned.
     */
    Boolean BalancePayable;
    Toolbar toolbar;
    Locale locale;
    CardView cardLines;
    Dialog dialog;
    /**
     * The company extra becomes the last path segment of the getLines URL.
     */
    private String company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_buy_lines);

        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void init() {
        editClientName = findViewById(R.id.clientName);
        editNationalNum = findViewById(R.id.nationalID);
        editSerial = findViewById(R.id.serial);
        spinnerLines = findViewById(R.id.spinnerLines);
        btnReqLine = findViewById(R.id.btnReqLine);
        toolbar = findViewById(R.id.toolbar_buyLines);
        linProgress = findViewById(R.id.linProgress);
        cardLines = findViewById(R.id.cardLines);
        assign();
    }

    private void assign() {
        // The navigation icon depends on the stored language: "en" gets arrow, and every other
        // code gets right__arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing keys default to "0", and that value is sent as-is in the URLs and request
        // bodies.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        company = getIntent().getStringExtra("key_card");

        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        progressDialog = new Progress(this);
        // The lines are fetched once, at creation; when offline only a toast is shown and nothing
        // is loaded.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getLines();
        } else {
            Toast.makeText(BuyLines.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
        }
    }

    private void onClick() {

        btnReqLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // All three fields must be non-empty. No other format checks are made before
                    // ordering.
                    if (editClientName.getText().toString().isEmpty() ||
                            editNationalNum.getText().toString().isEmpty() ||
                            editSerial.getText().toString().isEmpty()) {
                        Toast.makeText(BuyLines.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // The selected item's id is used as an index into arrListLineData, whose
                        // entries were added in the same order as the spinner labels.
                        selectedNumberID = arrListLineData.get(Integer.parseInt("" + spinnerLines.getSelectedItemId())).getId();
                        detailsDialog();


                    }
                } else {
                    Toast.makeText(BuyLines.this, getResources().getString(R.string.notConnect_internet)
                            , Toast.LENGTH_LONG).show();
                }

            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation starts CategoryBuyLines explicitly instead of finishing this
                // activity.
                Intent i = new Intent(BuyLines.this, CategoryBuyLines.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }


    private void getLines() {
        // Builds a GET URL with path segments userID/token/company; the request has no body.
        String url_category = "https://cash-portal.example/api/InqueryMobServices/GetNewLineMobileNumbers/" + userID + "/" + token + "/" + company;

        final JsonObjectRequest req_get_lines = new JsonObjectRequest(Request.Method.GET,
                url_category, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.e("** res", response.toString());
                    String Response = response.getString("Response");
                    // Message is read before the branch, so a reply without Message throws even on
                    // Success and ends in the catch with a try-again toast.
                    String Message = response.getString("Message");

                    if (Response.equals("Success")) {
                        Price = response.getString("Price");
                        Commission = response.getString("Commission");
                        EndUserPay = response.getString("EndUserPay");
                        BalancePayable = response.getBoolean("BalancePayable");
                        ServiceCost = response.getString("ServiceCost");

                        JSONArray data = response.getJSONArray("Data");


                        Data lineData;
                        // Both lists are rebuilt on every successful reply and filled in parallel:
                        // index i holds the same number's Data object and its display string.
                        arrayStingLineData = new ArrayList<String>();
                        arrListLineData = new ArrayList<Data>();
                        // An empty Data array hides the form card and the spinner and shows a
                        // no-lines toast, and the button's visibility is left unchanged.
                        if (data.length() == 0) {
                            cardLines.setVisibility(View.GONE);
                            linProgress.setVisibility(View.GONE);
                            Toast.makeText(BuyLines.this, getResources().getString(R.string.noLines), Toast.LENGTH_LONG).show();

                        } else {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                lineData = new Data();
                                lineData.setId(object.getString("Id"));
                                lineData.setCompanyType(object.getString("CompanyType"));
                                lineData.setNumber(object.getString("Number"));

                                arrListLineData.add(lineData);
                                arrayStingLineData.add(object.getString("Number"));
                            }
                            customSpinnerAdapter = new CustomSpinnerAdapter(BuyLines.this, arrayStingLineData);
                            spinnerLines.setAdapter(customSpinnerAdapter);

                            linProgress.setVisibility(View.GONE);
                            // The request button is shown only when the server says the balance
                            // can cover the line; otherwise it is hidden, so no order can be
                            // started.
                            if (BalancePayable == true) {
                                btnReqLine.setVisibility(View.VISIBLE);
                            } else {
                                btnReqLine.setVisibility(View.GONE);
                            }
                        }


                    } else {
                        // Expired session: clear the stored credentials
                        if (Message.contains("Invalied SecretKey")) {
                            // Each credential key is overwritten with a fixed value instead of
                            // being removed. Any other failure message is shown as the server sent
                            // it.
                            linProgress.setVisibility(View.GONE);
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                        } else {
                            linProgress.setVisibility(View.GONE);
                            Toast.makeText(BuyLines.this, Message, Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err try", response.toString());
                    // A reply that cannot be parsed hides the progress bar and shows a try-again
                    // toast, and the list is left as it was.
                    linProgress.setVisibility(View.GONE);
                    Toast.makeText(BuyLines.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());
                linProgress.setVisibility(View.GONE);
                // On a network error the lines card is hidden too, so the form cannot be used
                // without reopening the screen.
                cardLines.setVisibility(View.GONE);
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(BuyLines.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(BuyLines.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BuyLines.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 10 s timeout, no retries and no backoff, for the same reason as the order request below.
        req_get_lines.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                -1,
                0.0F));
        requestQueue.add(req_get_lines);
    }


    /**
     * The same locale setup as in the login screens, run before setContentView in onCreate.
     */
    private void loadLanguage() {
        String lang = getLangCode();
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences0 = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences0.getString("key_lang", "ar");

    }

    /**
     * Builds a new Dialog on each press and stores it in the dialog field, which requestLine
     * dismisses on success. The four amounts shown are the values from the last successful
     * getLines.
     */
    private void detailsDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.diaolg_aircharge);

        textEndPay = dialog.findViewById(R.id.passport_totalCost);
        textPrice = dialog.findViewById(R.id.passport_bill);
        txtCommission = dialog.findViewById(R.id.passport_commision);
        textServiceCost = dialog.findViewById(R.id.passport_serviceCost);
        btnDone = dialog.findViewById(R.id.yes);
        btnCancel = dialog.findViewById(R.id.no);
        textPrice.setText(Price);
        textEndPay.setText(EndUserPay);
        textServiceCost.setText(ServiceCost);
        txtCommission.setText(Commission);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only closes the dialog, and the form keeps its input.
                dialog.cancel();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The progress dialog shown here is hidden by every response and error path in
                    // requestLine.
                    progressDialog.showProgress(false);
                    requestLine();
                } else {
                    Toast.makeText(BuyLines.this, getResources().getString(R.string.notConnect_internet)
                            , Toast.LENGTH_LONG).show();
                }


            }
        });

        dialog.show();
    }


    /**
     * Posts the selected number id, the agent id, the secret key and the three form fields as a
     * JSON body.
     */
    private void requestLine() {
        JSONObject parameters_line = new JSONObject();
        try {
            parameters_line.put("NumberId", selectedNumberID);
            parameters_line.put("AgentId", userID);
            parameters_line.put("SecretKey", token);
            parameters_line.put("CustomerName", editClientName.getText().toString());
            parameters_line.put("NationalNumber", editNationalNum.getText().toString());
            parameters_line.put("SerialNumber", editSerial.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest req_request_lines = new JsonObjectRequest(Request.Method.POST,
                "https://cash-portal.example/api/PaymentMobServices/OrderMobileNumber", parameters_line, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.e("** res", response.toString());
                    String Response = response.getString("Response");
                    String Message = response.getString("Message");

                    if (Response.equals("Success")) {
                        Toast.makeText(BuyLines.this, getResources().getString(R.string.paiddone), Toast.LENGTH_LONG).show();
                        // The dialog is dismissed before Home is started with CLEAR_TOP and
                        // CLEAR_TASK.
                        dialog.dismiss();
                        Intent i = new Intent(BuyLines.this, Home.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        progressDialog.hideProgress();

                    } else {
                        if (Message.contains("Invalied SecretKey")) {
                            // On failure the confirmation dialog stays open, so the user can press
                            // confirm again or cancel.
                            linProgress.setVisibility(View.GONE);
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                        } else {
                            linProgress.setVisibility(View.GONE);
                            Toast.makeText(BuyLines.this, Message, Toast.LENGTH_LONG).show();

                        }
                        progressDialog.hideProgress();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err ", error.toString());
                progressDialog.hideProgress();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(BuyLines.this,
                            getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(BuyLines.this,
                            getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BuyLines.this,
                            getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // 20 s timeout; with -1 as the maximum, Volley's retry check fails on the first timeout,
        // so the order is never sent twice by the retry policy.
        req_request_lines.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                -1,
                0.0F));
        requestQueue.add(req_request_lines);
    }
}
