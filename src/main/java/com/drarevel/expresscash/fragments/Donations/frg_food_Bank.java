/*
 * A fragment for food-bank donations. The user picks a donation type from a spinner, and that
 * choice either fixes the amount or leaves it open for entry. An enquiry POST fetches the fees,
 * which are shown in a confirmation dialog, and its send button triggers a payment POST built from
 * the same fields. After a successful payment, a receipt is printed. The built-in printer is used
 * when the stored printer type is "wireless", and a paired Bluetooth printer when it is
 * "bluetooth". For Bluetooth, the connection progress comes back as messages to mHandler, which
 * prints, closes the connection and clears the inputs.
 */
package com.drarevel.expresscash.fragments.Donations;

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
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UI, network, printer and enquiry results all live in instance fields. The enquiry response
 * fields are read later by the send button, pay() and the receipt printers, so a new enquiry
 * overwrites what the next payment and receipt will use.
 */
public class frg_food_Bank extends Fragment {
    String Tag = "Fragment Food bank";
    Toolbar toolbar;
    Spinner spinner_food_bank;
    /**
     * Set through setListener. The toolbar click calls it without a null check, so the host must
     * register it before the toolbar can be tapped.
     */
    Click_Foodbank itemClick;
    Button enq_food_bank,sendRequest;
    Locale locale;
    RequestQueue requestQueue;
    Progress progress;
    Dialog myDialog;
    SharedPreferences preferences;
    String token,userID;
    /**
     * Sent as ServiceId in the enquiry body and placed in the payment URL path, so both calls
     * target the same service.
     */
    String ServiceID = "28";
    ArrayList<String> types;
    /**
     * Provirder holds the spinner position plus one as a string, and ProviderName holds the
     * selected label. Both are set on every spinner selection and sent with the payment.
     */
    String ServiceCost, Commision, TotalAmount, Provirder ,ProviderName,ProviderID ;
    /**
     * shippingValue is the donation amount passed in the enquiry query string. valueCharge holds
     * the provider amount returned by the enquiry.
     */
    String valueCharge ,shippingValue;
    /**
     * The fields from date through header hold fixed Arabic labels, which are drawn by the
     * Bluetooth receipt. edit_name and edit_phone capture the inputs at enquiry time, and type
     * holds the stored printer type.
     */
    String edit_name,edit_phone,valueCh,totalach,air,date,time,header,ph,type;
    int chooseID;
    EditText valueDonations , nameDonation , phoneDonation;
    TextView txt_name,txt_bill,txt_commision,txt_serviceCost,txt_totalCost;
    /**
     * These three arrays share indexes. A Bluetooth device at slot k has its name in name[k] and
     * its device object in bD[k]. Their capacity of 10 matches the loop limit in printProcess.
     */
    private String[] address = new String[10];  // list of address
    private String[] name = new String[10];     // list of name
    private String[] dialogList;                // list to show
    private BluetoothDevice bDevice;
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private PrintGraphics pg;
    private BluetoothAdapter bAdapter;
    private BluetoothPrinter mPrinter = null;
    private AlertDialog alertDialog;
    /**
     * Printer.getInstance() returns the built-in printer used by the "wireless" receipt path.
     */
    Printer p  = Printer.getInstance();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before inflating, so the layout and string resources are resolved
        // in the stored language (Arabic unless "en" or another code is saved).
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_food_bank, container, false);

        // init must run before onClick, because the listeners are attached to views and fields
        // that init and assign create.
        init(view);
        onClick();
        return view;
    }//end onCreateView

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }


    /**
     * This looks up only the views in the fragment layout. The dialog views (txt_bill and the
     * other amount views, plus sendRequest) are bound later, when an enquiry succeeds.
     */
    private void init(View view) {

        toolbar = view.findViewById(R.id.toolbar_foodBank);
        spinner_food_bank = view.findViewById(R.id.spinner_food_bank);
        enq_food_bank = view.findViewById(R.id.enquiry_food_bank);
        valueDonations = view.findViewById(R.id.valueOf_donations_foodBank);
        nameDonation = view.findViewById(R.id.name_in_foodbank);
        phoneDonation = view.findViewById(R.id.phone_in_foodBank);
        txt_name = view.findViewById(R.id.txt_name_in_foodbank);
        assign();


    }//end init

    private void assign() {
        // The request queue is built on a HurlStack that uses the socket factory from
        // SecureConnection, so both API calls go through that TLS setup.
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        progress = new Progress(getActivity());
        myDialog = new Dialog(getActivity());

        // The order of these 11 entries matters. A spinner position picks the fixed amount in
        // onItemSelected and becomes the provider number, which is the position plus one.
        types = new ArrayList<>();
        types.add(getResources().getString(R.string.meat));
        types.add(getResources().getString(R.string.wagabat_madrsya));
        types.add(getResources().getString(R.string.kafara));
        types. add(getResources().getString(R.string.aagl_moaalb));
        types.add(getResources().getString(R.string.aagl));
        types.add(getResources().getString(R.string.sab3));
        types.add(getResources().getString(R.string.sad2a_garya));
        types.add(getResources().getString(R.string.zakat_mal));
        types.add(getResources().getString(R.string.tabar3at_3ama));
        types.add(getResources().getString(R.string.mosahma));
        types.add(getResources().getString(R.string.et3am_shahry));
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), types);
            spinner_food_bank.setAdapter(adapter);


        // These label strings are laid out at fixed pixel positions on the Bluetooth receipt
        // canvas.
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة التبرع";
        totalach = "اجمالي التكلفة";
        air = "خدمة التبرعات";
        header = "اكسبريس كاش للدفع الالكترونى";

        // When nothing is stored, the token and user ID default to "0" and the printer type to
        // "wireless". A missing printer setting therefore selects the built-in printer.
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        type = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");


        // The back arrow image is chosen by language: "en" gets one drawable, and every other
        // code, including the default "ar", gets the mirrored one.
        if (getLangCode().equals("en"))
        {
            toolbar.setNavigationIcon(R.drawable.arrow);
        }
        else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
    }
    private void onClick() {

        spinner_food_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The provider number is the position plus one, so the first entry (position 0) is
                // sent as "1" and the last (position 10) as "11".
                Provirder =  String.valueOf(i + 1);
                ProviderName =types.get(i) ;
            Log.e("** provider name" ,ProviderName );
            Log.e("** provider id" ,Provirder );

                // Positions 0–5 and 10 fill in a fixed amount and lock the field, so for example
                // position 3 sends 27000. Positions 6–9 clear the field for free numeric entry and
                // leave shippingValue unchanged. The enquiry click later replaces shippingValue
                // with the field text in every case.
                if (i == 0) {

                    valueDonations.setText("150");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "150";
                }
                else if (i == 1) {
                    valueDonations.setText("130");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "130";
                }
                else if (i == 2) {
                    valueDonations.setText("35");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "35";
                }
                else if (i == 3) {
                    valueDonations.setText("27000");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "27000";
                }
                else if (i == 4) {
                    valueDonations.setText("23800");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "23800";
                }
                else if (i == 5) {
                    // This amount keeps its decimal part, so the enquiry URL carries "3400.0"
                    // rather than "3400".
                    valueDonations.setText("3400.0");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "3400.0";
                }
                else if (i == 6) {
                    valueDonations.setText("");
                    valueDonations.setFocusableInTouchMode(true);
                    valueDonations.setEnabled(true);
                    valueDonations.setInputType(InputType.TYPE_CLASS_NUMBER);

                }
                else if (i == 7) {
                    valueDonations.setText("");
                    valueDonations.setFocusableInTouchMode(true);
                    valueDonations.setEnabled(true);
                    valueDonations.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                else if (i == 8) {
                    valueDonations.setText("");
                    valueDonations.setFocusableInTouchMode(true);
                    valueDonations.setEnabled(true);
                    valueDonations.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                else if (i == 9) {
                    valueDonations.setText("");
                    valueDonations.setFocusableInTouchMode(true);
                    valueDonations.setInputType(InputType.TYPE_CLASS_NUMBER);
                    valueDonations.setEnabled(true);
                }

                else if (i == 10) {
                    valueDonations.setText("120");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "120";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.clickBack_Foodbank();

            }
        });

        enq_food_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getSelectedItemId returns the position plus one here because of the +1, so
                // ProviderID mirrors the value stored in Provirder.
                chooseID = Integer.parseInt("" + spinner_food_bank.getSelectedItemId()) + 1;
                ProviderID = "" + chooseID;
                Log.e(Tag, "ID " + ProviderID);
                // The enquiry runs only when the device is online and the amount, phone and name
                // fields are all non-empty. Otherwise a toast explains why and no request is made.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    if (!valueDonations.getText().toString().isEmpty()&& ! phoneDonation.getText().toString().isEmpty() && !nameDonation.getText().toString().isEmpty()) {
                        // The amount is taken from the field text, which covers both the locked
                        // preset values and amounts typed for positions 6–9.
                        shippingValue = valueDonations.getText().toString();
                        edit_name = nameDonation.getText().toString();
                        edit_phone = phoneDonation.getText().toString();
                        Log.e("** shippingValue", shippingValue);
                        // The progress indicator shown here is hidden by each outcome of
                        // getInvoice: success, error message, JSON failure or network error.
                        progress.showProgress(false);
                        getInvoice();
                    }
                    else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
                }
            }
        });

    }



    private void getInvoice() {
        // The donation amount travels in the query string, while the agent credentials and service
        // ID go in the JSON body.
        String url2 = "https://api.payments.example/api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shippingValue ;
        JSONObject mainObj = new JSONObject();

        try {
            mainObj.put("AgentId", userID);
            mainObj.put("SecretKey", token);
            mainObj.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url2, mainObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response enq", response.toString());
                    String result = response.getString("Response");
                    // The "Response" value decides the branch. Any value other than "Success" or
                    // "Error" leaves the progress indicator showing.
                    if (result.equals("Success")) {
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");

                        TotalAmount = response.getString("EndUserPay");
                        // BalancePayable controls whether the dialog offers the send button.
                        // getBoolean throws a JSONException if the key is missing, which the catch
                        // below handles by hiding progress.
                        Boolean sendCanceledPayment = response.getBoolean("BalancePayable");
                        // A fresh dialog is built on each successful enquiry, and the dialog views
                        // are rebound to it, so sendRequest always refers to the latest dialog's
                        // button.
                        myDialog = new Dialog(getActivity());
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
                        //objects intialize
                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest = myDialog.findViewById(R.id.passport_send);

                        txt_bill.setText(valueCharge);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(TotalAmount);

                        // show dialog
                        myDialog.show();
                        if (!sendCanceledPayment) {  // hide send button when the balance isn't payable
                            sendRequest.setVisibility(View.GONE);
                        } else {
                            sendRequest.setVisibility(View.VISIBLE);
                        }
                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                               // Disabling the button before pay() blocks a second tap from
                               // sending a duplicate payment. The dialog is dismissed, and
                               // progress stays visible until pay() reports back.
                               if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline())
                                {
                                    sendRequest.setEnabled(false);
                                    progress.showProgress(false);
                                    myDialog.dismiss();
                                   pay();
                                }
                                else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                                }
                            }
                        });
                        progress.hideProgress();
                    }
                    else if (result.equals("Error"))
                    {
                        String msg = response.getString("Message");
                        // This exact server message triggers a logout. The stored token and user
                        // ID are overwritten with "x" and the credit with "0", then the login
                        // screen is started. Other error messages are just shown as a toast.
                        if(msg.equals("Invalied SecretKey"))
                        {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            progress.hideProgress();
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
                Log.e("** err enq", error.toString());
                // Exact class comparisons pick the message. A TimeoutError or ServerError gets its
                // own text, and every other VolleyError, including subclasses of those two, gets
                // the generic retry text.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progress.hideProgress();


            }
        });
        // The 40-second timeout applies to a single attempt. With a negative retry count, Volley
        // does not retry a failed attempt, so a timeout goes straight to the error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000,
                -1,
                0f));
        requestQueue.add(jsonObjectRequest);
        
    }


    /**
     * The payment body reuses the amounts saved by the last successful enquiry (valueCharge,
     * Commision, TotalAmount) and the name and phone captured when the enquiry was clicked.
     */
    private void pay() {
        String url11 = "https://api.payments.example/api/PaymentMobServices/Donations/" + ServiceID + "/Pay";
        JSONObject mainObj = new JSONObject();
        try {

            mainObj.put("AgentId", userID);
            mainObj.put("SecretKey", token);
            mainObj.put("CustomerName", edit_name);
            mainObj.put("Phone", edit_phone);
            mainObj.put("ProviderName", ProviderName);
            mainObj.put("Provirder", Provirder);
            mainObj.put("ServiceAmount", valueCharge);
            mainObj.put("Commission", Commision);
            mainObj.put("ActualAmount", TotalAmount);

        } catch (JSONException e) {
            e.printStackTrace();

        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url11, mainObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response pay", response.toString());
                try {
                    String ss = response.getString("Response");
                    if (ss.equals("Success")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.hideProgress();
                        // Only the values "wireless" and "bluetooth" lead to printing. Any other
                        // stored printer type completes the payment without a receipt.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }

                    }
                    else if (ss.equals("Error"))
                    {
                        String msg = response.getString("Message");
                        if(msg.equals("Invalied SecretKey"))
                        {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(getActivity(), msg,Toast.LENGTH_SHORT).show();
                            progress.hideProgress();
                            // Here the button is restored by making it clickable, but it was
                            // disabled before the request. The dialog holding it has also already
                            // been dismissed.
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
                Log.e("** err pay", error.toString());
                sendRequest.setClickable(true);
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
        // The payment allows 50 seconds for its single attempt, longer than the enquiry's 40, and
        // likewise is not retried.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1,
                0f));
        requestQueue.add(jsonObjectRequest);
    }


    //**********************************wireless********************//\
    private String printReciept2() {
        try {
            int status = p.getPaperStatus();
            if (status == 0) {
                return "No paper";
            } else if (status == 1) {
                if (!p.voltageCheck())
                    return "Low baterry";
                String dat = GetCurrentDate();
                String time = GetCurrentTime();
                String service_name = "" + spinner_food_bank.getSelectedItem();
                // The logo is printed first as a bitmap, then each text line in order. The three
                // empty lines at the end feed paper past the tear edge.
                printPhoto(R.drawable.logo_mobiwire);
                p.printText("  " + "بنك الطعام المصري", true);
                p.printText("  " + service_name, true);
                p.printText("  ", true);
                p.printText(" قيمة التبرع : " + TotalAmount, true);
                p.printText(" رقم التليفون : " + phoneDonation.getText().toString(), true);
                p.printText("--------------------------------", true);
                p.printText("الوقت                       " + time, true);
                p.printText("التاريخ                 " + dat, true);
                p.printText("--------------------------------", true);
                p.printText("             خدمة العملاء", true);
                // The support phone and the site address are passed through reverse before
                // printing.
                p.printText("           " + reverse(Info.phone_print), true);
                p.printText("         " + reverse("www.payments.example"), true);
                p.printText("", true);
                p.printText("", true);
                p.printText("", true);
            } else if (status == 2) {
                return "Printing error";
            }
        } catch (Exception e) {
            Log.e("**err" , e.toString());
        }
        return "success";
    }


    /**
     * This is the callback the hosting screen implements so that a toolbar tap can take it back.
     */
    public interface Click_Foodbank {
        public void clickBack_Foodbank();

    }


    public void setListener(Click_Foodbank itemClick1) {
        itemClick = itemClick1;
    }

    /**
     * Locale.setDefault changes the default for the whole process, not just this fragment.
     * Updating the resource configuration makes later getResources() lookups use the chosen
     * language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * This needs an attached activity, because it reads the "lang" preferences through
     * getActivity(). It returns "ar" when no language has been stored.
     */
    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String langCode = preferences.getString("key_lang", "ar");
        return langCode;
    }

    //****************************card blutooth printer******************************//



    public void printProcess(){

        // Progress stays visible through device selection and connection. It is hidden on cancel,
        // when no device is found, on errors, and by the handler's failure and disconnect
        // messages.
        progress.showProgress(false);

        int count = 0;
        try
        {
            // Only bonded devices are listed, so the printer must be paired in system settings
            // beforehand.
            bAdapter           = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();

            for(BluetoothDevice bt : pairedDevices){
                // The address is written at the current slot before the name test. A device that
                // does not match leaves its address there, to be overwritten by the next device.
                address[count] = bt.getAddress();
                // A device is offered only if its trimmed name contains one of these substrings.
                // If a device's name is null, the exception ends the scan, and any matches found
                // so far are still offered.
                if(bt.getName().trim().contains("POS") || bt.getName().trim().contains("Razy") || bt.getName().trim().contains("T12") || bt.getName().trim().contains("RM") || bt.getName().trim().contains("TIII")|| bt.getName().trim().contains("AB")|| bt.getName().trim().contains("pos") || bt.getName().trim().contains("T10")|| bt.getName().trim().contains("P101")){
                    name[count]    = bt.getName();
                    bD[count]    = bt;
                    count++;
                }
                // The scan stops at 10 matches, which keeps every index inside the 10-slot arrays.
                if(count == 10)
                    break;
            }
        }
        catch(Exception e){progress.hideProgress();}

        if(count == 0) // no matching paired printers
        {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.hideProgress();
        }
        else //if it has paired devices
        {
            dialogList = new String[count];
            for(int i=0;i<count;i++)
                dialogList[i] = name[i];
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.hideProgress();
                }
            });
            // The list indexes match name and bD, so choosing entry `which` connects to bD[which].
            // The name test repeats the filter from the scan.
            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                        if(name[which].contains("POS") || name[which].contains("Razy") || name[which].contains("T12") || name[which].contains("RM") || name[which].contains("TIII")|| name[which].contains("AB")|| name[which].contains("pos") || name[which].contains("T10")|| name[which].contains("P101")) {
                            mPrinter =  new BluetoothPrinter(bD[which]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            // openConnection reports its progress through mHandler. The receipt is
                            // printed only when the connected message (101) arrives.
                            mPrinter.openConnection();
                        }
                    }
                    catch(Exception e)
                    {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        progress.hideProgress();
                    }

                }

            });
            alertDialog=builder.create();
            alertDialog.show();
        }
    }

    @SuppressLint("HandlerLeak")
    public final Handler mHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة" , Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try{
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();
                        // The connection is closed after a fixed 10-second delay, without
                        // blocking the thread the handler runs on.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);
                        // clear all input fields after printing
                        ViewGroup viewGroup = (ViewGroup) getActivity().getWindow().getDecorView();
                        // The search starts at the activity's decor view, so every EditText in the
                        // window is cleared, not only those in this fragment.
                        findEdits(viewGroup);
                        break;
                    }
                    catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.hideProgress();
                        break;}

                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    progress.hideProgress();
                    // A failed connection closes the whole host activity, not just the fragment.
                    getActivity().finish();
                    break;
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    Intent homeIntent = new Intent(getActivity(), Home.class);
                    // These flags clear the existing task, so returning Home after a disconnect
                    // leaves nothing to navigate back to.
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(homeIntent);
                    progress.hideProgress();
                    break;
            }
        }
    };


    /**
     * The dialog cannot be cancelled, so only its button closes it. Each call replaces the
     * alertDialog reference, which may have pointed at the device list.
     */
    public void Infodialog(String msg1){
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setMessage(msg1);
        builder.setPositiveButton(getResources().getString(R.string.done),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog= builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    // recursively clears the text of every EditText in the view tree
    public void findEdits(ViewGroup viewTree) {
        View child;
        for(int i = 0; i < viewTree.getChildCount(); ++i) {
            child = viewTree.getChildAt(i);
            if(child instanceof ViewGroup) {
                findEdits((ViewGroup) child);
            }
            else if(child instanceof EditText) {
                EditText eT = (EditText) child;
                eT.setText("");
            }
        }
    }


    /**
     * The receipt is drawn as two bitmaps on 576-pixel-wide canvases and sent one after the other.
     * If no printer connection exists, nothing is printed and "success" is still returned.
     */
    public String printReciept() {

        // The local `time` and `dat` hold the current values, while the fields `this.time` and
        // `date` hold the labels. On each row, the value is drawn at the left (x = 5) and the
        // label at the right.
        String dat = GetCurrentDate();
        String time = GetCurrentTime();
        String service_name = spinner_food_bank.getSelectedItem() + "";

        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();

            // initPaint2 and initPaint switch between the two paint styles before each group of
            // text. The header, the service title and the service name use the second style.
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110, 185, header);
            pg.initPaint();
            pg.drawText(5, 235, time);
            pg.drawText(325, 235, this.time);

            pg.drawText(5, 270, dat);
            pg.drawText(320, 270, date);

            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();

            pg.drawText(125, 340, air);
            pg.drawText(110, 375, service_name);

            pg.initPaint();
            pg.drawText(5, 425, phoneDonation.getText().toString());  //phone
            pg.drawText(285, 425, ph);


            // The total printed is EndUserPay from the enquiry response, not the amount typed in
            // the donation field.
            pg.drawText(5, 460, "" + TotalAmount);
            pg.drawText(275, 460, totalach);

            //horizontal line
            pg.drawText(0, 495, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(155, 530, "خدمة العملاء");

            mPrinter.printImage(pg.getCanvasImage());
            // The second canvas carries the support phone and the site address. Its three empty
            // text rows only push the canvas height down so the paper feeds.
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();

            String phcus = Info.phone_print;
            pg.drawText(125, 35, phcus);
            pg.drawText(90, 70, "www.payments.example");
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");
            mPrinter.printImage(pg.getCanvasImage());
        }

        return "success";
    }


    public String GetCurrentDate()
    {
        Date date = new Date();
        // Locale.US keeps the digits and format fixed even though loadLanguage may have changed
        // the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        long ts = date.getTime();

        return sdf.format(ts);
    }

    public String GetCurrentTime()
    {
        Date date = new Date();
        // This uses the 24-hour pattern, so 3:05 pm prints as "15:05".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.US);
        long ts = date.getTime();
        return sdf.format(ts);
    }

    /**
     * The result is the input's default-charset bytes in reverse order, so for ASCII text the
     * characters are reversed, for example "ab12" becomes "21ba". getBytes is called again on each
     * loop pass.
     */
    public String reverse(String s){
        byte[] a=new byte[s.getBytes().length];
        for(int i=0;i<s.getBytes().length;i++){
            a[i]=s.getBytes()[s.getBytes().length-i-1];
        }
        return new String(a);
    }

    /**
     * The image is decoded from a drawable resource and converted to printer bytes by
     * Utils.decodeBitmap, then sent to the built-in printer with its pixel width and height. A
     * failed decode or conversion is only logged.
     */
    public void printPhoto(int img){
        try
        {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);

            if(bmp!=null)
            {

                byte[] command = Utils.decodeBitmap(bmp);
                int b,h;
                h = bmp.getHeight();
                b = bmp.getWidth();
                p.printImage(command, b, h);
            }
            else
            {
                Log.e("Print Photo error", "the file isn't exists");
            }
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }




}
