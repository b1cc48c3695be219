/*
 * Runs a mobile bill screen for an Etisalat phone number: it queries the invoice, prices it, pays
 * it and prints a receipt. The enquiry button calls inquiry_mobile_etislat, whose success response
 * stores the amount and calls serviceCost; that shows the cost and total and reveals the pay
 * button, and EtisalatPayInvoice then sends the total and commission. The fields txt_phone_num,
 * t_Amount, Commission and totalAmount carry state between these steps, so pay only works after a
 * quote. A paid bill prints either straight to a built-in printer (printReciept2) or, for the
 * bluetooth type, through the PrinterUtils callback printImage, which draws the receipt as a
 * bitmap.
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
import android.util.Log;
import android.view.LayoutInflater;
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

import static android.content.Context.MODE_PRIVATE;

/**
 * Implements PrinterUtils.InterfacePrinter so printerUtils, given this fragment as listener in
 * initDate, can call printImage when the bluetooth printer is ready.
 */
public class frg_etislat_bill extends Fragment implements PrinterUtils.InterfacePrinter {

    Toolbar toolbar;
    EditText phone_num;
    /**
     * Phone number captured at enquiry time; the pay request and both receipts reuse this value,
     * not the live text field.
     */
    String txt_phone_num;
    Button enquiry;
    LinearLayout lin_etislat;
    ImageView refresh;
    TextView result;
    Button pay;
    /**
     * Bill amount string from the invoice response; serviceCost sends it and parses it with
     * Double.parseDouble to build the total.
     */
    String t_Amount;
    /**
     * Agent commission from the cost response's "returns" field; it is displayed and sent with the
     * payment but never added to the total.
     */
    Double Commission;
    /**
     * Amount plus service cost as a string, set in serviceCost; this is the amount
     * EtisalatPayInvoice charges and the receipts print.
     */
    String totalAmount;
    SharedPreferences preferences;
    String token;
    Progress progess;
    Locale locale;
    LinearLayout bill;
    TextView txt_bill_etislat;
    LinearLayout lin_cost;
    TextView txt_cost;
    LinearLayout lin_com;
    TextView txt_com;
    LinearLayout lin_totalCost;
    TextView txt_totalCost;
    String centerName;
    api api;
    String credit;
    TextView t_credit;
    String userID;
    ScrollView scroll;
    /**
     * Printer type read from preferences in initDate, defaulting to "wireless"; the pay response
     * checks it to choose the receipt path.
     */
    String type;
    /**
     * Service id passed to serviceCost after a successful invoice query.
     */
    String ServiceID = "71";

    /**
     * Callback to the host, used when the toolbar back arrow is pressed.
     */
    public interface Click_Etislat {
        void clickBack_Etislat();
    }

    Click_Etislat clickBack_etislat;

    /**
     * Must be called before the user presses back, because the navigation listener calls
     * clickBack_etislat without a null check.
     */
    public void setListener(Click_Etislat listener) {
        this.clickBack_etislat = listener;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Runs before inflation so the layout's strings resolve in the stored language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_etislat_bill, container, false);

        initDate(view);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the typed number before handing control back to the host.
                phone_num.setText("");
                clickBack_etislat.clickBack_Etislat();
            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean online_net = AppStatus.getInstance(getActivity().getApplicationContext()).isOnline();
                if (online_net) {
                    // Hides any earlier result, bill and pay button first, so a stale quote cannot
                    // be paid while a new number is being checked.
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);
                    txt_phone_num = phone_num.getText().toString();
                    int length_num = txt_phone_num.length();
                    if (!txt_phone_num.isEmpty()) {
                        // Accepts exactly 11 characters; a 10-character entry such as "0111234567"
                        // shows the num_11 message in the result view and as a toast, and sends no
                        // request.
                        if (length_num != 11) {
                            result.setVisibility(View.VISIBLE);
                            result.setText(getResources().getString(R.string.num_11));
                            Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                        } else {

                            // The progress shown here is hidden by whichever callback of the
                            // invoice or cost request ends the chain.
                            progess.showProgress(false);
                            inquiry_mobile_etislat();

                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean online_net = AppStatus.getInstance(getActivity().getApplicationContext()).isOnline();
                if (online_net) {
                    progess.showProgress(false);
                    // Disables pay so a second tap cannot send a second payment while this one is
                    // running; serviceCost enables it again with the next quote.
                    pay.setEnabled(false);
                    EtisalatPayInvoice();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean online_net = AppStatus.getInstance(getActivity().getApplicationContext()).isOnline();
                if (online_net) {
                    progess.showProgress(false);
                    // Refreshes the displayed credit with the stored user id and token.
                    getPoints(userID, token);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Prices the current bill: it posts the user id, t_Amount and the service id, with the token
     * in the path. A response with a "status" field is an error, while one without it holds the
     * cost data. For example t_Amount "99.75" with Cost 1.5 gives totalAmount "101.25", which is
     * shown together with the commission before the pay button appears.
     */
    public void serviceCost(String serviceID) {
        JSONObject j = new JSONObject();
        try {
            j.put("usid", userID);
            j.put("Amount", t_Amount);
            j.put("ServiceID", serviceID);

            RequestQueue requestQueue = getSecureQueue();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api-host.example/api/servicesapi/getserviceCost/" + token, j, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // An unknown token wipes the stored token, user id and credit to
                        // placeholders and opens Login with the task cleared, so the user must
                        // sign in again.
                        if (response.getString("status").equals("tookeen not found")) {
                            preferences = getActivity().getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent_token = new Intent(getActivity(), Login.class);
                            intent_token.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent_token);
                            progess.hideProgress();
                        } else {
                            //token error
                            progess.hideProgress();
                            Toast.makeText(getActivity(), "token error", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // no "status" field: the response carries the cost data
                        try {
                            // getDouble throws if "Cost" or "returns" is missing, and that inner
                            // catch only hides the progress, leaving the bill hidden.
                            Double Cost = response.getDouble("Cost");
                            Commission = response.getDouble("returns");
                            Double totalCost = Double.parseDouble(t_Amount) + Cost;
                            totalAmount = "" + totalCost;
                            lin_cost.setVisibility(View.VISIBLE);
                            lin_totalCost.setVisibility(View.VISIBLE);
                            bill.setVisibility(View.VISIBLE);
                            txt_bill_etislat.setText("" + t_Amount);
                            txt_cost.setText("" + Cost);
                            txt_com.setText("" + Commission);
                            txt_totalCost.setText("" + totalAmount);
                            pay.setVisibility(View.VISIBLE);
                            pay.setEnabled(true);
                            // The number field stops taking focus once a quote is shown, so the
                            // phone that was priced is the one that is paid.
                            phone_num.setFocusable(false);
                            phone_num.setFocusable(false);
                            // Scrolls so the revealed bill and pay button come into view.
                            progess.sendScroll(scroll);
                            progess.hideProgress();
                        } catch (JSONException e1) {
                            progess.hideProgress();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progess.hideProgress();
                    Log.e("** err service", error.toString());
                    // Compares exact classes, so only a plain TimeoutError gets the connection
                    // message and every other error gets try_again.
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Disables the response cache so each quote comes from the server.
            jsonObjectRequest.setShouldCache(false);
            // Ten-second timeout; with -1 retries Volley's retry check fails after the first
            // timeout, so the request is sent only once and the zero backoff never applies.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    -1,
                    0.0F));
            requestQueue.add(jsonObjectRequest);

        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
        }

    }

    /**
     * Asks the server for the invoice of txt_phone_num. A "Success" response stores the amount and
     * chains into serviceCost, keeping the progress shown, while "Error" shows the server's
     * message and hides it.
     */
    private void inquiry_mobile_etislat() {
        // The secure RequestQueue is shared by all requests of this screen.
        RequestQueue RQ = getSecureQueue();
        JSONObject j = new JSONObject();

        try {
            // Gov is always sent empty; the token goes as SecretKey and the user id as AgentId.
            j.put("Phone", txt_phone_num);
            j.put("Gov", "");
            j.put("SecretKey", token);
            j.put("AgentId", userID);


        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api-host.example/api/EtisalatMob/GetInvoice", j, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject j) {
                try {
                    String R = j.getString("Response");
                    if (R.equals("Success")) {
                        // The amount is kept as the server sent it, so 99.75 stays "99.75". This
                        // string is the amount that serviceCost prices and that the
                        // receipt prints.
                        String Amount = j.getString("Amount");
                        t_Amount = "" + Amount;
                        // The message on success is read but not used; getString still throws if
                        // it is absent, which sends control to the catch before serviceCost runs.
                        j.getString("Message");
                        serviceCost(ServiceID);
                    } else if (R.equals("Error")) {
                        String Message = j.getString("Message");
                        Toast.makeText(getActivity(), Message, Toast.LENGTH_LONG).show();
                        progess.hideProgress();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.hideProgress();
                Log.e("** error", error.toString());
                // Exact class checks: TimeoutError and ServerError get their own messages, and any
                // other Volley error gets try_again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Fifty-second timeout with -1 retries, so a slow invoice lookup is not sent again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1,
                1.0F));

        RQ.add(jsonObjectRequest);

    }

    /**
     * Pays the quoted bill: the request carries totalAmount, the amount plus cost, and the
     * commission from serviceCost, so it relies on a successful quote. The pay button only appears
     * after one.
     */
    private void EtisalatPayInvoice() {
        RequestQueue RQ = getSecureQueue();
        JSONObject j = new JSONObject();

        try {
            j.put("Phone", txt_phone_num);
            j.put("Gov", "");
            j.put("SecretKey", token);
            j.put("AgentId", userID);
            j.put("Amount", totalAmount);
            j.put("AgentCommetion", Commission);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api-host.example/api/EtisalatMob/PayInvoice", j, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject j) {
                try {
                    String res = j.getString("Response");
                    // Only "Done" counts as paid; it then prints through the path chosen by type,
                    // and any other type value skips printing.
                    if (res.equals("Done")) {
                        progess.hideProgress();
                        Toast.makeText(getActivity(), R.string.paiddone, Toast.LENGTH_LONG).show();
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            // Starts the bluetooth path; printerUtils later calls printImage on
                            // this fragment, the listener set in initDate.
                            printerUtils.setBluetooth();
                        }
                    } else if (res.equals("Error")) {
                        String Message = j.getString("Message");
                        Toast.makeText(getActivity(), Message, Toast.LENGTH_LONG).show();
                        progess.hideProgress();
                    }
                    // Hides the progress for every parsed response, including values other than
                    // "Done" and "Error".
                    progess.hideProgress();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.hideProgress();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.hideProgress();
                Log.e("** fail response", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Fifty-second timeout and no retries, so a payment that times out is not sent a second
        // time by Volley.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1,
                0.0F));

        RQ.add(jsonObjectRequest);
    }

    /**
     * Builds the queue lazily on first use and reuses it afterwards; the HurlStack uses the socket
     * factory from SecureConnection. onDestroy stops it and sets it back to null, so a later call
     * would build a new one.
     */
    private RequestQueue getSecureQueue() {
        if (secureQueue == null) {
            secureQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        }
        return secureQueue;
    }

    /**
     * Binds every view and loads preferences; it must run before any click listener is set, since
     * those listeners use the fields set here.
     */
    private void initDate(View v) {

        toolbar = v.findViewById(R.id.toolbar_etislatBills);
        phone_num = v.findViewById(R.id.phone_num_etislat_bill);
        enquiry = v.findViewById(R.id.enquiry_etislat);
        lin_etislat = v.findViewById(R.id.linear_data_etislat);
        refresh = v.findViewById(R.id.refresh_etislat);
        scroll = v.findViewById(R.id.scroll_etislat);
        // English gets the arrow drawable and every other language the right__arrow drawable for
        // the back button.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        result = v.findViewById(R.id.result_etislat);
        pay = v.findViewById(R.id.pay_bill_etislat);
        bill = v.findViewById(R.id.bill_etislat);
        txt_bill_etislat = v.findViewById(R.id.txt_bill_etislat);
        lin_cost = v.findViewById(R.id.cost_etislat_lin);
        txt_cost = v.findViewById(R.id.txt_cost_etislat);
        lin_com = v.findViewById(R.id.re_etislat_lin);
        txt_com = v.findViewById(R.id.txt_re_etislat);
        lin_totalCost = v.findViewById(R.id.totalCost_etislat_lin);
        txt_totalCost = v.findViewById(R.id.totalCost_etislat);
        progess = new Progress(getActivity());
        t_credit = v.findViewById(R.id.creditUser);
        // Anything other than "wireless" or "bluetooth" stored here prints nothing after payment.
        type = getActivity().getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");

        preferences = getActivity().getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing token and user id fall back to "0", and those values are still sent with
        // requests.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        api = new api(getActivity());
        // Passes t_credit to api.getCredit and keeps the returned string in credit.
        credit = api.getCredit(userID, token, t_credit);
        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(getActivity());
        // Registers this fragment as the receiver of printer callbacks such as printImage.
        printerUtils.setListner(this);
    }

    /**
     * Sets the process default locale and the resources configuration from the stored language
     * code, so later getString calls and number formatting follow it.
     */
    private void loadLanguage() {
        //transalte
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", MODE_PRIVATE);
        // Defaults to "ar" when no language was stored.
        return sharedPreferences.getString("key_lang", "ar");
    }

    /**
     * Locale.US keeps Western digits in the printed date even when the default locale is Arabic.
     */
    public String GetCurrentDate() {
        Date dt = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String fdate = sf.format(dt.getTime());
        return fdate;
    }

    /**
     * 24-hour time, so a quarter past two in the afternoon prints as "14:15".
     */
    public String GetCurrentTime() {
        Date dt = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm", Locale.US);
        String fdate = sf.format(dt.getTime());
        return fdate;
    }

    /**
     * Built-in printer instance, obtained once when the fragment is constructed.
     */
    Printer p = Printer.getInstance();

    /**
     * Prints the receipt on the built-in printer after checking paper status. Status 0 or 2 shows
     * the error dialog and returns without leaving this screen, and low voltage returns "Low
     * baterry" the same way. Status 1 with good voltage, any other status value, or an exception
     * all go on to open Result with key "90".
     */
    public String printReciept2() {
        try {
            int status = p.getPaperStatus();
            switch (status) {

                case 0:
                    progess.Diaolg_erro(getActivity());
                    return "No paper";

                case 1:

                    if (!p.voltageCheck()) {
                        return "Low baterry";
                    } else {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();

                        // The logo is printed first, then the Arabic text lines in order.
                        printPhoto(R.drawable.logo_mobiwire);
                        p.printText("          " + "شحن فاتورة اتصالات", true);
                        p.printText(" رقم التليفون : " + txt_phone_num + "", true);
                        p.printText("قيمة الشحن : " + t_Amount + "", true);
                        p.printText("اجمالي التكلفة : " + totalAmount + "", true);
                        p.printText("--------------------------------", true);
                        p.printText("الوقت" + "                       " + time + "", true);
                        p.printText("التاريخ" + "                  " + date + "", true);
                        p.printText("اسم المركز : " + centerName + "", true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The phone number and site text go through reverse before printing, while
                        // the Arabic lines are printed as written.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.storefront.example"), true);
                        // The three empty lines feed paper so the receipt clears the printer.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);


                    }
                    break;

                case 2:
                    progess.Diaolg_erro(getActivity());
                    return "Printing error";

                default:
                    break;
            }

        } catch (
                Exception e) {
            progess.Diaolg_erro(getActivity());
            Log.e("**err", e.toString());
        }

        Intent intent = new Intent(getActivity(), Result.class);
        intent.putExtra("keyR", "90");
        // Clears the task above Result, so back does not return to this paid bill.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    /**
     * Reverses the bytes of the string in the platform default encoding; for single-byte text such
     * as digits this reverses the characters, so "0123" becomes "3210".
     */
    public String reverse(String s) {
        byte[] b = s.getBytes();
        byte[] out = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            out[i] = b[b.length - i - 1];
        }
        String out1 = new String(out);
        return out1;
    }

    /**
     * Decodes a drawable resource, converts it with Utils.decodeBitmap into printer bytes and
     * prints it with the bitmap's width and height; a resource that does not decode is logged and
     * nothing is printed.
     */
    public void printPhoto(int img) {
        try {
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

    /**
     * Reads the account credit from the server and writes it to the credit preference and to
     * t_credit. Like serviceCost, a response with a "status" field is an error, and only one
     * without it is read as data. It uses its own plain queue, not the one from getSecureQueue.
     */
    private void getPoints(final String userID, final String token) {
        //RequestQueue
        if (pointsQueue == null) {
            // Created once and reused; onDestroy stops it and sets it back to null.
            pointsQueue = Volley.newRequestQueue(getActivity());
        }
        //JSON Object
        JSONObject j = new JSONObject();
        try {
            j.put("Id", userID);
            j.put("tooken", token);

        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
        }
        //JSON Request
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api-host.example/api/servicesapi/ACCOUNTDATA", j, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equals("tookeen not found")) {
                        progess.hideProgress();
                        preferences = getActivity().getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent_token = new Intent(getActivity(), Login.class);
                        intent_token.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent_token);

                    } else {
                        Toast.makeText(getActivity(), "there exists error", Toast.LENGTH_SHORT).show();
                        progess.hideProgress();
                    }

                } catch (JSONException e) {
                    try {
                        // The credit is under the key "cridet1" and is stored as the text form of
                        // the parsed double.
                        String credit = String.valueOf(response.getDouble("cridet1"));
                        //Shared update
                        preferences = getActivity().getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("credit", credit).apply();
                        t_credit.setText(credit);

                        progess.hideProgress();
                    } catch (JSONException e1) {
                        e.printStackTrace();
                        progess.hideProgress();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
        //add to queue
        pointsQueue.add(jsonObjectRequest);

    }

    /**
     * These fields are set in initDate or on first use, before the methods above read them.
     */
    private PrinterUtils printerUtils;
    private RequestQueue secureQueue;
    private RequestQueue pointsQueue;
    private UtilsFunctions utilsFunctions;
    /**
     * Guards the bluetooth print; it is set on the first print and not reset here, so later prints
     * on the same fragment instance skip printing and go straight to Result.
     */
    private boolean checkIsPrint = false;

    /**
     * Draws the receipt onto a bitmap as wide as the newimage drawable and 700 pixels tall. Text
     * sits on rows from 170 to 650, all within that height, then the image is converted to grey
     * and sent to printBluetooth.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage() {
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        int width = bitmap1.getWidth();
        int height = 700;
        Bitmap bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap2);

        TextUtils textUtils = new TextUtils(canvas,getActivity());
        textUtils.initCanvas(bitmap2);
        // drawImage fills the top of the canvas first, so the title at row 170 starts below it.
        textUtils.drawImage(bitmap2.getWidth());

        String dateNow = utilsFunctions.getCurrentDate();
        String timeNow = utilsFunctions.getCurrentTime();

        textUtils.setTextSize(30);
        textUtils.drawTextCenter("فاتورة موبايل اتصالات",170);

        textUtils.setTextSize(25);
        textUtils.drawTextRight("رقم التليفون : "+txt_phone_num,220);
        textUtils.drawTextRight("قيمة الشحن : "+t_Amount,270);
        textUtils.drawTextRight("اجمالي التكلفة : "+totalAmount,320);

        textUtils.drawTextCenter("-----------------------------------------",370);

        textUtils.drawTextRight("الوقت : "+timeNow,410);
        textUtils.drawTextRight("التاريخ : "+dateNow,450);
        textUtils.drawTextRight("اسم المركز : "+centerName,490);

        textUtils.drawTextCenter("-----------------------------------------",530);

        textUtils.drawTextCenter("خدمة العملاء",570);
        // Unlike printReciept2, the phone number and site are drawn without reverse, because this
        // text goes onto a bitmap, not to the text printer.
        textUtils.drawTextCenter(Info.phone_print,610);
        textUtils.drawTextCenter("www.storefront.example",650);


        printBluetooth(printerUtils.convertGreyImg(bitmap2));


    }

    /**
     * Runs the print on an io thread and then, on the main thread, hides the print progress and
     * opens Result with key "90".
     */
    private void printBluetooth(final Bitmap bitmap) {

        Observable.fromCallable(
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {

                        //For Bluetooth Printer
                        if (!checkIsPrint){
                            checkIsPrint=true;
                            printerUtils.printPicCode(bitmap);
                            try {
                                // The 12-second sleep holds the background thread, so Result opens
                                // only after this delay, which gives the printer time to finish.
                                Thread.sleep(12000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // progressPrint is the dialog created in printImage, which always runs before
                // this.
                progressPrint.hideProgress();

                Intent intent = new Intent(getActivity(), Result.class);
                intent.putExtra("keyR", "90");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }

    /**
     * Print progress dialog, created anew for each bluetooth print.
     */
    Progress progressPrint;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void printImage() {
        progressPrint = new Progress(getActivity());
        progressPrint.showProgress(true);
        generateImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both queues so their callbacks do not run after this fragment is gone, and nulls
        // them so a later use would build new ones.
        if (secureQueue != null) {
            secureQueue.stop();
            secureQueue = null;
        }
        if (pointsQueue != null) {
            pointsQueue.stop();
            pointsQueue = null;
        }
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound; the
            // catch keeps that from stopping the fragment's teardown.
            getActivity().unbindService(PrinterUtils.conn);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws when the receiver was never registered, for example when
            // no bluetooth print ran; the catch absorbs that.
            getActivity().unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
