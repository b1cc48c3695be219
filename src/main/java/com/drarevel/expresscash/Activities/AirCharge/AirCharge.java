/*
 * Lets an agent top up mobile airtime on one of four networks, chosen by the "key" intent extra,
 * then pay for it and optionally print a receipt. A tap on the submit button checks the phone
 * number and amount, then sends an invoice inquiry whose reply supplies the fees. Those fees are
 * shown in a confirmation dialog, and confirming it posts the payment. Fields such as numberPhone,
 * valueCharge, TotalAmount, Commision and operationID are filled along this path and read later by
 * the payment body and by both receipt builders, so each step relies on the earlier ones having
 * run. After payment the user picks a wireless print path (printReciept2) or a Bluetooth path that
 * comes back through the printImage callback and ends on the Result screen.
 */
package com.drarevel.expresscash.Activities.AirCharge;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
import com.drarevel.expresscash.Utils.api;
import com.drarevel.expresscash.printer_type2.Printer;
import com.unstoppable.submitbuttonview.SubmitButton;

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
 * Implements PrinterUtils.InterfacePrinter so that the PrinterUtils created in assign, which gets
 * this activity as its listener, can call printImage when the Bluetooth printer is ready.
 */
public class AirCharge extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    private EditText Phone_number, Charging_value;
    private Button yes, no;
    private Toolbar toolbar;
    /**
     * key is the intent extra that picks the network (1 to 4). network_code always ends up equal
     * to it and selects the prefix check and the receipt heading.
     */
    private int network_code, key;
    /**
     * ServiceID is set from key in assign and sent as ServiceId in both requests. type holds the
     * printer type read from preferences ("wireless" or "bluetooth").
     */
    private String ServiceID = "", type;
    private TextView txt_bill, t_credit, t_type, txt_totalCost, txt_serviceCost, txt_commision;
    private SubmitButton show_details;
    private String ServiceCost, title;
    private Dialog myDialog;
    private ImageView image_company, contact;
    private Progress progess, progressPrint;
    private SharedPreferences preferences;
    private String numberPhone;
    private String valueCharge, token, userID, centerName;
    private String Commision, TotalAmount;
    /**
     * Holds a contact's phone numbers while the chooser dialog is open, so the item click handler
     * can index into it.
     */
    private String[] Numbers;
    private UtilsFunctions utilsFunctions;
    private PrinterUtils printerUtils;
    /**
     * A shared Printer instance used only by the wireless receipt path and printPhoto.
     */
    private Printer printer = Printer.getInstance();
    /**
     * Request code for the contact picker, matched in onActivityResult.
     */
    private final int PICK_CONTACT = 0;
    /**
     * Filled from the payment reply's InvoiceId and printed on both receipt styles.
     */
    private String operationID = "";
    /**
     * Guards printBluetooth so the picture is sent to the printer only once in this activity's
     * life, even if printImage is called again.
     */
    private boolean checkIsPrint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadLanguage must run before setContentView so the layout and string resources load in
        // the saved language.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_air_charge);
        // init must come before onclick because the listeners are attached to the views that init
        // looks up.
        init();
        onclick();
    }

    public void init() {
        toolbar = findViewById(R.id.toolbar_item_air_charging);
        contact = findViewById(R.id.contact);
        t_type = findViewById(R.id.type_charge);
        image_company = findViewById(R.id.image_company);
        t_credit = findViewById(R.id.creditUser);
        Phone_number = findViewById(R.id.airch_phnum);
        Charging_value = findViewById(R.id.airch_val);
        show_details = findViewById(R.id.show_details_airCharging);
        // assign reads the image and toolbar views, so it must run after the findViewById calls
        // above.
        assign();
    }

    private void assign() {
        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        progess = new Progress(this);
        // A missing extra gives 0, which matches no branch. ServiceID then stays empty, title
        // stays null and no logo is set.
        key = getIntent().getIntExtra("key", 0);
        if (key == 1) {
            title = getResources().getString(R.string.charge_vod);
            image_company.setImageResource(R.drawable.vodafone);
            ServiceID = "7";
        } else if (key == 2) {
            title = getResources().getString(R.string.charge_orange);
            image_company.setImageResource(R.drawable.orange);
            ServiceID = "37";
        } else if (key == 3) {
            title = getResources().getString(R.string.charge_etisalt);
            image_company.setImageResource(R.drawable.etislat);
            ServiceID = "39";
        } else if (key == 4) {
            title = getResources().getString(R.string.charge_we);
            image_company.setImageResource(R.drawable.we);
            ServiceID = "38";
        }
        // network_code copies key here and again at submit time, so it cannot drift from the
        // chosen network.
        network_code = key;
        t_type.setText(title);
        // check language .
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        // Credentials default to "0" when the user has never logged in. They are sent as AgentId
        // and SecretKey in every request.
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        // printer type..
        SharedPreferences pref = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Chooses the print path in print(): "wireless" uses the built-in printer and "bluetooth"
        // goes through PrinterUtils. The default is wireless.
        type = pref.getString("printerType", "wireless");
        // Loads the agent's current credit into t_credit when the screen opens.
        new api(this).getCredit(userID, token, t_credit);
    }

    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AirCharge.this, CategoryAirCharge.class);
                // Clearing the task returns to the network list instead of stacking a second copy
                // of it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permission_showContact();
            }
        });

        show_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inputs are locked while a request runs. Every early-exit branch below calls
                // enabledData(true) and reset() so the form can be used again.
                enabledData(false);
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (Phone_number.getText().toString().equals("") || Charging_value.getText().toString().equals("")) {
                        Toast.makeText(AirCharge.this, "" + getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                        show_details.reset();
                        enabledData(true);
                    } else {
                        // Numbers must be exactly 11 characters, e.g. "01012345678". A contact
                        // number picked as "010 1234 5678" has its spaces stripped in
                        // onActivityResult and then passes.
                        if (Phone_number.getText().toString().length() != 11) {
                            show_details.reset();
                            enabledData(true);
                            Toast.makeText(AirCharge.this, getResources().getString(R.string.num_11), Toast.LENGTH_LONG).show();

                        } else if (Integer.parseInt(Charging_value.getText().toString()) < 5 || Integer.parseInt(Charging_value.getText().toString()) > 200) {
                            Toast.makeText(AirCharge.this, getResources().getString(R.string.check_valueCharge), Toast.LENGTH_LONG).show();
                            show_details.reset();
                            enabledData(true);
                        } else {
                            valueCharge = Charging_value.getText().toString();
                            numberPhone = Phone_number.getText().toString();
                            network_code = key;
                            // Each network has an expected prefix: 1 needs "010", 2 "012", 3 "011"
                            // and 4 "015". For example, key 2 with "01012345678" fails the check
                            // and opens the warning dialog instead of sending the inquiry.
                            if ((network_code == 1 && !numberPhone.startsWith("010")) || (network_code == 2 && !numberPhone.startsWith("012")) || (network_code == 3 && !numberPhone.startsWith("011")) || (network_code == 4 && !numberPhone.startsWith("015"))) {
                                dialogAttention();

                            } else {
                                // The amount is sent as the shipping query value. The fees come
                                // back in the reply.
                                getinvoce(valueCharge, ServiceID);

                            }
                        }
                    }
                } else {
                    show_details.reset();
                    enabledData(true);
                    Toast.makeText(AirCharge.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Once the button's success or failure animation ends, it returns to its idle state so it
        // can be pressed again.
        show_details.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
            @Override
            public void onResultEnd() {
                show_details.reset();
            }
        });
    }

    /**
     * Asks the server for the fees for the given amount and service and shows them in a
     * confirmation dialog. Each call builds its own request queue and stops it in either callback,
     * so no queue outlives the request.
     */
    private void getinvoce(String shipping, String serviceID) {
        final RequestQueue queue = Volley.newRequestQueue(AirCharge.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", serviceID);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
        }

        // The amount goes in the URL query string and the agent credentials go in the JSON body.
        JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, "https://payments.example/api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shipping, jsonBody, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The queue is stopped first because it exists only for this one request.
                queue.stop();
                try {
                    String res = response.getString("Response");

                    if (res.equals("Success")) {
                        show_details.doResult(true);
                        // valueCharge is replaced by the server's AmountInServiceProvider, so pay
                        // and the receipts use the amount the server quoted, not the raw text
                        // typed in.
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // When false, the agent's credit cannot cover EndUserPay. The dialog below
                        // then hides the confirm button and relabels the cancel button with the
                        // not-enough-credit message.
                        boolean BalancePayable = response.getBoolean("BalancePayable");
                        //************* the area of dialog info & pay ***********************************//
                        myDialog = new Dialog(AirCharge.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        myDialog.setContentView(R.layout.diaolg_aircharge);

                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        TextView areyoAure = myDialog.findViewById(R.id.aresure);
                        LinearLayout layoutPhone = myDialog.findViewById(R.id.layoutPhone);
                        TextView txtMobileNum = myDialog.findViewById(R.id.mobileNum);
                        yes = myDialog.findViewById(R.id.yes);
                        no = myDialog.findViewById(R.id.no);

                        // set the data
                        txt_bill.setText(valueCharge);
                        txt_totalCost.setText(TotalAmount);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        layoutPhone.setVisibility(View.VISIBLE);
                        txtMobileNum.setText(numberPhone);

                        if (!BalancePayable) {
                            yes.setVisibility(View.GONE);
                            areyoAure.setVisibility(View.GONE);
                            no.setText(getResources().getString(R.string.notenough_credit));
                        }

                        //action buttons...
                        yes.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Dims the button on touch-down. Because ACTION_UP has no break,
                                // it falls into default, so any other event sets the alpha
                                // straight back to 1. Returning false lets the click listener
                                // still fire.
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        v.animate().alpha(0.4f).setDuration(100).start();
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        v.animate().alpha(1.0f).setDuration(100).start();
                                    default: {
                                        v.setAlpha(1.0f);
                                        break;
                                    }
                                }
                                return false;
                            }
                        });

                        //action buttons...
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                v.animate().alpha(0.4f).setDuration(100).start();
                                // The 100 ms delay lets the press animation play before the dialog
                                // closes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        v.animate().alpha(1.0f).setDuration(100).start();
                                        // The button is disabled on the first accepted press, so a
                                        // second tap within the delay does not send a second
                                        // payment.
                                        if (!v.isEnabled()) return;
                                        if (AppStatus.getInstance(AirCharge.this.getApplicationContext()).isOnline()) {
                                            yes.setEnabled(false);
                                            progess.showProgress(false);
                                            // The dialog is dismissed before pay is called. The
                                            // progress overlay shown here is hidden by pay's
                                            // callbacks.
                                            myDialog.dismiss();
                                            pay(serviceID);
                                        } else {
                                            Toast.makeText(AirCharge.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }, 100);
                            }
                        });
                        //action buttons...
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // gone from the dialog
                                myDialog.dismiss();
                            }
                        });
                        // The dialog appears 300 ms later, after the button's success animation
                        // has had time to start, and the inputs are unlocked at the same moment.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myDialog.show();
                                enabledData(true);
                            }
                        }, 300);

                    } else if (res.equals("Error")) {
                        show_details.doResult(false);
                        String mes = response.getString("Message");
                        // Only an exact match on the server's invalid-key text, including its
                        // trailing space, logs the agent out. Any other error message is just
                        // shown as a toast.
                        if (!mes.equals("Invalied SecretKey ")) {
                            Toast.makeText(AirCharge.this, mes, Toast.LENGTH_SHORT).show();
                        } else {
                            // Overwrites the stored token and id with "x" and the credit with "0",
                            // then opens Login so the agent signs in again.
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(AirCharge.this, Login.class);
                            startActivity(intent);
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    show_details.doResult(false);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                show_details.doResult(false);
                enabledData(true);
                // The error class is compared exactly, not with instanceof, so subclasses of these
                // Volley errors fall through to the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AirCharge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(com.android.volley.ServerError.class)) {
                    Toast.makeText(AirCharge.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(AirCharge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

            }
        });

        // Sets a 20 s timeout. A negative retry count means Volley makes no retry, so a timeout is
        // reported after a single attempt.
        jsonOblect.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0f));
        queue.add(jsonOblect);
    }

    /**
     * Posts the payment using the amounts saved by getinvoce. It must only run after a successful
     * inquiry, since it reads numberPhone, valueCharge, TotalAmount and Commision from fields.
     */
    private void pay(String ServiceID) {
        final RequestQueue queue1 = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));

        JSONObject jsonBody1 = new JSONObject();
        try {
            jsonBody1.put("AgentId", userID);
            jsonBody1.put("SecretKey", token);
            jsonBody1.put("ServiceId", ServiceID);
            // Phone is the number being topped up. CustomerPhone is always sent empty from this
            // screen.
            jsonBody1.put("Phone", numberPhone);
            jsonBody1.put("CustomerPhone", "");
            jsonBody1.put("AmountInServiceProvider", valueCharge);
            // ActualAmount is the inquiry's EndUserPay value and Commission is its Commission
            // value, passed back unchanged.
            jsonBody1.put("ActualAmount", TotalAmount);
            jsonBody1.put("Commission", Commision);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
        }
        JsonObjectRequest jsonOblect1 = new JsonObjectRequest(Request.Method.POST, "https://payments.example/api/PaymentMobServices/PayInvoice", jsonBody1, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue1.stop();
                try {
                    String res = response.getString("Response");

                    if (res.equals("Success")) {
                        String Message = response.getString("Message");
                        // The invoice id is kept for both receipt layouts, so it must be set
                        // before print() offers printing.
                        operationID = response.getString("InvoiceId");
                        progess.hideProgress();
                        Toast.makeText(AirCharge.this, Message, Toast.LENGTH_LONG).show();
                        print();
                    } else if (res.equals("Error")) {
                        String message = response.getString("Message");
                        if (message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(AirCharge.this, Login.class);
                            // Unlike the inquiry's logout, this one also clears the task, so Back
                            // cannot return to the payment screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        } else {
                            Toast.makeText(AirCharge.this, "" + message, Toast.LENGTH_SHORT).show();
                            progess.hideProgress();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.hideProgress();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue1.stop();
                progess.hideProgress();
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AirCharge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(com.android.volley.ServerError.class)) {
                    Toast.makeText(AirCharge.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(AirCharge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();


            }
        });
        // Payment allows a 50 s timeout, longer than the inquiry's 20 s, and also makes no retry.
        jsonOblect1.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0f));
        queue1.add(jsonOblect1);
    }

    /**
     * Applies the saved language code (default "ar") to the default locale and the resource
     * configuration, so strings, and in assign the toolbar arrow, follow it.
     */
    private void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config1 = new Configuration();
        config1.locale = locale;
        getResources().updateConfiguration(config1, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    /**
     * Prints the receipt on the built-in printer and then opens Result. The return value describes
     * the outcome, but print() ignores it.
     */
    public String printReciept2() {
        //Check printer status
        try {
            // Status 0 and 2 show the error dialog and return at once, so Result is not opened.
            // Any status other than 0, 1 or 2 skips printing but still reaches the Result screen
            // below.
            int status = printer.getPaperStatus();
            switch (status) {
                case 0: {
                    progess.Diaolg_erro(this);
                    return "No paper";
                }

                case 1: {
                    // A failed voltage check returns "Low baterry" without showing a dialog and
                    // without leaving the screen.
                    boolean res = printer.voltageCheck();
                    if (!res) {
                        return "Low baterry";
                    }
                    String date = utilsFunctions.getCurrentDate();
                    String time = utilsFunctions.getCurrentTime();
                    String networkType = "";
                    // The heading text is chosen by network_code. A code outside 1 to 4 leaves it
                    // empty.
                    if (network_code==1)
                        networkType="شحن هوا فودافون";
                    else if (network_code==2)
                        networkType="شحن هوا أورنج";
                    else if (network_code==3)
                        networkType="شحن هوا اتصالات";
                    else if (network_code==4)
                        networkType="شحن هوا وي";

                    //Print//
                            // logo
                            printPhoto(R.drawable.logo_mobiwire);
                            printer.printText("         " + networkType, true);
                            printer.printText("رقم التليفون           " + numberPhone, true);
                            printer.printText("قيمة الشحن                   "+valueCharge, true);
                            printer.printText("اجمالي التكلفة                 "+TotalAmount, true);
                            printer.printText("رقم العملية : "+operationID, true);
                            printer.printText("--------------------------------", true);
                            printer.printText("الوقت                        " + time , true);
                            printer.printText("التاريخ                  " + date , true);
                            printer.printText("اسم المركز : " + centerName , true);
                            printer.printText("--------------------------------", true);
                            // customer service
                            printer.printText("             خدمة العملاء", true);
                            // The phone number and the web address go through reverse before
                            // printing. For example, "123" prints as "321".
                            printer.printText("           " + reverse(Info.phone_print), true);
                            printer.printText("         " + reverse("www.payments.example"), true);
                            // The three empty lines feed paper past the tear edge.
                            printer.printText("", true);
                            printer.printText("", true);
                            printer.printText("", true);
                        break;
                    }

                case 2: {
                    progess.Diaolg_erro(this);
                    return "Printing error";
                }
            }
        } catch (Exception e) {
            progess.Diaolg_erro(this);
        }
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", "1");
        // typeR carries the network key to Result, and keyR "1" is passed on every path that opens
        // Result.
        intent.putExtra("typeR", key);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";

    }

    /**
     * Asks whether to print after a successful payment. Yes routes by printer type, and No goes
     * straight to Result.
     */
    private void print() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.donePrint))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A type other than "wireless" or "bluetooth" does nothing here and leaves
                        // the user on this screen.
                        if (type.equals("wireless"))
                            printReciept2();
                        else if (type.equals("bluetooth")) {
                            // The Bluetooth path continues later in printImage, which PrinterUtils
                            // calls through the listener set in assign.
                            printerUtils.setBluetooth();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AirCharge.this, Result.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Log.e("** type ! ", "" + key);
                        intent.putExtra("typeR", key);
                        intent.putExtra("keyR", "1");
                        startActivity(intent);
                    }
                })
                .show();
        // AlertDialog buttons exist only after show(), so styling and layout are applied after the
        // builder's show call.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);

        LinearLayout.LayoutParams LLparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 10 px side margins keep the two styled buttons from touching.
        LLparams.setMargins(10, 0, 10, 0);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setLayoutParams(LLparams);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(LLparams);
    }

    /**
     * Draws a drawable resource on the built-in printer using the byte array from
     * Utils.decodeBitmap. A resource that fails to decode is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bt = BitmapFactory.decodeResource(this.getResources(), img);
            if (bt != null) {
                byte[] bmpMonochrome = Utils.decodeBitmap(bt);
                // The local names are crossed, so printImage receives the bitmap's real width
                // first and its real height second.
                final int width = bt.getHeight();
                int height = bt.getWidth();
                printer.printImage(bmpMonochrome, height, width);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Reverses the string's bytes in the platform default encoding and rebuilds a string from
     * them. For example, "www" stays "www", and "0123" becomes "3210".
     */
    public String reverse(String myStr) {
        byte[] strAsByteArray = myStr.getBytes();

        byte[] result = new byte[strAsByteArray.length];

        for (int i = 0; i < strAsByteArray.length; i++)
            result[i] = strAsByteArray[strAsByteArray.length - i - 1];

        return new String(result);

    }

    /**
     * Toggles only the two text inputs. The submit button manages its own state through reset and
     * doResult.
     */
    private void enabledData(boolean check) {
        Phone_number.setEnabled(check);
        Charging_value.setEnabled(check);
    }

    /**
     * Warns that the number's prefix does not match the chosen network. Continue sends the inquiry
     * with the values already saved in onclick, and the other choice returns to the network list.
     */
    private void dialogAttention() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_attention);
        dialog.show();
        Button yesContinue = dialog.findViewById(R.id.yesContinue);
        Button noContinue = dialog.findViewById(R.id.noContinue);
        yesContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();
                getinvoce(valueCharge, ServiceID);
            }
        });
        noContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AirCharge.this, CategoryAirCharge.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // The cursor holds the picked contact, and only its first row is read.
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {


                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));


                        String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));


                        // HAS_PHONE_NUMBER is "1" when the contact has at least one number.
                        // Otherwise nothing is filled in.
                        if (hasNumber.equalsIgnoreCase("1")) {
                            // Selects every phone row that belongs to the picked contact id.
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);


                            ArrayList<String> arrNumbers = new ArrayList<>();


                            while (phones.moveToNext()) {
                                String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                arrNumbers.add(number);
                            }
                            phones.close();
                            // Two or more numbers open a chooser. Exactly one is used directly,
                            // and none leaves the field unchanged. In every case spaces are
                            // removed, e.g. "012 345 67890" becomes "01234567890".
                            if ((arrNumbers.size() >= 2)) {
                                Numbers = new String[arrNumbers.size()];
                                for (int i = 0; i < arrNumbers.size(); i++) {
                                    Numbers[i] = arrNumbers.get(i);
                                }

                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                                builder.setTitle("Pick a Number");
                                builder.setItems(Numbers, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        String phoneNumber = Numbers[(int) (item)].replace(" ", "");
                                        Phone_number.setText(phoneNumber);
                                    }
                                });
                                builder.show();
                            } else if ((arrNumbers.size() == 1)) {
                                String finalNum = arrNumbers.get(0).toString().replace(" ", "");
                                Phone_number.setText(finalNum);
                            }


                        }
                    }
                }
                break;
        }
    }

    /**
     * **************************** to show contact & ask permission *****************************
     */
    private void permission_showContact() {
        //  ask permission to open the contact.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 500 is matched in onRequestPermissionsResult, which opens the picker
            // once the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 500);
        } else {
            // When permission is already granted the picker opens directly, and the result returns
            // under PICK_CONTACT.
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 500: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
                } else {
                    // A denial only logs, and the phone field is left as it was.
                    Log.e("** permision", "can't take it");
                }
                return;
            }

        }
    }

    // to generate image of hawa transaction & print it...
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage() {
        // The background drawable sets only the canvas width. The height is fixed at 700, and text
        // is drawn at y positions from 170 to 700 about 40 to 50 px apart.
        Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);  /* for background width  */
        final int width = bit.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, 700, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        TextUtils textUtils = new TextUtils(canvas, this);
        textUtils.initCanvas(bitmap);
        textUtils.drawImage(bitmap.getWidth());
        // data..
        String date = utilsFunctions.getCurrentDate();
        String time = utilsFunctions.getCurrentTime();
        String networkType = "";
        if (network_code == 1) networkType = "شحن هوا فودافون";
        else if (network_code == 2) networkType = "شحن هوا أورنج";
        else if (network_code == 3) networkType = "شحن هوا اتصالات";
        else if (network_code == 4) networkType = "شحن هوا وي";
        // set the text..
        textUtils.setTextSize(30);
        // The heading uses a 30 size and the remaining lines use 25. Right-aligned lines carry the
        // data, and centred lines hold the separators and footer.
        textUtils.drawTextCenter(networkType, 170);
        textUtils.setTextSize(25);
        textUtils.drawTextRight("رقم التليفون : " + numberPhone, 220);
        textUtils.drawTextRight("قيمة الشحن : " + valueCharge, 270);
        // totalAmount..
        textUtils.drawTextRight("اجمالي التكلفة : " + TotalAmount, 320);
        // operationID..
        textUtils.drawTextRight("رقم العملية : " + operationID, 370);
        textUtils.drawTextCenter("-----------------------------------------", 420);

        textUtils.drawTextRight("الوقت : " + time, 460);
        textUtils.drawTextRight("التاريخ : " + date, 500);
        textUtils.drawTextRight("اسم المركز : " + centerName, 540);
        textUtils.drawTextCenter("-----------------------------------------", 580);
        textUtils.drawTextCenter("خدمة العملاء", 620);
        // Unlike the wireless receipt, the phone number and web address are drawn here without
        // reverse.
        textUtils.drawTextCenter(Info.phone_print, 660);
        textUtils.drawTextCenter("www.payments.example", 700);
        // The canvas is converted with convertGreyImg before being sent, and printBluetooth then
        // sends it off the main thread.
        Bitmap b = printerUtils.convertGreyImg(bitmap);
        printBluetooth(b);
    }

    /**
     * Sends the image on an RxJava io thread, then opens Result on the main thread. progressPrint
     * must already exist, which printImage ensures before calling generateImage.
     */
    private void printBluetooth(final Bitmap b) {
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // After the first send, checkIsPrint stays true, so later calls skip printing and
                // the delay but still hide the progress and open Result.
                if (!checkIsPrint) {
                    checkIsPrint = true;
                    printerUtils.printPicCode(b);
                    try {
                        // The 12 s sleep holds the worker so the progress overlay stays up while
                        // the printer works, before the subscriber moves on to Result.
                        Thread.sleep(12000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } //delay to get time for printing..
                }
                return null;

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                progressPrint.hideProgress();
                Intent intent = new Intent(AirCharge.this, Result.class);
                intent.putExtra("keyR", "1");
                intent.putExtra("typeR", key);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void printImage() {
        // The progress overlay is created here before generateImage, because printBluetooth's
        // subscriber hides it when printing completes.
        progressPrint = new Progress(this);
        progressPrint.showProgress(true);
        generateImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unbinding throws if the printer service was never bound, for example on the wireless
            // path, so the exception is caught and only logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering throws when the receiver was never registered, so the error is caught
            // and logged and onStop completes.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
