/*
 * Takes a client's name, national ID number and phone for a national ID card order, asks the
 * payments server for the invoice, and on confirmation pays and prints a receipt. Tapping done
 * calls inquiry, and its success reply fills the fields that the confirm dialog, pay and both
 * receipt methods read later. pay then prints either through the built-in printer or over
 * Bluetooth, based on the saved printer type. Bluetooth printing is asynchronous: printProcess
 * opens a connection, and mHandler prints once the connected message arrives. Both requests send
 * the user ID and token loaded in assign, and an invalid-key reply wipes them and opens Login.
 */
package com.drarevel.expresscash.fragments.fragment_administrative_services;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.Spinner;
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
import com.drarevel.expresscash.model.CustomSpinnerAdapter;
import com.drarevel.expresscash.printer.BluetoothPrinter;
import com.drarevel.expresscash.printer.PrintGraphics;
import com.drarevel.expresscash.printer.PrinterType;
import com.drarevel.expresscash.printer_type2.Printer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must call setListener before the toolbar can be tapped, because the toolbar click uses
 * itemClick without a null check.
 */
public class frg_nationa_idCard extends Fragment {

    //// declaration////////
    Spinner spinner_nationalID;
    Toolbar toolbar;
    EditText txt_nationalID;
    EditText clientNum, name_t;
    Button done;
    /**
     * Shipping value sent to both servers: the spinner's selected item id plus one, as a string.
     */
    int chooseID;

    Locale locale;

    Dialog myDialog;
    TextView txt_bill,txt_commision , txt_serviceCost,txt_totalCost;
    Button sendRequest;
    RequestQueue requestQueue;
    /**
     * Filled from a successful inquiry reply and read later by the confirm dialog, pay and the
     * receipt methods, so they hold the last invoice shown.
     */
    String  Commission,EndUserPay,SenderTransaction;
    Boolean BalancePayable;
    String AmountInServiceProvider, ServiceCost;
    double Fees = 0.0;
    String Tag = "Fragment nationalID";
    Progress progress ;
    SharedPreferences preferences ;
    /**
     * token and userID fall back to "0" when nothing is saved; v_name, v_nationalID and v_phone
     * are captured when done is tapped, so later edits to the fields do not change what pay sends.
     */
    String token, userID ,v_name,v_nationalID,v_phone,  type;
    Click_NationalID itemClick ;
    //Start printer
    private BluetoothAdapter bAdapter ;
    private BluetoothDevice bDevice ;
    /**
     * Capacity 10 matches the cap in the paired-device loop of printProcess, which stops filling
     * once index reaches 10.
     */
    private BluetoothDevice[] bDevices = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    double amount;
    private String[] address = new String[10];
    private  AlertDialog alertDialog;
    private BluetoothPrinter mPrinter = null;
    private PrintGraphics pg  ;
    private String[] dialogList;
    private String[] name = new String[10];
    /**
     * Receipt label texts set in assign; printReciept draws these field values next to the local
     * date and time strings it creates.
     */
    String header,air,clientName,ph,valueCh,totalach,date,time;
    /**
     * Built-in printer used by printReciept2 and printPhoto when the saved printer type is
     * "wireless".
     */
    Printer printer = Printer.getInstance();
     /**
      * Service id sent as ServiceId in the inquiry request.
      */
     String ServiceID = "21";
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflate so the layout's strings resolve in the saved language.
        loadLanguage() ;
        View view = inflater.inflate(R.layout.frg_national_id_card,container,false);
        init(view);
        onClick();
        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the fragment-wide queue that pay uses; inquiry builds and stops its own queue.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
    public void setListener(Click_NationalID itemClick) {
        this.itemClick = itemClick;
    }
    private void init(View view){

        //accessing the view id here
        spinner_nationalID = view.findViewById(R.id.spinner_nationalID);
        toolbar = view.findViewById(R.id.toolbar_national_IDCard);
        txt_nationalID = view.findViewById(R.id.nationalID_in_national);
        clientNum = view.findViewById(R.id.clientNum_in_national);
        name_t = view.findViewById(R.id.name_in_national);
        done = view.findViewById(R.id.done_national);
        assign();//call this function
    }
    private void assign(){

        progress = new Progress(getActivity());//progress bar
        // Requests go through a HurlStack built on SecureConnection's socket factory; pay adds its
        // request to this queue.
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));

        myDialog = new Dialog(getActivity());

        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);

         // Same "userinfo" keys that the invalid-key handling later overwrites with "x".
         token = preferences.getString("usertoken", "0");
         userID = preferences.getString("userid", "0");

        // Defaults to "wireless", which sends pay's success path to printReciept2; only
        // "bluetooth" selects printProcess.
        type = getActivity().getSharedPreferences("printer_shared",Context.MODE_PRIVATE).getString("printerType","wireless");
        // The spinner has two entries, ordinary then urgent; the chosen id plus one becomes the
        // shipping value.
        ArrayList<String> list2 = new ArrayList<>();
        list2.add(getResources().getString(R.string.nationalID_ordinary));
        list2.add(getResources().getString(R.string.nationalID_urgent));
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), list2);
        spinner_nationalID.setAdapter(adapter);
        date="التاريخ";
        time="الوقت";
        ph="رقم التليفون";
        valueCh="سعر الخدمة";
        totalach="اجمالي التكلفة";
        air="خدمات التنمية الأدارية";
        header="شركة المثال للدفع الالكترونى";
        clientName="اسم العميل";
        // Any code other than "en" counts as right-to-left and gets the right-pointing back arrow.
        if (getLangCode().equals("en")) {toolbar.setNavigationIcon(R.drawable.arrow);
        } else {  toolbar.setNavigationIcon(R.drawable.right__arrow); }

    }
    private void onClick() {

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves navigation to the host through the callback set by setListener.
                itemClick.clickBack_NationalID();

            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    // All three fields must be non-empty before any request starts; the progress
                    // bar is shown only after this check, so a rejected tap leaves nothing to
                    // hide.
                    if (!txt_nationalID.getText().toString().isEmpty() && !name_t.getText().toString().isEmpty() && !clientNum.getText().toString().isEmpty()) {
                        progress.showProgress(true);//call progress bar

                        // The "" concatenation turns the long id into a string for parseInt; an id
                        // of 0 gives 1 and an id of 1 gives 2.
                        chooseID = Integer.parseInt(spinner_nationalID.getSelectedItemId() + "") + 1;
                        //Assign
                        v_name = name_t.getText().toString();
                        v_nationalID = txt_nationalID.getText().toString();
                        v_phone = clientNum.getText().toString();

                        // The typed phone goes as Phone, and the shipping value goes in the URL
                        // query.
                        inquiry(ServiceID, v_phone, chooseID + "");// inquiry method

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Posts the agent credentials, service id and phone, then shows the returned amounts in a
     * dialog whose send button calls pay. The progress bar shown by the done tap is hidden on
     * every reply path: success, error, bad JSON and network failure.
     */
    private void inquiry(String ServiceID, String phone, String shippingTypeName) {

        // A separate queue is made for this one request and stopped in both callbacks, so it does
        // not outlive its reply.
        RequestQueue queue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("AgentId", userID);
            parameter.put("SecretKey", token);
            parameter.put("ServiceId", ServiceID);
            parameter.put("Phone", phone);
            parameter.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progress.hideProgress();
            Log.e("** err Json", e.toString());
        }

        // The shipping value is sent as a query parameter, not in the JSON body.
        String URL = "https://payments.example/api/InqueryMobServices/GetInvoce?shhipping_val=" + shippingTypeName  ;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL, parameter, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stopped before the isAdded check, so the queue is released even when the reply
                // is dropped.
                queue.stop();
                // A reply that comes after the user left the screen is dropped.
                if (!isAdded()) return;

                String result, message;
                try {
                    Log.e("** response inquiry", response.toString());
                    // getString throws JSONException when a key is missing; the catch then only
                    // hides the progress bar, and no dialog opens.
                    result = response.getString("Response");
                    message = response.getString("Message");
                    if (result.equals("Success")) {
                        AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commission = response.getString("Commission");
                        EndUserPay = response.getString("EndUserPay");
                        BalancePayable = response.getBoolean("BalancePayable");

                        //// view dialog window///////
                        myDialog = new Dialog(getActivity());
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest = myDialog.findViewById(R.id.passport_send);

                        txt_bill.setText(AmountInServiceProvider);
                        txt_commision.setText(Commission);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(EndUserPay);

                        myDialog.show(); //show dialog window

                        // When the balance is not payable the amounts are still shown, but the
                        // send button is hidden, so pay cannot be reached from this dialog.
                        if (BalancePayable == false) {
                            sendRequest.setVisibility(View.GONE);
                        } else {
                            sendRequest.setVisibility(View.VISIBLE);
                        }

                        // myDialog is made anew on every successful inquiry, so the listener is
                        // attached to the freshly inflated button each time.
                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                    // This blocks a second tap while the payment runs. It is set
                                    // clickable again when the payment fails, except on the
                                    // secret-key message. A new inquiry inflates a new button
                                    // anyway.
                                    sendRequest.setClickable(false);
                                    progress.showProgress(false);//call progressbar
                                    myDialog.dismiss();

                                    pay(Commission, EndUserPay, shippingTypeName);

                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                        // Hidden only after the dialog is built, so the spinner covers the whole
                        // gap between the tap and the dialog.
                        progress.hideProgress();

                    }
                    else if (result.equals("Error")) {
                        // The matched text ends with a space, so only a message equal to it
                        // including that space leads to the logout.
                        if(message.equals("Invalied SecretKey ")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            // Overwriting the stored token and ID with "x" and the credit with "0"
                            // makes later requests carry invalid credentials until the user logs
                            // in again.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            // These flags clear the task, so Back from Login cannot return to this
                            // screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }


                        progress.hideProgress();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.hideProgress();
                    Log.e("** err Json", e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                if (!isAdded()) return;
                progress.hideProgress();
                Log.e("** err inquiry", error.toString());
                // Exact class checks: a subclass of TimeoutError or ServerError falls through to
                // the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });

        // A 30-second timeout with a retry count of -1 and zero backoff, so Volley makes a single
        // attempt and never resends the inquiry.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, -1
                , 0.0f));
        queue.add(request);
    }

    /**
     * Posts the payment with the client data captured at the done tap and the commission, amount
     * and shipping type from the confirmed inquiry. On success it starts printing based on type;
     * on a non-fatal failure it makes the send button clickable again.
     */
    private void pay(String Commission, final String EndUserPay, String shippingType) {
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("AgentId", userID);
            parameter.put("SecretKey", token);
            parameter.put("CustomerName", v_name);
            parameter.put("NationalNumber", v_nationalID);
            parameter.put("Commission", Commission);
            parameter.put("ActualAmount", EndUserPay);
            parameter.put("Type", shippingType);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json", e.toString());
        }

        // Unlike inquiry, this request goes through the shared requestQueue, which onDestroyView
        // stops.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments.example/api/PaymentMobServices/ExtractNationalNumber", parameter, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String result;
                Log.e("** response", response.toString());
                try {
                    result = response.getString("Response");
                    // A Response value other than "Success" or "Error" matches neither branch, so
                    // the progress bar stays shown.
                    if (result.equals("Success")) {

                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.hideProgress();
                        // A type other than "wireless" or "bluetooth" prints nothing, though the
                        // payment has succeeded.
                        if (type.equals("wireless")){//wireless printing
                            printReciept2();
                        }
                        else if (type.equals("bluetooth")){// bluetooth printing

                            printProcess();
                        }

                    } else if (result.equals("Error")) {
                        String message = response.getString("Message");
                        // Compared without a trailing space, unlike the inquiry check.
                        if (message.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            // This Login start adds no task-clearing flags, so this fragment's
                            // activity stays on the back stack.
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            progress.hideProgress();
                            // Lets the user retry from the same button after a declined payment;
                            // the dialog was dismissed on tap, so the retry only works if it is
                            // shown again.
                            sendRequest.setClickable(true);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                    progress.hideProgress();
                    sendRequest.setClickable(true);
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every network failure re-enables the send button, so the payment can be retried.
                progress.hideProgress();
                sendRequest.setClickable(true);
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // A 50-second timeout, longer than the inquiry's 30, with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(50 * 1000, -1,
                0.0f));
        requestQueue.add(request);
    }
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Changes the resources' configuration for the whole app process, not only this fragment.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String langCode = preferences.getString("key_lang", "ar");
        return langCode;
    }
    //hhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhh  printing process bluetooth printer hhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhh
    public void printProcess(){

        // Hidden again on each path that ends without a print: no devices, dialog cancelled, or a
        // connection error.
        progress.showProgress(true);

        // Counts matching devices and is also the next free slot in name and bDevices.
        int index = 0;
        try {

            bAdapter = BluetoothAdapter.getDefaultAdapter();
            // getBondedDevices lists only devices already paired in system settings; this method
            // does no discovery.
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                bDevice = device;
                // The address is written at the current index even for devices that don't match,
                // so a later device can overwrite it.
                address[index] = bDevice.getAddress();
                // Only paired devices whose trimmed name contains "POS" or "Razy" are offered; for
                // example "POS-58" is listed, while "Headset" is skipped.
                if (device.getName().trim().contains("POS") || device.getName().trim().contains("Razy")) {
                    name[index] = device.getName();
                    bDevices[index] = bDevice;
                    index++;
                }
                // Stops at 10 because name and bDevices hold exactly 10 entries.
                if (index == 10) {
                    break;
                }

            }
        }catch (Exception e){
            // An exception, such as a null adapter on a device without Bluetooth, leaves index at
            // whatever was reached, so the index check below still decides what follows.
            progress.hideProgress();
        }
        if(index == 0){
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.hideProgress();
            return;
        }

        // Copied to an array of exact size, so the picker shows no empty rows.
        dialogList = new String[index];
        for (int i = 0; i < index; i++) {
            dialogList[i] = name[i];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Cancelling the picker without a choice still hides the progress bar shown at the start.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                progress.hideProgress();
            }
        });
        // The tapped row's index which matches the positions in name and bDevices, because both
        // were filled at the same index.
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    // Every listed name already contains "POS" or "Razy", so this check passes for
                    // each entry in the list.
                    if (name[which].contains("POS")
                            || name[which].contains("Razy")
                            || name[which].contains("T12")
                            || name[which].contains("RM")
                            || name[which].contains("TIII")
                            || name[which].contains("AB")
                            || name[which].contains("pos")
                            || name[which].contains("T10")
                            || name[which].contains("P101")) {
                        // The connection result comes back later through mHandler, which does the
                        // printing once message 101 arrives.
                        mPrinter = new BluetoothPrinter(bDevices[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }
                }catch (Exception e){
                    // Shows the exception's message and hides the progress bar, so a failed open
                    // does not leave the spinner running.
                    Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
                    progress.hideProgress();
                }
            }});
        alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Shows a modal message box that can only be closed with its button, since
     * setCancelable(false) blocks Back and outside taps.
     */
    public void Infodialog(String error)
    {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(error);
        builder1.setPositiveButton(
                getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Reuses the alertDialog field, so it then refers to this box instead of the device
        // picker.
        alertDialog = builder1.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Walks the view tree depth first and clears the text of every EditText it reaches.
     */
    public void findEdits(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                //call the function recursively
                findEdits((ViewGroup) view);
            } else if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
        }
    }
    // printer connection states: 100 connecting, 101 connected, 102 failed, 103 closed
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread because the Handler is created there, so it can show toasts
            // and dialogs directly.
            switch (msg.what) {
                case 101:
                    try {
                        Toast.makeText(getActivity(),"تم الاتصال بالطابعة ",Toast.LENGTH_LONG).show();
                        printReciept();
                        // The connection is closed 10 s after sending the images, so it is not
                        // closed while the printer is still taking data.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);
                        // Clears every EditText in the activity window, including the three input
                        // fields, once the receipt has been sent.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());
                    }catch (Exception error){
                        Infodialog(getActivity().getResources().getString(R.string.errorFindPairedDevices));
                        progress.hideProgress();
                    }
                    break;
                case 102:
                    Toast.makeText(getActivity(),"فشل الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    progress.hideProgress();
                    // A failed connection ends the hosting activity, not only this fragment.
                    getActivity().finish();
                    break;

                case 103:
                    Toast.makeText(getActivity(),"انقطع الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    // A closed connection opens Home; this also runs after the delayed
                    // closeConnection that follows a print.
                    Intent intent=new Intent(getActivity(), Home.class);
                    startActivity(intent);
                    progress.hideProgress();
                    break;
                case 100:
                    Toast.makeText(getActivity(),"جاري الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    /**
     * Draws two 576-pixel-wide canvas images, first the main receipt and then a footer with the
     * support phone and web address, and sends them in that order. The local date and time hold
     * the current values, while this.date and this.time hold the labels drawn beside them.
     */
    public String printReciept() {
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        // Returns "success" without drawing when no printer was created, and the handler then
        // schedules no close.
        if (mPrinter == null) {
            return "success";
        }
        pg = new PrintGraphics();
        pg.initCanvas(576);
        pg.initPaint();
        pg.drawImage(90,-50, getActivity(), R.drawable.logo_blutooth);
        pg.initPaint2();
        pg.drawText(110,185,header);
        pg.initPaint();
        pg.drawText(5,235,time+"");
        // Label on the right at x 325, value on the left at x 5, the same layout as the rows
        // below.
        pg.drawText(325,235,this.time);
        pg.drawText(5,270,date+"");
        pg.drawText(336-16,270,this.date);
        pg.drawText(0,305,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
        pg.initPaint2();
        pg.drawText(115,340,air);
        pg.drawText(120,375,"بطاقة رقم قومى");
        pg.initPaint();
        pg.drawText(5,425,name_t.getText().toString()+"");
        pg.drawText(295,425,clientName);
        pg.drawText(5,460,clientNum.getText().toString()+"");
        pg.drawText(290,460,ph);
        pg.drawText(5,495,AmountInServiceProvider+"");
        pg.drawText(290,495,valueCh);
        pg.drawText(5,530,EndUserPay+"");
        pg.drawText(270,530,totalach);
        pg.drawText(0,565,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
        pg.drawText(155,600,"خدمة العملاء");
        // The first image goes out before the footer is drawn, so the printer receives two
        // separate images.
        mPrinter.printImage(pg.getCanvasImage());

        pg = new PrintGraphics();
        pg.initCanvas(576);
        pg.initPaint();
        pg.drawText(125,35,Info.phone_print);
        pg.drawText(90,70,"www.payments.example");
        pg.drawText(100,105,"");
        pg.drawText(100,140,"");
        pg.drawText(100,175,"");

        mPrinter.printImage(pg.getCanvasImage());

        return "success";
    }
    /**
     * Formats with Locale.US so the digits stay Western even when the app locale is Arabic.
     */
    public String GetCurrentDate() {
        Calendar c = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        String currentDate = sdf.format(c.getTimeInMillis());


        return currentDate;
    }
    public String GetCurrentTime() {
        Calendar c = Calendar.getInstance();

        // Hour and minute are joined by a hyphen, not a colon: 9:05 pm becomes "21-05".
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm", Locale.US);

        String currentDate = sdf.format(c.getTimeInMillis());


        return currentDate;
    }

    /**
     * Prints on the built-in printer only when it reports paper status 1 and the voltage check
     * passes; status 0 and 2 return a reason without printing. Other status values and exceptions
     * reach the final return, so "success" alone does not prove a receipt was printed, and pay
     * ignores the result anyway.
     */
    private String printReciept2() {
        try {

            int status = printer.getPaperStatus();
            switch (status){

                case 0:
                    return "No paper";

                case 1:
                    // The low-battery check comes before any output, so a failing voltage prints
                    // nothing at all.
                    if(!printer.voltageCheck())
                        return "Low baterry";
                    String dateC = GetCurrentDate();

                    String timeC = GetCurrentTime();

                    // The logo is sent before the text lines, so it appears at the top of the
                    // receipt.
                    printPhoto(R.drawable.logo_mobiwire);
                    printer.printText("  " + "بطاقة الرقم القومى", true);
                    printer.printText("  ", true);


                    printer.printText(" تكلفة الخدمة : " + EndUserPay, true);
                    printer.printText(" رقم التليفون : " + clientNum.getText().toString(), true);




                    printer.printText("--------------------------------", true);
                    printer.printText("الوقت" + "                       " + timeC, true);
                    printer.printText("التاريخ" + "                 " + dateC, true);
                    printer.printText("--------------------------------", true);
                    printer.printText("             خدمة العملاء", true);
                    // The phone number and web address are passed through reverse before printing,
                    // unlike the other lines.
                    printer.printText("           " + reverse(Info.phone_print), true);
                    printer.printText("         " + reverse("www.payments.example"), true);
                    printer.printText("", true);
                    printer.printText("", true);
                    printer.printText("", true);


                    return "success";

                // Reported as an error; any status other than 0, 1 or 2 matches no case and falls
                // to the final "success".
                case 2:
                    return "Printing error";
            }



        } catch (Exception ex) {
            Log.e("**err",ex.toString());

        }
        // Also reached after an exception is logged, so failures return "success" too.
        return "success";
    }
    /**
     * Reverses the bytes of the string's default-charset encoding; for single-byte text such as
     * "abc" the result is "cba".
     */
    public String reverse(String in) {

        // Works on bytes, not characters, so a character encoded in several bytes has its bytes
        // reordered as well.
        byte[] a = in.getBytes();
        byte[] b = new byte[a.length];
        for (int i = 0; i < a.length; i++){
            b[i] = a[a.length - i - 1];
        }
        return new String(b);
    }
    /**
     * Decodes a drawable into a bitmap, converts it with Utils.decodeBitmap and sends the bytes
     * with the bitmap's width and height to the built-in printer.
     */
    public void printPhoto(final int pic) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), pic);
            if (mBitmap != null) {
                // Width and height are read from the same bitmap that was converted, so the size
                // sent matches the command bytes.
                byte[] command = Utils.decodeBitmap(mBitmap);

                int h = mBitmap.getHeight();
                int w = mBitmap.getWidth();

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
     * Implemented by the host to handle the back tap on the toolbar; registered through
     * setListener.
     */
    public interface Click_NationalID {

        void clickBack_NationalID();
    }
}
