/*
 * Runs a mobile-wallet payment screen: it checks a phone number and amount, asks the server for
 * the service cost, shows a confirmation dialog, and then submits the payment. The click handler
 * leads to serviceCost, the confirm button calls pay, and a "Done" reply sends control to a
 * printer path chosen by a saved preference. The wireless path prints line by line through the
 * Printer singleton. The Bluetooth path goes through PrinterUtils, which calls back into
 * printImage to draw a receipt bitmap and send it off a background thread. Both paths end on the
 * Result screen with key "12". Amount, phone, cost, commission, total and invoice id are kept in
 * fields, so the cost lookup must succeed before pay or any receipt builder reads them.
 */
package com.drarevel.expresscash.Activities.FinancialTransaction;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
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

/**
 * Registered as the PrinterUtils listener in assign, so PrinterUtils can call printImage once a
 * Bluetooth printer is ready.
 */
public class Financial_transaction extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    /**
     * Endpoint for submitting the payment itself; the cost lookup in serviceCost uses a separate
     * address with the token in its path.
     */
    private static final String BASE_URL = "https://backend.example/api/FinancialTransactions/Add";
    private TextView title;
    private Toolbar toolbar;
    private TextView num;
    private TextView v_amount;
    private Button pay;
    /**
     * Kept as the raw text typed by the user; it goes to both requests as a string and is parsed
     * to a double only when the total is computed.
     */
    private String amount;
    private Progress progress;
    private String token;
    private String userID;
    /**
     * Fee returned by the cost lookup under "Cost"; it is added to the amount to form totalAmount.
     */
    private Double serviceCost;
    private String serviceID;
    private TextView dialog_comm;
    private TextView dialog_service;
    private TextView dialog_total;
    /**
     * Read from the "returns" field of the cost lookup and sent back to the server as "Commission"
     * in pay.
     */
    private Double comission;
    private Dialog dialog;
    private Button done_dialog;
    private Button cancle_diaolg;
    private String phoneNum;
    private SharedPreferences preferences;
    private TextView diaolg_amont;
    /**
     * Amount plus service cost, sent to the server as "Amount", while the typed value goes as
     * "ActualAmount".
     */
    private Double totalAmount;
    private Printer printer = Printer.getInstance();
    private UtilsFunctions utilsFunctions;
    /**
     * Filled from "InvoiceId" only after a successful payment, and printed on the wireless
     * receipt.
     */
    private String operationID = "";
    private PrinterUtils printerUtils;
    private Progress progressPrint;
    /**
     * Set once printBluetooth starts printing and never cleared, so this activity instance sends
     * at most one Bluetooth print job.
     */
    private boolean checkIsPrint = false;
    /**
     * Either "wireless" (the default) or "bluetooth", read in assign and checked after a
     * successful payment to pick the print path.
     */
    private String type_print;
    private RequestQueue requestQueue;

    /**
     * Builds the queue lazily on first use, so serviceCost and pay share one queue whose HTTP
     * stack uses the app's SSL socket factory. onDestroy stops it only if it was ever created.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        }
        return requestQueue;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with strings and resources for the
        // saved language.
        loadLanguage();
        setContentView(R.layout.activity_financial_transaction);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_bill_fin_pay);
        num = findViewById(R.id.mobile_fin);
        v_amount = findViewById(R.id.amount_fin);
        pay = findViewById(R.id.pay_fin);
        title = findViewById(R.id.toolbar_title_fin);
        progress = new Progress(this);
        assign();
    }

    /**
     * The intent must carry "keyFinancial", because a switch on a null String throws
     * NullPointerException; a serviceID is also expected, since it is sent to the server as is.
     */
    private void assign() {
        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        String key = getIntent().getStringExtra("keyFinancial");
        serviceID = getIntent().getStringExtra("serviceID");
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Missing credentials fall back to "0"; a rejected token is later overwritten with "x" by
        // the logout branches.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        SharedPreferences preferences1 = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        type_print = preferences1.getString("printerType", "wireless");


        // Any code other than "en", including the default "ar", gets the right-pointing arrow.
        String lang = getLangCode();
        if (lang.equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }


        // Keys "1" to "3" pick the wallet name shown in the toolbar; any other key leaves the
        // layout's default title, which later appears on the receipts.
        switch (key) {
            case "1":
                title.setText(getResources().getString(R.string.orange_mone));
                break;
            case "2":
                title.setText(getResources().getString(R.string.vodafone_cash));
                break;
            case "3":
                title.setText(getResources().getString(R.string.etisalt_cash));
                break;
        }
    }


    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Financial_transaction.this, Financial_transactions_category.class);
                // CLEAR_TASK without NEW_TASK may not clear the task, so this mainly brings the
                // category screen forward.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        pay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        view.animate().alpha(0.4f).setDuration(100).start();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        view.animate().alpha(1f).setDuration(100).start();
                    }
                    default: {
                        view.setAlpha(1f);
                    }
                }
                // Returning false leaves the touch unconsumed, so the click listener below still
                // fires after this fade feedback.
                return false;
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                view.animate().alpha(0.4f).setDuration(100).start();
                final Handler handler = new Handler();
                // The 100 ms delay lets the fade-out play before the checks run; the view's alpha
                // is restored at the start of the runnable.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.animate().alpha(1f).setDuration(100).start();
                        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                            if (!num.getText().toString().isEmpty() && !v_amount.getText().toString().isEmpty()) {
                                // The phone number must be exactly 11 characters; for example, a
                                // 10-digit entry gets the length toast and no request is sent.
                                if (num.getText().toString().length() != 11) {
                                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.num_11), Toast.LENGTH_LONG).show();
                                } else {
                                    phoneNum = num.getText().toString();
                                    amount = v_amount.getText().toString();
                                    // The progress shown here is hidden by every outcome of
                                    // serviceCost: the success branch, the error listener, and
                                    // each catch block.
                                    progress.showProgress(false);
                                    serviceCost(serviceID);
                                }

                            } else {
                                Toast.makeText(Financial_transaction.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * Builds a fresh dialog and looks up its views each time it is called, so serviceCost must
     * call it before writing to the dialog fields, which are null until then.
     */
    private void dialog_check() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_financial_transaction);
        done_dialog = dialog.findViewById(R.id.yes_fin);
        cancle_diaolg = dialog.findViewById(R.id.no_fin);
        diaolg_amont = dialog.findViewById(R.id.fin_amount);
        dialog_comm = dialog.findViewById(R.id.fin_commision);
        dialog_service = dialog.findViewById(R.id.fin_service);
        dialog_total = dialog.findViewById(R.id.total_fin);
    }

    /**
     * Posts user id, amount and service id, with the token in the URL path. A reply with a
     * "status" field is either a rejected token or some other message that only hides the
     * progress. A reply without "status" makes getString throw, and the catch block reads the cost
     * data from that same reply instead.
     */
    public void serviceCost(final String servid) {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("usid", userID);
            obj.put("Amount", amount);
            obj.put("ServiceID", servid);
            RequestQueue requestQueue = getRequestQueue();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/api/servicesapi/getserviceCost/" + token, obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String error = response.getString("status");
                        // A rejected token clears the stored credentials and credit and restarts
                        // the app at Login with the back stack cleared. The progress dialog is not
                        // hidden on this branch.
                        if (error.equals("tookeen not found")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(Financial_transaction.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            progress.hideProgress();
                        }
                    } catch (JSONException e) {
                        // no "status" field: the response carries the cost data
                        try {
                            serviceCost = response.getDouble("Cost");
                            comission = response.getDouble("returns");
                            double am = Double.parseDouble(amount);
                            // For example, an amount of "100" and a Cost of 2.5 give a total of
                            // 102.5, which the dialog shows next to the commission and the fee.
                            totalAmount = serviceCost + am;

                            dialog_check();
                            dialog_comm.setText("" + String.valueOf(comission));
                            dialog_service.setText("" + String.valueOf(serviceCost));
                            dialog_total.setText("" + String.valueOf(totalAmount));
                            diaolg_amont.setText("" + am);

                            progress.hideProgress();
                            dialog.show();


                            done_dialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Disabling the button before dismissing stops a second tap
                                    // from starting a second payment.
                                    view.setEnabled(false);
                                    dialog.dismiss();
                                    pay(servid);
                                }
                            });

                            cancle_diaolg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();

                                }
                            });


                        } catch (JSONException ee) {
                            progress.hideProgress();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.hideProgress();
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Financial_transaction.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            });
            jsonObjectRequest.setShouldCache(false);
            // 10 second timeout; with a negative retry count, Volley's DefaultRetryPolicy gives up
            // on the first timeout instead of resending.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0.0f));
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e1) {
            e1.printStackTrace();
            progress.hideProgress();
        }
    }


    /**
     * Sends the confirmed payment, using the fields filled by serviceCost and the click handler.
     * The server answers with "Response" and "Message". "Done" leads to printing. "Error" is split
     * by the message into logout, low credit, or a toast showing the raw message. Any other value
     * is shown as a toast.
     */
    private void pay(String id) {
        progress.showProgress(false);
        RequestQueue requestQueue = getRequestQueue();
        JSONObject obj = new JSONObject();
        try {
            obj.put("SecretKey", token);
            obj.put("AgentId", userID);
            obj.put("Mobile", phoneNum);
            // Amount carries the fee-inclusive total, and ActualAmount carries the user's typed
            // figure.
            obj.put("Amount", totalAmount);
            obj.put("Commission", comission);
            obj.put("ServiceId", id);
            obj.put("ActualAmount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.hideProgress();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, BASE_URL, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Both keys are read before branching, so a reply missing either one lands in
                    // the catch block and only hides the progress.
                    String res = response.getString("Response");
                    String code = response.getString("Message");
                    if (res.equals("Done")) {
                        operationID = response.getString("InvoiceId");
                        progress.hideProgress();
                        Toast.makeText(Financial_transaction.this, getResources().getString(R.string.paiddone), Toast.LENGTH_LONG).show();
                        // If the printer type is neither value, nothing is printed and the screen
                        // stays open after the success toast.
                        if (type_print.equals("wireless")) {
                            printReciept2();
                        } else if (type_print.equals("bluetooth")) {
                            // This only starts the Bluetooth setup; the receipt is drawn later,
                            // when PrinterUtils calls printImage on this activity.
                            printerUtils.setBluetooth();

                        }
                    } else {
                        if (res.equals("Error")) {
                            // These two messages mean the agent's credentials are invalid, so they
                            // get the same logout as in serviceCost.
                            if (code.equals("Agent Not Found") || code.equals("Invalied SecretKey")) {
                                progress.hideProgress();
                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent intent = new Intent(Financial_transaction.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (code.equals("NotEnoughtCreditMsg")) {
                                progress.hideProgress();
                                Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notenough_credit), Toast.LENGTH_LONG).show();
                            } else {
                                progress.hideProgress();
                                Toast.makeText(Financial_transaction.this, code, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            progress.hideProgress();
                            Toast.makeText(Financial_transaction.this, res, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.hideProgress();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        jsonObjectRequest.setShouldCache(false);
        // 20 second timeout for the payment itself, again with no automatic resend, so a payment
        // that times out is not submitted twice by Volley.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }


    private void loadLanguage() {
        String languageToLoad = getLangCode();
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Changes the activity's resources to the saved language; the default locale is also
        // changed for the whole process.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Arabic is the fallback when no language has been saved.
        String code = preferences.getString("key_lang", "ar");
        return code;
    }

    /**
     * Checks the printer before printing. A status of 0 or 2 shows the PaidDone dialog and returns
     * early. A low voltage returns with no dialog and no navigation. A status of 1 with enough
     * voltage prints the receipt and then opens Result. Any other status skips printing and goes
     * straight to Result. The returned text is ignored by pay.
     */
    public String printReciept2() {
        try {
            int status = printer.getPaperStatus();
            switch (status) {
                case 0:
                    PaidDone();
                    return "No paper";
                case 1:
                    // the printer is normal

                    boolean voltage = printer.voltageCheck();
                    if (!voltage) {
                        return "Low baterry";
                    }
                    String date = utilsFunctions.getCurrentDate();
                    String time = utilsFunctions.getCurrentTime();

                    printPhoto(R.drawable.logo_mobiwire);
                    // The title is the wallet name set in assign, so the receipt names the same
                    // service as the toolbar.
                    printer.printText("             " + title.getText().toString(), true);
                    printer.printText("رقم التليفون            " + phoneNum, true);
                    printer.printText("قيمة المبلغ : " + amount, true);
                    printer.printText("تكلفة الخدمة : " + serviceCost, true);
                    printer.printText("اجمالي التكلفة :" + totalAmount, true);
                    printer.printText(" رقم العملية : " + operationID, true);
                    printer.printText("--------------------------------", true);
                    printer.printText("الوقت                        " + time, true);
                    printer.printText("التاريخ                  " + date, true);
                    printer.printText("--------------------------------", true);
                    printer.printText("             خدمة العملاء", true);

                    // The customer-service phone and the site text are passed through reverse
                    // before printing, unlike the other receipt lines.
                    printer.printText("           " + reverse(Info.phone_print), true);
                    printer.printText("         " + reverse("www.agent-portal.example"), true);

                    // The three blank lines feed paper so the receipt clears the printer before it
                    // is torn off.
                    printer.printText("", true);
                    printer.printText("", true);
                    printer.printText("", true);

                    break;
                case 2:
                    PaidDone();
                    return "Printing error";
            }
        } catch (Exception e) {
            // After an exception, the dialog is shown and control still falls through to open
            // Result below.
            PaidDone();
        }

        Intent intent = new Intent(Financial_transaction.this, Result.class);
        intent.putExtra("keyR", "12");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";


    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();
                printer.printImage(command, w, h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Reverses the bytes of the text in the platform's default charset and decodes them again. For
     * ASCII text such as "123", the result is "321".
     */
    public String reverse(String source) {
        byte[] bytes = source.getBytes();
        byte[] bb = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            bb[i] = bytes[bytes.length - i - 1];
        }
        return new String(bb);
    }


    /**
     * Used when the payment went through but the receipt could not be printed; the exit button
     * returns to the category screen instead of Result.
     */
    private void PaidDone() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Financial_transaction.this)
                .setTitle(getResources().getString(R.string.Financial_transactions) + " " + title.getText())
                .setMessage(getResources().getString(R.string.paiddone))
                .setPositiveButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Financial_transaction.this, Financial_transactions_category.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
        builder.create();
        builder.show();

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage() {

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.
                newimage);
        int height = 700;
        int width = bitmap.getWidth();

        Bitmap bitmap_for = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap_for);
        TextUtils utils = new TextUtils(canvas, this);
        utils.initCanvas(bitmap_for);
        utils.drawImage(bitmap.getWidth());


        String date = utilsFunctions.getCurrentDate();
        String time = utilsFunctions.getCurrentTime();
        String titleServiec = title.getText().toString();

        utils.setTextSize(30);
        utils.drawTextCenter(titleServiec, 170);

        utils.setTextSize(25);
        // The rows are drawn at fixed y positions from this base: phone at 220, amount at 270,
        // total at 320, a rule at 370, time at 410, date at 450, another rule at 490, then the
        // service text, phone and site at 530, 570 and 610. All of these fit within the 700 px
        // height.
        int offaLine1 = 220;

        utils.drawTextRight("رقم التليفون : " + phoneNum, (offaLine1 + 0));
        utils.drawTextRight("قيمة المبلغ : " + amount, (offaLine1 + 50));
        utils.drawTextRight("اجمالي التكلفة : " + totalAmount, (offaLine1 + 100));

        utils.drawTextCenter("-----------------------------------------", (offaLine1 + 150));
        utils.drawTextRight("الوقت : " + time, (offaLine1 + 190));
        utils.drawTextRight("التاريخ : " + date, (offaLine1 + 230));

        utils.drawTextCenter("-----------------------------------------", (offaLine1 + 270));
        utils.drawTextCenter("خدمة العملاء", (offaLine1 + 310));

        utils.drawTextCenter(Info.phone_print, (offaLine1 + 350));


        utils.drawTextCenter("www.agent-portal.example", (offaLine1 + 390));

        Bitmap grayBitmap = printerUtils.convertGreyImg(bitmap_for);

        printBluetooth(grayBitmap);

    }


    /**
     * Prints on an RxJava io thread and then hands back to the main thread. The 12 second sleep
     * keeps the progress dialog up while the printer works, and Result opens only after it. If a
     * print already ran, the callable returns at once, but Result is still opened.
     */
    private void printBluetooth(final Bitmap bitmap) {

        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!checkIsPrint) {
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
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // progressPrint exists here because printImage creates it before calling
                        // generateImage.
                        progressPrint.hideProgress();
                        Intent intent = new Intent(Financial_transaction.this, Result.class);
                        intent.putExtra("keyR", "12");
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
        // Stopping the shared queue drops pending requests, so their callbacks do not run against
        // a destroyed activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        try {
            // unbindService throws IllegalArgumentException when the connection was never bound,
            // for example on the wireless path, so the call is wrapped.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws if the receiver was not registered, for example when no
            // Bluetooth print was started, so the exception is caught and logged.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
