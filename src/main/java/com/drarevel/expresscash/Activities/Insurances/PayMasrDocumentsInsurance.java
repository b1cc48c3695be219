/*
 * Shows an insurance inquiry result with its list of payable bills, pays the bill the user picks,
 * then prints a receipt and opens the result screen. Data arrives through Intent extras read in
 * getData, and the adapter's CheckBill callback records which row is chosen. The pay button posts
 * one Volley request. On success the printer type stored in preferences picks the route: wireless
 * prints text lines directly in printReciept2, while bluetooth draws a receipt bitmap in
 * generateImage and sends it from a background thread. Both routes end by starting Result with the
 * task cleared.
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
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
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
import com.drarevel.expresscash.adapter.AdapterDocumentMasrInsurance;
import com.drarevel.expresscash.adapter.adapter_expenses;
import com.drarevel.expresscash.model.BILModelList;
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
 * Acts as the printer callback target, through printImage, and as the bill selection target,
 * through check, so the adapter and PrinterUtils both call back into this activity.
 */
public class PayMasrDocumentsInsurance extends AppCompatActivity implements PrinterUtils.InterfacePrinter, AdapterDocumentMasrInsurance.CheckBill {
    private TextView txtCustomerName,txtInsuranceNumber, textService, textTotal ,textAmount ,titleName ;
    private Toolbar toolbar;
    private Button pay ;
    private RecyclerView recycleDetails ;
    private PrinterUtils printerUtils ;
    private String ServiceID, ServiceName, token , userID,centerName ,operationID ;
    private SharedPreferences preferences ;
    /**
     * Only InsuranceDate starts as an empty string; the rest stay null until getData or the pay
     * click fills them.
     */
    private String AmountInServiceProvider,Notes,ServiceCost, EndUserPay, Commission, CustomerName,BillRefNumber ,InsuranceNumber, CPRID, InsuranceDate = "";
    private Boolean BalancePayable ;
    private ArrayList<BILModelList> bilModelArrayList ;
    private RecyclerView documentsRecycle ;
    private UtilsFunctions utilsFunctions ;
    private Progress progressDialog ,progressPrint ;
    /**
     * Printer singleton used only by the wireless path (printReciept2 and printPhoto).
     */
    private Printer p = Printer.getInstance();
    /**
     * Guards printBluetooth so a repeated print callback cannot send the same receipt to the
     * printer twice.
     */
    private  boolean checkIsPrint = false ;
    /**
     * Index into bilModelArrayList of the chosen bill; -1 means none is chosen yet, and the pay
     * click refuses to proceed in that case.
     */
    private  int  selectedBillPosition = -1 ;
    /**
     * Either "wireless" (the default when unset) or "bluetooth"; any other value makes a
     * successful payment print nothing and stay on this screen.
     */
    private String type="" ;
    private View line ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so the layout inflates with the chosen
        // language's strings.
        loadLanguage();
        setContentView(R.layout.activity_pay_masr_documents_insurance);

        // init finds the views, then assign and getData run, so every view exists before getData
        // writes text into it.
        init () ;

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
        documentsRecycle = findViewById(R.id.documentsRecycle);
        line = findViewById(R.id.line);


        assign() ;
    }

    private void assign() {
        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        progressDialog = new Progress(this);
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Missing preferences default to "0", and that value is sent as-is in the payment body.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        SharedPreferences sharePdesign = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        type = sharePdesign.getString("printerType", "wireless");
        // English gets the left-pointing arrow; every other language, including the default "ar",
        // gets the right-pointing one for right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);

        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        getData() ;
    }

    private void getData() {

        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Commission = getIntent().getStringExtra("Commission");
        CustomerName = getIntent().getStringExtra("CustomerName");
        InsuranceNumber = getIntent().getStringExtra("InsuranceNumber");
        ServiceName = getIntent().getStringExtra("ServiceName");
        // A missing extra counts as false, which hides the pay button so the screen only displays
        // the bills.
        BalancePayable = getIntent().getBooleanExtra("BalancePayable",false);
        ServiceName = getIntent().getStringExtra("ServiceName");
        ServiceID = getIntent().getStringExtra("ServiceID");
        CPRID = getIntent().getStringExtra("CPRID");
        bilModelArrayList = (ArrayList<BILModelList>)getIntent().getSerializableExtra("BIL");



        txtCustomerName.setText(CustomerName);
        txtInsuranceNumber.setText(InsuranceNumber);
        textAmount.setText(AmountInServiceProvider);
        textTotal.setText(EndUserPay);
        textService.setText(ServiceCost);
        titleName.setText(ServiceName);

        if (BalancePayable){
            pay.setVisibility(View.VISIBLE);
        }else {
            pay.setVisibility(View.GONE);
        }

        // For service "419", a customer name containing ';' or ':' is treated as packed key:value
        // details and shown as a list instead of a single name.
        if (ServiceID.equals("419")){
            if (CustomerName.contains(";") || CustomerName.contains(":")){
                showDetailsMasrAlhaya();
            }
        }
        // The adapter receives this activity and reports the tapped row back through check, which
        // fills selectedBillPosition.
        AdapterDocumentMasrInsurance adapterDocumentMasrInsurance = new AdapterDocumentMasrInsurance(PayMasrDocumentsInsurance.this,bilModelArrayList);
        documentsRecycle.setLayoutManager(new LinearLayoutManager(this));
        documentsRecycle.setAdapter(adapterDocumentMasrInsurance);
        documentsRecycle.setVisibility(View.VISIBLE);


    }

    // The customer name holds "key:value" pairs separated by ';', shown as a details list
    private  void showDetailsMasrAlhaya(){
        ArrayList<ExpensesModel> expensesModels = new ArrayList<>();
        String[] code = CustomerName.split(";");
        for (String aCode : code) {
            String[] details = aCode.split(":", 2);

            ExpensesModel expensesModel = new ExpensesModel();
            String d0 = details[0].replace("\"", "");
            String d1 = details.length > 1 ? details[1].replace("\"", "") : "";
            expensesModel.setKey(d0);
            expensesModel.setValue(d1);
            expensesModels.add(expensesModel);
            // When the key matches the same label the receipt prints before the name, CustomerName
            // is replaced by just that value. The payment body and the printed receipt then carry
            // the bare name instead of the packed string.
            if (d0.equals("الاسم")) {
                CustomerName = d1;

            }
        }

        adapter_expenses adapterExpenses = new adapter_expenses(PayMasrDocumentsInsurance.this , expensesModels) ;
        recycleDetails.setLayoutManager(new LinearLayoutManager(PayMasrDocumentsInsurance.this ));
        recycleDetails.setAdapter(adapterExpenses);
        recycleDetails.setVisibility(View.VISIBLE);
        // The plain name view and its divider are hidden because the details list already shows
        // the name.
        txtCustomerName.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
    }

    private void onClick() {
        toolbar .setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Back navigation returns to the inquiry screen for the same service and clears
                // the task, so this payment screen cannot be reached again with Back.
                Intent intent = new Intent(PayMasrDocumentsInsurance.this , InquiryInsurances.class);
                intent.putExtra("ServiceName",ServiceName) ;
                intent.putExtra("ServiceID",ServiceID) ;

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Clicks are disabled while a payment is in flight to prevent a second POST.
                    // They are re-enabled here only when no bill is selected.
                    pay.setClickable(false);
                    progressDialog.showProgress(false);

                    if (selectedBillPosition == -1){
                        progressDialog.hideProgress();
                        pay.setClickable(true);
                        Toast.makeText(PayMasrDocumentsInsurance.this,getResources().getString(R.string.chooseBill),Toast.LENGTH_SHORT).show();
                    }else {
                        // Values from the chosen bill replace the inquiry-level amount, so the
                        // payment and the receipt use that bill's own amount and due date.
                        BillRefNumber = bilModelArrayList.get(selectedBillPosition).getBillRefNumber();
                        AmountInServiceProvider = bilModelArrayList.get(selectedBillPosition).getAVSA();
                        // Notes uses the same "label : value;" format that showDetailsMasrAlhaya
                        // parses, holding the bill's name, due date and number.
                        Notes = "الاسم : "+ bilModelArrayList.get(selectedBillPosition).getNME() +";"+"التاريخ : "+ bilModelArrayList.get(selectedBillPosition).getDUE() +";"+"رقم الوثيقة : "+bilModelArrayList.get(selectedBillPosition).getNUM() +";";
                        InsuranceDate = bilModelArrayList.get(selectedBillPosition).getDUE();
                        payMasrAlHayah() ;
                    }
                }
                else Toast.makeText(PayMasrDocumentsInsurance.this ,getResources().getString(R.string.notConnect_internet) , Toast.LENGTH_SHORT).show();
            }
        });

    }
    private void payMasrAlHayah() {

        // A fresh queue is built for each payment over a HurlStack with the app's SSL socket
        // factory. Both callbacks stop it so its threads end after this single request.
        final RequestQueue queue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        String url = "https://api-host.example/api/PaymentMobServices/PayInvoice";
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceID);
            // The server's Phone field carries the insurance number and CustomerPhone carries the
            // selected bill's reference number.
            object.put("Phone", InsuranceNumber);
            object.put("CustomerPhone",BillRefNumber);
            object.put("AmountInServiceProvider", AmountInServiceProvider);
            object.put("ActualAmount", EndUserPay);
            object.put("Commission", Commission);
            object.put("CustomerName", CustomerName);
            object.put("Note", Notes);
            object.put("CPRID", CPRID);

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.hideProgress();
        }
        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest
                (Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        try {
                            // The server reports its outcome in the "Response" field; only
                            // "Success" and "Error" are handled.
                            String status = response.getString("Response");
                            if (status.equals("Success")) {
                                progressDialog.hideProgress();
                                Toast.makeText(PayMasrDocumentsInsurance.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                // InvoiceId is stored before printing because both receipt routes
                                // print it as the operation number.
                                operationID = response.getString("InvoiceId");
                                if (type.equals("wireless")) {
                                    printReciept2();
                                }else if (type.equals("bluetooth")){
                                    // The bluetooth route hands off to PrinterUtils; the receipt
                                    // is drawn later, when PrinterUtils calls printImage on this
                                    // listener.
                                    printerUtils.setBluetooth();
                                }

                            } else if (status.equals("Error")) {
                                String err = response.getString("Message");
                                // Only an exact match of this message, trailing space included,
                                // logs the user out. Stored credentials are overwritten with "x"
                                // and credit with "0" before Login opens in a cleared task.
                                if (err.equals("Invalied SecretKey ")) {
                                    SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    sharedPreferences.edit().putString("usertoken", "x").apply();
                                    sharedPreferences.edit().putString("userid", "x").apply();
                                    sharedPreferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(PayMasrDocumentsInsurance.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                } else {
                                    Toast.makeText(PayMasrDocumentsInsurance.this, err, Toast.LENGTH_SHORT).show();
                                    progressDialog.hideProgress();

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
                        queue.stop();
                        progressDialog.hideProgress();
                        Log.e("** err pay", error.toString());
                        // Classes are compared exactly, so a subclass of TimeoutError or
                        // ServerError gets the generic retry message.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(PayMasrDocumentsInsurance.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(PayMasrDocumentsInsurance.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(PayMasrDocumentsInsurance.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }

                    }
                });
        // 50000 ms per attempt, with a negative retry count and zero backoff. Volley therefore
        // gives up after the first attempt rather than sending the payment POST again.
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                -1,
                0.0F);
        request.setRetryPolicy(policy);
        queue.add(request);


    }


    private void loadLanguage() {
        // The language code from the "lang" preferences, defaulting to "ar", becomes both the JVM
        // default locale and the resources locale.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources()
                .updateConfiguration(configuration, getResources()
                        .getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    private String printReciept2() {
        try {
            // A status of 0 means no paper, 1 means ready and 2 means a printing error, judging by
            // the strings each case returns. Any other value skips printing and goes straight to
            // the Result screen.
            int printerStatus = p.getPaperStatus();
            switch (printerStatus) {
                case 0:
                    progressDialog.Diaolg_erro(this);
                    return "No paper";
                case 1:
                    // With low voltage the method returns without printing or opening Result, so
                    // the user stays on this screen.
                    if (p.voltageCheck()) {
                        String time = utilsFunctions.getCurrentTime();
                        String day = utilsFunctions.getCurrentDate();
                        String serviceName = ServiceName;

                        printPhoto(R.drawable.logo_mobiwire);
                        p.printText("         " + serviceName, true);
                        p.printText("الاسم : "+ CustomerName);
                        p.printText("رقم الوثيقة : "+InsuranceNumber);
                        p.printText(" قيمة الوثيقة : " + AmountInServiceProvider, true);
                        p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                        p.printText(" تاريخ الوثيقة : " + InsuranceDate, true);

                        // org.json's getString turns a JSON null into the text "null", so the
                        // operation number line is left out in that case.
                        if (!operationID.equals("null")) {
                            p.printText(" رقم العملية : " + operationID, true);
                        }
                        p.printText("-------------------------------", true);
                        p.printText("الوقت                       " + time, true);
                        p.printText("التاريخ                 " + day, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("-------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The phone number and site are passed through utilsFunctions.reverse
                        // before printing, whereas generateImage draws them unreversed.
                        p.printText("           " + utilsFunctions.reverse(Info.phone_print), true);
                        p.printText("         " + utilsFunctions.reverse("www.shop-site.example"), true);
                        // Three empty lines after the footer give the paper room to be torn off
                        // below the printed text.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                        break;
                    } else {

                        return "Low baterry";
                    }
                case 2:
                    progressDialog.Diaolg_erro(this);
                    return "Printing error";
            }
        } catch (Exception e) {
            // Any printer exception shows the error dialog and then falls through to open Result,
            // the same as a completed print.
            progressDialog.Diaolg_erro(this);
        }

        // Reached after a successful print, after a caught exception or after an unknown status.
        // It clears the task so Back cannot return to the paid screen.
        Intent intent = new Intent(PayMasrDocumentsInsurance.this, Result.class);
        intent.putExtra("keyR", ServiceID);
        intent.putExtra("typeR", ServiceName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";
    }

    /**
     * Decodes a drawable and sends its raw bytes with its pixel size to the printer; a resource
     * that fails to decode is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (null != bmp) {
                byte[] data = Utils.decodeBitmap(bmp);
                int bmpHeight = bmp.getHeight();
                int bmpWidth = bmp.getWidth();
                p.printImage(data, bmpWidth, bmpHeight);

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
        // The canvas is 850 px tall, with a width taken from the background image. The last text
        // line sits at y=800, so every line fits.
        int height = 850;

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        int width = icon.getWidth();

        // ARGB_4444 halves memory compared with ARGB_8888; the bitmap is converted to grey before
        // sending anyway.
        Bitmap bitmap = Bitmap.createBitmap(width, height, (Bitmap.Config.ARGB_4444));

        Canvas canvas = new Canvas(bitmap);
        TextUtils textUtils = new TextUtils(canvas, PayMasrDocumentsInsurance.this);
        textUtils.initCanvas(bitmap);
        textUtils.drawImage(bitmap.getWidth());

        String day = utilsFunctions.getCurrentDate();
        String time = utilsFunctions.getCurrentTime();
        String service = ServiceName;


        textUtils.setTextSize(30);
        // Each row advances 40 to 50 px from y=170, matching the 25 px text size used for the body
        // lines.
        textUtils.drawTextCenter(service, 170);

        textUtils.setTextSize(25);
        textUtils.drawTextRight("الاسم : " + CustomerName, 220);
        textUtils.drawTextRight("رقم الوثيقة : " + InsuranceNumber, 270);
        textUtils.drawTextRight("قيمة التأمين : " + AmountInServiceProvider, 320);
        textUtils.drawTextRight("اجمالي التكلفة : " + EndUserPay, 370);
        textUtils.drawTextRight("تاريخ الوثيقة : " + InsuranceDate, 420);

        // Unlike printReciept2, the operation number is drawn even when the server returned
        // "null".
        textUtils.drawTextRight("رقم العملية : " + operationID, 470);
        textUtils.drawTextCenter("-----------------------------------------", 520);
        textUtils.drawTextRight("الوقت : " + time, 560);
        textUtils.drawTextRight("التاريخ : " + day, 600);
        textUtils.drawTextRight("اسم المركز : " + centerName, 640);

        textUtils.drawTextCenter("-----------------------------------------", 680);
        textUtils.drawTextCenter("خدمة العملاء", 720);
        textUtils.drawTextCenter(Info.phone_print, 760);
        textUtils.drawTextCenter("www.shop-site.example", 800);

        // The grey conversion from PrinterUtils produces the bitmap that printBluetooth sends.
        printBluetooth(printerUtils.convertGreyImg(bitmap));

    }

    private void printBluetooth(final Bitmap b) {
        // Printing runs on the io scheduler, and the subscriber runs on the main thread where it
        // can hide progress and start an activity.
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!checkIsPrint) {
                    checkIsPrint = true;
                    printerUtils.printPicCode(b);
                    try {
                        // The 12 s pause holds back the Result screen, presumably to let the
                        // printer finish the job first.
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
                        // progressPrint exists only because printImage created it before calling
                        // generateImage. Calling printBluetooth by any other route would leave it
                        // null here.
                        progressPrint.hideProgress();

                        // Result opens even when the guard skipped printing, so a repeated
                        // callback still navigates.
                        Intent intent = new Intent(PayMasrDocumentsInsurance.this, Result.class);
                        intent.putExtra("keyR", ServiceID);
                        intent.putExtra("typeR", ServiceName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
        try {
            // unbindService throws if the connection was never bound, as when only wireless
            // printing was used, so the exception is caught and only logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws if the receiver is not registered. Unregistering in onStop
            // means any receiver registered for this screen is dropped whenever the activity
            // leaves the foreground.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void check(int position) {
        // Stores the tapped row index; the pay click reads it to pick the bill.
        selectedBillPosition = position ;
    }
}
