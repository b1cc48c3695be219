/*
 * Shows a bill's amounts passed in by the enquiry screen, posts a pay-invoice request, and prints
 * a receipt once the server answers with success. Intent extras fill the fields and decide whether
 * the pay button is shown. A tap posts the JSON body through a Volley queue; on success the saved
 * printer type picks the path. The "wireless" path prints text lines directly through Printer and
 * then opens Result. The "bluetooth" path hands off to PrinterUtils, whose printImage callback
 * draws a bitmap receipt and prints it on a background thread before opening Result.
 */
package com.drarevel.expresscash.Activities.GeneralFacilities;

import android.content.Context;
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

public class GeneralFacilitiesPay extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    private Toolbar toolbar;
    /**
     * Receipt and confirmation labels, filled once in getData from the intent extras.
     */
    private TextView textView_serviceCost, textView_name, textView_endUBill,
            textView_commisson, textView_Amount,textView_title,textview_num ;

    private Button btn_pay;
    /**
     * Values read from the intent or preferences; the amounts are kept as the strings received and
     * sent back unchanged in the payment body.
     */
    private String centerName, AmountInServiceProvider, Commission, CustomerName,
            EndUserPay, ServiceCost, title, serviceId, number, token, userID,type;

    private RequestQueue requestQueue;
    private UtilsFunctions utilsFunctions;
    private Printer p = Printer.getInstance();
    private SharedPreferences preferences;
    private Progress progressDialog;

    /**
     * Filled from the response's InvoiceId before either receipt path runs, so receipts print it
     * only after a successful payment.
     */
    private String operationID = "";
    private PrinterUtils printerUtils ;
    private String billsID="";
    private String billsName="";
    /**
     * Set on the first bluetooth print so printPicCode runs at most once per activity instance;
     * nothing here resets it.
     */
    private boolean checkIsPrint=false ;

    /**
     * Created in printImage before generateImage runs, and hidden by printBluetooth's subscriber,
     * so that order must be kept.
     */
    private Progress progressPrint ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with the saved locale.
        loadLanguage();
        setContentView(R.layout.activity_electricity_pay);

        init();
        onClick();

    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_electricityBills_pay);
        textView_serviceCost = findViewById(R.id.serviceCost_elect);
        textView_name = findViewById(R.id.name_elect);
        textView_endUBill = findViewById(R.id.total_elect);
        textView_Amount = findViewById(R.id.amount_elect);
        textView_commisson = findViewById(R.id.commision_elect);
        btn_pay = findViewById(R.id.pay_elect);
        textview_num=findViewById(R.id.phone_elect);
        textView_title=findViewById(R.id.title_elct_pay);
        // Needs the views found above, because assign and getData write into them.
        assign();
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP with SINGLE_TOP returns to an existing enquiry screen instead of
                // stacking a new one; the ids are passed back so it can rebuild its state.
                Intent intent = new Intent(GeneralFacilitiesPay.this, GeneralFacilitiesEnquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("title", title);
                intent.putExtra("serviceID", serviceId);
                intent.putExtra("billsID",billsID);
                intent.putExtra("billsName",billsName);
                startActivity(intent);
            }
        });

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.animate().alpha(0.4f).setDuration(100).start();
                // After the 100 ms press animation, the clickable flag is rechecked so taps queued
                // before payBill disabled the button cannot send a second payment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().alpha(1f).setDuration(100).start();
                        if (!btn_pay.isClickable()) {
                            return;
                        }

                        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                            progressDialog.showProgress(false);
                            // Stays disabled after a success; only the error branches of payBill
                            // turn it back on.
                            btn_pay.setClickable(false);
                            payBill();
                        } else {
                            Toast.makeText(GeneralFacilitiesPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 100);
            }
        });


        btn_pay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().alpha(0.4f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.animate().alpha(1f).setDuration(100).start();
                    default:
                        v.setAlpha(1f);


                }
                // Returning false leaves the event unconsumed, so the normal click handling above
                // still fires.
                return false;
            }
        });
    }


    private void assign() {
        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(this);
        // PrinterUtils keeps this activity as its InterfacePrinter listener, which is how
        // printImage gets called for bluetooth printing.
        printerUtils.setListner(this);

        // HurlStack is given the socket factory from SecureConnection, so every request from this
        // queue uses it.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        progressDialog = new Progress(this);

        // Only "en" gets the arrow icon; every other code, including the default "ar", gets the
        // right-pointing one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing values fall back to "0"; they are sent as AgentId and SecretKey without further
        // checks.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        SharedPreferences  sharedPreferences = getSharedPreferences("printer_shared", MODE_PRIVATE);
        // Anything other than "wireless" or "bluetooth" means a successful payment neither prints
        // nor leaves this screen.
        type=sharedPreferences.getString("printerType","wireless");


        getData();
    }

    private void getData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        Commission = getIntent().getStringExtra("Commission");
        CustomerName = getIntent().getStringExtra("CustomerName");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        title = getIntent().getStringExtra("title");
        serviceId = getIntent().getStringExtra("serviceId");
        number = getIntent().getStringExtra("number");
        // When BalancePayable is absent or false, the pay button is hidden and nothing can be paid
        // from here.
        Boolean b = getIntent().getBooleanExtra("BalancePayable", false);
        billsID=getIntent().getStringExtra("billsID");
        billsName=getIntent().getStringExtra("billsName");


        textView_Amount.setText(AmountInServiceProvider);
        textView_commisson.setText(Commission);
        textView_endUBill.setText(EndUserPay);
        textView_name.setText(CustomerName);
        textView_serviceCost.setText(ServiceCost);
        textview_num.setText(number);
        textView_title.setText(title);

        if (b) {
            btn_pay.setVisibility(View.VISIBLE);
        } else {
            btn_pay.setVisibility(View.GONE);

        }

    }

    /**
     * Builds the body from the stored fields. billsID goes in as ServiceId while serviceId goes in
     * the cType query parameter; the two are separate extras.
     */
    private void payBill() {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", billsID);
            jsonObject.put("Phone", number);
            jsonObject.put("CustomerPhone", "");
            jsonObject.put("AmountInServiceProvider", AmountInServiceProvider);
            jsonObject.put("ActualAmount", EndUserPay);
            jsonObject.put("Commission", Commission);
            jsonObject.put("CustomerName", CustomerName);
            jsonObject.put("CompanyName", title);

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.hideProgress();

        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST
                , "https://payments-api.example/api/PaymentMobServices/PayInvoice?cType="+ serviceId, jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Expects a "Response" field equal to "Success" or "Error"; any other value
                    // matches neither branch and leaves the progress shown and the button
                    // disabled.
                    String msg = response.getString("Response");
                    if (msg.equals("Success")) {
                        progressDialog.hideProgress();
                        Toast.makeText(GeneralFacilitiesPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                         operationID = response.getString("InvoiceId");
                        // The comparison is exact, so the stored value must match this casing.
                        if (type.equals("wireless")){
                            printReciept2();

                        }else if (type.equals("bluetooth")){
                            printerUtils.setBluetooth();

                        }




                    } else if (msg.equals("Error")) {
                        String nameError = response.getString("Message");
                        // For this exact message the stored token and id are overwritten with "x"
                        // and credit with "0", and Login is opened so the agent signs in again.
                        if (nameError.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(GeneralFacilitiesPay.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);

                        } else {
                            // Other error messages are shown as they come and re-enable the button
                            // for another try.
                            Toast.makeText(GeneralFacilitiesPay.this, nameError, Toast.LENGTH_SHORT).show();
                            progressDialog.hideProgress();
                            btn_pay.setClickable(true);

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
                progressDialog.hideProgress();
                btn_pay.setClickable(true);
                // Matches the exact class, so a subclass of TimeoutError or ServerError falls to
                // the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(GeneralFacilitiesPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(GeneralFacilitiesPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(GeneralFacilitiesPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });




        // 50000 ms timeout; with the retry count below zero, Volley's attempt check fails after
        // the first try, so the POST is sent at most once and a timeout is not resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1, 0));
        requestQueue.add(jsonObjectRequest);
    }


    private void loadLanguage() {
        String lang = getLangCode();
         Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        // Only the locale is set on this fresh Configuration before it is applied to the
        // resources.
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Defaults to "ar" when no language has been saved.
        String lang = preferences.getString("key_lang", "ar");
        return lang;
    }

    /**
     * Prints only on paper status 1 with enough voltage. Status 0 or 2 shows the error dialog and
     * returns without opening Result; low voltage returns with no dialog. An exception shows the
     * dialog but still reaches the Result navigation, and so does any status outside 0 to 2,
     * without printing.
     */
    private String printReciept2() {
        try {
            int status = p.getPaperStatus();
            switch (status) {
                case 1:
                    if (!p.voltageCheck()) {
                        return "Low baterry";
                    }
                    String day = utilsFunctions.getCurrentDate();
                    String hour = utilsFunctions.getCurrentTime();
                    String billsUser = billsName;

                    this.printPhoto(R.drawable.logo_mobiwire);
                    // The extra boolean argument is passed to most lines; its effect is inside
                    // Printer.
                    p.printText("         "+billsUser,true);
                    p.printText("الرقم  : " + number);
                    p.printText(" قيمة الفاتورة : " + this.AmountInServiceProvider,true);
                    p.printText(" اجمالي التكلفة : "+this.EndUserPay,true);
                    p.printText(" رقم العملية : " + operationID,true);
                    p.printText("-------------------------------",true);
                    p.printText("الوقت                       " + hour,true);
                    p.printText("التاريخ                 " + day,true);
                    p.printText("اسم المركز : " + centerName,true);
                    p.printText("-------------------------------",true);
                    p.printText("             خدمة العملاء",true);
                    // The phone and site are passed through reverse before printing, unlike the
                    // bitmap receipt, which draws them as they are.
                    p.printText("           "+utilsFunctions.reverse(Info.phone_print),true);
                    p.printText("         "+utilsFunctions.reverse("www.payments.example"),true);
                    // Blank lines feed paper past the last printed text.
                    p.printText("",true);
                    p.printText("",true);
                    p.printText("",true);



                    break;

                case 0:
                    progressDialog.Diaolg_erro(this);
                    return "No paper";

                case 2:
                    progressDialog.Diaolg_erro(this);
                    return "Printing error";

            }
        } catch
        (Exception e) {
            progressDialog.Diaolg_erro(this);

            Log.e("**err", e.toString());

        }
        Intent intent = new Intent(this,Result.class);
        // Result gets the bills id and name, the same pair generateImage's path sends.
        intent.putExtra("keyR",billsID);
        intent.putExtra("typeR",billsName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        return "success";    }



    /**
     * decodeResource gives null when the resource cannot be decoded; that case is logged and
     * nothing is printed.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), img);
            if (mBitmap != null) {
                // The byte form comes from Utils.decodeBitmap, and the printer also needs the
                // pixel width and height.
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
     * Draws the bluetooth receipt on a blank bitmap of fixed height 700, with the width of the
     * newimage resource, then converts it to grey before printing.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        // newimage is decoded only for its width and is never drawn here; the text lines below are
        // placed at fixed y values from 170 to 700.
        Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), 700, Bitmap.Config.ARGB_4444);
        Canvas canvas1 = new Canvas(b);
        TextUtils printBitmap = new TextUtils(canvas1, this);
        printBitmap.initCanvas(b);
        printBitmap.drawImage(b.getWidth());


        String day = utilsFunctions.getCurrentDate();
        String hour = utilsFunctions.getCurrentTime();
        String billsUser = billsName;

        printBitmap.setTextSize(30);
        // Title at size 30, then the detail lines at size 25 starting 50 px lower, e.g. the number
        // at 220 and the bill value at 270.
        printBitmap.drawTextCenter(billsUser, 170);
        printBitmap.setTextSize(25);
        printBitmap.drawTextRight(  "الرقم : " + number,220);
        printBitmap.drawTextRight(   "قيمة الفاتورة : " + this.AmountInServiceProvider,270);
        printBitmap.drawTextRight(   "اجمالي التكلفة : "+this.EndUserPay,320);
        printBitmap.drawTextRight(   "رقم العملية : " + operationID,370);
        printBitmap.drawTextCenter("-----------------------------------------", 420);
        // The spacing drops from 50 to 40 px after the first separator at 420, so the time line
        // sits at 460.
        printBitmap.drawTextRight("الوقت : "+hour,460);
        printBitmap.drawTextRight( "التاريخ : " + day, 500);
        printBitmap.drawTextRight("اسم المركز : " + centerName, 540);
        printBitmap.drawTextCenter("-----------------------------------------", 580);
        printBitmap.drawTextCenter( "خدمة العملاء",620);
        printBitmap.drawTextCenter(Info.phone_print,660);
        printBitmap.drawTextCenter("www.payments.example",700);




        printBluetooth(printerUtils.convertGreyImg(b));

    }

    /**
     * Does the printing on an io thread, then returns to the main thread to hide progressPrint and
     * open Result.
     */
    private void printBluetooth(Bitmap b) {

        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                    // The guard makes a second call skip printing and the wait, so Result opens
                    // almost at once.
                    if(!checkIsPrint) {
                        checkIsPrint = true;
                        printerUtils.printPicCode(b);

                        try {
                            // The 12 second wait keeps Result from opening before the printer has
                            // had time to finish.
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
                        // progressPrint must already exist; printImage creates it before this path
                        // starts.
                        progressPrint.hideProgress();
                        Intent intent = new Intent(GeneralFacilitiesPay.this,Result.class);
                        intent.putExtra("keyR",billsID);
                        intent.putExtra("typeR",billsName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                });

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void printImage() {
        progressPrint =new Progress(this);
        progressPrint.showProgress(true);
        generateImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue when the activity is destroyed, so no later responses are handled by it.
        requestQueue.stop();
        try {
            // Unbinding a service that was never bound throws IllegalArgumentException, so the
            // call is wrapped.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // catch keeps onStop from failing when bluetooth was never set up.
            unregisterReceiver(PrinterUtils.myDevice);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
