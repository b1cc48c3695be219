/*
 * Sells a fixed-value mobile charge card. It loads the card options into a spinner, asks the
 * server for the invoice of the chosen option, shows the costs in a confirm dialog, pays it, and
 * then prints a receipt and opens Result. Control runs getCardType at start, then goes from the
 * submit button to enquiry, from the dialog's confirm button to pay, and from pay's success to
 * print. From print it goes either to printReciept2 on the built-in printer or through
 * printerUtils to printImage, generateImage and printBluetooth. State passes between these steps
 * in fields: the selected amount and cType, the typed phone, the enquiry's invoice figures and
 * pay's invoice id. Each network call builds its own Volley queue over SecureConnection's socket
 * factory and stops it in both callbacks.
 */
package com.drarevel.expresscash.Activities.AirCharge.ChargeFaka;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.drarevel.expresscash.Activities.AirCharge.CategoryAirCharge;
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
import com.drarevel.expresscash.model.CustomSpinnerAdapter;
import com.drarevel.expresscash.Model2.MardCards.ServiceList;
import com.drarevel.expresscash.printer_type2.Printer;
import com.unstoppable.submitbuttonview.SubmitButton;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * printImage implements the PrinterUtils.InterfacePrinter contract, and this activity is handed to
 * printerUtils as its listener in assign.
 */
public class ChargeEtisalatMard extends AppCompatActivity implements PrinterUtils.InterfacePrinter {

    private EditText txtPhone;
    private Button yes, no;
    private TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost, txt_phone, t_credit;
    private ImageView contact;
    /**
     * progressPrint is created only in printImage, and printBluetooth's completion handler hides
     * it, so the Bluetooth path has to enter through printImage.
     */
    private Progress progess, progressPrint;
    private Spinner spinnerType;
    private ArrayList<String> listTypes;

    /**
     * These are the invoice figures from a successful enquiry response. pay sends them back
     * unchanged and both receipt builders print valueCharge and TotalAmount, so they are always
     * set before the confirm button can reach pay.
     */
    private String valueCharge, ServiceCost, Commision, TotalAmount;

    private Dialog myDialog;
    /**
     * Filled only when a picked contact has two or more numbers; the number-list dialog's click
     * handler indexes into it by the tapped position.
     */
    private String[] Numbers;
    /**
     * phoneNum is captured when the submit button passes validation, so later edits to the field
     * reach neither pay nor the receipt. amount and cType come from the selected service entry,
     * operationID is the invoice id set by a successful pay, and type is the stored printer kind
     * that print() branches on.
     */
    private String phoneNum, token, userID, centerName, cType, amount, type, operationID;
    /**
     * Sent as ServiceId in both the enquiry and pay bodies, and passed as keyR to Result on every
     * route there.
     */
    private String ServiceID = "292";
    private SharedPreferences preferences;
    private Toolbar toolbar;
    private SubmitButton show_details;
    /**
     * Built-in printer handle used by printReciept2 and printPhoto, obtained once when the
     * activity object is constructed.
     */
    private Printer p = Printer.getInstance();
    /**
     * layoutProgress shows while the service list loads; layoutCharge is made visible only after
     * that list parses.
     */
    private LinearLayout layoutProgress;
    private CardView layoutCharge;
    private UtilsFunctions utilsFunctions;
    private PrinterUtils printerUtils;
    /**
     * Parallel to listTypes: entry i here holds the amount and value for the key shown at spinner
     * position i, because getCardType fills both lists in the same loop. It stays null until that
     * response arrives.
     */
    private ArrayList<ServiceList> serviceListTypes;
    /**
     * Guards printBluetooth so the picture is sent to the printer at most once per activity
     * instance; it is set and never cleared.
     */
    private boolean checkIsPrint =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_etisalat_mard);
        // init binds the views before onClick attaches listeners to them; reversing these calls
        // would hand null views to setOnClickListener.
        init();
        onClick();


    }

    private void init() {
        txtPhone = findViewById(R.id.airch_phnum);
        spinnerType = findViewById(R.id.spinnerCardType);
        toolbar = findViewById(R.id.toolbar_item_air_charging);
        show_details = findViewById(R.id.show_details_airCharging);
        t_credit = findViewById(R.id.creditUser);
        layoutProgress = findViewById(R.id.layoutProgress);
        layoutCharge = findViewById(R.id.layoutCharge);
        contact = findViewById(R.id.contact);

        // assign needs t_credit, toolbar and layoutProgress already bound, so it runs after the
        // lookups above.
        assign();
    }

    private void assign() {
        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(ChargeEtisalatMard.this);
        printerUtils.setListner(this);
        progess = new Progress(ChargeEtisalatMard.this);


        // Stored session values; missing keys fall back to "0", which is then sent as the agent id
        // and secret key in every request.
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        // Passes t_credit to the api helper's getCredit together with the stored user id and
        // token.
        new api(ChargeEtisalatMard.this).getCredit(userID, token, t_credit);

        SharedPreferences printer_shared = getSharedPreferences("printer_shared", MODE_PRIVATE);
        // A missing printer setting defaults to "wireless", which sends print() to the built-in
        // printer path.
        type = printer_shared.getString("printerType", "wireless");

        // Any language other than "en", including the "ar" default from getLangCode, gets the
        // right-pointing arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // The charge card is made visible only inside getCardType's success handler; when offline
        // only a toast is shown and the spinner gets no adapter.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            layoutProgress.setVisibility(View.VISIBLE);
            getCardType();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }


    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Back navigation opens CategoryAirCharge with clear-top and clear-task flags
                // rather than calling finish.
                Intent intent = new Intent(ChargeEtisalatMard.this, CategoryAirCharge.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);


            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                permission_showContact();
            }
        });

        show_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: connectivity, then an empty field, then length. Each
                // failure resets the submit button so it can be pressed again.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    if (txtPhone.getText().toString().isEmpty()) {
                        Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                        show_details.reset();
                    } else {

                        phoneNum = txtPhone.getText().toString();
                        // Only the character count is checked: "0111234567" (10 characters) is
                        // rejected, while any 11-character text passes on to enquiry.
                        if (phoneNum.length() != 11) {
                            Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                            show_details.reset();
                        } else {
                            progess.showProgress(false);
                            // The spinner's selected item id is used as the index into
                            // serviceListTypes, so it has to equal the position of the chosen key.
                            // For example, if the adapter reports position as id, choosing the
                            // third key gives 2 and reads entry 2's Amount and Value. parseInt of
                            // the long's text throws NumberFormatException for ids beyond int
                            // range.
                            amount = serviceListTypes.get(Integer.parseInt("" + spinnerType.getSelectedItemId())).getAmount();
                            cType = serviceListTypes.get(Integer.parseInt("" + spinnerType.getSelectedItemId())).getValue();

                            // Only amount is passed in; cType stays in its field until pay puts it
                            // in the URL.
                            enquiry(amount);

                        }
                    }
                } else {
                    show_details.reset();
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Fires when the doResult animation that enquiry triggers ends, returning the button to
        // its idle state.
        show_details.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
            @Override
            public void onResultEnd() {
                show_details.reset();
            }
        });

    }

    // get card type
    private void getCardType() {
        String servicelist = "https://service-host.example/api/InqueryMobServices/Mard/etisalat/ServiceList";

        // A new Volley queue is backed by HurlStack with SecureConnection's SSL socket factory;
        // the callbacks stop it once its single request is done.
        RequestQueue queue = Volley.newRequestQueue(ChargeEtisalatMard.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, servicelist, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stopping ends this queue's dispatcher threads, since nothing else is ever added
                // to it.
                queue.stop();
                layoutProgress.setVisibility(View.GONE);
                try {

                    // Both lists are rebuilt from scratch, so a repeated load replaces rather than
                    // appends. A missing "ServiceList", "Amount", "Key" or "Value" throws
                    // JSONException, which is only printed, leaving the charge card hidden and the
                    // spinner without a new adapter.
                    serviceListTypes = new ArrayList<>();
                    listTypes = new ArrayList<>();
                    JSONArray jsonArray = response.getJSONArray("ServiceList");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        ServiceList serviceList = new ServiceList();
                        serviceList.setAmount(jsonObject.getString("Amount"));
                        serviceList.setKey(jsonObject.getString("Key"));
                        serviceList.setValue(jsonObject.getString("Value"));

                        serviceListTypes.add(serviceList);
                        listTypes.add(jsonObject.getString("Key"));
                    }

                    // The spinner shows only the keys; amount and value are looked up by index
                    // when the submit button is pressed.
                    CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(ChargeEtisalatMard.this, listTypes);
                    spinnerType.setAdapter(spinnerAdapter);

                    // Revealed only after the adapter is set, so the charge form appears only with
                    // its options loaded.
                    layoutCharge.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.e("** err", error.toString());

                // Error classes are compared exactly, so subclasses of TimeoutError or ServerError
                // fall through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {

                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                layoutProgress.setVisibility(View.GONE);
            }
        });

        queue.add(jsonObjectRequest);
    }

    private void enquiry(String amount) {

        RequestQueue queue = Volley.newRequestQueue(ChargeEtisalatMard.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));

        // The enquiry body carries only the credentials and the service id; the chosen amount
        // travels in the query string.
        JSONObject loginParams = new JSONObject();
        try {
            loginParams.put("AgentId", userID);
            loginParams.put("SecretKey", token);
            loginParams.put("ServiceId", ServiceID);

        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
        }

        // Example: a selected Amount of "10" gives ...GetInvoce?shhipping_val=10. The amount is
        // appended as it is, without URL encoding.
        String req = "https://service-host.example/api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + amount;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, req, loginParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stopped first so the queue is released whichever branch follows.
                queue.stop();
                try {
                    // Only the exact values "Success" and "Error" are handled.
                    String res = response.getString("Response");

                    if (res.equals("Success")) {

                        show_details.doResult(true);
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // BalancePayable decides whether the confirm button is offered at all.
                        boolean BalanceAble = response.getBoolean("BalancePayable");

                        // A fresh dialog is built for each successful enquiry and stored in
                        // myDialog, so the yes handler dismisses the one currently shown.
                        myDialog = new Dialog(ChargeEtisalatMard.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        myDialog.setContentView(R.layout.diaolg_aircharge);

                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        txt_phone = myDialog.findViewById(R.id.mobileNum);
                        LinearLayout layoutPhone = myDialog.findViewById(R.id.layoutPhone);
                        layoutPhone.setVisibility(View.VISIBLE);

                        yes = myDialog.findViewById(R.id.yes);
                        no = myDialog.findViewById(R.id.no);

                        txt_bill.setText(valueCharge);
                        txt_totalCost.setText(TotalAmount);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_phone.setVisibility(View.VISIBLE);
                        txt_phone.setText(phoneNum);

                        myDialog.show();

                        // When the balance cannot cover the invoice, the confirm button is hidden
                        // and the cancel button relabelled, so pay is reached only with
                        // BalancePayable true.
                        if (!BalanceAble) {
                            yes.setVisibility(View.GONE);
                            no.setText(getResources().getString(R.string.notenough_credit));
                        }

                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                                    // The button is disabled before pay starts, so a second tap on
                                    // this dialog cannot send a second payment; the dialog closes
                                    // and the progress shows in the same step.
                                    yes.setEnabled(false);
                                    progess.showProgress(false);
                                    myDialog.dismiss();
                                    pay();
                                } else {
                                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                myDialog.dismiss();
                            }
                        });
                        progess.hideProgress();
                    } else if (res.equals("Error")) {
                        show_details.doResult(false);
                        String error = response.getString("Message");
                        // An expired session is recognised only by this exact message text,
                        // trailing space included; any other message is shown as a toast.
                        boolean sessionStu = error.equals("Invalied SecretKey ");
                        if (sessionStu) {
                            // The stored token and user id are overwritten with "x" and credit
                            // with "0", then Login opens; assign reads these values back on the
                            // next visit.
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(ChargeEtisalatMard.this, Login.class);

                            startActivity(intent);
                        } else {

                            Toast.makeText(ChargeEtisalatMard.this, error, Toast.LENGTH_SHORT).show();
                            progess.hideProgress();

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.hideProgress();
                    // A malformed success or error body marks the submit button failed, letting
                    // its result listener reset it.
                    show_details.doResult(false);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();

                show_details.doResult(false);
                progess.hideProgress();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {

                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 20 s socket timeout. A negative max-retry count means Volley gives up after the first
        // timeout instead of resending, and the backoff multiplier is 0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0));
        // Adding request to request queue
        queue.add(jsonObjectRequest);

    }


    private void pay() {
        RequestQueue queue = Volley.newRequestQueue(ChargeEtisalatMard.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        // The payment body echoes the enquiry figures: valueCharge as AmountInServiceProvider,
        // TotalAmount as ActualAmount, and Commision. ServiceCost is not sent and CustomerPhone is
        // always empty.
        JSONObject params = new JSONObject();
        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", ServiceID);
            params.put("Phone", phoneNum);
            params.put("CustomerPhone", "");
            params.put("AmountInServiceProvider", valueCharge);
            params.put("ActualAmount", TotalAmount);
            params.put("Commission", Commision);

        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
        }

        // cType is the Value of the service entry chosen when the submit button was pressed.
        String url = "https://service-host.example/api/PaymentMobServices/PayInvoice?cType=" + cType;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue.stop();

                try {
                    String res = response.getString("Response");
                    if (res.equals("Success")) {
                        String message = response.getString("Message");
                        // Kept for the receipt. org.json returns the text "null" when this field
                        // holds JSON null, and printReciept2 tests for that text.
                        operationID = response.getString("InvoiceId");
                        progess.hideProgress();
                        Toast.makeText(ChargeEtisalatMard.this, message, Toast.LENGTH_LONG).show();
                        // The receipt choice is offered only after a successful payment; every
                        // branch of print() and its printing paths ends at Result.
                        print();

                    } else if (res.equals("Error")) {
                        String error = response.getString("Message");
                        boolean sessionStu = error.equals("Invalied SecretKey ");

                        if (sessionStu) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(ChargeEtisalatMard.this, Login.class);
                            // This Login intent adds new-task together with clear-task and
                            // clear-top, so the existing task is cleared before Login starts.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);

                        } else {
                            Toast.makeText(ChargeEtisalatMard.this, error, Toast.LENGTH_SHORT).show();
                            progess.hideProgress();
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
                queue.stop();

                progess.hideProgress();
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {

                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Adding request to request queue
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 0));

        queue.add(jsonObjectRequest);

    }

    /**
     * Prints the receipt on the built-in printer and returns a status string that print() does not
     * read. Paper status 1 checks the battery first and returns without printing if it is low.
     * Statuses 0 and 2 show the error dialog and return without leaving the screen. Status 1 with
     * a good battery, any other status value and any exception all fall through to open Result.
     */
    public String printReciept2() {
        try {

            int status = p.getPaperStatus();
            switch (status) {
                case 1:

                    boolean voltageCheck = p.voltageCheck();
                    if (!voltageCheck) {
                        return "Low baterry";
                    } else {

                        String date = utilsFunctions.getCurrentDate();
                        String time = utilsFunctions.getCurrentTime();

                        // The logo is printed first so it heads the receipt.
                        printPhoto(R.drawable.logo_mobiwire);

                        p.printText("         " + "كارت مارد اتصالات", true);
                        p.printText("رقم التليفون           " + phoneNum, true);
                        p.printText("قيمة الشحن                   " + valueCharge, true);
                        p.printText("اجمالي التكلفة                 " + TotalAmount, true);
                        // Skips the operation line when pay received JSON null for InvoiceId.
                        if (!operationID.equals("null")){
                            p.printText("رقم العملية : " + operationID, true);
                        }

                        p.printText("--------------------------------", true);
                        p.printText("الوقت                        " + time, true);
                        p.printText("التاريخ                  " + date, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The support phone and site text go through utilsFunctions.reverse before
                        // printing, while generateImage draws them as they are.
                        p.printText("           " + utilsFunctions.reverse(Info.phone_print), true);
                        p.printText("         " + utilsFunctions.reverse("www.service-host.example"), true);

                        // Three empty lines add blank space after the last printed line.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);

                        break;

                    }
                case 0:
                    progess.Diaolg_erro(ChargeEtisalatMard.this);

                    return "No paper";
                case 2:
                    progess.Diaolg_erro(ChargeEtisalatMard.this);
                    return "Printing error";
            }

        } catch (Exception ex) {
            progess.Diaolg_erro(ChargeEtisalatMard.this);
        }

        // typeR "3" and keyR ServiceID are the same extras used by every other route to Result in
        // this class.
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", ServiceID);
        intent.putExtra("typeR", "3");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    /**
     * Asks whether to print. Yes dispatches on the stored printer type: "wireless" prints
     * directly, "bluetooth" hands over to printerUtils.setBluetooth, and any other value does
     * nothing and stays on this screen. No opens Result without printing.
     */
    private void print() {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.donePrint))

                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (type.equals("wireless")) {

                            printReciept2();
                        } else if (type.equals("bluetooth")) {

                            printerUtils.setBluetooth();
                        }

                    }
                }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(ChargeEtisalatMard.this, Result.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("keyR", ServiceID);
                        intent.putExtra("typeR", "3");
                        startActivity(intent);

                    }
                })
                .show();

        // getButton is called after show() because AlertDialog creates its buttons only when shown
        // and returns null before that.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.white));

        Button nigatiButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        nigatiButton.setTextColor(getResources().getColor(R.color.white));
        nigatiButton.setBackgroundResource(R.drawable.button);
        positiveButton.setBackgroundResource(R.drawable.button);

        // Margins are in pixels, 10 left and right and 0 top and bottom, and one params object is
        // shared by both buttons. This local p shadows the printer field p for the rest of the
        // method.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(10, 0, 10, 0);
        positiveButton.setLayoutParams(p);
        nigatiButton.setLayoutParams(p);
    }

    /**
     * Converts a drawable resource to the printer's image bytes through Utils.decodeBitmap and
     * sends them with the bitmap's pixel width and height; a resource that cannot be decoded is
     * logged and skipped.
     */
    public void printPhoto(int img) {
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

    /**
     * Opens the contact picker with request code 1 once READ_CONTACTS is granted; otherwise it
     * requests the permission and lets onRequestPermissionsResult start the same picker.
     */
    private void permission_showContact() {
        int readContact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (readContact != PackageManager.PERMISSION_GRANTED) {
            // Request code 500 is matched in onRequestPermissionsResult().
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 500);
        } else {

            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 500) {
            // A denied or cancelled request, which can deliver an empty result array, only logs.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI), 1);
            else
                Log.e("** permision", "can't take it");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // -1 is Activity.RESULT_OK; a cancelled pick returns another code and is ignored.
            if (resultCode == -1) {
                Cursor cursor = managedQuery(data.getData(), null, null, null, null);
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    // HAS_PHONE_NUMBER is read as text and compared with "1", so a contact without
                    // numbers ends here and the field is not changed.
                    String HasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if (HasPhone.equalsIgnoreCase("1")) {
                        // Rows of the phone table are selected by appending the picked contact's
                        // id to the selection string.
                        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

                        ArrayList<String> GetPhoneNum = new ArrayList<>();
                        while (phones.moveToNext()) {
                            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            GetPhoneNum.add(phoneNumber);

                        }
                        phones.close();
                        // With two or more rows, the list offers all of them. With exactly one row,
                        // it is filled in directly. With none, the field is left unchanged.
                        if (GetPhoneNum.size() >= 2) {
                            Numbers = new String[GetPhoneNum.size()];

                            for (int i = 0; i < GetPhoneNum.size(); i++) {

                                Numbers[i] = GetPhoneNum.get(i);
                            }
                            //  create dialog that has number in list to select number
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ChargeEtisalatMard.this);
                            builder.setTitle("Pick a Number");
                            builder.setItems(Numbers, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Spaces are removed, so a number like "0100 123 4567" becomes
                                    // "01001234567", 11 characters, and can pass the length check.
                                    String replace = Numbers[which].replace(" ", "");
                                    txtPhone.setText(replace);
                                }
                            });
                            builder.show();
                        } else if (GetPhoneNum.size() == 1) {
                            String replace = GetPhoneNum.get(0).toString().replace(" ", "");
                            txtPhone.setText(replace);
                        }

                    }

                }
            }
        }
    }

    /**
     * Reads the stored UI language, defaulting to "ar" when none is saved; assign uses it to
     * choose the navigation arrow.
     */
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        String lang = sharedPreferences.getString("key_lang", "ar");
        return lang;
    }

    /**
     * Draws the receipt onto a bitmap as wide as the newimage drawable and 700 px high, converts
     * it to grey and hands it to printBluetooth. Text baselines run from 170 to 700, so any added
     * line needs the height raised.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage() {

        //get Image
        Bitmap image = BitmapFactory.decodeResource(ChargeEtisalatMard.this.getResources(), R.drawable.newimage);

        //get width of image
        int width = image.getWidth();

        //get height of image (view)
        int height = 700;

        //create empty bitmap
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        //create canvas to draw on it
        Canvas canvas = new Canvas(bmp);
        // textUtils draws onto this canvas; initCanvas and drawImage run before any text is drawn.
        TextUtils textUtils = new TextUtils(canvas, ChargeEtisalatMard.this);

        textUtils.initCanvas(bmp);
        textUtils.drawImage(bmp.getWidth());

        String date = utilsFunctions.getCurrentDate();
        String time = utilsFunctions.getCurrentTime();
        //set font size
        textUtils.setTextSize(30);

        textUtils.drawTextCenter("كارت مارد اتصالات", 170);
        textUtils.setTextSize(25);
        textUtils.drawTextRight("رقم التليفون : " + phoneNum, 220);

        textUtils.drawTextRight("قيمة الشحن : " + valueCharge, 270);
        textUtils.drawTextRight("اجمالي التكلفة : " + TotalAmount, 320);
        textUtils.drawTextRight("رقم العملية : " + operationID, 370);

        textUtils.drawTextCenter("-----------------------------------------", 420);
        textUtils.drawTextRight("الوقت : " + time, 460);
        textUtils.drawTextRight("التاريخ : " + date, 500);
        textUtils.drawTextRight("اسم المركز : " + centerName, 540);
        textUtils.drawTextCenter("-----------------------------------------", 580);
        textUtils.drawTextCenter("خدمة العملاء", 620);
        textUtils.drawTextCenter(Info.phone_print, 660);
        textUtils.drawTextCenter("www.service-host.example", 700);

        // The greyscale copy, not bmp itself, is what gets printed.
        Bitmap srcBmp = printerUtils.convertGreyImg(bmp);
        printBluetooth(srcBmp);
    }

    private void printBluetooth(Bitmap b) {

        // Runs printPicCode on an io thread and then waits 12 s there; the main-thread subscriber
        // hides progressPrint and opens Result only after that wait.
        final Observable<Void> printObservable = Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // A second call finds the flag set, skips both printing and the wait, and goes
                // straight to Result.
                if (!checkIsPrint) {
                    checkIsPrint = true;
                    printerUtils.printPicCode(b);
                    try {
                        Thread.sleep(12000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }
        });

        printObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {

                progressPrint.hideProgress();

                Intent intent = new Intent(ChargeEtisalatMard.this, Result.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("keyR", ServiceID);
                intent.putExtra("typeR", "3");
                startActivity(intent);

            }
        });
    }

    /**
     * Implements the PrinterUtils listener contract. It creates progressPrint before generateImage
     * runs, which printBluetooth's completion handler relies on.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void printImage() {

        progressPrint = new Progress(ChargeEtisalatMard.this);
        progressPrint.showProgress(true);
        generateImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unbindService throws IllegalArgumentException when this connection was never bound here,
        // for instance after the wireless path; that case is caught and printed.
        try {
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {

            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; catching it lets stopping continue.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
