/*
 * Shows a summary of a Gigat payment built from intent extras and sends it as a PayInvoice POST
 * through Volley when the pay button is pressed. On a "Success" reply the returned InvoiceId is
 * stored in operationID before any receipt is printed. With the "wireless" printer type it prints
 * directly with Printer and then opens Result. With the "bluetooth" type it hands over to
 * printerUtils, which holds this activity as its listener: printImage draws a receipt bitmap and
 * prints it off the main thread, then opens Result. The pay button stays disabled while a request
 * is pending, and checkIsPrint stops a second Bluetooth print from the same screen.
 */
package com.drarevel.expresscash.Activities.Gigat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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

public class AddGigatPay extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    private TextView txt_totalAmount, txt_phone, txt_amount, txt_commision, txt_serviceCost;
    private Toolbar toolbar;
    private Button pay;
    private Progress progressDialog, progressPrint;
    private RequestQueue requestQueue;
    /**
     * Agent credentials come from the "userinfo" preferences with "0" as the default; the payment
     * values are the raw strings passed in the intent and are sent to the server unchanged.
     */
    private String token, userID, phoneNum, EndUserPay, Commission, AmountInServiceProvider, ServiceCost;
    private String type, centerName;
    private SharedPreferences preferences;
    private Printer printer = Printer.getInstance();
    private PrinterUtils printerUtils;
    /**
     * Empty until a successful payment response sets it; both receipt paths print it, so printing
     * must follow that response.
     */
    private String operationID = "";
    private UtilsFunctions utilsFunctions;
    /**
     * Set once on the first Bluetooth print and never reset, so a later call on the same activity
     * skips printing.
     */
    private boolean checkIsPrint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the saved language.
        loadLanguage();
        setContentView(R.layout.activity_add_gigat_pay);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_addGigatPay);
        txt_phone = findViewById(R.id.phone_addGigat);
        txt_amount = findViewById(R.id.amount_addGigat);
        txt_commision = findViewById(R.id.commision_addGigat);
        txt_serviceCost = findViewById(R.id.serviceCost_addGigat);
        txt_totalAmount = findViewById(R.id.total_addGigat);
        pay = findViewById(R.id.pay_addGigat);
        assign();
    }

    private void assign() {
        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(AddGigatPay.this);
        printerUtils.setListner(AddGigatPay.this);

        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        progressDialog = new Progress(AddGigatPay.this);
        // The queue sends over a HurlStack built on the socket factory from SecureConnection, so
        // every request from this screen uses that SSL setup.
        requestQueue = Volley.newRequestQueue(AddGigatPay.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        // Only "en" gets the arrow drawable; every other code, including the default "ar", gets
        // the right-pointing arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        SharedPreferences prefs = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // A missing setting counts as "wireless", the built-in printer path.
        type = prefs.getString("printerType", "wireless");
        getData();
    }
    private void getData() {
        // A missing extra leaves its field null, and the null value is shown as is and later put
        // into the request body.
        phoneNum = getIntent().getStringExtra("phone");
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Commission = getIntent().getStringExtra("Commission");

        txt_totalAmount.setText(EndUserPay);
        txt_commision.setText(Commission);
        txt_amount.setText(AmountInServiceProvider);
        txt_phone.setText(phoneNum);
        txt_serviceCost.setText(ServiceCost);
    }
    /**
     * Sets both the JVM default locale and the resource configuration, so strings and layouts
     * follow the code saved under "key_lang".
     */
    private void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        android.content.res.Configuration configuration = new android.content.res.Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration,
                getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back navigation starts the enquiry screen again instead of finishing
                        // this one.
                        Intent intent = new Intent(AddGigatPay.this, AddGigatEnquiry.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
        );
        pay.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                            // Disabling the button blocks a second submit while the request runs;
                            // only the error paths turn it back on, so after a success it stays
                            // disabled.
                            pay.setClickable(false);
                            progressDialog.showProgress(false);
                            payInvoice();
                        } else {
                            Toast.makeText(AddGigatPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
        // The listener only fades the button; returning false on every event lets the normal click
        // handling still fire.
        pay.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                v.animate().alpha(0.4f).setDuration(100).start();
                                // Returning early here keeps the faded alpha during the press; the
                                // setAlpha(1) below would undo it otherwise.
                                return false;
                            case MotionEvent.ACTION_UP:
                                v.animate().alpha(1f).setDuration(100).start();
                                break;
                        }
                        // Reached on every event except ACTION_DOWN, so a move or cancel also
                        // restores full opacity.
                        v.setAlpha(1);
                        return false;
                    }
                }
        );
    }

    private void payInvoice() {
        // Every value is put as a string, and ServiceId is fixed for this screen; a JSONException
        // only prints a trace, and the request is still sent with whatever fields were added.
        JSONObject post = new JSONObject();
        try {
            post.put("AgentId", userID);
            post.put("SecretKey", token);
            post.put("ServiceId", "35");
            post.put("Phone", phoneNum);
            post.put("AmountInServiceProvider", AmountInServiceProvider);
            post.put("ActualAmount", EndUserPay);
            post.put("Commission", Commission);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payservice.example/api/PaymentMobServices/PayInvoice", post, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response pay", response.toString());
                try {
                    // The reply must carry a "Response" field; a missing field throws and goes to
                    // the catch below.
                    String status = response.getString("Response");
                    if (status.equals("Success")) {
                        progressDialog.hideProgress();
                        operationID = response.getString("InvoiceId");
                        Toast.makeText(AddGigatPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        // If the printer type is neither value, nothing is printed and no screen
                        // is opened; the progress is hidden but pay stays disabled.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printerUtils.setBluetooth();
                        }
                    } else if (status.equals("Error")) {
                        String message = response.getString("Message");
                        // Compared exactly, trailing space included; on a match the token and id
                        // become "x" and credit "0", and the login screen replaces the task while
                        // this progress dialog is left showing.
                        if (message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(AddGigatPay.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(AddGigatPay.this, message, Toast.LENGTH_LONG).show();
                            progressDialog.hideProgress();
                            pay.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pay.setClickable(true);
                progressDialog.hideProgress();
                // Matching is on the exact class, so subclasses of TimeoutError or ServerError get
                // the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AddGigatPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(AddGigatPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AddGigatPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                Log.e("** err pay", error.toString());
            }
        });
        // Uses a 60,000 ms timeout; with a maximum of -1 retries, Volley's retry check fails after
        // the first timeout, so the request is sent once, with no backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, -1, 0f));
        requestQueue.add(request);
    }

    /**
     * Returns a status word that the caller ignores. Paper status 0 or 2 shows the error dialog
     * and stops; with 1 and low voltage it returns without a dialog; in each of these cases no
     * screen is opened. Any other status, or an exception, still falls through to the Result
     * screen.
     */
    private String printReciept2() {
        try {
            int status = printer.getPaperStatus();
            switch (status) {
                case 0: {
                    progressDialog.Diaolg_erro(AddGigatPay.this);
                    return "No paper";
                }
                case 1: {
                    if (!printer.voltageCheck()) {
                        return "Low baterry";
                    }
                    String date = utilsFunctions.getCurrentDate();
                    String time = utilsFunctions.getCurrentTime();
                    printPhoto(R.drawable.logo_mobiwire);
                    // The leading spaces shift the text along the receipt line.
                    printer.printText("         " + "شحن جيجات", true);
                    printer.printText("رقم التليفون : " + phoneNum);
                    printer.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                    printer.printText(" اجمالي التكلفة : " + EndUserPay, true);
                    printer.printText(" رقم العملية : " + operationID, true);
                    printer.printText("-------------------------------", true);
                    printer.printText("الوقت" + "                       " + time, true);
                    printer.printText("التاريخ" + "                 " + date, true);
                    printer.printText("اسم المركز : " + centerName, true);
                    printer.printText("-------------------------------", true);
                    printer.printText("             " + "خدمة العملاء", true);
                    // The phone and site text are reversed before printing here, while the
                    // Bluetooth receipt draws them unreversed.
                    printer.printText("           " + utilsFunctions.reverse(Info.phone_print), true);
                    printer.printText("         " + utilsFunctions.reverse("www.payservice.example"), true);
                    // Three empty lines advance the paper after the last printed line.
                    printer.printText("", true);
                    printer.printText("", true);
                    printer.printText("", true);
                    break;
                }
                case 2: {
                    progressDialog.Diaolg_erro(AddGigatPay.this);
                    return "Printing error";
                }
            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(AddGigatPay.this);
        }
        Intent intent = new Intent(this, Result.class);
        // The same "keyR" and "typeR" extras are sent by the Bluetooth path, so Result sees the
        // same values whichever printer was used.
        intent.putExtra("keyR", "21");
        intent.putExtra("typeR", "شحن جيجات");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    /**
     * Decodes the drawable, converts it to the printer's byte format with Utils.decodeBitmap and
     * passes its pixel width and height; failures are only logged, so the text that follows still
     * prints.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), img);
            if (mBitmap != null) {
                byte[] bt = Utils.decodeBitmap(mBitmap);
                int nPaperHeight = mBitmap.getHeight();
                int nPaperWidth = mBitmap.getWidth();
                printer.printImage(bt, nPaperWidth, nPaperHeight);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage() {
        Bitmap decodedByte = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        // ARGB_4444 keeps the bitmap smaller than ARGB_8888; it is converted to grey before
        // printing anyway.
        Bitmap bitmapNotRotate = Bitmap.createBitmap (decodedByte.getWidth(),
                700, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmapNotRotate);

        TextUtils textUtils = new TextUtils(canvas, AddGigatPay.this);
        textUtils.initCanvas(bitmapNotRotate);
        textUtils.drawImage(bitmapNotRotate.getWidth());
        String date = utilsFunctions.getCurrentDate();
        String time = utilsFunctions.getCurrentTime();
        textUtils.setTextSize(30);
        textUtils.drawTextCenter("شحن جيجات", 170);
        textUtils.setTextSize(25);
        textUtils.drawTextRight("رقم التليفون : " + phoneNum, 220);
        textUtils.drawTextRight("قيمة الشحن : " + AmountInServiceProvider, 270);
        textUtils.drawTextRight("اجمالي التكلفة : " + EndUserPay, 320);
        textUtils.drawTextRight("رقم العملية : " + operationID, 370);
        textUtils.drawTextCenter("-----------------------------------------", 420);
        textUtils.drawTextRight("الوقت : " + time, 460);
        textUtils.drawTextRight("التاريخ : " + date, 500);
        textUtils.drawTextRight("اسم المركز : " + centerName, 540);
        textUtils.drawTextCenter("-----------------------------------------", 580);
        textUtils.drawTextCenter("خدمة العملاء", 620);
        textUtils.drawTextCenter(Info.phone_print, 660);
        textUtils.drawTextCenter("www.payservice.example", 700);

        Bitmap decodedByteBluetooth = printerUtils.convertGreyImg(bitmapNotRotate);
        printBluetooth(decodedByteBluetooth);
    }

    private void printBluetooth(final Bitmap decodedByte) {
        // The print and the wait run on an io thread, and only the navigation goes back to the
        // main thread, so the UI stays responsive during the 12-second pause.
        Observable
                .fromCallable(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // With checkIsPrint already set, both the print and the wait are skipped,
                        // but Result is still opened.
                        if (!checkIsPrint) {
                            checkIsPrint = true;
                            printerUtils.printPicCode(decodedByte);
                            // give the printer time to finish before leaving the screen
                            try {
                                // Blocks the io thread for 12,000 ms so the printer can finish
                                // before the screen is left.
                                Thread.sleep(Long.parseLong("12000"));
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
                        // progressPrint is created in printImage, which starts this path, so it is
                        // set by the time this runs.
                        progressPrint.hideProgress();
                        Intent intent = new Intent(AddGigatPay.this, Result.class);
                        intent.putExtra("keyR", "21");
                        intent.putExtra("typeR", "شحن جيجات");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void printImage() {
        // A new dialog is made on each callback; it is the one printBluetooth hides once printing
        // ends.
        progressPrint = new Progress(AddGigatPay.this);
        progressPrint.showProgress(true);
        generateImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads when the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        try {
            // unbindService throws IllegalArgumentException when the connection was never bound,
            // for example after a wireless print, so the exception is caught and logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which is expected when Bluetooth was not used.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
