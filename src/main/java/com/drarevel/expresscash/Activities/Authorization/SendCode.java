/*
 * Lets a user who has been sent a login confirmation code enter it and confirm it with the server,
 * or ask for the code to be sent again. IpRecord and CenterId are read from the "userinfo"
 * preferences when the screen starts and are sent with each confirmation; a successful resend
 * replaces them. A successful confirmation stores the returned secret key, center id and name,
 * plus the entered code, in the same preferences and then opens Home. Every failure path
 * re-enables the button that was pressed and hides the progress dialog. The login link clears the
 * pending values and restarts at Login on a fresh task.
 */
package com.drarevel.expresscash.Activities.Authorization;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCode extends AppCompatActivity {

    EditText editTextCode;
    Button btnSend;
    Button btnResend;
    LinearLayout lin_login;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    /**
     * The pending login values that confirmCode sends. They are loaded from preferences in assign
     * and overwritten after a successful resend.
     */
    String IpRecord, CenterId;
    Locale locale;
    Progress progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so that the layout inflates with strings in
        // the stored language.
        loadLanguage();
        setContentView(R.layout.activity_send_code);

        // init has to run before onClick, because the listeners are attached to views found in
        // init and use the queue and progress dialog that assign creates.
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue halts its dispatcher threads, so requests still waiting are not
            // run after the activity is gone.
            requestQueue.stop();
        }
    }


    private void init() {
        btnSend = findViewById(R.id.send);
        btnResend = findViewById(R.id.resend);
        editTextCode = findViewById(R.id.code);
        lin_login = findViewById(R.id.login);
        assign();
    }

    private void assign() {
        // Passing the SecureConnection socket factory to HurlStack makes every HTTPS request on
        // this queue open its connection through that factory.
        HurlStack hurlStack = new HurlStack(null, SecureConnection.createSslSocketFactory());
        requestQueue = Volley.newRequestQueue(this, hurlStack);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // A missing key reads as an empty string, and confirmCode sends it as that string.
        IpRecord = preferences.getString("IpRecord", "");
        CenterId = preferences.getString("CenterId", "");

        progressDialog = new Progress(this);
    }

    private void onClick() {

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {


                    // Only emptiness is checked, so any non-empty text, including spaces, is sent
                    // as the code.
                    if (editTextCode.getText().toString().isEmpty()) {
                        Toast.makeText(SendCode.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // The button is disabled until a reply arrives. The Error, bad-reply and
                        // network-error paths turn it back on, while Success leaves this screen.
                        btnSend.setClickable(false);
                        progressDialog.showProgress(false);
                        confirmCode(editTextCode.getText().toString(), CenterId, IpRecord);

                    }


                } else {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Only the resend button is disabled here, so the send button stays usable
                    // while a resend is in flight.
                    btnResend.setClickable(false);
                    progressDialog.showProgress(false);
                    reSendCode(CenterId);
                } else {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        lin_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                // With these three keys emptied, the next time this screen opens it starts with no
                // pending values.
                preferences.edit().putString("receivedMessage", "").apply();
                preferences.edit().putString("IpRecord", "").apply();
                preferences.edit().putString("CenterId", "").apply();
                Intent i = new Intent(SendCode.this, Login.class);
                // NEW_TASK together with CLEAR_TASK replaces the whole task with Login, so Back
                // cannot return to this screen.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }

    /**
     * Posts {Code, CenterId, IpRecord} as a JSON body and branches on the reply's Status. The
     * IpRecord parameter shadows the field of the same name.
     */
    private void confirmCode(final String code, String centerid, String IpRecord) {
        JSONObject parameters_verify = new JSONObject();
        try {
            parameters_verify.put("Code", code);
            parameters_verify.put("CenterId", centerid);
            parameters_verify.put("IpRecord", IpRecord);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest rew_verifyPass = new JsonObjectRequest(Request.Method.POST,
                "https://cash-portal.example/api/servicesapi/LoginConfirmation", parameters_verify, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response carries the secret key, so only the status is logged
                Log.e("** respone", response.optString("Status"));


                try {
                    // If Status is missing, getString throws, and the catch below re-enables the
                    // button and hides the progress dialog.
                    String status = response.getString("Status");
                    if (status.equals("Success")) {
                        String centerId = response.getString("CenterId");
                        String secretKey = response.getString("SecretKey");
                        String name = response.getString("Name");

                        // The credentials are written before Home starts; apply updates the
                        // in-memory preferences at once, so Home can read them even before the
                        // disk write finishes.
                        createShared(secretKey, centerId, name, code);
                        Intent i = new Intent(SendCode.this, Home.class);
                        startActivity(i);
                    } else if (status.equals("Error")) {
                        btnSend.setClickable(true);
                        progressDialog.hideProgress();
                        String message = response.getString("Message");
                        // Two known server messages map to localized strings, and any other
                        // message is shown exactly as the server returned it.
                        if (message.equals("Account Not Found")) {
                            Toast.makeText(SendCode.this, R.string.usernotfound, Toast.LENGTH_LONG).show();
                        } else if (message.equals("Suspended Account")) {
                            Toast.makeText(SendCode.this, R.string.user_bloked, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SendCode.this, message, Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    btnSend.setClickable(true);
                    progressDialog.hideProgress();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err confirm", error.toString());
                btnSend.setClickable(true);
                progressDialog.hideProgress();
                // getClass().equals matches the exact class only, so a subclass of TimeoutError or
                // ServerError falls through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The timeout is 20 s. Volley retries while its retry count, which becomes 1 after the
        // first failure, is at most the maximum; with -1 that check fails at once, so there is no
        // retry. A backoff of 0 keeps the timeout unchanged.
        rew_verifyPass.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                -1,
                0.0F));
        requestQueue.add(rew_verifyPass);
    }

    private void reSendCode(String centerid) {
        // The center id is appended as a path segment, and the POST carries no body.
        String url_resend = "https://cash-portal.example/api/servicesapi/ReSendingTheActivationCode/" + centerid;

        final JsonObjectRequest req_resend = new JsonObjectRequest(Request.Method.POST
                , url_resend , null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response resend", response.toString());
                try {
                    String status = response.getString("Status");
                    if (status.equals("Success")) {
                        // Both the fields and the preferences get the new values, so the next
                        // confirmation sends them.
                        IpRecord = response.getString("IpRecord");
                        CenterId = response.getString("CenterId");

                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        // A resend stores "No" under receivedMessage, whereas a successful
                        // confirmation stores "Yes" in createShared.
                        preferences.edit().putString("receivedMessage", "No").apply();
                        preferences.edit().putString("IpRecord", IpRecord).apply();
                        preferences.edit().putString("CenterId", CenterId).apply();
                        progressDialog.hideProgress();
                        btnResend.setClickable(true);
                        Toast.makeText(SendCode.this, getResources().getString(R.string.doneSend), Toast.LENGTH_LONG).show();
                    } else if (status.equals("Error")) {
                        progressDialog.hideProgress();
                        btnResend.setClickable(true);
                        String message = response.getString("Message");
                        if (message.equals("Account Not Found")) {
                            Toast.makeText(SendCode.this, R.string.usernotfound, Toast.LENGTH_LONG).show();
                        } else if (message.equals("Suspended Account")) {
                            Toast.makeText(SendCode.this, R.string.user_bloked, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SendCode.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hideProgress();
                    btnResend.setClickable(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err resend", error.toString());
                btnResend.setClickable(true);
                progressDialog.hideProgress();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        requestQueue.add(req_resend);
    }

    /**
     * Builds a Locale from the stored language code, makes it the process default, and pushes it
     * into the resources configuration so that later string and layout lookups use it.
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
        // Falls back to "ar" when no language has been saved.
        return preferences0.getString("key_lang", "ar");

    }

    /**
     * Writes each value in its own edit-and-apply. The usertoken and userid keys are the ones
     * BuyLines reads as its token and agent id.
     */
    private void createShared(String secretKey, String centerId, String name, String code) {
        preferences.edit().putString("usertoken", secretKey).apply();
        preferences.edit().putString("userid", centerId).apply();
        preferences.edit().putString("userName", name).apply();
        preferences.edit().putString("receivedMessage", "Yes").apply();
        preferences.edit().putString("ConfirmCode", code).apply();
    }

}
