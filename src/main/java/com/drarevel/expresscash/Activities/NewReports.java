/*
 * Lists an agent's transactions for a date range and reprints the receipt of a chosen one.
 * onCreate loads the saved locale and runs init, which reads the agent id, secret key and date
 * range from the intent. If the device is online, it then posts the range to the reports endpoint
 * and fills a RecyclerView from the reply. Tapping a row reaches click_item, which posts that
 * row's id to the reprint endpoint. The reprint reply is stored in activity fields, and the print
 * routines read those fields afterwards, so rePrint must set them before any print method runs.
 * The saved printer type picks the path: "wireless" prints text straight to the Printer singleton,
 * and "bluetooth" hands off to PrinterUtils, whose printImage callback renders a bitmap and sends
 * it on a background thread.
 */
package com.drarevel.expresscash.Activities;

import android.app.Dialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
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
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.PrinterBluetooth.PrinterUtils;
import com.drarevel.expresscash.PrinterBluetooth.TextUtils;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Info;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.Utils.Utils;
import com.drarevel.expresscash.adapter.adapter_newReports;
import com.drarevel.expresscash.model.ExpensesModel;
import com.drarevel.expresscash.model.New_Report;
import com.drarevel.expresscash.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * The activity is both the adapter's row-click listener (click_item) and PrinterUtils' listener
 * (printImage), and both are registered on it before they can fire.
 */
public class NewReports extends AppCompatActivity implements adapter_newReports.Interface_print, PrinterUtils.InterfacePrinter {
    RecyclerView recyclerView;
    ArrayList<New_Report> newReportArrayList;
    Toolbar toolbar;
    /**
     * userID and token go into every request body as AgentId and SecretKey; datefrom and dateto
     * bound the report and are sent unchanged as From and To.
     */
    String userID, token, dateto, datefrom;
    SharedPreferences preferences;
    Progress progress;
    adapter_newReports adapter_newReports;
    Locale locale;
    /**
     * The wireless path writes text and images directly to this shared printer instance.
     */
    Printer p = Printer.getInstance();
    /**
     * Filled from the reprint response and read later by printReciept2, printReceipt2Exp and
     * generateImage; they keep the last reprinted transaction's values until the next reprint
     * overwrites them.
     */
    String CardSerial, CardOperationNumber, ChargeCode, ServiceName, ServiceId, Amount, NetAfter, numPhone,
            date, Notes, CustomerName = "", InvoiceID = "", dateOp, timeOp, centerName, type;
    private PrinterUtils printerUtils;
    private Bitmap b2;
    private Progress progressPrint;
    /**
     * Set true by the first Bluetooth print; while it is true the background callable returns
     * without sending anything, and nothing in this class sets it back to false.
     */
    private boolean checkIsPrint = false;
    private String[] listData;
    /**
     * 1 makes the print routines output each entry of listData; rePrint resets it to 0 before
     * deciding.
     */
    private int statusPrintList = 0;
    ArrayList<ExpensesModel> arrayListExp;
    /**
     * 0 selects the top-up receipt layout and 1 the card-code layout; rePrint chooses it from
     * whether ChargeCode is the text "null".
     */
    int x;
    /**
     * Created on first use by getSharedQueue and stopped in onDestroy, so both requests of one
     * activity share it.
     */
    private RequestQueue sharedQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout and strings are inflated with the chosen
        // language's resources.
        loadLanguage();
        setContentView(R.layout.activity_new_reports);
        init();
        // When offline only a toast is shown; the list stays empty and nothing retries the load.
        if (AppStatus.getInstance(this.getApplicationContext()).isOnline()) {
            progress.showProgress(true);
            show_reports();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation returns to Home and clears the task, so this screen cannot be
                // reached again with Back.
                Intent intent = new Intent(NewReports.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }

    /**
     * Must run before show_reports and rePrint, since it sets userID, token, the date range,
     * centerName and the printer type that they read.
     */
    private void init() {
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        toolbar = findViewById(R.id.toolbar_new_reportss);
        userID = getIntent().getStringExtra("userID");
        token = getIntent().getStringExtra("token");
        dateto = getIntent().getStringExtra("dateto_new");
        datefrom = getIntent().getStringExtra("datefrom_new");
        // This field keeps the "userinfo" preferences; the local variable of the same name below
        // only shadows it inside this method.
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        recyclerView = findViewById(R.id.recycle_new_reports);
        // The agent's name printed on receipts as the centre name; "0" if none is stored.
        centerName = preferences.getString("userName", "0");
        progress = new Progress(this);
        // English uses the left-pointing arrow; any other code, including the default "ar", uses
        // the right-pointing one for right-to-left layout.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        SharedPreferences preferences = getSharedPreferences("printer_shared", MODE_PRIVATE);
        // A missing setting counts as "wireless", so the direct printer path is the default.
        type = preferences.getString("printerType", "wireless");
    }

    /**
     * Posts the agent id, key and date range to the reports endpoint and, on success, builds the
     * adapter; the progress shown by onCreate is hidden on every reply branch.
     */
    private void show_reports() {
        // Requests go through one shared request queue over the app's SSL socket factory.
        RequestQueue requestQueue = getSharedQueue();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("From", datefrom);
            jsonObject.put("To", dateto);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.hideProgress();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.agent-portal.example/api/Agents/GetAgentNewReports", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without a "Report" array throws here and is handled by the
                            // catch below, which only hides the progress.
                            JSONArray jsonArray = response.getJSONArray("Report");
                            // With no rows only a toast is shown and no adapter is attached.
                            if (jsonArray.length() == 0) {
                                Toast.makeText(NewReports.this, getResources().getString(R.string.no_report), Toast.LENGTH_LONG).show();
                                progress.hideProgress();

                            } else {
                                // Each row must carry all eight keys; getString throws on a
                                // missing one, which abandons the whole list and leaves the
                                // RecyclerView empty.
                                newReportArrayList = new ArrayList<>(jsonArray.length());
                                New_Report new_report;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                    new_report = new New_Report();
                                    new_report.setAmount(jsonObject1.getString("Amount"));
                                    new_report.setCommission(jsonObject1.getString("commission"));
                                    new_report.setNetAfter(jsonObject1.getString("NetAfter"));
                                    new_report.setNetBefore(jsonObject1.getString("NetBefore"));
                                    new_report.setTime(jsonObject1.getString("Time"));
                                    new_report.setNotes(jsonObject1.getString("Notes"));
                                    new_report.setType(jsonObject1.getString("Type"));
                                    new_report.setResellerCreditId(jsonObject1.getString("ResellerCreditId"));
                                    newReportArrayList.add(new_report);
                                }
                                adapter_newReports = new adapter_newReports(newReportArrayList, NewReports.this);
                                // Registering the activity here is what routes a row's print
                                // action to click_item.
                                adapter_newReports.setlistner(NewReports.this);

                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(NewReports.this, LinearLayoutManager.VERTICAL, false);
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(adapter_newReports);
                                progress.hideProgress();


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.hideProgress();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err reports", error.toString());
                // Exact class comparison, so subclasses of these error types fall through to the
                // generic "try again" message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(NewReports.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(NewReports.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(NewReports.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                progress.hideProgress();
            }
        });

        // 20 second socket timeout with a backoff multiplier of 0.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                -1,
                0.0f));

        requestQueue.add(request);

    }

    /**
     * Fetches one transaction's full receipt data by its ResellerCreditId, stores it in the
     * fields, picks a receipt layout and starts printing. note is the row's notes text, which
     * drives the expenses and list layouts.
     */
    public void rePrint(final String resellerCreditId, final String note) {

        RequestQueue requestQueue = getSharedQueue();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ResellerCreditId", resellerCreditId);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.hideProgress();

        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.agent-portal.example/api/MobReports/Reprinting", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            String resp = response.getString("Response");
                            Log.e("** response", resp);

                            // Only "Success" and "Error" are handled; any other Response value
                            // leaves the screen as it is.
                            if (resp.equals("Success")) {
                                JSONObject jsonObject1 = response.getJSONObject("Report");
                                Amount = jsonObject1.getString("Amount");
                                NetAfter = jsonObject1.getString("NetAfter");
                                CustomerName = jsonObject1.getString("CustomerName");
                                CardSerial = jsonObject1.getString("CardSerial");
                                CardOperationNumber = jsonObject1.getString("CardOperationNumber");
                                ChargeCode = jsonObject1.getString("ChargeCode");
                                ServiceName = jsonObject1.getString("ServiceName");
                                ServiceId = jsonObject1.getString("ServiceId");
                                numPhone = jsonObject1.getString("CustometPhone");
                                date = jsonObject1.getString("Time");
                                Notes = jsonObject1.getString("Notes");
                                InvoiceID = jsonObject1.getString("InvoiceId");
                                // Split "date time" at the first space
                                int i = 0;
                                // For "ab cd" the loop stops at index 2, so dateOp becomes "ab"
                                // and the substring below gives timeOp "cd".
                                for (; i < date.length(); i++) {
                                    if (date.charAt(i) == ' ') {
                                        dateOp = date.substring(0, i);
                                        break;
                                    }
                                }
                                if (i >= date.length())
                                    i = 0;

                                timeOp = date.substring(i + 1, date.length());
                                Log.e("** time", timeOp);
                                Log.e("** date", dateOp);

                                // getString returns the text "null" for a JSON null, which is what
                                // marks a transaction without a card code; card transactions get
                                // their service name replaced by a short card label chosen by
                                // keywords in Notes or ServiceName.
                                if (ChargeCode.equals("null"))
                                    x = 0;
                                else {
                                    x = 1;
                                    if (Notes.contains("كروت") && Notes.contains("فودافون"))
                                        ServiceName = "كارت فودافون";
                                    else if (ServiceName.contains("كروت") && (ServiceName.contains("اورانج") || ServiceName.contains("أورانج"))) {
                                        ServiceName = "كارت فودافون";
                                        ServiceName = "كارت اورانج";
                                    } else if (ServiceName.contains("كروت") && ServiceName.contains("اتصالات"))
                                        ServiceName = "كارت اتصالات";
                                    else if (ServiceName.contains("كروت") && (ServiceName.contains("وي") || ServiceName.contains("وى")))
                                        ServiceName = "كارت وي";

                                }

                                Log.e("** x", x + "");
                                // Cleared on every reprint so a list layout from an earlier
                                // transaction does not carry over.
                                statusPrintList = 0;

                                // These three service ids use the expenses receipt, whose extra
                                // lines come from the key:value pairs parsed out of note.
                                if (ServiceId.equals("217") || ServiceId.equals("218") || ServiceId.equals("258")) {

                                    ArrayList<String> lst = new ArrayList<>();
                                    arrayListExp = new ArrayList<>();
                                    ExpensesModel expensesModel;

                                    // Notes hold "key:value" pairs separated by ';'
                                    if (note.contains(";")) {
                                        int x = 0;
                                        for (int i2 = 0; i2 < note.length(); i2++) {
                                            if (note.charAt(i2) == ';') {
                                                lst.add(note.substring(x, i2).replace(';', ' '));
                                                x = i2;
                                            }
                                        }
                                        lst.add(note.substring(x).replace(';', ' '));
                                    } else
                                        lst.add(note);
                                    String key, value;
                                    for (int i1 = 0; i1 < lst.size(); i1++) {
                                        expensesModel = new ExpensesModel();
                                        Log.e("** key", lst.get(i1));
                                        // Entries without a colon are skipped, so a note with no
                                        // pairs yields no extra lines.
                                        if (lst.get(i1).indexOf(':') < 0)
                                            continue;
                                        key = lst.get(i1).substring(0, lst.get(i1).indexOf(':'));
                                        value = lst.get(i1).substring(lst.get(i1).indexOf(':') + 1);
                                        expensesModel.setKey(key);
                                        expensesModel.setValue(value);
                                        arrayListExp.add(expensesModel);
                                    }
                                    // With any printer type other than these two, nothing is
                                    // printed.
                                    if (type.equals("wireless")) {
                                        printReceipt2Exp();

                                    } else if (type.equals("bluetooth"))
                                        printerUtils.setBluetooth();

                                } else if (ServiceName.contains("مصر لتأمينات الحياه")) {
                                    // Any '/' is removed and the note is split on ';'. Setting
                                    // statusPrintList to 1 makes printReciept2 and generateImage
                                    // print each entry, and each reprint sets it back to 0 first.
                                    listData = note.replaceAll("/", "").split(";");
                                    statusPrintList = 1;
                                    if (type.equals("wireless")) {
                                        printReciept2();

                                    } else if (type.equals("bluetooth"))
                                        printerUtils.setBluetooth();
                                } else {
                                    if (type.equals("wireless")) {
                                        printReciept2();

                                    } else if (type.equals("bluetooth"))
                                        printerUtils.setBluetooth();

                                }

                            } else if (resp.equals("Error")) {
                                String message = response.getString("Message");
                                // These two messages mean the session is no longer valid: the
                                // stored token and id are replaced with "x", credit is reset to
                                // "0", and Login opens in a cleared task.
                                if (message.equals("Object Is Nullable") || message.equals("Invalied SecretKey")) {
                                    progress.hideProgress();
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();

                                    Intent intent = new Intent(NewReports.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);

                                } else {
                                    progress.hideProgress();
                                    Toast.makeText(NewReports.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.hideProgress();

                            Log.e("** err json", e.toString());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err reprint", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(NewReports.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(NewReports.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(NewReports.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                progress.hideProgress();
            }
        });

        requestQueue.add(request);

    }

    /**
     * Builds the queue once, with a HurlStack that has no URL rewriter and uses SecureConnection's
     * SSL socket factory for HTTPS.
     */
    private RequestQueue getSharedQueue() {
        if (sharedQueue == null)
            sharedQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        return sharedQueue;
    }

    /**
     * Sets both the JVM default locale and the resources configuration, so formatted text and
     * string lookups follow the saved language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        // "ar" is used when no language has been saved.
        return sharedPreferences.getString("key_lang", "ar");
    }

    /**
     * Prints a text receipt on the direct printer. getPaperStatus 0 means no paper, 1 ready and 2
     * error; any other value, or an exception after the error dialog, still reaches the final
     * "success" return, and callers here ignore the result.
     */
    public String printReciept2() {
        int ret;
        try {
            ret = p.getPaperStatus();
            if (ret == 0) {
                Toast.makeText(this, "لا يوجد ورق بالماكينة", Toast.LENGTH_LONG).show();
                return "No paper";
            } else if (ret == 1) {
                // If the voltage check fails, it returns at once without printing or hiding the
                // progress.
                if (p.voltageCheck()) {
                    String serviceName = ServiceName;
                    printPhoto(R.drawable.logo_mobiwire);

                    p.printText("      " + serviceName, true);
                    // Top-up layout: optional customer name (skipped when "null" or "-"), the
                    // listData lines when statusPrintList is 1, then phone and amount.
                    if (this.x == 0) {

                        if (!CustomerName.equals("null") && !CustomerName.equals("-"))
                            p.printText(CustomerName, true);

                        if (statusPrintList == 1) {
                            for (String str : listData)
                                p.printText(str, true);
                        }

                        p.printText("رقم التليفون : " + numPhone, true);
                        p.printText("قيمة الشحن : " + Amount, true);


                    } else if (this.x == 1) {

                        // Strip dashes and spaces from the card code
                        String chrg = "";
                        // Example: "1234-5678 90" becomes "1234567890"; the field itself is
                        // overwritten, so the Bluetooth renderer sees the compacted code too.
                        for (int i = 0; i < ChargeCode.length(); i++) {
                            if (ChargeCode.charAt(i) != '-' && ChargeCode.charAt(i) != ' ') {
                                chrg = chrg + ChargeCode.charAt(i);
                            }

                        }
                        ChargeCode = chrg;

                        p.printText("رقم الكارت", true);
                        p.printText(ChargeCode, 2);
                        p.printText("الرقم المسلسل : " + CardSerial, true);
                        p.printText("قيمة الشحن : " + Amount, true);
                    }
                    p.printText("--------------------------------", true);

                    // Card receipts print time and date on one line; top-up receipts print them on
                    // separate lines.
                    if (this.x == 1)
                        p.printText("التوقيت : " + timeOp + " " + dateOp, true);
                    else {
                        p.printText("الوقت : " + timeOp, true);
                        p.printText("التاريخ : " + dateOp, true);
                    }

                    // Invoice line is omitted when the server sent a JSON null for InvoiceId.
                    if (!InvoiceID.equals("null"))
                        p.printText("رقم العملية : " + InvoiceID, true);

                    p.printText("اسم المركز : " + centerName, true);

                    p.printText("--------------------------------", true);
                    p.printText("             خدمة العملاء", true);
                    // The phone number and site address are passed through reverse before
                    // printing.
                    p.printText("           " + reverse(Info.phone_print), true);
                    p.printText("         " + reverse("www.agent-portal.example"), true);

                    // Three blank lines feed the paper past the tear bar.
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);
                } else return "Low baterry";
            } else if (ret == 2) {
                Diaolg_erro();
                return "Printing error";
            }
        } catch (Exception exception) {
            Diaolg_erro();
        }
        progress.hideProgress();

        return "success";

    }

    /**
     * Prints the expenses receipt on the direct printer: header, the national id (held in
     * numPhone), one line per parsed pair, amount, invoice, payment time. Errors use the Progress
     * helper's dialog instead of this class's own.
     */
    private String printReceipt2Exp() {
        int ret;
        try {
            ret = p.getPaperStatus();
            if (ret == 0) {
                progress.Diaolg_erro(this);
                return "No paper";
            } else if (ret == 1) {
                if (p.voltageCheck()) {

                    printPhoto(R.drawable.logo_fawry_mobiwire);
                    p.printText("", true);
                    p.printText("          وزارة التربية والتعليم  ", true);
                    p.printText(ServiceName + "  ", true);
                    p.printText("الرقم القومي : " + numPhone, true);

                    // Pairs print in the order they appeared in the note.
                    for (int i = 0; i < arrayListExp.size(); i++)
                        p.printText(arrayListExp.get(i).getKey()+" : "+arrayListExp.get(i).getValue(), true);

                    p.printText("القيمة : " + Amount, true);
                    if (!InvoiceID.equals(""))
                        p.printText("عملية دفع فورية ناجحة برقم " + InvoiceID, true);
                    p.printText("توقيت السداد  " + date, true);
                    p.printText("         باور باي : خدماتي", true);
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);
                    // Unlike printReciept2, this path does not hide the progress indicator.
                    return "success";
                } else return "Low baterry";
            } else if (ret == 2) {
                progress.Diaolg_erro(this);

                return "Printing error";
            }
        } catch (Exception exception) {
            progress.Diaolg_erro(this);

            Log.e("**err", exception.toString());
        }
        return "success";

    }

    /**
     * Decodes a drawable, converts it to printer bytes with Utils.decodeBitmap and sends it with
     * its pixel size; a missing or failing resource is only logged and printing continues.
     */
    public void printPhoto(int id) {
        Bitmap b;
        try {
            b = BitmapFactory.decodeResource(getResources(), id);
            if (null != b) {
                byte[] buffer = Utils.decodeBitmap(b);
                int height = b.getHeight();
                int width = b.getWidth();
                p.printImage(buffer, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    public String GetCurrentDate() {
        Date dNow = new Date();
        // Locale.US keeps ASCII digits regardless of the app's Arabic locale.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        return ft.format(dNow.getTime());
    }

    public String GetCurrentTime() {
        Date dNow = new Date();
        // 24-hour hours and minutes, also with ASCII digits.
        SimpleDateFormat ft = new SimpleDateFormat("HH:mm", Locale.US);

        return ft.format(dNow.getTime());
    }

    // Reverses the string byte by byte
    public String reverse(String input) {
        // getBytes uses the platform default charset; for ASCII text each character is one byte,
        // so "abc" becomes "cba".
        byte[] in = input.getBytes();
        byte[] out = new byte[in.length];

        for (int i = 0; i < in.length; i++) {
            out[i] = in[in.length - i - 1];
        }
        return new String(out);
    }

    /**
     * Shows the print-error dialog with the paid-done text hidden; its exit button closes the
     * dialog and returns to Home in a cleared task.
     */
    private void Diaolg_erro() {

        final Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.diaolg_error_print);
        Button exit_err_print = myDialog.findViewById(R.id.exit_err_print);
        TextView txt_paid_done = myDialog.findViewById(R.id.txt_paid_done);


        txt_paid_done.setVisibility(View.GONE);
        myDialog.show();

        exit_err_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
                Intent intent = new Intent(NewReports.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

    }

    @Override
    public void click_item(String resellerCreditId, String notes) {
        rePrint(resellerCreditId, notes);
    }

    /**
     * Draws the Bluetooth receipt on a bitmap as wide as the newimage drawable and 850 pixels
     * tall, with the header image first and text placed at fixed y offsets in pixels, then
     * converts it to greyscale in b2 and starts printBluetooth.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage() {
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        int width = b.getWidth();

        Bitmap b1 = Bitmap.createBitmap(width, 850, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(b1);
        TextUtils textUtils = new TextUtils(canvas, this);
        textUtils.initCanvas(b1);

        textUtils.drawImage(b1.getWidth());

        // Same service ids as the expenses branch in rePrint, so arrayListExp was filled by that
        // reprint.
        if (ServiceId.equals("217") || ServiceId.equals("218") || ServiceId.equals("258")) {
            textUtils.setTextSize(30);
            textUtils.setTextSize(30);
            textUtils.drawTextCenter("وزارة التربية والتعليم", 170);

            textUtils.drawTextCenter("الدفع الفوري للمصاريف الدراسية", 205);

            textUtils.setTextSize(25);

            textUtils.drawTextRight("الرقم القومي : " + numPhone, 255);

            // With two parsed pairs, they land at 305 and 355, the amount at 405, the invoice at
            // 455 and the payment time at 505.
            int y = 305;
            for (int i = 0; i < arrayListExp.size(); i++) {
                textUtils.drawTextRight(arrayListExp.get(i).getKey() + " : " + arrayListExp.get(i).getValue(), y);
                y = y + 50;

            }
            textUtils.drawTextRight("القيمة : " + Amount, y);
            y = y + 50;
            if (!InvoiceID.equals("")) {
                textUtils.drawTextRight("عملية دفع فورية ناجحة برقم " + InvoiceID, y);
                y = y + 50;
            }
            textUtils.drawTextRight("توقيت السداد  " + date, y);


        } else {
            textUtils.setTextSize(30);
            textUtils.drawTextCenter(ServiceName, 170);

            int y = 220;

            if (this.x == 0) {
                textUtils.setTextSize(25);
                // When a customer name is drawn at 220, y jumps to 270; otherwise the next line
                // starts at 220.
                if (!CustomerName.equals("null") && !CustomerName.equals("-")) {
                    textUtils.drawTextCenter(CustomerName, y);
                    y = 270;
                }
                // List lines are spaced 40 pixels apart, tighter than the 50-pixel spacing of the
                // other lines.
                if (statusPrintList == 1) {
                    for (String str : listData) {
                        textUtils.drawTextRight(str, y);
                        y = y + 40;
                    }
                }

                textUtils.drawTextRight("رقم التليفون : " + numPhone, y);
                y = y + 50;

                if (!InvoiceID.equals("null")) {
                    textUtils.drawTextRight("رقم العملية : " + InvoiceID, y);
                    y = y + 45;

                }

                textUtils.setTextSize(25);
                textUtils.drawTextRight("قيمة الشحن : " + Amount, y);
                y = y + 50;
            } else if (this.x == 1) {
                // Strip dashes and spaces from the card code
                String chrg = "";
                // Same compaction as in printReciept2; after a wireless print the code is already
                // compacted, so repeating it changes nothing.
                for (int i = 0; i < ChargeCode.length(); i++) {
                    if (ChargeCode.charAt(i) != '-' && ChargeCode.charAt(i) != ' ') {
                        chrg = chrg + ChargeCode.charAt(i);
                    }

                }
                ChargeCode = chrg;

                textUtils.setTextSize(25);
                textUtils.drawTextRight("رقم الكارت", y);
                textUtils.setTextSize(40);
                y = y + 45;
                textUtils.drawTextCenter(ChargeCode, y);
                y = y + 45;
                textUtils.setTextSize(25);
                textUtils.drawTextRight("الرقم المسلسل : " + CardSerial, y);
                y = y + 45;

                if (!InvoiceID.equals("null")) {
                    textUtils.drawTextRight("رقم العملية : " + InvoiceID, y);
                    y = y + 45;
                }

                textUtils.setTextSize(45);
                textUtils.drawTextCenter("قيمة الشحن : " + Amount, y);
                y = y + 40;
            }
            // The footer after either layout continues from the running y, so a longer body pushes
            // it down; anything drawn past 850 pixels falls outside the bitmap.
            textUtils.setTextSize(25);

            textUtils.drawTextCenter("-----------------------------------------", y);
            y = y + 40;

            textUtils.drawTextRight("الوقت : " + timeOp, y);
            y = y + 40;

            textUtils.drawTextRight("التاريخ : " + dateOp, y);
            y = y + 40;

            textUtils.drawTextRight("اسم المركز : " + centerName, y);
            y = y + 40;

            textUtils.drawTextCenter("-----------------------------------------", y);
            y = y + 40;

            textUtils.drawTextCenter("خدمة العملاء", y);
            y = y + 40;
            textUtils.drawTextCenter(Info.phone_print, y);
            y = y + 40;

            textUtils.drawTextCenter("www.agent-portal.example", y);
        }

        // b2 is the field the background callable in printBluetooth reads, so it must be set
        // before that call.
        b2 = printerUtils.convertGreyImg(b1);
        printBluetooth();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void printImage() {

        // PrinterUtils calls this through InterfacePrinter; all Bluetooth rendering happens in
        // generateImage.
        generateImage();

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue drops pending requests so their listeners do not touch a destroyed
        // activity.
        super.onDestroy();
        if (sharedQueue != null)
            sharedQueue.stop();
        try {
            // Unbinding throws when the service was never bound, and that case is caught and only
            // logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering throws when the receiver was not registered, so the exception is
            // caught and only logged.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a separate progress, sends b2 on an io thread, then waits 13 seconds before the
     * main-thread callback hides the progress and returns to Home in a cleared task.
     */
    private void printBluetooth() {
        progressPrint = new Progress(this);
        progressPrint.showProgress(true);
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Guard so only one image is ever sent by this activity instance; later calls
                // return straight to the completion callback.
                if (checkIsPrint) {
                    return null;
                } else {
                    checkIsPrint = true;
                    printerUtils.printPicCode(b2);
                    try {
                        Thread.sleep(13000);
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
                        progressPrint.hideProgress();
                        Intent intent = new Intent(NewReports.this, Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });

    }
}
