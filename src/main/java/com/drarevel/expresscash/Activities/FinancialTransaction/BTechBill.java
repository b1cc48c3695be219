/*
 * Runs a bill payment screen for one service: the user enters a code, the server is asked for the
 * invoice, and the server's figures are shown in a confirmation dialog that can trigger payment.
 * When the inquiry response arrives it fills the amount, commission and customer fields; the
 * dialog, the payment request and both receipt printers all read them later. A successful payment
 * prints a receipt either directly as text on a built-in printer or, for Bluetooth, as a drawn
 * bitmap once the PrinterUtils listener calls back. Both paths end on the Result screen. A
 * rejected secret key in either request wipes the stored credentials and opens Login.
 */
package com.drarevel.expresscash.Activities.FinancialTransaction;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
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
import com.drarevel.expresscash.Activities.OtherServices;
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
import com.drarevel.expresscash.printer_type2.Printer;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BTechBill extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    /**
     * Sent as ServiceId in both the inquiry and the payment request; the Result screen extras
     * repeat the same literal.
     */
    private String serviceID = "236";
    private Toolbar toolbar;
    private EditText textCode;
    private SharedPreferences preferences;
    /**
     * Read from the "userinfo" preferences in assign(), with "0" as the default when a key is
     * missing; token travels as SecretKey in every request.
     */
    private String token, userID,centerName;
    private Button btn_inquiry, done_dialog;
    private String Code;
    private UtilsFunctions utilsFunctions;
    /**
     * Commission through BalancePayable below are only set by a successful inquiry response, and
     * are then read by the dialog, pay() and both receipt layouts, so those must not run before an
     * inquiry succeeds.
     */
    private String Commission;
    private String AmountInServiceProvider;
    private String EndUserPay;
    private String ServiceCost;
    private String CustomerName;
    private Boolean BalancePayable;
    /**
     * Holds the InvoiceId from a successful payment; org.json getString turns a JSON null into the
     * text "null", which printReciept2 checks for before printing the line.
     */
    private String operationID = "";
    /**
     * Printer choice from "printer_shared" preferences, defaulting to "wireless"; pay() acts only
     * on "wireless" or "bluetooth", so any other value prints nothing and leaves the screen as is.
     */
    private String type = "";
    private Dialog dialog;
    private Printer p = Printer.getInstance();
    private Progress progressDialog;
    private Progress progressPrint;
    private Progress progressPay;
    private PrinterUtils printerUtils;
    /**
     * Set once the Bluetooth bitmap has been sent and never cleared, so each activity instance
     * prints at most one Bluetooth receipt.
     */
    private boolean checkIsPrint = false;
    /**
     * Built lazily by getRequestQueue() and stopped in onDestroy().
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout and its strings inflate with the saved
        // locale.
        loadLanguage();

        setContentView(R.layout.activity_btech_bill);

        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_bTech);
        textCode = findViewById(R.id.codeBTeck);
        btn_inquiry = findViewById(R.id.enquiryBTech);

        assign();
    }

    private void assign() {
        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        // Only "en" gets the left-pointing arrow; every other language code, including the default
        // "ar", gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        // Read here, once per activity instance, so a printer type changed elsewhere only applies
        // the next time this screen is created.
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");
    }

    private void onClick() {
        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (textCode.getText().toString().isEmpty()) {
                        Toast.makeText(BTechBill.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // Blocks repeat taps while the inquiry is in flight; each branch of the
                        // response and error listeners makes the button clickable again.
                        btn_inquiry.setClickable(false);
                        progressDialog = new Progress(BTechBill.this);
                        progressDialog.showProgress(true);
                        // Code is captured at tap time and reused by pay() and the receipts, so
                        // editing the field after the inquiry does not change what gets paid or
                        // printed.
                        Code = textCode.getText().toString();
                        inquiry();
                    }

                } else {
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BTechBill.this, OtherServices.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing OtherServices instance on the
                // back stack instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    private void inquiry() {
        // One queue is shared by this screen's requests, using the TLS socket factory from
        // SecureConnection.
        RequestQueue requestQueue = getRequestQueue();
        // Body of the invoice lookup: agent id, secret key, service id, and the entered code sent
        // under the key "Phone".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", serviceID);
            jsonObject.put("Phone", Code);
        } catch (JSONException err) {
            err.printStackTrace();
            progressDialog.hideProgress();
            Log.e("** err Json", err.toString());
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, "https://service-api.example/api/v2/InqueryMobServices/GetInvoce", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Runs before any field is parsed, so the button and spinner are
                            // restored even when a key below is missing and getString throws.
                            btn_inquiry.setClickable(true);
                            progressDialog.hideProgress();
                            Log.e("** response inquiry", response.toString());
                            String Response = response.getString("Response");
                            String MessageDisplay = response.getString("Message");
                            if (Response.equals("Success")) {
                                AmountInServiceProvider = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commission = response.getString("Commission");
                                EndUserPay = response.getString("EndUserPay");
                                CustomerName = response.getString("CustomerName");
                                // getBoolean accepts a JSON boolean or the strings "true"/"false"
                                // and throws otherwise, which lands in the catch below without
                                // opening the dialog.
                                BalancePayable = response.getBoolean("BalancePayable");
                                dialogShowServiceCost();
                            } else if (Response.equals("Error")) {
                                // The server's exact message text is matched; on a match the
                                // stored token and user id are overwritten with "x" and credit
                                // with "0", so later screens find no usable credentials, and the
                                // user is sent to Login.
                                if (MessageDisplay.equals("Invalied SecretKey")) {
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(BTechBill.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                } else
                                    Toast.makeText(BTechBill.this, MessageDisplay, Toast.LENGTH_LONG).show();

                                btn_inquiry.setClickable(true);
                                progressDialog.hideProgress();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            btn_inquiry.setClickable(true);
                            progressDialog.hideProgress();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btn_inquiry.setClickable(true);
                        progressDialog.hideProgress();
                        Log.e("** err inquiry", error.toString());
                        // Exact class comparison: only a plain TimeoutError or ServerError gets
                        // its own message, and every other VolleyError class, subclasses included,
                        // falls to the generic retry text.
                        if (error.getClass().equals(TimeoutError.class))
                            Toast.makeText(BTechBill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        else if (error.getClass().equals(ServerError.class))
                            Toast.makeText(BTechBill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(BTechBill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                });

        // 30 second timeout; with a max retry count of -1, Volley's retry check fails on the first
        // attempt, so a timed-out inquiry is never resent, and the backoff multiplier of 0 leaves
        // the timeout unchanged.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000, -1, 0));
        requestQueue.add(jsObjRequest);
    }

    private void dialogShowServiceCost() {

        // A new dialog is built for every successful inquiry, and the dialog and done_dialog
        // fields always point to the latest one.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_financial_transaction);
        done_dialog = dialog.findViewById(R.id.yes_fin);
        Button no_dialog = dialog.findViewById(R.id.no_fin);
        TextView AmountInServiceProvider_tv = dialog.findViewById(R.id.fin_amount);
        TextView ServiceCost_tv = dialog.findViewById(R.id.fin_commision);
        TextView Commission_tv = dialog.findViewById(R.id.fin_service);
        TextView EndUserPay_tv = dialog.findViewById(R.id.total_fin);
        TextView CustomerName_tv = dialog.findViewById(R.id.customerName);

        ServiceCost_tv.setText(Commission);
        Commission_tv.setText(ServiceCost);
        EndUserPay_tv.setText(EndUserPay);
        AmountInServiceProvider_tv.setText(AmountInServiceProvider);
        CustomerName_tv.setText(CustomerName);
        CustomerName_tv.setVisibility(View.VISIBLE);
        dialog.show();
        // When the server reports the balance cannot cover the bill, the confirm button is hidden
        // and the cancel button is relabelled with the not-enough-credit text, so the dialog can
        // only be closed.
        if (BalancePayable)
            done_dialog.setVisibility(View.VISIBLE);
        else {
            done_dialog.setVisibility(View.GONE);
            no_dialog.setText(getResources().getString(R.string.notenough_credit));
        }

        no_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        done_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Disabled to stop a double payment; it is re-enabled when the server returns
                    // a non-key error message or the request itself fails, but stays disabled
                    // after a success.
                    done_dialog.setClickable(false);
                    progressPay = new Progress(BTechBill.this);
                    progressPay.showProgress(false);
                    pay();
                } else {
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void pay() {
        RequestQueue requestQueue = getRequestQueue();
        // Payment body reuses every figure from the inquiry response plus the entered code, so the
        // amounts paid are exactly those shown in the dialog.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", serviceID);
            jsonObject.put("CustomerPhone", CustomerName);
            jsonObject.put("AmountInServiceProvider", AmountInServiceProvider);
            jsonObject.put("ActualAmount", EndUserPay);
            jsonObject.put("Commission", Commission);
            jsonObject.put("Phone", Code);
        } catch (JSONException err) {
            err.printStackTrace();
            progressDialog.hideProgress();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, "https://service-api.example/api/PaymentMobServices/PayInvoice", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String Response = response.getString("Response");
                            if (Response.equals("Success")) {
                                progressPay.hideProgress();
                                Toast.makeText(BTechBill.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                // The Success branch needs InvoiceId present; if it is missing,
                                // getString throws after the success toast and neither printer
                                // path runs.
                                operationID = response.getString("InvoiceId");
                                if (type.equals("wireless")) {
                                    printReciept2();
                                } else if (type.equals("bluetooth")) {
                                    // Bluetooth printing does not start here: PrinterUtils holds
                                    // this activity as its listener, set in assign(), and the
                                    // receipt is produced when it calls printImage().
                                    printerUtils.setBluetooth();
                                }
                            } else if (Response.equals("Error")) {
                                String MessageDisplay = response.getString("Message");
                                if (MessageDisplay.equals("Invalied SecretKey")) {
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(BTechBill.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(BTechBill.this, MessageDisplay, Toast.LENGTH_SHORT).show();
                                    done_dialog.setClickable(true);
                                    progressPay.hideProgress();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressPay.hideProgress();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        done_dialog.setClickable(true);
                        progressPay.hideProgress();
                        Log.e("** err pay", error.toString());
                        if (error.getClass().equals(TimeoutError.class))
                            Toast.makeText(BTechBill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        else if (error.getClass().equals(ServerError.class))
                            Toast.makeText(BTechBill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(BTechBill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                });

        // Same no-retry policy as the inquiry but with a 60 second timeout, so a slow payment is
        // never sent twice by Volley.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, -1, 0));
        requestQueue.add(jsObjRequest);
    }

    private RequestQueue getRequestQueue() {
        // Lazily creates the single queue on first use; later calls return the same instance until
        // onDestroy stops it.
        if (queue == null)
            queue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        return queue;
    }

    private void loadLanguage() {
        String lang = getLangCode();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        // The legacy locale field and updateConfiguration change this activity's resources in
        // place, and setDefault also changes the process-wide default locale.
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved, which also picks the right arrow
        // icon in assign().
        String code = preferences.getString("key_lang", "ar");
        return code;
    }

    private String printReciept2() {

        try {
            // Status 0 and 2 show the error dialog and return without leaving the screen; 1 prints
            // after a voltage check; any other value skips printing but still goes on to Result
            // below.
            int temp = p.getPaperStatus();
            switch (temp) {
                case 0:
                    // progressDialog is the inquiry's Progress instance, used here only to show
                    // the printer error dialog.
                    progressDialog.Diaolg_erro(this);
                    return "No paper";

                case 1:
                    boolean flagVol = p.voltageCheck();
                    if (!flagVol)
                        return "Low baterry";
                    else {
                        String dateS = utilsFunctions.getCurrentDate();
                        String timeS = utilsFunctions.getCurrentTime();
                        // The logo bitmap goes out first so it sits at the top of the paper, ahead
                        // of the text lines.
                        printPhoto(R.drawable.logo_mobiwire);
                        p.printText("         " + "فاتورة بي تك", true);
                        p.printText("الكود  : " + Code);
                        p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                        p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                        // Skipped when the server sent a JSON null for InvoiceId, which getString
                        // reports as the text "null".
                        if (!operationID.equals("null"))
                            p.printText(" رقم العملية : " + operationID, true);
                        p.printText("-------------------------------", true);
                        p.printText("الوقت" + "                       " + timeS, true);
                        p.printText("التاريخ" + "                 " + dateS, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("-------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The phone number and web address are passed through
                        // utilsFunctions.reverse before printing, unlike the Bluetooth bitmap,
                        // which draws them unreversed.
                        p.printText("           " + utilsFunctions.reverse(Info.phone_print), true);
                        p.printText("         " + utilsFunctions.reverse("www.service-site.example"), true);
                        // The three empty lines feed paper past the last printed line before the
                        // slip is torn off.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                        break;
                    }
                case 2:
                    progressDialog.Diaolg_erro(this);
                    return "Printing error";


            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }
        Intent intent = new Intent(this, Result.class);
        // keyR repeats the service id and typeR the receipt title; the Bluetooth path in
        // printBluetooth sends the same pair.
        intent.putExtra("keyR", "236");
        intent.putExtra("typeR", "فاتورة بي تك");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        return "success";
    }

    /*the code bellow is for printing photo */
    public void printPhoto(int drawableId) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), drawableId);
            if (bmp != null) {
                // Utils.decodeBitmap turns the bitmap into the printer's command bytes, and
                // printImage gets the source width and height alongside them.
                byte[] command = Utils.decodeBitmap(bmp);
                int h, w;
                h = bmp.getHeight();
                w = bmp.getWidth();
                p.printImage(command, w, h);
            } else
                Log.e("Print Photo error", "the file isn't exists");
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage() {
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.newimage);
        // Canvas keeps the background image's width but a fixed height of 700 pixels; the last
        // line is drawn at y=650, leaving 50 pixels below it.
        Bitmap b = Bitmap.createBitmap(icon.getWidth(), 700, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);
        TextUtils pv = new TextUtils(c, this);
        pv.initCanvas(b);
        pv.drawImage(b.getWidth());
        String dateS = utilsFunctions.getCurrentDate();
        String timeS = utilsFunctions.getCurrentTime();
        // Title at size 30 and body at 25; each y position is 40 to 50 pixels below the previous
        // one, for example 170 for the title, then 220 and 270 for the code and bill value.
        pv.setTextSize(30);
        pv.drawTextCenter("فاتورة بي تك", 170);
        pv.setTextSize(25);

        pv.drawTextRight("الكود : " + Code, 220);
        pv.drawTextRight("قيمة الفاتورة : " + AmountInServiceProvider, 270);
        pv.drawTextRight("اجمالي التكلفة : " + EndUserPay, 320);
        pv.drawTextCenter("-----------------------------------------", 370);
        pv.drawTextRight("الوقت : " + timeS, 410);
        pv.drawTextRight("التاريخ : " + dateS, 450);
        pv.drawTextRight("اسم المركز : " + centerName, 490);
        pv.drawTextCenter("-----------------------------------------", 530);
        pv.drawTextCenter("خدمة العملاء", 570);
        pv.drawTextCenter(Info.phone_print, 610);
        pv.drawTextCenter("www.service-site.example", 650);
        // The drawn receipt is converted to greyscale by PrinterUtils before being handed to the
        // Bluetooth print routine.
        printBluetooth(printerUtils.convertGreyImg(b));
    }

    private void printBluetooth(final Bitmap b) {
        // The print call and the wait run on an io thread, so the sleep does not block the UI; the
        // subscriber then runs on the main thread to hide the spinner and navigate.
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Guarded by checkIsPrint so a repeated callback does not print twice; a skipped
                // call returns at once and still triggers the navigation below.
                if (!checkIsPrint) {
                    checkIsPrint = true;
                    printerUtils.printPicCode(b);
                    try {
                        // Holds the Result screen back for 12 seconds after the bitmap is sent; an
                        // interrupt only logs the exception and moves straight on to navigation.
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
                        // progressPrint is created in printImage(), which runs before
                        // generateImage() and so before this subscriber.
                        progressPrint.hideProgress();
                        Intent intent = new Intent(BTechBill.this, Result.class);
                        intent.putExtra("keyR", "236");
                        intent.putExtra("typeR", "فاتورة بي تك");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                });

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void printImage() {
        // Runs as the PrinterUtils.InterfacePrinter callback after setBluetooth(); it shows a
        // spinner that stays up until printBluetooth finishes and hides it.
        progressPrint = new Progress(this);
        progressPrint.showProgress(true);
        generateImage();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue keeps pending requests from being dispatched after the activity is
        // gone; it is null if no request was ever made.
        if (queue != null)
            queue.stop();
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound, for
            // example when Bluetooth printing was never used, so the exception is caught and
            // logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered for this context; catching it lets onStop finish either way.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
