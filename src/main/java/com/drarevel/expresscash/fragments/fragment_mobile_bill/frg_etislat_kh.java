/*
 * Runs a phone-bill payment screen: the user enters an 11-digit number, an inquiry request fetches
 * the amount, fees and total, and a pay request settles the bill with those same figures. The
 * inquiry fills the shared fields amount, ServiceCost, Commission, totalAmount and txt_phone_num,
 * and pay_bill and both receipt builders read them later, so a successful inquiry must come first.
 * After a successful payment the receipt goes either to the built-in printer (printReciept2) or to
 * a Bluetooth printer through PrinterUtils, which calls back printImage. Every network call builds
 * its own Volley queue, and a reply that fails with an invalid session clears the stored login and
 * opens Login.
 */
package com.drarevel.expresscash.fragments.fragment_mobile_bill;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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
import com.drarevel.expresscash.Utils.api;
import com.drarevel.expresscash.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements PrinterUtils.InterfacePrinter so that PrinterUtils, registered through setListner in
 * initDate, can call printImage to start the Bluetooth receipt.
 */
public class frg_etislat_kh extends Fragment implements PrinterUtils.InterfacePrinter{

    /**
     * Sent as "ServiceId" in both the inquiry and the payment body, so the two requests always
     * name the same service.
     */
    private String ServiceID = "6";
    private Toolbar toolbar;
    private EditText phone_num;
    /**
     * Apart from txt_phone_num, which the enquiry tap reads from the input, these hold the values
     * from the last successful inquiry; pay_bill and both receipts read them, so they stay null
     * until an inquiry succeeds.
     */
    private String txt_phone_num, amount, ServiceCost, Commission, totalAmount;
    private Boolean BalancePayable;
    private Progress progess, progressPrint;
    private TextView result;
    private Button enquiry;
    private Button pay;
    private LinearLayout bill;
    private TextView txt_bill_etislat;
    private LinearLayout lin_cost;
    private TextView txt_cost;
    private TextView txt_com;
    private LinearLayout lin_totalCost;
    private TextView txt_totalCost;
    private LinearLayout lin_etislat_kh;
    private ImageView refresh;
    private ScrollView scrollView;
    private Click_Etislat_kh itemClick;
    private TextView t_credit;
    private api api;
    private String token, userID,centerName;
    private SharedPreferences preferences;
    private String type;
    /**
     * Built-in printer used only when the stored printer type is "wireless"; its paper and voltage
     * checks decide whether printReciept2 prints.
     */
    private Printer p = Printer.getInstance();

    private PrinterUtils printerUtils;
    private UtilsFunctions utilsFunctions;
    /**
     * Set once the first Bluetooth print starts and never reset in this class, so a fragment
     * instance prints at most one Bluetooth receipt.
     */
    private boolean checkIsPrint = false;
    private Locale locale;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation so the layout's strings resolve in the stored language rather than
        // the previous default.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_etislat_kh, container, false);

        /* call all view*/
        initDate(view);

        // A missing login falls back to "0" for token, user id and center name, and these values
        // are sent as-is in every request body.
        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        api = new api(getActivity());
        api.getCredit(userID, token, t_credit);

        /* Click Button */
        onClick();

        return view;
    }

    private void initDate(View view) {
        toolbar = view.findViewById(R.id.toolbar_etislatBills_kh);
        phone_num = view.findViewById(R.id.phone_num_etislat_bill_kh);
        enquiry = view.findViewById(R.id.enquiry_etislat_kh);
        lin_etislat_kh = view.findViewById(R.id.linear_data_etislat_kh);
        refresh = view.findViewById(R.id.refresh_etislat_kh);
        scrollView = view.findViewById(R.id.scroll_etislat_kh);

        // Only "en" gets the arrow drawable; every other code, including the default "ar", gets
        // right__arrow, which suits a right-to-left layout.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);

        }else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }

        result = view.findViewById(R.id.result_etislat_kh);
        pay = view.findViewById(R.id.pay_bill_etislat_kh);
        bill = view.findViewById(R.id.bill_etislat_kh);
        txt_bill_etislat = view.findViewById(R.id.txt_bill_etislat_kh);
        lin_cost = view.findViewById(R.id.cost_etislat_lin_kh);
        txt_cost = view.findViewById(R.id.txt_cost_etislat_kh);
        txt_com = view.findViewById(R.id.txt_re_etislat_kh);
        lin_totalCost = view.findViewById(R.id.totalCost_etislat_lin_kh);
        txt_totalCost = view.findViewById(R.id.totalCost_etislat_kh);
        progess = new Progress(getActivity());
        t_credit = view.findViewById(R.id.creditUser);

        // Defaults to "wireless" when no printer type is stored; pay_bill compares this string to
        // choose the print path, and any value other than "wireless" or "bluetooth" prints
        // nothing.
        type = getActivity().getSharedPreferences("printer_shared", getActivity().MODE_PRIVATE).getString("printerType", "wireless");

        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        api = new api(getActivity());
        api.getCredit(userID, token, t_credit);

        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(getActivity());
        // Registers this fragment as the callback target, so PrinterUtils can reach printImage
        // once a Bluetooth printer is ready.
        printerUtils.setListner(this);

    }

    private void onClick() {

        // Only fades the button on press and restores it on release or any other action; returning
        // false leaves the event unconsumed, so the click listener still fires.
        enquiry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().alpha(0.4f).setDuration(100).start();
                        break;
                    default:
                        v.setAlpha(1);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.animate().alpha(1.0f).setDuration(100).start();
                        v.setAlpha(1);
                        break;
                }
                return false;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone_num.setText("");
                // itemClick is null until the host calls setListener, so the host must register
                // before the user can tap back.
                itemClick.clickBackEtislat();
            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.animate().alpha(0.4f).setDuration(100).start();
                // Postponing the work by 100 ms lets the press fade play before validation or the
                // request starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().alpha(1.0f).setDuration(100).start();
                        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                            result.setVisibility(View.GONE);
                            pay.setVisibility(View.GONE);
                            bill.setVisibility(View.GONE);
                            txt_phone_num = phone_num.getText().toString();

                            // Only the length is checked: any 11-character entry goes to the
                            // server, while 10 or 12 characters show the num_11 message both
                            // inline and as a toast.
                            if (txt_phone_num.length() != 11) {
                                result.setVisibility(View.VISIBLE);
                                result.setText(getResources().getString(R.string.num_11));
                                Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                            } else {
                                progess.showProgress(false);
                                // Pay, result and bill were hidden above, so a new inquiry never
                                // leaves the previous quote's pay button showing.
                                inquiry(ServiceID);
                            }
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 100);

            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    progess.showProgress(false);
                    getPoints(userID, token);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        pay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().alpha(0.4f).setDuration(100).start();
                        break;
                    default:
                        v.setAlpha(1);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.animate().alpha(1.0f).setDuration(100).start();
                        v.setAlpha(1);
                        break;
                }
                return false;
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                v.animate().alpha(0.4f).setDuration(100).start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().alpha(1.0f).setDuration(100).start();
                        // Two quick taps each post a runnable; the first one disables the button,
                        // so the second returns here and no duplicate payment is sent.
                        if (!pay.isEnabled()) {
                            return;
                        }
                        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                            // The button is disabled before the request so a second tap cannot
                            // post a second payment. A failed payment enables it again; a
                            // successful one leaves it disabled.
                            pay.setEnabled(false);
                            progess.showProgress(false);
                            pay_bill();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 100);

            }
        });

    }

    /* to set language */
    private void loadLanguage(){
        // Changes the process-wide default locale and this fragment's resources, so later
        // getString calls and date formats without an explicit Locale follow the chosen language.
        String language = getLangCode();
        locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences prefs = getActivity().getSharedPreferences("lang", getActivity().MODE_PRIVATE);
        // With no stored choice the language code is "ar".
        String language = prefs.getString("key_lang", "ar");
        return language;
    }

    /* IsInterface */
    public interface Click_Etislat_kh {
        /**
         * The host implements this to leave the screen; the toolbar's back tap calls it after
         * clearing the phone field.
         */
        void clickBackEtislat();
    }

    /* implement*/
    public void setListener(Click_Etislat_kh itemClick) {
        // Must be called before the toolbar navigation is tapped; otherwise itemClick is null when
        // the back tap calls it.
        this.itemClick = itemClick;
    }

    private void inquiry(String ServiceID) {
        // A new queue is built per request, using the socket factory from SecureConnection for
        // TLS, and stopped when the request ends.
        RequestQueue mQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));

        // The credentials travel in the body as "AgentId" and "SecretKey", and "CustomerPhone" is
        // always sent empty.
        JSONObject json = new JSONObject();
        try {
            json.put("AgentId", userID);
            json.put("SecretKey", token);
            json.put("ServiceId", ServiceID);
            json.put("Phone", txt_phone_num);
            json.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
            Log.e("** err Json", e.toString());
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payhub.example/api/v2/InqueryMobServices/GetInvoce", json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The queue serves this one request, so it is stopped first; the isAdded
                        // check then skips all UI work once the fragment has left its activity,
                        // where getActivity would be null.
                        mQueue.stop();
                        if (!isAdded()) return;
                        try {
                            Log.e("** response inquiry", response.toString());
                            String check = response.getString("Response");
                            String StatusMessage = response.getString("Message");


                            // Only "Success" fills the quote; a "Response" value other than
                            // "Success" or "Error" changes nothing.
                            if (check.equals("Success")) {
                                amount = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commission = response.getString("Commission");
                                totalAmount = response.getString("EndUserPay");
                                /*
                                    * CheckView Visibility*/
                                BalancePayable = response.getBoolean("BalancePayable");
                                // When BalancePayable is false the quote is shown but pay stays
                                // hidden, so no payment can be started for it.
                                if (BalancePayable == false) {
                                    pay.setVisibility(View.GONE);
                                } else {
                                    pay.setVisibility(View.VISIBLE);
                                }

                                result.setVisibility(View.VISIBLE);
                                lin_cost.setVisibility(View.VISIBLE);
                                lin_totalCost.setVisibility(View.VISIBLE);
                                bill.setVisibility(View.VISIBLE);

                                txt_bill_etislat.setText(amount);
                                txt_cost.setText(ServiceCost);
                                txt_com.setText(Commission);
                                txt_totalCost.setText(totalAmount);

                                // Stops the number from being edited while the quote is shown,
                                // keeping the visible number in line with txt_phone_num, which
                                // pay_bill sends.
                                phone_num.setFocusable(false);
                                phone_num.setFocusable(false);
                                progess.sendScroll(scrollView);
                                progess.hideProgress();

                            } else if (check.equals("Error")) {

                                // These two messages are treated as an expired session: token and
                                // user id become "x", credit becomes "0", and Login starts as a
                                // new task; any other message is only shown as a toast.
                                if (StatusMessage.equals("Invalied SecretKey") || StatusMessage.equals("Object Is Nullable ")) {
                                    preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit","0").apply();
                                    Intent intentLogin = new Intent(getActivity(), Login.class);
                                    // CLEAR_TASK together with NEW_TASK clears the back stack, so
                                    // back cannot return to this screen.
                                    intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intentLogin);
                                } else {
                                    Toast.makeText(getActivity(), StatusMessage, Toast.LENGTH_LONG).show();
                                }
                                progess.hideProgress();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            progess.hideProgress();
                            Log.e("** err Json", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
                if (!isAdded()) return;
                progess.hideProgress();
                Log.e("** err inquiry", error.toString());
                // The classes are compared exactly, so only a plain TimeoutError or ServerError
                // gets its own message; any other VolleyError, including subclasses, gets
                // try_again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(com.android.volley.ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });

        // set Custom time out
        int socketTimeout = 30000;
        // A 30 000 ms timeout per attempt with -1 retries: Volley's DefaultRetryPolicy allows no
        // second attempt when the retry count is below one, so one timeout ends the request.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                -1,
                0.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        mQueue.add(jsonObjectRequest);

    }

    /**
     * Sends the payment using the figures kept from the last inquiry; the caller has already
     * disabled pay and shown progress, so every failure path below hides progress and enables pay
     * again.
     */
    private void pay_bill() {
        RequestQueue mQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));

        JSONObject json = new JSONObject();
        try {
            json.put("AgentId", userID);
            json.put("SecretKey", token);
            json.put("ServiceId", ServiceID);
            json.put("Phone", txt_phone_num);
            json.put("CustomerPhone", "");
            // "ActualAmount" is the inquiry's EndUserPay value (totalAmount), not ServiceCost, so
            // the charge matches the total shown to the user.
            json.put("AmountInServiceProvider", amount);
            json.put("ActualAmount", totalAmount);
            json.put("Commission", Commission);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json", e.toString());
            progess.hideProgress();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://payhub.example/api/PaymentMobServices/PayInvoice", json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mQueue.stop();
                        if (!isAdded()) return;
                        try {
                            Log.e("** response pay", response.toString());
                            String check = response.getString("Response");

                            // On success the data panel is hidden and the number cleared before
                            // printing, so the same quote cannot be paid twice from this view.
                            if (check.equals("Success")) {
                                progess.hideProgress();
                                Toast.makeText(getActivity(), R.string.paiddone, Toast.LENGTH_LONG).show();
                                lin_etislat_kh.setVisibility(View.GONE);
                                phone_num.setText("");

                                // The wireless path prints at once and opens Result; the Bluetooth
                                // path hands off to PrinterUtils, and the receipt is built only
                                // when PrinterUtils calls printImage.
                                if (type.equals("wireless")) {
                                    printReciept2();
                                } else if (type.equals("bluetooth")) {
                                    /* bluetooth*/
                                    printerUtils.setBluetooth();
                                }
                            } else if (check.equals("Error")) {
                                String StatusMessage = response.getString("Message");
                                // Same expired-session handling as the inquiry, with the message
                                // strings checked in the other order.
                                if (StatusMessage.equals("Object Is Nullable") || StatusMessage.equals("Invalied SecretKey")) {
                                    preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit","0").apply();
                                    Intent intentLogin = new Intent(getActivity(), Login.class);
                                    intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intentLogin);

                                } else {
                                    Toast.makeText(getActivity(), StatusMessage, Toast.LENGTH_SHORT).show();
                                    progess.hideProgress();
                                    // Only a business error re-enables pay; a success keeps it
                                    // disabled.
                                    pay.setEnabled(true);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progess.hideProgress();
                            pay.setEnabled(true);
                            Log.e("** err json", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
                if (!isAdded()) return;
                progess.hideProgress();
                pay.setEnabled(true);
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(com.android.volley.ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // set Custom time out
        int socketTimeout = 50000;
        // The payment waits up to 50 000 ms, longer than the inquiry's 30 000 ms, and likewise is
        // never retried.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                -1,
                0.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        mQueue.add(jsonObjectRequest);
    }

    /**
     * Refreshes the credit balance for the refresh icon; unlike the other two requests it keeps
     * Volley's default retry policy.
     */
    private void getPoints(final String userId, final String token) {
        RequestQueue mQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject json = new JSONObject();
        try {
            json.put("Id", userId);
            json.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
        }


        final String URL = "https://payhub.example/api/servicesapi/ACCOUNTDATA";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mQueue.stop();
                if (!isAdded()) return;

                try {
                    // A "status" field marks a failure: "tookeen not found" forces a new login and
                    // any other status shows a generic error toast; a reply without "status"
                    // throws here and is read as the credit reply below.
                    String status = response.getString("status");
                    if (status.equals("tookeen not found")) {
                        progess.hideProgress();
                        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit","0").apply();
                        Intent intent = new Intent(getActivity(), Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "there exists error", Toast.LENGTH_SHORT).show();
                        progess.hideProgress();
                    }

                } catch (JSONException e) {
                    // no "status" field: the response carries the credit instead
                    String n = null;

                    try {
                        // The credit is read as a double and stored as text, so 150 becomes
                        // "150.0"; it is saved under "credit" and shown in t_credit.
                        n = String.valueOf(response.getDouble("cridet1"));

                        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                        preferences.edit().putString("credit",n).apply();

                        t_credit.setText(n);
                        progess.hideProgress();
                        Log.e("**credit**", n);
                    } catch (JSONException e1) {
                        Log.e("**err", e.toString());
                        e.printStackTrace();
                        progess.hideProgress();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
                if (!isAdded()) return;

                Log.e("**err", error.toString());
                progess.hideProgress();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        mQueue.add(jsonObjectRequest);
    }

    /* GetDate*/
    public String GetCurrentDate()
    {
        // Formats with Locale.US as year-month-day so the digits stay Western whatever the default
        // locale set by loadLanguage.
        Date d1 = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String currentDateString = sdf.format(d1.getTime());

        return currentDateString;
    }

    // Get Current Time
    public String GetCurrentTime()
    {
        Date d1 = new Date();
        // 24-hour clock in Locale.US, so quarter past two in the afternoon prints as "14:15".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        String currentTString = sdf.format(d1.getTime());

        return currentTString;
    }

    // Print Bill Detailes
    public String printReciept2() {

        try {

            // Status 1 means normal, 0 no paper and 2 a printing error; the last two show an error
            // dialog and return without opening Result.
            int result = p.getPaperStatus();
            switch (result) {
                case 1:
                    // 1: Normal
                    boolean normal = p.voltageCheck();
                    // A failed voltage check returns before anything prints and before Result
                    // opens, so the user stays on this screen.
                    if (!normal) {
                        return "Low baterry";
                    }

                    // Get Currennt Date

                    String CurrentDate = GetCurrentDate();

                    // Get Current Time

                    String CurrentTime = GetCurrentTime();

                    printPhoto(R.drawable.logo_mobiwire);
                    // Centered hearder
                    p.printText("          " + "شحن فاتورة اتصالات", true);

                    // Bill Details
                    p.printText(" رقم التليفون : " + txt_phone_num, true);
                    p.printText("قيمة الشحن : " + amount, true);
                    p.printText("اجمالي التكلفة : " + totalAmount, true);
                    p.printText("--------------------------------", true);
                    p.printText("الوقت                       " + CurrentTime, true);
                    p.printText("التاريخ                  " + CurrentDate, true);
                    p.printText("اسم المركز : " + centerName, true);
                    p.printText("--------------------------------", true);


                    // Ending
                    p.printText("             خدمة العملاء", true);
                    // The support phone number and web address go through reverse before printing,
                    // so their bytes reach the printer in reverse order.
                    p.printText("           " + reverse(Info.phone_print), true);
                    p.printText("         " + reverse("www.payhub-online.example"), true);
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);

                    break;
                case 0:
                    progess.Diaolg_erro(getActivity());
                    return "No paper";

                case 2:
                    progess.Diaolg_erro(getActivity());
                    return "Printing error";
            }

        } catch (Exception e) {
            progess.Diaolg_erro(getActivity());
            Log.e("**err", e.toString());

        }

        // Reached after a normal print, after any exception caught above, and for any paper status
        // other than 0, 1 or 2; Result opens with keyR "5" and a cleared task.
        Intent intRes = new Intent(getActivity(), Result.class);
        intRes.putExtra("keyR", "5");
        intRes.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intRes);

        return "success";
    }

    /**
     * Reverses the bytes of the default-charset encoding, so for a one-byte-per-character string
     * "abc" becomes "cba".
     */
    public String reverse(String str) {
        byte buff[] = str.getBytes();
        byte rev[] = new byte[buff.length];
        for (int i = 0; i < buff.length; i++) {
            rev[i] = buff[buff.length - i - 1];
        }
        return new String(rev);
    }

    /**
     * Decodes the drawable and sends its bytes with its width and height; a missing resource or
     * any exception is logged and printing continues without the image.
     */
    public void printPhoto(final int img) {

        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();

                p.printImage(command, w, h);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage() {

        Bitmap newBit = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        // The canvas takes the width of the newimage drawable and a fixed height of 700 pixels,
        // enough for the last text line drawn at y = 650.
        Bitmap bitmap = Bitmap.createBitmap(newBit.getWidth(), 700, Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(bitmap);
        TextUtils textUtils = new TextUtils(mCanvas, getActivity());
        textUtils.initCanvas(bitmap);
        textUtils.drawImage(bitmap.getWidth());

        String date = utilsFunctions.getCurrentDate();
        String time = utilsFunctions.getCurrentTime();

        // The lines sit at fixed y positions from 170 to 650, mostly 40 to 50 pixels apart, using
        // size 30 for the title and 25 for the rest.
        textUtils.setTextSize(30);
        textUtils.drawTextCenter("فاتورة موبايل اتصالات", 170);

        textUtils.setTextSize(25);
        textUtils.drawTextRight("رقم التليفون : " + txt_phone_num, 220);
        textUtils.drawTextRight("قيمة الشحن : " + amount, 270);
        textUtils.drawTextRight("اجمالي التكلفة : " + totalAmount, 320);
        textUtils.drawTextCenter("-----------------------------------------", 370);

        textUtils.drawTextRight("الوقت : " + time, 410);
        textUtils.drawTextRight("التاريخ : " + date, 450);
        textUtils.drawTextRight("اسم المركز : " + centerName, 490);
        textUtils.drawTextCenter("-----------------------------------------", 530);

        textUtils.drawTextCenter("خدمة العملاء", 570);
        textUtils.drawTextCenter(Info.phone_print, 610);
        textUtils.drawTextCenter("www.payhub-online.example", 650);

        // The finished receipt is converted to greyscale by PrinterUtils before being sent to the
        // Bluetooth printer.
        printBluetooth(printerUtils.convertGreyImg(bitmap));
    }

    private void printBluetooth(final Bitmap bitmap) {
        // Printing and the wait run on the io scheduler; only the follow-up (hiding progress and
        // opening Result) runs on the main thread.
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The flag is checked and set inside the background task, so a later call skips
                // printing but still hides progress and opens Result.
                if (!checkIsPrint) {
                    checkIsPrint = true;
                    printerUtils.printPicCode(bitmap);
                    try {
                        // sleep for printing
                        Thread.sleep(12000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void data) {
                // progressPrint is created only in printImage, so this path assumes printImage
                // started the print.
                progressPrint.hideProgress();
                Intent intRes = new Intent(getActivity(), Result.class);
                intRes.putExtra("keyR", "5");
                intRes.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intRes);

            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void printImage() {
        // Shows the print progress before building the image; printBluetooth hides it when
        // printing ends.
        progressPrint = new Progress(getActivity());
        progressPrint.showProgress(true);
        generateImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unbinds the printer service shared through PrinterUtils.conn; an exception, such as
            // the one unbindService throws when nothing is bound, is caught and logged.
            getActivity().unbindService(PrinterUtils.conn);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregisters the shared PrinterUtils.myDevice receiver on every stop; an exception
            // when it was not registered is caught and logged.
            getActivity().unregisterReceiver(PrinterUtils.myDevice);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
