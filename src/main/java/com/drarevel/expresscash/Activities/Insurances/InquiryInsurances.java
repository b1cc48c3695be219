/*
 * Takes an insurance number for the service chosen on the previous screen, posts an invoice
 * inquiry with the stored agent credentials, and forwards the returned amounts to one of two
 * payment screens. assign reads the token, user ID, ServiceID and ServiceName before any click.
 * inquiry relies on those fields plus InsuranceNumber, which the button handler sets. While a
 * request is in flight the button and input are locked and a progress dialog is shown, and every
 * response, error and parse-failure path hides the dialog and unlocks them. A server rejection of
 * the secret key overwrites the stored credentials and opens Login.
 */
package com.drarevel.expresscash.Activities.Insurances;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.drarevel.expresscash.model.BILModelList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InquiryInsurances extends AppCompatActivity {
    private String token, userID;
    private EditText editInsuranceNumber;
    private Button btnInquiry;
    private SharedPreferences preferences;
    private Progress progressDi;
    private Toolbar toolbar;
    /**
     * Filled from the last successful response and passed on as extras. They keep their values
     * across inquiries made in this activity.
     */
    private String InsuranceNumber, AmountInServiceProvider, Commission, EndUserPay, ServiceCost, ServiceId;
    /**
     * CPRID starts empty and is set only by a response whose NewServiceId is 420, so a later
     * non-420 inquiry in the same activity forwards the value left by the earlier one.
     */
    private String ServiceName, CustomerName, CPRID = "";
    private Boolean BalancePayable;
    private TextView titleName;
    private List<BILModelList> bilModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_inquiry_insurances);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_insurances);
        editInsuranceNumber = findViewById(R.id.insuranceNumber);
        btnInquiry = findViewById(R.id.show_details_inqInsurances);
        titleName = findViewById(R.id.titleName);
        assign();
    }

    private void assign() {

        progressDi = new Progress(InquiryInsurances.this);
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Both default to "0" when nothing is stored, and they are sent as-is as SecretKey and
        // AgentId.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        // Both extras come from CategoryInsurances. ServiceId is forwarded unchanged in the
        // request body and to the payment screen.
        ServiceId = getIntent().getStringExtra("ServiceID");
        ServiceName = getIntent().getStringExtra("ServiceName");
        titleName.setText(ServiceName);

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InquiryInsurances.this, CategoryInsurances.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                InquiryInsurances.this.startActivity(intent);
            }
        });

        btnInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // AppStatus is checked first, so an offline tap only shows a message and never
                // reads the field.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    if (editInsuranceNumber.getText().toString().isEmpty())
                        Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    else {
                        InsuranceNumber = editInsuranceNumber.getText().toString();
                        // Locking the button and field stops a second tap from sending a duplicate
                        // request before this one answers. Each listener path in inquiry unlocks
                        // them again.
                        btnInquiry.setClickable(false);
                        editInsuranceNumber.setEnabled(false);
                        progressDi.showProgress(false);
                        inquiry();
                    }

                } else {
                    Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void inquiry() {

        // A new queue with its own SSL socket factory is built for each inquiry, and either
        // listener stops it once the single request finishes.
        RequestQueue queue = Volley.newRequestQueue(InquiryInsurances.this,
                new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject jsonBody = new JSONObject();

        try {

            // The insurance number is sent under the key "Phone". A JSONException while building
            // the body is only logged, and the request is still sent.
            jsonBody.put("Phone", InsuranceNumber);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", ServiceId);
            jsonBody.put("AgentId", userID);


        } catch (JSONException e) {
            e.printStackTrace();

        }

        String url = "https://api.payments.example/api/v2/InqueryMobServices/GetInvoce";
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue.stop();
                try {
                    // Response and Message are read first. If either is missing, the catch below
                    // restores the UI and shows try_again.
                    String res = response.getString("Response");
                    String Message = response.getString("Message");
                    if (res.equals("Success")) {
                        progressDi.hideProgress();
                        btnInquiry.setClickable(true);
                        editInsuranceNumber.setEnabled(true);
                        // If any of these keys is absent, the code throws into the same catch
                        // after the progress has already been hidden, so no screen is opened.
                        AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        Commission = response.getString("Commission");
                        EndUserPay = response.getString("EndUserPay");
                        ServiceCost = response.getString("ServiceCost");
                        BalancePayable = response.getBoolean("BalancePayable");
                        CustomerName = response.getString("CustomerName");
                        Intent intent;
                        // NewServiceId picks the target screen. A value of 420 parses the BIL
                        // array and goes to PayMasrDocumentsInsurance with that list, and any
                        // other value goes to PayInsurances.
                        int newServiceId = response.getInt("NewServiceId");

                        if (newServiceId == 420) {

                            JSONArray jsonArray = response.getJSONArray("BIL");
                            Log.e("** response", jsonArray.toString());
                            CPRID = response.getString("CPRID");
                            bilModelList = new ArrayList<>();
                            // Each BIL entry must carry all six string fields; one missing field
                            // aborts the whole response through the catch.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);

                                BILModelList model = new BILModelList();
                                model.setaVSA(obj.getString("aVSA"));
                                model.setBillRefNumber(obj.getString("BillRefNumber"));
                                model.setbNM(obj.getString("BNM"));
                                model.setdUE(obj.getString("DUE"));
                                model.setnME(obj.getString("NME"));
                                model.setnUM(obj.getString("NUM"));
                                bilModelList.add(model);

                            }
                            Log.e("** response", bilModelList.toString());

                        }

                        if (newServiceId == 420) {
                            intent = new Intent(InquiryInsurances.this, PayMasrDocumentsInsurance.class);
                            intent.putParcelableArrayListExtra("BIL", (ArrayList<? extends Parcelable>) bilModelList);
                        } else
                            intent = new Intent(InquiryInsurances.this, PayInsurances.class);

                        {
                            // These extras are shared by both targets. BalancePayable is put as a
                            // Boolean, and CPRID is put as its current field value.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("AmountInServiceProvider", AmountInServiceProvider);
                            intent.putExtra("Commission", Commission);
                            intent.putExtra("EndUserPay", EndUserPay);
                            intent.putExtra("ServiceCost", ServiceCost);
                            intent.putExtra("BalancePayable", BalancePayable);
                            intent.putExtra("CustomerName", CustomerName);
                            intent.putExtra("InsuranceNumber", InsuranceNumber);
                            intent.putExtra("ServiceName", ServiceName);
                            intent.putExtra("ServiceID", ServiceId);
                            intent.putExtra("CPRID", CPRID);
                            InquiryInsurances.this.startActivity(intent);
                        }

                    } else if (res.equals("Error")) {
                        progressDi.hideProgress();
                        btnInquiry.setClickable(true);
                        editInsuranceNumber.setEnabled(true);
                        // The comparison is exact, trailing space included, so a message that
                        // differs in any character is shown as a toast instead.
                        if (Message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            // Credentials are overwritten with placeholder values rather than
                            // removed, and credit is reset to "0", before Login opens in a fresh
                            // task.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(InquiryInsurances.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            InquiryInsurances.this.startActivity(intent);
                        } else
                            Toast.makeText(InquiryInsurances.this, Message, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any Response value other than Success or Error still restores the UI and
                        // shows the server's Message.
                        progressDi.hideProgress();
                        btnInquiry.setClickable(true);
                        editInsuranceNumber.setEnabled(true);
                        Toast.makeText(InquiryInsurances.this, Message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDi.hideProgress();
                    btnInquiry.setClickable(true);
                    editInsuranceNumber.setEnabled(true);
                    Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error
                queue.stop();
                progressDi.hideProgress();
                btnInquiry.setClickable(true);
                editInsuranceNumber.setEnabled(true);
                Log.e("** err inquiry", error.toString());
                // This compares the exact class, not subclasses, so only a plain TimeoutError gets
                // notConnect and only a plain ServerError gets err_try. Everything else falls
                // through to try_again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Sets a 40 second timeout. A retry count of -1 leaves Volley no retry after the first
        // attempt, and the 0 backoff multiplier keeps the timeout unchanged.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0f));
        queue.add(jsonRequest);
    }

    /**
     * Called before setContentView in onCreate so the inflated views use the saved locale.
     */
    private void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Uses "ar" unless a language has been saved. Only "en" switches the back arrow to the
        // arrow drawable.
        String langCode = preferences.getString("key_lang", "ar");
        return langCode;
    }
}
