/*
 * Shows the details of a card charge passed in by the previous screen, posts the payment to the
 * payment API, and on success prints a receipt, then opens the Result screen. onCreate sets the
 * saved language before the layout is inflated, then init, assign and getIntentData fill the views
 * and the fields that pay and both receipt builders read. When the payment succeeds, pay stores
 * the returned InvoiceId in operationID before either receipt path runs. The "printerType"
 * preference chooses the path: the built-in Printer singleton, or a paired Bluetooth printer
 * picked from a dialog whose connection states arrive through mHandler.
 */
package com.drarevel.expresscash.Activities.FinancialTransaction;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Info;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.Utils.Utils;
import com.drarevel.expresscash.printer.BluetoothPrinter;
import com.drarevel.expresscash.printer.PrintGraphics;
import com.drarevel.expresscash.printer.PrinterType;
import com.drarevel.expresscash.printer_type2.Printer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OneCardPay extends AppCompatActivity {

    TextView textView_amount, textView_totalAmount, textView_commission, textView_numAcc, textView_phone,
            textView_serviceCost;
    /**
     * Amounts, phone, service and account come from the launching intent; token, userID, credit
     * and centerName come from the "userinfo" preferences; the short Arabic strings are receipt
     * labels set in assign().
     */
    String  AmountInServiceProvider, ServiceCost, Commission, EndUserPay, serviceID, token, phone,
            userID, num_acc, credit, ph, date, time, totalach, valueCh, centerName = "", header = "";
    Button btn_pay;
    /**
     * Copied from the intent with a default of false; it decides whether the pay button is shown.
     */
    Boolean BalancePayable;
    Toolbar toolbar;
    Progress progressDialog;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    Locale locale;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * bD, name and address are filled by printProcess, which stops at 10 entries to match their
     * size; index i of name and bD refers to the same matching device.
     */
    private BluetoothDevice [] bD = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] address = new String[10];
    private AlertDialog alertDialog;
    private BluetoothPrinter mPrinter = null;
    private String[]dialogList, name = new String[10];
    private PrintGraphics pg;
    /**
     * Built-in printer used by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    /**
     * type is read from "printer_shared" and defaults to "wireless"; operationID is the InvoiceId
     * from a successful payment response.
     */
    String type="", operationID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale must be applied before setContentView so that the inflated layout picks up
        // strings in the chosen language.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_one_card_pay);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_onecard);
        textView_amount = findViewById(R.id.amount_oneCard);
        textView_totalAmount = findViewById(R.id.total_oneCard);
        textView_commission = findViewById(R.id.commision_oneCard);
        textView_phone = findViewById(R.id.phone_oneCard);
        textView_serviceCost = findViewById(R.id.serviceCost_onecard);
        textView_numAcc = findViewById(R.id.numAcc_oneCard);
        btn_pay = findViewById(R.id.pay_oneCard);
        assign();

    }

    private void assign() {
        progressDialog = new Progress(this);
        // Every request from this screen goes through this queue, whose HurlStack uses the socket
        // factory from SecureConnection; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null,
                SecureConnection.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Missing values fall back to "0"; a logout elsewhere in this class writes "x" instead.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = preferences.getString("credit", "0");
        centerName = preferences.getString("userName", "0");

        // The navigation arrow follows the text direction; any language code other than "en" or
        // "ar" keeps the toolbar's default icon.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);
        }else if (getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        type = getSharedPreferences("printer_shared",MODE_PRIVATE).getString("printerType","wireless");
        date = "التاريخ";
        time = "الوقت";
        ph = "الرقم";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        header = "بوابة المثال للدفع الالكترونى";


        // Must run after the views are looked up in init(), because it writes into them.
        getIntentData();

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes to the inquiry screen and clears the task, so this screen is not left
                // on the stack.
                Intent intent = new Intent(OneCardPay.this, OneCardInquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the request to block repeated taps; the error
                // paths in pay() enable it again. Service id "27" is sent in the body and the
                // account number becomes the cType query parameter.
                if (AppStatus.getInstance(OneCardPay.this.getApplicationContext()).isOnline()) {
                    btn_pay.setClickable(false);
                    pay("27", num_acc);
                }else {
                    Toast.makeText(OneCardPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    private void getIntentData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        phone = getIntent().getStringExtra("phone");
        serviceID = getIntent().getStringExtra("serviceID");
        num_acc = getIntent().getStringExtra("num_acc");
        // Without the extra the default is false, which hides the pay button and leaves the screen
        // read-only.
        BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);
        textView_amount.setText(AmountInServiceProvider);
        textView_numAcc.setText(num_acc);
        textView_phone.setText(phone);
        textView_commission.setText(Commission);
        textView_totalAmount.setText(EndUserPay);
        textView_serviceCost.setText(ServiceCost);

        if (BalancePayable){
            btn_pay.setVisibility(View.VISIBLE);
        }else {
            btn_pay.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the JSON body from the agent credentials and the amounts received in the intent, then
     * posts it to PayInvoice with cType appended to the URL as given.
     */
    private void pay(String serviceId, String cType) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("AgentId", userID);
            postData.put("SecretKey", token);
            postData.put("ServiceId",  serviceId);
            postData.put("CustomerPhone", "");

            postData.put("AmountInServiceProvider", AmountInServiceProvider);
            postData.put("ActualAmount", EndUserPay);
            postData.put("Commission", Commission);

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.hideProgress();
        }
        String url = "https://api.paygate.example/api/PaymentMobServices/PayInvoice?cType=" + cType;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The outcome is read from the "Response" field; values other than "Success"
                    // or "Error" do nothing.
                    Log.e("** response pay", response.toString());
                    String result = response.getString("Response");
                    // On success the receipt is printed by type; any type other than "wireless" or
                    // "bluetooth" prints nothing and opens no Result screen.
                    if (result.equals("Success")){
                        progressDialog.hideProgress();
                        Toast.makeText(OneCardPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        operationID = response.getString("InvoiceId");
                        if (type.equals("wireless")){
                            printReciept2();
                        }else if(type.equals("bluetooth")) {
                            printProcess();
                        }
                    }else if (result.equals("Error")){
                        String err = response.getString("Message");
                        // Exact string match on the server message; the stored token and id are
                        // overwritten with "x" and credit with "0", then Login is opened on a
                        // fresh task.
                        if (err.equals("Invalied SecretKey")){
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(OneCardPay.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }else {
                            Toast.makeText(OneCardPay.this, err, Toast.LENGTH_SHORT).show();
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

                Log.e("** err pay", error.toString());
                // Compares exact classes, so subclasses of these errors get the generic try-again
                // message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(OneCardPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(OneCardPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(OneCardPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Timeout of 50000 ms with a retry count of -1 and backoff 0, so Volley makes one attempt
        // and never retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so nothing more is processed once the activity is gone.
        requestQueue.stop();
    }

    private void loadLanguage() {
        // Sets both the JVM default locale and the resource configuration, so later resource and
        // format lookups use the saved language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);

        Configuration configuration = new Configuration();

        configuration.locale = locale;
        getResources().updateConfiguration(configuration,getResources()
                .getDisplayMetrics());

    }

    private String getLangCode() {
        SharedPreferences sp = getSharedPreferences("lang", MODE_PRIVATE);
        // Defaults to "ar" when no language has been saved; it is read again on every call.
        String lang = sp.getString("key_lang", "ar");
        Log.e("**code", lang);
        return lang;
    }
    /**
     * Built-in printer path. Paper status 1 prints the receipt and continues to Result; status 0
     * or 2 shows the error dialog and returns without navigating; a failed voltage check returns
     * before printing. Any other status, or an exception, still reaches the Result screen.
     */
    private String printReciept2() {
        try {
            int result = p.getPaperStatus();
            switch (result) {
                case 1: // paper OK
                    Boolean check = p.voltageCheck();
                    if (!check){
                        return "Low baterry";
                    }
                    String DateToStr = GetCurrentDate();
                    String TimeToStr = GetCurrentTime();
                    // The logo is printed first so it sits at the top of the receipt.
                    printPhoto(R.drawable.logo_mobiwire);
                    p.printText("         "+"شحن وان كارد", true);
                    p.printText("الرقم  : " + phone);
                    p.printText(" قيمة الفاتورة : "+ AmountInServiceProvider, true);
                    p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                    p.printText(" رقم العملية : " +   operationID, true);

                    p.printText("-------------------------------", true);

                    p.printText("الوقت                       "+TimeToStr, true);
                    p.printText("التاريخ                 "+DateToStr, true);
                    p.printText("اسم المركز : "+centerName, true);
                    p.printText("-------------------------------", true);

                    p.printText("             خدمة العملاء", true);
                    // The phone number and the web address are printed reversed, byte by byte,
                    // through reverse().
                    p.printText("           " + reverse(Info.phone_print), true);
                    p.printText("         " + reverse("www.paygate-online.example"), true);
                    // Three empty lines feed extra paper after the last line.
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);
                    break;

                case 0: // no paper
                    progressDialog.Diaolg_erro(OneCardPay.this);
                    return "No paper";

                case 2: // printing error
                    progressDialog.Diaolg_erro(OneCardPay.this);
                    return "Printing error";
            }
        }catch (Exception e){
            progressDialog.Diaolg_erro(OneCardPay.this);
            Log.e("**err", e.toString());

        }
        // keyR "27" matches the service id sent in pay(); the task is cleared so Back does not
        // return here.
        Intent intent  = new Intent(OneCardPay.this, Result.class);
        intent.putExtra("keyR","27");
        intent.putExtra("typeR","شحن الوان كارد");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    public String GetCurrentDate(){
        Date d = new Date();
        long csTime = d.getTime(); // Return the time in millisecond since January 1, 1970
        // Locale.US keeps the digits Latin even when loadLanguage has made Arabic the default
        // locale; the output has the form yyyy-MM-dd.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String DateToStr = sdf.format(csTime);
        return DateToStr;
    }

    public String GetCurrentTime(){
        Date d = new Date();
        long csTime = d.getTime(); // Return the time in millisecond since January 1, 1970
        // Same reason for Locale.US as above; the output is 24-hour HH:mm.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        String TimeToStr = sdf.format(csTime);
        return TimeToStr;
    }


    /**
     * Reverses the bytes of the default-charset encoding and decodes them again, for example "abc"
     * becomes "cba".
     */
    public String reverse(String str) {
        byte[] gostr = str.getBytes();
        byte[] revGostr = new byte[gostr.length];

        for (int i=0; i<gostr.length; i++) {
            revGostr[i] = gostr[gostr.length-i-1];
        }

        String konstr = new String(revGostr);
        return konstr;
    }

    /**
     * Decodes a drawable resource, converts it to printer command bytes with Utils.decodeBitmap
     * and sends them together with the pixel width and height. A missing bitmap or an exception is
     * only logged.
     */
    public void printPhoto(int pos) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), pos);
            if(bmp!=null){
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();
                p.printImage(command,w,h);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Bluetooth printer path. It lists bonded devices whose trimmed name contains one of the
     * marker substrings and shows them in a dialog. Picking one opens a connection, and the
     * progress shown here stays up until mHandler or a cancel hides it.
     */
    public void printProcess() {
        progressDialog.showProgress(false);
        int size = 0;
        try {

            bAdapter = BluetoothAdapter.getDefaultAdapter();
            // If there is no adapter, the exception is caught, the error dialog is shown, and size
            // stays 0, so the info dialog follows.
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                bDevice = device;
                address[size] = device.getAddress();
                if ((bDevice.getName().trim()).contains("POS")||(bDevice.getName().trim()).contains("Razy")||
                        (bDevice.getName().trim()).contains("T12")||(bDevice.getName().trim()).contains("RM")||
                        (bDevice.getName().trim()).contains("TIII")||(bDevice.getName().trim()).contains("AB") ||
                        (bDevice.getName().trim()).contains("pos")||(bDevice.getName().trim()).contains("T10") ||
                        (bDevice.getName().trim()).contains("P101") ) {
                    name[size] = device.getName();
                    bD[size] = device;
                    size = size + 1;

                }
                // The cap keeps the index inside the 10-slot arrays.
                if (size == 10) break;
            }
        } catch (Exception e) {
            progressDialog.hideProgress();
            progressDialog.Diaolg_erro(this);

        }

        // With no matching device, the user is told, and neither printing nor navigation happens.
        if (size == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.hideProgress();

            return;
        }

        // Copies only the filled slots, so dialog position "which" indexes name and bD directly.
        dialogList = new String[size];

        for (int i = 0; i < size; i++) {
            dialogList[i] = name[i];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pairedDevices));

        // Dismissing the list without a choice only hides the progress; the screen stays open.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressDialog.hideProgress();
            }
        });


        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Repeats the name filter used while scanning, so every listed entry passes
                    // it.
                    if ((name[which].contains("POS") || (name[which].contains("Razy")||
                            (name[which]).contains("T12")||(name[which]).contains("RM")||
                            (name[which]).contains("TIII")||(name[which]).contains("AB")||
                            (name[which]).contains("pos")||(name[which]).contains("T10"))||
                            (name[which]).contains("P101")) ){
                        // The printer is driven as the TIII type with GBK encoding; connection
                        // progress is reported to mHandler as codes 100 to 103.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }

                } catch (Exception e) {
                    progressDialog.hideProgress();
                    progressDialog.Diaolg_erro(OneCardPay.this);
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Created during field initialisation on the main thread, so its messages and postDelayed run
     * on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // The flow is connect (101), print, close after 10 s, and then the disconnect
                // report (103) opens the Result screen.
                case 101: // printer connected
                    Toast.makeText(OneCardPay.this, "تم الاتصال بالطابعة ",Toast.LENGTH_LONG).show();

                    try {
                        printReciept();
                        // Gives the printer 10 s before the connection is closed. The screen keeps
                        // responding meanwhile.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);
                        // Walks the whole window recursively and empties every EditText once
                        // the receipt has been sent.
                        findEdits((ViewGroup) getWindow().getDecorView());
                    } catch (Exception e) {
                        progressDialog.hideProgress();
                    }
                    break;

                // A failed connection shows the error dialog and finishes this screen without
                // opening Result.
                case 102: // connection failed
                    Toast.makeText(OneCardPay.this, "فشل الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    progressDialog.hideProgress();
                    progressDialog.Diaolg_erro(OneCardPay.this);
                    finish();
                    break;
                case 100: // connecting
                    Toast.makeText(OneCardPay.this, "جاري الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    break;
                // Result is opened on a cleared task with the same extras as the built-in printer
                // path.
                case 103: // disconnected
                    Toast.makeText(OneCardPay.this, "انقطع الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    Intent intent  = new Intent(OneCardPay.this, Result.class);
                    intent.putExtra("keyR","27");
                    intent.putExtra("typeR","شحن الوان كارد");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progressDialog.hideProgress();
                    break;


            }
        }
    };

    /**
     * Non-cancelable message dialog; pressing the button closes it and then shows the Progress
     * error dialog.
     */
    public void Infodialog(String str){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setPositiveButton(getResources().getString(R.string.done),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progressDialog.Diaolg_erro(OneCardPay.this);

            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

    }


    /**
     * Depth-first walk. ViewGroups are recursed into before the EditText check, and each EditText
     * found is emptied.
     */
    public void findEdits(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); ++i) {
            View nextChild = parent.getChildAt(i);
            if (nextChild instanceof ViewGroup) {
                findEdits((ViewGroup) nextChild);
            } else if(nextChild instanceof EditText){
                ((EditText) nextChild).setText("");
            }
        }
    }

    /**
     * Draws the receipt onto 576-pixel-wide PrintGraphics canvases and sends each one with
     * printImage. Values are drawn at x=5 and labels at fixed x offsets to the right. "size" is
     * the running y position; once it reaches 410, the canvas is printed and a new one is started
     * at y=35. Nothing is drawn when mPrinter is null, and "success" is returned either way.
     */
    public String printReciept() {
        String DateToStr = GetCurrentDate();
        String TimeToStr = GetCurrentTime();

        if (mPrinter != null){
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();

            // Centers the logo: with half the canvas width at 288 and a logo 200 px wide,
            // width_img = (288 - 100) / 2 = 94.
            int pixW = pg.getWidth()/2;
            Drawable img = getResources().getDrawable(R.drawable.logo_blutooth);

            int x = img.getIntrinsicWidth();
            int y = img.getIntrinsicHeight()/2;
            int width_img = (pixW -x/2)/2;
            // Text starts below the logo. With an intrinsic height of 100, y = 50, height = 65,
            // and the header is drawn at size = 170.
            int height = y + 15;
            pg.drawImage(width_img, 0, OneCardPay.this,R.drawable.logo_blutooth);

            int size = height + 105;
            pg.initPaint2();
            pg.drawText(110, size,header );
            int space = 30;
            size += space;
            pg.drawText(110, size,"شحن الوان كارد" );
            pg.initPaint();

            size += space+10;
            int distance = 285;
            pg.drawText(5, size,phone );
            pg.drawText(distance, size,ph );

            size += space+5;
            distance = 280;
            pg.drawText(5, size,AmountInServiceProvider );
            pg.drawText(distance, size,valueCh );

            size += space+5;
            distance = 270;
            pg.drawText(5, size, ""+ EndUserPay);
            pg.drawText(distance, size,totalach );
            size += 35;
            // org.json getString turns a JSON null InvoiceId into the text "null", and this check
            // skips that case.
            if (!operationID.equals("null")) {
                distance = 275;
                pg.drawText(5, size, operationID);
                pg.drawText(distance, size, "رقم العملية");
                size += 50;
            }

            // Dashed separator line, drawn full width from x=0.
            String fifty = "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -";
            pg.drawText(0, size,fifty );
            size += space+5;
            pg.initPaint();
            distance = 325;
            pg.drawText(5, size, TimeToStr);
            pg.drawText(distance, size,time );

            size += space+5;
            distance = 320;
            pg.drawText(5, size, DateToStr);
            pg.drawText(distance, size,date );
            size += space+5;
            distance = 250;
            pg.drawText(5, size,centerName );
            pg.drawText(distance, size,"اسم المركز : " );

            size += space+5;
            distance = 0;
            pg.drawText(distance, size,fifty);
            size += space+5;
            pg.drawText(150, size,"خدمة العملاء");
            size += space+5;
            // start a new canvas once the current one is full
            if (size >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                size = space+5;
            }
            pg.drawText(125, size, Info.phone_print);
            size += space+5;
            // After a flush the phone line is at 35 and size is 70 here, so this second check does
            // not flush.
            if (size >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                size = space+5;
            }
            pg.drawText(90, size,"www.paygate-online.example");
            size += space+5;
            pg.drawText(100, size,"");
            size += space+5;
            pg.drawText(100, size,"");
            size += space+5;
            pg.drawText(100, size,"");
            // Sends the last canvas, which holds the contact lines and the blank padding.
            mPrinter.printImage(pg.getCanvasImage());

        }

        return "success";
    }

}
