/*
 * Collects a deceased person's name, mother's name, date of death, national ID and a client phone
 * number, then runs a two-step server exchange: inquiry() fetches the charge, commission and total
 * for service ID 13 and shows them in a dialog, and pay() submits the form with those amounts. A
 * successful payment prints a receipt, either on the built-in Printer (printer setting "wireless")
 * or on a paired Bluetooth printer chosen from a list (setting "bluetooth"). The Bluetooth path is
 * asynchronous: BluetoothPrinter reports connection events to mHandler, which prints once
 * connected, closes the link after a delay and clears the form. Both requests share one Volley
 * queue and one Progress indicator that each result branch is expected to hide, and the stored
 * agent ID and token go with every call.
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

/**
 * State is passed between steps through instance fields rather than parameters: for example
 * TotalAmount is set by inquiry()'s response, passed to pay(), and read again by both receipt
 * methods long after the request finished.
 */
public class frg_mechnical_death extends Fragment {
    //fragment for Mechanichal Death
    //Toolbar
    Toolbar toolbar;

    //Edits
    EditText name_t , motherName , date , nationalID , clientNum ;

    //Buttons
    Button done;

    //Listener
    Click_mech_death itemClick;

    //Volley
    RequestQueue requestQueue;

    //Progress
    Progress progress;

    //Dialogs
    Dialog myDialog ;
    /**
     * Shared by printProcess() and Infodialog(); whichever dialog was built last is the one this
     * field refers to.
     */
    private AlertDialog alertDialog;

    //SharedPreference
    SharedPreferences preferences;

    //TextViews
    TextView txt_bill , txt_commision , txt_serviceCost , txt_totalCost;

    //Strings
    String ServiceID = "13";
    /**
     * Loaded from the "userinfo" preferences in assign(); both default to "0" when nothing is
     * stored, and both are sent as AgentId and SecretKey on every request.
     */
    String token;
    String userID;
    /**
     * valueName and the value* fields below are snapshots taken when the done button passes
     * validation; pay() sends these snapshots, not the live EditText contents.
     */
    String valueName , valueCharge , valueCh ;
    String valueNationalID;
    String valueClientNum;
    String valueDate;
    String valueMotherName;
    /**
     * Kept as the raw strings from the inquiry response; nothing here parses them as numbers, they
     * are only displayed, sent back and printed.
     */
    String ServiceCost , Commision , TotalAmount;
    String SenderTransaction ,totalach;

    Button sendRequest;

    /**
     * Stays null until a device is picked in printProcess(); printReciept() and the delayed close
     * in mHandler both check for null before using it.
     */
    private BluetoothPrinter mPrinter = null;
    Locale locale;


    /**
     * Fixed Arabic label strings set in assign() and drawn beside the values on the Bluetooth
     * receipt.
     */
    String clientName ,air,header;

    String Tag = "Fragment mechnical death" , type;

    String date_t ,time,ph;

    //Fees
    double Fees = 0.0 ;

    DatePickerDialog datePickerDialog;

    //Printing
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * bD, address and name are parallel arrays of length 10, which is why printProcess() stops
     * collecting once 10 matching devices are found.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] address = new String[10];
    private PrintGraphics pg;
    private String[] name = new String[10];
    private AlertDialog.Builder alert;
    private String[] dialogList;
    /**
     * Singleton used only by the "wireless" receipt path (printReciept2 and printPhoto).
     */
    Printer printer = Printer.getInstance();

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // The locale must be applied before inflating so the layout's strings and drawables
        // resolve in the stored language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_mechnical_death, container, false);
        init(view);
        onClick();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatchers when the view goes away, so requests still queued are not
        // run against a fragment whose views are gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }


    /**
     * The host must call this before the user taps the toolbar arrow, because the navigation
     * handler calls itemClick without a null check.
     */
    public void setListener(Click_mech_death frg) {
        this.itemClick = (Click_mech_death) frg;
    }

    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_mechnical_death);
        name_t = view.findViewById(R.id.name_deceased);
        motherName = view.findViewById(R.id.mother_deceased);
        date = view.findViewById(R.id.date_death);
        nationalID = view.findViewById(R.id.nationalID_deseased);
        clientNum = view.findViewById(R.id.clientNum_in_death);
        done = view.findViewById(R.id.done_death);

        assign();
    }

    private void assign() {
        progress = new Progress(getActivity());
        myDialog = new Dialog(getActivity());
        // One queue, built on an HttpURLConnection stack with the socket factory from
        // SecureConnection, serves both the inquiry and the payment request.
        requestQueue = Volley.newRequestQueue(getActivity() , new HurlStack(null, SecureConnection.createSslSocketFactory()));
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // Chooses the receipt path after a successful payment: "wireless" (the default when unset)
        // uses printReciept2(), "bluetooth" uses printProcess(), and any other value prints
        // nothing.
        type = getActivity().getSharedPreferences("printer_shared" , Context.MODE_PRIVATE).getString("printerType" , "wireless");
        // These labels are Arabic regardless of the chosen language, so the receipt text does not
        // follow the locale.
        date_t = "التاريخ";
        time = "الوقت";
        ph= "رقم التليفون";
        valueCh = "سعر الخدمة";
        totalach = "اجمالي التكلفة";
        air = "خدمات التنمية الأدارية";
        header = "فاست باي للدفع الالكترونى";
        clientName = "اسم العميل";
        // Any language other than "en" gets the mirrored arrow, matching a right-to-left layout.
        if (getLangCode().equals("en")){
             toolbar.setNavigationIcon(R.drawable.arrow);
        }
        else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.clickBack_ID_Alex();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five fields must be non-empty; whitespace-only input counts as filled
                // because the text is not trimmed.
                if (name_t.getText().toString().isEmpty()
                || motherName.getText().toString().isEmpty()
                || date.getText().toString().isEmpty()
                || nationalID.getText().toString().isEmpty()
                || clientNum.getText().toString().isEmpty()){

                    Toast.makeText(getActivity() , getResources().getString(R.string.fill_all_f) , Toast.LENGTH_LONG).show();
                }
                else {
                    // The progress indicator is shown here and must be hidden by inquiry()'s
                    // response or error handlers.
                    progress.showProgress(false);
                    valueName = name_t.getText().toString();
                    valueNationalID = nationalID.getText().toString();
                    valueClientNum = clientNum.getText().toString();
                    valueDate= date.getText().toString();
                    valueMotherName = motherName.getText().toString();
                    inquiry();
                }
            }
        });



        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens preset to today's date.
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                // date picker dialog
                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            // monthOfYear is zero-based, hence the +1 when formatting: month index
                            // 2, day 5 and year Y produce "3/5/Y" in the field, which is then sent
                            // unchanged as DateOfDeath.
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // set day of month , month and year value in the edit text
                                date.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                                date.setHint("");

                            }
                        }, year, month, day);
                datePickerDialog.show();
            }
        });

    }

    private void inquiry() {
        // A JSONException from put() is only logged, so the request still goes out with whatever
        // keys were added.
        JSONObject parmas = new JSONObject();
        try {
            parmas.put("AgentId" , userID);
            parmas.put("SecretKey" , token);
            parmas.put("ServiceId" , ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response is read through the "Response" field: "Success" opens the amounts dialog,
        // "Error" either resets the session or shows the server message, and any other value does
        // nothing, leaving the progress indicator visible.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.fastpay.example/api/InqueryMobServices/GetInvoce" , parmas ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response" , response.toString());
                    String res = response.getString("Response");

                    if (res.equals("Success")){

                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // getBoolean throws if the key is missing or not boolean-like, which lands
                        // in the JSONException handler and shows the retry toast.
                        Boolean BalancePayable = response.getBoolean("BalancePayable");

                        // A new dialog is built on every successful inquiry, so the views and
                        // sendRequest refer to the latest one.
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

                        // The pay button is hidden when the server reports the balance as not
                        // payable, so the user can only read the amounts and close the dialog.
                        if (!BalancePayable){

                            sendRequest.setVisibility(View.GONE);
                        }
                        else {

                            sendRequest.setVisibility(View.VISIBLE);

                        }

                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The connectivity check runs at tap time; offline taps only show
                                // a toast and leave the dialog open.
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline())
                                {
                                    // Disabling the button before calling pay() keeps a second tap
                                    // from submitting the same payment twice while the request is
                                    // in flight.
                                    sendRequest.setEnabled(false);
                                    progress.showProgress(false);
                                    myDialog.dismiss();
                                    // Commission is sent as the fee and EndUserPay as the actual
                                    // amount, both exactly as the inquiry returned them.
                                    pay(Commision , TotalAmount);

                                }
                                else {
                                    Toast.makeText(getActivity() , getResources().getString(R.string.notConnect_internet) , Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                        progress.hideProgress();

                    }
                    else if (res.equals("Error")){
                        String err = response.getString("Message");
                        // Exact string comparison: only this precise server message triggers the
                        // logout path; any other error text is shown as a toast.
                        boolean aNull = err.equals("Invalied SecretKey");
                        if (aNull){
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            // Overwrites the stored credentials with "x" and the credit with "0"
                            // before opening Login, so later requests from this app no longer
                            // carry the rejected key.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity() , Login.class);
                            startActivity(intent);
                        }
                        else {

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
                // Comparing classes exactly means a subclass of TimeoutError or ServerError falls
                // through to the generic retry message.
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        });

        // 30-second initial timeout, a retry count of -1 and a backoff multiplier of 0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    private void pay(String fees , String actulaAMount) {
        JSONObject params = new JSONObject();
        try {
            params.put("AgentId" , userID);
            params.put("SecretKey" , token);
            params.put("CustomerName" , valueName);
            params.put("NationalNumber" , valueNationalID);
            // fees receives Commision and actulaAMount receives TotalAmount from the inquiry; the
            // remaining values come from the snapshots taken in the done handler.
            params.put("Commission" , fees);
            params.put("ActualAmount" , actulaAMount);
            params.put("DateOfDeath" , valueDate);
            params.put("MotherName" , valueMotherName);
            params.put("Phone" , valueClientNum);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.fastpay.example/api/PaymentMobServices/ExtractMechanicalDeathCertificate", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                try {
                    Log.e("** reponse" , response.toString());
                    String res  = response.getString("Response");

                    // The progress indicator is hidden before printing starts; printProcess()
                    // shows it again for the Bluetooth path.
                    if (res.equals("Success")){
                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.hideProgress();
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }

                    }
                    else if (res.equals("Error")){
                        String err = response.getString("Message");
                        boolean aNull = err.equals("Invalied SecretKey");
                        if (aNull){
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity() , Login.class);
                            startActivity(intent);
                        }
                        else {

                            Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
                            progress.hideProgress();
                            sendRequest.setClickable(true);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** json err" , e.toString());
                    progress.hideProgress();
                    sendRequest.setClickable(true);
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.hideProgress();
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        });
        // The payment request gets a longer 50-second timeout than the inquiry, with the same
        // retry count and backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    private void loadLanguage()
    {
        // Sets both the JVM default locale and the resources configuration, so later
        // getResources() lookups in this fragment use the stored language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences prefs = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to "ar" when no language has been chosen.
        return prefs.getString("key_lang", "ar");
    }
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 100 only shows a toast while the connection is being attempted.
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                // 101 is the connected case: the receipt is drawn and sent, a close is scheduled,
                // and the form is cleared.
                case 101:
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة " ,Toast.LENGTH_LONG).show();
                        printReciept();
                        // Gives the printer 10 s to take the data before the connection is closed.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);
                        // The form is cleared only after printReciept() has read name_t and
                        // clientNum, since the receipt takes those values from the EditTexts
                        // directly; clearing first would print empty fields.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());



                    } catch (Exception ex) {
                        Infodialog(getActivity().getResources().getString(R.string.errorFindPairedDevices));
                        progress.hideProgress(); }
                    break;
                // 102 hides progress and finishes the hosting activity, leaving this screen
                // entirely.
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.hideProgress();
                    getActivity().finish();

                    break;
                // 103 opens Home and hides the progress indicator.
                case 103:
                {
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(getActivity() , Home.class);
                    startActivity(i);
                    progress.hideProgress();
                }
                break;}




        }
        };


    /**
     * Lists bonded Bluetooth devices whose trimmed name contains "POS" or "Razy", lets the user
     * pick one, and opens a connection; the result arrives later through mHandler rather than as a
     * return value.
     */
    public void printProcess() {
        progress.showProgress(false);
        int counter = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            // getBondedDevices() returns only already-paired devices; any exception here is caught
            // below and leads to the "unable to find" dialog because counter stays 0.
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice pairedDevice : pairedDevices) {
                bDevice = pairedDevice;
                address[counter] = bDevice.getAddress();
                // Only matching devices advance counter, so name and bD stay packed from index 0,
                // and the dialog index chosen later maps directly to bD.
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")) {
                    name[counter] = bDevice.getName();
                    bD[counter] = bDevice;
                    counter++;
                }
                // Stops at 10 to stay inside the fixed-size arrays.
                if (counter == 10)
                    break;
            }
        } catch (Exception ex) {
            progress.hideProgress();
        }
        if (counter == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.hideProgress();
        } else {
            // Copies exactly counter names, so the dialog shows no empty entries from unused array
            // slots.
            dialogList = new String[counter];
            for (int i = 0; i < counter; i++) {
                dialogList[i] = name[i];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface arg0) {
                    progress.hideProgress();
                }
            });
            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The picked name already contains "POS" or "Razy" from the filter above,
                        // so this check passes for every listed entry.
                        if (name[which].contains("POS") || name[which].contains("Razy") || name[which].contains("T12") || name[which].contains("RM") || name[which].contains("TIII") || name[which].contains("AB") || name[which].contains("pos") || name[which].contains("T10") || name[which].contains("P101")) {
                            mPrinter = new BluetoothPrinter(bD[which]);
                            // Every device is driven as the TIII printer type with GBK encoding.
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            // openConnection() does not print; printing starts only when message
                            // 101 reaches mHandler.
                            mPrinter.openConnection();
                        }
                    } catch (Exception e) { Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        progress.hideProgress();
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Shows a non-cancelable message with a single button that closes it; the dialog is stored in
     * alertDialog.
     */
    public void Infodialog(String message) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Walks the view tree depth-first and empties every EditText it finds; called with the
     * activity's decor view, so it clears inputs across the whole window, not just this fragment.
     */
    public void findEdits(ViewGroup v){
        View view;
        for(int i = 0; i < v.getChildCount(); i++) {
            view = v.getChildAt(i);
            if(view instanceof ViewGroup){
                findEdits((ViewGroup) view);
            }
            else if(view instanceof EditText){
                EditText et = (EditText) view;
                et.setText("");
            }
        }
    }


    public String printReciept()
    {
        // These locals hide the fields of the same names: date is today's date string here (not
        // the EditText) and time is the clock string, while this.time and date_t are the labels.
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        if (mPrinter != null) {
            pg = new PrintGraphics();
            // Draws on a 576-pixel-wide canvas; values are placed near the left edge at x 0 to 5
            // and labels farther right at x 270 to 325, giving a right-to-left label/value layout.
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90,-50,getActivity(),R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110, 185, header);
            pg.initPaint();
            pg.drawText(5,235,time);
            pg.drawText(325,235,this.time);
            pg.drawText(5,270,date);
            pg.drawText(320,270,date_t);
            pg.drawText(0,305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -"); pg.initPaint2();
            pg.drawText(105,340,air);
            pg.drawText(125,375,"شهادة وفاة مميكنة");
            pg.initPaint();
            pg.drawText(5,425,""+name_t.getText().toString());
            pg.drawText(295,425,clientName);
            pg.drawText(5,460,""+clientNum.getText().toString());
            pg.drawText(290,460,ph);
            pg.drawText(5,495,""+TotalAmount);
            pg.drawText(270,495,totalach);
            pg.drawText(0,530, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(155,565,"خدمة العملاء");
            // The receipt is sent as two separate images: this body with logo, header, amounts and
            // client data, then a footer with the support phone and web address.
            mPrinter.printImage(pg.getCanvasImage());
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawText(125,35,Info.phone_print);
            pg.drawText(90,70,"www.fastpay.example");
            pg.drawText(100,105,"");
            pg.drawText(100,140,"");
            pg.drawText(100,175,"");
            mPrinter.printImage(pg.getCanvasImage());


        }

        return "success";
    }
    public String GetCurrentDate()
    {
        Date dateNow = new Date();
        // Locale.US keeps the digits and format fixed even after loadLanguage() changes the
        // default locale; GetCurrentTime() does the same with "HH:mm".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String a = formatter.format(dateNow.getTime());

        return a;
    }


    public String GetCurrentTime()
    {
        Date Now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        String a = formatter.format(Now.getTime());


        return a;
    }
    private String printReciept2() {

        try {
            // Status 0 returns "No paper" and 2 returns "Printing error"; only 1 goes on to print,
            // and any other value skips printing yet still returns "success".
            int status = printer.getPaperStatus();
            if (status == 0)
                return "No paper";
            if (status != 1) {
                if (status == 2)
                    return "Printing error";
            } else {
                // With paper present, a failed voltage check returns "Low baterry" before anything
                // is printed.
                if (!printer.voltageCheck())
                    return "Low baterry";
                String date = GetCurrentDate();
                String time = GetCurrentTime();
                // The logo goes out first, then the text lines in order; the last three empty
                // lines feed paper past the tear edge.
                printPhoto(R.drawable.logo_mobiwire);
                printer.printText("  " + "شهادة وفاة مميكنة", true);
                printer.printText("  ", true);
                printer.printText(" تكلفة الخدمة : " + TotalAmount, true);
                printer.printText(" رقم التليفون : " + clientNum.getText().toString(), true);
                printer.printText("--------------------------------", true);
                printer.printText("الوقت                       " + time, true);
                printer.printText("التاريخ                 " + date, true);
                printer.printText("--------------------------------", true);
                printer.printText("             خدمة العملاء", true);
                printer.printText("           " + reverse(Info.phone_print), true);
                printer.printText("         " + reverse("www.fastpay.example"), true);
                printer.printText("", true);
                printer.printText("", true);
                printer.printText("", true);
            }
        } catch (Exception ex) {
            // Exceptions from the printer are only logged, and the method still returns "success".
            Log.e("**err" , ex.toString());
        }
        return "success";
    }
    /**
     * Reverses the bytes of the string in the platform default charset and rebuilds a string from
     * them; for plain ASCII such as "abc" the result is "cba". Used for the phone number and web
     * address lines on the built-in printer.
     */
    public String reverse(String str) {
        byte[] bytes = str.getBytes();
        byte[] bytesReverse = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            bytesReverse[i] = bytes[bytes.length - i - 1];
        }
        return new String(bytesReverse);
    }
    /**
     * Decodes the drawable, converts it with Utils.decodeBitmap into printer data, and sends it
     * with the bitmap's width and height; a null bitmap or any exception is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(
                    getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width = bmp.getWidth();
                printer.printImage(command,width,height);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }




    /**
     * Callback the host implements to handle the toolbar's back arrow; it is the only event this
     * fragment reports outward.
     */
    public interface Click_mech_death {
        void clickBack_ID_Alex();
    }
}
