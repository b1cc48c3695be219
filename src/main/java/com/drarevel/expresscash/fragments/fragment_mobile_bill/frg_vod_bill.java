/*
 * Drives a bill-payment screen for one mobile service: the user enters an 11-character phone
 * number, an inquiry request returns the bill amount, cost, commission and total, and a pay
 * request settles it. The agent id and token read from the "userinfo" preferences go with every
 * request. A separate account request fills in the agent's credit, which decides whether the pay
 * button shows after the amount is edited. When the inquiry marks the invoice as pending, a dialog
 * takes a new amount and a cost request recomputes the totals. After a successful payment a
 * receipt goes to a built-in printer or, through PrinterUtils calling back into printImage, to a
 * Bluetooth printer as a rendered bitmap, and both paths end by opening the Result activity.
 */
package com.drarevel.expresscash.fragments.fragment_mobile_bill;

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

/**
 * Implements PrinterUtils.InterfacePrinter so that the Bluetooth helper created in initDate can
 * call printImage when it is ready to print. The fields below are shared state: one request
 * callback writes them and a later request or receipt reads them.
 */
public class frg_vod_bill extends Fragment implements PrinterUtils.InterfacePrinter {
    Toolbar toolbar;
    SharedPreferences preferences;
    /**
     * ServiceID is fixed at "4" and is sent by both the inquiry and the payment. amountDialog
     * keeps the raw text typed in the edit dialog, and type holds the printer kind read from
     * preferences.
     */
    String token, userID,ServiceID ="4" , amountDialog="" , type , centerName;
    EditText phone_num;
    Button enquiry;
    ImageView refresh , img_editValue;
    LinearLayout lin_vod;
    Button pay;
    ScrollView scrollView;
    TextView result,txt_bill_vod,txt_comm,txt_cost,txt_totalCost,t_credit;
    LinearLayout bill,lin_com,lin_cost,lin_totalCost;
    /**
     * Built lazily by secureQueue and reused by the inquiry, payment and cost requests; onDestroy
     * stops it and sets it back to null.
     */
    RequestQueue requestQueue;
    /**
     * Separate queue for the account request in getPoints, built with Volley's default stack
     * rather than the SecureConnection socket factory.
     */
    private RequestQueue pointsQueue;
    /**
     * Bill values kept as the server's strings. inquiry or getServiceCost writes them, and
     * pay_bill and both receipts read them later; credit is the agent's balance from getPoints and
     * stays null until that request succeeds.
     */
    String amount, ServiceCost, Commission, totalAmount , credit;
    /**
     * progess covers the inquiry, payment and refresh, progressNewValue covers the cost request
     * from the edit dialog, and progressPrint is created only in printImage.
     */
    Progress progess , progressNewValue, progressPrint;
    /**
     * NewServiceId comes from the inquiry response and is the service id the edit dialog sends to
     * the cost request.
     */
    String status, NewServiceId;
    /**
     * Set from the inquiry response; true makes the edit-amount icon visible.
     */
    Boolean InvoiceIsPending;
    String WillBeDeducted, LasttCredit;
    /**
     * Inquiry flag that alone decides whether the pay button shows after an inquiry.
     */
    Boolean BalancePayable;

    /**
     * Shared built-in printer instance used by printReciept2 and printPhoto.
     */
    Printer printer = Printer.getInstance();
    /**
     * Guard in printBluetooth so the bitmap is sent to the Bluetooth printer at most once per
     * fragment instance.
     */
    private boolean checkIsPrint = false;
    //---------------------------------------------------
    private UtilsFunctions utilsFunctions;

    //todo:----------------printerUtils------------------------
    private PrinterUtils printerUtils;
    //------------------------------------------
    //********************* Call Interface  **************************************************************************
    Click_Vod itemClick;
    Dialog dialog;
    /**
     * Registers the host's callback. It must be set before the toolbar back arrow is tapped,
     * because the back handler calls it without a null check.
     */
    public void setListener(Click_Vod click){
        itemClick=click;

    }
    //********************* Interface  **************************************************************************
    public interface Click_Vod{
      /**
       * Called when the user leaves through the toolbar, after the phone field has been cleared.
       */
      public void clickBack_vod();
    }
    //******************************   *****************************************************************************

    //change Language
    Locale locale;
    /**
     * Phone number captured at enquiry time. pay_bill and both receipts use this copy rather than
     * the live field, which is cleared after a successful payment.
     */
    String txt_phone_num;
    /**
     * Cost and commission from the cost request, plus TotalAmount, which is the edited amount plus
     * cost.
     */
    Double cost , returns , TotalAmount;
    CardView card_details;

    /**
     * Applies the saved locale before inflating so the layout's strings resolve in that language.
     * It then binds the views, starts the silent credit request and wires the listeners, in that
     * order.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //todo:Check Lang
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_vod_bill, container, false);
        initDate(view);
        onClick();
        return view;
    }


    //********************* initial  **********************************************************************************************************
    private void initDate(View view) {
        toolbar = view.findViewById(R.id.toolbar_vodBills);
        phone_num = view.findViewById(R.id.phone_num_vod_bill);
        enquiry = view.findViewById(R.id.enquiry_vod);
        lin_vod = view.findViewById(R.id.linear_data_vod);
        refresh = view.findViewById(R.id.refresh_vod);
        card_details = view.findViewById(R.id.cardDetailsVod);
        img_editValue = view.findViewById(R.id.edit_vod_bill);
        progressNewValue = new Progress(getActivity());
        scrollView = view.findViewById(R.id.scroll_vod);


        // English gets the left-pointing arrow; any other saved language, including the default
        // "ar", gets the right-pointing one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        result = view.findViewById(R.id.result_vod);
        pay = view.findViewById(R.id.pay_bill_vod);
        bill = view.findViewById(R.id.bill_vod);
        txt_bill_vod = view.findViewById(R.id.txt_bill_vod);
        progess = new Progress(getActivity());
        txt_comm = view.findViewById(R.id.txt_re_vod);
        lin_com = view.findViewById(R.id.re_vod_lin);
        txt_cost = view.findViewById(R.id.txt_cost_vod);
        lin_cost = view.findViewById(R.id.cost_vod_lin);
        lin_totalCost = view.findViewById(R.id.totalCost_vod_lin);
        txt_totalCost = view.findViewById(R.id.totalCost_re_vod);
        t_credit = view.findViewById(R.id.creditUser);

        // Token
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // A missing entry falls back to "0"; after an invalid-token reply these keys hold "x"
        // instead.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName","0");

        //todo: get credit
        getPoints(userID, token, false);

        //todo:printer

        SharedPreferences get_printer_type = getActivity().getSharedPreferences("printer_shared",Context.MODE_PRIVATE);
        // Defaults to "wireless", which selects the built-in printer after payment. "bluetooth"
        // selects the PrinterUtils path, and any other value prints nothing.
        type = get_printer_type.getString("printerType", "wireless");
        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(getActivity());
        // Registers this fragment so PrinterUtils can call back into printImage.
        printerUtils.setListner(this);
    }



    /**
     * **********************************************change_Language****************************************************************
     */
    private void loadLanguage() {
        // Sets both the JVM default locale and the resource configuration, so later getString
        // calls use the saved language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences saveLan = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        return saveLan.getString("key_lang", "ar");
    }


    //***************************************************************** OnClick ***************************************************************************************************************
    private void onClick() {

        //back
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the number before handing control back to the host.
                phone_num.setText("");
                itemClick.clickBack_vod();
            }
        });

        // Dims the button while it is pressed. Returning false lets the click listener below still
        // receive the tap.
        enquiry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.animate().alpha(0.4f).setDuration(100).start();
                        break;
                    }
                    // ACTION_UP has no break, so execution continues into the default branch,
                    // which also sets alpha to 1 at once.
                    case MotionEvent.ACTION_UP: {
                        v.animate().alpha(1f).setDuration(100).start();
                    }
                    default: {
                        v.setAlpha(1f);
                    }
                }
                return false;
            }
        });
        //todo: Enquiry
        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.animate().alpha(0.4f).setDuration(100).start();
                // The work runs 100 ms later so the dim-and-restore animation shows before the
                // screen changes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().alpha(1f).setDuration(100).start();
                        boolean isOnline = AppStatus.getInstance(getActivity().getApplicationContext()).isOnline();
                        if (isOnline) {
                            // Earlier results are hidden before each new check so a failed inquiry
                            // does not leave old values on screen.
                            result.setVisibility(View.GONE);
                            pay.setVisibility(View.GONE);
                            bill.setVisibility(View.GONE);
                            txt_phone_num = phone_num.getText().toString();

                            // Only the length is checked. "0101234567" (10 characters) shows the
                            // num_11 message, while any 11 characters, digits or not, go on to the
                            // inquiry.
                            if (txt_phone_num.length() != 11) {
                                // phone number must be 11 digits
                                result.setVisibility(View.VISIBLE);
                                result.setText(getResources().getString(R.string.num_11));
                                Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                            } else {
                                progess.showProgress(false);
                                // Always uses the fixed ServiceID; the inquiry callbacks hide the
                                // progress.
                                inquiry(ServiceID);
                            }
                        }else {
                            //todo: " checK your connect "
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                        }
                    }
                },100);
            }
        });

        //todo: refresh
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isOnline = AppStatus.getInstance(getActivity().getApplicationContext()).isOnline();
                if (isOnline) {
                    progess.showProgress(false);
                    // Passing true makes getPoints hide the progress and show error toasts, unlike
                    // the silent first load.
                    getPoints(userID , token,true);
                }else {
                    //todo: " checK your connect "
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //todo: pay bill
        pay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.animate().alpha(0.4f).setDuration(100).start();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.animate().alpha(1f).setDuration(100).start();
                    }
                    default: {
                        v.setAlpha(1f);
                    }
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
                        v.animate().alpha(1f).setDuration(100).start();
                        // While a payment is in flight the button stays disabled, so a second tap
                        // within the 100 ms delay returns here without effect.
                        if (!pay.isEnabled()) {
                            return;
                        }
                        boolean isOnline = AppStatus.getInstance(getActivity().getApplicationContext()).isOnline();
                        if (isOnline) {
                            progess.showProgress(false);
                            // Disabled before the request. The error paths in pay_bill enable it
                            // again; the success path leaves it disabled.
                            pay.setEnabled(false);
                            pay_bill();
                        }else {
                            //todo: " checK your connect "
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                },100);
            }
        });

        // The icon is visible only after an inquiry that reported a pending invoice, or after a
        // successful cost request.
        img_editValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isOnline = AppStatus.getInstance(getActivity().getApplicationContext()).isOnline();
                if (isOnline) {
                    showDialogEdit();
                }else {
                    //todo: " checK your connect "
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    //todo:---------------------------------------------------------------------------------------------------------------------------------------------------------------NewValue-----------------------------------------------------------
    private void showDialogEdit() {

        // Each tap builds a new Dialog and stores it in the dialog field, which getServiceCost
        // dismisses after a successful cost reply.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_editvalue);

        dialog.show();

        Button btnNewValue = dialog.findViewById(R.id.btnNewValue_orange);
        final EditText edit_newValue = dialog.findViewById(R.id.editNewValue_orange);

        btnNewValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountDialog = edit_newValue.getText().toString();
                // empty or non-numeric input is treated as below the minimum
                int newValue;
                try {
                    newValue = Integer.parseInt(amountDialog);
                } catch (NumberFormatException e) {
                    newValue = 0;
                }
                // Example: "25", "" and "50.5" (all parsed or defaulted below 26) show validate26,
                // while "26" or "100" start the cost request.
                if (newValue >= 26) {
                    progressNewValue.showProgress(false);
                    // Sends the typed text unchanged, together with the service id from the last
                    // inquiry.
                    getServiceCost(amountDialog , NewServiceId);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.validate26), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Creates the queue once with a HurlStack whose SSL socket factory comes from
     * SecureConnection, then returns the same instance on later calls.
     */
    private RequestQueue secureQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity(),new HurlStack(null, SecureConnection.createSslSocketFactory()));
        }
        return requestQueue;
    }

    /**
     * Asks the server for the cost of a new amount. A reply that has a "status" field counts as a
     * failure. A reply without it makes getString throw JSONException, and that catch branch
     * handles success by reading Cost and returns.
     */
    private void getServiceCost(final String newValue,String serviceId) {
    JSONObject data = new JSONObject();
    try {
        data.put("usid", userID);
        data.put("ServiceID", serviceId);
        data.put("Amount", newValue);

    } catch (JSONException e) {
        e.printStackTrace();
        progressNewValue.hideProgress();
    }
    // The token goes as the last path segment of the URL; the body carries only the user id,
    // service id and amount.
    JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, "https://service-gateway.example/api/servicesapi/getserviceCost" + "/" + token, data, new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // The exact text "tookeen not found" resets the saved credentials to "x" and opens
                // Login; any other status shows a token-error toast.
                if (response.getString("status").equals("tookeen not found"))
                {
                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                    preferences.edit().putString("usertoken", "x").apply();
                    preferences.edit().putString("userid", "x").apply();
                    Intent i = new Intent(getActivity(), Login.class);
                    startActivity(i);
                } else{
                    Toast.makeText(getActivity(), "token error", Toast.LENGTH_SHORT).show();
                    progressNewValue.hideProgress();
                    }
            } catch (JSONException ex){
                // no "status" field: the response carries the cost data
                try {
                    cost = response.getDouble("Cost");
                    returns = response.getDouble("returns");
                    // Example: newValue "50" and Cost 2.5 give TotalAmount 52.5 and totalAmount
                    // "52.5". parseInt cannot fail here because the dialog already parsed the same
                    // text as an integer of at least 26.
                    TotalAmount = Integer.parseInt(newValue) + cost;
                    progressNewValue.hideProgress();
                    // Relies on showDialogEdit having created the dialog, since that dialog's
                    // button is the only caller.
                    dialog.dismiss();
                    //set value
                    amount = newValue;
                    ServiceCost = "" + cost;
                    Commission = "" + returns;
                    totalAmount = "" + TotalAmount;

                    txt_bill_vod.setText(amount);
                    txt_cost.setText(ServiceCost);
                    txt_comm.setText(Commission);
                    txt_totalCost.setText(totalAmount);

                    card_details.setVisibility(View.VISIBLE);
                    img_editValue.setVisibility(View.VISIBLE);
                    // hide the pay button when the total exceeds the credit
                    if (credit == null || TotalAmount > Double.parseDouble(credit)) {
                        pay.setVisibility(View.GONE);
                    }else{
                        pay.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("** error cost", error.toString());
            progressNewValue.hideProgress();
            // Only errors whose class is exactly TimeoutError or ServerError get the specific
            // messages; any other VolleyError gets try_again.
            if (error.getClass().equals(TimeoutError.class)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
            } else if (error.getClass().equals(ServerError.class)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }

        }
    });
    secureQueue().add(jor);

}
    //todo:---------------------------------------------------------------------------------------------------------------------------------------------Inquiry-----------------------------------------------------------

    private void inquiry(String serviceId) {

        // Looks up the bill for txt_phone_num, which the enquiry handler sets just before calling.
        // The agent id and token go in the body as AgentId and SecretKey.
        RequestQueue requestQueue = secureQueue();
        JSONObject data = new JSONObject();
        try {
            data.put("AgentId", userID);
            data.put("SecretKey", token);
            data.put("ServiceId", serviceId);
            data.put("Phone", txt_phone_num);
            // This screen always sends CustomerPhone empty.
            data.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
            Log.e("** err Json", e.toString());
        }
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, "https://service-gateway.example/api/v2/InqueryMobServices/GetInvoce", data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Both keys are required: a reply without Message goes to the catch block,
                    // which hides the progress and logs.
                    String status = response.getString("Response");
                    String msg = response.getString("Message");

                    if (status.equals("Success")) {
                        // All values stay as the server's strings; they are shown and later posted
                        // without conversion.
                        amount = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commission = response.getString("Commission");
                        totalAmount = response.getString("EndUserPay");
                        WillBeDeducted = response.getString("WillBeDeducted");
                        LasttCredit = response.getString("LasttCredit");
                       //todo:check Balance

                        BalancePayable = response.getBoolean("BalancePayable");

                        InvoiceIsPending = response.getBoolean("InvoiceIsPending");
                        NewServiceId = response.getString("NewServiceId");

                        // Here the server's BalancePayable alone decides the pay button; the local
                        // credit comparison applies only after an amount edit.
                        if (!BalancePayable){
                            pay.setVisibility(View.GONE);
                        }else {
                            pay.setVisibility(View.VISIBLE);
                        }
                        lin_cost.setVisibility(View.VISIBLE);
                        lin_totalCost.setVisibility(View.VISIBLE);

                        bill.setVisibility(View.VISIBLE);
                        txt_bill_vod.setText(amount);
                        txt_cost.setText(ServiceCost);
                        txt_comm.setText(Commission);
                        txt_totalCost.setText(totalAmount);
                        // Locks the phone field so the number paid is the one inquired; no code
                        // here makes it focusable again.
                        phone_num.setFocusable(false);
                        phone_num.setClickable(false);
                        //**************************************************************
                        card_details.setVisibility(View.VISIBLE);
                        //todo:invoice is Pending
                        if (InvoiceIsPending){
                            // Only a pending invoice allows the amount to be changed through the
                            // edit dialog.
                            img_editValue.setVisibility(View.VISIBLE);
                        }else {
                            img_editValue.setVisibility(View.GONE) ;
                         }
                        //ScrollView get down
                        progess.sendScroll(scrollView);
                        progess.hideProgress();

                    } else if (status.equals("Error")) {
                        // The match is exact, trailing space included. It clears the stored token,
                        // user id and credit and opens Login with the task cleared, so back
                        // navigation does not return here.
                        if (msg.equals("Invalied SecretKey ")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(getActivity(), Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            // Any other error shows the server's message text.
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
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
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    //todo: "خطأ بالاتصال بالخادم حاول مره اخرى"
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    //todo: "حدث خطأ اثناء الاتصال , حاول مرة اخرى"
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Sets a 30-second timeout. With a negative retry count, Volley's DefaultRetryPolicy does
        // not resend a timed-out inquiry.
        jor.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        requestQueue.add(jor);

    }

    //todo:---------------------------------------------------------------------------------------------------------------------------------------------PayBillVodAPI-----------------------------------------------------------
    private void pay_bill() {

        // Posts the inquired or edited values with the phone captured at enquiry. amount goes as
        // AmountInServiceProvider, totalAmount as ActualAmount, and Commission as is.
        RequestQueue requestQueue = secureQueue();
        JSONObject data = new JSONObject();
        try {
            data.put("AgentId", userID);
            data.put("SecretKey", token);
            data.put("ServiceId", ServiceID);
            data.put("Phone", txt_phone_num);
            data.put("CustomerPhone", "");
            data.put("AmountInServiceProvider", amount);
            data.put("ActualAmount", totalAmount);
            data.put("Commission", Commission);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
        }
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, "https://service-gateway.example/api/PaymentMobServices/PayInvoice", data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("Response");
                    if (status.equals("Success")) {
                        progess.hideProgress();
                        Toast.makeText(getActivity(), R.string.paiddone, Toast.LENGTH_LONG).show();
                        // Hides the data area and clears the number, so the paid bill cannot be
                        // submitted again from this view.
                        lin_vod.setVisibility(View.GONE);
                        phone_num.setText("");
                        //todo: Print
                        if (type.equals("wireless")) {
                            // The wireless path prints at once on the built-in printer and then
                            // opens Result.
                            printReciept2();
                        }else if (type.equals("bluetooth")){
                            // Starts the PrinterUtils Bluetooth path, which reaches printImage
                            // through the listener set in initDate.
                            printerUtils.setBluetooth();
                        }
                    } else if (status.equals("Error")) {
                        String msg = response.getString("Message");
                        if (msg.equals("Invalied SecretKey ")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(getActivity(), Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            progess.hideProgress();
                            // Re-enabled so the user can try again after a server-side error.
                            pay.setEnabled(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.hideProgress();
                    pay.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.hideProgress();
                // Every transport failure re-enables the button for another attempt.
                pay.setEnabled(true);
                Log.e("** err inquiry", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    //todo: "خطأ بالاتصال بالخادم حاول مره اخرى"
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    //todo: "حدث خطأ اثناء الاتصال , حاول مرة اخرى"
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Sets a 50-second timeout, longer than the inquiry's; a timed-out payment is again not
        // resent.
        jor.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        requestQueue.add(jor);

    }

    //todo:********************************************************************************* Printer areaCode *******************************************************************************************
    public String printReciept2(){
        // Prints the receipt on the built-in printer and returns a short status string.
        try {
            // Status 1 means paper is present. 0 and 2 show the error dialog and return before
            // Result opens.
            int status = printer.getPaperStatus();
            switch (status) {
                case 1: // paper ok
                    // A failed voltage check returns "Low baterry" without printing or opening
                    // Result.
                    if (printer.voltageCheck()) {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        // The logo prints first, then the header and bill lines in order.
                        printPhoto(R.drawable.logo_mobiwire);
                        printer.printText("          " + "شحن فاتورة فودافون",true);
                        printer.printText("رقم التليفون : " + txt_phone_num,true);
                        printer.printText("قيمة الشحن : " + amount,true);
                        printer.printText("اجمالي التكلفة : " + totalAmount,true);
                        printer.printText("--------------------------------",true);
                        printer.printText("الوقت                        " + time,true);
                        printer.printText("التاريخ                  " + date,true);
                        printer.printText("اسم المركز : " + centerName,true);
                        printer.printText("--------------------------------",true);
                        printer.printText("             " + "خدمة العملاء",true);
                        // Only the phone and website lines pass through reverse; the Arabic labels
                        // are sent as written.
                        printer.printText("           " + reverse(Info.phone_print),true);
                        printer.printText("         " + reverse("www.service-portal.example"),true);
                        // Three blank lines end the receipt.
                        printer.printText("",true);
                        printer.printText("",true);
                        printer.printText("",true);
                    } else {
                        return "Low baterry";
                    }
                    break;

                case 0: //"Sorry, the paper is not enough"
                    progess.Diaolg_erro(getActivity());
                    return "No paper";


                case 2: //"Sorry printing..."
                    progess.Diaolg_erro(getActivity());

                    return "Printing error";

            }
        }catch (Exception e){
            // An exception from the printer shows the error dialog, then continues to open Result
            // and return "success".
            progess.Diaolg_erro(getActivity());
            Log.e("**err", e.toString());
        }
        //todo: statue Print
        Intent i = new Intent(getActivity(), Result.class);
        i.putExtra("keyR", "7");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        return "success";
    }


    //********************************************************GetDate*******************************************************************
    public String GetCurrentDate()
    {
        // Formats as yyyy-MM-dd with Locale.US, so the digits do not change with the saved
        // language.
        Date myDate = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return formatDate.format(myDate.getTime());
    }
    public String GetCurrentTime()
    {
        Date myDate = new Date();

        // Uses 24-hour HH:mm, also with Locale.US.
        SimpleDateFormat formatDate = new SimpleDateFormat("HH:mm", Locale.US);
        return formatDate.format(myDate.getTime());
    }
    //*******************************************************rever Arabic Print******************************************************
    public String reverse(String text) {
        // Reverses the bytes of the text in the platform default charset, not its characters;
        // ASCII such as "123" becomes "321".
        byte[] b = text.getBytes();
        byte[] reverse = new byte[b.length];
        for (int i=0;i<b.length;i++) {
            byte z = b[b.length-i-1];
            reverse[i] =z;
        }
        return new String(reverse);
    }
    //*******************************************************printPhoto************************************************************
    public void printPhoto(int img) {
        try {
            // Decodes the drawable. A null result is logged rather than thrown.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                // Utils.decodeBitmap turns the bitmap into printer bytes, which are sent with the
                // bitmap's own width and height.
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();
                printer.printImage(command,w,h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
    //*****************************************************ShowPoint*****************************************************************
    private void getPoints(final String userId , String token , final Boolean check) {

        // Created on the first call and reused by later refreshes.
        if (pointsQueue == null) {
            pointsQueue = Volley.newRequestQueue(getActivity());
        }
        JSONObject data = new JSONObject();
        try {
            data.put("Id", userId);
            // For this endpoint the token goes under the key "tooken".
            data.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
            if (check)
                progess.hideProgress();
        }
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, "https://service-gateway.example/api/servicesapi/ACCOUNTDATA", data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    //todo: token null
                    if (response.getString("status").equals("tookeen not found"))
                    {
                        // A "tookeen not found" status clears the stored credentials and credit
                        // and opens Login with the task cleared.
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent i = new Intent(getActivity(), Login.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }else {
                        // Any other status counts as an error.
                        Toast.makeText(getActivity(), "there exists error", Toast.LENGTH_SHORT).show();
                        if (check)
                            progess.hideProgress();
                    }

                } catch (JSONException ex){
                    // no "status" field: the response carries the account data
                    try {
                        // As in getServiceCost, a reply without status is the success case. Credit
                        // is read as a double, so 150 is stored and shown as "150.0", the form the
                        // later Double.parseDouble comparison reads.
                        credit = String.valueOf(response.getDouble("cridet1"));
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("credit", credit).apply();
                        t_credit.setText(credit);
                        if (check)
                            progess.hideProgress();
                    } catch (JSONException e) {
                        ex.printStackTrace();
                        if (check)
                            progess.hideProgress();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err", error.toString());
                // The silent first load only logs errors; refresh calls with check true also hide
                // the progress and show a toast.
                if (check) {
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
        pointsQueue.add(jor);

    }

    //**********************************************Printer Bluetooth**********************************************************************
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage(){
        // Renders the receipt as a bitmap for the Bluetooth printer. The canvas is as wide as the
        // newimage drawable and a fixed 700 px high, and each text line goes at a set y position
        // from 170 to 650, roughly 40 to 50 px apart.
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        int width = logo.getWidth();
        int height = 700;
        // ARGB_4444 stores each pixel in 2 bytes.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);
        TextUtils textUtils = new TextUtils(c,getActivity());
        textUtils.initCanvas(b);
        textUtils.drawImage(b.getWidth());
        String date = utilsFunctions.getCurrentDate();
        String time = utilsFunctions.getCurrentTime();
        textUtils.setTextSize(30);
        textUtils.drawTextCenter("فاتورة موبايل فودافون",170);
        textUtils.setTextSize(25);
        textUtils.drawTextRight( "رقم التليفون : "+txt_phone_num,220);
        textUtils.drawTextRight("قيمة الشحن : "+amount,270);
        textUtils.drawTextRight("اجمالي التكلفة : "+totalAmount,320);
        textUtils.drawTextCenter("-----------------------------------------",370);
        textUtils.drawTextRight("الوقت : "+time,410);
        textUtils.drawTextRight("التاريخ : "+date,450);
        textUtils.drawTextRight("اسم المركز : "+centerName,490);
        textUtils.drawTextCenter("-----------------------------------------",530);
        textUtils.drawTextCenter("خدمة العملاء",570);
        textUtils.drawTextCenter(Info.phone_print,610);
        textUtils.drawTextCenter("www.service-portal.example",650);

        //Bitmap Convert
        Bitmap bitmap = printerUtils.convertGreyImg(b);
        // The grey-converted copy, not the colour canvas, is what goes to the printer.
        printBluetooth(bitmap);
    }

    private void printBluetooth(final Bitmap b) {
        // Runs the send on an RxJava io thread, then returns to the main thread to hide
        // progressPrint and open Result.
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Only the first call sends; later calls go straight to the Result step.
                if (!checkIsPrint){
                    checkIsPrint = true;
                    printerUtils.printPicCode(b);

                    try {
                        // Holds the io thread for 12 seconds after sending, so the progress stays
                        // up and Result opens only after that wait.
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
                        // progressPrint exists here because printImage creates it before calling
                        // generateImage, which leads to this method.
                        progressPrint.hideProgress();
                        Intent i = new Intent(getActivity(), Result.class);
                        i.putExtra("keyR", "7");
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                });
    }

    /**
     * Entry point that PrinterUtils calls through InterfacePrinter: it shows the print progress,
     * then builds and sends the Bluetooth receipt.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void printImage() {
            //initiate progress and show it
            progressPrint = new Progress(getActivity());
            // Shown before the bitmap is built; printBluetooth hides it when done.
            progressPrint.showProgress(true);
            generateImage();
    }

    @Override
    public void onDestroy() {
        // Stops both queues and clears the fields, so any later call builds new ones.
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        if (pointsQueue != null) {
            pointsQueue.stop();
            pointsQueue = null;
        }
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound, for
            // example when the Bluetooth path never ran; the catch absorbs it.
            getActivity().unbindService(PrinterUtils.conn);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // unregisterReceiver likewise throws when the receiver was never registered, so the
            // call is wrapped.
            getActivity().unregisterReceiver(PrinterUtils.myDevice);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
