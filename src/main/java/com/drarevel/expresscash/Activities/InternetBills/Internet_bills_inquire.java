/*
 * Lets an agent look up an internet or landline bill by area code and number, then hands the quote
 * to a payment screen. The launching intent's title and ServiceID pick the provider code sent to
 * the server, and ServiceID also decides whether the amount field shows and which query string the
 * URL gets. A click checks connectivity and required fields, locks input, and posts a JSON inquiry
 * through Volley with the stored agent id and token. On success the quoted figures and
 * provider-specific fields are copied into extras for WePayment or Internet_bills_pay; on an error
 * reply a rejected key signs the user out, and other failures unlock input and show a message.
 */
package com.drarevel.expresscash.Activities.InternetBills;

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
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.Utils.api;
import com.unstoppable.submitbuttonview.SubmitButton;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Internet_bills_inquire extends AppCompatActivity {

    Toolbar toolbar;
    TextView t_credit,title;
    EditText govern_code,tel_num,amountWe;
    SubmitButton showResults;
    SharedPreferences preferences;
    com.drarevel.expresscash.Utils.api api;
    /**
     * serviceID is the provider code chosen on each click and sent to the server; ServiceID is the
     * value the screen was launched with, and it alone picks the URL query and whether the amount
     * field shows. valueAmountWe holds the amount typed for 196 and is set only when that branch
     * runs.
     */
    String token,userID,credit,serviceID,valueAmountWe="",ServiceID;
    /**
     * phone_number takes the typed number on each click; mobileNum goes out as the mobNum extra
     * and is cleared for codes 125 and 126.
     */
    String phone_number,mobileNum="";
    Progress progress;
    Bundle extras;
    TextView textAmount;


    Locale locale;

    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with strings from the chosen locale.
        loadLanguage();
        setContentView(R.layout.activity_bills);

        // init must run before onClick, because the listeners read titles, ServiceID and the views
        // it sets.
        init();
        onClick();

    }

    private void init() {

        t_credit = findViewById(R.id.creditUser_I);
        govern_code = findViewById(R.id.govern_code);
        amountWe = findViewById(R.id.value_amount);
        tel_num = findViewById(R.id.tel_num);
        showResults = findViewById(R.id.show_res);
        toolbar = findViewById(R.id.toolbar_internet_bill);
        title = findViewById(R.id.toolbar_title);
        textAmount = findViewById(R.id.textAmount);

        api = new api(this);
        progress = new Progress(this);

        // Token and id both fall back to "0" when nothing is stored; they are sent with every
        // inquiry as SecretKey and AgentId.
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // The credit TextView is handed over with the credentials, and the returned value is kept
        // in credit.
        credit = api.getCredit(userID, token, t_credit);

        // Only "en" gets the arrow drawable; any other code, including the "ar" default, gets
        // right__arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // The launching intent must carry "title" and "ServiceID"; ServiceID is dereferenced a few
        // lines down, so a missing extra fails during onCreate.
        extras = getIntent().getExtras();
        titles = extras.getString("title");
        ServiceID = extras.getString("ServiceID");

        title.setText(titles);

        // Only service 196 asks for an amount; for it the typed value becomes the shipping value
        // in the inquiry URL.
        if (ServiceID.equals("196")){
            amountWe.setVisibility(View.VISIBLE);
            textAmount.setVisibility(View.VISIBLE);
        }else {
            amountWe.setVisibility(View.GONE);
            textAmount.setVisibility(View.GONE);
        }


    }

    /**
     * Screen title from the intent. The click handler compares it with localized provider names,
     * so it matches only when it equals those string resources in the current locale.
     */
    String titles;

    private void onClick() {

        // Navigation returns to Home with clear-top and clear-task flags instead of just finishing
        // this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Internet_bills_inquire.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // After the button finishes its success or failure animation it is reset so another
        // inquiry can be started.
        showResults.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
            @Override
            public void onResultEnd() {
                showResults.reset();
            }
        });

        showResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                phone_number = tel_num.getText().toString();

                // Inputs are locked before any check; each branch that stops without sending
                // unlocks them and resets the button.
                enabledData(false);

                // Offline: nothing is sent, input is unlocked and a no-connection message is
                // shown.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    // Titles are tried first, each mapping to a fixed provider code (linkdotnet to
                    // 8, etislat_kh to 2, adsl_nor to 126, distrubutor_nor to 125); only when none
                    // matches does the launch ServiceID decide.
                    if (titles.equals(getResources().getString(R.string.linkdotnet))) {

                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("")) {

                            serviceID = "8";

                            inquiry_internet(serviceID);

                        } else {
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                            enabledData(true);
                            showResults.reset();

                        }

                    } else if (titles.equals(getResources().getString(R.string.etislat_kh))) {

                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("")) {
                            serviceID = "2";

                            inquiry_internet(serviceID);

                        } else {
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                            enabledData(true);
                            showResults.reset();

                        }

                    } else if (titles.equals(getResources().getString(R.string.adsl_nor))) {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("")) {

                            serviceID = "126";
                            inquiry_internet(serviceID);

                        } else {
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();

                            enabledData(true);
                            showResults.reset();
                        }

                    }  else if (titles.equals(getResources().getString(R.string.distrubutor_nor))) {

                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("")) {


                            serviceID = "125";
                            inquiry_internet(serviceID);

                        } else {
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();

                            enabledData(true);
                            showResults.reset();

                        }

                    }else {

                        // Fallback by launch ServiceID: 195 and 3 need area code and number, 196
                        // also needs an amount; any other ServiceID takes no branch.
                        if (ServiceID.equals("195")){
                            if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("")) {

                                serviceID = "195";

                                inquiry_internet(serviceID);

                            } else {
                                Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();

                                enabledData(true);
                                showResults.reset();

                            }

                        }else if (ServiceID.equals("3")){
                            if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("")) {

                                serviceID = "3";

                                inquiry_internet(serviceID);

                            } else {
                                Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();

                                enabledData(true);
                                showResults.reset();

                            }

                        }
                        else if (ServiceID.equals("196")) {
                            if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("") && !amountWe.getText().toString().equals("")) {

                                // Kept in a field because inquiry_internet reads it while building
                                // the URL, so typing 150 gives the query ?shhipping_val=150.
                                valueAmountWe = amountWe.getText().toString();

                                serviceID = "196";
                                inquiry_internet(serviceID);

                            } else {
                                Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                                enabledData(true);
                                showResults.reset();

                            }

                        }



                    }


                } else {
                    enabledData(true);
                    showResults.reset();
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                }

            }
        });

    }

    /**
     * Posts the inquiry for the given provider code and routes the reply. The parameter shadows
     * the serviceID field and drives response parsing, while the ServiceID field from the intent
     * chooses the URL, so the two can differ: a title match giving code 126 on a screen launched
     * with ServiceID 195 still gets ?shhipping_val=5.
     */
    private void inquiry_internet(final String serviceID) {

        // The queue is built on the first inquiry and reused, using an HTTP stack with the socket
        // factory from SecureConnection.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(Internet_bills_inquire.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        }

        JSONObject postparams = new JSONObject();
        try {

            // Credentials are the values read in init; they are not re-read from preferences per
            // request.
            postparams.put("AgentId", userID);
            postparams.put("SecretKey", token);
            postparams.put("ServiceId", serviceID);
            // Area code and number are joined with a hyphen, so "02" and "12345678" become
            // "02-12345678".
            postparams.put("Phone", govern_code.getText().toString()+"-"+tel_num.getText().toString());
            postparams.put("CustomerPhone", "");

        } catch (JSONException e) {
            e.printStackTrace();
            showResults.doResult(false);
        }
        String inquiryUrl = "https://api.payments.example/api/v2/InqueryMobServices/GetInvoce";

        // 195 always sends a shipping value of 5, 196 sends whatever was typed, and every other
        // service uses the bare URL.
        if (ServiceID.equals("195")) {
            inquiryUrl = "https://api.payments.example/api/v2/InqueryMobServices/GetInvoce" + "?shhipping_val=5";
        }else if (ServiceID.equals("196")) {
            inquiryUrl = "https://api.payments.example/api/v2/InqueryMobServices/GetInvoce" + "?shhipping_val=" + valueAmountWe;
        }


        // Volley delivers both listeners on the main thread, so they can touch views and start
        // activities directly.
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, inquiryUrl, postparams
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    Log.e("** response inquiry", response.toString());

                    // Response and Message are read before branching, so a reply lacking either
                    // goes to the JSONException handler below.
                    String Response = response.getString("Response");
                    String Message = response.getString("Message");

                    // The button shows success before the figures are read; every figure is read
                    // with getString or getBoolean, so a missing key drops into the catch below.
                    if (Response.equals("Success")) {

                        showResults.doResult(true);

                        String Amount = response.getString("AmountInServiceProvider");
                        String ServiceCost = response.getString("ServiceCost");
                        String Commission = response.getString("Commission");
                        String EndUserPay = response.getString("EndUserPay");
                        String WillBeDeducted = response.getString("WillBeDeducted");
                        String lastCredit = response.getString("LasttCredit");
                        Boolean BalancePayable = response.getBoolean("BalancePayable");



                        String name = "";
                        String NoteTheDateOfPayment ="";
                        String to = "";
                        String from = "";

                        // Each provider reads its own extra fields while the rest keep their empty
                        // defaults, so the next screen always gets strings for Name, To, From and
                        // NoteTheDateOfPayment.
                        if (serviceID.equals("125") || serviceID.equals("126")) {
                            name = response.getString("CustomerName");
                            to = response.getString("To");
                            from = response.getString("From");
                            mobileNum = "";

                        }
                        if (serviceID.equals("8")) {
                            name = response.getString("CustomerName");
                            NoteTheDateOfPayment = response.getString("NoteTheDateOfPayment");

                        }
                        if (serviceID.equals("195")) {
                            name = response.getString("CustomerName");

                        }

                        if (serviceID.equals("3")) {
                            name = response.getString("CustomerName");
                            NoteTheDateOfPayment = response.getString("NoteTheDateOfPayment");

                            // A JSON null reads back through getString as the text "null"; only in
                            // that case are To and From read for service 3.
                            if (NoteTheDateOfPayment.equals("null")) {

                                to = response.getString("To");
                                from = response.getString("From");

                            }
                        }

                        Intent intent;
                        // Only 195 goes to WePayment; every other code, including 196, goes to
                        // Internet_bills_pay.
                        if (serviceID.equals("195")) {
                            intent = new Intent(Internet_bills_inquire.this, WePayment.class);

                        } else {
                            intent = new Intent(Internet_bills_inquire.this, Internet_bills_pay.class);
                        }

                        intent.putExtra("Amount", Amount);
                        intent.putExtra("ServiceCost", ServiceCost);
                        intent.putExtra("Commission", Commission);
                        intent.putExtra("EndUserPay", EndUserPay);
                        intent.putExtra("EndUserPay", EndUserPay);
                        intent.putExtra("WillBeDeducted", WillBeDeducted);
                        intent.putExtra("LasttCredit", lastCredit);
                        intent.putExtra("Name", name);
                        intent.putExtra("phone", tel_num.getText().toString());
                        intent.putExtra("gov", govern_code.getText().toString());
                        intent.putExtra("serviceID", serviceID);
                        intent.putExtra("Title", titles);
                        intent.putExtra("BalancePayable", BalancePayable);
                        intent.putExtra("mobNum", mobileNum);

                        intent.putExtra("To", to);
                        intent.putExtra("From", from);

                        // Extra data for WePayment. Offers and Packages fall back to an empty
                        // array when absent or not arrays, and travel as JSON text ("[]" when
                        // empty) for the next screen to parse; Status and PrePayment are required
                        // and throw if missing.
                        if (serviceID.equals("195")) {

                            // Read here for 195, replacing the empty default set above, before it
                            // goes into the intent below.
                            NoteTheDateOfPayment = response.getString("NoteTheDateOfPayment");
                            String NewServiceId = response.getString("NewServiceId");

                            JSONArray jsonArray;
                            try {
                                jsonArray = response.getJSONArray("Offers");
                            } catch (Exception e) {
                                jsonArray = new JSONArray();
                            }

                            intent.putExtra("NewServiceId", NewServiceId);
                            intent.putExtra("Offers", jsonArray.toString());

                            JSONArray jsonArray2;
                            try {
                                jsonArray2 = response.getJSONArray("Packages");
                            } catch (Exception e) {
                                jsonArray2 = new JSONArray();
                            }

                            String Status = response.getString("Status");
                            String PrePayment = response.getString("PrePayment");


                            intent.putExtra("packages", jsonArray2.toString());
                            intent.putExtra("status", Status);
                            intent.putExtra("preamount", PrePayment);

                        }

                        // Added after the 195 block so the value read there is the one passed on.
                        intent.putExtra("NoteTheDateOfPayment", NoteTheDateOfPayment);

                        final Intent finalIntent = intent;
                        // The 300 ms delay lets the button display its success result before the
                        // task is cleared and the next screen starts.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                startActivity(finalIntent);
                            }
                        }, 300);


                    } else if (Response.equals("Error")) {
                        showResults.doResult(false);
                        enabledData(true);

                        // The match is exact, trailing space included. The stored token and id are
                        // overwritten with "x" and credit with "0", then Login starts in a fresh
                        // task.
                        if (Message.equals("Invalied SecretKey ")) {

                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(Internet_bills_inquire.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        } else {
                            // Any other server message is shown to the user as received.
                            Toast.makeText(Internet_bills_inquire.this, Message, Toast.LENGTH_LONG).show();

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    enabledData(true);
                    showResults.doResult(false);
                    Log.e("** err Json", e.toString());

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showResults.doResult(false);
                enabledData(true);
                Log.e("** err inquiry", error.toString());

                // Classes are compared exactly, so subclasses of TimeoutError or ServerError get
                // the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();


                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        });
        // 30-second timeout; with a maximum retry count of -1, Volley's first retry check already
        // fails, so the request is sent once. A backoff of 0 keeps the timeout unchanged.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                0.0f));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Sets both the JVM default locale and the resources configuration from the saved language
     * code, so later getString calls and layout inflation use it.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Saved language code from the "lang" preferences, or "ar" when none is set.
     */
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);

        return sharedPreferences.getString("key_lang", "ar");
    }

    /**
     * Locks or unlocks the inputs around an inquiry; every failure path calls it with true so the
     * user can edit and retry.
     */
    private void enabledData(boolean enabled) {

        govern_code.setEnabled(enabled);
        tel_num.setEnabled(enabled);

        // The amount field is toggled only when the title equals the newWe string; under any other
        // title it keeps its current enabled state.
        if (titles.equals(getResources().getString(R.string.newWe))){
            amountWe.setEnabled(enabled);
        }
    }

}
