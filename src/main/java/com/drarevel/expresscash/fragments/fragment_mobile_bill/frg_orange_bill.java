/*
 * Lets the user look up a mobile phone bill by number, optionally re-price it with a new amount,
 * pay it, and print a receipt. The enquiry button checks for an 11-character number and calls
 * inquiry, which fills the detail card and the shared fields amount, ServiceCost, Commission,
 * totalAmount and NewServiceId. The edit icon opens a dialog whose value goes through
 * getServiceCost, which overwrites those same fields, and the pay button sends them through
 * pay_bill. After a successful payment the receipt goes either to the built-in printer through
 * printReciept2 or to a Bluetooth printer, whose PrinterUtils callback printImage drives
 * generateImage and then printBluetooth; both paths end in the Result activity. Account credit
 * comes from getPoints and decides whether pay is offered after re-pricing.
 */
package com.drarevel.expresscash.fragments.fragment_mobile_bill;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.Window;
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
import androidx.cardview.widget.CardView;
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

import static android.content.Context.MODE_PRIVATE;

/**
 * Implements PrinterUtils.InterfacePrinter so printerUtils, whose listener is set in initDate, can
 * call back printImage, which starts the Bluetooth receipt.
 */
public class frg_orange_bill extends Fragment implements PrinterUtils.InterfacePrinter{

    TextView t_credit,result,txt_bill_orange,txt_com,txt_cost,txt_totalCost;
    EditText phone_num;
    ScrollView scrollView;
    LinearLayout lin_orange,lin_cost,lin_totalCost,lin_com;
    LinearLayout bill;
    Button enquiry,pay;
    CardView card_details;
    Progress progess,progressNewValue,progressPrint;
    /**
     * Response values shared between methods: inquiry fills amount, ServiceCost, Commission and
     * totalAmount, getServiceCost overwrites them after re-pricing, pay_bill sends them, and the
     * receipts print amount and totalAmount. type holds the printer kind read in initDate.
     */
    String token,userID, amount, ServiceCost,type,Commission, NewServiceId,
            totalAmount, WillBeDeducted,credit, LasttCredit;
    ImageView refresh,img_editValue;
    Locale locale;
    /**
     * requestQueue is built lazily by secureQueue for inquiry, payment and cost calls; pointsQueue
     * is built in getPoints with the default stack; onDestroy stops both.
     */
    RequestQueue requestQueue, pointsQueue;
    Double cost,returns, TotalAmount;
    Dialog dialog;
    /**
     * txt_phone_num is captured only when the enquiry passes the length check and is reused by
     * pay_bill and both receipts. ServiceID is sent as ServiceId in inquiry and payment, while
     * re-pricing sends NewServiceId from the inquiry response.
     */
    String txt_phone_num, ServiceID = "5", amountDialog = "",centerName;
    Toolbar toolbar;
    /**
     * BalancePayable decides pay visibility after an inquiry; InvoiceIsPending decides whether the
     * edit icon shows.
     */
    Boolean BalancePayable, InvoiceIsPending;
    Click_Orange itemClick;
    SharedPreferences preferences;
    /**
     * Built-in printer instance used by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    private UtilsFunctions utilsFunctions;
    private PrinterUtils printerUtils;
    /**
     * Set on the first Bluetooth print and never cleared here, so printBluetooth prints at most
     * once per fragment instance.
     */
    private boolean checkIsPrint = false;
    /**
     * loadLanguage runs before inflation so the layout's strings resolve in the saved language,
     * and initDate must bind the views before onclick attaches listeners to them. A missing token
     * or user id reads as "0". getPoints is called with false, so no progress is shown and its
     * network errors are only logged.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_orange_bill, container, false);
        initDate(view);
        preferences = getActivity().getSharedPreferences("userinfo",MODE_PRIVATE);
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        centerName = preferences.getString("userName","0");
        getPoints(userID,token,false);
        onclick();
        return view;
    }

    /**
     * Attaches every UI listener and relies on initDate having bound each view it touches.
     */
    private void onclick() {
        // back pressed
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone_num.setText("");
                itemClick.clickBack_Org();
            }
        });
        // Only dims and restores the button. Returning false leaves the event unconsumed, so the
        // click listener below still fires. ACTION_UP has no break and also runs the default
        // branch, which sets alpha to 1 at once.
        enquiry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.animate().alpha(0.4f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        view.animate().alpha(1.0f).setDuration(100).start();
                    default:
                        view.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });
        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.animate().alpha(0.4f).setDuration(100).start();
                // The work runs 100 ms later so the dim-and-restore animation shows before the
                // request starts.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().alpha(1.0f).setDuration(100).start();
                        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                            // Hides the previous result, pay button and bill before a new lookup,
                            // so data from an earlier number is not shown while waiting.
                            result.setVisibility(View.GONE);
                            pay.setVisibility(View.GONE);
                            bill.setVisibility(View.GONE);
                            txt_phone_num = phone_num.getText().toString();
                            // Only the length is checked: exactly 11 characters are needed. A
                            // 10-digit entry, for example, shows the num_11 message both in the
                            // result text and as a toast.
                            if (txt_phone_num.length() != 11) {
                                result.setVisibility(View.VISIBLE);
                                result.setText(getResources().getString(R.string.num_11));
                                Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                            } else {
                                // The progress shown here is hidden by inquiry's response and
                                // error handlers.
                                progess.showProgress(false);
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
                    // Passes true, so getPoints hides the progress shown here and reports network
                    // errors with a toast.
                    getPoints(userID, token, true);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        pay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.animate().alpha(0.4f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        view.animate().alpha(1.0f).setDuration(100).start();
                    default:
                        view.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.animate().alpha(0.4f).setDuration(100).start();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().alpha(1.0f).setDuration(100).start();
                        // Guards against repeated taps. Each tap posts its own delayed runnable,
                        // and the first one to run disables the button, so the later ones return
                        // here. Only pay_bill's error paths enable it again.
                        if (!pay.isEnabled()) {
                            return;
                        }
                        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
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
        img_editValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline())
                    showDialogEdit();
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Implemented by the host to handle the toolbar back action.
     */
    public interface Click_Orange{
        void clickBack_Org();
    }

    public void setListener(Click_Orange itemClick){
        this.itemClick = itemClick;
    }

    /**
     * Asks the server what paying amountNew under serviceId costs. A reply with a status field
     * signals a token problem. A reply without one carries Cost and returns, which replace amount,
     * ServiceCost, Commission and totalAmount, so a later pay_bill sends the re-priced values. The
     * edit dialog is dismissed only on success, so after a failure the user can edit and resend.
     */
    private void getServiceCost(final String amountNew, final String serviceId) {


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("usid", userID);
            jsonObject.put("ServiceID", serviceId);
            jsonObject.put("Amount", amountNew);
        } catch (JSONException e) {
            e.printStackTrace();
            progressNewValue.hideProgress();
        }

        // The token is appended to the URL path, not sent in the body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://service.example/api/servicesapi/getserviceCost/" + token, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status =response.getString("status");
                    // On "tookeen not found" the stored token and id are overwritten with "x" and
                    // Login opens.
                    if(status.equals("tookeen not found")){
                        preferences = getActivity().getSharedPreferences("userinfo",MODE_PRIVATE);
                        preferences.edit().putString("usertoken","x").apply();
                        preferences.edit().putString("userid","x").apply();

                        Intent i = new Intent(getActivity(), Login.class);
                        startActivity(i);
                    }else {
                        // Any other status value is reported as a token error, and the dialog
                        // stays open.
                        Toast.makeText(getActivity(), "token error",Toast.LENGTH_SHORT).show();
                        progressNewValue.hideProgress();
                    }
                } catch (JSONException e) {
                    // no "status" field: the response carries the cost data
                    try {
                        cost = response.getDouble("Cost");
                        returns = response.getDouble("returns");
                        // amountNew must parse as an int, e.g. "100" with Cost 3.5 gives 103.5.
                        // Empty or decimal text throws NumberFormatException, which the
                        // handler below catches.
                        TotalAmount = (double) (Integer.parseInt(amountNew) + cost);

                        progressNewValue.hideProgress();
                        // dialog was created by showDialogEdit, since only its button calls this
                        // method.
                        dialog.dismiss();
                        amount = amountNew;
                        ServiceCost = cost + "";
                        Commission = returns + "";
                        totalAmount = TotalAmount + "";
                        txt_bill_orange.setText(amount);
                        txt_cost.setText(ServiceCost);
                        txt_com.setText(Commission);
                        txt_totalCost.setText(totalAmount);

                        // The card and the edit icon stay visible, so the amount can be edited
                        // again.
                        card_details.setVisibility(View.VISIBLE);
                        img_editValue.setVisibility(View.VISIBLE);
                        Log.e("** credit", String.valueOf(credit));
                        // credit is the text getPoints stored from a double, e.g. "250.0". Pay
                        // stays hidden while it is unset or when the total exceeds it, e.g. 103.5
                        // against "100.0".
                        if (credit == null || TotalAmount > Double.parseDouble(credit)){
                            pay.setVisibility(View.GONE);
                        }else {
                            pay.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException | NumberFormatException e1) {
                        e1.printStackTrace();
                        progressNewValue.hideProgress();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** error cost", error.toString());
                progressNewValue.hideProgress();
                // Compares exact classes, so a subclass of TimeoutError or ServerError gets the
                // generic try_again message.
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Goes through the shared secure queue and keeps Volley's default retry policy, unlike
        // inquiry and pay_bill.
        secureQueue().add(request);
    }

    /**
     * Binds the views and creates the helpers. It must run before onclick and before any request,
     * because the listeners and response handlers use these fields.
     */
    private void initDate(View view) {
        toolbar = view.findViewById(R.id.toolbar_orangeBills);
        phone_num = view.findViewById(R.id.phone_num_orange_bill);
        enquiry = view.findViewById(R.id.enquiry_orange);
        refresh = view.findViewById(R.id.refresh_orange);
        card_details = view.findViewById(R.id.cardDetailsOrange);
        img_editValue = view.findViewById(R.id.edit_orange_bill);
        progressNewValue = new Progress(getActivity());
        // Only "en" gets the arrow icon; every other stored code, including the default "ar", gets
        // right__arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        result = view.findViewById(R.id.result_orange);
        pay = view.findViewById(R.id.pay_bill_orange);
        bill = view.findViewById(R.id.bill_orange);
        txt_bill_orange = view.findViewById(R.id.txt_bill_orange);
        txt_com = view.findViewById(R.id.txt_re_orange);
        txt_cost = view.findViewById(R.id.txt_cost_orange);
        lin_com = view.findViewById(R.id.re_orange_lin);
        lin_cost = view.findViewById(R.id.cost_orange_lin);
        lin_totalCost = view.findViewById(R.id.totalCost_orange_lin);
        txt_totalCost = view.findViewById(R.id.totalCost_re_orange);
        t_credit = view.findViewById(R.id.creditUser);
        lin_orange = view.findViewById(R.id.linear_data_orange);
        scrollView = view.findViewById(R.id.scroll_orange);
        progess = new Progress(getActivity());
        // The printer kind defaults to "wireless" when none was saved; pay_bill prints only for
        // "wireless" or "bluetooth".
        SharedPreferences sh = getActivity().getSharedPreferences("printer_shared",MODE_PRIVATE);
        type = sh.getString("printerType","wireless");

        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(getActivity());
        // Registers this fragment for the printImage callback.
        printerUtils.setListner(this);
    }
    /**
     * Sets both the JVM default locale and the resource configuration, so later getString calls
     * and default-locale formatting follow the saved language code.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    /**
     * Returns "ar" when no language was saved.
     */
    private String getLangCode() {
        SharedPreferences sh = getActivity().getSharedPreferences("lang", MODE_PRIVATE);
        return sh.getString("key_lang", "ar");
    }
    /**
     * Creates the queue once, over an HttpURLConnection stack with SecureConnection's socket
     * factory, and reuses it for inquiry, pay_bill and getServiceCost.
     */
    private RequestQueue secureQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity(),new HurlStack(null,SecureConnection.createSslSocketFactory()));
        return requestQueue;
    }
    /**
     * Looks up the bill for txt_phone_num. On "Success" it stores the returned amounts, ids and
     * flags in fields, shows the details, locks the number field and scrolls. On "Error" with the
     * exact message "Invalied SecretKey " (trailing space included) the session values are
     * overwritten and Login starts as a new, cleared task; any other message is shown as a toast.
     */
    private void inquiry(String serviceId) {
        RequestQueue queue = secureQueue();

        JSONObject params = new JSONObject();
        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", serviceId);
            params.put("Phone", txt_phone_num);
            params.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
            Log.e("** err Json", e.toString());
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                "https://service.example/api/v2/InqueryMobServices/GetInvoce", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** response inquiry", response.toString());
                            String Response = response.getString("Response");
                            // Message is read before the Response check, so a reply without it
                            // goes to the JSONException handler even on success.
                            String message = response.getString("Message");
                            if (Response.equals("Success")) {
                                amount = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commission = response.getString("Commission");
                                totalAmount = response.getString("EndUserPay");
                                WillBeDeducted = response.getString("WillBeDeducted");
                                LasttCredit = response.getString("LasttCredit");
                                BalancePayable = response.getBoolean("BalancePayable");
                                InvoiceIsPending = response.getBoolean("InvoiceIsPending");
                                NewServiceId = response.getString("NewServiceId");
                                // Pay is offered only when the server marks the balance payable;
                                // credit is not compared on this path, unlike in getServiceCost.
                                if (!BalancePayable) {
                                    pay.setVisibility(View.GONE);
                                }else {
                                    pay.setVisibility(View.VISIBLE);
                                }
                                lin_cost.setVisibility(View.VISIBLE);
                                lin_totalCost.setVisibility(View.VISIBLE);
                                bill.setVisibility(View.VISIBLE);

                                txt_bill_orange.setText(amount);
                                txt_cost.setText(ServiceCost);
                                txt_com.setText(Commission);
                                txt_totalCost.setText(totalAmount);
                                card_details.setVisibility(View.VISIBLE);
                                if (InvoiceIsPending)
                                    img_editValue.setVisibility(View.VISIBLE);
                                else
                                    img_editValue.setVisibility(View.GONE);
                                // Locking the field keeps the shown number matched to
                                // txt_phone_num, which pay_bill sends later.
                                phone_num.setFocusable(false);
                                phone_num.setClickable(false);
                                progess.sendScroll(scrollView);
                                progess.hideProgress();
                            } else if (Response.equals("Error")) {
                                if (message.equals("Invalied SecretKey ")) {
                                    preferences = getActivity().getSharedPreferences("userinfo",MODE_PRIVATE);
                                    preferences.edit().putString("usertoken","x").apply();
                                    preferences.edit().putString("userid","x").apply();
                                    // Credit is reset to "0" together with the session values.
                                    preferences.edit().putString("credit","0").apply();

                                    Intent i = new Intent(getActivity(), Login.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                } else {
                                    Toast.makeText(getActivity(), message,Toast.LENGTH_LONG).show();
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
                progess.hideProgress();
                Log.e("** err inquiry", error.toString());
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }

        });

        // 30-second timeout. With a negative retry count and zero backoff, Volley's retry check
        // (attempts not above the maximum) fails at once, so a timed-out inquiry is not resent.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                0.0f));

        queue.add(jsonRequest);

    }
    /**
     * Sends the amounts currently held in fields, which come from inquiry or, after re-pricing,
     * from getServiceCost. On success it hides the form, clears the number and starts printing for
     * the stored printer kind, and pay stays disabled. Error replies other than the invalid key
     * enable pay again for another attempt.
     */
    private void pay_bill() {
        RequestQueue queue = secureQueue();

        JSONObject params = new JSONObject();
        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", ServiceID);
            params.put("Phone", txt_phone_num);
            params.put("CustomerPhone", "");
            params.put("AmountInServiceProvider", amount);
            params.put("ActualAmount", totalAmount);
            params.put("Commission", Commission);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json",e.toString());
            progess.hideProgress();
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                "https://service.example/api/PaymentMobServices/PayInvoice", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** response pay", response.toString());
                            String Response = response.getString("Response");
                            if (Response.equals("Success")) {
                                progess.hideProgress();
                                Toast.makeText(getActivity(),R.string.paiddone,Toast.LENGTH_LONG).show();
                                // Hiding the data section keeps the paid bill from being submitted
                                // again on this screen.
                                lin_orange.setVisibility(View.GONE);
                                phone_num.setText("");
                                // "wireless" prints at once through printReciept2. "bluetooth"
                                // calls setBluetooth, and printing goes on when PrinterUtils calls
                                // printImage. Any other stored type prints nothing and stays on
                                // this screen.
                                if (type.equals("wireless"))
                                    printReciept2();
                                else if (type.equals("bluetooth")) {
                                    // print
                                    printerUtils.setBluetooth();
                                }

                            } else if (Response.equals("Error")) {
                                String message = response.getString("Message");
                                if (message.equals("Invalied SecretKey ")) {
                                    preferences = getActivity().getSharedPreferences("userinfo",MODE_PRIVATE);
                                    preferences.edit().putString("usertoken","x").apply();
                                    preferences.edit().putString("userid","x").apply();
                                    preferences.edit().putString("credit","0").apply();

                                    Intent i = new Intent(getActivity(), Login.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                } else {
                                    Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                                    progess.hideProgress();
                                    pay.setEnabled(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progess.hideProgress();
                            Log.e("** err json", e.toString());
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.hideProgress();
                pay.setEnabled(true);
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }

        });

        // 50-second timeout with the same no-retry setting, so the queue sends the payment request
        // only once.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                -1,
                0.0f));

        queue.add(jsonRequest);

    }
    /**
     * Builds a new dialog on each call and stores it in dialog so getServiceCost can dismiss it.
     * The typed value is passed on unchecked and getServiceCost validates it.
     */
    private void showDialogEdit() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_editvalue);
        dialog.show();

        final Button button = dialog.findViewById(R.id.btnNewValue_orange);
        final EditText edit_newValue = dialog.findViewById(R.id.editNewValue_orange);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountDialog = edit_newValue.getText().toString();
                progressNewValue.showProgress(false);
                getServiceCost(amountDialog, NewServiceId);
            }
        });
    }


    /**
     * Locale.US fixes the pattern output regardless of the default locale set by loadLanguage.
     */
    public String GetCurrentDate(){
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return formatter.format(currentDate.getTime());
    }
    /**
     * 24-hour hours and minutes for the receipt, with the same fixed locale.
     */
    public String GetCurrentTime(){
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        return formatter.format(currentDate.getTime());
    }

    /**
     * Prints the receipt on the built-in printer, then opens Result with keyR "6" and a cleared
     * task. Paper status 0 or 2 shows the error dialog and returns before navigation. A failed
     * voltage check returns with no dialog, so the user stays here with pay disabled. Any other
     * status prints nothing but still navigates, and an exception while printing shows the error
     * dialog and also navigates. pay_bill does not read the returned text.
     */
    public String printReciept2() {
        try {
            int paperStatus = p.getPaperStatus();
            if (paperStatus == 0) {
                progess.Diaolg_erro(getActivity());
                return "No paper";
            } else if (paperStatus == 2) {
                progess.Diaolg_erro(getActivity());
                return "Printing error";
            } else if (paperStatus == 1) {
                if (!p.voltageCheck()) {
                    return "Low baterry";
                }

                String date = GetCurrentDate();
                String time = GetCurrentTime();
                // The logo prints first, above the text lines.
                printPhoto(R.drawable.logo_mobiwire);
                p.printText("          " +"شحن فاتورة اورنج", true);
                p.printText("رقم التليفون : "+txt_phone_num, true);
                p.printText("قيمة الشحن : "+amount, true);
                p.printText("اجمالي التكلفة : "+totalAmount, true);
                p.printText("--------------------------------", true);
                p.printText("الوقت                        "+time, true);
                p.printText("التاريخ                  "+ date, true);
                p.printText("اسم المركز : "+centerName, true);
                p.printText("--------------------------------", true);
                p.printText("             خدمة العملاء", true);
                // The phone and web text go through reverse, so "123" prints as "321". The
                // Bluetooth receipt draws the same values unreversed.
                p.printText("           "+reverse(Info.phone_print), true);
                p.printText("         "+reverse("www.service.example"), true);
                p.printText("", true);
                p.printText("", true);
                p.printText("", true);
            }
        }catch (Exception e){
            progess.Diaolg_erro(getActivity());
            Log.e("**err",e.toString());
        }
        Intent i = new Intent(getActivity(),Result.class);
        i.putExtra("keyR","6");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        return "success";
    }
    /**
     * Reverses the bytes of the default-charset encoding, not the characters. For example "abc"
     * gives "cba".
     */
    public String reverse(String itemName) {
        byte[] bytes = itemName.getBytes();
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - i - 1];
        }
        return new String(reversed);
    }
    /**
     * Decodes the drawable, converts it with Utils.decodeBitmap and prints it at its pixel size. A
     * null bitmap or any exception is only logged, so the text part of the receipt still prints.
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
            Log.e("PrintTools", "the file isn't exists");
        }
    }
    /**
     * Fetches the account credit. set tells whether the caller showed the progress; only then is
     * the progress hidden and are network errors shown as toasts. A reply with a status field
     * means a token problem. Without one, cridet1 is read as a double, saved under "credit" and
     * kept in the credit field for getServiceCost.
     */
    private void getPoints(String id, String tooken, final Boolean set) {
        // Built lazily with Volley's default stack, not the SecureConnection stack used by
        // secureQueue.
        if (pointsQueue == null)
            pointsQueue = Volley.newRequestQueue(getActivity());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", id);
            jsonObject.put("tooken",tooken);

        } catch (JSONException e) {
            e.printStackTrace();
            if (set)
                progess.hideProgress();
        }


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://service.example/api/servicesapi/ACCOUNTDATA", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status =response.getString("status");
                    if(status.equals("tookeen not found")){
                        preferences = getActivity().getSharedPreferences("userinfo",MODE_PRIVATE);
                        preferences.edit().putString("usertoken","x").apply();
                        preferences.edit().putString("userid","x").apply();
                        preferences.edit().putString("credit","0").apply();

                        Intent i = new Intent(getActivity(), Login.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }else {
                        // This toast shows even when set is false, for example on the silent first
                        // load.
                        Toast.makeText(getActivity(), "there exists error",Toast.LENGTH_SHORT).show();
                        if (set)
                            progess.hideProgress();
                    }
                } catch (JSONException e) {
                    // no "status" field: the response carries the account credit
                    try {
                        // String.valueOf on a double always adds a decimal part, so 250 is stored
                        // as "250.0".
                        credit = String.valueOf(response.getDouble("cridet1"));
                        preferences = getActivity().getSharedPreferences("userinfo",MODE_PRIVATE);
                        preferences.edit().putString("credit",credit).apply();
                        t_credit.setText(credit);
                        if (set)
                            progess.hideProgress();
                    } catch (JSONException e1) {
                        Log.e("**err", e.toString());
                        e.printStackTrace();
                        if (set)
                            progess.hideProgress();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err", error.toString());
                if (set) {
                    progess.hideProgress();
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    } else if (error.getClass().equals(ServerError.class)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        pointsQueue.add(request);
    }

    // bluetooth Printer
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage(){
        // Draws the receipt on a bitmap as wide as the newimage drawable and 700 px tall. The text
        // rows sit at fixed y positions from 170 to 650, so extra rows need a taller bitmap. The
        // result goes through PrinterUtils.convertGreyImg and then printBluetooth.
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        // ARGB_4444 uses 2 bytes per pixel, half the memory of ARGB_8888, before the grey
        // conversion.
        Bitmap bitmap = Bitmap.createBitmap(logo.getWidth(), 700, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        TextUtils mTextUtils = new TextUtils(canvas, getActivity());
        mTextUtils.initCanvas(bitmap);
        mTextUtils.drawImage(bitmap.getWidth());
        String date = utilsFunctions.getCurrentDate();
        String time = utilsFunctions.getCurrentTime();
        // Size 30 for the title and 25 for the detail rows.
        mTextUtils.setTextSize(30);
        mTextUtils.drawTextCenter("فاتورة موبايل اورانج", 170);
        mTextUtils.setTextSize(25);
        mTextUtils.drawTextRight("رقم التليفون : "+txt_phone_num, 220);
        mTextUtils.drawTextRight("قيمة الشحن : "+amount, 270);
        mTextUtils.drawTextRight("اجمالي التكلفة : "+totalAmount, 320);
        mTextUtils.drawTextCenter("-----------------------------------------", 370);
        mTextUtils.drawTextRight("الوقت : "+time,410);
        mTextUtils.drawTextRight("التاريخ : "+ date, 450);
        mTextUtils.drawTextRight("اسم المركز : "+centerName, 490);
        mTextUtils.drawTextCenter("-----------------------------------------", 530);
        mTextUtils.drawTextCenter("خدمة العملاء", 570);
        mTextUtils.drawTextCenter(Info.phone_print, 610);
        mTextUtils.drawTextCenter("www.service.example", 650);
        //converting to black and white
        Bitmap b = printerUtils.convertGreyImg(bitmap);
        // print image
        printBluetooth(b);
    }

    /**
     * Runs the print on an IO thread, then on the main thread hides progressPrint and opens Result
     * with keyR "6". progressPrint is created in printImage, so this must be reached through that
     * callback.
     */
    private void printBluetooth(final Bitmap bitmap) {
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Because checkIsPrint is never reset, a second call skips printing and the sleep,
                // then hides the progress and navigates at once.
                if(!checkIsPrint) {
                    checkIsPrint = true;
                    printerUtils.printPicCode(bitmap);
                    //  delay so as to print completely
                    try {
                        Thread.sleep(12000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        progressPrint.hideProgress();
                        // Calling the next activity
                        Intent i = new Intent(getActivity(),Result.class);
                        i.putExtra("keyR","6");
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                });
    }

    // callback to print
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void printImage() {
        // PrinterUtils calls this through InterfacePrinter. It creates the progress that
        // printBluetooth's subscriber hides, so it must run before generateImage.
        progressPrint = new Progress(getActivity());
        progressPrint.showProgress(true);
        generateImage();
    }

    /**
     * Stops both queues so no further queued requests are dispatched after the fragment is gone.
     * unbindService throws IllegalArgumentException if PrinterUtils.conn was never bound, and the
     * catch absorbs that.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
        if (pointsQueue != null)
            pointsQueue.stop();

        try {
            getActivity().unbindService(PrinterUtils.conn);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws if PrinterUtils.myDevice is not registered with this activity, for
     * example when no Bluetooth print took place, and the catch absorbs that.
     */
    @Override
    public void onStop() {
        super.onStop();

        try {
            getActivity().unregisterReceiver(PrinterUtils.myDevice);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
