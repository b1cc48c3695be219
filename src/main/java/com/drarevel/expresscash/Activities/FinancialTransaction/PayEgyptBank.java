/*
 * Collects a customer's name, amount, phone and national ID, asks the server what service 79
 * costs, submits the payment and then prints a receipt. A click on pay runs serviceCost, and its
 * success callback stores the cost, commission and total in fields before calling pay. When pay
 * gets "Done", the saved printer type picks the next step: printReciept2 for the built-in printer
 * or printProcess for a paired Bluetooth printer. The Bluetooth path is asynchronous: printProcess
 * opens a connection, and mHandler reacts to its status messages by calling printReciept once
 * connected. A session rejection from either server call overwrites the saved token and user id
 * and sends the user to Login.
 */
package com.drarevel.expresscash.Activities.FinancialTransaction;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import com.drarevel.expresscash.Activities.Home;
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
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state, session values and receipt labels are kept in fields because the network callbacks,
 * both printing methods and mHandler read them after onCreate has returned.
 */
public class PayEgyptBank extends AppCompatActivity {
   /**
    * Built in assign with a custom HurlStack. Only pay posts to it, and onDestroy stops it.
    */
   RequestQueue requestQueue;
   EditText edit_name;
   EditText edit_amount;
   EditText edit_phone;
    EditText edit_national;
    Button btn_pay;
    SharedPreferences preferences;
    String token;
    String userID;
    String credit;
    Toolbar toolbar;
    String centerName="";
    private BluetoothAdapter bAdapter;

    /**
     * One Progress instance is shared by every step, so each callback that ends a step must hide
     * it.
     */
    Progress progressDialog;
    private BluetoothDevice bDevice;
    /**
     * bD, address and name are ten-slot arrays filled by printProcess. Slot i of name and slot i
     * of bD describe the same matching device, which lets the picker map a clicked row back to its
     * device.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];

    /**
     * Arabic row labels for the Bluetooth receipt. assign sets them and printReciept draws each
     * one beside its value.
     */
    String valueCh;
    String totalach;
    String ph;
    private AlertDialog alertDialog;
    String header="";
    String time;
    String date;
    private String[] address = new String[10];
    private String[] name = new String[10];
    private String[] dialogList;
    DecimalFormat dec = new DecimalFormat("#0.000");

    private BluetoothPrinter mPrinter = null;
    /**
     * Single shared instance for the built-in printer, used by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    /**
     * Holds the saved printer kind. pay compares it with "wireless" and "bluetooth", and any other
     * value skips printing entirely.
     */
    String type = "";

    /**
     * Filled from the cost reply before pay is called. totalAmount is the cost plus the entered
     * amount, and both receipts print it.
     */
    Double serviceCost;
    Double comission;
    Double totalAmount;

    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadLanguage must run before setContentView so the layout and its strings resolve in the
        // saved language. init then finds the views and loads the session values that the
        // listeners set up in onClick depend on.
        loadLanguage();
        setContentView(R.layout.activity_pay_egypt_bank);
        init();
        onClick();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatchers of the queue that pay uses. The separate queue created in
        // serviceCost is stopped inside its own callbacks.
        requestQueue.stop();
    }

    private void init() {

        toolbar = findViewById(R.id.toolbar_egy);
        edit_name=findViewById(R.id.name_egy);
        edit_amount=findViewById(R.id.amount_egy);
        edit_phone=findViewById(R.id.phone_egy);
        edit_national=findViewById(R.id.nationalID_egy);
        btn_pay=findViewById(R.id.pay_egy);
        // assign reads the toolbar and the session preferences, so it runs after the views above
        // are found.
        assign();
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent home_activity = new Intent(PayEgyptBank.this, Home.class);
                // Returns to Home with the existing activities above it and the task cleared.
                home_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(home_activity);
            }
        });

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Connectivity is checked first, then all four fields must be non-empty. Only then
                // is the progress shown and the cost request started with service id "79", the
                // same id later handed to Result as keyR.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                    if (!edit_amount.getText().toString().isEmpty() && !edit_name.getText().toString().isEmpty() &&
                            !edit_national.getText().toString().isEmpty() && ! edit_phone.getText().toString().isEmpty()) {
                        progressDialog.showProgress(false);
                        serviceCost("79", edit_amount.getText().toString());
                    } else
                        Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.fill_all_f),Toast.LENGTH_SHORT).show();

                } else
                    Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.notConnect_internet),Toast.LENGTH_SHORT).show();

            }
        });

    }


    /**
     * Posts the user id, amount and service id to the cost endpoint, with the session token
     * appended to the path, on a fresh queue of its own. A reply that has a "status" field is
     * treated as an error report; a reply without one is read as the cost data. For example,
     * amount "100" with Cost 5.0 gives totalAmount 105.0, which pay sends as "105.0", and the
     * "returns" value goes to pay as the commission.
     */
    public void serviceCost(final String servid, final String amount) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("usid", userID);
            jsonBody.put("Amount", amount);
            jsonBody.put("ServiceID", servid);
            RequestQueue requestQueue = Volley.newRequestQueue(PayEgyptBank.this);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://paysvc.example/api/servicesapi/getserviceCost/" + token, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // This queue carries only this one request, so it is stopped as soon
                            // as the reply arrives.
                            requestQueue.stop();
                            try {
                                String status = response.getString("status");
                                // The status text is compared verbatim with what the server sends.
                                // On a match the stored token and user id become "x" and credit
                                // "0", and the task is cleared to Login.
                                if (status.equals("tookeen not found")) {
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent a = new Intent(PayEgyptBank.this, Login.class);
                                    a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(a);
                                } else {
                                    // Any other status only hides the progress and shows no
                                    // message.
                                    progressDialog.hideProgress();
                                }
                            } catch (JSONException e1) {
                                // no "status" field: the response carries the cost data
                                try {
                                    serviceCost = response.getDouble("Cost");
                                    comission = response.getDouble("returns");
                                    // Amount text that is not a number throws
                                    // NumberFormatException here. The catch below hides the
                                    // progress and the flow ends without calling pay.
                                    double x = Double.parseDouble(amount);
                                    totalAmount = serviceCost + x;

                                    Log.e("** service id", servid);
                                    Log.e("** service cost", serviceCost + "");
                                    Log.e("** commision ", comission + "");
                                    Log.e("** total amount", totalAmount + "");
                                    // The form fields are read again at this point, so pay sends
                                    // whatever they hold now. The total, however, was computed
                                    // from the amount captured at click time.
                                    pay(edit_phone.getText().toString(), edit_name.getText().toString(), edit_national.getText().toString(),
                                            edit_amount.getText().toString(), totalAmount + "", comission + "");

                                } catch (JSONException | NumberFormatException e2) {
                                    Log.e("** err json", e2.toString());
                                    progressDialog.hideProgress();

                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    progressDialog.hideProgress();
                    // A timeout gets its own message; every other Volley error gets the generic
                    // retry message.
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.notConnect),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.try_again),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
            request.setShouldCache(false);
            // A 10 s timeout with a negative retry count and zero backoff means Volley makes one
            // attempt and does not retry after a timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    -1,
                    0.0F));
            requestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.hideProgress();

        }
    }


    private void assign() {

        toolbar = findViewById(R.id.toolbar_egy);
        // The field queue sends its requests through a HurlStack that uses the socket factory from
        // SecureConnection.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing values default to "0". The token is appended to the cost URL and sent by pay as
        // SecretKey, so both calls carry whatever is stored here.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = preferences.getString("credit", "0");
        centerName = preferences.getString("userName", "0");
        progressDialog = new Progress(PayEgyptBank.this);

        // Chooses the back arrow's direction from the language code. Codes other than "en" and
        // "ar" get no navigation icon from this code.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else if(getLangCode().equals("ar"))
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        Log.e("***id***", userID);

        // Defaults to "wireless", so without a saved choice the built-in printer path in
        // printReciept2 is used.
        type= getSharedPreferences("printer_shared",MODE_PRIVATE).getString("printerType","wireless");
        date="التاريخ";
        time="الوقت";
        ph="الرقم";
        valueCh="قيمة الفاتورة";
        totalach="اجمالي التكلفة";
        header="بايسرف للدفع الالكترونى";
    }

    /**
     * Posts the payment with the session token as SecretKey, the user id as AgentId and x as the
     * phone number. The reply's "Response" decides the outcome: "Done" prints, "Error" with the
     * invalid-key message logs out, and anything else shows the server's Message. Both keys must
     * be present, because a missing one throws before any branch runs and ends in the generic
     * retry toast.
     */
    private void pay (String x, String customerName, String nationalNumber, String amount, String actualAmount, String commission) {
        JSONObject body = new JSONObject();
        try {
            body.put("CustomerName", customerName);
            body.put("SecretKey", token);
            body.put("AgentId", userID);
            body.put("Phone", x);
            body.put("Amount", amount);
            body.put("Commission", commission);
            body.put("NationalNumber", nationalNumber);
            body.put("ActualAmount", actualAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike serviceCost, this request goes through the field queue built in assign, and that
        // queue is not stopped after the reply.
        JsonObjectRequest r = new JsonObjectRequest(Request.Method.POST, "https://paysvc.example/api/BankEgypt/Add",
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** response ", response.toString());
                            String response2 = response.getString("Response");
                            String message = response.getString("Message");

                            if (response2.equals("Done")) {
                                Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                // The progress is hidden before printing; printProcess shows it
                                // again while the Bluetooth picker is in use.
                                progressDialog.hideProgress();

                                // A type other than these two prints nothing and leaves the user
                                // on this form.
                                if (type.equals("wireless"))
                                    printReciept2();
                                else if (type.equals("bluetooth"))
                                    printProcess();
                            } else if (response2.equals("Error")) {
                                // Same logout as in serviceCost: the token and user id become "x",
                                // credit becomes "0", and Login starts in a new, cleared task.
                                if (message.equals("Invalied SecretKey")) {
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent a = new Intent(PayEgyptBank.this, Login.class);
                                    a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(a);
                                } else {
                                    Toast.makeText(PayEgyptBank.this, message, Toast.LENGTH_LONG).show();
                                    progressDialog.hideProgress();

                                }

                            } else {
                                Toast.makeText(PayEgyptBank.this, message, Toast.LENGTH_LONG).show();
                                progressDialog.hideProgress();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** err json", e.toString());
                            progressDialog.hideProgress();
                            Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.hideProgress();
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.notConnect),
                                    Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.err_try),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.try_again),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // Same single-attempt policy as the cost call, but with a 30 s timeout for the payment
        // itself.
        r.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                0.0F));
        requestQueue.add(r);
    }

    private void loadLanguage() {
        // Sets both the JVM default locale and the resource configuration, so later resource
        // lookups and locale-default formatting follow the saved code.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences pref = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        String code = pref.getString("key_lang", "ar");
        Log.e("**code", code);
        return code;

    }


    /**
     * Prints on the built-in printer and then opens Result. A paper status of 0 or 2 shows the
     * error dialog and returns without opening Result. Status 1 checks the battery and prints, and
     * any other status prints nothing but still opens Result. A failed voltage check returns with
     * no dialog and no Result, while an exception shows the error dialog and still falls through
     * to Result. pay ignores the returned text.
     */
    private String printReciept2() {

        try {
            int state = p.getPaperStatus();
            if (state == 0) {
                progressDialog.Diaolg_erro(PayEgyptBank.this);
                return "No paper";
            }
            else if (state == 1) {
                if (!p.voltageCheck()) {
                    return "Low baterry";
                }
                String time11 = GetCurrentDate();
                String time21 = GetCurrentTime();

                // Phone and amount are read from the form at print time; the total comes from the
                // cost reply.
                String amount = edit_amount.getText().toString();
                String phone = edit_phone.getText().toString();

                printPhoto(R.drawable.logo_mobiwire);

                String serv_name="سداد أقساط بنك مصر";
                p.printText("         " + serv_name,true);

                p.printText("الرقم  : " + phone);
                p.printText(" قيمة الفاتورة : " + amount, true);
                p.printText(" اجمالي التكلفة : " + totalAmount, true);

                p.printText("-------------------------------", true);

                p.printText("الوقت                       " + time21, true);
                p.printText("التاريخ                 " + time11, true);
                p.printText("اسم المركز : " + centerName, true);

                p.printText("-------------------------------", true);
                p.printText("             خدمة العملاء", true);
                // The two contact lines go through reverse before printing, unlike the Arabic
                // lines above.
                p.printText("           "+ reverse(Info.phone_print), true);
                p.printText("         "+reverse("www.paysvc.example"), true);
                p.printText("", true);
                p.printText("", true);
                p.printText("", true);
            }
            else if (state == 2) {
               progressDialog.Diaolg_erro(PayEgyptBank.this);
                return "Printing error";
            }

        } catch (Exception e) {
            progressDialog.Diaolg_erro(PayEgyptBank.this);
            Log.e("**err", e.toString());
        }

        // keyR carries the service id and typeR the service title. mHandler sends the same pair
        // when the Bluetooth link drops.
        Intent result = new Intent(this, Result.class);
        result.putExtra("keyR", "79");
        result.putExtra("typeR", "سداد أقساط بنك مصر");
        result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(result);
        return "success";
    }


    public String GetCurrentDate(){
        Date d=new Date();
        // Locale.US keeps the digits ASCII even when loadLanguage has made Arabic the default
        // locale.
        SimpleDateFormat sdft=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date=sdft.format(d.getTime());
        return date;
    }
    public String GetCurrentTime(){
        Date d=new Date();
        // Uses a 24-hour clock, for example 14:05.
        SimpleDateFormat sdft=new SimpleDateFormat("HH:mm", Locale.US);
        String date=sdft.format(d.getTime());
        return date;
    }
    /**
     * Reverses the default-charset bytes, which matches reversing the characters only when each
     * character encodes to one byte. For example, "ab.c" becomes "c.ba".
     */
    public String reverse(String input) {
        byte[] inputByte = input.getBytes();
        byte[] outputByte = new byte[inputByte.length];
        for (int i = 0; i < inputByte.length; i++) {
            outputByte[i] = inputByte[inputByte.length - i - 1];
        }
        return new String(outputByte);
    }
    /**
     * A resource that cannot be decoded only logs, and exceptions are caught, so a missing logo
     * never stops the receipt text that follows.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if(bmp!=null){
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();
                p.printImage(command,w,h);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("PrintTools","the file isn't exists");
        }

    }

    /**
     * Lists up to ten bonded devices whose names match known printer names and lets the user pick
     * one. Picking one opens a connection whose results arrive as messages to mHandler, which does
     * the printing. The progress shown here is hidden by mHandler on failure or disconnect, by a
     * cancelled picker, or by an exception.
     */
    public void printProcess() {
        progressDialog.showProgress(false);
        int x2 = 0;
        try {
            bAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null on a device without Bluetooth, so the call here then
            // throws into the catch below.
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();// getting bonded devices
            for (Iterator<BluetoothDevice> iterator = pairedDevices.iterator(); iterator.hasNext(); ) {
                bDevice = iterator.next();
                // address is written for every bonded device at the current count, so a
                // non-matching entry is overwritten by the next device. Only name and bD advance
                // with x2.
                address[x2] = bDevice.getAddress();
                // A device is kept when its trimmed name contains any of these substrings, checked
                // case-sensitively, which is why both "POS" and "pos" are listed. A device whose
                // name is null throws here and ends the scan.
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")
                        || bDevice.getName().trim().contains("T12") || bDevice.getName().trim().contains("RM")
                        || bDevice.getName().trim().contains("TIII") || bDevice.getName().trim().contains("AB")
                        || bDevice.getName().trim().contains("pos") || bDevice.getName().trim().contains("T10")||bDevice.getName().trim().contains("P101")) {
                    name[x2] = bDevice.getName();
                    bD[x2] = bDevice;
                    x2++;
                }
                // The arrays hold ten slots, so the scan stops at ten matches.
                if (x2 == 10)
                    break;//in case user paired with lots of devices
            }

        } catch (Exception e) {
            // After an exception, execution still reaches the count check below, so the picker or
            // the no-devices dialog follows with whatever was found before the failure.
            progressDialog.hideProgress();
            progressDialog.Diaolg_erro(PayEgyptBank.this);
        }

        if (x2 == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.hideProgress();

        } else {
            // ------------------create the list
            dialogList = new String[x2];
            for (int x3 = 0; x3 < x2; x3++) {

                dialogList[x3] = name[x3];
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    // Backing out of the list only hides the progress; no Result is opened.
                    progressDialog.hideProgress();

                }

            });
            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (name[which].contains("POS") || name[which].contains("Razy")
                                || name[which].contains("T12") || name[which].contains("RM")
                                || name[which].contains("TIII") || name[which].contains("AB")
                                || name[which].contains("pos") || name[which].contains("T10")||name[which].contains("P101")) {
                            // Creates the printer for the chosen device with the TIII print type
                            // and GBK encoding. mHandler is registered before openConnection so
                            // that it receives every status message.
                            mPrinter = new BluetoothPrinter(bD[which]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }

                    } catch (Exception e) {
                        progressDialog.hideProgress();
                        progressDialog.Diaolg_erro(PayEgyptBank.this);

                    }


                }

            });
            alertDialog = builder.create();
            alertDialog.show();
        }

    }

    /**
     * Shows a non-cancelable message whose only button closes it and then opens the Progress error
     * dialog.
     */
    public void Infodialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();

                progressDialog.Diaolg_erro(PayEgyptBank.this);
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Walks the view tree depth-first and empties every EditText it finds, so the form is blank
     * after a Bluetooth print.
     */
    public void findEdits(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                findEdits((ViewGroup) view);
            } else if (view instanceof EditText) {
                EditText tv = (EditText) view;
                tv.setText("");
            }
        }

    }
    private PrintGraphics pg;
    /**
     * Draws the receipt onto a canvas and sends it as an image to the connected Bluetooth printer;
     * without a connected printer it draws nothing but still returns "success". Labels are drawn
     * near the right edge and their values near x 5.
     */
    public String printReciept(){
        String time1=GetCurrentDate();
        String time2=GetCurrentTime();
        if(mPrinter!= null){
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            int halfW = pg.getWidth() / 2;
            Resources resources=getResources();
            Drawable mDrawable=resources.getDrawable(R.drawable.logo_blutooth);
            int halfIconWidth = mDrawable.getIntrinsicWidth() / 2;
            int halfIconHeight = mDrawable.getIntrinsicHeight() / 2;
            // Centres the logo within the left half of the canvas. For example, halfW 288 and an
            // icon 200 px wide give x = (288 - 100) / 2 = 94.
            int x=(halfW - halfIconWidth)/2;
            int y=0;
            y=y+halfIconHeight+15;
            pg.drawImage(x,0, this,R.drawable.logo_blutooth);
            y=y+105;
            pg.initPaint2();
            pg.drawText(110, y, header);
            String serv_name="سداد أقساط بنك مصر";
            y=y+30;
            pg.drawText(80, y, serv_name);
            //--------------------------
            y=y+40;
            pg.initPaint();
            pg.drawText(5,y,edit_phone.getText().toString());
            pg.drawText(285,y,ph);
            y=y+35;
            pg.drawText(5,y,edit_amount.getText().toString());
            pg.drawText(280,y,valueCh);
            y=y+35;
            pg.drawText(5,y,""+totalAmount);
            pg.drawText(270,y,totalach);
            //---------------------------------
            y=y+50;
            pg.drawText(0,y,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y=y+35;
            pg.initPaint();
            pg.drawText(5,y, time2 );
            pg.drawText(325,y,time);
            y=y+35;
            pg.drawText(5,y,time1);
            pg.drawText(320,y,date);
            y=y+35;
            pg.drawText(5,y,centerName );
            pg.drawText(250,y,"اسم المركز : ");
            y=y+35;
            pg.drawText(0,y,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y=y+35;
            pg.drawText(150,y,"خدمة العملاء");
            y=y+35;
            // flush the canvas to the printer and start a new one when the page is full
            if(y>=410){
                mPrinter.printImage(pg.getCanvasImage());
                pg=new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y=35;
            }
            pg.drawText(125,y,Info.phone_print);
            y=y+35;
            // After the flush y is 70, so this second check does not flush. The web address and
            // the blank lines go on the second canvas, which is printed at the end.
            if(y>=410){
                mPrinter.printImage(pg.getCanvasImage());
                pg=new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y=35;
            }
            pg.drawText(90,y,"www.paysvc.example");
            y=y+35;
            // The empty lines move y down, adding blank space below the last printed line.
            pg.drawText(100,y,"");
            y=y+35;
            pg.drawText(100,y,"");
            y=y+35;
            pg.drawText(100,y,"");
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: // connecting
                    Toast.makeText(PayEgyptBank.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101: // connected
                    try {

                        Toast.makeText(PayEgyptBank.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // The connection is kept open for 10 s after the image is sent and only
                        // then closed; every form field is cleared at once.
                        printReciept();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);
                        findEdits((ViewGroup) getWindow().getDecorView());
                    } catch (Exception e) {
                        progressDialog.hideProgress();

                    }
                    break;
                case 103: // connection lost
                    Toast.makeText(PayEgyptBank.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    // A dropped connection ends the flow on the Result screen with the same extras
                    // as the built-in printer path, whether or not the receipt was printed.
                    Intent result = new Intent(PayEgyptBank.this, Result.class);
                    result.putExtra("keyR", "79");
                    result.putExtra("typeR", "سداد أقساط بنك مصر");
                    result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(result);
                    progressDialog.hideProgress();

                    break;

                case 102: // connection failed
                    Toast.makeText(PayEgyptBank.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.hideProgress();
                    progressDialog.Diaolg_erro(PayEgyptBank.this);

                    // A failed connection closes this activity after the error dialog, without
                    // opening Result.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
