/*
 * Shows an internet bill from values passed in the launching Intent: client name, amounts, current
 * package and offers. It lets the user quote a new amount, pay it and print a receipt. Startup
 * runs onCreate, init, assign, getIntentData and displayData, which fill fields and views from
 * SharedPreferences and Intent extras. The inquiry button posts the entered amount through a
 * Volley queue to get a service cost, which replaces Amount, Commission and TotalAmount; the pay
 * button then sends those fields through a Retrofit call. On success the invoice id becomes
 * operationID and is printed either on the built-in printer or, for a bluetooth printer, through
 * PrinterUtils and this activity's printImage callback; a rejected session at either server call
 * wipes the stored credentials and opens Login.
 */
package com.drarevel.expresscash.Activities.InternetBills;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.drarevel.expresscash.Activities.Result;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.Network.Service;
import com.drarevel.expresscash.PrinterBluetooth.PrinterUtils;
import com.drarevel.expresscash.PrinterBluetooth.TextUtils;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Info;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.Utils.Utils;
import com.drarevel.expresscash.Utils.UtilsFunctions;
import com.drarevel.expresscash.Utils.api;
import com.drarevel.expresscash.adapter.adapter_packages_we;
import com.drarevel.expresscash.Model2.BillsPayment.PayBill;
import com.drarevel.expresscash.printer_type2.Printer;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements PrinterUtils.InterfacePrinter so that the PrinterUtils instance created in assign can
 * call back into printImage.
 */
public class WePayment extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    /**
     * Built-in receipt printer used by the "wireless" path in printReciept2 and printPhoto.
     */
    private Printer printer = Printer.getInstance();
    private EditText textWeBill;
    private TextView t_credit;
    private Button pay;
    private Toolbar toolbar;
    private TextView amount;
    private TextView name_t;
    private TextView Serv_cost;
    private TextView Comm_Cost;
    private LinearLayout layoutDetailsNewWe;
    private LinearLayout layoutPackages;
    private LinearLayout linBill;
    private RecyclerView recyclePackages;
    private Button updateBill;
    private Button inquiry;
    private TextView offerName;
    private TextView price;
    private TextView startBill;
    private TextView endBill;
    private TextView total;
    private TextView used;
    private TextView result;
    private LinearLayout layoutCredit;
    private TextView creditPackage;
    private LinearLayout layoutStatus;
    private TextView status;
    private TextView Total_Amount;

    private Progress progress;
    /**
     * Printer kind read from the "printer_shared" preferences. Only "wireless" and "bluetooth"
     * pick a print path after payment, and "wireless" is the default.
     */
    private String type;
    private String serviceID;
    private String userID;
    private String token;
    private SharedPreferences preferences;
    private String gov;
    private String phone;
    /**
     * Amount, ServiceCost, Commission and TotalAmount start as Intent extras and are sent in the
     * payment request. A successful quote in serviceCostWe replaces Amount, Commission and
     * TotalAmount.
     */
    private String Amount;
    private String ServiceCost;
    private String Commission;
    private String TotalAmount;
    private String centerName;
    private String Title;
    private String NoteTheDateOfPayment;
    /**
     * Extra sent unchanged as the mobile-number argument of the payBill call.
     */
    private String mobNum;
    /**
     * Client name from the "Name" extra, shown on screen, sent with the payment and printed on the
     * receipt unless it equals the text "null".
     */
    private String billerName = "";
    private PrinterUtils printerUtils;
    private Progress progressPrint;
    private UtilsFunctions utilsFunctions;
    /**
     * Invoice id from a successful payment response, printed on both receipt formats. It stays
     * empty until then.
     */
    private String operationID = "";
    /**
     * Service id used only for the cost quote; the payment and the Result screen use serviceID
     * instead.
     */
    private String NewServiceId;
    /**
     * Set on the first bluetooth print job so that later calls to printBluetooth skip printing and
     * only go on to the Result screen.
     */
    private boolean checkIsPrint = false;
    /**
     * Created lazily on the first quote and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView, or the layout would inflate with the
        // previous language's strings.
        loadLanguage();
        setContentView(R.layout.activity_we_payment);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.bill_info_toolbar);
        t_credit = findViewById(R.id.creditUser_info);
        pay = findViewById(R.id.paybill);
        amount = findViewById(R.id.bill_amount);
        name_t = findViewById(R.id.client_name);
        Serv_cost = findViewById(R.id.serv_cost);
        Comm_Cost = findViewById(R.id.comm_cost);
        Total_Amount = findViewById(R.id.total_amount);
        linBill = findViewById(R.id.linBill);

        textWeBill = findViewById(R.id.textWeBill);
        layoutPackages = findViewById(R.id.layoutPackages);
        recyclePackages = findViewById(R.id.recyclePackages);
        updateBill = findViewById(R.id.updateBill);
        inquiry = findViewById(R.id.inquiry);
        offerName = findViewById(R.id.offerName);
        price = findViewById(R.id.price);
        startBill = findViewById(R.id.startBill);
        endBill = findViewById(R.id.endBill);
        total = findViewById(R.id.total);
        used = findViewById(R.id.used);
        result = findViewById(R.id.result);
        creditPackage = findViewById(R.id.creditPackage);

        status = findViewById(R.id.status);
        layoutDetailsNewWe = findViewById(R.id.detailsNewWe);
        layoutCredit = findViewById(R.id.layoutCredit);
        layoutStatus = findViewById(R.id.layoutStatus);


        assign();


    }


    private  void assign(){
        utilsFunctions=new UtilsFunctions();
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        progress = new Progress(this);
        // Printer kind is read here, before any payment, so the success branch of payBillRetrofit
        // can pick a print path without reading preferences again.
        SharedPreferences sharedPreferences = getSharedPreferences("printer_shared", MODE_PRIVATE);
        type = sharedPreferences.getString("printerType", "wireless");
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Stored token and user id default to "0" when missing; both go into every request this
        // screen sends.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName=preferences.getString("userName", "0");
        // The credit text is both passed to getCredit, with the view as an argument, and set from
        // its return value.
        String creditInfo = new api(this).getCredit(userID, token, t_credit);
        t_credit.setText(creditInfo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.billinfo);
        toolbar.setTitleTextColor(Color.WHITE);

        // Only the code "en" gets the left arrow; every other code, including the default "ar",
        // gets the right-pointing one for right-to-left layout.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        getIntentData();

    }

    private void getIntentData() {
        Amount = getIntent().getStringExtra("Amount");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        TotalAmount = getIntent().getStringExtra("EndUserPay");
        phone = getIntent().getStringExtra("phone");
        gov = getIntent().getStringExtra("gov");
        serviceID = getIntent().getStringExtra("serviceID");
        Title = getIntent().getStringExtra("Title");
        // A missing BalancePayable extra reads as false, which hides the pay button until a quote
        // shows it again.
        Boolean Pay = getIntent().getBooleanExtra("BalancePayable", false);
        mobNum = getIntent().getStringExtra("mobNum");
        NoteTheDateOfPayment = getIntent().getStringExtra("NoteTheDateOfPayment");

        if (Pay == false) {
            pay.setVisibility(View.GONE);
        } else {
            pay.setVisibility(View.VISIBLE);
        }
        // displayData runs last because it fills views using the fields set just above.
        displayData();
    }

    private void displayData() {
        // The "Name" extra becomes billerName, which payBillRetrofit and printReciept2 read later.
        billerName = getIntent().getStringExtra("Name");
        NewServiceId = getIntent().getStringExtra("NewServiceId");
        String Status = getIntent().getStringExtra("status");
        String creditInternet = getIntent().getStringExtra("preamount");

        String Offers = getIntent().getStringExtra("Offers");


        // The extras hold the literal text "null" when the server sent no value, so each row is
        // hidden by comparing with that string, not with a Java null.
        if (Status.equals("null")) {
            layoutStatus.setVisibility(View.GONE);
        } else {
            status.setText(Status);
        }

        if (creditInternet.equals("null")) {
            layoutCredit.setVisibility(View.GONE);
        } else {
            creditPackage.setText(creditInternet);
        }



        // Offers arrive as a JSON array string. An empty array hides the offers section, and a
        // string that fails to parse leaves the section's visibility as the layout set it.
        try {
             JSONArray offers = new JSONArray(Offers);
            if (offers.length() == 0) {
                layoutPackages.setVisibility(View.GONE);
            } else {
                layoutPackages.setVisibility(View.VISIBLE);
                setOffers(offers);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Only the first element of the packages array is shown. Its "Cota" object supplies the
        // total, remaining and result figures.
        try {
            String packages = getIntent().getStringExtra("packages");
            JSONArray packageArray = new JSONArray(packages);
            if (packageArray.length() == 0) {
                layoutDetailsNewWe.setVisibility(View.GONE);
            } else {
                layoutDetailsNewWe.setVisibility(View.VISIBLE);




                JSONObject jsonObject = packageArray.getJSONObject(0);
                String amount = jsonObject.getString("Amount");
                String OfferName = jsonObject.getString("OfferName");
                String EffectiveTime = jsonObject.getString("EffectiveTime");
                String ExpireTime = jsonObject.getString("ExpireTime");

                JSONObject Cota = jsonObject.getJSONObject("Cota");
                String TotalInitialAmount = Cota.getString("TotalInitialAmount");
                String Result = Cota.getString("Result");
                String TotalUnusedAmount = Cota.getString("TotalUnusedAmount");

                total.setText(TotalInitialAmount);
                result.setText(Result);
                // Used amount is derived as total minus unused. For example TotalInitialAmount
                // "10240" and TotalUnusedAmount "4096" give 6144.0, shown with a trailing ".0"
                // because a double is concatenated.
                double usedAmount = Double.parseDouble(TotalInitialAmount) - Double.parseDouble(TotalUnusedAmount);
                used.setText(usedAmount + "");
                price.setText(amount);
                offerName.setText(OfferName);
                startBill.setText(EffectiveTime);
                endBill.setText(ExpireTime);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // These views always show the Intent values, even when the package or offer parsing above
        // failed.
        name_t.setText(billerName);
        amount.setText(Amount);
        Serv_cost.setText(ServiceCost);
        Comm_Cost.setText(Commission);
        Total_Amount.setText(TotalAmount);

        // The update button is always offered after the first display, so the user can switch to
        // quoting a different amount.
        updateBill.setVisibility(View.VISIBLE);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WePayment.this, Internet_bills_categories.class);
                // CLEAR_TASK only takes effect together with NEW_TASK, which is not set here; with
                // CLEAR_TOP the categories screen is reused if it is already on the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The online check happens before disabling the button. Every failure branch in
                // payBillRetrofit enables it again, which stops double payments while a request is
                // in flight.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    progress.showProgress(false);
                    pay.setEnabled(false);
                    payBillRetrofit(serviceID);
                } else {
                    Toast.makeText(WePayment.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

        inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The input has to parse as an int of at least 5. "3" shows the validate5 message,
                // "20" starts a quote, and empty input shows the same message.
                if (!textWeBill.getText().toString().isEmpty()) {

                    if(Integer.parseInt(textWeBill.getText().toString())<5){

                        Toast.makeText(WePayment.this,getResources().getString(R.string.validate5), Toast.LENGTH_SHORT).show();

                    }else {
                        // The button and the field are locked while the quote runs. Every error
                        // branch of serviceCostWe unlocks them, and the successful branch hides
                        // the button instead.
                        inquiry.setEnabled(false);
                        progress.showProgress(true);
                        textWeBill.setEnabled(false);
                        serviceCostWe(textWeBill.getText().toString());
                    }

                } else {
                    Toast.makeText(WePayment.this, getResources().getString(R.string.validate5), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Switches from bill view to quote mode. Pay and update are hidden, the amount field is
        // pre-filled with the current Amount, and the bill summary is hidden until a new quote
        // arrives.
        updateBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                updateBill.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                inquiry.setVisibility(View.VISIBLE);
                textWeBill.setVisibility(View.VISIBLE);

                textWeBill.setText(Amount);
                amount.setVisibility(View.GONE);
                linBill.setVisibility(View.GONE);




            }
        });
    }

    /**
     * Posts usid, the typed Amount and NewServiceId, and reads the quote from the JSON reply. The
     * response is told apart by shape: a "status" field means an error or a rejected token, and
     * without it a JSONException sends control to the cost branch.
     */
    public void serviceCostWe(String value) {
        JSONObject jsonObject_search = new JSONObject();
        try {
            jsonObject_search.put("usid", userID);
            jsonObject_search.put("Amount", value);
            jsonObject_search.put("ServiceID", NewServiceId);
            // One queue is built on the first quote and reused, and it uses the socket factory
            // from SecureConnection.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));

            // The token is appended to the URL path, while the user id travels in the body.
            JsonObjectRequest request_json = new JsonObjectRequest(Request.Method.POST, "https://billing.example/api/servicesapi/getserviceCost/" + token, jsonObject_search,

                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                String result = response.getString("status");
                                // This status literal marks an unknown token. Credentials are
                                // replaced with "x" and credit with "0", and Login is started with
                                // a cleared task, so the user can't go back to this screen.
                                if (result.equals("tookeen not found")) {
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent i = new Intent(WePayment.this, Login.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    progress.hideProgress();
                                } else {
                                    progress.hideProgress();
                                    textWeBill.setEnabled(true);
                                    inquiry.setEnabled(true);
                                }

                            } catch (JSONException e) {
                                // No status field: the response carries the service cost
                                try {
                                    double ServiceCost = response.getDouble("Cost");
                                    double Commission = response.getDouble("returns");
                                    // Total is the typed amount plus the returned Cost, and
                                    // Commission is kept apart from it. For example value "150"
                                    // with Cost 5.0 gives TotalAmount "155.0".
                                    double TotalAmount = Double.parseDouble(value) + ServiceCost;
                                    WePayment.this.TotalAmount = TotalAmount + "";
                                    // Overwriting these fields means the later payment sends the
                                    // quoted values instead of the ones from the Intent.
                                    WePayment.this.Amount = value;
                                    WePayment.this.Commission = Commission + "";

                                    WePayment.this.amount.setText(WePayment.this.Amount);
                                    WePayment.this.Serv_cost.setText(ServiceCost + "");
                                    WePayment.this.Comm_Cost.setText(WePayment.this.Commission + "");
                                    WePayment.this.Total_Amount.setText(WePayment.this.TotalAmount + "");


                                    linBill.setVisibility(View.VISIBLE);
                                    inquiry.setVisibility(View.GONE);

                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    // Credit comes from the stored "credit" preference, not from
                                    // the server. The pay button appears only when credit is
                                    // strictly greater than the bill amount, not the total: credit
                                    // 100 with Amount "100" shows the not-enough-credit toast and
                                    // leaves pay hidden.
                                    double credit = Double.parseDouble(preferences.getString("credit", "0"));
                                    // An amount of exactly "0" keeps pay hidden; "0.0" would not
                                    // match this string check.
                                    if (WePayment.this.Amount.equals("0"))
                                        pay.setVisibility(View.GONE);
                                    else {
                                        if (credit > Double.parseDouble(WePayment.this.Amount))
                                            pay.setVisibility(View.VISIBLE);
                                        else {
                                            Toast.makeText(WePayment.this, getResources().getString(R.string.notenough_credit), Toast.LENGTH_SHORT).show();

                                        }
                                    }
                                    progress.hideProgress();
                                } catch (JSONException e2) {

                                    progress.hideProgress();
                                    textWeBill.setEnabled(true);
                                    inquiry.setEnabled(true);
                                    Toast.makeText(WePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progress.hideProgress();
                    textWeBill.setEnabled(true);
                    inquiry.setEnabled(true);
                    Log.e("** err service", error.toString());
                    // Only a Volley TimeoutError gets the connection message; every other error
                    // gets the generic retry message.
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(WePayment.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(WePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                    }

                }
            });
            request_json.setShouldCache(false);
            // Uses a 20-second initial timeout, a negative retry count and a zero backoff
            // multiplier.
            request_json.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
            requestQueue.add(request_json);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.hideProgress();
        }
    }

    /**
     * Sends the stored bill fields to the payBill endpoint and handles three outcomes in the
     * callback: success prints the receipt, an error message either ends the session or is shown,
     * and an HTTP failure or empty body re-enables pay.
     */
    private void payBillRetrofit(String serviceID) {
        String servID = serviceID;
        String NoteTheDateOfPayment = this.NoteTheDateOfPayment;
        // The info field joins governorate and phone with a hyphen, for example gov "2" and phone
        // "123" give "2-123", the same pair printed on the receipt.
        String info = gov + "-" + phone;
        final String BillServiceId = "";

        Call<PayBill> pay = Service.getService().creatRetrofite().payBill(userID, token, servID, info, mobNum, Amount, TotalAmount, Commission, billerName, NoteTheDateOfPayment, BillServiceId);
        pay.enqueue(new retrofit2.Callback<PayBill>() {
            @Override
            public void onResponse(Call<PayBill> call, retrofit2.Response<PayBill> response) {
                Log.e("** response pay", String.valueOf(response.body()));
                progress.hideProgress();


                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String res = response.body().getResponse();
                        // After success the pay button stays disabled, because the screen moves to
                        // printing and then to Result.
                        if (res.equals("Success")) {
                            operationID = response.body().getInvoiceId();
                            progress.hideProgress();
                            Toast.makeText(WePayment.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                            // A printer type other than "wireless" or "bluetooth" gets only the
                            // toast after success.
                            if (type.equals("wireless")) {
                                printReciept2();
                            } else if (type.equals("bluetooth")) {
                                // The bluetooth path goes through PrinterUtils; the receipt bitmap
                                // is built later in printImage and generateImage.
                                printerUtils.setBluetooth();
                            }

                        } else if (res.equals("Error")) {
                            String msg = response.body().getMessage();
                            // Only this exact message, with its trailing space, is treated as a
                            // rejected session and wipes the stored credentials; any other error
                            // message is shown as a toast and pay is enabled again.
                            if (msg.equals("Invalied SecretKey ")) {
                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent i = new Intent(WePayment.this, Login.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);

                            } else {
                                Toast.makeText(WePayment.this, msg, Toast.LENGTH_SHORT).show();
                                progress.hideProgress();
                                WePayment.this.pay.setEnabled(true);

                            }
                        }
                    } else {
                        progress.hideProgress();
                        WePayment.this.pay.setEnabled(true);
                        Toast.makeText(WePayment.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();

                    }

                } else {
                    progress.hideProgress();
                    WePayment.this.pay.setEnabled(true);
                    Toast.makeText(WePayment.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Call<PayBill> call, Throwable t) {
                Log.e("** err pay", t.toString());

                progress.hideProgress();
                WePayment.this.pay.setEnabled(true);
                // SocketTimeoutException gets the connection message; the ServerError check is
                // against a Volley type inside a Retrofit callback.
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(WePayment.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(WePayment.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }


            }
        });

    }

    /**
     * Reads the stored language code and makes it the default locale and resource configuration,
     * so that strings and layout direction follow it.
     */
    private void loadLanguage() {

        String languageToLoad = getLangCode();
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Arabic is the default when no language has been saved.
        return sharedPreferences.getString("key_lang", "ar");

    }


    /**
     * Prints the receipt on the built-in printer after checking paper and voltage, then opens
     * Result. The return string only reports the outcome, and the caller ignores it.
     */
    private String printReciept2() {

        try {
            int i = printer.getPaperStatus();

            // Status 0 and 2 show the error dialog and return early, so Result is not opened;
            // status 1 prints, and any other value skips printing but still opens Result.
            switch (i) {
                case 0:
                    progress.Diaolg_erro(this);
                    return "No paper";

                case 1:
                    // A failed voltage check returns before printing and before starting Result,
                    // without any dialog.
                    if (!printer.voltageCheck())
                        return "Low baterry";
                    String currentDate = utilsFunctions.getCurrentDate();
                     String currentTime = utilsFunctions.getCurrentTime();

                     String type = Title;
                    Log.e("** card", type);

                    printPhoto(R.drawable.logo_mobiwire);
                    printer.printText("-------------------------------", true);

                    // The leading spaces centre text by hand on the fixed-width line.
                    printer.printText("             " +  type, true);

                    // Arabic names are printed as they are, and other names are passed through
                    // reverse first. The same check applies to Info.MessageToPrint below.
                    if (!(billerName.equals("null"))) {
                        if (utilsFunctions.isProbablyArabic(billerName)) {
                            printer.printText(billerName, true);
                        } else {
                            printer.printText(utilsFunctions.reverse(billerName), true);
                        }
                    }
                    printer.printText(" رقم التليفون : " + phone + "-" + gov, true);
                    printer.printText(" الفاتورة    : " + Amount, true);
                    printer.printText(" الاجمالي : " + TotalAmount, 2, true);
                    printer.printText("رقم العملية : " + operationID, true);
                    printer.printText("التوقيت : " +  currentTime + " التاريخ :" +
                            currentDate, true);
                    printer.printText("اسم المركز : " + centerName, true);
                    printer.printText("-------------------------------", true);
                    printer.printText("             خدمة العملاء", true);
                    printer.printText("           " + utilsFunctions.reverse(Info.phone_print), true);
                    if (utilsFunctions.isProbablyArabic(Info.MessageToPrint)) {
                        printer.printText("      " + Info.MessageToPrint, true);
                    } else {
                        printer.printText("             " + utilsFunctions.reverse(Info.MessageToPrint), true);
                    }
                    printer.printText("         " + utilsFunctions.reverse("www.billing-portal.example"), true);
                    // Blank lines feed paper so the printed text clears the tear edge.
                    printer.printText("", true);
                    printer.printText("", true);
                    printer.printText("", true);
                    break;
                case 2:
                    progress.Diaolg_erro(this);
                    return "Printing error";


                default:
                    break;
            }
        } catch (Exception e) {

            progress.Diaolg_erro(this);
        }
        Intent intent = new Intent(WePayment.this, Result.class);
        // The Result screen gets the fixed key "4", the bill title and the payment service id.
        intent.putExtra("keyR", "4");
        intent.putExtra("typeR", Title);
        intent.putExtra("ServiceID", serviceID);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    /**
     * Decodes a drawable, converts it to printer bytes with Utils.decodeBitmap and prints it at
     * the bitmap's own size; a missing or failing image is only logged, so the text receipt still
     * prints.
     */
    public void printPhoto(int id) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width = bmp.getWidth();

                printer.printImage(command, width, height);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");

        }
    }

    /**
     * Builds the offers list, skipping entries whose string form is "null" (JSON nulls). A parse
     * error stops the loop early, and the items collected so far are still shown.
     */
    private void setOffers(JSONArray offers) {
        ArrayList<Object> objects = new ArrayList<>();
        try {
            for (int i = 0; i < offers.length(); i++) {
                if (!(offers.get(i).toString().equals("null")))
                    objects.add(offers.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter_packages_we adapterPackagesWe = new adapter_packages_we(objects, this);
        recyclePackages.setLayoutManager(new LinearLayoutManager(this));
        recyclePackages.setAdapter(adapterPackagesWe);
    }

    /**
     * Draws the bluetooth receipt on a 700-pixel-high bitmap as wide as the newimage drawable.
     * Text sits on fixed y positions from 170 to 700, roughly 40–50 pixels apart, then the bitmap
     * is greyscaled and printed.
     */
    @RequiresApi(api = android.os.Build.VERSION_CODES.KITKAT)
    public void generateImage() {
        // The drawable is decoded only to take its width; the bitmap is then replaced by a blank
        // one of that width.
        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        int width = myBitmap.getWidth();
        int height = 700;
        myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas myCanvas = new Canvas(myBitmap);
        TextUtils textUtils = new TextUtils(myCanvas, this);
        textUtils.initCanvas(myBitmap);
        int canvasWidth = myBitmap.getWidth();

        int TextSize = 30;

        String current_date = utilsFunctions.getCurrentDate();
        String current_time = utilsFunctions.getCurrentTime();

        /********************image********************/

        textUtils.drawImage(canvasWidth);
         String type = Title;
        textUtils.setTextSize(TextSize);
        textUtils.drawTextCenter(type, 170);
        // The title is drawn at size 30 and the detail lines at 25; changing sizes may need the y
        // positions to change too.
        TextSize = 25;
        textUtils.setTextSize(TextSize);
        textUtils.drawTextRight("رقم التليفون : " + phone, 220);
        textUtils.drawTextRight("قيمة الشحن : " + Amount, 270);
        textUtils.drawTextRight("اجمالي التكلفة : " + TotalAmount, 320);
        textUtils.drawTextRight("رقم العملية : " + operationID, 370);
        textUtils.drawTextCenter("-----------------------------------------", 420);
        textUtils.drawTextRight("الوقت : " + current_time, 460);
        textUtils.drawTextRight("التاريخ : " + current_date, 500);
        textUtils.drawTextRight("اسم المركز : "+centerName, 540);

        textUtils.drawTextCenter("-----------------------------------------", 580);
        textUtils.drawTextCenter("خدمة العملاء", 620);
        textUtils.drawTextCenter(Info.phone_print, 660);
        // The last line is drawn at y 700, the bitmap's full height, so a taller layout would need
        // a larger height above.
        textUtils.drawTextCenter("www.billing-portal.example", 700);
        printBluetooth(printerUtils.convertGreyImg(myBitmap));

    }

    /**
     * Prints on an io thread, waits 12 seconds so the printer can finish, then on the main thread
     * hides progressPrint and opens Result. progressPrint must already exist, which printImage
     * ensures.
     */
    private void printBluetooth(final Bitmap myBitmap2) {


        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                // The flag lets only the first call print and sleep; later calls return at once
                // and go straight to Result.
                if (!checkIsPrint) {
                    checkIsPrint = true;
                    printerUtils.printPicCode(myBitmap2);

                    try {
                        Thread.sleep(12000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        progressPrint.hideProgress();

                        Intent intent = new Intent(WePayment.this, Result.class);
                        intent.putExtra("keyR", "4");
                        intent.putExtra("typeR", Title);
                        intent.putExtra("ServiceID", serviceID);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }
                });


    }


    @Override
    @RequiresApi(api = android.os.Build.VERSION_CODES.KITKAT)
    public void printImage() {

        progressPrint = new Progress(this);
        progressPrint.hideProgress();

        generateImage();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue keeps Volley callbacks from running after the activity is destroyed.
        if (requestQueue != null)
            requestQueue.stop();
        try {
            // Unbinding fails when the printer service was never bound (for example on the
            // wireless path), so the exception is caught and logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The receiver is unregistered on every stop; the catch covers stops where it was
            // never registered.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
