/*
 * Runs a screen that sells a mobile card charge and prints its receipt. On start it loads the list
 * of card values. Picking a value fetches that value's card types. Submitting the chosen type runs
 * an inquiry that opens a confirmation dialog, and confirming sends the payment. State passes
 * between these steps through shared fields, so the calls must run in that order:
 * getTransactionsValue, getCardType, enquiry, pay, then print. After payment the receipt goes
 * either straight to the built-in printer or through PrinterUtils over Bluetooth, and each path
 * ends by opening Result.
 */
package com.drarevel.expresscash.Activities.AirCharge.ChargeFaka;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.drarevel.expresscash.Activities.AirCharge.CategoryAirCharge;
import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.Result;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.PrinterBluetooth.PrinterUtils;
import com.drarevel.expresscash.PrinterBluetooth.TextUtils;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Info;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.Utils.Utils;
import com.drarevel.expresscash.Utils.UtilsFunctions;
import com.drarevel.expresscash.Utils.api;
import com.drarevel.expresscash.model.CustomSpinnerAdapter;
import com.drarevel.expresscash.Model2.MardCards.ServiceList;
import com.drarevel.expresscash.printer_type2.Printer;
import com.unstoppable.submitbuttonview.SubmitButton;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChargeVodafoneMard extends AppCompatActivity implements PrinterUtils.InterfacePrinter {

    private EditText txtPhone;
    private String phoneNum;
    private LinearLayout layoutProgress;
    private UtilsFunctions utilsFunctions;
    private CardView layoutCharge;
    private SharedPreferences preferences;
    private Spinner spinnerType, spinnerValues;
    private ArrayList<String> listTypes, listValues;
    private SubmitButton show_details;
    /**
     * amount and cType are captured from the selected card type on submit. valueCharge,
     * ServiceCost, Commision and TotalAmount come from a successful inquiry, and operationID comes
     * from the payment reply. pay and both receipt builders read these fields, so they only hold
     * meaningful values once the earlier steps have run.
     */
    private String amount,Commision, valueCharge, TotalAmount, operationID,centerName, cType, ServiceCost;
    private Dialog myDialog;
    private TextView t_credit, txt_commision, txt_phone, txt_bill, txt_totalCost, txt_serviceCost;
    private Toolbar toolbar;
    private Button yes, no;
    private ImageView contact;
    /**
     * Filled only when a picked contact has two or more phone numbers. The chooser dialog's click
     * handler reads it by the tapped index.
     */
    private String[] Numbers;
    private String userID,token;
    private String type;
    /**
     * progess covers network waits and the direct print path. progressPrint is created only in
     * printImage and is hidden by printBluetooth's main-thread subscriber.
     */
    private Progress progess, progressPrint;
    /**
     * Sent as ServiceId in both the inquiry and payment bodies, and passed to Result as the keyR
     * extra.
     */
    private String ServiceID = "291";
    private PrinterUtils printerUtils;
    /**
     * Singleton used by printReciept2 and printPhoto for direct printing. The Bluetooth path goes
     * through printerUtils instead.
     */
    private Printer printer = Printer.getInstance();
    /**
     * Each list runs parallel to the string list given to its spinner adapter, so spinner position
     * i maps to element i. The elements carry the Amount and Value that the spinner does not show.
     */
    private ArrayList<ServiceList> serviceListTypes, serviceListValues;
    /**
     * Built on first use by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Set on the first Bluetooth send and never reset, so a second call to printBluetooth in the
     * same activity instance skips sending. It still navigates to Result.
     */
    private boolean checkIsPrint = false;
    /**
     * Stays false until the values adapter is installed. This keeps the values spinner listener
     * from querying card types before serviceListValues exists.
     */
    private boolean checkChoose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadLanguage must run before setContentView so that the layout inflates with strings for
        // the stored language.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_charge_vodafone_mard);
        init();
        onClick();
    }

    private void init() {
        txtPhone = (EditText) findViewById(R.id.airch_phnum);
        spinnerType = findViewById(R.id.spinnerCardType);
        toolbar = (Toolbar) findViewById(R.id.toolbar_item_air_charging);
        t_credit = findViewById(R.id.creditUser);
        layoutProgress = findViewById(R.id.layoutProgress);
        show_details = findViewById(R.id.show_details_airCharging);
        layoutCharge = findViewById(R.id.layoutCharge);
        contact = findViewById(R.id.contact);
        spinnerValues = findViewById(R.id.spinnerValues);
        assign();
    }

    /**
     * Reads the stored login, where "0" stands in for any missing key, and requests the current
     * credit into t_credit. It then picks the printer type, which defaults to "wireless", and sets
     * the back arrow according to the language. The card-value load starts only when the device is
     * online. Otherwise a toast is shown and layoutProgress stays hidden.
     */
    private void assign() {
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        utilsFunctions = new UtilsFunctions();
        progess = new Progress(this);
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        api api = new api(this);
        api.getCredit(userID, token, t_credit);
        // This local variable shadows the field, so the field keeps pointing at the userinfo file
        // that enquiry and pay rewrite later.
        SharedPreferences preferences = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        type = preferences.getString("printerType", "wireless");
        // The arrow image changes with the language, so English gets a different arrow image than
        // the default Arabic.
        if( getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);
        }
        else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            layoutProgress.setVisibility(View.VISIBLE);
            getTransactionsValue();
        } else Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
    }

    private void onClick() {
        // Going back restarts CategoryAirCharge with clear flags rather than finishing this
        // activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargeVodafoneMard.this, CategoryAirCharge.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permission_showContact();
            }
        });
        show_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit needs three things: the device online, a non-empty phone, and a loaded
                // card-type list with a selection. An empty adapter reports position -1, which
                // blocks the request here.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (txtPhone.getText().toString().isEmpty()) {
                        Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else if (serviceListTypes == null || spinnerType.getSelectedItemPosition() < 0) {
                        Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        phoneNum = txtPhone.getText().toString();
                        // Example: if the selected type parsed as Amount "10" and Value "5", then
                        // amount becomes "10" and is sent as the inquiry's query value, and cType
                        // becomes "5" for the payment URL.
                        amount = serviceListTypes.get(Integer.parseInt(""+spinnerType.getSelectedItemPosition())).getAmount();
                        cType = serviceListTypes.get(Integer.parseInt(""+spinnerType.getSelectedItemPosition())).getValue();
                        // The progress shown here is hidden by enquiry's reply or error handlers.
                        progess.showProgress(false);
                        enquiry(amount);
                    }
                } else Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });
        spinnerValues.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each new value selection replaces the card-type list. The true flag tells
                // getCardType to hide the progress shown just before.
                if (checkChoose) {
                    progess.showProgress(false);
                    // The chosen value's Value string becomes the last path segment of the
                    // card-type lookup.
                    String cardValue = serviceListValues.get(spinnerValues.getSelectedItemPosition()).getValue();
                    getCardType(cardValue, true);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


    }

    /**
     * Every request in this activity goes through this one queue, so onDestroy can stop all of
     * them together.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        return requestQueue;
    }

    /**
     * Fetches the card types for one card value and rebuilds serviceListTypes and listTypes from
     * scratch, which drops any earlier type selection. On success it also reveals the charge form.
     * progressStatus chooses whether this call also hides the progress dialog.
     */
    private void getCardType(String typeCard, boolean progressStatus) {
        // Requests share one queue over the socket factory from SecureConnection.
        RequestQueue requestQueue = getRequestQueue();
        String postUrl = "https://api.paygate.example/api/InqueryMobServices/Mard/Vodafone/CardType/" + typeCard;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, postUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        layoutProgress.setVisibility(View.GONE);
                        try {
                            // Both lists are recreated before parsing, so the catch block below
                            // can clear them even if parsing fails on the first element.
                            serviceListTypes = new ArrayList<>();
                            listTypes = new ArrayList<>();
                            JSONArray jsonArray = response.getJSONArray("ServiceList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                ServiceList serviceList = new ServiceList();
                                serviceList.setAmount(object.getString("Amount"));
                                serviceList.setKey(object.getString("Key"));
                                serviceList.setValue(object.getString("Value"));
                                serviceListTypes.add(serviceList);
                                listTypes.add(object.getString("Key"));
                            }
                            CustomSpinnerAdapter typeAdapter = new CustomSpinnerAdapter(ChargeVodafoneMard.this, listTypes);
                            spinnerType.setAdapter(typeAdapter);
                            layoutCharge.setVisibility(View.VISIBLE);
                            if (progressStatus)
                                progess.hideProgress();
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            // On a malformed reply the spinner gets an empty adapter. Its position
                            // becomes -1, and submit is refused until a later lookup succeeds.
                            serviceListTypes.clear();
                            listTypes.clear();
                            spinnerType.setAdapter(new CustomSpinnerAdapter(ChargeVodafoneMard.this, listTypes));
                            if (progressStatus)
                                progess.hideProgress();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err 2", error.toString());
                if (progressStatus)
                    progess.hideProgress();
                // The error is matched by exact class, so a subclass of TimeoutError or
                // ServerError falls through to the generic retry message.
                if(error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if(error.getClass().equals(ServerError.class)){
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                // layoutProgress is shown during the first load and hidden by whichever card-type
                // handler runs.
                layoutProgress.setVisibility(View.GONE);
            }
        });
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Loads the card values into spinnerValues once at startup. Only the error path hides
     * layoutProgress. On success it stays up until the first card-type lookup answers.
     */
    private void getTransactionsValue() {
        RequestQueue requestQueue = getRequestQueue();
        String postUrl = "https://api.paygate.example/api/InqueryMobServices/Mard/Vodafone/ServiceList";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, postUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            serviceListValues = new ArrayList<>();
                            listValues = new ArrayList<>();
                            // Each entry needs Amount, Key and Value. A missing key throws
                            // JSONException, and then checkChoose stays false so value selection
                            // does nothing.
                            JSONArray jsonArray = response.getJSONArray("ServiceList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                ServiceList serviceList = new ServiceList();
                                serviceList.setAmount(object.getString("Amount"));
                                serviceList.setKey(object.getString("Key"));
                                serviceList.setValue(object.getString("Value"));
                                serviceListValues.add(serviceList);
                                listValues.add(object.getString("Key"));
                            }
                            CustomSpinnerAdapter typeAdapter = new CustomSpinnerAdapter(ChargeVodafoneMard.this, listValues);
                            spinnerValues.setAdapter(typeAdapter);
                            if (!serviceListValues.isEmpty())
                                serviceListValues.get(Integer.parseInt(""+spinnerValues.getSelectedItemId())).getKey();
                            checkChoose = true;
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err 1", error.toString());
                if(error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if(error.getClass().equals(ServerError.class)){
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                layoutProgress.setVisibility(View.GONE);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the agent credentials and ServiceID, with the chosen amount as a query value. A
     * "Success" reply stores the returned amounts and shows them with the phone number in a
     * confirmation dialog. An "Error" reply either forces a new login or shows the server message.
     */
    private void enquiry(String amount) {
        RequestQueue requestQueue = getRequestQueue();
        JSONObject jsonPost = new JSONObject();
        try {
            jsonPost.put("AgentId", userID);
            jsonPost.put("SecretKey", token);
            jsonPost.put("ServiceId", ServiceID);
        } catch (JSONException ex) {
            ex.printStackTrace();
            progess.hideProgress();
        }
        String postUrl = "https://api.paygate.example/api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + amount;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, postUrl, jsonPost,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("Response");
                            // Replies whose Response is neither "Success" nor "Error" match no
                            // branch here.
                            if (status.equals("Success")) {
                                show_details.doResult(true);
                                valueCharge = response.getString("AmountInServiceProvider");
                                ServiceCost=response.getString("ServiceCost");
                                Commision=response.getString("Commission");
                                TotalAmount = response.getString("EndUserPay");
                                // When the server marks the balance as not payable, the dialog is
                                // still shown but the confirm button is removed. The cancel button
                                // is relabelled to explain that credit is insufficient.
                                boolean BalnceAvailabel = response.getBoolean("BalancePayable");
                                myDialog = new Dialog(ChargeVodafoneMard.this);
                                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                myDialog.setContentView(R.layout.diaolg_aircharge);
                                txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                                txt_commision = (TextView) myDialog.findViewById(R.id.passport_commision);
                                txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                                txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                                txt_phone = (TextView) myDialog.findViewById(R.id.mobileNum);
                                myDialog.findViewById(R.id.layoutPhone).setVisibility(View.VISIBLE);
                                yes = (Button) myDialog.findViewById(R.id.yes);
                                no = (Button) myDialog.findViewById(R.id.no);
                                txt_bill.setText(valueCharge);
                                txt_totalCost.setText(TotalAmount);
                                txt_commision.setText(Commision);
                                txt_serviceCost.setText(ServiceCost);
                                txt_phone.setVisibility(View.VISIBLE);
                                txt_phone.setText(phoneNum);
                                myDialog.show();
                                if (!BalnceAvailabel) {
                                    yes.setVisibility(View.GONE);
                                    no.setText(getResources().getString(R.string.notenough_credit));
                                }
                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                            // Disabling confirm before starting pay stops a second
                                            // tap from sending another payment for the same
                                            // inquiry.
                                            yes.setEnabled(false);
                                            progess.showProgress(false);
                                            myDialog.dismiss();
                                            pay();
                                        } else
                                            Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        myDialog.dismiss();
                                    }
                                });
                                progess.hideProgress();
                            } else if (status.equals("Error")) {
                                show_details.doResult(false);
                                String message = response.getString("Message");
                                // The message is compared exactly, trailing space included. On a
                                // match the stored token and id are overwritten with "x" and the
                                // credit with "0", then Login starts.
                                if (message.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(ChargeVodafoneMard.this, Login.class);
                                    startActivity(intent);
                                } else{
                                    Toast.makeText(ChargeVodafoneMard.this, message, Toast.LENGTH_SHORT).show();
                                    progess.hideProgress();
                                }
                            }
                        } catch (JSONException ex) {
                            show_details.doResult(false);
                            ex.printStackTrace();
                            progess.hideProgress();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                show_details.doResult(false);
                progess.hideProgress();
                if(error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if(error.getClass().equals(ServerError.class)){
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // A 20-second timeout with a negative retry count, so Volley makes no retry once the first
        // attempt fails.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,-1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Posts the payment using the figures from the last successful inquiry and the phone captured
     * on submit, with cType in the query. CustomerPhone is always sent empty. On success the
     * invoice id is kept for the receipt and the print prompt opens.
     */
    private void pay() {
        RequestQueue requestQueue = getRequestQueue();
        JSONObject jsonPost = new JSONObject();
        try {
            jsonPost.put("AgentId", userID);
            jsonPost.put("SecretKey", token);
            jsonPost.put("ServiceId", ServiceID);
            jsonPost.put("Phone", phoneNum);
            jsonPost.put("CustomerPhone", "");
            jsonPost.put("AmountInServiceProvider", valueCharge);
            jsonPost.put("ActualAmount", TotalAmount);
            jsonPost.put("Commission", Commision);
        } catch (JSONException ex) {
            ex.printStackTrace();
            progess.hideProgress();
        }
        String postUrl = "https://api.paygate.example/api/PaymentMobServices/PayInvoice?cType=" + cType;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, postUrl, jsonPost,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("Response");
                            if (status.equals("Success")) {
                                String message = response.getString("Message");
                                // A missing InvoiceId becomes the literal string "null".
                                // printReciept2 checks for that string to leave out the operation
                                // line.
                                operationID = response.optString("InvoiceId", "null");
                                progess.hideProgress();
                                Toast.makeText(ChargeVodafoneMard.this, message, Toast.LENGTH_LONG).show();
                                print();
                            } else if (status.equals("Error")) {
                                String message = response.getString("Message");
                                if (message.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(ChargeVodafoneMard.this, Login.class);
                                    // Unlike the inquiry path, this Login launch carries NEW_TASK
                                    // together with CLEAR_TASK, so the existing task is cleared
                                    // before the login screen appears.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else{
                                    Toast.makeText(ChargeVodafoneMard.this, message, Toast.LENGTH_SHORT).show();
                                    progess.hideProgress();
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            progess.hideProgress();
                            Log.e("** err json", ex.toString());
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.hideProgress();
                Log.e("** err pay", error.toString());
                if(error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if(error.getClass().equals(ServerError.class)){
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // A 120-second timeout with no retry, so a slow payment is never resent automatically by
        // the queue.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Prints the receipt on the built-in printer according to getPaperStatus. Status 1 prints.
     * Statuses 0 and 2 show the error dialog and return without leaving the screen, and low
     * voltage returns silently. Any other status, a successful print and an exception all fall
     * through to open Result.
     */
    public String printReciept2(){
        try {
            int status = printer.getPaperStatus();
            switch (status) {
                case 0:
                    progess.Diaolg_erro(this);
                    return "No paper";
                case 1:
                    // On low voltage nothing is printed and no dialog is shown. The method returns
                    // before reaching Result.
                    if (!printer.voltageCheck())
                        return "Low baterry";
                    String date = utilsFunctions.getCurrentDate();
                    String time = utilsFunctions.getCurrentTime();
                    printPhoto(R.drawable.logo_mobiwire);
                    printer.printText("         "+"كاؤت مارد فودافون", true);
                    printer.printText("رقم التليفون           " + phoneNum, true);
                    printer.printText("قيمة الشحن                   " + valueCharge, true);
                    printer.printText("اجمالي التكلفة                 " + TotalAmount, true);
                    // The operation line is printed only when pay stored a real InvoiceId.
                    if (!operationID.equals("null"))
                        printer.printText("رقم العملية : "+operationID, true);
                    printer.printText("--------------------------------", true);
                    printer.printText("الوقت                        " + time, true);
                    printer.printText("التاريخ                  " + date, true);
                    printer.printText("اسم المركز : " + centerName, true);
                    printer.printText("--------------------------------", true);
                    printer.printText("             خدمة العملاء", true);
                    printer.printText("           "+utilsFunctions.reverse(Info.phone_print), true);
                    printer.printText("         "+utilsFunctions.reverse("www.paygate.example"), true);
                    printer.printText("", true);
                    printer.printText("", true);
                    printer.printText("", true);
                    break;
                case 2:
                    progess.Diaolg_erro(this);
                    return "Printing error";

                default:
                    break;
            }
        } catch (Exception e) {
            // After an exception the error dialog is shown, but control still falls through to the
            // Result navigation below.
            progess.Diaolg_erro(this);
        }
        Intent intent = new Intent(ChargeVodafoneMard.this, Result.class);
        intent.putExtra("keyR", ServiceID);
        intent.putExtra("typeR", "1");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    /**
     * Asks whether to print once payment succeeds. For the "wireless" printer type, yes prints
     * directly. For "bluetooth", yes hands off to printerUtils, whose printImage callback on this
     * listener draws and sends the receipt. Any other stored type leaves the dialog closed without
     * navigating, while no always opens Result.
     */
    private void print() {
        AlertDialog alertDialog = new AlertDialog.Builder(ChargeVodafoneMard.this)
                .setMessage(getResources().getString(R.string.donePrint))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printerUtils.setBluetooth();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(ChargeVodafoneMard.this, Result.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("keyR", ServiceID);
                        intent.putExtra("typeR", "1");
                        startActivity(intent);
                    }
                }).show();
        // The buttons are styled only after show(), because AlertDialog.getButton returns null
        // until the dialog has been shown.
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        negativeButton.setTextColor(this.getResources().getColor(R.color.white));
        positiveButton.setTextColor(this.getResources().getColor(R.color.white));
        positiveButton.setBackgroundResource(R.drawable.button);
        negativeButton.setBackgroundResource(R.drawable.button);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 0, 10, 0);
        negativeButton.setLayoutParams(layoutParams);
        positiveButton.setLayoutParams(layoutParams);
    }

    /**
     * Decodes a drawable and converts it to printer command bytes with Utils.decodeBitmap, passing
     * the bitmap's own width and height alongside. A resource that fails to decode is logged and
     * skipped, so the text lines still print.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if(bmp!=null){
                byte[] command = Utils.decodeBitmap(bmp);
                int bmpHeight=bmp.getHeight();
                int bmpWidth =bmp.getWidth();
                printer.printImage(command,bmpWidth,bmpHeight);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Sets the process default locale and this activity's resource configuration from the stored
     * language code.
     */
    private void loadLanguage(){
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode(){
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to Arabic when no language has been stored.
        String lang = preferences.getString("key_lang","ar");
        return lang;
    }

    /**
     * Request code 500 links the permission request to onRequestPermissionsResult. Request code 1
     * links the contact pick to onActivityResult.
     */
    private void permission_showContact(){
        if (ContextCompat.checkSelfPermission(ChargeVodafoneMard.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ChargeVodafoneMard.this, new String[]{Manifest.permission.READ_CONTACTS}, 500);
        } else {
            Log.e("** permision","aa 3");
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode==500) {//contact
            // Only one permission is requested, so only the first grant result is checked. A
            // denial is just logged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
            }
            else {
                Log.e("** permision","can't take it");
            }
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case (1):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // The managedQuery cursor is tied to the activity's lifecycle. The phones
                    // cursor below is opened through the content resolver, so it is closed
                    // explicitly.
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // The contact id read from the first cursor is placed directly into
                            // the selection to fetch only that contact's phone rows.
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            ArrayList<String> arr = new ArrayList<>();
                            while (phones.moveToNext()) {
                                arr.add(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                            }
                            phones.close();
                            if (arr.size() >= 2) {
                                Numbers = new String[arr.size()];
                                for (int i = 0; i < arr.size(); i++) {
                                    Numbers[i] = arr.get(i);
                                }
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                                builder.setTitle("Pick a Number");
                                builder.setItems(Numbers, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String selectedNumber = Numbers[which];
                                        String number = selectedNumber.replace(" ", "");
                                        txtPhone.setText(number);
                                    }
                                });
                                builder.show();
                            } else if (arr.size() == 1) {

                                String selectedNumber1 = arr.get(0).toString();
                                String number1 = selectedNumber1.replace(" ", "");
                                txtPhone.setText(number1);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Draws the Bluetooth receipt on a bitmap as wide as the newimage drawable and 700 pixels
     * tall. Lines are placed at fixed vertical positions from 170 to 700. The bitmap is converted
     * to grey through printerUtils before it is sent.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage() {
        Bitmap image = BitmapFactory.decodeResource(this.getResources(),R.drawable.newimage);
        // The fixed 700-pixel height has to contain the lowest line drawn at 700, so adding lines
        // means raising this height and shifting the positions below.
        Bitmap bmp = Bitmap.createBitmap(image.getWidth(), 700, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        TextUtils textPrintUtils = new TextUtils(canvas,this);
        textPrintUtils.initCanvas(bmp);
        textPrintUtils.drawImage(bmp.getWidth());
        String date = utilsFunctions.getCurrentDate();
        String time = utilsFunctions.getCurrentTime();
        textPrintUtils.setTextSize(30);
        textPrintUtils.drawTextCenter("كارت مارد فودافون",170);
        textPrintUtils.setTextSize(25);
        textPrintUtils.drawTextRight("رقم التليفون : "+phoneNum,220);
        textPrintUtils.drawTextRight("قيمة الشحن : "+valueCharge,270);
        textPrintUtils.drawTextRight("اجمالي التكلفة : "+TotalAmount,320);
        // Unlike the direct receipt, this line is always drawn, so a missing invoice shows the
        // literal "null".
        textPrintUtils.drawTextRight("رقم العملية : "+operationID,370);
        textPrintUtils.drawTextCenter("-----------------------------------------",420);
        textPrintUtils.drawTextRight("الوقت : "+time,460);
        textPrintUtils.drawTextRight("التاريخ : "+date,500);
        textPrintUtils.drawTextRight("اسم المركز : "+centerName,540);
        textPrintUtils.drawTextCenter("-----------------------------------------",580);
        textPrintUtils.drawTextCenter("خدمة العملاء",620);
        textPrintUtils.drawTextCenter(Info.phone_print,660);
        textPrintUtils.drawTextCenter("www.paygate.example",700);
        printBluetooth(printerUtils.convertGreyImg(bmp));
    }

    /**
     * Sends the bitmap on an io thread and then sleeps 12 seconds while the printer works. On the
     * main thread it then hides progressPrint and opens Result. If checkIsPrint is already set,
     * both the send and the wait are skipped but the navigation still runs.
     */
    private void printBluetooth(final Bitmap bitmap) {
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!checkIsPrint) {
                    checkIsPrint = true;
                    printerUtils.printPicCode(bitmap);
                    try {
                        Thread.sleep(12000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        progressPrint.hideProgress();
                        Intent intent = new Intent(ChargeVodafoneMard.this, Result.class);
                        intent.putExtra("keyR", ServiceID);
                        intent.putExtra("typeR", "1");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void printImage() {
        progressPrint = new Progress(this);
        progressPrint.showProgress(true);
        generateImage();
    }

    @Override
    protected void onDestroy() {
        // Stopping the shared queue halts its dispatchers once the screen is gone. The unbind is
        // wrapped because unbindService throws when the service connection was never bound.
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
        try {
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws when the receiver was never registered, for example when
            // the Bluetooth path was not used, so the exception is caught and logged.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
