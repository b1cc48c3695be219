/*
 * Looks up a company invoice by phone number and, on success, opens the payment screen with the
 * amounts the server returned. onCreate applies the stored locale, binds views and reads the saved
 * agent id and secret key. It hides the card when privilege "76" is off, then wires the buttons. A
 * tap checks connectivity and input, locks the phone field and posts a JSON request through a
 * Volley queue built on a custom SSL socket factory. The response handler either forwards to
 * CompanyInvoicesPay or clears the saved login and sends the user to Login. On every other outcome
 * it re-enables the field and shows a message.
 */
package com.drarevel.expresscash.Activities.CompanyInvoices;

import android.content.Context;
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
import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInvoice extends AppCompatActivity {

    EditText phone;
    Toolbar toolbar;
    Button enquiry;
    Locale locale;
    SharedPreferences preferences;
    Progress progressDialog;
    String token, userID;
    RequestQueue requestQueue;
    CardView cardOfView;
    /**
     * Like the other screens, these are reused on each pass of the privilege loop in init().
     */
    String serviceID, Turn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_company_invoice);
        init();
        // Must follow init(), since the listeners use the toolbar, button and field that init()
        // binds.
        onClick();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue keeps requests still waiting from being sent after the screen is
        // gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void init() {

        toolbar = findViewById(R.id.toolbar_companyInvoices);
        phone = findViewById(R.id.phone_company);
        enquiry = findViewById(R.id.enquiry_invoice);
        cardOfView = findViewById(R.id.cardOfView);

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        progressDialog = new Progress(this);
        // The queue sends HTTPS through the socket factory from SecureConnection rather than the
        // default one.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));

        // "0" is the default when no login has been saved. The same values are sent as AgentId and
        // SecretKey.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // Only "en" and "ar" set an icon. Any other stored code leaves the toolbar without a
        // navigation icon.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        ArrayList<String> arr = getListFromPreference();

        // Same privilege check as the other screens. Only service "76" matters here, and the exact
        // value "false" hides the whole card.
        for (int i = 0; i < arr.size(); i++) {
            Turn = progressDialog.getString(arr.get(i));
            serviceID = arr.get(i).replaceAll("[^0-9]", "");

            if (serviceID.equals("76") && Turn.equals("false")) {
                cardOfView.setVisibility(View.GONE);
            }


        }


    }

    private void loadLanguage() {

        locale = new Locale(getLangCode());

        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences code = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String langCode = code.getString("key_lang", "ar");
        Log.e("**code", langCode);
        return langCode;
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompanyInvoice.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // The touch listener only handles the dimming. Returning false leaves the event
        // unconsumed, so the click listener below still fires.
        enquiry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        view.animate().alpha(0.4f).setDuration(100).start();

                        break;
                    }
                    // There is no break here, so ACTION_UP falls into default and alpha is also
                    // set to 1.0 at once.
                    case MotionEvent.ACTION_UP: {
                        view.animate().alpha(1.0f).setDuration(100).start();
                    }
                    default: {
                        view.setAlpha(1.0f);
                        break;
                    }
                }
                return false;
            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The tap dims the button, then after 100 ms restores it and runs the checks. The
                // work starts only after the visual feedback.
                v.animate().alpha(0.4f).setDuration(100).start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().alpha(1.0f).setDuration(100).start();
                        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                            // Only an empty field is rejected. Whitespace or any other text is
                            // sent to the server as it is.
                            if (phone.getText().toString().isEmpty()) {
                                Toast.makeText(CompanyInvoice.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                            } else {
                                // The field stays locked while the request runs. It is unlocked
                                // when the request finishes.
                                phone.setEnabled(false);
                                progressDialog.showProgress(false);
                                getInovoice(phone.getText().toString());
                            }

                        } else {
                            Toast.makeText(CompanyInvoice.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 100);
            }
        });


    }

    private void getInovoice(final String txt_phone) {

        // The body carries the saved agent id and secret key plus the typed phone.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("Phone", txt_phone);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://payments-portal.example/api/CompanyInvoices/get", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** repsonse", response.toString());

                try {
                    // The server sends the amounts as strings, and they are passed on to
                    // CompanyInvoicesPay unchanged with the phone. If a field is missing,
                    // getString throws and the catch below restores the screen.
                    if (response.getString("Response").equals("Success")) {

                        String AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        String ServiceCost = response.getString("ServiceCost");
                        String Commission = response.getString("Commission");
                        String EndUserPay = response.getString("EndUserPay");
                        Intent intent = new Intent(CompanyInvoice.this, CompanyInvoicesPay.class);
                        intent.putExtra("AmountInServiceProvider", AmountInServiceProvider);
                        intent.putExtra("ServiceCost", ServiceCost);
                        intent.putExtra("Commission", Commission);
                        intent.putExtra("EndUserPay", EndUserPay);
                        intent.putExtra("phone", txt_phone);
                        startActivity(intent);
                        progressDialog.hideProgress();
                        phone.setEnabled(true);

                    } else if (response.getString("Message").equals("Invalied SecretKey")) {
                        progressDialog.hideProgress();
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        // Overwrites the saved token and id with "x" and credit with "0", so later
                        // requests carry no valid login. It then restarts at Login with the task
                        // cleared.
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(CompanyInvoice.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } else {
                        progressDialog.hideProgress();
                        phone.setEnabled(true);
                        Toast.makeText(CompanyInvoice.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hideProgress();
                    phone.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                phone.setEnabled(true);
                Log.e("** err api", error.toString());
                progressDialog.hideProgress();

                // Matches on the exact class, so subclasses of TimeoutError or ServerError fall
                // through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(CompanyInvoice.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(CompanyInvoice.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(CompanyInvoice.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        // 30 s per attempt. With a retry count of -1 the first failure is final, so a timeout is
        // reported after about 30 s. The zero multiplier means no backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,   //time out
                -1,
                0.0f));
        requestQueue.add(jsonObjectRequest);

    }



    /**
     * Same reader as on the other screens. A missing set gives an empty list, which leaves the
     * invoice card visible.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences sharedPreferences = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> theSet = sharedPreferences.getStringSet("arr_priviliage", null);
        ArrayList<String> theList = new ArrayList<>();
        if (theSet != null) {
            theList = new ArrayList<>(theSet);
        }


        return theList;
    }

}
