/*
 * Runs the landline bill screen for an agent: an enquiry posts the governorate code and number to
 * the billing service and shows the amounts it returns, then a pay request settles that bill and
 * prints a receipt. The amounts, customer name and invoice id from inquiry and pay are kept in
 * fields and reused by pay, printReciept2 and generateImage, so paying and printing depend on a
 * successful enquiry having run first. The saved printer type picks either a direct print through
 * the Printer singleton or a Bluetooth path, in which PrinterUtils calls back printImage to draw a
 * receipt bitmap and print it on a background thread. Login data, language and privileges are read
 * from SharedPreferences, and each of the three requests wipes the saved login and opens Login
 * when the server reports the key or token as unknown.
 */
package com.drarevel.expresscash.Activities.LandPhone;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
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

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements PrinterUtils.InterfacePrinter so that PrinterUtils, which assign gives this activity
 * as its listener, can call back printImage to start a Bluetooth print.
 */
public class Land_phone_bill extends AppCompatActivity implements  PrinterUtils.InterfacePrinter {
    private Toolbar toolbar;
    /**
     * The bill values are copied as strings from the enquiry reply; pay sends them back unchanged
     * and both receipt builders print them, so they stay null until an enquiry succeeds. phone and
     * gov_code hold the input as it was at enquiry time, not the current field text.
     */
    private String phone, gov_code,
            userID, token, type, LasttCredit,
            AmountInServiceProvider, ServiceCost,
            Commission, EndUserPay, WillBeDeducted,
            billerName;
    /**
     * assign overwrites this with the digits of each privilege key, but inquiry takes its own
     * parameter and pay hard-codes "1", so this field is not what the requests send.
     */
    private String serviceID = "1";
    private TextView result, service_available;
    private SubmitButton btn_enquiry, pay;
    private UtilsFunctions utilsFunctions;
    private EditText phone_num, government;
    private LinearLayout bill, lin_cost, lin_totalCost, lin_name;
    private CardView lin_land;
    private ImageView refresh;
    private ScrollView scroll;
    private TextView txt_bill_landPhone, txt_cost, txt_comm,
            txt_totalCost, txt_userName;
    private TextView t_credit;
    private SharedPreferences preferences;
    /**
     * progress serves the refresh spinner, the privilege lookup and the printer error dialogs;
     * progressPrint exists only after printImage creates it and is hidden when the Bluetooth print
     * finishes.
     */
    private Progress progress,progressPrint;
    /**
     * Boxed and null until the first successful enquiry; its value decides whether the pay button
     * appears.
     */
    private Boolean BalancePayable;

    /**
     * Printer handle used by the wireless path in printReciept2 and printPhoto.
     */
    private Printer printer = Printer.getInstance();


    private String centerName;
    /**
     * Holds the InvoiceId of a successful payment; both receipts print it, so it is still empty if
     * printing runs before pay succeeds.
     */
    private String operationID = "";

    private PrinterUtils printerUtils;

    /**
     * Both queues are created lazily on first use and stopped in onDestroy; secureQueue uses an
     * HTTPS stack with the socket factory from SecureConnection for enquiry and payment, while
     * plainQueue uses Volley's default stack for the credit refresh.
     */
    private RequestQueue secureQueue, plainQueue;

    // check flag printing
    private boolean checkIsPrint = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadLanguage must run before setContentView so the layout inflates with strings for the
        // saved locale.
        loadLanguage();
        setContentView(R.layout.activity_land_phone_bill);
        // initData binds the views and then calls assign, which reads the preferences; onClick
        // comes after because its listeners use those views and values.
        initData();
        onClick();

    }

    private void initData() {
        toolbar = findViewById(R.id.toolbar_land_phone_bill);
        btn_enquiry = findViewById(R.id.enquiry_land_phone_bill);
        phone_num = findViewById(R.id.phone_land_bill);
        government = findViewById(R.id.code_gov_land_bill);
        result = findViewById(R.id.result_landBill);
        pay = findViewById(R.id.pay_bill_land);
        bill = findViewById(R.id.bill_landBill);
        txt_bill_landPhone = findViewById(R.id.txt_bill_land);
        t_credit = findViewById(R.id.creditUser_L);
        refresh = findViewById(R.id.refresh_landBill);
        lin_land = findViewById(R.id.linear_data_landBill);
        service_available = findViewById(R.id.service_available);
        scroll = findViewById(R.id.scroll_landBill);
        lin_cost = findViewById(R.id.cost_landPhone_lin);
        txt_cost = findViewById(R.id.txt_cost_landPhone);
        txt_comm = findViewById(R.id.txt_commison_landPhone);
        lin_totalCost = findViewById(R.id.totalCost_landPhone_lin);
        txt_totalCost = findViewById(R.id.totalCost_landPhone);
        lin_name = findViewById(R.id.userName_landPhone_lin);
        txt_userName = findViewById(R.id.txt_userName_landPhone);
        assign();
    }

    private void assign() {

        // utils class
        utilsFunctions = new UtilsFunctions();
        // init printerUtils
        printerUtils= new PrinterUtils(this);
        printerUtils.setListner(this);


        //checkPrivilige
        progress = new Progress(this);
        // The digits in each privilege key name a service: a key such as "s1" yields "1", and if
        // progress reports that key's value as "false", the form is hidden and the unavailable
        // notice shown. Nothing re-shows the form, so the set's iteration order does not change
        // the outcome.
        ArrayList<String> p = getListFromPreference();
        for (int i = 0; i < p.size(); i++) {
            String dataP = progress.getString(p.get(i));
            serviceID = p.get(i).replaceAll("[^0-9]", "");
            if (serviceID.equals("1") && dataP.equals("false")) {
                scroll.setVisibility(View.GONE);
                service_available.setVisibility(View.VISIBLE);
            }
        }

        // "en" gets R.drawable.arrow; every other code, including the default "ar", gets
        // R.drawable.right__arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }


        // get type printer whether is wireless or blueTooth
        SharedPreferences printerPreference = getSharedPreferences("printer_shared", MODE_PRIVATE);
        // Defaults to "wireless" when no printer type was saved; after payment only "wireless" and
        // "bluetooth" lead to a print.
        type = printerPreference.getString("printerType", "wireless");


        //get data from sharedPreferences
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing entries default to "0", and after an invalid-key reply these keys hold "x"; both
        // values are sent as they are in every request.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        // Fills t_credit when the screen opens; the refresh icon later updates it through
        // getPoints.
        new api(this).getCredit(userID, token, t_credit);


    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation goes to Home with a cleared task instead of finishing this
                // activity.
                Intent intent = new Intent(Land_phone_bill.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btn_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The inputs stay locked while a request runs and are unlocked again on the
                // rejected, offline, error and parse-failure paths; a successful enquiry keeps
                // them locked and also makes them non-focusable.
                enableData(false);
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    phone = phone_num.getText().toString();
                    gov_code = government.getText().toString();
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);
                    lin_land.setVisibility(View.GONE);
                    // Entries longer than 8 characters are rejected without a request: a
                    // 9-character entry shows check_land_num and resets the button. An empty entry
                    // passes this check and is sent.
                    if (phone.length() > 8) {
                        enableData(true);
                        btn_enquiry.reset();
                        result.setVisibility(View.VISIBLE);
                        result.setText(getResources().getString(R.string.check_land_num));
                    } else {
                        // "1" is the landline service id, the same value pay hard-codes.
                        inquiry("1");
                    }

                } else {
                    btn_enquiry.reset();
                    enableData(true);
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Disabled before sending to block repeat taps; the Error, parse-failure and
                    // network-error branches of pay enable it again, while success leaves it
                    // disabled.
                    pay.setEnabled(false);
                    pay();
                } else {
                    pay.reset();
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Shows the spinner; every response and error branch in getPoints hides it.
                    progress.showProgress(false);
                    getPoints(userID, token);
                } else {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_enquiry.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
            @Override
            public void onResultEnd() {
                // Runs once the button finishes showing the result set by doResult, returning it
                // to its idle state so the agent can try again.
                btn_enquiry.reset();
            }
        });

    }


    /**
     * The body carries the agent id and key, the service id and the number as governorate code,
     * hyphen, number; for example "02" and "12345678" give "02-12345678". The reply's Response
     * field picks the branch: "Success" stores the amounts and fills the bill view, and "Error"
     * either clears the login or shows Message.
     */
    private void inquiry(String serviceID) {
        if (secureQueue == null) {
            // The queue is shared with pay and created here only if neither request has created it
            // yet.
            secureQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", serviceID);
            jsonObject.put("Phone", government.getText().toString() + "-" + phone_num.getText().toString());
            jsonObject.put("CustomerPhone", "");

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err Json", e.toString());
            btn_enquiry.doResult(false);
            enableData(true);
        }

        Log.e("** url", "https://billing.example/api/v2/InqueryMobServices/GetInvoce");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://billing.example/api/v2/InqueryMobServices/GetInvoce"
                , jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response inquiry", response.toString());
                    // Both keys are read before branching, so a reply lacking either one goes to
                    // the JSONException handler, which resets the button and inputs.
                    String messageResponse = response.getString("Response");
                    String messsage = response.getString("Message");

                    if (messageResponse.equals("Success")) {
                        AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commission = response.getString("Commission");
                        EndUserPay = response.getString("EndUserPay");
                        WillBeDeducted = response.getString("WillBeDeducted");
                        LasttCredit = response.getString("LasttCredit");
                        // getBoolean accepts a JSON boolean or the strings "true" and "false"; a
                        // missing field here also drops into the catch without showing the bill.
                        BalancePayable = response.getBoolean("BalancePayable");
                        billerName = response.getString("CustomerName");

                        // The view update runs 300 ms later on the main thread's looper, where
                        // Volley delivers this response.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The pay button shows only when the credit covers the bill.
                                if (BalancePayable == false) {
                                    pay.setVisibility(View.GONE);
                                } else if (BalancePayable == true) {
                                    pay.setVisibility(View.VISIBLE);
                                }
                                lin_land.setVisibility(View.VISIBLE);
                                bill.setVisibility(View.VISIBLE);
                                lin_cost.setVisibility(View.VISIBLE);
                                lin_totalCost.setVisibility(View.VISIBLE);
                                lin_name.setVisibility(View.VISIBLE);
                                txt_bill_landPhone.setText(AmountInServiceProvider);
                                result.setText(messsage);
                                txt_comm.setText(Commission);
                                txt_cost.setText(ServiceCost);
                                txt_totalCost.setText(EndUserPay);
                                txt_userName.setText(billerName);
                                // Freezing the inputs keeps the screen matching phone and
                                // gov_code, which pay sends instead of the current text.
                                phone_num.setFocusable(false);
                                phone_num.setClickable(false);
                                government.setClickable(false);
                                government.setFocusable(false);

                                progress.sendScroll(scroll);
                                // With the enquiry button hidden, pay is the only action left for
                                // this bill.
                                btn_enquiry.setVisibility(View.GONE);
                            }
                        }, 300);

                    } else if (messageResponse.equals("Error")) {
                        btn_enquiry.doResult(false);
                        enableData(true);

                        // The whole message is compared exactly, including its trailing space; on
                        // a match the saved token and id become "x" and the credit "0", and Login
                        // opens in a cleared task.
                        if (messsage.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(Land_phone_bill.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            Toast.makeText(Land_phone_bill.this, messsage, Toast.LENGTH_LONG).show();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    enableData(true);
                    btn_enquiry.doResult(false);
                    Log.e("** err Json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btn_enquiry.doResult(false);
                enableData(true);
                Log.e("** err inquiry", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // A 30 s timeout; with -1 as the retry count, Volley's attempt check fails after the first
        // timeout, so the request is never resent, and the 0 multiplier keeps the timeout fixed.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000
                , -1
                , 0.0f));

        // add request
        secureQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the payment with the values saved by the last successful enquiry; ActualAmount carries
     * EndUserPay, the total shown to the customer. On "Success" the InvoiceId is stored and
     * printing starts 300 ms later; on "Error" the button is enabled again and the message is
     * either shown or the login cleared.
     */
    public void pay() {
        if (secureQueue == null) {
            secureQueue = Volley.newRequestQueue(Land_phone_bill.this,
                    new HurlStack(null, SecureConnection.createSslSocketFactory()));
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", "1");
            // Uses the code and number captured at enquiry time, in the same code-hyphen-number
            // order as the enquiry.
            jsonObject.put("Phone", gov_code + "-" + phone);
            jsonObject.put("CustomerPhone", "");
            jsonObject.put("AmountInServiceProvider", AmountInServiceProvider);
            jsonObject.put("ActualAmount", EndUserPay);
            jsonObject.put("Commission", Commission);
            jsonObject.put("CustomerName", billerName);

        } catch (JSONException e) {
            e.printStackTrace();
            pay.doResult(false);
            progress.hideProgress();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://billing.example/api/PaymentMobServices/PayInvoice"
                , jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** response", response.toString());
                            String responseMessage = response.getString("Response");
                            if (responseMessage.equals("Success")) {
                                pay.doResult(true);
                                // Stored before printing starts so that both receipt builders can
                                // print it.
                                operationID = response.getString("InvoiceId");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        lin_land.setVisibility(View.GONE);
                                        // Clearing the inputs and hiding the data card ends this
                                        // bill on screen; printing still uses the field copies.
                                        phone_num.setText("");
                                        government.setText("");
                                        Toast.makeText(Land_phone_bill.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                        // Any other printer type value prints nothing and stays on
                                        // this screen.
                                        if (type.equals("wireless")) {
                                            printReciept2();
                                        } else if (type.equals("bluetooth")) {
                                            // Bluetooth printing continues when PrinterUtils calls
                                            // printImage on this listener.
                                            printerUtils.setBluetooth();
                                        }
                                    }
                                }, 300);


                            } else if (responseMessage.equals("Error")) {
                                String responseError = response.getString("Message");
                                pay.doResult(false);
                                pay.setEnabled(true);

                                if (responseError.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent i = new Intent(Land_phone_bill.this, Login.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                } else {
                                    Toast.makeText(Land_phone_bill.this, responseError, Toast.LENGTH_SHORT).show();
                                }


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            pay.doResult(false);
                            pay.setEnabled(true);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pay.doResult(false);
                pay.setEnabled(true);
                Log.e("** err inquiry", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // A 50 s timeout, longer than the enquiry's 30 s, again with no resend, so a timed-out
        // payment ends in the timeout toast.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1,
                0.0f));

        secureQueue.add(jsonObjectRequest);
    }

    // load language from sharedPreferences
    private void loadLanguage() {

        // Sets the saved language as the default locale and pushes it into the resources'
        // configuration.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    // get lang code from sharedPreferences
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Arabic is used when no language was saved.
        String lang = preferences.getString("key_lang", "ar");
        return lang;
    }

    /**
     * Prints straight on the Printer according to getPaperStatus: 0 and 2 show the error dialog
     * and return without leaving the screen, and 1 prints after a voltage check. Low voltage
     * returns "Low baterry" with no dialog and also stays here. The Result screen is reached only
     * after a status 1 print, any other status value, or a thrown exception; pay ignores the
     * returned text.
     */
    private String printReciept2() {
        int statusPrt = 0;
        try {
            statusPrt = printer.getPaperStatus();
            if (statusPrt == 0) {
                progress.Diaolg_erro(this);
                return "No paper";
            } else if (statusPrt == 1) {
                if (!printer.voltageCheck()) {
                    return "Low baterry";
                }
                String dateFomated = utilsFunctions.getCurrentDate();
                String timeFormated = utilsFunctions.getCurrentTime();

                // The logo goes out before any text line.
                printPhoto(R.drawable.logo_mobiwire);
                printer.printText("            " + "فاتورة تليفون أرضي", true);
                printer.printText(billerName + "      ", true);
                // This receipt prints the number before the governorate code, the opposite order
                // from the one sent to the server.
                printer.printText("رقم التليفون : " + phone + "-" + gov_code, true);
                printer.printText("قيمة الفاتورة : " + AmountInServiceProvider, true);
                printer.printText("تكلفة الخدمة : " + ServiceCost, true);
                printer.printText("اجمالي التكلفة : " + EndUserPay, true);
                printer.printText(" رقم العملية : " + operationID, true);
                printer.printText("-------------------------------", true);
                printer.printText("الوقت                     " + timeFormated, true);
                printer.printText("التاريخ               " + dateFomated, true);
                printer.printText("اسم المركز : " + centerName, true);
                printer.printText("-------------------------------", true);
                printer.printText("             خدمة العملاء", true);
                // These two lines go through utilsFunctions.reverse before printing, while the
                // Arabic lines are sent as written.
                printer.printText("           " + utilsFunctions.reverse(Info.phone_print), true);
                printer.printText("         " + utilsFunctions.reverse("www.billing.example"), true);
                // Three empty lines are fed after the last text.
                printer.printText("", true);
                printer.printText("", true);
                printer.printText("", true);

            } else if (statusPrt == 2) {
                progress.Diaolg_erro(this);
                return "Printing error";
            }
        } catch (Exception e) {
            progress.Diaolg_erro(this);

        }

        // Result opens with keyR "3" in a cleared task, so Back does not return to this bill.
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", "3");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    public void printPhoto(int pic) {
        try {
            // The drawable is converted by Utils.decodeBitmap; width holds getHeight and height
            // holds getWidth, so printImage receives the bitmap's width and then its height. A
            // resource that cannot be decoded is only logged.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), pic);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int width = bmp.getHeight();
                int height = bmp.getWidth();
                printer.printImage(command, height, width);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


    /**
     * Refreshes the credit in t_credit. A reply with a "status" field counts as failure: "tookeen
     * not found" clears the login and anything else shows a toast. A reply without "status" throws
     * JSONException, and that handler reads "cridet1" as a number, so 150 becomes "150.0", which
     * is saved as "credit" and shown.
     */
    private void getPoints(final String userID, final String token) {
        if (plainQueue == null) {
            plainQueue = Volley.newRequestQueue(this);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", userID);
            jsonObject.put("tooken", token);

        } catch (JSONException e) {
            e.printStackTrace();
            progress.hideProgress();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://billing.example/api/servicesapi/ACCOUNTDATA"
                , jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            if (status.equals("tookeen not found")) {
                                progress.hideProgress();
                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent i = new Intent(Land_phone_bill.this, Login.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            } else {
                                Toast.makeText(Land_phone_bill.this, "there exists error", Toast.LENGTH_SHORT).show();
                                progress.hideProgress();
                            }

                        } catch (JSONException e) {
                            try {
                                // A reply that has neither "status" nor a numeric "cridet1" only
                                // hides the spinner.
                                String credit = String.valueOf(response.getDouble("cridet1"));
                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                preferences.edit().putString("credit", credit).apply();
                                t_credit.setText(credit);
                                progress.hideProgress();
                            } catch (JSONException JE) {
                                e.printStackTrace();
                                progress.hideProgress();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err", error.toString());
                progress.hideProgress();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        plainQueue.add(jsonObjectRequest);
    }


    /**
     * A missing privilege set yields an empty list, so assign hides no service.
     */
    public ArrayList<String> getListFromPreference() {
        Set<String> set = getSharedPreferences("pref_privilage", MODE_PRIVATE).getStringSet("arr_priviliage", null);
        ArrayList<String> arrayList = new ArrayList<>();
        if (set != null) {
            arrayList.clear();
            arrayList.addAll(set);
        }
        return arrayList;

    }


    private void enableData(boolean state) {
        // Only the two inputs are toggled; the buttons are handled separately.
        phone_num.setEnabled(state);
        government.setEnabled(state);
    }


    //generate image
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage() {
        // Builds the Bluetooth receipt as an image: TextUtils draws on a canvas over a new bitmap,
        // printerUtils turns it grey, and printBluetooth prints it.
        Bitmap newBitmap;
        int width, hight;
        String dateFomated = "";
        String timeFormated = "";


        // background image decides the receipt width
        Bitmap bitmap;
        // decodeResource returns null when the drawable cannot be decoded, and getWidth below then
        // throws.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);

        width = bitmap.getWidth();
        hight = 850;


        // The receipt is a fixed 850 px tall, and its width follows the background drawable. The y
        // values below are pixel positions, 50 px apart for most lines.
        newBitmap = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_4444);

        // create a canvas where we can draw on
        Canvas canvas = new Canvas(newBitmap);

        // utils class
        TextUtils textUtils = new TextUtils(canvas, this);
        textUtils.initCanvas(newBitmap);


        textUtils.drawImage(newBitmap.getWidth());
        dateFomated = utilsFunctions.getCurrentDate();
        timeFormated = utilsFunctions.getCurrentTime();


        // Print Text
        textUtils.setTextSize(30);
        // The title uses size 30 and the rest size 25; y runs from 170 to 470 in 50 px steps, then
        // from 520 to 800 in 40 px steps, all inside the 850 px height.
        textUtils.drawTextCenter("فاتورة تليفون أرضي", 170);
        textUtils.setTextSize(25);
        textUtils.drawTextCenter(billerName, 220);
        // Unlike printReciept2, this receipt shows only the number, without the governorate code.
        textUtils.drawTextRight("رقم التليفون : " + phone, 270);
        textUtils.drawTextRight("قيمة الفاتورة : " + AmountInServiceProvider, 320);
        textUtils.drawTextRight("تكلفة الخدمة : " + ServiceCost, 370);
        textUtils.drawTextRight("اجمالي التكلفة : " + EndUserPay, 420);
        textUtils.drawTextRight("رقم العملية : " + operationID, 470);
        textUtils.drawTextCenter("-----------------------------------------", 520);


        // Date and Time
        textUtils.drawTextRight("الوقت : " + timeFormated, 560);
        textUtils.drawTextRight("التاريخ : " + dateFomated, 600);
        textUtils.drawTextRight("اسم المركز : " + centerName, 640);
        textUtils.drawTextCenter("-----------------------------------------", 680);
        textUtils.drawTextCenter("خدمة العملاء", 720);
        // Here the phone and site lines are drawn without reverse.
        textUtils.drawTextCenter(Info.phone_print, 760);
        textUtils.drawTextCenter("www.billing.example", 800);


        // The grey copy, not newBitmap, is what gets printed.
        Bitmap printImg = printerUtils.convertGreyImg(newBitmap);
        printBluetooth(printImg);

    }


    // start thread for background job to print
    private void printBluetooth(final Bitmap b) {
        // Sends the image on an RxJava io thread and then, on the main thread, hides progressPrint
        // and opens Result. checkIsPrint is set on the first call and never cleared, so a later
        // call skips printing but still navigates. The 12 s sleep holds the io thread, so Result
        // opens about 12 s after the print is sent.
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!checkIsPrint) {
                    checkIsPrint = true;
                    printerUtils.printPicCode(b);
                    try {
                        Thread.sleep(12000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // progressPrint is created in printImage, so this step relies on printImage having
                // started the print.
                progressPrint.hideProgress();
                Intent intent = new Intent(Land_phone_bill.this, Result.class);
                intent.putExtra("keyR", "3");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }


    // start print image
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void printImage() {
        // Created before generateImage so that printBluetooth's completion step can hide it.
        progressPrint = new Progress(this);
        progressPrint.showProgress(true);
        generateImage();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queues halts their dispatch threads, so no queued request runs after the
        // activity is destroyed.
        if (secureQueue != null) {
            secureQueue.stop();
        }
        if (plainQueue != null) {
            plainQueue.stop();
        }
        try {
            // unbindService throws when this connection was never bound here, so the exception is
            // caught and logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // unregisterReceiver throws when the receiver was not registered by this activity; the
            // catch covers that case.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
