/*
 * Shows a tuition-expense bill handed over by intent extras, lets the user pay it, and prints a
 * receipt. onCreate applies the saved language, then init, assign and getIntentData fill the
 * fields and views in that order before onClick attaches listeners. Paying posts the national
 * number and stored credentials to an endpoint chosen by ServiceId. On success the returned bill
 * number is kept in operationID, and the receipt is printed by one of two paths picked by the
 * saved printer type. The built-in printer path prints text lines through the Printer singleton;
 * the bluetooth path draws a bitmap and sends it through PrinterUtils. Both paths read the same
 * intent-derived fields and end by opening Result with keyR "200".
 */
package com.drarevel.expresscash.Activities.ScholasticExpenses;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.drarevel.expresscash.Activities.Result;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.PrinterBluetooth.PrinterUtils;
import com.drarevel.expresscash.PrinterBluetooth.TextUtils;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.Utils.Utils;
import com.drarevel.expresscash.Utils.UtilsFunctions;
import com.drarevel.expresscash.adapter.adapter_expenses;
import com.drarevel.expresscash.model.ExpensesModel;
import com.drarevel.expresscash.printer_type2.Printer;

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

/**
 * Implements PrinterUtils.InterfacePrinter so that printerUtils can call printImage on this
 * activity once it is registered as the listener in assign.
 */
public class PayExpenses extends AppCompatActivity implements PrinterUtils.InterfacePrinter {


    private Toolbar toolbar;
    private Button pay;
    private TextView textAmount, textTotal, textService, nationalID, activityName;
    private RecyclerView recycleDetails;
    private UtilsFunctions utilsFunctions;
    private Progress progressDialog, progressPrint, progress;
    /**
     * Filled from intent extras in getIntentData and reused unchanged by the request body and both
     * receipt builders.
     */
    private String EndUserPay, AmountInServiceProvider, ServiceCost, Details, NationalID, ServiceId,
            ServiceName, userID, token, type;
    private Boolean BalancePayable;
    private ArrayList<ExpensesModel> arrayListExp;
    /**
     * Printer singleton used only by the built-in printer path in printReciept2 and printPhoto.
     */
    private Printer p = Printer.getInstance();
    private PrinterUtils printerUtils;
    /**
     * Stays "" until a successful payment stores BillNumber; printReciept2 skips the bill-number
     * line while it is still "".
     */
    private String operationID = "";
    /**
     * Set once by the first bluetooth print, so later printBluetooth calls skip printing but still
     * close the progress and open Result.
     */
    private boolean checkIsPrint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout inflates with the chosen locale's
        // resources.
        loadLanguage();
        setContentView(R.layout.activity_pay_expenses);

        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_expenses);
        pay = findViewById(R.id.payExpenses);
        textAmount = findViewById(R.id.amountExp);
        textTotal = findViewById(R.id.totalExp);
        textService = findViewById(R.id.serviceExp);
        recycleDetails = findViewById(R.id.recycle_details);
        nationalID = findViewById(R.id.nationalID);
        activityName = findViewById(R.id.expensesName);
        assign();
    }

    private void assign() {
        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        progressDialog = new Progress(this);
        progress = new Progress(this);
        SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // The "0" defaults are sent as-is in the request when nothing has been stored.
        token = sharedPreferences.getString("usertoken", "0");
        userID = sharedPreferences.getString("userid", "0");
        SharedPreferences sharedPreferencesPrinter = getSharedPreferences("printer_shared",
                Context.MODE_PRIVATE);
        // Any stored value other than "wireless" or "bluetooth" means neither print path runs
        // after a successful payment.
        type = sharedPreferencesPrinter.getString("printerType", "wireless");

        // Only "en" gets the left arrow; every other code, including the default "ar", gets the
        // right arrow for right-to-left layouts.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        getIntentData();
    }

    private void getIntentData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Details = getIntent().getStringExtra("InvoiceDetails");
        NationalID = getIntent().getStringExtra("NationalID");
        BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);

        ServiceId = getIntent().getStringExtra("serviceID");
        ServiceName = getIntent().getStringExtra("serviceName");

        activityName.setText(ServiceName);
        nationalID.setText(NationalID);
        textService.setText(ServiceCost);
        textTotal.setText(EndUserPay);
        textAmount.setText(AmountInServiceProvider);
        // The pay button is shown only when the BalancePayable extra is true; a missing extra
        // counts as false.
        if (BalancePayable) {
            pay.setVisibility(View.VISIBLE);
        } else {
            pay.setVisibility(View.GONE);
        }

        try {
            // The list is created before parsing, so a malformed element keeps any rows parsed
            // before it and leaves the RecyclerView without an adapter, while both receipts still
            // print the kept rows.
            arrayListExp = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(Details);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ExpensesModel obj = new ExpensesModel();
                obj.setKey(jsonObject.getString("Key"));
                obj.setValue(jsonObject.getString("Value"));
                arrayListExp.add(obj);
            }
            adapter_expenses adapter = new adapter_expenses(this, arrayListExp);
            recycleDetails.setLayoutManager(new LinearLayoutManager(this));
            recycleDetails.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayExpenses.this, InquiryExpenses.class);
                intent.putExtra("serviceID", ServiceId);
                intent.putExtra("serviceName", ServiceName);
                // Clearing the task makes the inquiry screen the new root instead of stacking
                // another copy on top of this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });


        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Disabled before the request so repeated taps cannot send a second payment;
                    // both response listeners enable it again.
                    pay.setClickable(false);
                    progressDialog.showProgress(false);
                    pay(NationalID);
                } else {
                    Toast.makeText(PayExpenses.this, getResources().getText(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void pay(String NationalID) {
        // A new queue is built for every payment with the SSL socket factory from
        // SecureConnection, which is why both listeners stop it once they finish.
        RequestQueue requestQueue = Volley.newRequestQueue(PayExpenses.this,
                new HurlStack(null, SecureConnection.createSslSocketFactory()));

        String url = "";
        // Each service ID is matched to its own endpoint; any other ID leaves url as "".
        if (ServiceId.equals("217")) {
            url = "https://payments.example/api/TuitionExpenses/PayMinistryofEducation";
        } else if (ServiceId.equals("258")) {
            url = "https://payments.example/api/TuitionExpenses/FeesForThePreparatoryAndSecondarySchoolExams";
        }

        JSONObject postData = new JSONObject();

        try {
            postData.put("NationalNumber", NationalID);
            postData.put("SecretKey", token);
            postData.put("ServiceId", ServiceId);
            postData.put("CenterId", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Volley delivers onResponse and onErrorResponse on the main thread, so both update views
        // and show toasts directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** res ", response.toString());
                requestQueue.stop();
                try {
                    // Hiding the progress and enabling the button come before getString, so a
                    // response missing "Response" or "Message" throws JSONException without
                    // leaving the spinner on screen.
                    progressDialog.hideProgress();
                    pay.setClickable(true);
                    String Response = response.getString("Response");
                    String Message = response.getString("Message");

                    // Only the exact string "Success" counts as paid; anything else shows the
                    // server's Message text as a toast.
                    if (Response.equals("Success")) {
                        Toast.makeText(PayExpenses.this, getResources().getText(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        operationID = response.getString("BillNumber");
                        if (type.equals("wireless")) {
                            // This path starts Result itself from printReciept2.
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            // The bitmap receipt for this path is drawn in printImage, the
                            // callback registered with printerUtils, which then opens Result from
                            // printBluetooth.
                            printerUtils.setBluetooth();
                        }

                    } else {
                        Toast.makeText(PayExpenses.this, Message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                progressDialog.hideProgress();
                pay.setClickable(true);
                Log.e("** err pay", error.toString());
                // Comparing exact classes means subclasses of TimeoutError or ServerError fall
                // through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PayExpenses.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(PayExpenses.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(PayExpenses.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The 50000 ms timeout, a retry count of -1 and a 0.0 backoff multiplier mean Volley never
        // resends the payment; a timeout is reported once as TimeoutError.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);

    }

    private void loadLanguage() {
        String langCode = getLangCode();
        Locale myLocale = new Locale(langCode);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // updateConfiguration changes the resources used by this activity, and setDefault changes
        // the process-wide locale as well.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        return prefs.getString("key_lang", "ar");
    }

    /**
     * Status 1 prints the receipt and then opens Result. Status 0 or 2 shows the error dialog and
     * returns early, while low voltage returns early with no dialog. Any other status, or a thrown
     * exception, skips the text and still reaches the Result launch below. The returned string
     * describes which of these cases happened.
     */
    private String printReciept2() {
        String valueToDisplay = "success";
        try {
            int checkStatus = p.getPaperStatus();
            switch (checkStatus) {
                case 1:
                    boolean basearystat = p.voltageCheck();
                    if (basearystat) {
                        String getdate = utilsFunctions.getCurrentDate(); // ---- Get Current Date ----//
                        String getTime = utilsFunctions.getCurrentTime(); // ---- Get Current Time ----//


                        // The logo goes first so it sits above the text lines on the paper.
                        printPhoto(R.drawable.logo_fawry_mobiwire);

                        p.printText("", true);


                        p.printText("          " + "وزارة التربية والتعليم  ", true);
                        p.printText(ServiceName + "  ", true);
                        p.printText("الرقم القومي : " + NationalID, true);

                        // Prints one line per Key/Value pair parsed from InvoiceDetails, in the
                        // same order as the RecyclerView rows.
                        for (int i = 0; i < arrayListExp.size(); i++) {

                            p.printText(arrayListExp.get(i).getKey() + " : " + arrayListExp.get(i).getValue(), true);
                        }
                        p.printText("القيمة : " + AmountInServiceProvider, true);
                        p.printText("المدفوع : " + EndUserPay + " بزيادة " + ServiceCost + " ج فقط رسوم خدمة ", true);

                        if (!operationID.equals(""))
                            p.printText("عملية دفع فورية ناجحة برقم " + operationID, true);
                        p.printText("توقيت السداد  " + getTime + "  " + getdate, true);

                        p.printText("         " + "باور باي : خدماتي", true);
                        // The trailing empty lines push the printed text clear of the printer's
                        // tear-off edge.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    } else {
                        return "Low baterry";
                    }
                    break;
                case 0:
                    progress.Diaolg_erro(this);
                    return "No paper";
                case 2:
                    progress.Diaolg_erro(this);
                    return "Printing error";
            }
        } catch (Exception e) {
            progress.Diaolg_erro(this);
            Log.e("**err", e.toString());

        }
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", "200");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return valueToDisplay;
    }

    /**
     * Decodes the drawable, converts it to printer bytes with Utils.decodeBitmap, and passes its
     * width and height so the printer can lay out the rows. A failed decode only logs an error, so
     * the rest of the receipt still prints.
     */
    public void printPhoto(int id) {
        Bitmap mBitmap = null;

        try {
            Resources res = this.getResources();
            mBitmap = BitmapFactory.decodeResource(res, id);
            if (mBitmap != null) {
                byte[] data = Utils.decodeBitmap(mBitmap);
                int h = mBitmap.getHeight();
                int w = mBitmap.getWidth();
                p.printImage(data, w, h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();

            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Builds the bluetooth receipt on a bitmap the width of the template image. For example, 10
     * detail rows give a height of max(600, 290 + 35*14) = 780, and the time line is drawn at 290
     * + 35*13 = 745, inside that height.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage() {
        Bitmap source = BitmapFactory.decodeResource(
                getResources(), R.drawable.newimage);
        // The bitmap takes the source image's width and at least 600 px height, growing with the
        // detail rows. All y positions below are measured in this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(),
                Math.max(600, 290 + 35 * (arrayListExp.size() + 4)),
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        TextUtils mUtils = new TextUtils(canvas, this);
        mUtils.initCanvas(bitmap);
        // The template image is drawn first so the text below is painted over it.
        mUtils.drawImage(bitmap.getWidth());
        mUtils.setTextSize(30);
        mUtils.drawTextCenter("وزارة التربية والتعليم", 170);
        mUtils.drawTextCenter("الدفع الفوري للمصاريف الدراسية", 205);
        mUtils.setTextSize(25);
        mUtils.drawTextRight("الرقم القومي : " + NationalID, 255);


        // Rows start at y=290 and step 35 px. With n detail rows the time line lands at 290 +
        // 35*(n+3), so 3 rows put it at 500. The bitmap height grows so the last line stays inside
        // it.
        int ccc = 290;

        for (int i = 0; i < arrayListExp.size(); i++) {

            mUtils.drawTextRight(arrayListExp.get(i).getKey() + " : " + arrayListExp.get(i).getValue(), ccc);
            ccc += 35;
        }


        // The amount, fee, bill-number and time lines follow the detail rows at the same 35 px
        // step, carried on by ccc.
        mUtils.drawTextRight(" القيمة : " + AmountInServiceProvider, ccc);
        ccc += 35;

        mUtils.drawTextRight("المدفوع بزيادة " + ServiceCost + " ج فقط رسوم", ccc);
        ccc += 35;

        // Unlike the text receipt, this line is drawn even when operationID is empty.
        mUtils.drawTextRight("عملية دفع فورية ناجحة برقم " + operationID, ccc);
        ccc += 35;

        mUtils.drawTextRight("توقيت السداد : " + utilsFunctions.getCurrentDate() + "  " + utilsFunctions.getCurrentTime(), ccc);


        // The image is converted to grey before being sent to printPicCode in printBluetooth.
        Bitmap bitmapGray = printerUtils.convertGreyImg(bitmap);
        printBluetooth(bitmapGray);
    }

    private void printBluetooth(Bitmap bitmapGray) {
        // The print call and the 12000 ms sleep run on the RxJava io scheduler, so the main thread
        // is not blocked. The sleep keeps the progress dialog up for that long before the
        // main-thread subscriber hides it and opens Result.
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!checkIsPrint) {
                    checkIsPrint = true;
                    printerUtils.printPicCode(bitmapGray);
                    try {
                        Thread.sleep(12000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        progressPrint.hideProgress();

                        Intent intent = new Intent(PayExpenses.this, Result.class);
                        intent.putExtra("keyR", "200");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void printImage() {
        // A new Progress is created on each callback and kept in the field, so the subscriber in
        // printBluetooth can hide it.
        progressPrint = new Progress(this);
        progressPrint.showProgress(true);
        generateImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unbindService throws IllegalArgumentException when the shared PrinterUtils
            // connection is not bound from this activity, so the catch lets onDestroy finish
            // either way.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // unregisterReceiver throws IllegalArgumentException when PrinterUtils.myDevice was
            // never registered, for example when only the built-in printer was used, so the catch
            // keeps onStop from failing.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
