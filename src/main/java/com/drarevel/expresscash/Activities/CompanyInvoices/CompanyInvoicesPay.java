/*
 * Shows a company-invoice payment summary taken from the launching Intent, posts the payment to a
 * remote endpoint, then prints a receipt before moving to the Result screen. onCreate applies the
 * saved locale, inflates the layout, reads preferences and extras, and wires the two click
 * handlers. The pay button leads to pay(), whose success callback picks a print path by the stored
 * printer type. The wireless path prints text lines directly through the Printer singleton in
 * printReciept2, while the bluetooth path goes through PrinterUtils, whose listener callback
 * printImage draws a receipt bitmap and sends it from a background thread. Fields such as
 * phoneNum, AmountInServiceProvider, EndUserPay, centerName and operationID are shared by the
 * screen, the request and both receipt layouts.
 */
package com.drarevel.expresscash.Activities.CompanyInvoices;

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
import com.drarevel.expresscash.printer_type2.Printer;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Registers itself as the PrinterUtils listener in assign, so printImage is the entry point for
 * the bluetooth receipt.
 */
public class CompanyInvoicesPay extends AppCompatActivity implements PrinterUtils.InterfacePrinter {

    private Toolbar toolbar;
    private TextView serviceCost,phone,amount,totalAmount,commission;
    private Button btn_pay;
    /**
     * Only operationID starts as an empty string; the other strings stay null until assign and
     * getData fill them, and operationID is overwritten with the server's InvoiceId on a
     * successful payment.
     */
    private  String phoneNum,ServiceCost,Commission,EndUserPay,AmountInServiceProvider,token,userID,operationID="";
    private UtilsFunctions utilsFunctions;
    /**
     * Printer singleton used by the wireless path for the paper and voltage checks and for text
     * and image output.
     */
    private Printer p = Printer.getInstance();
    private String type,centerName;
    private Progress progressDialog, progressPrint;
    private PrinterUtils printerUtils;
    /**
     * Set once the bluetooth picture has been sent and never cleared in this class, so a later
     * printBluetooth call on the same instance skips printing but still navigates to Result.
     */
    private boolean checkIsPrint = false;
    /**
     * Created lazily in pay and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so the inflated layout uses the saved
        // language's resources.
        loadLanguage();
        setContentView(R.layout.activity_pay_company_invoices);
        init();
        onClick();
    }
    private void init(){
        toolbar = (Toolbar) findViewById(R.id.toolbar_companyInvoices);
        amount = (TextView) findViewById(R.id.amount_companyInvoice);
        totalAmount = (TextView) findViewById(R.id.total_companyInvoice);
        commission = (TextView) findViewById(R.id.commision_companyInvoice);
        phone = (TextView) findViewById(R.id.phone_companyInvoice);
        serviceCost = (TextView) findViewById(R.id.serviceCost_companyInvoice);
        btn_pay = (Button) findViewById(R.id.pay_companyInvoice);
        assign();
    }
    private void assign(){
        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        progressDialog = new Progress(this);
        SharedPreferences sharedPreferences=getSharedPreferences("printer_shared", 0);
        // Printer type falls back to "wireless" and the user fields to "0" when nothing has been
        // saved.
        type = sharedPreferences.getString("printerType", "wireless");
        SharedPreferences sharedPreferences1 = getSharedPreferences("userinfo", 0);
        token = sharedPreferences1.getString("usertoken","0");
        userID = sharedPreferences1.getString("userid","0");
        centerName=sharedPreferences1.getString("userName","0");
        // Only "en" and "ar" pick an arrow; any other code keeps the toolbar's default navigation
        // icon.
        if (getLangCode().equals("en"))
        {
            toolbar.setNavigationIcon(R.drawable.arrow);
        }
        else if (getLangCode().equals("ar"))
        {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        getData();
    }
    private void getData(){
        // Extras are read as strings and shown as they are; the same values are later sent (the
        // phone) and printed on both receipt layouts.
        phoneNum=getIntent().getStringExtra("phone");
        ServiceCost=getIntent().getStringExtra("ServiceCost");
        Commission=getIntent().getStringExtra("Commission");
        EndUserPay=getIntent().getStringExtra("EndUserPay");
        AmountInServiceProvider=getIntent().getStringExtra("AmountInServiceProvider");
        phone.setText(phoneNum);
        totalAmount.setText(EndUserPay);
        commission.setText(Commission);
        serviceCost.setText(ServiceCost);
        amount.setText(AmountInServiceProvider);
    }
    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent=new Intent(CompanyInvoicesPay.this,Home.class);
                // Clears the stack above Home so back navigation does not return to this payment
                // screen.
                intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        btn_pay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The alpha fades to 0.4 and back around a 100 ms delay, and the payment logic
                // runs only after that delay.
                v.animate().alpha(0.4f).setDuration(100).start();
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        v.animate().alpha(1.0f).setDuration(100).start();
                        // The button is made non-clickable before pay starts and re-enabled only
                        // on failure, so this check drops taps that were posted during the delay
                        // after an earlier tap already started a payment.
                        if (!btn_pay.isClickable()) {
                            return;
                        }
                        if(!AppStatus.getInstance(CompanyInvoicesPay.this.getApplicationContext()).isOnline())
                        {
                            Toast.makeText(CompanyInvoicesPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            btn_pay.setClickable(false);
                            progressDialog.showProgress(false);
                            pay(phoneNum);
                        }
                    }
                }, 100);
            }
        });
    }
    /**
     * Builds a fresh Configuration holding only the locale, pushes it into the resources and also
     * makes it the JVM default locale.
     */
    private void loadLanguage() {
        String languageToLoad = getLangCode();
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences pref = getSharedPreferences("lang", 0);
        // Arabic is the default when no language has been stored.
        String lang = pref.getString("key_lang", "ar");
        return lang;
    }
    //-------------------------------------InvoiceCompany_pay-------------------------------------------------------------------
    private void pay(final String phoneNum){
        // The queue is built on the first pay call and reused, using the HurlStack with the socket
        // factory from SecureConnection for this HTTPS endpoint.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this,new HurlStack(null, SecureConnection.createSslSocketFactory()));
        }
        JSONObject jsonObject=new JSONObject();
        try {
            // The body carries the agent id, the stored token as SecretKey and the phone number; a
            // JSONException here is only logged and the request is still sent.
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("Phone",phoneNum);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Volley delivers both listeners on the main thread, which is why they update views and
        // show toasts directly.
        final JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, "https://api.provider.example/api/CompanyInvoices/pay", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only an exact "Success" value counts as paid; anything else shows the
                    // server's "Message" and re-enables the button for another attempt.
                    if(response.getString("Response").equals("Success"))
                    {
                        operationID=response.getString("InvoiceId");
                        progressDialog.hideProgress();

                        Toast.makeText(CompanyInvoicesPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();

                        // "wireless" prints immediately; "bluetooth" hands off to printerUtils,
                        // and the receipt is drawn when it calls back printImage; any other stored
                        // type prints nothing and stays on this screen.
                        if(type.equals("wireless")){
                            printReciept2();
                        }
                        else if(type.equals("bluetooth")){
                            printerUtils.setBluetooth();
                        }
                    }
                    else
                    {
                        btn_pay.setClickable(true);
                        progressDialog.hideProgress();
                        Toast.makeText(CompanyInvoicesPay.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hideProgress();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btn_pay.setClickable(true);
                progressDialog.hideProgress();
                // Classes are compared exactly, so subclasses of TimeoutError or ServerError fall
                // into the generic message branch.
                if (error.getClass().equals(TimeoutError.class))
                {
                    Toast.makeText(CompanyInvoicesPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class))
                {
                    Toast.makeText(CompanyInvoicesPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(CompanyInvoicesPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // A 60-second timeout; with a maximum retry count of -1, Volley's first retry check
        // already exceeds the limit, so a failed attempt goes to the error listener without the
        // payment being resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000 , -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Returns a status string that the caller ignores; what matters is whether the method reaches
     * the navigation at the end.
     */
    private String printReciept2() {
        try
        {
            // Status 1 is the only case that prints; 0 and 2 show the error dialog and return
            // without navigating, while any other value skips the switch and goes straight to
            // Result.
            int status= p.getPaperStatus();
            switch (status) {
                case 1:
                    // When the voltage check fails the method returns before navigating, leaving
                    // the user on this screen.
                    if (p.voltageCheck()) {
                        String date = utilsFunctions.getCurrentDate();
                        String time = utilsFunctions.getCurrentTime();

                        printPhoto(R.drawable.logo_mobiwire);
                        p.printText("         " + "فواتير الشركات", true);
                        p.printText("رقم التليفون : " + phoneNum);
                        p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                        p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                        p.printText(" رقم العملية : " + operationID, true);
                        p.printText("-------------------------------", true);
                        p.printText("الوقت                       " + time, true);
                        p.printText("التاريخ                 " + date, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("-------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The phone number and site text pass through reverse before printing,
                        // unlike the bitmap receipt, which draws them unreversed.
                        p.printText("           " + utilsFunctions.reverse(Info.phone_print), true);
                        p.printText("         " + utilsFunctions.reverse("www.provider.example"), true);
                        // Three empty lines add trailing space after the footer.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    } else {
                        return "Low baterry";
                    }
                    break;
                case 0:
                    progressDialog.Diaolg_erro(this);
                    return "No paper";

                case 2:
                    progressDialog.Diaolg_erro(this);
                    return "Printing error";
            }

        } catch (Exception e) {
            // An exception in any printer call shows the error dialog but does not return, so
            // control still reaches the Result screen below.
            progressDialog.Diaolg_erro(this);
        }
        // Result receives keyR "20" and the receipt title in typeR; the bluetooth path sends the
        // same extras after printing.
        Intent intent = new Intent(CompanyInvoicesPay.this, Result.class);
        intent.putExtra("keyR", "20");
        intent.putExtra("typeR", "فواتير الشركه");
        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }
    public void printPhoto(int img) {
        try {
            // Decodes the drawable and converts it with Utils.decodeBitmap into the byte form that
            // printImage takes together with the pixel width and height; a resource that does not
            // decode to a bitmap is only logged.
            Bitmap logoBmp = BitmapFactory.decodeResource(getResources(), img);
            if (logoBmp != null) {
                byte[] data = Utils.decodeBitmap(logoBmp);
                int height = logoBmp.getHeight();
                int width = logoBmp.getWidth();
                p.printImage(data, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage()
    {
        Bitmap b= BitmapFactory.decodeResource(getResources(),R.drawable.newimage);
        // The canvas keeps the base image's width with a fixed 700-pixel height; the rows below
        // are placed by y coordinate from 170 to 700, 50 apart up to 420, then 40 apart from the
        // time row onward.
        Bitmap bmp = Bitmap.createBitmap(b.getWidth(), 700, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        TextUtils textUtils=new TextUtils(canvas,CompanyInvoicesPay.this);
        textUtils.initCanvas(bmp);
        textUtils.drawImage(bmp.getWidth());
        String date = utilsFunctions.getCurrentDate();
        String time = utilsFunctions.getCurrentTime();
        // The title is drawn at size 30 and every later row at size 25.
        textUtils.setTextSize(30);
        textUtils.drawTextCenter("فواتير الشركات",170);
        textUtils.setTextSize(25);
        textUtils.drawTextRight("الرقم : " + phoneNum, 220);
        textUtils.drawTextRight("قيمة الفاتورة : " + AmountInServiceProvider, 270);
        textUtils.drawTextRight("اجمالي التكلفة : " + EndUserPay, 320);
        textUtils.drawTextRight("رقم العملية : " + operationID, 370);
        textUtils.drawTextCenter("-----------------------------------------",420);
        textUtils.drawTextRight("الوقت : " + time,460);
        textUtils.drawTextRight("التاريخ : " + date,500);
        textUtils.drawTextRight("اسم المركز : " + centerName,540);
        textUtils.drawTextCenter("-----------------------------------------",580);
        textUtils.drawTextCenter("خدمة العملاء",620);
        textUtils.drawTextCenter(Info.phone_print,660);
        textUtils.drawTextCenter("www.provider.example",700);
        // The finished bitmap goes through printerUtils' grey conversion before it is handed to
        // the background print.
        printBluetooth(printerUtils.convertGreyImg(bmp));
    }

    private void printBluetooth(final Bitmap bitmap){
        // The callable runs on an io thread. It sends the picture once, then sleeps 12 seconds,
        // and only after it returns does the main-thread subscriber hide progressPrint and open
        // Result.
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if(!checkIsPrint){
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // progressPrint is created in printImage, so this path relies on printImage having
                // run first.
                progressPrint.hideProgress();
                Intent intent = new Intent(CompanyInvoicesPay.this, Result.class);
                intent.putExtra("keyR", "20");
                intent.putExtra("typeR", "فواتير الشركه");
                intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void printImage() {
        // A new Progress is created on each call and shown before the bitmap is built;
        // printBluetooth's subscriber hides it.
        progressPrint = new Progress(this);
        progressPrint.showProgress(true);
        generateImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so queued payment requests are not
            // processed after the activity is gone.
            requestQueue.stop();
        }
        try {
            // unbindService throws IllegalArgumentException when the connection was never bound
            // here, so the call is wrapped and the exception only logged.
            this.unbindService(PrinterUtils.conn);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver was not
            // registered, so the call is wrapped and the exception only logged.
            this.unregisterReceiver(PrinterUtils.myDevice);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
