/*
 * Shows the details of an internet upgrade/downgrade bill taken from the launching Intent, lets
 * the agent pay it with a single POST request, and then prints a receipt. onCreate applies the
 * stored language, then init finds the views, and assign sets up the progress dialog, request
 * queue, session values and receipt labels before getIntentData fills the screen and decides
 * whether the pay button is shown. A "Done" reply goes either to the built-in printer path
 * (printReciept2, which then opens Result) or to the Bluetooth path. In the Bluetooth path,
 * printProcess picks a paired device and mHandler prints once the connection reports back. An
 * "Invalied SecretKey" reply wipes the stored session and sends the user to Login.
 */
package com.drarevel.expresscash.Activities.InternetBills.UpDown;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import com.drarevel.expresscash.Activities.InternetBills.Internet_bills_categories;
import com.drarevel.expresscash.Activities.Result;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Info;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.Utils.Utils;
import com.drarevel.expresscash.Utils.api;
import com.drarevel.expresscash.printer.BluetoothPrinter;
import com.drarevel.expresscash.printer.PrintGraphics;
import com.drarevel.expresscash.printer.PrinterType;
import com.drarevel.expresscash.printer_type2.Printer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUpDown extends AppCompatActivity {
    /**
     * Set only when a supported device is chosen in printProcess; while it is null, printReciept
     * draws nothing and the delayed close in mHandler does nothing.
     */
    private BluetoothPrinter mPrinter = null;
    RequestQueue requestQueue;
    TextView textView_name, textView_amount, textView_commision, textView_serviceCost,
            textView_start, textView_end, textView_Total, textView_phone;
    Toolbar toolbar;
    api api;
    Button btn_pay;
    SharedPreferences preferences;
    /**
     * type comes from the "printer_shared" preferences and defaults to "wireless"; only "wireless"
     * and "bluetooth" lead to printing after a successful payment.
     */
    String token, userID, type;
    String StartDate, EndDate, ServiceCost, Commission, AmountInServiceProvider,
            EndUserPay, CustomerName, CustomerPhone, AccountNumber,
            valuePromotion, valueDuration, valueLimit, valueSpeed;
    /**
     * Filled from CustomerName in getIntentData and used as the name line on both receipt layouts.
     */
    String billerName = "";
    // receipt labels
    String totalach, air, date, time, ph, clientName, valueCh, header, startBill, endBill, centerName;
    private BluetoothAdapter bAdapter; //finds local blutooth adapter
    private BluetoothDevice bDevice;
    /**
     * The capacity of 10 matches the count == 10 cap in printProcess; name and bD are written at
     * the same index, so a dialog position maps straight to its device.
     */
    private String[] address = new String[10];
    private String[] name = new String[10];
    // Initialize BluetoothDevice array bD of size 10
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] dialogList;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    Progress progressDialog;
    DecimalFormat dec = new DecimalFormat("#0.000");
    Locale locale;
    private PrintGraphics pg;
    /**
     * Singleton printer used only by the wireless path (printReciept2 and printPhoto).
     */
    Printer printer = Printer.getInstance();


    /**
     * Receives the status codes that BluetoothPrinter sends after setHandler in printProcess. It
     * is created with no Looper argument during activity construction, so it runs on the main
     * thread and may touch views.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 100: // connecting to the printer
                    Toast.makeText(PayUpDown.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;

                // printReciept is called from here, so the Bluetooth receipt is drawn only after
                // the connection succeeds. The connection is closed ten seconds later through a
                // Runnable posted on this same handler, not right away.
                case 101: // connected, print the receipt
                    try {
                        Toast.makeText(PayUpDown.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();

                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);
                        // Walks the whole window and empties every EditText once the receipt has
                        // been sent.
                        PayUpDown.this.findEdits((ViewGroup) PayUpDown.this.getWindow().getDecorView());

                    } catch (Exception e) {

                        // If printing throws, the info dialog appears, and its button then also
                        // shows the error dialog.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progressDialog.hideProgress();

                    }
                    break;

                // A failed connection hides the spinner, shows the error dialog and closes this
                // screen, so the agent lands back on the previous activity.
                case 102: // failed to connect
                    Toast.makeText(PayUpDown.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.hideProgress();
                    progressDialog.Diaolg_erro(PayUpDown.this);
                    finish();
                    break;

                // A lost connection is treated as the end of the flow: the Result screen opens on
                // a cleared task with these extras.
                case 103: // connection lost
                    Toast.makeText(PayUpDown.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(PayUpDown.this, Result.class);
                    intent.putExtra("keyR", "128");
                    intent.putExtra("typeR", "رفع / خفض وى");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progressDialog.hideProgress();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_pay_up_down);
        init();
        onClick();
    }

    private void init() {
        textView_name = findViewById(R.id.client_name);
        textView_amount = findViewById(R.id.bill_amount);
        textView_commision = findViewById(R.id.comm_cost);
        textView_serviceCost = findViewById(R.id.serv_cost);
        textView_Total = findViewById(R.id.total_amount);
        textView_start = findViewById(R.id.bill_start);
        textView_end = findViewById(R.id.bill_end);
        toolbar = findViewById(R.id.toolbar_upDown);
        btn_pay = findViewById(R.id.payUpDown);
        textView_phone = findViewById(R.id.bill_phone);
        assign();
    }

    /**
     * The queue uses a HurlStack built on the socket factory from SecureConnection. A missing
     * token or user id falls back to "0", which is then sent as-is in the payment body.
     */
    private void assign() {

        progressDialog = new Progress(this);
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        api = new api(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");
        // The stored language code "ar" gets the right-pointing back arrow; every other code gets
        // the default arrow.
        if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.arrow);
        }
        // Receipt labels are fixed Arabic literals rather than string resources, so they stay the
        // same whatever the language setting is.
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        air = "رفع / خفض وى";
        header = "نوفا باي للدفع الالكترونى";
        clientName = "اسم العميل";
        startBill = "نوفا باي الفاتورة";
        endBill = "نهاية الفاتورة";

        getIntentData();
    }

    /**
     * Every extra is read as a String and is null if absent; values are shown exactly as received,
     * with no number formatting.
     */
    private void getIntentData() {

        StartDate = getIntent().getStringExtra("StartDate");
        EndDate = getIntent().getStringExtra("EndDate");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        CustomerName = getIntent().getStringExtra("CustomerName");
        billerName = CustomerName;
        CustomerPhone = getIntent().getStringExtra("CustomerPhone");
        AccountNumber = getIntent().getStringExtra("AccountNumber");
        valuePromotion = getIntent().getStringExtra("valuePromotion");
        valueSpeed = getIntent().getStringExtra("valueSpeed");
        valueDuration = getIntent().getStringExtra("valueDuration");
        valueLimit = getIntent().getStringExtra("valueLimit");
        // A missing BalancePayable extra counts as false, so the pay button stays hidden and no
        // payment can be started.
        Boolean BalPay = getIntent().getBooleanExtra("BalancePayable",false);

        textView_phone.setText(CustomerPhone);
        textView_end.setText(EndDate);
        textView_start.setText(StartDate);
        textView_Total.setText(EndUserPay);
        textView_serviceCost.setText(ServiceCost);
        textView_phone.setText(CustomerPhone);
        textView_name.setText(CustomerName);
        textView_commision.setText(Commission);
        textView_amount.setText(AmountInServiceProvider);

           // The pay button is the only way to reach payUpDown, so this visibility decides whether
           // the bill can be paid from this screen.
           if (BalPay==true)
            btn_pay.setVisibility(View.VISIBLE);
        else
            btn_pay.setVisibility(View.GONE);

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation goes to the internet bill categories and clears the task, so
                // this screen cannot be returned to with the back key.
                startActivity(new Intent(PayUpDown.this, Internet_bills_categories.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check if device connected to the internet or not
                if (AppStatus.getInstance(PayUpDown.this.getApplicationContext()).isOnline()) {

                    //network available
                    btn_pay.setClickable(false);
                    // The button is made unclickable just above, so a second tap cannot send a
                    // second payment. Every failure branch of the request sets it back, while
                    // success and the invalid-key branch leave it disabled.
                    progressDialog.showProgress(false);
                    payUpDown();
                } else {

                    // When offline, no request is made and the button stays clickable, so the
                    // agent can simply retry.
                    Toast.makeText(PayUpDown.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the payment body from the Intent values and session fields. With org.json, putting a
     * null value removes the key, so any missing extra is simply left out of the body. A
     * JSONException is only logged, and the request is still sent.
     */
    private void payUpDown() {
        JSONObject joType = new JSONObject();
        try {

            joType.put("CustomerPhone", CustomerPhone);
            joType.put("AgentId", userID);
            joType.put("Secretkey", token);
            joType.put("Adsl_Duration", valueDuration);
            joType.put("Adsl_Limitation", valueLimit);
            joType.put("Adsl_Speed", valueSpeed);
            joType.put("Amount", EndUserPay);
            joType.put("CustomerName", CustomerName);
            joType.put("PromotionValue", valuePromotion);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server's reply is read only through its "Message" string; the three outcomes are
        // success, invalid key, or any other text.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://novapay.example/api/UpgradDowngrad/Pay", joType,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // A reply with no "Message" throws here and ends in the catch below,
                            // which re-enables the button.
                            String Message = response.getString("Message");

                            // The comparison is exact and case-sensitive, so "done" would fall to
                            // the generic branch and be shown as an error toast.
                            if (Message.equals("Done")) {
                                progressDialog.hideProgress();
                                Toast.makeText(PayUpDown.this, getResources().getString(R.string.paiddone), Toast.LENGTH_LONG).show();
                                // The spinner is hidden before printing. For a printer type other
                                // than the two known values, nothing is printed and no further
                                // screen is opened.
                                if (type.equals("wireless"))
                                    printReciept2();

                                else if (type.equals("bluetooth"))
                                    printProcess();


                            } else if (Message.equals("Invalied SecretKey")) {
                                // The session is invalidated by overwriting the token and id with
                                // "x" and the credit with "0"; Login then opens as a new, cleared
                                // task.
                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent intent = new Intent(PayUpDown.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                // Any other server message is shown to the agent word for word.
                                Toast.makeText(PayUpDown.this, Message, Toast.LENGTH_SHORT).show();
                                progressDialog.hideProgress();
                                btn_pay.setClickable(true);
                            }


                        } catch (JSONException e) {
                            // A malformed reply is handled like a failure: the spinner is hidden,
                            // the button comes back and a retry toast is shown.
                            e.printStackTrace();
                            progressDialog.hideProgress();
                            btn_pay.setClickable(true);
                            Toast.makeText(PayUpDown.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hideProgress();
                btn_pay.setClickable(true);
                Log.e("** err pay", error.toString());
                // The checks use exact class equality, so subclasses of TimeoutError or
                // ServerError fall through to the generic "try again" message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PayUpDown.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(PayUpDown.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(PayUpDown.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();


            }
        });
        // 50 000 ms initial timeout with a maximum retry count of -1. Volley's retry check already
        // fails on the first timeout, so the payment is sent only once, and the 0f backoff never
        // applies.
        req.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1,
                0f));
        requestQueue.add(req);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still waiting in it are not
        // processed after the activity is gone.
        requestQueue.stop();
    }

    // start app with right language
    private void loadLanguage() {
        // Both the JVM default locale and the resources' configuration are switched, so later
        // getString calls and default-locale formatters follow the stored language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    private String getLangCode() {

        // When no language has been saved yet, Arabic ("ar") is used.
        return getSharedPreferences("lang", MODE_PRIVATE).getString("key_lang", "ar");
    }

    /**
     * Steps through the string by code point and returns true at the first one in U+0600..U+06E0;
     * "Ali" gives false, and an empty string gives false. Character.charCount moves past both
     * halves of a surrogate pair.
     */
    public static boolean isProbablyArabic(String s) {
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }

    // bluetooth printing settings
    public void printProcess() {

        // Collects up to 10 paired devices whose trimmed name contains "POS" or "Razy" and lists
        // them in a dialog. Choosing one opens a connection, and mHandler carries on from there.
        progressDialog.showProgress(false);
        int count = 0;
        try {
            // Any exception while reading paired devices (for example, no adapter) shows the error
            // dialog. count is then still 0, so the info dialog below follows as well.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevicesSet = bAdapter.getBondedDevices();

            // Use iterator and copy all paired device details to bD[] and their name to name[] String array 
            Iterator<BluetoothDevice> itr = pairedDevicesSet.iterator();
            while (itr.hasNext()) {
                bDevice = itr.next();
                address[count] = bDevice.getAddress();
                if (bDevice.getName().trim().contains("POS") ||
                        bDevice.getName().trim().contains("Razy")) {
                    name[count] = bDevice.getName();
                    bD[count] = bDevice;
                    count++;
                }
                // Stops once the fixed arrays of 10 are full; any further matching devices are not
                // offered.
                if (count == 10)
                    break;
            }
        } catch (Exception e) {
            progressDialog.hideProgress();
            progressDialog.Diaolg_erro(this);
        }
        // With no matching device, the agent gets an info dialog and no printer is opened.
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.hideProgress();
            return;
        }
        // Copied to exactly count entries so the dialog never shows empty slots.
        dialogList = new String[count];
        for (int i = 0; i < count; i++) {
            dialogList[i] = name[i];
        }
        // Create dialog box
        AlertDialog.Builder b1 = new AlertDialog.Builder(this);
        b1.setTitle(getResources().getString(R.string.pairedDevices));
        // Dismissing the device list without choosing hides the spinner; nothing is printed.
        b1.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                progressDialog.hideProgress();
            }
        });
        // Every listed name already contains "POS" or "Razy", so the wider model check always
        // passes for dialog items. The connection result comes back through mHandler's status
        // codes, not as a return value.
        b1.setItems(dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // check if the printer is a supported model
                    if (name[which].contains("POS") ||
                            name[which].contains("Razy") ||
                            name[which].contains("T12") ||
                            name[which].contains("RM") ||
                            name[which].contains("TIII") ||
                            name[which].contains("AB") ||
                            name[which].contains("pos") ||
                            name[which].contains("T10") ||
                            name[which].contains("P101")) {                // POS printers
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }

                } catch (Exception e) {
                    progressDialog.hideProgress();
                    progressDialog.Diaolg_erro(PayUpDown.this);
                }
            }
        });
        alertDialog = b1.create();
        alertDialog.show();
    }

    /**
     * The dialog cannot be cancelled by touch or back; its single button closes it and then shows
     * the progress helper's error dialog.
     */
    public void Infodialog(String info) {
        AlertDialog.Builder b1 = new AlertDialog.Builder(this);
        b1.setMessage(info);
        b1.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progressDialog.Diaolg_erro(PayUpDown.this);
            }

        });
        alertDialog = b1.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Depth-first walk that recurses into every nested ViewGroup and empties each EditText it
     * finds; other leaf views are left unchanged.
     */
    public void findEdits(ViewGroup v) {
        for (int i = 0, count = v.getChildCount(); i < count; ++i) {
            if (v.getChildAt(i) instanceof ViewGroup) {
                findEdits((ViewGroup) v.getChildAt(i));
            } else if (v.getChildAt(i) instanceof EditText) {
                EditText et = (EditText) v.getChildAt(i);
                et.setText("");
            }

        }
    }


    /**
     * Draws the Bluetooth receipt onto PrintGraphics canvases and sends them with printImage. It
     * returns "success" whether or not mPrinter was set. The local date and time hide the label
     * fields of the same names, which is why the labels are written out as literals below.
     */
    public String printReciept() {
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        int unit = 35;
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();

            // The logo is placed from half the canvas width. With a 200-pixel-wide logo, width =
            // getWidth()/2 - 100, and x is half of that, drawn at y = 0.
            int font2 = pg.getWidth() / 2;
            Drawable d = getResources().getDrawable(R.drawable.logo_blutooth);
            int width = font2 - d.getIntrinsicWidth() / 2;
            int height = d.getIntrinsicHeight();
            float y = 0;
            // Text starts below the logo: a 120-pixel-tall logo gives axisY = 75, then 145 after
            // the +70, then 180 after adding unit.
            int axisY = height / 2 + 15;
            float x = width / 2;
            pg.drawImage(x, y, this, R.drawable.logo_blutooth);

            axisY += 70;
            // start printing invoice
            axisY = axisY + unit;
            pg.initPaint2();
            // Values are drawn at the left edge (x = 5) and their labels at fixed x positions to
            // the right, so each row reads label on the right and value on the left.
            pg.drawText(110, axisY, header);
            axisY = axisY + 30;
            pg.initPaint2();
            pg.drawText(100, axisY, air);
            axisY += 50;
            pg.initPaint();
            pg.initPaint3();
            pg.drawText(5, axisY, billerName);
            pg.initPaint();
            axisY = axisY + 40;
            pg.drawText(5, axisY, CustomerPhone);
            pg.drawText(285, axisY, ph);
            axisY = axisY + unit;
            pg.drawText(5, axisY, AmountInServiceProvider);
            pg.drawText(280, axisY, valueCh);
            axisY = axisY + unit;
            pg.drawText(5, axisY, EndUserPay + "");
            pg.drawText(270, axisY, totalach);
            // date and time
            axisY = axisY + 50;
            pg.drawText(0, axisY, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            axisY = axisY + 35;
            pg.initPaint();
            pg.drawText(5, axisY, time);
            pg.drawText(325, axisY, "الوقت");
            axisY = axisY + 35;
            pg.drawText(5, axisY, date);
            pg.drawText(320, axisY, "التاريخ");
            // center name
            axisY = axisY + 35;
            pg.drawText(5, axisY, centerName);
            pg.drawText(250, axisY, "اسم المركز : ");
            axisY = axisY + 35;
            pg.drawText(0, axisY, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            axisY = axisY + 35;
            pg.drawText(150, axisY, "خدمة العملاء");

            // contact info, starting a new canvas when the current one is full
            axisY = axisY + 35;
            // Through the fixed steps above, axisY is at least 570 here even for a zero or -1 logo
            // height. So this first canvas is always sent and a new one starts at 35, after which
            // the second check (70) does not trigger.
            if (axisY >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                axisY = 35;
            }
            pg.drawText(125, axisY, Info.phone_print);
            axisY = axisY + 35;
            if (axisY >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                axisY = 35;
            }
            pg.drawText(90, axisY, "www.novapay.example");
            axisY = axisY + 35;
            // Blank text rows only advance axisY, leaving empty space at the end of the last
            // canvas.
            pg.drawText(100, axisY, "");
            axisY = axisY + 35;
            pg.drawText(100, axisY, "");
            axisY = axisY + 35;
            pg.drawText(100, axisY, "");
            // Sends the final canvas; earlier canvases were already sent by the overflow checks.
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }

    /**
     * Prints on the built-in printer after checking its status. Status 0 or 2 shows the error
     * dialog and returns early, and a failed voltage check returns silently. Status 1, any other
     * value, or an exception ends by opening the Result screen.
     */
    private String printReciept2() {
        String date = "", time = "";
        try {
            int status = printer.getPaperStatus();
            if (status == 0) {
                progressDialog.Diaolg_erro(this);
                return "No paper";
            } else if (status == 1) {
                if (!printer.voltageCheck()) {
                    return "Low baterry";
                }
                date = GetCurrentDate();
                time = GetCurrentTime();

                // The logo goes out first through printPhoto, whose own failures are only logged,
                // so the text lines still print.
                printPhoto(R.drawable.logo_mobiwire);

                printer.printText("        " + air, true);
                // Names in Arabic letters are printed as given; other names go through reverse, so
                // "Ali" is sent as "ilA".
                if (isProbablyArabic(billerName))
                    printer.printText(billerName, true);

                else {
                    printer.printText(reverse(billerName), true);
                }
                printer.printText(" رقم التليفون : " + CustomerPhone, true);
                printer.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                printer.printText(" اجمالي التكلفة : " + EndUserPay, true);
                // date and time

                printer.printText("-------------------------------", true);
                printer.printText("الوقت                       " + time, true);
                printer.printText("التاريخ                 " + date, true);
                printer.printText("اسم المركز : " + centerName, true);
                printer.printText("-------------------------------", true);
                // contact info
                printer.printText("             خدمة العملاء", true);
                // The customer service phone and the site address are sent through reverse before
                // printing, like non-Arabic names.
                printer.printText("           " + reverse(Info.phone_print), true);
                printer.printText("         " + reverse("www.novapay.example"), true);
                printer.printText("", true);
                printer.printText("", true);
                printer.printText("", true);
            } else if (status == 2) {
                progressDialog.Diaolg_erro(this);
                return "Printing error";
            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(PayUpDown.this);
            Log.e("**err", e.toString());
        }
        // Reached after a successful print and also after an exception, so the agent always leaves
        // this screen unless one of the early returns above was taken.
        Intent intent = new Intent(PayUpDown.this, Result.class);
        intent.putExtra("keyR", "34");
        intent.putExtra("typeR", "رفع / خفض وي");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PayUpDown.this.startActivity(intent);
        return "success";
    }


    //getting current date in the format

    public String GetCurrentDate() {
        // Locale.US keeps the pattern and digits independent of the default locale that
        // loadLanguage sets; the output looks like "2024-03-07".
        Date d = new Date();
        long milliseconds = d.getTime() ;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(milliseconds);
    }
    //getting current time in the format

    public String GetCurrentTime() {
        Date d = new Date();
        long milliseconds = d.getTime() ;
        // 24-hour hours and minutes in the US locale, so a quarter past two in the afternoon
        // prints as "14:15".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        return sdf.format(milliseconds);
    }
    //strings reversing

    public String reverse(String s) {
        // Reverses the bytes of the default-charset encoding and decodes them again; for plain
        // ASCII this is an ordinary reversal, e.g. "abc" becomes "cba".
        byte[] b = s.getBytes();
        byte[] reverse = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            reverse[i] = b[b.length - i - 1];
        }
        return new String(reverse);
    }

    //print image

    public void printPhoto(int img) {
        // Decodes the drawable resource and sends the bytes from Utils.decodeBitmap together with
        // the bitmap's width and height. A null bitmap or any exception is only logged, so the
        // caller carries on printing.
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int Height = bmp.getHeight();
                int Width = bmp.getWidth();
                printer.printImage(command, Width, Height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
}
