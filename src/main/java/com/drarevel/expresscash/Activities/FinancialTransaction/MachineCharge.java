/*
 * Collects a machine number, machine type, amount and optional notes. It asks the server what the
 * charge will cost and shows the breakdown in a confirmation dialog. On confirmation it posts the
 * payment and prints a receipt. Control runs from the enquiry button through serviceCost, which
 * builds the dialog with dialog_check and wires its confirm button to pay; pay reads the invoice
 * id and picks a printer by the saved printer type. The wireless path prints text directly through
 * the Printer singleton in printReciept2, while the Bluetooth path starts printerUtils and resumes
 * in the printImage callback, which draws the receipt onto a bitmap and prints it on a background
 * thread. Form values, computed costs and the invoice id live in fields, so later steps reuse what
 * the enquiry captured, and both server replies can clear stored credentials and return to Login.
 */
package com.drarevel.expresscash.Activities.FinancialTransaction;

import android.app.Dialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Implements the printer listener so that printerUtils can call printImage on this activity, which
 * registers itself with setListner during setup.
 */
public class MachineCharge extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    private Toolbar toolbar;
    private EditText editTextNotes, editTextNumMachine, editTextTypeMachine, editTextValue;
    private Button btnEnquiry;
    private TextView textMachineTitle;
    private SharedPreferences preferences;
    /**
     * Form values are copied here when the enquiry starts, so pay and both receipt layouts use the
     * enquiry's figures even if the user edits the fields while the dialog is open.
     */
    private String token,ServiceID = "",amount = "",machineNumber = "",machineType = "",
            notes = "",userID,centerName;
    private RequestQueue requestQueue;
    private Dialog dialog;
    private TextView dialog_service,dialog_comm,dialog_total,diaolg_amont;
    private Button done_dialog,cancle_diaolg;
    /**
     * Filled from the cost reply: serviceCost is the fee, comission the returned commission, and
     * totalAmount the fee plus the entered amount. pay sends the last two, and they are set before
     * the confirm button can be reached.
     */
    private Double serviceCost,comission,totalAmount;
    private Progress progressEnq, progressPay;

    //printer------------------------------------------------
    private PrinterUtils printerUtils;
    private UtilsFunctions utilsFunctions;
    private String type_print;
    private Printer printer = Printer.getInstance();
    private Progress progressPrint, progressDialog;
    /**
     * operationID holds the invoice id of the last successful payment, and machineName is the
     * intent extra that selects the service; both appear on the receipts.
     */
    private String operationID = "", machineName = "";
    /**
     * Set once a Bluetooth print has started, so a later call to printBluetooth in the same
     * activity instance skips printing and only navigates.
     */
    private boolean checkIsPrint = false;
    //------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the saved language's
        // resources.
        loadLanguage();
        setContentView(R.layout.activity_machine_charge);
        init();
        onClick();
    }
    private void init(){
        toolbar = findViewById(R.id.toolbar_fawry);
        editTextNotes = findViewById(R.id.notesMachine);
        editTextNumMachine = findViewById(R.id.numMachine);
        editTextTypeMachine = findViewById(R.id.typeMachine);
        editTextValue = findViewById(R.id.valueMachine);
        btnEnquiry = findViewById(R.id.inq_machine);
        textMachineTitle = findViewById(R.id.machineTitle);
        assign();
    }
    private void assign(){
        //printer--------------------------------------------------------------
        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        progressDialog = new Progress(this);
        //---------------------------------------------------------------------

        progressEnq = new Progress(this);
        progressPay = new Progress(this);
        // One request queue serves both calls, built over an HTTP stack that uses the app's own
        // SSL socket factory; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing preferences fall back to "0". The values are read once here, so a token changed
        // elsewhere while this screen is open is not seen.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        SharedPreferences sharedPreferences = getSharedPreferences("printer_shared", MODE_PRIVATE);
        // The printer type defaults to wireless; pay prints only when the value is exactly
        // wireless or bluetooth.
        type_print = sharedPreferences.getString("printerType", "wireless");
        // English gets the left-facing arrow. Every other language, including the default ar, gets
        // the right-facing one for right-to-left layouts.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        machineName = getIntent().getStringExtra("typeMachine");
        // The extra selects both the service id sent to the server and the title. A name matching
        // neither branch leaves ServiceID empty and the title unchanged.
        if (machineName.equals("fawry")) {
            ServiceID = "164";
            textMachineTitle.setText(getResources().getString(R.string.machineFawry));
        } else if (machineName.equals("aman")) {
            ServiceID = "204";
            textMachineTitle.setText(getResources().getString(R.string.machineAman));
        }
    }
    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MachineCharge.this, Financial_transactions_category.class);
                // Back navigation starts the category screen with these flags rather than simply
                // finishing this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        btnEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Notes are optional and the other three fields must be non-empty. The amount
                    // is not checked to be a number here; it is parsed later, when the cost reply
                    // arrives.
                    if (!editTextNumMachine.getText().toString().isEmpty()
                            && !editTextTypeMachine.getText().toString().isEmpty()
                                && !editTextValue.getText().toString().isEmpty()){
                        progressEnq.showProgress(true);
                        amount = editTextValue.getText().toString();
                        machineNumber = editTextNumMachine.getText().toString();
                        machineType = editTextTypeMachine.getText().toString();
                        notes = editTextNotes.getText().toString();
                        // The enquiry only fetches the cost; nothing is paid until the dialog's
                        // confirm button is pressed.
                        serviceCost(ServiceID);
                    }
                    else {
                        Toast.makeText(MachineCharge.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Posts the user id, amount and service id, with the token in the URL path. It then chooses
     * between logout, a silent stop and the confirmation dialog by whether the reply has a status
     * field.
     */
    public void serviceCost(String ServiceID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("usid", userID);
            jsonObject.put("Amount", amount);
            jsonObject.put("ServiceID", ServiceID);

            String url = "https://agent-services.example/api/servicesapi/getserviceCost/" + token;
            final JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A status field marks an error reply. The token-not-found text
                                // clears the stored token, user id and credit and restarts at
                                // Login in a fresh task; any other status only hides the spinner.
                                if (response.getString("status").equals("tookeen not found")) {
                                    preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(MachineCharge.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    progressEnq.hideProgress();
                                }
                            } catch (JSONException e) {
                                // A successful response carries no "status" field, only the cost data
                                try {
                                    // Example: Cost 5 and amount "100" give totalAmount 105.0. The
                                    // dialog shows 5.0, the commission, 105.0 and 100.0, because
                                    // concatenating a double prints at least one decimal.
                                    serviceCost = response.getDouble("Cost");
                                    comission = response.getDouble("returns");
                                    double amont_get ;
                                    amont_get = Double.parseDouble(amount);
                                    totalAmount = serviceCost + amont_get;
                                    // The dialog is rebuilt on every successful enquiry, so its
                                    // views and listeners are set fresh each time before it is
                                    // shown.
                                    dialog_check();
                                    dialog_comm.setText(""+String.valueOf(comission));
                                    dialog_service.setText(""+String.valueOf(serviceCost));
                                    dialog_total.setText(""+String.valueOf(totalAmount));
                                    diaolg_amont.setText(""+amont_get);
                                    progressEnq.hideProgress();
                                    dialog.show();
                                    done_dialog.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                                                // Disabling the button blocks a second tap while pay
                                                // is in flight; only the Done branch of pay turns it
                                                // back on.
                                                done_dialog.setClickable(false);
                                                progressPay.showProgress(false);
                                                pay();
                                            }else {
                                                Toast.makeText(MachineCharge.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                    cancle_diaolg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                } catch (JSONException e1) {
                                    // A reply that has neither a status nor both cost fields ends
                                    // the enquiry without a message.
                                    progressEnq.hideProgress();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("** err", error.toString());
                    progressEnq.hideProgress();
                    // Only an exact TimeoutError class gets the connection message; every other
                    // failure shows the generic retry text.
                    if(error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(MachineCharge.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(MachineCharge.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();}
                }
            });
            req.setShouldCache(false);
            // 10 s timeout. With a negative retry count, Volley's default policy makes no retry,
            // so a timeout reaches the error listener at once.
            req.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0));
            requestQueue.add(req);
        } catch (JSONException e) {
            e.printStackTrace();
            progressEnq.hideProgress();
        }
    }
    private void dialog_check(){
        dialog = new Dialog(MachineCharge.this);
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
     * Sends the confirmed payment with the values captured at enquiry time. The token goes in the
     * body here as SecretKey, not in the URL as in serviceCost.
     */
    private void pay() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SecretKey", token);
            jsonObject.put("AgentId", userID);
            jsonObject.put("MachineNumber", machineNumber);
            jsonObject.put("Amount", amount);
            // Commission and total are sent as strings built from the doubles, for example "5.0"
            // and "105.0".
            jsonObject.put("Commission",""+comission);
            jsonObject.put("MachineTybe", machineType);
            jsonObject.put("ActualAmount",""+totalAmount);
            jsonObject.put("Note",notes);
            jsonObject.put("ServiceId",ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    "https://agent-services.example/api/FinancialTransactions/MachineManager",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Both keys are read before branching, so a reply lacking either
                                // goes to the catch, which only logs and closes the dialog.
                                String responce = response.getString("Response");
                                String message = response.getString("Message");
                                if (responce.equals("Done")) {
                                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.paiddone),
                                            Toast.LENGTH_SHORT).show();
                                    progressPay.hideProgress();
                                    dialog.cancel();
                                    done_dialog.setClickable(true);

                                    // org.json returns the text "null" for a JSON null, and
                                    // printReciept2 checks for that text before printing the id.
                                    operationID = response.getString("InvoiceId");
                                    // Wireless prints and navigates synchronously here. Bluetooth
                                    // only starts the printer helper, and the receipt is produced
                                    // later in printImage. Any other type prints nothing and stays
                                    // on this screen.
                                    if (type_print.equals("wireless")) printReciept2();
                                    else if (type_print.equals("bluetooth")) printerUtils.setBluetooth();
                                } else if (responce.equals("Error")) {
                                    // These two server messages get the same logout as the
                                    // token-not-found status in serviceCost. Other errors show the
                                    // server's message as it is.
                                    if ((message.equals("Agent Not Found") || message.equals("Invalied SecretKey"))) {
                                        progressPay.hideProgress();
                                        preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
                                        preferences.edit().putString("usertoken", "x").apply();
                                        preferences.edit().putString("userid", "x").apply();
                                        preferences.edit().putString("credit", "0").apply();
                                        Intent intent = new Intent(MachineCharge.this, Login.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(MachineCharge.this, message, Toast.LENGTH_LONG).show();
                                    }
                                    dialog.cancel();
                                } else {
                                    dialog.cancel();
                                }
                                // Runs after every branch that did not throw, so the spinner is
                                // hidden on the Error and unknown-response paths too.
                                progressPay.hideProgress();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dialog.cancel();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("** err", error.toString());
                    progressPay.hideProgress();
                    dialog.cancel();
                    // Server errors get their own message here, unlike the enquiry, which only
                    // separates out timeouts.
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(MachineCharge.this, getResources().getString(R.string.notConnect),
                                Toast.LENGTH_LONG).show();
                    }
                    else if(error.getClass().equals(ServerError.class)) {
                        Toast.makeText(MachineCharge.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(MachineCharge.this, getResources().getString(R.string.try_again),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        // 20 s, twice the enquiry timeout, again with no retry, so Volley does not resend a
        // timed-out payment.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0));
        requestQueue.add(request);
    }
    /**
     * Builds a Locale from the saved code, makes it the default and applies it to the resource
     * configuration that later resource lookups use.
     */
    private void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPref = this.getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Defaults to ar when no language has been saved.
        String code = sharedPref.getString("key_lang", "ar");
        return code;
    }
    //printer====================================================================================================================
    private String printReciept2() {
        // Prints on the built-in printer, then opens the Result screen. Paper status 1 with enough
        // voltage prints and breaks out to navigation. Low voltage returns early without
        // navigating, as do statuses 0 and 2 after an error dialog. Any other status, and any
        // exception after its error dialog, also ends at Result.
        try {
            int status = printer.getPaperStatus();
            switch (status) {
                case 1:
                    if (printer.voltageCheck()) {
                        String datenow = utilsFunctions.getCurrentDate();
                        String timenow = utilsFunctions.getCurrentTime();
                        String machineReceived = machineName;
                        // The logo is printed first so it heads the slip.
                        printPhoto(R.drawable.logo_mobiwire);
                        printer.printText("         " + machineReceived, true);
                        printer.printText(" رقم الماكينة : " + machineNumber, true);
                        printer.printText(" المبلغ : " + amount, true);
                        // Skipped when the invoice id came back as JSON null.
                        if (!operationID.equals("null")) printer.printText(" رقم العملية : " + operationID, true);
                        printer.printText("-------------------------------", true);
                        printer.printText("الوقت                       " + timenow, true);
                        printer.printText("التاريخ                 " + datenow, true);
                        printer.printText("اسم المركز : " + centerName, true);
                        printer.printText("-------------------------------", true);
                        printer.printText("             خدمة العملاء", true);
                        // Phone and website pass through utilsFunctions.reverse before printing,
                        // unlike the Bluetooth layout, which draws them unchanged.
                        printer.printText("           " + utilsFunctions.reverse(Info.phone_print), true);
                        printer.printText("         " + utilsFunctions.reverse("www.agent-support.example"), true);
                        // Three blank lines end the slip with empty feed after the website.
                        printer.printText("", true);
                        printer.printText("", true);
                        printer.printText("", true);
                        break;
                    } else return "Low baterry";
                case 0:
                    progressDialog.Diaolg_erro(this);
                    return "No paper";
                case 2:
                    progressDialog.Diaolg_erro(this);
                    return "Printing error";
                default:
                    break;
            }
        } catch (Exception ex) {
            progressDialog.Diaolg_erro(this);
        }
        // Reached after a completed print, and also after an unknown status or a caught exception.
        Intent intent = new Intent(MachineCharge.this, Result.class);
        intent.putExtra("keyR", ServiceID);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }


    /**
     * Decodes the drawable, converts it with Utils.decodeBitmap and prints it at the bitmap's own
     * width and height. A resource that fails to decode is logged and skipped, so text printing
     * continues after it.
     */
    public void printPhoto(int resourceId) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), resourceId);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width = bmp.getWidth();
                printer.printImage(command, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
    //=============================Bluetooth =================================================================================

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage(){

        // Draws the Bluetooth receipt onto a blank bitmap as wide as the newimage drawable, then
        // greys it and prints it. Text rows sit at fixed y positions from 170 to 650, 40 to 50 px
        // apart, so every row fits inside the 700 px height, and the top 170 px carry no text.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        int w = bmp.getWidth();
        // ARGB_4444 uses two bytes per pixel, half the memory of ARGB_8888 for the same size.
        Bitmap.Config conf = Bitmap.Config.ARGB_4444;
        // The width follows the newimage resource. The height is fixed at 700 px.
        Bitmap bmp2 = Bitmap.createBitmap(w, 700, conf); // this creates a MUTABLE bitmap
        Canvas canvas = new Canvas(bmp2);

        // The local variable reuses the class name TextUtils, so the calls below go to this
        // instance.
        TextUtils TextUtils = new TextUtils(canvas,MachineCharge.this);
        TextUtils.initCanvas(bmp2);
        TextUtils.drawImage(bmp2.getWidth());

        String datenow = utilsFunctions.getCurrentDate();
        String timenow = utilsFunctions.getCurrentTime();
        String machine = machineName;

        TextUtils.setTextSize(30);
        TextUtils.drawTextCenter(machine,170);
        TextUtils.setTextSize(25);
        TextUtils.drawTextRight("رقم الماكينة : " + machineNumber,220);
        TextUtils.drawTextRight("قيمة المبلغ : " + amount,270);
        // Unlike the wireless slip, this layout shows the total cost and leaves out the invoice
        // id.
        TextUtils.drawTextRight("اجمالي التكلفة : " + totalAmount,320);

        TextUtils.drawTextCenter("-----------------------------------------",370);
        TextUtils.drawTextRight("الوقت : " + timenow,410);
        TextUtils.drawTextRight("التاريخ : " + datenow,450);
        TextUtils.drawTextRight("اسم المركز : " + centerName,490);

        TextUtils.drawTextCenter("-----------------------------------------",530);
        TextUtils.drawTextCenter("خدمة العملاء",570);
        TextUtils.drawTextCenter(Info.phone_print,610);
        TextUtils.drawTextCenter("www.agent-support.example",650);

        // The grey conversion happens here on the calling thread; only the print itself moves to a
        // background thread.
        printBluetooth(printerUtils.convertGreyImg(bmp2));
    }

    private void printBluetooth(Bitmap bmp2) {
        // The print and a fixed wait run on an io thread. The main thread resumes only after both,
        // hides the print spinner and opens Result.
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The flag is set before printing and is not cleared anywhere in this class, so
                // within one activity instance only the first call prints.
                if (!checkIsPrint) {
                    checkIsPrint = true;
                    printerUtils.printPicCode(bmp2);
                    try {
                        // The fixed 12 s wait keeps the spinner up and this screen open after the
                        // print call returns.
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

                        // progressPrint is created in printImage, so this path relies on
                        // printImage having run first, as it does when generateImage is reached
                        // from there.
                        progressPrint.hideProgress();
                        Intent intent = new Intent(MachineCharge.this, Result.class);
                        intent.putExtra("keyR", ServiceID);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                }
            });
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void printImage() {
        // The spinner is created here rather than at setup; printBluetooth hides it once printing
        // and the wait are over.
        progressPrint = new Progress(this);
        progressPrint.showProgress(true);
        generateImage();
    }

    @Override
    protected void onDestroy() {
        // Unbind service
        super.onDestroy();
        // Stopping the queue ends its dispatching, so no further queued requests are processed for
        // this activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        try {
            // unbindService throws if the connection was never bound, for example after a wireless
            // print, so the call is wrapped and the exception logged.
            this.unbindService(PrinterUtils.conn);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws when the receiver is not registered, so the exception is
        // caught and only logged.
        try {this.unregisterReceiver(PrinterUtils.myDevice);}catch (Exception e){e.printStackTrace();}
    }
}
