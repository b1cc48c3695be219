/*
 * Shows a bill whose amounts, program, service type and description arrive as Intent extras and,
 * when the bill is payable, posts it as a JSON payment over Volley using SecureConnection's SSL
 * socket factory. On a "Success" reply it keeps the returned invoice id and prints a receipt. The
 * "wireless" printer type prints line by line on the built-in printer. The "bluetooth" type asks
 * PrinterUtils to connect, and the printImage callback then draws the receipt on a bitmap and
 * sends it. Both print paths finish by opening Result with key "200". A session error clears the
 * stored credentials and opens Login.
 */
package com.drarevel.expresscash.Activities.Channels;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class BeinSportPay extends AppCompatActivity implements PrinterUtils.InterfacePrinter  {

    private Toolbar toolbar;
    private LinearLayout lin_end;
    private LinearLayout lin_start;
    private Button pay;
    private SharedPreferences preferences;
    private Progress progress, progressPrint;
    private String token;
    private TextView amount, Serv_cost, textView_desc, Comm_Cost, Total_Amount, textView_serviceType, textviewProgramName;
    /**
     * Raw string extras; they are shown, sent in the request body and printed exactly as received,
     * with no parsing or formatting.
     */
    private String Amount,ServiceCost,Commission,TotalAmount,phone,serviceID;
    private boolean BalancePayable;
    /**
     * operationID starts empty and is set from the reply's "InvoiceId" before either print path
     * runs, so receipts show the server's invoice id.
     */
    private String Description = "",userID,centerName,Title,serviceType,programName,mobNum,operationID = "";
    private UtilsFunctions utilsFunctions;
    /**
     * Printer singleton used only by the wireless path (printReciept2 and printPhoto).
     */
    private Printer p = Printer.getInstance();
    private PrinterUtils printerUtils;
    /**
     * Set by the first printBluetooth run so later callbacks in the same activity instance do not
     * send the image to the printer again.
     */
    private boolean checkIsPrint = false;
    /**
     * Printer type from the "printer_shared" preferences, defaulting to "wireless"; pay_bill
     * checks it against "wireless" and "bluetooth".
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale is applied before setContentView so the layout inflates with strings for the
        // stored language.
        loadLanguage();
        setContentView(R.layout.activity_bein_sport_pay);
        // init binds the views that onClick attaches listeners to, so it must run first.
        init();
        onClick();
    }

    private void init(){

        textView_serviceType = (TextView)findViewById(R.id.serviceType);
        textviewProgramName = (TextView)findViewById(R.id.programName);

        textView_desc = (TextView)findViewById(R.id.bill_dis);
        progress = new Progress(this);
        toolbar = (Toolbar) findViewById(R.id.bill_info_toolbar);
        lin_end = (LinearLayout) findViewById(R.id.lin_bill_end);
        lin_start = (LinearLayout) findViewById(R.id.lin_billstart);
        pay = (Button)findViewById(R.id.paybill);
        amount = (TextView) findViewById(R.id.bill_amount);
        Serv_cost = (TextView)findViewById(R.id.serv_cost);
        Comm_Cost = (TextView) findViewById(R.id.comm_cost);
        Total_Amount = (TextView)findViewById(R.id.total_amount);


        // assign runs last because getIntentData writes into the views bound above.
        assign();
    }

    private void assign(){
        utilsFunctions = new UtilsFunctions();

        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        type = getSharedPreferences("printer_shared",MODE_PRIVATE).getString("printerType","wireless");
        preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
        // Token and user id are sent as SecretKey and AgentId; both fall back to "0" when the user
        // has not logged in.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName","0");
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.billinfo);
        toolbar.setTitleTextColor(Color.WHITE);
        // English gets the left-pointing arrow; any other code, including the default "ar", gets
        // the right arrow for right-to-left layouts.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        getIntentData();
    }

    private void getIntentData() {
        Amount =  getIntent().getStringExtra("Amount");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        TotalAmount = getIntent().getStringExtra("EndUserPay");
        phone = getIntent().getStringExtra("phone");
        serviceID = getIntent().getStringExtra("serviceID");
        Title = getIntent().getStringExtra("title");
        // Defaults to false, so a missing extra hides the pay button and no payment can start.
        BalancePayable = getIntent().getBooleanExtra("BalancePayable",false);
        mobNum = getIntent().getStringExtra("mobNum");
        serviceType = getIntent().getStringExtra("ServiceType");
        programName = getIntent().getStringExtra("ProgramName");
        Description =  getIntent().getStringExtra("Description");

        // Both rows are hidden whatever the extras contain.
        lin_end.setVisibility(View.GONE);
        lin_start.setVisibility(View.GONE);
        amount.setText(Amount);
        Serv_cost.setText(ServiceCost);
        Comm_Cost.setText(Commission);
        Total_Amount.setText(TotalAmount);
        textviewProgramName.setText(programName);
        textView_serviceType.setText(serviceType);
        textView_desc.setText(Description);
        if (BalancePayable == false)
            pay.setVisibility(View.GONE);
        else
            pay.setVisibility(View.VISIBLE);
    }

    private void onClick(){
        // Back to Previous Page
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back by starting the category screen with clear flags rather than calling
                // finish.
                Intent intent = new Intent(BeinSportPay.this,ChanelCategory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Tocuh Effect
        pay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only changes the button's alpha; returning false lets the click listener still
                // receive the tap.
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        view.animate().alpha(0.4f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        view.animate().alpha(1.0f).setDuration(100).start();
                    default:
                        view.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.animate().alpha(0.4f).setDuration(100).start();
                // The 100 ms delay lets the press animation play. The isEnabled check drops taps
                // that arrive while a payment is already in flight.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().alpha(1.0f).setDuration(100).start();
                        if (!pay.isEnabled()) {
                            return;
                        }
                        // When offline only a toast is shown, and the button stays enabled for a
                        // retry.
                        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                            progress.showProgress(false);
                            // The button is disabled before the request is sent so repeated taps
                            // cannot submit a second payment.
                            pay.setEnabled(false);
                            pay_bill(serviceID);
                        } else
                            Toast.makeText(BeinSportPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                    }
                }, 100);
            }
        });
    }

    public void pay_bill(String serviceID) {

        // Each call builds its own queue with an HurlStack over SecureConnection's SSL factory.
        // Both callbacks stop that queue.
        final RequestQueue queue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));

        JSONObject jsonObject = new JSONObject();
        // Amounts go out as the strings received from the Intent. A JSONException still lets the
        // request be sent with whatever fields were added.
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", serviceID);
            jsonObject.put("Phone", phone);
            jsonObject.put("CustomerPhone",mobNum);
            jsonObject.put("AmountInServiceProvider",Amount);
            jsonObject.put("ActualAmount",TotalAmount);
            jsonObject.put("Commission",Commission);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.hideProgress();
        }

        JsonObjectRequest jsonOPR = new JsonObjectRequest(Request.Method.POST, "https://paymentsportal.example/api/PaymentMobServices/PayInvoice", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        try {
                            String res = response.getString("Response");
                            // The "Response" field is compared exactly against "Success" and
                            // "Error".
                            if (res.equals("Success")) {
                                progress.hideProgress();
                                operationID = response.getString("InvoiceId");
                                Toast.makeText(BeinSportPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                // Wireless printing runs synchronously and ends in Result. For
                                // bluetooth, printing continues through printImage, the
                                // InterfacePrinter callback registered with setListner.
                                if (type.equals("wireless"))
                                    printReciept2();
                                else if(type.equals("bluetooth"))
                                    printerUtils.setBluetooth();
                            } else if (res.equals("Error")) {
                                String ms = response.getString("Message");
                                // Exact match, including the trailing space, on the server's
                                // message for a rejected key.
                                if (ms.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    // Token and id are overwritten with "x" and credit with "0",
                                    // so later screens read no valid session before Login is
                                    // shown.
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(BeinSportPay.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    // Any other error message is shown as returned, and the button
                                    // is enabled again for another attempt.
                                    Toast.makeText(BeinSportPay.this, ms, Toast.LENGTH_SHORT).show();
                                    progress.hideProgress();
                                    pay.setEnabled(true);
                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** err json", e.toString());
                            progress.hideProgress();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                progress.hideProgress();
                Log.e("** err pay", error.toString());
                // getClass().equals matches the exact class, so subclasses of these errors fall
                // through to the generic message.
                if (error.getClass().equals(TimeoutError.class))
                {
                    Toast.makeText(BeinSportPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class))
                {
                    Toast.makeText(BeinSportPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(BeinSportPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 50 000 ms initial timeout with a backoff multiplier of 0, so the timeout does not grow
        // between attempts.
        jsonOPR.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        queue.add(jsonOPR);
    }

    private void loadLanguage()
    {
        // Uses the stored "key_lang" code (default "ar") as both the JVM default locale and the
        // resources' locale.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode()
    {
        return (getSharedPreferences("lang", MODE_PRIVATE).
                getString("key_lang", "ar"));
    }

    /**
     * Status 0 and 2 show the error dialog and return without opening Result. On status 1 a
     * low-voltage check returns with no dialog and no Result. Otherwise the receipt is printed and
     * Result follows. The returned string is ignored by pay_bill.
     */
    private String printReciept2()
    {

        try {

            // A status other than 0, 1 or 2 skips printing and still reaches Result below.
            int status = p.getPaperStatus();                  //if no paper or printing error method willnot continie
            if(status == 0) {
                progress.Diaolg_erro(this);
                return "No paper";
            }else if (status ==1){

                boolean voltage = p.voltageCheck();          //check baterry hasn't low capacity
                if(!voltage)
                    return "Low baterry";
                else{
                    String date = utilsFunctions.getCurrentDate();
                    String time = utilsFunctions.getCurrentTime();
                    String S_amount = Amount;
                    String reverseAm = S_amount;
                    String reverseTotal = TotalAmount;

                    String reversename = Title;
                    // print LOGO
                    printPhoto(R.drawable.logo_mobiwire);
                    p.printText("         "+reversename, true);
                    p.printText(" الرقم : "+phone, true);
                    p.printText(" قيمة الفاتورة : "+reverseAm, true);
                    p.printText(" اجمالي التكلفة : "+reverseTotal, true);
                    p.printText(" رقم العملية : "+operationID, true);
                    p.printText("-------------------------------", true);
                    p.printText("الوقت" + " : " + time, true);
                    p.printText("التاريخ" + " : " + date, true);
                    p.printText("اسم المركز" + " : "+centerName, true);

                    p.printText("-------------------------------", true);
                    p.printText("             خدمة العملاء", true);
                    // The phone number and site text go through utilsFunctions.reverse before
                    // printing; the Arabic-labelled lines above are printed unchanged.
                    p.printText("           " + utilsFunctions.reverse(Info.phone_print), true);
                    p.printText("         " + utilsFunctions.reverse("www.paymentsportal.example"), true);
                    // Three empty lines feed paper past the last printed row.
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);
                }
            }else if (status == 2){
                progress.Diaolg_erro(this);
                return "Printing error";
            }

        } catch (Exception e) {
            progress.Diaolg_erro(this);

        }

        // keyR "200" and typeR set to the bill title are what Result receives after a completed
        // payment.
        Intent intent = new Intent(this,Result.class);
        intent.putExtra("keyR","200");

        intent.putExtra("typeR",Title);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";



    }

    /**
     * Decodes the drawable, converts it with Utils.decodeBitmap into bytes and prints them with
     * the bitmap's own width and height. A failed decode is only logged.
     */
    public void printPhoto(int icon) {

        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), icon);
            if (mBitmap != null) {
                byte[] imagedata = Utils.decodeBitmap(mBitmap);
                int h = mBitmap.getHeight();
                int w = mBitmap.getWidth();
                p.printImage(imagedata, w, h);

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
        Bitmap citizenBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.newimage);
        int w = citizenBitmap.getWidth();
        // Canvas height is fixed at 700 px and width comes from the header image. The last row
        // sits at 170 + 530 = 700, equal to the bitmap height.
        int h = 700;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        TextUtils textUtils = new TextUtils(canvas, this);
        textUtils.initCanvas(bitmap);
        textUtils.drawImage(citizenBitmap.getWidth());
        String date = utilsFunctions.getCurrentDate();
        String time = utilsFunctions.getCurrentTime();

        // Rows are offset from 170 px: 50 px steps for the bill lines (220 to 370), then 40 px
        // steps from the separator at 420 down to 700.
        int startHeader = 170;
        textUtils.setTextSize(30);
        textUtils.drawTextCenter("فاتورة بن سبورت", startHeader);
        textUtils.setTextSize(25);
        textUtils.drawTextRight("الرقم : " + phone, startHeader + 50);
        textUtils.drawTextRight("قيمة الفاتورة : " + Amount, startHeader + 100);
        textUtils.drawTextRight("اجمالي التكلفة : " + TotalAmount, startHeader + 150);
        textUtils.drawTextRight("رقم العملية : " + operationID, startHeader + 200);

        textUtils.drawTextCenter("-----------------------------------------", startHeader + 250);
        textUtils.drawTextRight("الوقت" + " : " + time, startHeader + 290);
        textUtils.drawTextRight("التاريخ" + " : " + date, startHeader + 330);
        textUtils.drawTextRight("اسم المركز" + " : " + centerName, startHeader + 370);
        textUtils.drawTextCenter("-----------------------------------------", startHeader + 410);
        textUtils.drawTextCenter("خدمة العملاء", startHeader + 450);

        textUtils.drawTextCenter(Info.phone_print, startHeader + 490);
        textUtils.drawTextCenter("www.paymentsportal.example", startHeader + 530);

        // The bitmap is converted to grey by printerUtils before being sent to the bluetooth
        // printer.
        printBluetooth(printerUtils.convertGreyImg(bitmap));
    }

    private void printBluetooth(final Bitmap bm){
        // The send and a 12 s sleep run on an io thread, and the main-thread subscriber fires only
        // after the sleep. A second call skips printing but still hides the dialog and opens
        // Result.
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!checkIsPrint){
                    checkIsPrint = true;
                    printerUtils.printPicCode(bm);
                    try {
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
                    public void call(Void adminFeesResponse) {
                        // progressPrint is created in printImage, so this path relies on
                        // printImage having run first.
                        progressPrint.hideProgress();
                        Intent intent = new Intent(BeinSportPay.this,Result.class);
                        intent.putExtra("keyR","200");
                        intent.putExtra("typeR",Title);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void printImage() {
        // Creates the print progress dialog that printBluetooth's subscriber hides, then draws and
        // sends the receipt.
        progressPrint = new Progress(this);
        progressPrint.showProgress(true);
        generateImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unbinding throws when PrinterUtils.conn was never bound; the exception is caught so
            // closing the screen does not crash.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Same for the receiver, which is registered only when the bluetooth path has started.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
