/*
 * Collects husband, wife and client details for a marriage registration, asks the payments API for
 * the fee breakdown, lets the agent confirm and pay, then prints a receipt. Control runs from the
 * done button to inquiry(). The send button in inquiry's dialog then calls pay(). A successful
 * payment prints either directly on the Printer singleton through printReciept2, or through a
 * Bluetooth device picker whose BluetoothPrinter connection reports to mHandler, which calls
 * printReciept. Credentials, fee strings, form snapshots and the Volley queue are fields shared
 * across these steps, so init must run before onClick wires the listeners.
 */
package com.drarevel.expresscash.fragments.fragment_administrative_services;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_mechnical_marriage extends Fragment {
    /**
     * Credentials come from the "userinfo" preferences in assign; ServiceCost, Commision and
     * TotalAmount are filled from the inquiry response and later sent to pay() and printed on
     * receipts; the short label strings are set in assign.
     */
    String type, date_t, time, ph, valueCh, ServiceCost, ServiceID = "19",
            Commision, TotalAmount, SenderTransaction, token, userID;

    Toolbar toolbar;
    EditText husbandNameText, nationalIDHusband, nationalIDWife, husbandMotherNmeText, wifeNameText, wifeMotherNmeText, clientNumText, dateText;
    Button done, sendRequest;
    SharedPreferences preferences;
    Locale locale;
    DatePickerDialog datePickerDialog;
    /**
     * Fees is initialised to zero and is not read anywhere in the shown code.
     */
    double Fees = 0;
    RequestQueue requestQueue;
    Dialog myDialog;
    Progress progress;
    /**
     * The receipt labels clientName, air, totalach and header are assigned fixed Arabic text in
     * assign() and drawn by printReciept.
     */
    String Tag = "Fragment mechnical marriage", clientName, air, totalach, header;
    TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    /**
     * These are snapshots of the form fields taken on the done click, so pay() sends what was
     * entered at confirmation time even if the fields change later.
     */
    String valueHusbandName, valueNationalIDHusband, valueWifeName, valueNationalIDWife, valueHusbandMother, valueWifeMother, valueClientNum, valueDate, valueCharge;

    //printer
    private BluetoothPrinter mPrinter = null;
    private PrintGraphics pg;
    private BluetoothDevice bDevice;
    private BluetoothAdapter bAdapter;
    /**
     * bD, name and address are parallel arrays of size 10, filled by printProcess. bD and name
     * share an index for each matching paired device, so the picker's "which" position selects the
     * same device in both.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private AlertDialog alertDialog;
    private String[] name = new String[10];
    private String[] address = new String[10];
    private String[] dialogList;
    DecimalFormat dec = new DecimalFormat("#0.000");
    private AlertDialog.Builder alert;
    /**
     * This is the shared Printer instance used only on the "wireless" path by printReciept2 and
     * printPhoto.
     */
    Printer p = Printer.getInstance();
    /**
     * itemClick is set by the host through setListener and is called when the toolbar back arrow
     * is pressed, so it must be set before that happens.
     */
    Click_MechnicalMarriagr itemClick;


    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // The locale is applied before inflation so the layout's strings resolve in the saved
        // language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_mechnical_marriage, container, false);
        // init finds the views and then calls assign(), which needs the toolbar to already be
        // found. onClick must come after, because its listeners use those views.
        init(view);
        onClick();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue halts its dispatchers, so requests still queued are not sent once the
        // view is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void assign() {
        // The queue is built on a HurlStack that uses the socket factory from SecureConnection,
        // and both API calls in this fragment go through it.
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));

        myDialog = new Dialog(getActivity());
        progress = new Progress(getActivity());

        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // The fallback "0" is used when no user is stored; after an invalid key the inquiry and
        // pay handlers overwrite these values with "x".
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // The printer type defaults to "wireless". pay() prints only for "wireless" or
        // "bluetooth", so any other stored value skips printing.
        type = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");

        // Only the exact code "en" gets the left-pointing arrow; every other language, including
        // the default "ar", gets the right-pointing one for right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        date_t="التاريخ";
        time="الوقت";
        ph="رقم التليفون";
        valueCh="سعر الخدمة";
        totalach="اجمالي التكلفة";
        air="خدمات التنمية الأدارية";
        header="نور باي للدفع الالكترونى";
        clientName="اسم العميل";

    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.clickBack_mechnicalMarriage();
            }
        });

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                final int mMonth = c.get(Calendar.MONTH);
                final int mDay = c.get(Calendar.DAY_OF_MONTH);


                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // DatePicker months are zero-based, so January (0) is shown as
                                // "1/day/year" in month/day/year order.
                                dateText.setText(monthOfYear + 1 + "/" + dayOfMonth + "/" + year);
                                // Clearing the hint is how the done handler knows a date was
                                // picked: it compares the hint with the clickHere string rather
                                // than checking the text.
                                dateText.setHint("");

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All eight inputs must be present: both names, both national IDs, both mothers'
                // names, the client number, and a picked date. A single empty field shows the
                // fill-all toast instead of sending the request.
                if (!husbandNameText.getText().toString().isEmpty() && !husbandMotherNmeText.getText().toString().isEmpty()
                        && !dateText.getHint().equals(getResources().getString(R.string.clickHere)) && !nationalIDHusband.getText().toString().isEmpty()
                        && !clientNumText.getText().toString().isEmpty() && !wifeMotherNmeText.getText().toString().isEmpty()
                        && !wifeNameText.getText().toString().isEmpty() && !nationalIDWife.getText().toString().isEmpty()) {
                    // The progress indicator shown here is hidden by each branch of inquiry's
                    // response and error handlers, except the invalid-key branch, which leaves for
                    // the login screen.
                    progress.showProgress(false);
                    valueHusbandName = husbandNameText.getText().toString();
                    valueNationalIDHusband = nationalIDHusband.getText().toString();
                    valueWifeName = wifeNameText.getText().toString();
                    valueNationalIDWife = nationalIDWife.getText().toString();
                    valueDate = dateText.getText().toString();
                    valueWifeMother = wifeMotherNmeText.getText().toString();
                    valueHusbandMother = husbandMotherNmeText.getText().toString();
                    valueClientNum = clientNumText.getText().toString();
                    // The inquiry sends only the agent credentials and service id. The captured
                    // names and IDs are sent later by pay().
                    inquiry();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                }


            }
        });
    }

    private void inquiry() {


        JSONObject parameters = new JSONObject();
        try {

            // The JSONException catch only logs. A failed put would send the request without that
            // key rather than abort it.
            parameters.put("AgentId", userID);
            parameters.put("SecretKey", token);
            parameters.put("ServiceId", ServiceID);


        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.payments.example/api/InqueryMobServices/GetInvoce", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response", response.toString());
                    // The server signals outcome through the "Response" string. Only "Success" and
                    // "Error" are handled, and any other value leaves the progress indicator
                    // shown.
                    String res = response.getString("Response");
                    if (res.equals("Success")) {

                        // These four strings are kept as text and are not parsed as numbers. They
                        // are shown unchanged in the dialog, and Commission and EndUserPay become
                        // the two pay() arguments.
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // When BalancePayable is false, the dialog still shows the breakdown but
                        // hides the send button, so the payment cannot be started.
                        Boolean bblnc = response.getBoolean("BalancePayable");

                        //show dialog
                        myDialog = new Dialog(getActivity());
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);

                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);

                        sendRequest = myDialog.findViewById(R.id.passport_send);

                        txt_bill.setText(valueCharge);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(TotalAmount);
                        myDialog.show();

                        if (!bblnc)
                            sendRequest.setVisibility(View.GONE);

                        else
                            sendRequest.setVisibility(View.VISIBLE);

                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The online check runs before anything is disabled, so when
                                // offline the dialog stays open and the agent can retry.
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                    // Disabling the button and dismissing the dialog before pay()
                                    // keeps a second tap from sending a duplicate payment.
                                    sendRequest.setEnabled(false);
                                    progress.showProgress(false);
                                    myDialog.dismiss();
                                    pay(Commision, TotalAmount);
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        progress.hideProgress();


                    } else if (res.equals("Error")) {
                        String err = response.getString("Message");

                        // An invalid secret key clears the stored token and id to "x", zeroes the
                        // credit, and sends the user to Login. The server message must match the
                        // exact spelling compared here.
                        if (err.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
                            progress.hideProgress();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.hideProgress();
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progress.hideProgress();
                // Errors are matched by exact class: a timeout gets the not-connected text, a
                // server error gets the error text, and any other VolleyError gets the generic
                // try-again text.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        // The request has a 30 s timeout. With -1 retries, Volley's retry check fails after the
        // first failure, so the request is tried only once with no backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));

        requestQueue.add(jsonObjectRequest);

    }

    /**
     * commision and actualAmount are passed in from inquiry's Commission and EndUserPay values.
     * The other fields come from the snapshots taken on the done click.
     */
    private void pay(String commision, String actualAmount) {


        JSONObject parameters = new JSONObject();
        try {

            parameters.put("AgentId", userID);
            parameters.put("SecretKey", token);
            parameters.put("HusbandisName", valueHusbandName);
            parameters.put("TheNationalNumberOfTheHusband", valueNationalIDHusband);
            parameters.put("WifeisName", valueWifeName);
            parameters.put("TheNationalNumberOfTheWife", valueNationalIDWife);
            parameters.put("Phone", valueClientNum);
            parameters.put("Commission",commision);
            parameters.put("ActualAmount",actualAmount);


        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.payments.example/api/PaymentMobServices/ExtractFirstBirthCertificate", parameters,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** reponse", response.toString());
                    String res = response.getString("Response");
                    if (res.equals("Success")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.hideProgress();

                        // Printing starts only after the success toast, and only on a Success
                        // response. The "wireless" branch prints at once, while "bluetooth" first
                        // opens the device picker.
                        if(type.equals("wireless"))
                        {
                            printReciept2();
                        }
                        else if(type.equals("bluetooth"))
                        {
                            printProcess();
                        }

                    } else if (res.equals("Error")) {
                        String err = response.getString("Message");

                        if (err.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
                            progress.hideProgress();
                            // Clickability is restored here, but the send button belongs to a
                            // dialog that was already dismissed, so retrying means running the
                            // inquiry again.
                            sendRequest.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** json err", e.toString());
                    progress.hideProgress();
                    sendRequest.setClickable(true);
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progress.hideProgress();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Payment gets a longer 50 s timeout. It is still a single attempt, for the same retry
        // reason as in inquiry().
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));

        requestQueue.add(jsonObjectRequest);


    }

    public void setListener(Click_MechnicalMarriagr click) {
        this.itemClick = click;
    }

    private void init(View view) {

        toolbar = view.findViewById(R.id.toolbar_mechnical_marriage);
        husbandMotherNmeText = view.findViewById(R.id.husbandMother);
        wifeMotherNmeText = view.findViewById(R.id.wifeMother);
        husbandNameText = view.findViewById(R.id.husband_name_mar);
        wifeNameText = view.findViewById(R.id.wife_name_mar);
        nationalIDWife = view.findViewById(R.id.nationa_id_wife);
        nationalIDHusband = view.findViewById(R.id.national_id_husband);
        clientNumText = view.findViewById(R.id.clientNum_marr);
        dateText = view.findViewById(R.id.date_marriage);
        done = view.findViewById(R.id.pay_marriage);

        assign();
    }

    private void loadLanguage() {
        // The language comes from the "lang" preferences and defaults to "ar". Setting the JVM
        // default locale also affects later locale-sensitive formatting that does not pass an
        // explicit locale.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences prefs = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String lang = prefs.getString("key_lang", "ar");
        return lang;
    }

    /**
     * The host implements this to handle the toolbar back arrow; it is the only callback this
     * fragment makes to its host.
     */
    public interface Click_MechnicalMarriagr {
        public void clickBack_mechnicalMarriage();
    }

    // printer
    public void printProcess() {
        // The progress indicator is hidden by the catch, the no-device branch, a picker cancel, a
        // connection failure, or a disconnect.
        progress.showProgress(true);
        int index = 0;
        try {

            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter
                    .getBondedDevices();
            // Only bonded devices whose names contain one of the listed substrings enter the
            // picker. Scanning stops after 10 matches because the arrays hold 10.
            for (BluetoothDevice device : pairedDevices) {

                bDevice = device;
                // The address is written before the name filter and the index only advances on a
                // match, so each non-matching device's address is overwritten by the next device.
                address[index] = bDevice.getAddress();
                if (bDevice.getName().trim().contains("POS")
                        || bDevice.getName().trim().contains("Razy")
                        || bDevice.getName().trim().contains("T12")
                        || bDevice.getName().trim().contains("RM")
                        || bDevice.getName().trim().contains("TIII")
                        || bDevice.getName().trim().contains("AB")
                        || bDevice.getName().trim().contains("pos")
                        || bDevice.getName().trim().contains("T10")
                        || bDevice.getName().trim().contains("P101")) {


                    name[index] = bDevice.getName();
                    bD[index] = device;
                    index++;
                }
                if (index == 10) {
                    break;
                }
            }
        } catch (Exception e) {
            progress.hideProgress();
        }

        if (index == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.hideProgress();

        } else {

            // dialogList is copied from the first index entries of name, so the picker's "which"
            // indexes name and bD directly.
            dialogList = new String[index];

            for (int k = 0; k < index; k++) {
                dialogList[k] = name[k];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.pairedDevices));

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.hideProgress();
                }
            });

            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    try {

                        // The picked name is checked against the same substrings again. Since the
                        // list only holds matching names, every choice opens a connection.
                        if (name[which].contains("POS")
                                || name[which].contains("Razy")
                                || name[which].contains("T12")
                                || name[which].contains("RM")
                                || name[which].contains("TIII")
                                || name[which].contains("AB")
                                || name[which].contains("pos")
                                || name[which].contains("T10")
                                || name[which].contains("P101")) {
                            mPrinter = new BluetoothPrinter(bD[which]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            // The connection result arrives asynchronously as the 100–103 messages
                            // on mHandler, and only case 101 prints; openConnection itself does
                            // not print.
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }

                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        progress.hideProgress();
                    }

                }
            });

            alertDialog = builder.create();
            alertDialog.show();
        }

    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, only by its done button. It also
     * replaces the reference held in alertDialog.
     */
    public void Infodialog(String info) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(info);
        builder.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    // Printer connection states: 100 connecting, 101 connected, 102 failed, 103 disconnected
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Connected: prints, clears every EditText in the activity window, and closes
                // the connection 10 s later.
                case 101:


                    try {
                        Toast.makeText(getActivity(),
                                "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // printReciept reads clientNumText, so it must run before findEdits clears
                        // the fields further down.
                        printReciept();

                        // The close is posted to this same handler, so it runs on the handler's
                        // thread 10 s after printing starts; the delay gives the queued print
                        // images time to go out.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);

                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());

                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.hideProgress();
                    }


                    break;
                case 103:

                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة",
                            Toast.LENGTH_LONG).show();

                    // A disconnect, including the one caused by the delayed close after printing,
                    // sends the user to Home.
                    Intent intent4 = new Intent(getActivity(), Home.class);
                    startActivity(intent4);
                    progress.hideProgress();
                    break;
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة",
                            Toast.LENGTH_LONG).show();
                    break;
                case 102:

                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة",
                            Toast.LENGTH_LONG).show();
                    progress.hideProgress();
                    // A failed connection finishes the host activity instead of returning to the
                    // form.
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * This walks the view tree depth first, clearing the text of every EditText found and
     * recursing into nested groups.
     */
    public void findEdits(ViewGroup p) {
        for (int i = 0,  count = p.getChildCount(); i < count; i++) {
            View v = p.getChildAt(i);

            if (v instanceof ViewGroup)
                findEdits((ViewGroup) v);
            else if (v instanceof EditText)
            {
                ((EditText) v).setText("");
            }


        }
    }

    public String printReciept() {

        // These locals shadow the field labels, which is why the label is drawn with this.time
        // while the value uses the local time.
        String date = GetCurrentDate();
        String time = GetCurrentTime();

        if (mPrinter != null) {

            pg = new PrintGraphics();
            // Each receipt block is drawn on a 576-pixel-wide canvas. Values are drawn near x 5 on
            // the left, and their Arabic labels are drawn further right at x 270–325 on the same
            // y.
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();

            pg.drawText(110, 185, header);
            pg.initPaint();
            pg.drawText(5, 235, time);
            pg.drawText(325, 235, this.time);
            pg.drawText(5, 270, date);
            pg.drawText(320, 270, date_t);

            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();
            pg.drawText(105, 340, air);
            pg.drawText(125, 375, "قيد زواج ممكين");

            pg.initPaint();
            pg.drawText(5, 425, "" + clientNumText.getText().toString());
            pg.drawText(290, 425, ph);

            pg.drawText(5, 460, "" + TotalAmount);
            pg.drawText(270, 460, totalach);

            pg.drawText(0, 495, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            pg.drawText(155, 530, "خدمة العملاء");

            // The receipt goes out as two images: the main body, then a footer with the support
            // phone and site. If mPrinter is null, nothing is printed but "success" is still
            // returned.
            mPrinter.printImage(pg.getCanvasImage());

            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawText(125, 35, Info.phone_print);
            pg.drawText(90, 70, "www.payments.example");
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");

            mPrinter.printImage(pg.getCanvasImage());
        }

        return "success";
    }

    public String GetCurrentDate() {

        Date d = new Date();
        long ms = d.getTime();

        // Locale.US keeps the digits ASCII even after loadLanguage has set a default locale such
        // as Arabic, and it produces year-month-day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String sCurrentDate = dateFormat.format(ms);
        return sCurrentDate;
    }

    public String GetCurrentTime() {

        Date d = new Date();
        long ms = d.getTime();
        // "HH:mm" gives a 24-hour time, so half past two in the afternoon prints as "14:30".
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        String sCurrentTime = dateFormat.format(ms);
        return sCurrentTime;
    }

    private String printReciept2() {


        try {

            int status = 0;
            status = p.getPaperStatus();

            // Only status 1 goes on to print. Statuses 0 and 2 return an error string, and any
            // other value returns "success" without printing.
            switch (status) {
                case 0:
                    return "No paper";

                case 1:
                    break;

                case 2:
                    return "Printing error";

                default:
                    return "success";
            }

            // A failed voltage check returns before anything is printed, including the logo.
            if (!p.voltageCheck())
                return "Low baterry";
            else {
                String date = GetCurrentDate();
                String time = GetCurrentTime();

                printPhoto(R.drawable.logo_mobiwire);
                p.printText("  " + "قيد زواج ممكين", true);
                p.printText("  ", true);
                p.printText(" تكلفة الخدمة : " + TotalAmount, true);
                p.printText(" رقم التليفون : " + clientNumText.getText().toString(), true);
                p.printText("--------------------------------", true);
                // Space padding lines the values up under fixed-width text lines; the dashed rules
                // are 32 characters wide.
                p.printText("الوقت" + "                       " + time, true);
                p.printText("التاريخ" + "                 " + date, true);
                p.printText("--------------------------------", true);
                p.printText("             " + "خدمة العملاء", true);
                // The phone and site strings are passed through reverse() before printing, while
                // the Arabic lines are passed as they are.
                p.printText("           " + reverse(Info.phone_print), true);
                p.printText("         " + reverse("www.payments.example"), true);
                p.printText("", true);
                p.printText("", true);
                p.printText("", true);
            }

        } catch (Exception e) {
            // Any printer exception is only logged, and the method still returns "success".
            Log.e("**err", e.toString());
        }
        return "success";
    }

    /**
     * This reverses the bytes of the default-charset encoding, so "123" becomes "321". For
     * single-byte characters this equals reversing the characters.
     */
    public String reverse(String str) {
        byte[] strAsByteArray = str.getBytes();
        byte[] result =
                new byte[strAsByteArray.length];
        for (int i = 0; i < strAsByteArray.length; i++) {
            result[i] =
                    strAsByteArray[strAsByteArray.length - i - 1];
        }
        return new String(result);
    }

    public void printPhoto(int img) {
        try {

            // The drawable is decoded to a bitmap and converted to printer command bytes by
            // Utils.decodeBitmap, then printed with its pixel width and height. A resource that
            // fails to decode is only logged.
            Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(), img);
            if (mBitmap != null) {
                byte[] command = Utils.decodeBitmap(mBitmap);
                int h = mBitmap.getHeight();
                int w = mBitmap.getWidth();
                p.printImage(command, w, h);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

}
