/*
 * Runs a two-step payment for one service ID: the user enters a card number, an invoice request
 * returns the amounts and the agent's credit, and a confirmation dialog lets the user send the
 * payment request. getInvoice stores the amount fields that pay later reads, so pay depends on an
 * earlier successful invoice response. Both requests share one Volley queue, created on first use
 * and stopped in onDestroy, and both send the agent ID and token read from the "userinfo"
 * preferences. The stored language code sets the resource locale before the layout is inflated and
 * picks the toolbar arrow direction.
 */
package com.drarevel.expresscash.Activities.Channels;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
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

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSignal extends AppCompatActivity {
    Locale locale;
    Button btnInq;
    SharedPreferences preferences;
    /**
     * Agent ID and token from the "userinfo" preferences, both defaulting to "0" when absent; they
     * are sent as AgentId and SecretKey in every request.
     */
    String userID,token;
    Progress progressDialog;
    Toolbar toolbar;
    Dialog myDialog;
    TextView txt_bill,txt_commision,txt_serviceCost,txt_totalCost;
    Button yes,no;
    LinearLayout linBill;
    EditText cardNumber;
    /**
     * The amount fields are filled from the invoice response and sent back unchanged by pay;
     * ServiceID is assigned once in onCreate; operationID receives the InvoiceId of a successful
     * payment.
     */
    String valueCharge,ServiceID,ServiceCost,Commision,TotalAmount,operationID;
    /**
     * Created on the first request and shared by getInvoice and pay, so both go through the same
     * SSL socket factory and both are stopped together in onDestroy.
     */
    RequestQueue invoiceQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView, otherwise the layout would inflate its
        // strings with the previous configuration.
        loadLanguage();
        setContentView(R.layout.activity_send_signal);
        // Set before init and onClick so that every request built afterwards carries this service
        // ID.
        ServiceID="133";
        init();
        onClick();
    }
    /**
     * Looks up the views and then calls assign, which needs toolbar to exist before it sets the
     * navigation icon.
     */
    private void init(){
        toolbar =findViewById(R.id.toolbar_encryptedChannel);
        btnInq=findViewById(R.id.enquirySend);
        cardNumber=findViewById(R.id.cardNumber);
        assign();
    }
    /**
     * Reads the credentials and picks the navigation arrow: "en" gets arrow, any other code,
     * including the default "ar", gets right__arrow.
     */
    private void assign(){
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID= preferences.getString("userid","0");
        String lang =getLangCode();

        if(lang.equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        progressDialog=new Progress(this);

    }
    /**
     * Wires the toolbar back arrow and the inquiry button; the inquiry only starts when the device
     * is online and the card number is not empty.
     */
    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the channel category screen and asks the system to clear the
                // activities above it.
                Intent intent =new Intent(SendSignal.this, ChanelCategory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        btnInq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    if(cardNumber.getText().toString().isEmpty()){
                        Toast.makeText(SendSignal.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }else
                    {
                        // The progress dialog is shown here and hidden by whichever response or
                        // error path finishes the invoice request.
                        progressDialog.showProgress(true);
                        getInvoice();
                    }
                } else {
                        Toast.makeText(SendSignal.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();

                }

            }
        });
    }
    /**
     * Posts the agent ID, token and service ID to the invoice endpoint; the card number is not
     * part of this request and is only sent later by pay. The response either opens the
     * confirmation dialog, sends the user to login on a rejected key, or shows the server message.
     */
    private void getInvoice() {

        // One request queue is built on the first call and reused, using the connection's own
        // SSL socket factory.
        if (invoiceQueue == null) invoiceQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        String url = "https://payments-gateway.example/api/InqueryMobServices/GetInvoce";
        JSONObject jsonBody = new JSONObject();
        // If building the body fails, the progress is hidden and the inputs re-enabled, but the
        // request below is still built and queued with whatever keys were added.
        try {
            jsonBody.put("AgentId",userID);
            jsonBody.put("SecretKey",token);
            jsonBody.put("ServiceId",ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.hideProgress();
            btnInq.setClickable(true);
            cardNumber.setEnabled(true);
        }
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jsonBody,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String code = null;

                        try {
                            code = response.getString("Response");

                            // Progress is hidden before the dialog opens, since the dialog itself
                            // is now the waiting state for the user's choice.
                            if (code.equals("Success")) {
                                progressDialog.hideProgress();
                                valueCharge = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commision = response.getString("Commission");
                                TotalAmount = response.getString("EndUserPay");
                                // The agent's credit must exceed the total the customer pays
                                Double CurrntAccount=response.getDouble("LasttCredit");
                                Boolean isEnoughCredt=false;
                                // The comparison is strict, so equal values count as not enough:
                                // credit 50.0 with EndUserPay "50" leaves isEnoughCredt false,
                                // while credit 50.01 makes it true.
                                if(CurrntAccount>Double.parseDouble(TotalAmount)) isEnoughCredt=true;
                                myDialog = new Dialog(SendSignal.this);
                                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                myDialog.setContentView(R.layout.diaolg_aircharge);

                                txt_bill = myDialog.findViewById(R.id.passport_bill);
                                txt_commision = myDialog.findViewById(R.id.passport_commision);
                                txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                                txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                                yes = myDialog.findViewById(R.id.yes);
                                no = myDialog.findViewById(R.id.no);
                                linBill=myDialog.findViewById(R.id.linBill);



                                txt_bill.setText(valueCharge);
                                txt_commision.setText(Commision);
                                txt_serviceCost.setText(ServiceCost);
                                txt_totalCost.setText(TotalAmount);
                                myDialog.show();
                                // With too little credit the confirm button is removed and the
                                // remaining button, relabelled with the not-enough-credit text,
                                // only closes the dialog.
                                if(!isEnoughCredt){
                                    yes.setVisibility(View.GONE);
                                    no.setText(getResources().getString(R.string.notenough_credit));
                                    btnInq.setClickable(true);
                                    cardNumber.setEnabled(true);
                                    progressDialog.hideProgress();
                                }
                                // Confirming checks connectivity again, because time may pass
                                // while the dialog is open, then sends the typed card number to
                                // pay.
                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                            progressDialog.showProgress(false);
                                            pay(cardNumber.getText().toString());
                                        } else {
                                            Toast.makeText(SendSignal.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                                // Declining closes the dialog and lets the user edit the card
                                // number and ask again.
                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        myDialog.dismiss();
                                        btnInq.setClickable(true);
                                        cardNumber.setEnabled(true);
                                    }
                                });
                            } else if (code.equals("Error")) {
                                String res = response.getString("Message");
                                // The match is exact, including the trailing space, so any other
                                // message text is treated as an ordinary error and shown as a
                                // toast.
                                if (res.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    // The stored credentials are overwritten with "x" and the
                                    // credit with "0" before opening login, so later screens do
                                    // not reuse the rejected token.
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();

                                    Intent intent = new Intent(SendSignal.this, Login.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(SendSignal.this, res, Toast.LENGTH_SHORT).show();
                                    progressDialog.hideProgress();
                                    btnInq.setClickable(true);
                                    cardNumber.setEnabled(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hideProgress();
                            btnInq.setClickable(true);
                            cardNumber.setEnabled(true);
                        }


                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hideProgress();
                btnInq.setClickable(true);
                cardNumber.setEnabled(true);
                // Error classes are compared exactly, so only those two types pick the specific
                // messages and every other VolleyError, including subclasses, gets the generic
                // retry text.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(SendSignal.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(SendSignal.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SendSignal.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // A 20-second socket timeout, a retry count of -1 and a backoff multiplier of 0.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                -1,
                0.0f));
        invoiceQueue.add(request);
    }
    /**
     * Posts the payment using the amounts saved by the last successful getInvoice call; pinCode is
     * the card number and is sent as Phone, CustomerPhone and CustomerName. Success leads to the
     * home screen, a rejected key to login, and any other error message to a toast.
     */
    public void pay(final String pinCode) {
        if (invoiceQueue == null) invoiceQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        String url = "https://payments-gateway.example/api/PaymentMobServices/PayInvoice";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId",userID);
            jsonBody.put("SecretKey",token);
            jsonBody.put("ServiceId",ServiceID);
            jsonBody.put("Phone",pinCode);
            jsonBody.put("CustomerPhone",pinCode);
            // These values are the strings received from the invoice response, so calling pay
            // before an invoice succeeded would send null fields.
            jsonBody.put("AmountInServiceProvider",valueCharge);
            jsonBody.put("ActualAmount",TotalAmount);
            jsonBody.put("Commission",Commision);
            jsonBody.put("CustomerName",pinCode);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.hideProgress();
        }
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jsonBody,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String code = null;
                        try {
                            code = response.getString("Response");

                            // On success the invoice ID is kept in operationID and the user is
                            // taken home with the back stack cleared.
                            if (code.equals("Success")) {
                                operationID = response.getString("InvoiceId");
                                progressDialog.hideProgress();
                                Toast.makeText(SendSignal.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(SendSignal.this, Home.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else if (code.equals("Error")) {
                                String res = response.getString("Message");
                                if (res.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();

                                    // Unlike the invoice path, this login intent also adds
                                    // FLAG_ACTIVITY_NEW_TASK, so the clear-task flag takes effect
                                    // and the payment screens are removed.
                                    Intent intent = new Intent(SendSignal.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    // On a plain error the dialog stays open, so the user can
                                    // press the confirm button again or dismiss it.
                                    Toast.makeText(SendSignal.this, res, Toast.LENGTH_SHORT).show();

                                    progressDialog.hideProgress();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** err json",e.toString());
                            progressDialog.hideProgress();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hideProgress();
                Log.e("** err pay",error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(SendSignal.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(SendSignal.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SendSignal.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same policy as the invoice request but with a 50-second socket timeout, giving the
        // payment call more time to complete.
        request.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                -1,
                0.0f));
        invoiceQueue.add(request);

    }
    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so responses still pending are not delivered
        // to this finished activity.
        if (invoiceQueue != null) invoiceQueue.stop();
        super.onDestroy();
    }
    /**
     * Builds a locale from the stored code, makes it the process default and pushes it into the
     * resource configuration so that later getString calls use that language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    /**
     * Reads "key_lang" from the "lang" preferences and falls back to "ar" when nothing is stored;
     * used by both loadLanguage and assign.
     */
    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", Activity.MODE_PRIVATE);
        return prefs.getString("key_lang", "ar");
    }
}
