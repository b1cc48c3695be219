/*
 * Looks up the payable amount for a channel subscription by phone number, then forwards the
 * server's figures to BeinSportPay. Startup applies the saved language, reads the agent id and
 * secret key saved under "userinfo", and shows the channel title passed in the starting intent.
 * Tapping the button dims it, waits 100 ms, checks connectivity and that the phone field is not
 * empty, shows the progress dialog and disables the button before posting a JSON request through a
 * Volley queue built with the SSL socket factory from SecureConnection. The response decides
 * between opening the pay screen, logging out on a rejected key, or showing the server's message;
 * Volley failures restore the button and show a message picked by error type.
 */
package com.drarevel.expresscash.Activities.Channels;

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

public class BeinSportInquiry extends AppCompatActivity {
    Toolbar toolbar;
    Button btn_inquiry;
    EditText textView_phone;
    TextView channel_name;
    /**
     * Secret key sent as "SecretKey" with each inquiry; "0" when nothing is saved.
     */
    String token;
    String userID;
    /**
     * Channel title from the "channel_name" extra, shown on screen and forwarded to the pay screen
     * as "title".
     */
    String titles;
    SharedPreferences preferences;
    Progress progressDialog;
    RequestQueue requestQueue;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_bein_sport_inquiry);
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers when the screen goes away; since the callbacks
        // touch this activity's views and dialog, stopping it keeps them from running on a
        // destroyed screen.
        requestQueue.stop();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_internet_bill);
        textView_phone = findViewById(R.id.phoneNum_Bein);
        btn_inquiry = findViewById(R.id.show_res_Bein);
        channel_name = findViewById(R.id.channel_name);
        assign();
    }

    private void assign() {
        progressDialog = new Progress(this);
        // A null URL rewriter in HurlStack leaves request URLs unchanged; only the socket factory
        // is replaced.
        requestQueue = Volley.newRequestQueue(BeinSportInquiry.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        titles = getIntent().getStringExtra("channel_name");
        // If the extra is missing, titles is null and the TextView shows empty text.
        channel_name.setText(titles);

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BeinSportInquiry.this, ChanelCategory.class);
                // Without NEW_TASK, CLEAR_TASK has no effect; CLEAR_TOP only finishes activities
                // above an existing ChanelCategory in this task.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

            }
        });

        btn_inquiry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false at the end lets the click listener still receive the tap after
                // this dimming feedback.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.animate().alpha(0.4f).setDuration(100).start();
                } else {
                    // Any action other than DOWN, including MOVE and CANCEL, snaps alpha back to 1
                    // at once, so the dim lasts only while the finger stays still.
                    if (action == MotionEvent.ACTION_UP) {
                        v.animate().alpha(1f).setDuration(100).start();
                    }
                    v.setAlpha(1.0f);
                }
                return false;
            }
        });

        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.animate().alpha(0.4f).setDuration(100).start();
                final Handler handler = new Handler();
                // The 100 ms delay lets the press animation show before validation and the request
                // start.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().alpha(1f).setDuration(100).start();

                        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                            // Only emptiness is checked; the number's format is left for the
                            // server to judge.
                            if (textView_phone.getText().toString().isEmpty()) {
                                Toast.makeText(BeinSportInquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                            } else {
                                progressDialog.showProgress(false);
                                // Stop clickable Button
                                btn_inquiry.setClickable(false);
                                // "127" is the service id sent for this inquiry and passed on to
                                // the pay screen as "serviceID".
                                inquiry("127");
                            }
                        } else {
                            Toast.makeText(BeinSportInquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 100);
            }
        });
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    private void inquiry(final String serviceID) {
        JSONObject params = new JSONObject();
        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", serviceID);
            params.put("Phone", textView_phone.getText().toString());
            // CustomerPhone is always sent empty; only Phone carries the typed number.
            params.put("CustomerPhone", "");
        } catch (JSONException e1) {
            e1.printStackTrace();
            progressDialog.hideProgress();
            Log.e("** err Json", e1.toString());
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments.example/api/v2/InqueryMobServices/GetInvoce", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response inquiry", response.toString());
                    // getString throws JSONException if "Response" or "Message" is absent, which
                    // lands in the catch below and re-enables the button.
                    String Response = response.getString("Response");
                    String Message = response.getString("Message");
                    if (Response.equals("Success")) {
                        String Amount = response.getString("AmountInServiceProvider");
                        String ServiceCost = response.getString("ServiceCost");
                        String Commission = response.getString("Commission");
                        String EndUserPay = response.getString("EndUserPay");
                        String WillBeDeducted = response.getString("WillBeDeducted");
                        String LasttCredit = response.getString("LasttCredit");
                        // getBoolean also throws if BalancePayable is missing or not a boolean or
                        // boolean-like string, so the whole success path falls into the catch.
                        Boolean BalancePayable = response.getBoolean("BalancePayable");
                        String ServiceType = response.getString("ServiceType");
                        String ProgramName = response.getString("ProgramName");
                        String Description = response.getString("Description");

                        Intent i = new Intent(BeinSportInquiry.this, BeinSportPay.class);
                        i.putExtra("Amount", Amount);
                        i.putExtra("ServiceCost", ServiceCost);
                        i.putExtra("Commission", Commission);
                        i.putExtra("EndUserPay", EndUserPay);
                        i.putExtra("EndUserPay", EndUserPay);
                        i.putExtra("WillBeDeducted", WillBeDeducted);
                        i.putExtra("LasttCredit", LasttCredit);
                        i.putExtra("phone", textView_phone.getText().toString());
                        i.putExtra("serviceID", serviceID);
                        i.putExtra("title", titles);
                        i.putExtra("BalancePayable", BalancePayable);
                        // mobNum, To and From go empty because this inquiry has no second number
                        // or date range.
                        i.putExtra("mobNum", "");
                        i.putExtra("To", "");
                        i.putExtra("From", "");
                        i.putExtra("ServiceType", ServiceType);
                        i.putExtra("ProgramName", ProgramName);
                        i.putExtra("Description", Description);

                        // CLEAR_TASK has no effect without NEW_TASK, so this screen and its callers
                        // stay under the pay screen and Back returns here.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        progressDialog.hideProgress();

                    } else if (Response.equals("Error")) {
                        // The comparison is exact, including case and spelling, so any other text
                        // is shown as a toast instead.
                        if (Message.equals("Invalied SecretKey")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            // Overwriting the saved id and key with "x" and credit with "0" means
                            // later screens send these values instead of the old credentials until
                            // the user logs in again.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(BeinSportInquiry.this, Login.class);
                            // Unlike the pay intent, NEW_TASK is present here, so CLEAR_TASK
                            // clears the task's back stack and Login becomes its only activity.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        } else {
                            Toast.makeText(BeinSportInquiry.this, Message, Toast.LENGTH_LONG).show();
                        }
                        progressDialog.hideProgress();
                        // Start clickable Button
                        btn_inquiry.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hideProgress();
                    btn_inquiry.setClickable(true);
                    Log.e("** err Json", e.toString());
                }

                }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hideProgress();
                // Start clickable Button
                btn_inquiry.setClickable(true);
                Log.e("** err inquiry", error.toString());
                // The match is on the exact class, so subclasses are not caught by these branches;
                // for example, NoConnectionError and AuthFailureError fall to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(BeinSportInquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(BeinSportInquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BeinSportInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                }

                    });
        // 30000 ms is the socket timeout for one attempt, and the backoff multiplier is 0. With -1
        // as the retry limit, Volley's DefaultRetryPolicy counts the first retry as 1, which
        // exceeds -1, so a timed-out request is not resent and goes straight to the error
        // listener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                0f));
        requestQueue.add(request);
        }
}
