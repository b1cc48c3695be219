/*
 * Shows the details of an internet bill passed in the launching Intent, lets the agent pay it with
 * a JSON POST, and then prints a receipt before opening the Result screen. onCreate applies the
 * stored language and inflates the layout, then init, assign, getIntentData and displayData run as
 * a chain, and onClick wires the buttons. A successful pay_bill stores the returned invoice id in
 * operationID. Then, depending on the "printerType" preference, the receipt is either printed line
 * by line through Printer in printReciept2, or handed to PrinterUtils, whose printImage callback
 * draws a bitmap receipt in generateImage and sends it in printBluetooth. Both network calls share
 * one lazily built Volley queue that onDestroy stops, and an invalid-session answer from either
 * call overwrites the stored token and user id and returns to Login.
 */
package com.drarevel.expresscash.Activities.InternetBills;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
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
import com.drarevel.expresscash.PrinterBluetooth.PrinterUtils;
import com.drarevel.expresscash.PrinterBluetooth.TextUtils;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Info;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.Utils.Utils;
import com.drarevel.expresscash.Utils.UtilsFunctions;
import com.drarevel.expresscash.Utils.api;
import com.drarevel.expresscash.printer_type2.Printer;
import com.unstoppable.submitbuttonview.SubmitButton;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements PrinterUtils.InterfacePrinter so that the PrinterUtils built in assign, which gets
 * this activity as its listener, can call back into printImage.
 */
public class Internet_bills_pay extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    private Toolbar toolbar;
    private TextView lin_clientName, t_credit, bill_duration, amount, name_t,
            bill_start, bill_end, Serv_cost, Comm_Cost, Total_Amount;
    private LinearLayout lin_end, lin_start, lin_duration;
    private ImageView refresh;
    private Progress progress;
    private SubmitButton pay;
    /**
     * Bill values copied as plain strings from Intent extras in getIntentData; they are shown,
     * sent in pay_bill and printed without any numeric parsing here. TotalAmount comes from the
     * "EndUserPay" extra.
     */
    private String Amount, operationID, ServiceCost, Commission, TotalAmount, Title, NoteTheDateOfPayment;
    /**
     * To and From bound the billing period; displayData treats the literal string "null" or an
     * empty string as absent. type holds the printer kind read in assign, "wireless" by default or
     * "bluetooth".
     */
    private String To, From, mobNum, serviceID, type;
    private UtilsFunctions utilsFunctions;
    private String phone, gov, billerName;
    /**
     * Set from the "BalancePayable" extra, false when missing; it alone decides whether the pay
     * button is shown.
     */
    private Boolean BalancePayable;
    private SharedPreferences preferences;
    /**
     * Session values read in assign, each defaulting to "0" when absent; token and userID go into
     * both requests and are overwritten with "x" when the server rejects the session.
     */
    private String token, userID, centerName;
    private Printer p;
    /**
     * Created only in printImage; printBluetooth hides it on completion, so the bitmap print path
     * must start from printImage.
     */
    private Progress progressPrint;
    private PrinterUtils printerUtils;
    /**
     * Makes printBluetooth send the image at most once per activity instance; nothing in this
     * class sets it back to false.
     */
    private boolean checkIsPrint;
    /**
     * Built on first use by getQueue and shared by pay_bill and getPoints; onDestroy stops it and
     * clears the field.
     */
    private RequestQueue queue;

    /**
     * billerName and operationID start as empty strings so that pay_bill and the receipt see
     * non-null values until the Intent or the server supplies real ones.
     */
    public Internet_bills_pay() {
        this.p = Printer.getInstance();
        this.billerName = "";
        this.operationID = "";
        this.checkIsPrint = false;
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with resources for the stored
        // language.
        loadLanguage();
        this.setContentView(R.layout.activity_bill__informations);
        this.init();
        this.onClick();
    }

    private void init() {
        this.toolbar = this.findViewById(R.id.bill_info_toolbar);
        this.refresh = this.findViewById(R.id.refresh_internet);
        this.lin_clientName = this.findViewById(R.id.lin_clientName);
        this.lin_end = this.findViewById(R.id.lin_bill_end);
        this.lin_start = this.findViewById(R.id.lin_billstart);
        this.t_credit = this.findViewById(R.id.creditUser_info);
        this.pay = this.findViewById(R.id.paybill);
        this.lin_duration = this.findViewById(R.id.lin_duration);
        this.bill_duration = this.findViewById(R.id.bill_duration);

        this.amount = this.findViewById(R.id.bill_amount);
        this.name_t = this.findViewById(R.id.client_name);

        this.bill_start = this.findViewById(R.id.bill_start);
        this.bill_end = this.findViewById(R.id.bill_end);
        this.Serv_cost = this.findViewById(R.id.serv_cost);
        this.Comm_Cost = this.findViewById(R.id.comm_cost);
        this.Total_Amount = this.findViewById(R.id.total_amount);
        this.assign();
    }

    /**
     * Creates the helpers, wires this activity as the PrinterUtils listener, loads printer type
     * and session values from two preference files, and requests the current credit into t_credit
     * before reading the Intent.
     */
    private void assign() {
        this.utilsFunctions = new UtilsFunctions();
        this.printerUtils = new PrinterUtils(this);
        this.printerUtils.setListner(this);
        this.progress = new Progress(this);
        this.type = this.getSharedPreferences("printer_shared", 0).getString("printerType", "wireless");
        this.preferences = this.getSharedPreferences("userinfo", 0);
        this.token = this.preferences.getString("usertoken", "0");
        this.userID = this.preferences.getString("userid", "0");
        this.centerName = this.preferences.getString("userName", "0");
        new api(this).getCredit(this.userID, this.token, this.t_credit);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setTitle(R.string.billinfo);
        // -1 is the ARGB int with every bit set, opaque white.
        this.toolbar.setTitleTextColor(-1);

        // Only "en" gets the arrow drawable; every other stored language, including the "ar"
        // default, gets right__arrow.
        if (this.getLangCode().equals("en")) {
            this.toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            this.toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        this.getIntentData();
    }

    /**
     * Copies every bill field from the launching Intent and shows or hides the pay button; it then
     * hands off to displayData, which needs serviceID to be non-null.
     */
    private void getIntentData() {
        this.Amount = this.getIntent().getStringExtra("Amount");
        this.ServiceCost = this.getIntent().getStringExtra("ServiceCost");
        this.Commission = this.getIntent().getStringExtra("Commission");
        this.TotalAmount = this.getIntent().getStringExtra("EndUserPay");
        this.phone = this.getIntent().getStringExtra("phone");
        this.gov = this.getIntent().getStringExtra("gov");
        this.serviceID = this.getIntent().getStringExtra("serviceID");
        this.Title = this.getIntent().getStringExtra("Title");
        this.BalancePayable = this.getIntent().getBooleanExtra("BalancePayable", false);
        this.mobNum = this.getIntent().getStringExtra("mobNum");
        this.To = this.getIntent().getStringExtra("To");
        this.From = this.getIntent().getStringExtra("From");
        this.NoteTheDateOfPayment = this.getIntent().getStringExtra("NoteTheDateOfPayment");
        Log.e("** service id", this.serviceID);
        // setVisibility 0 is View.VISIBLE and 8 is View.GONE.
        if (this.BalancePayable) {
            this.pay.setVisibility(0);
        } else {
            this.pay.setVisibility(8);
        }
        this.displayData();
    }

    /**
     * Chooses which rows to show by service id. "125", "126" and "8" show the name and any present
     * period dates. "3" shows either the dates or a single duration line. Every other id hides the
     * name and date rows. Each branch fills the four amount fields the same way. From and To must
     * be non-null for the first group, and NoteTheDateOfPayment for "3", or equals throws.
     */
    private void displayData() {
        if (this.serviceID.equals("125") || this.serviceID.equals("126") || this.serviceID.equals("8")) {
            this.billerName = this.getIntent().getStringExtra("Name");
            this.name_t.setText(billerName);

            // The literal text "null" counts as absent here, as does an empty string; a missing
            // start date hides only its own row, not the end date row.
            if (From.equals("null")||From.equals("")) {
                this.lin_start.setVisibility(View.GONE);
            } else {
                this.bill_start.setText(this.From);

            }

            if (To.equals("null")||To.equals("")) {
                this.lin_end.setVisibility(View.GONE);
            } else {
                this.bill_end.setText(this.To);
            }
            this.amount.setText(this.Amount);
            this.Serv_cost.setText(this.ServiceCost);
            this.Comm_Cost.setText(this.Commission);
            this.Total_Amount.setText(this.TotalAmount);
        } else if (this.serviceID.equals("3")) {
            this.billerName = this.getIntent().getStringExtra("Name");
            this.name_t.setText(billerName);
            // For "3" the literal "null" in NoteTheDateOfPayment means the bill has real start and
            // end dates; any other value is shown as the duration instead of the dates.
            if (NoteTheDateOfPayment.equals("null")) {
                this.lin_end.setVisibility(0);
                this.lin_start.setVisibility(0);
                this.bill_end.setText(this.To);
                this.bill_start.setText(this.From);

            } else {

                this.lin_duration.setVisibility(View.VISIBLE);
                this.bill_duration.setText(NoteTheDateOfPayment);
                this.lin_end.setVisibility(View.GONE);
                this.lin_start.setVisibility(View.GONE);
            }
            this.amount.setText(this.Amount);
            this.Serv_cost.setText(this.ServiceCost);
            this.Comm_Cost.setText(this.Commission);
            this.Total_Amount.setText(this.TotalAmount);
        } else {
            this.name_t.setVisibility(View.GONE);
            this.lin_clientName.setVisibility(View.GONE);
            this.lin_start.setVisibility(View.GONE);
            this.lin_end.setVisibility(View.GONE);
            this.amount.setText(this.Amount);
            this.Serv_cost.setText(this.ServiceCost);
            this.Comm_Cost.setText(this.Commission);
            this.Total_Amount.setText(this.TotalAmount);
        }
    }

    /**
     * Registers the button handlers; the pay button's result listener resets it after doResult
     * finishes its success or failure display.
     */
    private void onClick() {
        this.pay.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
            public void onResultEnd() {
                Internet_bills_pay.this.pay.reset();
            }
        });
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final Intent intent = new Intent(Internet_bills_pay.this, Internet_bills_categories.class);
                // The same flag value is used for every navigation Intent in this class.
                intent.addFlags(67141632);
                Internet_bills_pay.this.startActivity(intent);
            }
        });

        this.refresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Refresh only reloads the credit through getPoints when AppStatus reports a
                // connection; otherwise it only shows a toast.
                if (AppStatus.getInstance(Internet_bills_pay.this.getApplicationContext()).isOnline()) {
                    Internet_bills_pay.this.getPoints(userID, token);
                } else {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect_internet), 0).show();
                }
            }
        });
        this.pay.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                if (AppStatus.getInstance(Internet_bills_pay.this.getApplicationContext()).isOnline()) {
                    // The button is disabled before the request is sent so that repeated taps do
                    // not submit the payment again.
                    Internet_bills_pay.this.pay.setEnabled(false);
                    Internet_bills_pay.this.pay_bill(Internet_bills_pay.this.serviceID);
                } else {
                    Internet_bills_pay.this.pay.reset();
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect_internet), 0).show();
                }
            }
        });
    }

    /**
     * Posts the payment for service id s and reports the outcome through the pay button's
     * doResult. On "Success" it keeps the InvoiceId and starts printing; on an "Error" carrying
     * the invalid-key message it ends the session; any other "Error" message is shown as a toast.
     */
    public void pay_bill(final String s) {
        final RequestQueue requestQueue = this.getQueue();

        final JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("AgentId", this.userID);
            jsonRequest.put("SecretKey", this.token);
            jsonRequest.put("ServiceId", s);
            // Every id except "127" and "129" sends the phone prefixed with gov and a dash, for
            // example gov "02" and phone "12345" become "02-12345"; those two send the phone
            // alone.
            if (!s.equals("127") && !s.equals("129")) {
                jsonRequest.put("Phone", this.gov + "-" + this.phone);
            } else {
                jsonRequest.put("Phone", this.phone);
            }
            jsonRequest.put("CustomerPhone", this.mobNum);
            jsonRequest.put("AmountInServiceProvider", this.Amount);
            jsonRequest.put("ActualAmount", this.TotalAmount);
            jsonRequest.put("Commission", this.Commission);

            // Only these ids send CustomerName. For "127", "129" and "130", displayData never sets
            // billerName, so the value sent is "".
            if (s.equals("3") || s.equals("126") || s.equals("130") || s.equals("125") || s.equals("127") || s.equals("129")) {
                jsonRequest.put("CustomerName", this.billerName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.pay.doResult(false);
        }

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, "https://payments.example/api/PaymentMobServices/PayInvoice", jsonRequest, new Response.Listener<JSONObject>() {
            public void onResponse(final JSONObject jsonObject) {
                try {
                    final String string = jsonObject.getString("Response");
                    // operationID must be set before the delayed printing runs, because both
                    // printReciept2 and generateImage put it on the receipt.
                    if (string.equals("Success")) {
                        Internet_bills_pay.this.pay.doResult(true);
                        Internet_bills_pay.this.operationID = jsonObject.getString("InvoiceId");

                        // After 250 ms the success toast is shown and printing begins: "wireless"
                        // prints immediately, and "bluetooth" goes through
                        // printerUtils.setBluetooth. A type matching neither starts no print.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Internet_bills_pay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                if (type.equals("wireless"))
                                    printReciept2();
                                else if (type.equals("bluetooth")) {
                                    printerUtils.setBluetooth();
                                }
                            }
                        }, 250);

                    } else {
                        if (string.equals("Error")) {
                            final String string2 = jsonObject.getString("Message");
                            // Compared against the exact server text, including its trailing
                            // space; a match overwrites the stored token, user id and credit and
                            // opens Login instead of reporting failure.
                            if (string2.equals("Invalied SecretKey ")) {
                                Internet_bills_pay.this.preferences = Internet_bills_pay.this.getSharedPreferences("userinfo", 0);
                                Internet_bills_pay.this.preferences.edit().putString("usertoken", "x").apply();
                                Internet_bills_pay.this.preferences.edit().putString("userid", "x").apply();
                                Internet_bills_pay.this.preferences.edit().putString("credit", "0").apply();
                                final Intent intent = new Intent(Internet_bills_pay.this, Login.class);
                                intent.addFlags(67141632);
                                Internet_bills_pay.this.startActivity(intent);
                            } else {
                                Toast.makeText(Internet_bills_pay.this, string2, Toast.LENGTH_SHORT).show();
                                Internet_bills_pay.this.pay.doResult(false);
                            }
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Internet_bills_pay.this.pay.doResult(false);
                }
            }
        }, new Response.ErrorListener() {

            // The class tests use equals, not instanceof, so subclasses of TimeoutError or
            // ServerError get the generic try_again message.
            public void onErrorResponse(final VolleyError err) {
                Internet_bills_pay.this.pay.doResult(false);
                Log.e("** err pay", err.toString());
                if (err.getClass().equals(TimeoutError.class))
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (err.getClass().equals(ServerError.class))
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

            }
        });
        // Volley's DefaultRetryPolicy takes a 50000 ms timeout, a retry count of -1 and a backoff
        // multiplier of 0. With a negative count no retry attempt remains after the first timeout,
        // so the payment request is sent only once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds the queue once per activity, using a HurlStack with the socket factory from
     * SecureConnection, and returns the same instance on later calls until onDestroy clears it.
     */
    private RequestQueue getQueue() {
        if (this.queue == null) {
            this.queue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        }
        return this.queue;
    }

    /**
     * Sets both the JVM default locale and the resource configuration to the stored language code.
     */
    private void loadLanguage() {
        final Locale locale = new Locale(this.getLangCode());
        Locale.setDefault(locale);
        final Configuration configuration = new Configuration();
        configuration.locale = locale;
        this.getResources().updateConfiguration(configuration, this.getResources().getDisplayMetrics());
    }

    /**
     * Reads "key_lang" from the "lang" preferences and falls back to "ar".
     */
    private String getLangCode() {
        return this.getSharedPreferences("lang", 0).getString("key_lang", "ar");
    }

    /**
     * Prints the text receipt on the built-in printer and then opens Result. A paper status of 0
     * or 2 shows the error dialog and returns at once, and a failed voltage check returns without
     * a dialog; neither of those paths opens Result. Any exception while printing shows the error
     * dialog and still falls through to Result. The returned string is only a status label.
     */
    private String printReciept2() {
        try {

            // Only status 1 prints; any status other than 0, 1 or 2 skips the switch and goes
            // straight to Result.
            final int paperStatus = this.p.getPaperStatus();
            switch (paperStatus) {
                case 0: {
                    this.progress.Diaolg_erro(this);
                    return "No paper";
                }
                case 2: {
                    this.progress.Diaolg_erro(this);
                    return "Printing error";
                }
                case 1: {
                    if (!this.p.voltageCheck()) {
                        return "Low baterry";
                    }
                    final String currentDate = this.utilsFunctions.getCurrentDate();
                    final String currentTime = this.utilsFunctions.getCurrentTime();
                    final String title = this.Title;
                    this.printPhoto(R.drawable.logo_mobiwire);
                    this.p.printText("-------------------------------", true);
                    this.p.printText("             " + title, true);
                    // The name line is left out when the stored name is the literal "null"; Arabic
                    // text is printed as is, any other text first goes through
                    // utilsFunctions.reverse.
                    if (!this.billerName.equals("null")) {
                        boolean b = this.utilsFunctions.isProbablyArabic(this.billerName);
                        if (b)
                            this.p.printText(this.billerName, true);
                        else
                            this.p.printText(this.utilsFunctions.reverse(this.billerName), true);
                    }
                    // Service "129" prints the phone alone; all other ids print phone then gov,
                    // the reverse of the order used in the request.
                    if (serviceID.equals("129"))
                        this.p.printText(" رقم التليفون : " + this.phone, true);
                    else
                        this.p.printText(" رقم التليفون : " + this.phone + "-" + this.gov, true);
                    this.p.printText(" الفاتورة    : " + this.Amount, true);
                    // The total is the only line printed through the three-argument printText
                    // overload.
                    this.p.printText(" الاجمالي : " + this.TotalAmount, 2, true);
                    this.p.printText("رقم العملية : " + this.operationID, true);
                    this.p.printText("التوقيت : " + currentTime + " التاريخ :" + currentDate, true);
                    this.p.printText("اسم المركز : " + this.centerName, true);
                    this.p.printText("-------------------------------", true);
                    this.p.printText("             خدمة العملاء", true);
                    this.p.printText("           " + this.utilsFunctions.reverse(Info.phone_print), true);
                    // The footer message gets the same rule as the name: printed as is when it
                    // looks Arabic, reversed otherwise, with different leading padding in each
                    // case.
                    final boolean probablyArabic = this.utilsFunctions.isProbablyArabic(Info.MessageToPrint);
                    if (probablyArabic) {
                        this.p.printText("      " + Info.MessageToPrint, true);
                    } else {
                        this.p.printText("             " + this.utilsFunctions.reverse(Info.MessageToPrint), true);
                    }
                    this.p.printText("         " + this.utilsFunctions.reverse("www.service.example"), true);
                    // Three empty lines leave blank space after the last printed line.
                    this.p.printText("", true);
                    this.p.printText("", true);
                    this.p.printText("", true);
                }
            }
        } catch (Exception e) {

            this.progress.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }
        // Result receives "keyR" "4", the bill title and the service id, the same extras
        // printBluetooth sends.
        final Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", "4");
        intent.putExtra("typeR", this.Title);
        intent.putExtra("ServiceID", serviceID);
        intent.addFlags(67141632);
        this.startActivity(intent);
        return "success";

    }

    /**
     * Decodes drawable resource n and sends its bytes from Utils.decodeBitmap to the printer
     * together with the bitmap's width and height. A resource that fails to decode, or any
     * exception, is only logged, and printing goes on without the image.
     */
    public void printPhoto(final int n) {
        try {
            final Bitmap decodeResource = BitmapFactory.decodeResource(this.getResources(), n);
            if (decodeResource != null) {
                final byte[] decodeBitmap = Utils.decodeBitmap(decodeResource);
                final int height = decodeResource.getHeight();
                final int width = decodeResource.getWidth();
                this.p.printImage(decodeBitmap, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Posts the account id and token to refresh the agent's credit. The reply is read by what it
     * contains: a "status" of "tookeen not found" ends the session and opens Login, any other
     * "status" shows an error toast, and a reply without "status" is read for the credit value.
     */
    private void getPoints(final String str, final String str2) {
        RequestQueue requestQueue = this.getQueue();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("Id", str);
            jSONObject.put("tooken", str2);
        } catch (JSONException e) {
            e.printStackTrace();
            this.progress.hideProgress();
        }
        requestQueue.add(new JsonObjectRequest(1, "https://payments.example/api/servicesapi/ACCOUNTDATA", jSONObject, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jSONObject) {
                try {
                    // getString throws when "status" is missing, which sends control to the catch
                    // block that handles the credit reply.
                    if (jSONObject.getString("status").equals("tookeen not found")) {
                        progress.hideProgress();
                        preferences = getSharedPreferences("userinfo", 0);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(Internet_bills_pay.this, Login.class);
                        intent.addFlags(67141632);
                        startActivity(intent);
                        return;
                    }
                    // Reached for any "status" text other than the missing-token value.
                    Toast.makeText(Internet_bills_pay.this, "there exists error", 0).show();
                    progress.hideProgress();
                } catch (JSONException e) {
                    // no "status" field: the response carries the credit instead
                    try {
                        // The credit is read as a double and stored as its string form, so an
                        // integer 150 becomes "150.0" in preferences and in t_credit.
                        String valueOf = String.valueOf(jSONObject.getDouble("cridet1"));
                        preferences = getSharedPreferences("userinfo", 0);
                        preferences.edit().putString("credit", valueOf).apply();
                        t_credit.setText(valueOf);
                        progress.hideProgress();
                    } catch (JSONException e1) {
                        e.printStackTrace();
                        progress.hideProgress();
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                progress.hideProgress();
                if (volleyError.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (volleyError.getClass().equals(ServerError.class)) {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }));
    }

    /**
     * Draws a 700-pixel-high receipt whose width is taken from the newimage drawable and then
     * sends a grey-scale copy to the printer. Text baselines are fixed pixel rows from 170 to 700,
     * so adding lines means moving the later rows or raising the bitmap height.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage() {
        // The drawable is decoded only to read its width; ARGB_4444 is the bitmap config used for
        // drawing.
        Bitmap mutableBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.newimage).getWidth(), 700, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(mutableBitmap);
        TextUtils textUtils = new TextUtils(canvas, Internet_bills_pay.this);

        textUtils.initCanvas(mutableBitmap);
        textUtils.drawImage(mutableBitmap.getWidth());

        final String currentDate = this.utilsFunctions.getCurrentDate();
        final String currentTime = this.utilsFunctions.getCurrentTime();
        final String title = this.Title;

        textUtils.setTextSize(30);
        // The title is drawn at size 30 and every later line at size 25.
        textUtils.drawTextCenter(title, 170);
        textUtils.setTextSize(25);

        textUtils.drawTextRight("رقم التليفون : " + this.phone, 220);
        textUtils.drawTextRight("قيمة الشحن : " + this.Amount, 270);
        textUtils.drawTextRight("اجمالي التكلفة : " + this.TotalAmount, 320);
        textUtils.drawTextRight("رقم العملية : " + this.operationID, 370);
        textUtils.drawTextCenter("-----------------------------------------", 420);
        textUtils.drawTextRight("الوقت : " + currentTime, 460);
        textUtils.drawTextRight("التاريخ : " + currentDate, 500);
        textUtils.drawTextRight("اسم المركز : " + this.centerName, 540);
        textUtils.drawTextCenter("-----------------------------------------", 580);
        textUtils.drawTextCenter("خدمة العملاء", 620);
        textUtils.drawTextCenter(Info.phone_print, 660);
        textUtils.drawTextCenter("www.service.example", 700);

        // The drawn bitmap is converted through convertGreyImg before printing; only the converted
        // copy is sent.
        Bitmap image = printerUtils.convertGreyImg(mutableBitmap);

        printBluetooth(image);

    }

    /**
     * Sends the bitmap on an io-scheduler thread, then waits 12 seconds on that thread before
     * switching to the main thread to hide progressPrint and open Result. checkIsPrint limits
     * sending to one time, but the wait, the progress hide and the navigation run on every call.
     */
    private void printBluetooth(Bitmap bitmap) {
        Observable
                .fromCallable(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {

                        if (!checkIsPrint) {
                            checkIsPrint = true;
                            printerUtils.printPicCode(bitmap);
                            try {
                                // The sleep runs on the io thread, so the screen stays responsive
                                // while Result is held back for 12 seconds.
                                Thread.sleep(12000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        progressPrint.hideProgress();

                        Intent intent = new Intent(Internet_bills_pay.this, Result.class);
                        intent.putExtra("keyR", "4");
                        intent.putExtra("typeR", Title);
                        intent.putExtra("ServiceID", serviceID);
                        intent.addFlags(67141632);
                        startActivity(intent);
                    }
                });
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void printImage() {
        progressPrint = new Progress(this);
        progressPrint.showProgress(true);
        generateImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.queue != null) {
            this.queue.stop();
            this.queue = null;
        }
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
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
