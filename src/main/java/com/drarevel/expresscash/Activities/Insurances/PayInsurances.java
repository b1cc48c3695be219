/*
 * Shows an insurance payment whose details an earlier inquiry screen passed in as intent extras,
 * posts the payment to the server, then prints a receipt and opens the result screen. onCreate
 * applies the saved locale, binds the views, reads stored session values and the extras, and wires
 * the buttons. A tap on pay posts to one of two endpoints, chosen by ServiceID. On success the
 * InvoiceId is kept in operationID, and the stored printer type picks the receipt path: text lines
 * on the built-in printer through printReciept2, or a drawn bitmap sent over Bluetooth through
 * printImage, generateImage and printBluetooth. Both printing paths end by opening Result with the
 * service id and name.
 */
package com.drarevel.expresscash.Activities.Insurances;

import android.content.Context;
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
import com.drarevel.expresscash.adapter.adapter_expenses;
import com.drarevel.expresscash.model.ExpensesModel;
import com.drarevel.expresscash.printer_type2.Printer;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements the printer callback so that the Bluetooth helper created in assign can call
 * printImage back on this activity.
 */
public class PayInsurances extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    private TextView titleName, txtInsuranceNumber, textService,
            textTotal, textAmount, txtCustomerName;
    private Toolbar toolbar;
    /**
     * Kept as the strings the inquiry screen sent; they are shown, sent in the request bodies and
     * printed without any numeric parsing.
     */
    private String AmountInServiceProvider, ServiceCost, EndUserPay, Commission,
            CustomerName, InsuranceNumber, ServiceName, ServiceID;
    private Boolean BalancePayable; //BalancePayable == true = pay
    private Button pay;
    private SharedPreferences preferences;
    private UtilsFunctions utilsFunctions;
    /**
     * operationID stays null until a successful payment response sets it from InvoiceId, and both
     * receipt paths read it. userID, token and centerName come from the userinfo preferences, with
     * "0" as the default.
     */
    private String operationID, userID, token, centerName;
    private Progress progressDialog, progressPrint;
    /**
     * Set in assign from printer_shared. "wireless" selects the built-in printer and "bluetooth"
     * the helper; any other value prints nothing after payment.
     */
    private String type = "";
    /**
     * The shared built-in printer instance used by printReciept2 and printPhoto.
     */
    private Printer p = Printer.getInstance();
    /**
     * Set once the Bluetooth print job starts. Nothing shown resets it, so later runs of
     * printBluetooth skip printing and go straight to the result screen.
     */
    private boolean checkIsPrint = false;
    private PrinterUtils printerUtils;
    private RecyclerView recycleDetails;
    private View line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so that the layout and strings inflate
        // in the saved language.
        loadLanguage();
        setContentView(R.layout.activity_pay_insurances);
        init();
        onClick();
    }

    private void init() {
        txtCustomerName = findViewById(R.id.insuranceCustomerName);
        txtInsuranceNumber = findViewById(R.id.numberInsurances);
        textService = findViewById(R.id.serviceInsur);
        textTotal = findViewById(R.id.totalInsur);
        textAmount = findViewById(R.id.amountInsur);
        titleName = findViewById(R.id.titleName);
        toolbar = findViewById(R.id.toolbar_insurances);
        pay = findViewById(R.id.payInsurance);
        recycleDetails = findViewById(R.id.recycle_details);
        line = findViewById(R.id.line);
        // assign runs only after every view is found, because it sets the toolbar icon and getData
        // writes into the text views.
        assign();
    }

    private void assign() {
        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(PayInsurances.this);
        printerUtils.setListner(this);
        progressDialog = new Progress(this);
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        // The default "wireless" applies when no printer type was ever saved.
        type = getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");

        // Only "en" gets the arrow icon; the default "ar" and every other code get the right
        // arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        getData();
    }

    private void getData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Commission = getIntent().getStringExtra("Commission");
        CustomerName = getIntent().getStringExtra("CustomerName");
        InsuranceNumber = getIntent().getStringExtra("InsuranceNumber");
        ServiceName = getIntent().getStringExtra("ServiceName");
        // A missing BalancePayable extra counts as false. That hides the pay button, so the screen
        // only shows the amounts.
        BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);
        ServiceName = getIntent().getStringExtra("ServiceName");
        ServiceID = getIntent().getStringExtra("ServiceID");

        txtCustomerName.setText(CustomerName);
        txtInsuranceNumber.setText(InsuranceNumber);
        textAmount.setText(AmountInServiceProvider);
        textTotal.setText(EndUserPay);
        textService.setText(ServiceCost);
        titleName.setText(ServiceName);
        if (BalancePayable) {
            pay.setVisibility(View.VISIBLE);

        } else {
            pay.setVisibility(View.GONE);
        }
        // Only service 419 with a name holding ';' or ':' gets the key/value list, which replaces
        // the single name view and the divider line.
        if (ServiceID.equals("419") && (CustomerName.contains(";") || CustomerName.contains(":")))
            showDetailsMasrAlhaya();

    }

    /**
     * Builds one row per ';' segment for the details list. As a side effect it overwrites
     * CustomerName with the value of the row whose key matches the label printed before the name
     * on the receipt, so payMasrAlHayah and both receipts use that value instead of the raw pairs.
     */
    private void showDetailsMasrAlhaya() {

        ArrayList<ExpensesModel> exlist = new ArrayList<>();
        // The raw name arrives as "key:value;key:value" pairs. Quotes are removed, and only the
        // text between the first and second ':' is kept as the value; a segment without a value
        // gets an empty one. For example, "a":"1";"b":"2" gives two rows, a→1 and b→2.
        String[] fields = CustomerName.split(";");
        for (String f : fields) {
            String[] field = f.split(":");
            ExpensesModel expenses = new ExpensesModel();
            String ee = field[0].replace("\"", "");
            String vv = field.length > 1 ? field[1].replace("\"", "") : "";
            expenses.setKey(ee);
            expenses.setValue(vv);
            exlist.add(expenses);
            // If several segments carry that key, the last one wins; if none does, CustomerName
            // keeps the raw text.
            if (ee.equals("الاسم"))
                CustomerName = vv;
        }
        adapter_expenses adapter = new adapter_expenses(this, exlist);

        recycleDetails.setLayoutManager(new LinearLayoutManager(PayInsurances.this));
        recycleDetails.setAdapter(adapter);
        recycleDetails.setVisibility(View.VISIBLE);
        txtCustomerName.setVisibility(View.GONE);
        line.setVisibility(View.GONE);

    }

    /**
     * Back navigation returns to InquiryInsurances with the same service name and id, passing the
     * clear-top and clear-task flags.
     */
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayInsurances.this, InquiryInsurances.class);
                intent.putExtra("ServiceName", ServiceName);
                intent.putExtra("ServiceID", ServiceID);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Disabling the button blocks a second payment while the request runs. It is
                    // made clickable again only when the server answers Error with a message other
                    // than the session one.
                    pay.setClickable(false);
                    progressDialog.showProgress(false);
                    // Service 419 goes to the PaymentMobServices endpoint with the full amount
                    // details; every other service pays by document id through the Insurances
                    // endpoint.
                    if (ServiceID.equals("419")) {
                        payMasrAlHayah();
                    } else
                        payment(InsuranceNumber);
                } else
                    Toast.makeText(PayInsurances.this,
                            getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the document id with the session token, service id and center id. The listener hides
     * the progress, stops the queue and branches on the Response field: Success saves InvoiceId
     * and prints, Error either ends the session or shows the message, and any other value is shown
     * as a toast.
     */
    private void payment(String documentID) {

        // A new queue is built for each call with the SSL socket factory from SecureConnection,
        // and both listeners stop it once the single request has finished.
        final RequestQueue requestQueue = Volley.newRequestQueue(
                PayInsurances.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject js = new JSONObject();
        try {
            js.put("DocumentId", documentID);
            js.put("SecretKey", token);
            js.put("ServiceId", ServiceID);
            js.put("CenterId", userID);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.payments.example/api/Insurances/PayYanz",
                js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                progressDialog.hideProgress();
                requestQueue.stop();
                try {
                    // Message is read before the branch, so a Success reply must also carry a
                    // Message field; otherwise the catch below is reached and nothing is printed.
                    String Responsecode = response.getString("Response");
                    String msg = response.getString("Message");
                    if (Responsecode.equals("Success")) {
                        Toast.makeText(PayInsurances.this
                                , getResources().getText(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        // InvoiceId must be stored before printing because both receipt layouts
                        // print operationID.
                        operationID = response.getString("InvoiceId");
                        if (type.equals("wireless"))
                            printReciept2();
                        else if (type.equals("bluetooth"))
                            printerUtils.setBluetooth();


                    } else if (Responsecode.equals("Error")) {
                        // The comparison is exact, including the trailing space, so only that
                        // server text is treated as an expired session.
                        if (msg.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

                            // Overwriting the token and id with "x" and the credit with "0" signs
                            // the user out locally. Login then opens as a new task with the old
                            // stack cleared.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(PayInsurances.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(PayInsurances.this, msg, Toast.LENGTH_LONG).show();
                            progressDialog.hideProgress();
                            pay.setClickable(true);
                        }
                    } else {
                        // Response values other than Success and Error are shown as they are; the
                        // progress was already hidden at the top of the listener.
                        Toast.makeText(PayInsurances.this, Responsecode, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hideProgress();
                requestQueue.stop();
                // These are exact class comparisons, so subclasses of TimeoutError or ServerError
                // fall through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PayInsurances.this, getResources().getString(R.string.notConnect),
                            Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(PayInsurances.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PayInsurances.this, getResources().getString(R.string.try_again),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // Timeout is 60 000 ms with a negative retry count. Volley retries only while the attempt
        // count stays within the maximum, and the first retry's count of 1 already exceeds -1, so
        // a timed-out request fails without a second attempt and the backoff multiplier of 0 is
        // never used.
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(60000,
                        -1,
                        0.0f));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Sends the full payment record for service 419, with InsuranceNumber as Phone, an empty
     * CustomerPhone, and CustomerName as possibly rewritten by showDetailsMasrAlhaya. Response
     * handling follows payment, except that the progress is hidden inside each branch and a read
     * failure also hides it.
     */
    private void payMasrAlHayah() {
        final RequestQueue requestQueue2 = Volley.newRequestQueue(
                PayInsurances.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject js = new JSONObject();
        try {
            js.put("AgentId", userID);
            js.put("SecretKey", token);
            js.put("ServiceId", ServiceID);
            js.put("Phone", InsuranceNumber);
            js.put("CustomerPhone", "");
            js.put("AmountInServiceProvider", AmountInServiceProvider);
            // ActualAmount carries EndUserPay, the same total shown in textTotal.
            js.put("ActualAmount", EndUserPay);
            js.put("Commission", Commission);
            js.put("CustomerName", CustomerName);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.hideProgress();
        }

        JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, "https://api.payments.example/api/PaymentMobServices/PayInvoice",
                js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue2.stop();
                try {
                    String Responsecode = response.getString("Response");
                    if (Responsecode.equals("Success")) {
                        progressDialog.hideProgress();
                        Toast.makeText(PayInsurances.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        operationID = response.getString("InvoiceId");
                        if (type.equals("wireless"))
                            printReciept2();
                        else if (type.equals("bluetooth"))
                            printerUtils.setBluetooth();


                    } else if (Responsecode.equals("Error")) {
                        // Here Message is read only in the Error branch, so a Success reply
                        // without it is still accepted.
                        String err = response.getString("Message");
                        if (err.equals("Invalied SecretKey ")) {
                            SharedPreferences pref = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            pref.edit().putString("usertoken", "x").apply();
                            pref.edit().putString("userid", "x").apply();
                            pref.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(PayInsurances.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(PayInsurances.this, err, Toast.LENGTH_SHORT).show();
                            progressDialog.hideProgress();
                            pay.setClickable(true);
                        }

                    } else {
                        progressDialog.hideProgress();
                        Toast.makeText(PayInsurances.this, Responsecode, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hideProgress();
                requestQueue2.stop();
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PayInsurances.this, getResources().getString(R.string.notConnect),
                            Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(PayInsurances.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PayInsurances.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same no-retry policy as payment, but with a 50 000 ms timeout.
        jsonOblect.setRetryPolicy(
                new DefaultRetryPolicy(50000,
                        -1,
                        0.0f));
        requestQueue2.add(jsonOblect);

    }

    /**
     * Applies the saved language both as the process default locale and to the resources
     * configuration.
     */
    private void loadLanguage() {
        Locale locale;
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // The language code is stored under key_lang in the lang preferences; "ar" applies until a
        // choice is saved.
        return getSharedPreferences("lang", Context.MODE_PRIVATE).getString("key_lang", "ar");
    }

// Missing paper, a printer error or low battery stop here without opening the result screen
private String printReciept2() {
    // A status of 1 checks the voltage and prints, while any status other than 0, 1 or 2 prints
    // nothing. Except for the early returns, control reaches the Result screen below even after an
    // exception, which is reported with the same error dialog.
    try {

        int status = p.getPaperStatus();
        switch (status) {
            case 0:
                progressDialog.Diaolg_erro(PayInsurances.this);
                return "No paper";
            case 1:
                // Low voltage returns without any dialog, unlike the paper and printing-error
                // cases.
                if(!p.voltageCheck())
                    return"Low baterry";
                String date = utilsFunctions.getCurrentDate();
                String time = utilsFunctions.getCurrentTime();
                String text = ServiceName; /// title text
                // media//
                printPhoto(R.drawable.logo_mobiwire);
                p.printText("         " + text, true);
                p.printText("الاسم : "+ CustomerName);
                p.printText("رقم الوثيقة : " + InsuranceNumber);
                p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                // A JSON null InvoiceId comes back from getString as the text "null", so the
                // operation line is skipped in that case.
                if (!operationID.equals("null"))
                    p.printText(" رقم العملية : " + operationID, true);
                p.printText("-------------------------------", true);
                p.printText("الوقت                       " + time, true);
                p.printText("التاريخ                 " + date, true);
                p.printText("اسم المركز : " + centerName, true);
                p.printText("-------------------------------", true);
                p.printText("             خدمة العملاء", true);
                // The phone and site lines pass through utilsFunctions.reverse before printing,
                // whereas generateImage draws them unchanged.
                p.printText("           " + utilsFunctions.reverse(Info.phone_print), true);
                p.printText("         " + utilsFunctions.reverse("www.payments.example"), true);
                p.printText("", true);
                p.printText("", true);
                p.printText("", true);
                break;
            case 2:
                progressDialog.Diaolg_erro(PayInsurances.this);
                return "Printing error";
            default:
                break;
        }
    } catch (Exception e) {
        progressDialog.Diaolg_erro(PayInsurances.this);
    }
    // Result receives the service id as keyR and the service name as typeR, the same extras that
    // printBluetooth sends.
    Intent intent = new Intent(this, Result.class);
    intent.putExtra("keyR", ServiceID);
    intent.putExtra("typeR", ServiceName);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    // The returned text only reports the outcome; both payment listeners ignore it.
    return "success";
}


    /**
     * Decodes a drawable, turns it into printer bytes with Utils.decodeBitmap and sends them with
     * the bitmap's own width and height. A resource that fails to decode is only logged, so the
     * receipt prints without the image.
     */
    public void printPhoto(int imageId) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), imageId);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width = bmp.getWidth();
                p.printImage(command, width, height);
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
        // The template bitmap sets the width; the height is fixed at 750 px to hold the text rows
        // drawn below.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);

        Bitmap posterImage = Bitmap.createBitmap(bmp.getWidth(), 750, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(posterImage);
        TextUtils textUtils = new TextUtils(canvas, this);
        textUtils.initCanvas(posterImage);
        textUtils.drawImage(posterImage.getWidth());

        // text data
        String timeD = utilsFunctions.getCurrentDate();
        String timeT = utilsFunctions.getCurrentTime();
        String text = ServiceName;

        //text for invoice
        textUtils.setTextSize(30);

        // Rows sit at fixed y positions: the title at 170, then 50 px steps up to the operation
        // number at 420 and the rule at 470, then 40 px steps from 510 to the web address at 750,
        // the bitmap's full height.
        textUtils.drawTextCenter(text, 170);
        textUtils.setTextSize(25);
        textUtils.drawTextRight("الاسم : "+ CustomerName, 220);
        textUtils.drawTextRight("رقم الوثيقة : " + InsuranceNumber, 270);
        textUtils.drawTextRight("قيمة التأمين : " + AmountInServiceProvider, 320);
        textUtils.drawTextRight("اجمالي التكلفة : " + EndUserPay, 370);
        textUtils.drawTextRight("رقم العملية : " + operationID, 420);
        textUtils.drawTextCenter("-----------------------------------------", 470);
        textUtils.drawTextRight("الوقت : " + timeT, 510);
        textUtils.drawTextRight("التاريخ : " + timeD, 550);
        textUtils.drawTextRight("اسم المركز : " + centerName, 590);
        textUtils.drawTextCenter("-----------------------------------------", 630);
        textUtils.drawTextCenter("خدمة العملاء", 670);
        textUtils.drawTextCenter(Info.phone_print, 710);
        textUtils.drawTextCenter("www.payments.example", 750);

        // printerUtils converts the drawn bitmap to grey before it is handed to printBluetooth.
        printBluetooth(printerUtils.convertGreyImg(posterImage));
    }

    /**
     * Runs the print job on an io thread, then switches to the main thread to hide progressPrint
     * and open Result. progressPrint must already exist, which printImage ensures by creating it
     * before generateImage.
     */
    private void printBluetooth(Bitmap img) {

        Observable<Void> observable = Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The flag limits printing to once per activity; later calls return at once and go
                // straight to the result screen.
                if (!checkIsPrint) {
                    checkIsPrint = true;
                    printerUtils.printPicCode(img);

                    try {
                        // Hiding the progress and opening the result screen both wait until this
                        // 12-second pause on the io thread ends.
                        Thread.sleep(12000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        progressPrint.hideProgress();
                        Intent intent = new Intent(PayInsurances.this, Result.class);
                        intent.putExtra("keyR",ServiceID);
                        intent.putExtra("typeR", ServiceName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void printImage() {
        // The printing progress is shown before the image is built, and generateImage runs on the
        // calling thread until printBluetooth hands the job to the io scheduler.
        progressPrint = new Progress(PayInsurances.this);
        progressPrint.showProgress(true);
        generateImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // If the activity is not bound to the printer service, unbindService throws; the
            // exception is caught and only logged so teardown continues.
            this.unbindService(PrinterUtils.conn);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; catching it lets onStop finish.
            this.unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
